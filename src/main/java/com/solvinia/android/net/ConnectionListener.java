/*
 * Defines the callbacks WebSocketManager uses to report connection opens and closes.
 */
package com.solvinia.android.net;

public interface ConnectionListener {

    public void onConnected();
    public void onDisconnected(int code);

}

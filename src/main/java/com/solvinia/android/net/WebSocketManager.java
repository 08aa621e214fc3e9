/*
 * Owns the single websocket client and turns its events into listener calls and dispatcher work.
 * connect and reconnect build a ManagedWebSocketClient for the configured main URL with the
 * project draft and a 5 s connect timeout, replacing the previous client. The client's open and
 * close callbacks reach every ConnectionListener, including the keep-alive daemon registered at
 * construction. Incoming packets go to WebSocketDispatcher, and each frame the draft sends is
 * registered for a timeout. sendPacket refuses to send unless the current client reports
 * connected.
 */
package com.solvinia.android.net;

import com.solvinia.android.app.AppConfig;
import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.db.AuthSender;
import com.solvinia.android.util.Logger;
import com.solvinia.android.websocket.WebSocket;
import com.solvinia.android.websocket.callback.ResponseCallback;
import com.solvinia.android.websocket.client.WebSocketClient;
import com.solvinia.android.websocket.handshake.Handshake;
import com.solvinia.android.websocket.drafts.Draft;
import com.solvinia.android.websocket.drafts.Draft_solvinia;
import com.solvinia.android.websocket.exceptions.InvalidDataException;
import com.solvinia.android.websocket.packet.Frame2;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.android.websocket.packet.PacketCodec;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.NotYetConnectedException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class WebSocketManager {

    public static final boolean DEBUG = false;
    private static final String TAG = "WebSocketMgr";
    // singleton
    private static volatile WebSocketManager instance = null;

    // Websocket
    private WebSocketClient socket;
    /**
     * 5000 ms limit for opening a connection; REQUEST_TIMEOUT (60000 ms) is handed to the
     * dispatcher as its per-request timeout.
     */
    private final static int CONNECT_TIMEOUT = 5 * 1000;
    private final static int REQUEST_TIMEOUT = 60 * 1000;
    // Protocol
    private Draft draft = new Draft_solvinia(ProcessorRegistry.getOrCreateProcessor(AuthSender.class));

    // Listener for connect / Disconnect
    private Collection<ConnectionListener> listeners = new HashSet<ConnectionListener>();
    // Daemon for keep alive and detect network change
    private WebSocketClientDaemon daemon = new WebSocketClientDaemon();

    public static WebSocketManager getInstance() {
        if (instance == null) {
            synchronized (TAG) {
                if (instance == null) {
                    instance = new WebSocketManager();
                }
            }
        }
        return instance;
    }

    private WebSocketManager() {
        addListener(daemon);
        WebSocketDispatcher.getInstance().setTimeout(REQUEST_TIMEOUT);
    }

    /**
     * Stops connection events from reaching the daemon; its receivers stay registered.
     */
    public void detachDaemon() {
        removeListener(daemon);
    }

    public synchronized void connect() {
        try {
            // Every socket assigned in this class is a ManagedWebSocketClient, so the cast holds.
            // A connect still in flight (opening true, not yet open) is left alone rather than
            // replaced.
            if (socket != null && !socket.isOpen() && ((ManagedWebSocketClient) socket).opening) {
                Logger.info(TAG, "socket is still connecting");
                return;
            }
            // A new client is built when none exists or the current one is neither open nor
            // connecting. Otherwise listeners are told "connected" with code 1005 and nothing is opened.
            if (socket == null || !socket.isOpen()) {
                socket = new ManagedWebSocketClient(new URI(AppConfig.getMainUrl()), draft, null, CONNECT_TIMEOUT);
                socket.connect();
            } else {

                Logger.info(TAG, "socket connect status : " + socket.getStatus());
                notifyListeners(true, 1005);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no client exists. Closing with -2 also makes onClose fail every pending
     * request through the dispatcher.
     */
    public void close(int errorCode, String errorString) {
        if (socket != null) {
            socket.close(errorCode, errorString);
        }
    }

    /**
     * Replaces only a client that exists and is not open. With no client at all it just logs, so
     * the first connection must come from connect.
     */
    public synchronized void reconnect() {
        try {
            if (isClosed()) {
                Logger.debug(TAG, "reConnect to Server...");
                socket = new ManagedWebSocketClient(new URI(AppConfig.getMainUrl()), draft, null, CONNECT_TIMEOUT);
                socket.connect();
            } else {
                Logger.warn(TAG, "try to reConnect, but webSocketClient state is NOT isClosed, Please Check");
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void sendHeartbeat() {
        try {
            if (socket != null) {
                // A heartbeat is a one-space text frame; sending before the connection is up is
                // caught and only printed.
                socket.send(" ");
            }
        } catch (NotYetConnectedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the frame the client built so callers can match it. When not connected it throws
     * instead of queueing.
     */
    public Frame2 sendPacket(byte cmd, byte seq, String json, Object extra, ResponseCallback wsResponseListener)
            throws NotYetConnectedException, UnsupportedEncodingException {
        if (isConnected()) {
            return socket.sendPacket(cmd, seq, json, extra, wsResponseListener);
        }

        throw new NotYetConnectedException();
    }

    public void clearPendingRequests() {
        WebSocketDispatcher.getInstance().clearRequests();
    }

    /**
     * The boolean is the current connection state, since a newly added listener gets no
     * onConnected call for a connection already open.
     */
    public boolean addListener(ConnectionListener socketListener) {
        synchronized (listeners) {
            listeners.add(socketListener);
        }
        return isConnected();
    }

    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    /**
     * A null socket counts as not closed, which keeps the daemon's reconnect paths from starting a
     * first connection.
     */
    public boolean isClosed() {
        return socket != null && !socket.isOpen();
    }

    public void removeListener(ConnectionListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    private class ManagedWebSocketClient extends WebSocketClient implements ResponseCallback {

        /**
         * Written by connect and cleared by the open and close callbacks; the manager's connect
         * reads it to skip a second attempt while one is in progress.
         */
        private volatile boolean opening;

        public ManagedWebSocketClient(URI serverUri, Draft draft, Map<String, String> headers, int connecttimeout) {
            super(serverUri, draft, headers, connecttimeout);
        }

        @Override
        public void onOpen(Handshake handshakedata) {
            opening = false;
            Logger.info(TAG, "Connected");
            // onConnected ignores the code; 1005 only travels with the notification.
            notifyListeners(true, 1005);

        }

        @Override
        public void onMessage(String message) {

        }

        @Override
        public void connect() {
            Logger.info(TAG, "Connecting..." + this.getUri());
            opening = true;
            super.connect();
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            opening = false;

            Logger.info(TAG, "Disconnected, code:" + code + " ,reaseon:" + reason);
            notifyListeners(false, code);
            // Only a close with -2, the code the dispatcher uses after repeated timeouts, fails
            // the pending requests at once. After other codes each request waits for its own
            // timeout.
            if (code == -2) {
                WebSocketDispatcher.getInstance().notifyConnectionError(code);
            }
        }

        @Override
        public void onError(Exception ex) {
            ex.printStackTrace();
            Logger.error(TAG, "Connection Error, message:" + ex.toString());
        }

        @Override
        public void onPacket(Message2 packet) {
            if (packet == null) {
                Logger.error(TAG, "Empty packet. Please Check...");
            } else {
                // Every non-null packet, push or response, is routed by the dispatcher.
                WebSocketDispatcher.getInstance().dispatchPacket(packet);
            }
        }

        @Override
        public void onResponse(Message2 packet) throws Exception {
        }

        @Override
        public void onFrame(WebSocket conn, Frame2 f) throws InvalidDataException {
            super.onFrame(conn, f);
            // Registers each frame the draft sends (the auth request) with this client as callback
            // and no extra, so an unanswered frame reaches onError below after the timeout.
            WebSocketDispatcher.getInstance().onRequestSent(f, null, this);
        }

        @Override
        public void onError(String sessionId, Object extra, int errorCode) {
            // Closes with 2005 only when the user is not yet authenticated, the failure is a
            // timeout and the command parsed from the session id is 1. A timeout of any other
            // request, or after auth passes, is ignored.
            if ((!UserSession.getInstance().isAuthPass()) && (errorCode == 2005)
                    && (PacketCodec.parseCmd(sessionId) == 1)) {
                WebSocketManager.this.close(2005, "Client Connection time Out");
            }

        }

        @Override
        public void onRequestSent(Frame2 frame, Object extra, ResponseCallback callback) {
            // Forwards the client's request registrations unchanged to the dispatcher.
            WebSocketDispatcher.getInstance().onRequestSent(frame, extra, callback);
        }

    }

    private void notifyListeners(boolean isConnected, int errorCode) {
        // An empty listener set returns early; the check runs before the lock is taken.
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        // The snapshot lets listener callbacks add or remove listeners without changing the set
        // during the loop.
        List<ConnectionListener> temp = new ArrayList<ConnectionListener>();
        synchronized (listeners) {
            temp.addAll(listeners);
        }

        for (ConnectionListener listener : temp) {
            if (isConnected) {
                listener.onConnected();
            } else {
                listener.onDisconnected(errorCode);
            }
        }
    }
}

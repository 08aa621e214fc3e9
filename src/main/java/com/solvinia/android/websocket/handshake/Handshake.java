package com.solvinia.android.websocket.handshake;

/**
 * Handed to onOpen once the whole handshake is done: the WebSocket upgrade and the draft's own
 * exchange (the auth request and its accepted reply).
 */
public class Handshake {

}

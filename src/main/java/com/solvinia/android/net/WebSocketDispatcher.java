/*
 * Matches outgoing request frames with their responses and runs the callbacks on the shared thread
 * pool. onRequestSent stores the callback, an extra object and a scheduled timeout task under the
 * frame's header string. dispatchPacket hands each incoming packet to a worker: type 1 packets are
 * pushes routed to a processor by command, and the others are looked up by header. A matching
 * response cancels the timeout and reaches the callback; a timeout removes the entry and reports
 * error 2005 instead. Five timeouts in a row close the socket with code -2, and
 * notifyConnectionError fails every pending request at once. All three maps share the monitor of
 * listeners.
 */
package com.solvinia.android.net;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.db.PushHandler;
import com.solvinia.android.util.Logger;
import com.solvinia.android.util.concurrent.ThreadPoolManager;
import com.solvinia.android.websocket.callback.ResponseCallback;
import com.solvinia.android.websocket.packet.Frame2;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.android.websocket.packet.PacketCodec;

import java.util.WeakHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class WebSocketDispatcher {

    /**
     * Counts consecutive timeouts only: any non-push packet resets the counter, so five unanswered
     * requests in a row are needed to force a close.
     */
    public static final int MAX_TIMEOUT_COUNT = 5;

    private static final String TAG = "WebSocketDispatchMgr";
    private static final boolean DEBUG = false;
    /**
     * Volatile together with the null checks in getInstance gives double-checked locking, with the
     * TAG string constant as the lock.
     */
    private static volatile WebSocketDispatcher instance;

    /**
     * Request timeout in milliseconds. WebSocketManager sets it to 60000 in its constructor, and
     * it stays 0 until then.
     */
    private int timeout;
    private int timeoutCount;

    private WeakHashMap<String, ResponseCallback> listeners = new WeakHashMap<String, ResponseCallback>();
    private WeakHashMap<String, Object> contexts = new WeakHashMap<String, Object>();
    private WeakHashMap<String, ScheduledFuture<?>> pendingFutures = new WeakHashMap<String, ScheduledFuture<?>>();

    public static WebSocketDispatcher getInstance() {
        if (instance == null) {
            synchronized (TAG) {
                if (instance == null) {
                    instance = new WebSocketDispatcher();
                }
            }
        }
        return instance;
    }

    private WebSocketDispatcher() {
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Only requests with a callback are tracked; without one no timeout is scheduled and any
     * response is just dropped after the lookup.
     */
    public void onRequestSent(Frame2 frame, Object extra, ResponseCallback callback) {
        if (callback != null) {
            storeRequest(frame, extra, callback);
        } else {
            Logger.debug(TAG, "onSendRequest but no wsResponseListener, session Id:" + frame.getHeader());
        }
    }

    /**
     * All three maps are keyed by the frame header, which must equal the key PacketCodec.headerOf
     * later computes from the response. A second request with the same header replaces the earlier
     * entries.
     */
    private void storeRequest(Frame2 frame, Object extra, ResponseCallback callback) {
        TimeoutTask timeoutTask = new TimeoutTask(frame.getHeader());
        ScheduledFuture<?> future = ThreadPoolManager.getInstance().schedule(timeoutTask, timeout,
                TimeUnit.MILLISECONDS);
        synchronized (listeners) {
            listeners.put(frame.getHeader(), callback);
            contexts.put(frame.getHeader(), extra);
            pendingFutures.put(frame.getHeader(), future);
        }
    }

    /**
     * Returns at once; parsing, routing and callbacks run on a pool thread, not on the socket's
     * thread.
     */
    public void dispatchPacket(Message2 packet) {
        ThreadPoolManager.getInstance().submit(new PacketTask(packet));
    }

    public void notifyConnectionError(int errorCode) {
        ThreadPoolManager.getInstance().submit(new ConnectionErrorTask(errorCode));
    }

    /**
     * Drops every pending entry without calling onError and without cancelling the scheduled
     * timeouts. When those fire they find no callback, yet they still raise timeoutCount.
     */
    public void clearRequests() {
        synchronized (listeners) {
            listeners.clear();
            contexts.clear();
            pendingFutures.clear();
        }
    }

    private static class PacketTask implements Runnable {
        private Message2 packet;

        public PacketTask(Message2 rsp) {
            this.packet = rsp;
        }

        @Override
        public void run() {
            WebSocketDispatcher.getInstance().handlePacket(packet);
        }

    }

    private static class TimeoutTask implements Runnable {
        private String sessionId;

        public TimeoutTask(String sessId) {
            this.sessionId = sessId;
        }

        @Override
        public void run() {
            Logger.warn(TAG, "TimeOut:" + sessionId);

            WebSocketDispatcher.getInstance().handleTimeout(sessionId);
        }
    }

    private static class ConnectionErrorTask implements Runnable {
        private int errorCode;

        public ConnectionErrorTask(int errorCode) {
            this.errorCode = errorCode;
        }

        @Override
        public void run() {
            WebSocketDispatcher.getInstance().notifyListenersError(errorCode);
        }
    }

    private void handlePacket(Message2 packet) {
        try {
            // Type 1 marks a server push: it bypasses request matching and goes to the processor
            // registered for its command.
            if (packet.getType() == 1) {
                PushHandler handler = ProcessorRegistry.getInstance().getProcessor(packet.getCmd());
                if (handler != null) {
                    handler.onPacket(packet.getCmd(), packet);
                } else {
                    Logger.error(TAG, "on Receiver for Packet :" + packet.toString());
                }
                return;
            }

            String sessionId = PacketCodec.headerOf(packet);
            ResponseCallback listener = null;
            Object context = null;
            ScheduledFuture<?> future = null;
            synchronized (listeners) {
                listener = listeners.remove(sessionId);
                context = contexts.remove(sessionId);
                future = pendingFutures.remove(sessionId);
                // Any response resets the consecutive-timeout counter, even one whose header
                // matches no stored request.
                timeoutCount = 0;
            }

            if (future != null) {
                // Whichever of response or timeout removes the entry first wins: the other finds
                // nothing, so each request sees at most one of onResponse and onError.
                future.cancel(true);
            }

            if (listener != null) {
                // The extra given with the request travels back to the callback on the response
                // packet.
                packet.setExtra(context);
                listener.onResponse(packet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void handleTimeout(String sessionId) {
        try {
            ResponseCallback listener = null;
            Object context = null;
            synchronized (listeners) {
                listener = listeners.remove(sessionId);
                context = contexts.remove(sessionId);
                pendingFutures.remove(sessionId);
                timeoutCount++;
            }

            if (listener != null) {
                // 2005 is the timeout code; ManagedWebSocketClient.onError checks for this value.
                listener.onError(sessionId, context, 2005);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: five requests time out with no response between them, so timeoutCount reaches 5
        // and the socket is closed with -2. onClose then calls notifyConnectionError(-2), which
        // fails the rest.
        if (timeoutCount >= WebSocketDispatcher.MAX_TIMEOUT_COUNT) {
            WebSocketManager.getInstance().close(-2, "continued timeOutCount error");
        }

    }

    /**
     * Copies and empties the maps under the lock, then calls the callbacks outside it, so a
     * callback may send new requests without blocking on the lock.
     */
    private void notifyListenersError(int errorCode) {
        try {
            Logger.warn(TAG, "notifyListenerConnectBug..");
            WeakHashMap<String, ResponseCallback> pendingListeners = new WeakHashMap<String, ResponseCallback>();
            WeakHashMap<String, Object> pendingContexts = new WeakHashMap<String, Object>();
            // This local shadows the field; this.pendingFutures below is the shared map.
            WeakHashMap<String, ScheduledFuture<?>> pendingFutures = new WeakHashMap<String, ScheduledFuture<?>>();
            synchronized (listeners) {
                pendingListeners.putAll(listeners);
                listeners.clear();
                pendingContexts.putAll(contexts);
                contexts.clear();
                pendingFutures.putAll(this.pendingFutures);
                this.pendingFutures.clear();
            }

            for (String sessionId : pendingListeners.keySet()) {
                ResponseCallback listener = pendingListeners.get(sessionId);
                Object context = pendingContexts.get(sessionId);
                ScheduledFuture<?> future = pendingFutures.get(sessionId);

                if (listener != null) {
                    listener.onError(sessionId, context, errorCode);
                }
                if (future != null) {
                    future.cancel(true);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

/*
 * Routes outgoing messages to handlers chosen by exact runtime class. The shared instance keeps
 * two registries, filled through the chained register methods: an ItemHandler per message type and
 * an Encoder per argument type. send checks that every non-null message and argument has a
 * registered handler, throwing on the caller's thread if one is missing. It then hands a Request
 * to a fresh thread running RequestRunner, which looks the handlers up again through the static
 * getters.
 */
package com.solvinia.android.http.client2;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.http.converter.Encoder;
import com.solvinia.android.http.converter.ItemHandler;
import com.solvinia.android.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RequestDispatcher {
	private static final String TAG = RequestDispatcher.class.getSimpleName();
	private static volatile RequestDispatcher instance = null;
	/**
	 * Keyed by getType(). HashMap lookup matches the exact class, so a subclass instance finds no
	 * handler registered for its superclass.
	 */
	private HashMap<Class<Object>, ItemHandler<Object>> msgHandlers = new HashMap<Class<Object>, ItemHandler<Object>>();
	private HashMap<Class<Object>, Encoder<Object>> handlers = new HashMap<Class<Object>, Encoder<Object>>();

	private class SendThread extends Thread {
		private Request request;

		public SendThread(Request request) {
			this.request = request;
		}

		@Override
		public void run() {
			RequestRunner requestRunner = new RequestRunner(request);
			try {
				requestRunner.run();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("unchecked")
	public RequestDispatcher registerMsgHandler(ItemHandler messageHandler) {
		// Registering a second handler for the same type replaces the first.
		msgHandlers.put(messageHandler.getType(),
				(ItemHandler<Object>) messageHandler);
		return this;
	}

	@SuppressWarnings("unchecked")
	public RequestDispatcher registerHandler(Encoder messageHandler) {
		handlers.put(messageHandler.getType(),
				(Encoder<Object>) messageHandler);
		return this;
	}

	/**
	 * The static lookups go through getInstance, so they read the shared instance's registries;
	 * they return null when the type has no handler.
	 */
	public static Encoder<?> getHandler(Class<?> type) {
		Encoder<?> msgHandler = RequestDispatcher.getInstance().handlers
				.get(type);
		return msgHandler;
	}

	public static ItemHandler<Object> getMsgHandler(Class<?> type) {
		ItemHandler<Object> msgHandler = RequestDispatcher.getInstance().msgHandlers
				.get(type);
		return msgHandler;
	}

	public static RequestDispatcher getInstance() {
		if (RequestDispatcher.instance == null) {
			initInstance();
		}
		return RequestDispatcher.instance;
	}

	/**
	 * The second null check, made under the lock, keeps two racing callers from both creating the
	 * instance.
	 */
	private static synchronized void initInstance() {
		if (RequestDispatcher.instance == null) {
			instance = ProcessorRegistry.getInstance().createHttpClient();
			new RequestDispatcher();
		}
	}

	public void send(Object msg, List<Object> args) {
		Logger.log(TAG, "send over http");
		// Validation runs before any thread starts, so a missing handler reaches the caller as
		// IllegalArgumentException and nothing is sent.
		if (msg != null) {
			checkMsgHandler(msg);
		}
		if (args != null) {
			for (Object arg : args) {
				checkHandler(arg);
			}
		} else {
			// A null argument list becomes empty, so Request's copy and RequestRunner's loop need
			// no null checks.
			args = new ArrayList<Object>();
		}
		Request request = new Request(msg, args);
		this.enqueue(request);
	}

	private void checkMsgHandler(Object msg) {
		if (msg != null) {
			ItemHandler<Object> handler = msgHandlers.get(msg.getClass());
			if (handler == null)
				throw new IllegalArgumentException("No MsgHandler for type "
						+ msg.getClass().getName());
		}
	}

	private void checkHandler(Object o) {
		if (o != null) {
			Encoder<Object> handler = handlers.get(o.getClass());
			if (handler == null)
				throw new IllegalArgumentException("No Handler for type "
						+ o.getClass().getName());
		}
	}

	/**
	 * Each request gets its own new thread with no queue, so requests may run concurrently and in
	 * any order.
	 */
	private void enqueue(Request request) {
		RequestDispatcher.SendThread sendThread = new RequestDispatcher.SendThread(
				request);
		sendThread.start();
	}
}

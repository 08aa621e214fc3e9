/*
 * Base for code that talks to the server. Static helpers post HTTP requests through
 * HttpClientManager and parse a 200 reply into a given class, or turn beans into JSON frames and
 * send them over WebSocketManager. Instances add per-request tracking: send registers the caller's
 * callback under the frame header in a shared map. Replies and errors return through onResponse or
 * onError, which run the overridable accept hook and then dispatch to the matching callback,
 * removing it from the map.
 */
package com.solvinia.android.db;

import android.util.Base64;

import com.solvinia.android.http.HttpClientManager;
import com.solvinia.android.http.HttpRequests;
import com.solvinia.android.http.UploadEndpoint;
import com.solvinia.android.http.entity.Part;
import com.solvinia.android.http.entity.StatusEntity;
import com.solvinia.android.http.entity.part.ValuePart;
import com.solvinia.android.net.WebSocketManager;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.android.util.Logger;
import com.solvinia.android.websocket.callback.ResponseCallback;
import com.solvinia.android.websocket.packet.Frame2;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.android.websocket.packet.PacketCodec;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;

/**
 * 本层完成消息发送后的管理.
 */
public class MessageSender implements Commands, ResponseCallback {
	private static final String TAG = MessageSender.class.getSimpleName();

	public static String base64Encode(String data) {
		// getBytes uses the platform charset, and Base64.DEFAULT wraps long output and ends it
		// with a newline, so the result carries line breaks.
		return Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
	}

	/**
	 * 发送请求map集合参数数据，返回结果自动转为指定类型对象
	 *
	 * @param params  业务请求参数
	 */
	public static <T> T requestParams(UploadEndpoint entry, Map<String, String> params, List<Part> avatars, List<ValuePart> files, Class<T> c) throws Exception {
		StatusEntity status = HttpClientManager.executeRequest(entry, params, avatars, files);

		int code = status.getStatusCode();
		// A negative status means no connection and becomes ConnectException; any other code
		// except 200 becomes an HttpException whose message is the code.
		if (code < 0) {
			throw new ConnectException();
		}
		if (code == HttpRequests.HTTP_OK) {
			String responseBody = HttpRequests.readEntity(status.getEntity());
			Logger.d("http", "response: " + responseBody);
			return JsonUtil.parseJson(responseBody, c);
		}
		throw new HttpException(String.valueOf(code));
	}

	/**
	 * 发送请求HttpEntity类参数数据，返回结果自动转为指定类型对象
	 *
	 * @param params 业务请求参数
	 */
	public static <T> T requestEntity(UploadEndpoint entry, Map<String, String> params, HttpEntity entity, List<ValuePart> avatars, Class<T> c) throws Exception {

		StatusEntity status = HttpClientManager.executeRequestWithEntity(entry, params, entity, avatars);
		int code = status.getStatusCode();

		if (code < 0) {
			throw new ConnectException();
		}
		if (code == HttpRequests.HTTP_OK) {
			String responseBody = HttpRequests.readEntity(status.getEntity());
			Logger.d("http", "response: " + responseBody);
			return JsonUtil.parseJson(responseBody, c);
		}

		throw new HttpException(String.valueOf(code));
	}

	/**
	 * 发送请求JSON类参数数据，返回结果自动转为指定类型对象
	 *
	 * @param params   业务请求参数
	 * @param source   object or string
	 */
	public static <T> T requestJson(UploadEndpoint entry, Map<String, String> params, Object source, List<ValuePart> avatars, Class<T> resultClass) throws Exception {
		String json = "";
		// A String source is sent as is, so pre-built JSON is not encoded a second time.
		if (source instanceof String) {
			json = (String) source;
		} else {
			json = JsonUtil.toJson(source);
		}
		Logger.d("http", "JSON: " + json);
		StatusEntity status = HttpClientManager.executeJsonRequest(entry, params, json, avatars);
		int code = status.getStatusCode();

		if (code < 0) {
			throw new ConnectException();
		}
		if (code == HttpRequests.HTTP_OK) {
			String responseBody = HttpRequests.readEntity(status.getEntity());
			Logger.d("http", "response: " + responseBody);
			return JsonUtil.parseJson(responseBody, resultClass);
		}

		throw new HttpException(String.valueOf(code));
	}

	/**
	 * 生成发送到服务器的消息包
	 *
	 * @param cmd   命令宇节数值
	 * @param flags 标志宇节,
	 * @param bean  Java bean对象, 所有对外的参数都转为Json传输
	 */
	public static Frame2 buildFrame(byte cmd, byte flags, Object bean) throws Exception {
		String json = JsonUtil.toJson(bean);
		// The JSON is encoded as UTF-8 whatever the platform default charset is.
		return PacketCodec.encode(cmd, flags, json.getBytes("UTF-8"));
	}

	/**
	 * 发送消息到服务器
	 *
	 * @param cmd   命令宇节数值
	 * @param flags 标志宇节,
	 * @param bean  Java bean对象, 所有对外的参数都转为Json传输
	 * @return 发送失败时为null
	 */
	public static Frame2 sendFrame(byte cmd, byte flags, Object bean, ResponseCallback callback) {
		// Stays null if serialising or sending throws; the exception is only printed, so callers
		// must check for null.
		Frame2 packet = null;

		try {
			String json;
			if (bean instanceof String) {
				json = (String) bean;
			} else {
				json = JsonUtil.toJson(bean);
			}
			packet = WebSocketManager.getInstance().sendPacket(cmd, flags, json, bean, callback);
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}

		return packet;
	}

	/**
	 * Pending per-request callbacks, keyed by frame header; dispatch removes each entry, so a
	 * callback fires at most once.
	 */
	private Map<String, ResponseCallback> callbacks = new HashMap<String, ResponseCallback>();

	private Frame2 sendAndRegister(byte cmd, byte flags, Object bean, final ResponseCallback callback) {
		// This instance, not the caller's callback, is handed to the socket, so every reply passes
		// through onResponse and accept before reaching the registered callback. The lock, which
		// dispatch takes too, holds back a reply that comes before its callback is registered.
		synchronized (callbacks) {
			Frame2 frame = MessageSender.sendFrame(cmd, flags, bean, this);
			if (frame != null) {
				registerCallback(frame, callback);
			}
			return frame;
		}
	}

	public Frame2 send(byte cmd, Object bean, ResponseCallback callback) {
		// send always uses flag byte 1.
		return sendAndRegister(cmd, (byte) 1, bean, callback);
	}

	private void registerCallback(Frame2 frame, ResponseCallback callback) {
		synchronized (callbacks) {
			// This instance already receives every reply through onResponse, so registering it
			// would only route the reply back into itself.
			if (callback != this) {
				callbacks.put(frame.getHeader(), callback);
			}
		}
	}

	protected void dispatch(String header, Message2 message, Object bean, Integer error) {
		try {
			ResponseCallback handler = null;
			synchronized (callbacks) {
				// The handler is removed under the lock but invoked outside it, so a slow callback
				// does not block new sends.
				handler = callbacks.remove(header);
			}
			if (handler != null) {
				// A null message marks the error path, where the original request and the boxed
				// reason are passed on.
				if (message != null) {
					handler.onResponse(message);
				} else {
					handler.onError(header, bean, error);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onResponse(Message2 message) throws Exception {

		String header = PacketCodec.headerOf(message);
		// The global accept hook runs before the per-request callback; its boolean result is
		// ignored here.
		accept(message.getCmd(), message);
		dispatch(header, message, null, null);
	}

	/**
	 * 默认global回调接口
	 */
	public boolean accept(byte cmd, Message2 message) throws Exception {
		return true;
	}

	@Override
	public void onError(String header, Object request, int reason) {
		dispatch(header, null, request, Integer.valueOf(reason));
	}
}

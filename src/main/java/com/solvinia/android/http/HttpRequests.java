/*
 * Runs HTTP calls off the main thread with AsyncTask and passes the outcome to a callback on the
 * main thread. executeAsync and executeAsyncWithBody build a RequestTask and start it. In
 * doInBackground the task sends either a JSON body or key-value parts through MessageSender, then
 * maps the return value or the exception type to a status code in an HttpResult. onPostExecute
 * then hands that result and an extra object to the ResultCallback.
 */
package com.solvinia.android.http;

import android.os.AsyncTask;

import com.solvinia.android.db.MessageSender;
import com.solvinia.android.http.entity.Part;
import com.solvinia.android.http.entity.part.ValuePart;

import java.io.IOException;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonParseException;

/**
 * Http请求的工具类 异步发送Http请求
 */
public class HttpRequests {
	
	public static final String CHARSET_UTF8 = "UTF-8";
	
	public static final int HTTP_UNAUTHORIZED = 401;
	public static final int HTTP_OK = 200;
	/**
	 * The negative codes are local failures, kept apart from HTTP status codes: -1 for connection
	 * and unexpected errors, -2 for JSON parse errors.
	 */
	public static final int ERROR_CONNECT = -1;
	// 解析错误
	public static final int ERROR_PARSE = -2;
	
	/**
	 * Http返回的结果的封装类
	 * 主要有HTTP请求方法、地址和状态码、数据等信息
	 */
	public static class HttpResult<T>{
		/**
		 * http请求的方法和地址信息
		 */
		private UploadEndpoint request;
		/**
		 * http请求的状态码
		 */
		private int statusCode;
		/**
		 * 请求的返回的数据
		 */
		private T data;
		
		public T getData() {
			return data;
		}
		public void setData(T data) {
			this.data = data;
		}
		public int getStatusCode() {
			return statusCode;
		}
		public void setStatusCode(int statusCode) {
			this.statusCode = statusCode;
		}
		public UploadEndpoint getRequest() {
			return request;
		}
		public void setRequest(UploadEndpoint request) {
			this.request = request;
		}
	}
	
	/**
	 * 对应Http请求的结果的回调接口
	 */
	public static interface ResultCallback<T>{
		
		void onResult(HttpResult<T> result, Object extra);
		
	}
	
	/**
	 * 异步请求的任务类
	 */
	public static class RequestTask<T> extends AsyncTask<Void, Void, HttpResult<T>>{
		
		private Object extra;
		private ResultCallback<T> listener;
		private HashMap<String, String> headers;
		private UploadEndpoint request;
		private Object body;
		private List<Part> params;
		private List<ValuePart> extraParams;
		private Class<T> responseType;
		
		/**
		 * 是否使用body参数作为请求的数据
		 */
		private boolean useBody = false;
		
		/**
		 * 构造Http请求的任务
		 * @param request 请求的地址和方法，数据类型
		 * @param headers  请求的头部信息
		 * @param body  用户自定义类型的json形式的请求行为
		 * @param params  使用Key-Value形式的请求行为
		 * @param extraParams  额外参数
		 * @param responseType  请求的返回的数据类型
		 * @param listener  请求完成后的回调接口
		 */
		public RequestTask(UploadEndpoint request, HashMap<String, String> headers,
				Object body, List<Part> params, List<ValuePart> extraParams,
				Class<T> responseType, ResultCallback<T> listener)
		{
			this.listener = listener;
			this.request = request;
			this.headers = headers;
			this.body = body;
			this.params = params;
			this.extraParams = extraParams;
			this.responseType = responseType;
		}
		
		@Override
		protected HttpResult<T> doInBackground(Void... params) {
			return doRequest(params);
		}
		
		/**
		 * 实际的异步请求的执行
		 */
		protected HttpResult<T> doRequest(Void... params)
		{
			HttpResult<T> result = new HttpResult<T>();
			result.setRequest(request);
			try {
				// The JSON path runs only when setUseBody(true) was called and body is non-null;
				// otherwise the params are sent as key-value parts, even if they are null.
				if (useBody()  && body!=null) {
					result.setData(MessageSender.requestJson(request, headers, body, extraParams, responseType));
				}else{
					result.setData(MessageSender.requestParams(request, headers, this.params, this.extraParams, responseType));
				}
				// Set to 200 whenever MessageSender returns without throwing.
				result.setStatusCode(HTTP_OK);
			} catch (ConnectException e) {
				e.printStackTrace();
				result.setStatusCode(ERROR_CONNECT);
			} catch (HttpException e) {
				e.printStackTrace();
				// The exception's message is read as the status; for example, "401" gives
				// statusCode 401. A non-numeric message throws NumberFormatException out of this
				// catch and out of doRequest.
				result.setStatusCode(Integer.valueOf(e.getMessage()));
			} catch (JsonParseException e) {
				e.printStackTrace();
				result.setStatusCode(ERROR_PARSE);
			} catch (Exception e) {
				e.printStackTrace();
				// Any other exception, including IOException, is reported as a connection error.
				result.setStatusCode(ERROR_CONNECT);
			}
			return result;
		}
		
		/**
		 * 通过listener回调返回请求的数据，首先要判断是否有回调
		 */
		protected void deliverResult(HttpResult<T> result)
		{
			if (listener != null) {
				// The callback receives extra when it is set, otherwise body; both helpers set
				// extra to their body argument.
				listener.onResult(result, extra==null ? body : extra);
			}
		}
		
		@Override
		protected void onPostExecute(HttpResult<T> result) {
			deliverResult(result);
		}
		
		/**
		 * 注入自定义的数据至Task，作为回调函数的参数
		 */
		public void setExtra(Object extra) {
			this.extra = extra;
		}
		
		public void setUseBody(boolean useBody) {
			this.useBody = useBody;
		}
		
		public boolean useBody(){
			return useBody;
		}
	}
	
	public static <T> RequestTask<T> executeAsync(UploadEndpoint request,
			HashMap<String, String> headers,
			Object body, List<Part> params,
			List<ValuePart> extraParams,
			Class<T> responseType,
			ResultCallback<T> listener)
	{
		// Here body is not sent: the task's body is null, and the argument is kept only as the
		// callback's extra.
		RequestTask<T> task = new RequestTask<T>(request, headers, null, params, extraParams, responseType, listener);
		task.setExtra(body);
		task.execute();
		return task;
	}
	
	public static <T> RequestTask<T> executeAsyncWithBody(UploadEndpoint request,
			HashMap<String, String> headers,
			Object body,
			List<ValuePart> extraParams,
			Class<T> responseType,
			ResultCallback<T> listener)
	{
		RequestTask<T> task = new RequestTask<T>(request, headers, body, null, extraParams, responseType, listener);
		task.setExtra(body);
		// Switches doRequest to the JSON path, which sends body through MessageSender.requestJson.
		task.setUseBody(true);
		task.execute();
		return task;
	}
	
	/**
	 * 将HttpEntity响应流转换为字符串数据
	 */
	public static String readEntity(HttpEntity entity) throws ParseException, IOException
	{
		// Decodes with UTF-8 unless the entity's Content-Type declares its own charset.
		return EntityUtils.toString(entity, CHARSET_UTF8);
	}
}

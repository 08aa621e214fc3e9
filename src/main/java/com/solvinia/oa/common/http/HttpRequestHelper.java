package com.solvinia.oa.common.http;

import android.os.AsyncTask;

import com.solvinia.android.db.BeanDao;
import com.solvinia.android.http.UploadEndpoint;
import com.solvinia.android.http.entity.Part;
import com.solvinia.android.http.entity.part.ValuePart;
import com.solvinia.oa.common.bean.SolviniaOAServerBaseBean;

import java.lang.reflect.Field;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;
import org.codehaus.jackson.JsonParseException;

/**
 * a helper class for http communication
 */
public class HttpRequestHelper {
    public static final int HTTP_OK = 200;
    public static final int HTTP_UNAUTHORIZED = 401;

    /**
     * Local failures use negative codes so they cannot be confused with real HTTP statuses such as
     * 200 or 401.
     */
    public static final int ERROR_JSON_PARSE = -2;
    public static final int ERROR_CONNECTION = -1;

    /**
     * 服务器响应结果对象
     *
     * @param <T>
     */
    public static class HttpResult<T extends SolviniaOAServerBaseBean> {

        private UploadEndpoint client;

        private int statusCode;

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

        public UploadEndpoint getClient() {
            return client;
        }

        public void setClient(UploadEndpoint client) {
            this.client = client;
        }

    }

    /**
     * 回调
     *
     * @param <T>
     * @see HttpRequestHelper#send
     */
    public static interface ResultCallback<T extends SolviniaOAServerBaseBean> {
        /**
         * The listener is the OaRequest given to send, and it may be null.
         */
        public void onResult(HttpResult<T> result, OaRequest listener);

    }

    /**
     * 异步执行请求
     *
     * @param <T>
     */
    public static class RequestTask<T extends SolviniaOAServerBaseBean> extends AsyncTask<Void, Void, HttpResult<T>> {
        private UploadEndpoint client;
        private HashMap<String, String> params;
        private Object requestParams;
        private List<ValuePart> fields;
        private Class<T> responseClass;

        private ResultCallback<T> callback;
        private OaRequest listener;

        public RequestTask(UploadEndpoint client, HashMap<String, String> params, OaRequest requestParams,
                List<ValuePart> fields, Class<T> responseClass, ResultCallback<T> callback) {
            this.callback = callback;
            this.client = client;
            this.params = params;
            this.requestParams = requestParams;
            this.fields = fields;
            this.responseClass = responseClass;
        }

        @Override
        protected HttpResult<T> doInBackground(Void... params) {
            return requestInBackground();
        }

        /**
         * Never throws for the listed request failures: each one becomes a status code, and data
         * stays null. Only success sets HTTP_OK.
         */
        protected HttpResult<T> requestInBackground() {
            final HttpResult<T> httpResult = new HttpResult<T>();
            httpResult.setClient(client);
            try {
                T data = null;
                // send always passes null here, so tasks built by send take the form-parameter
                // branch.
                if (requestParams == null) {
                    data = BeanDao.requestParams(client, params, (List<Part>) null, fields, responseClass);
                } else {
                    data = BeanDao.requestJson(client, params, requestParams, fields, responseClass);
                }
                httpResult.setData(data);
                httpResult.setStatusCode(HTTP_OK);
            } catch (ConnectException e) {
                // 连接错误
                e.printStackTrace();
                httpResult.setStatusCode(ERROR_CONNECTION);
            } catch (HttpException e) {
                // 网络错误，异常信息为状态码
                e.printStackTrace();
                // The HttpException message is expected to hold the numeric HTTP status, since it
                // is parsed as an integer.
                httpResult.setStatusCode(Integer.valueOf(e.getMessage()));
            } catch (JsonParseException e) {
                // json解析错误
                e.printStackTrace();
                httpResult.setStatusCode(ERROR_JSON_PARSE);
            } catch (Exception e) {
                e.printStackTrace();
                // Any other exception is reported the same way as a connection failure.
                httpResult.setStatusCode(ERROR_CONNECTION);
            }
            return httpResult;
        }

        @Override
        protected void onPostExecute(HttpResult<T> result) {
            deliverResult(result);
        }

        /**
         * 将结果发送到要求返回的controller
         *
         * @param result
         */
        protected void deliverResult(HttpResult<T> result) {
            if (callback != null) {
                // This passes listener unchanged, null or not.
                callback.onResult(result, null == listener ? null : listener);
            }
        }

        public void setListener(OaRequest listener) {
            this.listener = listener;
        }

    }

    public static <T extends SolviniaOAServerBaseBean> RequestTask<T> send(UploadEndpoint client,
            HashMap<String, String> params, OaRequest requestParams, List<ValuePart> fields, Class<T> responseClass,
            ResultCallback<T> callback) {
        // The request object is kept only as the listener handed back to the callback. The values
        // it carries travel in fields.
        RequestTask<T> task = new RequestTask<T>(client, params, null, fields, responseClass, callback);
        task.setListener(requestParams);
        // execute() starts the task at once. AsyncTask requires this call to be made on the main
        // thread.
        task.execute();
        return task;
    }

    /**
     * Builds one part per field declared on the concrete class, using the field name and
     * String.valueOf of its value. Inherited fields are not included. A null value, or a value
     * that could not be read, becomes "null". For example, an int pageNo of 2 becomes name
     * "pageNo" with content "2".
     */
    public static List<ValuePart> collectParams(OaRequest requestParams) {
        List<ValuePart> fields = new ArrayList<ValuePart>();
        Field[] schemaFields = requestParams.getClass().getDeclaredFields();
        for (Field field : schemaFields) {
            ValuePart param = new ValuePart();
            String name = field.getName();
            // Needed so that private fields can be read.
            field.setAccessible(true);
            Object valueObject = null;
            String value = null;
            try {
                valueObject = field.get(requestParams);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            value = String.valueOf(valueObject);
            param.setName(name);
            param.setContent(value);
            fields.add(param);
        }
        return fields;
    }

}

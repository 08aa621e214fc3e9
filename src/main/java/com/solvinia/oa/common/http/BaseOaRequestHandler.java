package com.solvinia.oa.common.http;

import com.solvinia.android.http.UploadEndpoint;
import com.solvinia.android.http.entity.part.ValuePart;
import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.ui.controller.BaseController;
import com.solvinia.oa.common.bean.SolviniaOAServerBaseBean;
import com.solvinia.oa.common.http.HttpRequestHelper.HttpResult;
import com.solvinia.oa.common.http.HttpRequestHelper.RequestTask;
import com.solvinia.oa.common.http.HttpRequestHelper.ResultCallback;

import java.util.HashMap;
import java.util.List;

/**
 * Controller base for OA requests. By default results come back to onResult on this object, which
 * does nothing, so subclasses override it.
 */
public class BaseOaRequestHandler<T extends SolviniaOAServerBaseBean, F extends ControlFragment> extends
        BaseController<F> implements ResultCallback<T> {

    /**
     * Request values are read by reflection from the declared fields of requestParams. The extra
     * parameter map is always empty. The returned task has already been started.
     */
    public RequestTask<T> request(UploadEndpoint client, OaRequest requestParams, Class<T> responseClass) {
        List<ValuePart> fields = HttpRequestHelper.collectParams(requestParams);
        return HttpRequestHelper
                .send(client, new HashMap<String, String>(), requestParams, fields, responseClass, this);
    }

    /**
     * Same as above, except the result goes to the given callback instead of this controller.
     */
    public RequestTask<T> request(UploadEndpoint client, OaRequest requestParams, Class<T> responseClass,
            ResultCallback<T> callback) {
        List<ValuePart> fields = HttpRequestHelper.collectParams(requestParams);
        return HttpRequestHelper.send(client, new HashMap<String, String>(), requestParams, fields, responseClass,
                callback);
    }

    /**
     * Default does nothing, so results are dropped unless a subclass overrides this.
     */
    @Override
    public void onResult(HttpResult<T> result, OaRequest request) {

    }

}

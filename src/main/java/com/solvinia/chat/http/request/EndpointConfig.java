/*
 * Holds upload endpoints as constants, each pairing a URL or path with an HTTP method. The first
 * three keep relative paths as given. The rest are built by the protected constructor from a base
 * URL in string resources, resolved when the class is initialised, so AppContextHolder must
 * already hold a context.
 */
package com.solvinia.chat.http.request;

import com.solvinia.android.http.UploadEndpoint;
import com.solvinia.android.http.client.HttpMethod;
import com.solvinia.android.util.AppContextHolder;
import com.huhoochat.R;

public class EndpointConfig extends UploadEndpoint
{
    /**
     * Passed to UploadEndpoint unchanged, with no base URL prepended here.
     */
    public static final UploadEndpoint GET_CODE = new UploadEndpoint(
            "/user/getCode", HttpMethod.POST);
    public static final UploadEndpoint REGISTER = new UploadEndpoint(
            "/user/reg", HttpMethod.POST);
    public static final UploadEndpoint CLIENT_VERSION = new UploadEndpoint(
            "/client/version/", HttpMethod.GET);

    public static final UploadEndpoint DIARY_CREATE = new EndpointConfig(
            R.string.diary_root_url, "index.php/api/create", HttpMethod.POST);

    public static final UploadEndpoint COST_CONTROL_LIST = new EndpointConfig(
            R.string.cost_control_root_url, "m/mob.lists/", HttpMethod.GET);

    public static final UploadEndpoint COST_CONTROL_FORM_VIEW = new EndpointConfig(
            R.string.cost_control_root_url, "m/mob.forms/view.json",
            HttpMethod.GET);

    public static final UploadEndpoint COST_CONTROL_COMMENT = new EndpointConfig(
            R.string.cost_control_root_url, "app/100007/v1.0/comment.json",
            HttpMethod.GET);

    public static final UploadEndpoint COST_CONTROL_FORM = new EndpointConfig(
            R.string.cost_control_root_url, "m/mob.forms/", HttpMethod.POST);

    public static final UploadEndpoint COST_CONTROL_PRE_PERSON = new EndpointConfig(
            R.string.cost_control_root_url, "app/100007/v1.0/preperson.json",
            HttpMethod.GET);

    protected EndpointConfig(int baseUrlId, String path, HttpMethod method)
    {
        // The join adds no separator, so the resource value must end in a slash; a base of "B/"
        // and the path "m/mob.lists/" give "B/m/mob.lists/".
        super(AppContextHolder.getContext().getString(baseUrlId) + path, method);
    }

    protected EndpointConfig(String url, HttpMethod method)
    {
        super(url, method);
    }

}

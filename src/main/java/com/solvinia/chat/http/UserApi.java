/*
 * Sends account requests through the inherited send: a password change, and a corporation creation
 * signed with an MD5 digest. Both endpoint URLs join a base URL from string resources with a fixed
 * path. They are read once, when the class is initialised, so AppContextHolder must already hold a
 * context before this class is first used.
 */
package com.solvinia.chat.http;

import android.content.Context;

import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.CryptoUtil;
import com.solvinia.oa.common.http.BaseHttpApi;
import com.huhoochat.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.security.NoSuchAlgorithmException;

public class UserApi extends BaseHttpApi
{
    private static final String SIGN_SALT = "YOUR_SIGN_SALT";

    /**
     * Keys appear in alphabetical order, and the salt follows the uid value directly with no
     * separator; both %d slots need integral values, which the long timestamp and uid supply.
     */
    private static final String SIGN_TEMPLATE = "contactMobile=%s&contactName=%s&corpName=%s&realName=%s&timeStamp=%d&uid=%d"
            + SIGN_SALT;

    private static final String CREATE_CORP_BASE_URL = AppContextHolder.getContext()
            .getResources().getString(R.string.create_corp_base_url);

    private static final String CREATE_CORP_URL = CREATE_CORP_BASE_URL
            + "index.php/interface/createCorp";

    private static final String CHANGE_PWD_BASE_URL = AppContextHolder.getContext()
            .getResources().getString(R.string.change_pwd_base_url);

    private static final String CHANGE_PWD_URL = CHANGE_PWD_BASE_URL
            + "passport/json/reset";

    /**
     * 修改密码
     * 
     * @param userName
     * @param newPassword
     * @param responseHandler
     */
    public static void changePassword(String userName, String oldPassword,
            String newPassword, int type, Context context, AsyncHttpResponseHandler responseHandler)
    {
        RequestParams params = new RequestParams();
        params.add("username", userName);
        params.add("oldPassword", oldPassword);
        params.add("newPassword", newPassword);
        params.add("type", String.valueOf(type));

        send(context, CHANGE_PWD_URL, params, responseHandler);
    }

    /**
     * 创建集团
     * 
     * @param uid
     * @param realName
     * @param contactName
     * @param contactMobile
     * @param corpName
     * @param context
     * @param responseHandler
     */
    public static void createCorp(long uid, String realName, String contactName,
            String contactMobile, String corpName, Context context,
            AsyncHttpResponseHandler responseHandler)
    {
        // Seconds since the epoch; for example 5500 ms truncates to 5, and the same value is both
        // signed and sent as timeStamp.
        long now = System.currentTimeMillis() / 1000;
        // Arguments follow the template's key order, not the order in which the params are added
        // below.
        String sourceSign = String.format(SIGN_TEMPLATE, contactMobile,
                contactName, corpName, realName, now, uid);

        String sign = "";

        try
        {
            // If MD5 is unavailable, the empty catch below takes the exception, nothing is sent
            // and responseHandler gets no callback.
            sign = CryptoUtil.md5(sourceSign);

            RequestParams params = new RequestParams();
            params.add("uid", String.valueOf(uid));
            params.add("corpName", corpName);
            params.add("realName", realName);
            params.add("contactName", contactName);
            params.add("contactMobile", contactMobile);
            params.add("timeStamp", String.valueOf(now));
            params.add("sign", sign);

            send(context, CREATE_CORP_URL, params, responseHandler);
        }
        catch (NoSuchAlgorithmException e)
        {
        }
    }
}

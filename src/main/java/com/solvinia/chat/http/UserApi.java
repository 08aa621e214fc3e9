package com.solvinia.chat.http;

import android.content.Context;

import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.CryptoUtil;
import com.solvinia.oa.common.http.BaseHttpApi;
import com.huhoochat.R;
import com.loopj.android.http.c;
import com.loopj.android.http.r;

import java.security.NoSuchAlgorithmException;

public class UserApi extends BaseHttpApi
{
    private static final String SIGN_SALT = "YOUR_SIGN_SALT";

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
            String newPassword, int type, Context context, c responseHandler)
    {
        r params = new r();
        params.b("username", userName);
        params.b("oldPassword", oldPassword);
        params.b("newPassword", newPassword);
        params.b("type", String.valueOf(type));

        sendRequest(context, CHANGE_PWD_URL, params, responseHandler);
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
            c responseHandler)
    {
        long now = System.currentTimeMillis() / 1000;
        String sourceSign = String.format(SIGN_TEMPLATE, contactMobile,
                contactName, corpName, realName, now, uid);

        String sign = "";

        try
        {
            sign = CryptoUtil.md5(sourceSign);

            r params = new r();
            params.b("uid", String.valueOf(uid));
            params.b("corpName", corpName);
            params.b("realName", realName);
            params.b("contactName", contactName);
            params.b("contactMobile", contactMobile);
            params.b("timeStamp", String.valueOf(now));
            params.b("sign", sign);

            sendRequest(context, CREATE_CORP_URL, params, responseHandler);
        }
        catch (NoSuchAlgorithmException e)
        {
        }
    }
}

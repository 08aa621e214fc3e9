package com.solvinia.oa.pwp.session;

import android.content.Context;

import com.solvinia.android.app.UserSession;

/**
 * <dl>
 * <dd>Description:登录信息工具类</dd>
 * </dl>
 *
 */
public class LoginInfoUtils {
     /**
      * Returns the id of the logged-in user, as the session keeps it ("user_id").
      */
     public static String getLoginJid(Context context){
	 return String.valueOf(UserSession.getInstance().getUserId());
     }
}

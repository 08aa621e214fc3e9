package com.solvinia.oa.pwp.session;

import android.content.Context;

/**
 * <dl>
 * <dd>Description:登录信息工具类</dd>
 * </dl>
 *
 */
public class LoginInfoUtils {
     /**
      * Returns the jid saved in the private LOGIN_INFOS preferences, or null if none was stored.
      */
     public static String getLoginJid(Context context){
	 return  context.getSharedPreferences(
                 "LOGIN_INFOS", Context.MODE_PRIVATE)
                 .getString("jid", null);
     }
}

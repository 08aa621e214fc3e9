/*
 * Handles a platform click: when a.f() holds, it registers the post listener on a.D and shares
 * through a.a with a.H; otherwise a short toast names a.H.b.
 */
package com.umeng.socialize.a;

import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.bean.ah;
import com.umeng.socialize.controller.listener.SocializeListeners;

class f implements SocializeListeners.OnSnsPlatformClickListener {
	final a a;

	f(a controller) {
		a = controller;
	}

	@Override
	public void a(Context context, ah config,
			SocializeListeners.SnsPostListener listener) {
		if (a.f()) {
			a.D.b(listener);
			a.a(a.H, config, listener);
		} else {
			Toast.makeText(a.E, "请安装" + a.H.b + "客户端",
					Toast.LENGTH_SHORT).show();

		}
	}
}

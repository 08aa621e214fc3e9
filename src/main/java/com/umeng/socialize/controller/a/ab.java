/*
 * Background task that fetches friends for one platform and query through client b and reports the
 * status code and list to the FetchFriendsListener.
 */
package com.umeng.socialize.controller.a;

import android.content.Context;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

class ab extends com.umeng.socialize.common.d{
	
	final y a;
	
	private final SocializeListeners.FetchFriendsListener b;
	private final b c;
	private final Context d;
	private final SHARE_MEDIA e;
	private final String f;
	
	ab(y service,SocializeListeners.FetchFriendsListener friendsListener,b client,Context appContext,SHARE_MEDIA media,String query){
		this.a = service;
		this.b = friendsListener;
		this.c = client;
		this.d = appContext;
		this.e = media;
		this.f = query;
	}
	
	@Override
	protected void a(Object result) {
		a(
				(com.umeng.socialize.net.p) result);
	}

	@Override
	protected Object b() {
		return d();
	}
	
	@Override
	protected void a() {
		super.a();
		if (b != null) {
			b.a();
		}
	}
	
	protected com.umeng.socialize.net.p d() {
		com.umeng.socialize.net.p result = null;
		// NullPointerException and SocializeException are both logged and leave result null; b's
		// override also returns null when its gate fails.
		try {
			result = c.a(d,
					this.e,f);
		} catch (NullPointerException e) {
			Log.e(y.h, e.toString());
		} catch (SocializeException e) {
			Log.e(y.h, e.toString());
		}

		return result;
	}

	protected void a(com.umeng.socialize.net.p response) {
		super.a(response);
		if (b != null) {
			// Any null response, whatever its cause, is reported as -102 with no list.
			if (response != null) {
				b.a(response.n,
						response.a);
			} else {
				b.a(-102, null);
			}
		}

	}
}

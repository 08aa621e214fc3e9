/*
 * Background task that posts content to platforms through client b and reports the resulting
 * entity, its status code and y's config to the MulStatusListener.
 */
package com.umeng.socialize.controller.a;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ad;
import com.umeng.socialize.controller.listener.SocializeListeners;

class ac extends com.umeng.socialize.common.d{
	
	final y a;
	
	private final SocializeListeners.MulStatusListener b;
	private final b c;
	private final Context d;
	private final ad e;
	private final String[] f;
	private final SHARE_MEDIA g;
	
	ac(y service,SocializeListeners.MulStatusListener listener,b client,Context context,ad content,String[] extras,SHARE_MEDIA platform){
		this.a = service;
		this.b = listener;
		this.c = client;
		this.d = context;
		this.e = content;
		this.f = extras;
		this.g = platform;
	}
	
	@Override
	protected void a(Object result) {
		a(
				(com.umeng.socialize.bean.ac) result);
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
	
	protected com.umeng.socialize.bean.ac d() {
		return c.a(d,e,f);
	}
	
	/**
	 * b's override of this call builds a non-null entity in every branch, which this step relies
	 * on when reading response.a(); any non-200 code is passed to utils.l.a with the platform g.
	 */
	protected void a(com.umeng.socialize.bean.ac response) {
		super.a(response);
		if (200 != response.a()) {
			com.umeng.socialize.utils.l.a(d, g,
					response.a());
		}
		if (b != null) {
			b.a(response, response.a(),
					a.a_4);
		}
	}
}

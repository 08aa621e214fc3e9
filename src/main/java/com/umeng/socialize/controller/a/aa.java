/*
 * Background task that fetches the user record through client b and, when y's a().j() allows,
 * syncs local platform state from it before passing the status and data to the FetchUserListener.
 * Failures in that sync are only logged as warnings, so the fetched result still reaches the
 * listener; a SocializeException from the fetch itself turns into a null result, which the
 * listener receives as -102.
 */
package com.umeng.socialize.controller.a;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ae;
import com.umeng.socialize.bean.ai;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;
import java.util.Set;

class aa extends com.umeng.socialize.common.d{
	
	final y a;
	
	private final SocializeListeners.FetchUserListener b;
	private final b c;
	private final Context d;
	
	aa(y service,SocializeListeners.FetchUserListener listener,b client,Context context){
		this.a = service;
		this.b = listener;
		this.c = client;
		this.d = context;
	}
	
	@Override
	protected void a(Object result) {
		a(
				(com.umeng.socialize.net.m) result);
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
	
	protected com.umeng.socialize.net.m d() {
		com.umeng.socialize.net.m result = null;
		try {
			result = c.c(d);
			try {
				if(result!= null && result.a!=null && a.a().j()){
					a(d,result.a);
				}
			} catch (Exception e) {
				Log.w(y.h,"Sync user center failed..", e);
			}
		} catch (SocializeException e) {
			Log.e(y.h, e.toString());
			result = null;
		}
		return result;
	}	
	
	/**
	 * Accounts with a non-empty f() are stored for their platform unless j.a(context, media)
	 * already holds, and each one is struck off the map from j.a(context); platforms left in that
	 * map get j.g and j.d. Example: the map holds two platforms and the server lists one, so j.g
	 * and j.d run for the other.
	 */
	private void  a(Context context,ai info){
		if(info.a!=null){
			Map<SHARE_MEDIA, String> allocation = com.umeng.socialize.utils.j.a(context);
			for(ae account : info.a){
				try {
					if(!TextUtils.isEmpty(account.f())){
						SHARE_MEDIA media = SHARE_MEDIA.a(account.b());
						if(media!=null && !com.umeng.socialize.utils.j.a(context, media)){
							com.umeng.socialize.utils.j.b(context, media,account.f());
						}
						if(media!=null && allocation.containsKey(media)){
							allocation.remove(media);
						}
					}
				} catch (Exception e) {
					Log.w(y.h,"Sync user center failed..", e);
				}
			}	
			
			if(allocation.size()>0){
				Set<SHARE_MEDIA> set = allocation.keySet();
				for(SHARE_MEDIA m : set){
					com.umeng.socialize.utils.j.g(context, m);
					com.umeng.socialize.utils.j.d(context, m);
				}
			}
		}
		
		if(info.c!=null){
			SHARE_MEDIA media = SHARE_MEDIA.a(info.c.b());
			// The platform from info.c is written through i.a when i.c reports nothing cached, or
			// when it differs from the cached platform.
			boolean cachedNotEqual = false;
			if(com.umeng.socialize.utils.i.c(context)){
				SHARE_MEDIA currentMedia = com.umeng.socialize.utils.i.b(context);
				if(media!=null && media!=currentMedia){
					cachedNotEqual = true;
				}
			}else{
				cachedNotEqual = true;
			}
			if(cachedNotEqual){
				com.umeng.socialize.utils.i.a(context, media.toString());
			}
		}
	}

	protected void a(com.umeng.socialize.net.m response) {
		super.a(response);
		if (b != null) {
			if (response != null) {
				b.a(response.n, response.a);
			} else {
				b.a(-102, null);
			}
		}

	}
}

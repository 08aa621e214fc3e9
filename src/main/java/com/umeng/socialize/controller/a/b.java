/*
 * Wraps the base client o with a gate on e(context): most server calls either run through the
 * parent or one of the helpers f, e and c_3, or return a failure value at once. Calls through d,
 * and the c_3 calls for posting comments, opening the comment screen and fetching comments, are
 * not gated. Callback methods call listener.a(...) directly when the gate fails, so the listener
 * must not be null there.
 */
package com.umeng.socialize.controller.a;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ad;
import com.umeng.socialize.bean.ae;
import com.umeng.socialize.bean.ah;
import com.umeng.socialize.bean.ak;
import com.umeng.socialize.bean.an;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMediaObject;

import java.util.HashMap;

/**
 * Client whose guarded calls only run when e(context) holds; otherwise they report -104 or an empty result.
 *
 */
public class b extends o{

	public b(ah config) {
		super(config);
	}
	
	protected void a(Context context, final SocializeListeners.SocializeClientListener listener) {
		d.a(context, listener);
	}
	
	protected void b(Context context, SocializeListeners.SocializeClientListener listener) {
		d.b(context, listener);
	}
	
	protected void c(Context context,final SocializeListeners.SocializeClientListener listener) {
		d.c(context, listener);
	}

	/**
	 * A failed gate reports -104 with the config a_4 and skips the call to f.
	 */
	protected void c(Context context, SHARE_MEDIA platform,
			final SocializeListeners.SocializeClientListener listener) {
		if(e(context)){
			f.b(context, platform, listener);
		}else{
			listener.a(-104,a_4);
		}
	}
	
	protected void f(Context context,
			final SocializeListeners.SocializeClientListener listener) {
		if(e(context)){
			f.e(context, listener);
		}else{
			listener.a(-104,a_4);
		}
	}
	
	public void a(Context context,ak content, SocializeListeners.MulStatusListener listener,SHARE_MEDIA... platforms){
		c_3.a(context, content, listener, platforms);
	}
	
	
	protected void a(Context context, boolean loginFirst) {
		c_3.a(context, loginFirst);
	}
	
	protected void b(Context context,ae content,final SocializeListeners.SocializeClientListener listener) {
		if(e(context)){
			f.a(context,content, listener);
		}else{
			listener.a(-104,a_4);
		}
	}
	
	@Override
	public com.umeng.socialize.bean.ac a(Context context,
			ad media, String... platforms) {
		if(e(context)){
			// A null entity from the parent is replaced by one with -102, so each branch returns a
			// non-null entity, with -104 when the gate fails.
			com.umeng.socialize.bean.ac entity = super.a(context, media, platforms);
			if(entity == null){
				entity = new com.umeng.socialize.bean.ac(-102);
			}
			return entity;
		}else{
             return new  com.umeng.socialize.bean.ac(-104); 			
		}
	}


	protected void a(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
		if(e(context)){
			e.a(context, platform, listener);
		}else{
			listener.a(-104,a_4);
		}
	}
	
	@Override
	public com.umeng.socialize.net.m c(Context context)
			throws SocializeException {
		// A failed gate returns null rather than throwing; aa reports that null to its listener as
		// -102.
		if(e(context)){
			return super.c(context);
		}
		return null;
	}

	
	protected void a(final Context context,long timestamp,final SocializeListeners.FetchCommetsListener listener) throws SocializeException{
		c_3.a(context, listener, timestamp);
	}
	
	@Override
	public com.umeng.socialize.net.p a(Context context,SHARE_MEDIA platform, String query) throws SocializeException {
		if(e(context)){
			return super.a(context, platform, query);
		}
		return null;
	}
	
	@Override
	public com.umeng.socialize.net.aa a(Context context,ad media) {
		if(e(context)){
			return super.a(context, media);
		}
		return null;
	}
	
	public void a(Context context,SocializeListeners.UMDataListener listener){
		if(e(context)){
			// A failed gate hands the listener -104 with a new empty map instead of a config.
			e.a(context, listener);
		}else{
			listener.a(-104,new HashMap<>());
		}
	}
	
	public void b(Context context,an info,SocializeListeners.SocializeClientListener listener){
		if(e(context)){
			e.a(context, info,listener);
		}else{
			listener.a(-104,a_4);
		}
	}
	
	@Override
	public String a(Context context,UMediaObject media, String key) {
		// A failed gate yields an empty string rather than null.
		if(e(context)){
			return super.a(context, media,key);
		}
		return "";
	}
	
	@Override
	public int d(Context context) {
		// This gate failure returns -102, not the -104 the other gated calls use.
		if(e(context)){
			return super.d(context);
		}
		return -102;
	}
	
	public void a(Context context,SHARE_MEDIA[] platforms,SocializeListeners.UMDataListener listener){
		// When e(context) is false, the listener gets -104 and an empty map.
		if(e(context)){
			e.a(context, platforms,listener);
		}else{
			listener.a(-104,new HashMap<>());
		}
	}
}

/*
 * Implements the comment service on one shared config a_4: posting a comment to several platforms
 * and fetching comments each run as a common.d background task, and opening the comment screen may
 * first show a login dialog. Both tasks keep the same order: the pre-step tells the listener work
 * has started, the background step makes sure a_4.e is set (asking a_2 when it is not) before
 * sending the request, and the post step reports a status code on the listener.
 */
package com.umeng.socialize.controller.a;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ad;
import com.umeng.socialize.bean.ah;
import com.umeng.socialize.bean.ak;
import com.umeng.socialize.common.ResContainer;
import com.umeng.socialize.controller.CommentService;
import com.umeng.socialize.controller.a_2;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.view.CommentActivity;

import java.util.ArrayList;
import java.util.HashMap;

public final class a implements CommentService {

	/**
	 * Log tag used when a comment fetch fails.
	 */
	private final String b = a.class.getSimpleName();
	/**
	 * Shared config: its flag e gates the network calls, and its c is the key passed to a_2.a and
	 * sent as the "dc" extra.
	 */
	protected ah a_4;

	public a(ah shareConfig) {
		this.a_4 = shareConfig;
	}

	private void a(final Context context, final ad[] data, final ak shareContent,
			final SocializeListeners.MulStatusListener listener) {

		new com.umeng.socialize.common.d() {
			// Result code returned by the background step; it stays -1 when no request was sent.
			int a_5 = -1;

			@Override
			protected void a(Object result) {
				a((Integer) result);
			}

			@Override
			protected Object b() {
				return d();
			}

			@Override
			protected void a() {
				super.a();
				if (listener != null) {
					listener.a();
				}
			}

			protected Integer d() {
				// When a_4.e is unset, the request only runs inside the callback after a 200 reply
				// that also leaves a_4.e set; a_5 is read right after d(...) returns, so it
				// carries the request's code only if that callback has already run.
				if (!a.this.a_4.e) {
					a_2.a(a.this.a_4.c).d(context,
							new SocializeListeners.SocializeClientListener() {

								@Override
								public void a() {
								}

								@Override
								public void a(int status,
										ah config) {
									if (status == 200
											&& a.this.a_4.e) {
										a_5 = e();
									}
								}

							});
				} else {
					a_5 = e();
				}
				return a_5;
			}
			
			private int e(){
				com.umeng.socialize.net.base.b result = new com.umeng.socialize.net.base.a().a(new com.umeng.socialize.net.a(context,a.this.a_4,shareContent,data));
				// A null response becomes -103; otherwise the server status n is returned, for
				// example 200 on success.
				return result != null ? result.n : -103;
			}

			protected void a(Integer resultCode) {
				super.a(resultCode);
				// Every non-200 code, including -1 and -103, goes to utils.l.a with no platform.
				if (200 != resultCode) {
					com.umeng.socialize.utils.l.a(context, null,
							resultCode);
				}
				if (listener != null) {
					com.umeng.socialize.bean.ac socializeEntity = new com.umeng.socialize.bean.ac(resultCode);
					listener.a(socializeEntity, resultCode,
							a.this.a_4);
				}
			}
		}.c();
	}

	@Override
	public void a(Context context, ak content,
			SocializeListeners.MulStatusListener listener, SHARE_MEDIA... platforms) {
		a(
				context,
				a(context,platforms),
				content, listener);
	}
	
	/**
	 * Builds the target array from the platforms through utils.l.a, starting from an empty map.
	 */
	private ad[] a(Context context,SHARE_MEDIA...platforms){
		return com.umeng.socialize.utils.l.a(context,new HashMap(), platforms);
	}

	@Override
	public void a(final Context context, final SocializeListeners.FetchCommetsListener listener, final long timestamp) {

		new com.umeng.socialize.common.d() {

			com.umeng.socialize.net.c a_5 = null;

			@Override
			protected void a(Object result) {
				a((com.umeng.socialize.net.c) result);
			}

			@Override
			protected Object b() {
				return d();
			}

			@Override
			protected void a() {
				super.a();
				if (listener != null) {
					listener.a();
				}
			}

			protected com.umeng.socialize.net.c d() {
				if (!a.this.a_4.e) {
					a_2.a(a.this.a_4.c).d(context,
							new SocializeListeners.SocializeClientListener() {

								@Override
								public void a() {
								}

								@Override
								public void a(int status,
										ah config) {
									if (status == 200
											&& a.this.a_4.e) {
										a_5 = e();
									}
								}

							});
				} else {
					a_5 = e();
				}
				return a_5;
			}
			
			private com.umeng.socialize.net.c e(){
				com.umeng.socialize.net.c result = null;
				try {
				    com.umeng.socialize.net.base.b _result = new com.umeng.socialize.net.base.a().a(new com.umeng.socialize.net.b(context,a.this.a_4,timestamp));
					// Null and non-200 responses both become a SocializeException, so the single
					// catch below logs them and returns null.
					if(_result==null){
						throw new SocializeException(-103, "Response is null...");
					}
					
				    result =  (com.umeng.socialize.net.c) _result;
					
					if (result.n != 200) {
						throw new SocializeException(
								result.n, result.m);
					}
				} catch (SocializeException e) {
					Log.e(a.this.b, e.toString());
					result = null;
				}
				return result;
			}

			protected void a(com.umeng.socialize.net.c response) {
				if (listener != null) {
					if (response != null) {
						listener.a(response.n,
								response.a, a.this.a_4);
					} else if(!a.this.a_4.e){
						listener.a(-104, new ArrayList(),a.this.a_4);
					}else{
						listener.a(-102, null,a.this.a_4);
					}
				}
			}
		}.c();

	}

	@Override
	public void a(final Context context, boolean loginFirst) {
		final Intent intent = new Intent(context,
				CommentActivity.class);
		intent.putExtra("dc", a_4.c);
		if (loginFirst) {
			// The dialog's success callback opens the comment screen without checking the success
			// flag; a failure only shows the login-failed toast.
			a(context, new SocializeListeners.a() {
				@Override
				public void a(SHARE_MEDIA platform,
						boolean success) {
					context.startActivity(intent);
				}

				@Override
				public void a(int status) {
					String msg = context.getResources()
							.getString(ResContainer.a(context,ResContainer.ResType.STRING,
									"umeng_socialize_tip_loginfailed"));
					Toast toast = Toast.makeText(context, msg,
							Toast.LENGTH_SHORT);
					toast.show();
				}
			});
		} else {
			context.startActivity(intent);
		}
	}
	
	
	private void a(Context context,SocializeListeners.a listener){
		com.umeng.socialize.view.c dialog = new com.umeng.socialize.view.c(
				context, a_4.c, listener);
		dialog.a();
	}
}

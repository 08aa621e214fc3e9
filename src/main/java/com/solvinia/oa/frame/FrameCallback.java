package com.solvinia.oa.frame;

import com.solvinia.android.ui.ControlFragment;

/**
 * A fragment whose requests go through a CaseIdFrameDispatcher set with setControl. Each request
 * reports back here under its url and request id: onStart, then onSuccess with the parsed reply
 * or onFailure, then onFinish.
 */
public abstract class FrameCallback extends ControlFragment {

	public abstract void onStart(String url, int rid);

	public abstract void onSuccess(String url, int rid, Object ext);

	public abstract void onFailure(String url, int rid);

	public abstract void onFinish(String url, int rid);
}

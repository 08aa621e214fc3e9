/*
 * Group-logo variant of the base loadable image view: both target-size hooks return the ic_group
 * drawable resource ID, and shouldCache opts into caching.
 */
package com.solvinia.chat.ui.widget.load;

import android.content.Context;
import android.util.AttributeSet;

import com.solvinia.android.view.download.BaseLoadableImageView;
import com.huhoochat.R;

/**
 * 群图标加载组件
 */
public class LoadableGroupLogo extends BaseLoadableImageView {

	public LoadableGroupLogo(Context context) {
		super(context);
	}

	public LoadableGroupLogo(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public LoadableGroupLogo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getTargetWidth() {
		return R.drawable.ic_group;
	}

	@Override
	protected boolean shouldCache() {
		// Unlike the company-logo variant, this one asks the base class to cache loaded group
		// logos.
		return true;
	}
	@Override
	protected int getTargetHeight() {
		return R.drawable.ic_group;
	}
}

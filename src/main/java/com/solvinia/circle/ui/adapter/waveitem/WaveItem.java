/*
 * Base for feed entries: holds the wave data and context that subclasses read in getView, which
 * builds or rebinds a row view.
 */
package com.solvinia.circle.ui.adapter.waveitem;

import android.content.Context;
import android.view.View;

import com.solvinia.circle.bean.ui.WaveInfo;

/**
 * 抽象圈圈的内容
 * 
 */
public abstract class WaveItem {
	
	protected WaveInfo waveInfo;
	
	protected Context context;
	
	public WaveItem(WaveInfo waveInfo, Context context) {
		this.waveInfo = waveInfo;
		this.context = context;
	}

	abstract public View getView(View reusedView);
	
}

/*
 * Base for the views of a wave detail's content; each subclass builds its view in createView from
 * the wave info and context stored here.
 */
package com.solvinia.circle.ui.wavecontent;

import android.content.Context;
import android.view.View;

import com.solvinia.circle.bean.ui.WaveInfo;

public abstract class WaveContent {

  protected WaveInfo waveInfo;

  protected Context context;

  public WaveContent(WaveInfo waveInfo, Context context) {
    this.waveInfo = waveInfo;
    this.context = context;
  }

  public abstract View createView();

}

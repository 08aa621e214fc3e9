/*
 * Picks the content builder for a wave by its type: normal waves get ImageWaveContent, and news
 * and notice waves get LinkWaveContent.
 */
package com.solvinia.circle.ui.wavecontent;

import android.content.Context;

import com.solvinia.circle.bean.ui.WaveInfo;

import solvinia.protobuf.circle.Circle.PBWave;

public class WaveContentFactory {
  public static WaveContent create(WaveInfo waveInfo, Context context) {
    int type = waveInfo.getType();

    WaveContent wave = null;

    switch (type) {
      case PBWave.Type.Type_Normal_VALUE:
        wave = new ImageWaveContent(waveInfo, context);
        break;
      case PBWave.Type.Type_News_VALUE:
        wave = new LinkWaveContent(waveInfo, context);
        break;
      case PBWave.Type.Type_Notice_VALUE:
          wave = new LinkWaveContent(waveInfo, context);
          break;
      // Any other type, such as a red packet, returns null, so callers must check the result.
      default:
        break;
    }

    return wave;
  }
}

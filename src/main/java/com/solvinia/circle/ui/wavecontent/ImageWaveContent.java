/*
 * Builds the image part of a wave detail by inflating the image content layout and handing the
 * wave's picture addresses to its WaveImagesDisplayer.
 */
package com.solvinia.circle.ui.wavecontent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.solvinia.circle.bean.ui.WaveInfo;
import com.solvinia.circle.ui.adapter.waveitem.WaveImagesDisplayer;
import com.huhoochat.R;

public class ImageWaveContent extends WaveContent {

  private WaveImagesDisplayer imageDisplayer;

  public ImageWaveContent(WaveInfo waveInfo, Context context) {
    super(waveInfo, context);
  }

  @Override
  public View createView() {
    View view = LayoutInflater.from(context).inflate(R.layout.circle_view_wave_detail_image_content, null);
    imageDisplayer = (WaveImagesDisplayer) view.findViewById(R.id.image_displayer);
    // The same picture list is passed as both arguments of setImages.
    imageDisplayer.setImages(waveInfo.getPictureUrls(), waveInfo.getPictureUrls());
    return view;
  }

}

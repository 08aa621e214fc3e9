/*
 * Builds the link part of a wave detail. It finds the first link among the wave's body items,
 * shows that link's title and picture, and opens it in ActSolviniaCircleWebView when tapped.
 * WaveContentFactory uses it for news and notice waves.
 */
package com.solvinia.circle.ui.wavecontent;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.circle.bean.ui.WaveInfo;
import com.solvinia.circle.ui.activity.ActSolviniaCircleWebView;
import com.solvinia.circle.util.WaveTextParser;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.image.PlainFadeImageListener;
import com.huhoochat.R;

import solvinia.protobuf.circle.Circle;

public class LinkWaveContent extends WaveContent {

  TextView titleView;

  ImageView imageView;

  public LinkWaveContent(WaveInfo waveInfo, Context context) {
    super(waveInfo, context);
  }

  @Override
  public View createView() {
    // The fields keep the child views from the latest createView call.
    View view = LayoutInflater.from(context).inflate(R.layout.circle_view_wave_detail_link_content, null);

    titleView = (TextView) view.findViewById(R.id.link_title);
    imageView = (ImageView) view.findViewById(R.id.link_image);

    // Without a stored wave body the view is returned unfilled and with no click listener.
    if (waveInfo != null && waveInfo.getDbWave() != null && waveInfo.getDbWave().getWave() != null
        && waveInfo.getDbWave().getWave().getBody() != null) {
      final Circle.PBWaveBody.Item.Link link =
          WaveTextParser.findFirstLink(waveInfo.getDbWave().getWave().getBody().getItemsList());
      if (link != null) {

        // The title and the picture are each set only when present; otherwise the layout's
        // defaults remain.
        if (link.getTitle() != null) {
          titleView.setText(link.getTitle());
        }

        if (link.getPictureUrl() != null) {
          ImageOptionsManager.getInstance().getImageLoader()
            .displayImage(link.getPictureUrl(), imageView, ImageOptionsManager.getInstance().getCircleLinkOptions(),
              new PlainFadeImageListener());
        }

      }

      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // A wave with no link still gets the listener, but taps on it do nothing.
          if (link == null) {
            return;
          }
          Intent intent = new Intent(context, ActSolviniaCircleWebView.class);
          // ActSolviniaCircleWebView reads this "URL" extra. "&type=1" is appended as-is, so "x?id=5"
          // opens "x?id=5&type=1".
          intent.putExtra("URL", link.getUrl() + "&type=1");
          context.startActivity(intent);
        }
      });
    }
    return view;
  }

}

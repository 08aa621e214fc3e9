/*
 * Shows one wave with its comments by hosting a WaveDetailFragment built from the intent's wave_id
 * and author_id extras; NotificationAdapter and PersonalTimelineAdapter start it with those
 * extras.
 */
package com.solvinia.circle.ui.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.circle.ui.fragment.WaveDetailFragment;
import com.huhoochat.R;

/**
 * 显示一条Wave及其评论的Activity。
 * 
 */
public class ActSolviniaWaveDetail extends ActSolviniaFragmentBase {

  /**
   * wave fragment.
   */
  private WaveDetailFragment waveDetailFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.common_act_fragment_container);

    if (savedInstanceState == null) {
      if (waveDetailFragment == null) {
        long waveId = getIntent().getLongExtra("wave_id", 0);
        long authorId = getIntent().getLongExtra("author_id", 0);

        // A missing or non-positive wave id closes the activity instead of opening an empty
        // detail, since the extra defaults to 0; author_id is passed on even when it is 0.
        if (waveId > 0) {
          waveDetailFragment = WaveDetailFragment.newInstance(waveId, authorId);
          getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, waveDetailFragment).commit();
        } else {
          finish();
        }

      }
    }
  }

}

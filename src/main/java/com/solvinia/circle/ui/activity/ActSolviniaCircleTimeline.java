/*
 * Hosts a HomeFragment as the circle's home timeline in the shared fragment container layout.
 */
package com.solvinia.circle.ui.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.circle.ui.fragment.HomeFragment;
import com.huhoochat.R;

/**
 * 圈子的首页。
 * 
 */
public class ActSolviniaCircleTimeline extends ActSolviniaFragmentBase {

  private HomeFragment timelineFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.common_act_fragment_container);

    // The fragment is added only on a fresh start; after recreation the fragment manager restores
    // the fragment that was already attached.
    if (savedInstanceState == null) {
      if (timelineFragment == null) {
        timelineFragment = HomeFragment.newInstance();
      }
      getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, timelineFragment).commit();
    }
  }

}

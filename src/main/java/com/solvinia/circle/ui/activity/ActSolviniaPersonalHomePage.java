/*
 * Opens a personal home page and picks the fragment from the intent's "type" extra. TYPE_SYSTEM
 * builds a PersonalTimelineFragment2 from the author id, avatar and name; any other value builds a
 * PersonalTimelineFragment from the author id alone.
 */
package com.solvinia.circle.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.circle.ui.fragment.PersonalTimelineFragment;
import com.solvinia.circle.ui.fragment.PersonalTimelineFragment2;
import com.huhoochat.R;

/**
 * 个人主页。
 * 
 */
public class ActSolviniaPersonalHomePage extends ActSolviniaFragmentBase {

  /**
   * These are the values of the "type" extra; when the extra is missing the page counts as
   * TYPE_USER.
   */
  public static int TYPE_SYSTEM = 1;

  public static int TYPE_USER = 2;

  private Fragment fragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.common_act_fragment_container);

    if (savedInstanceState == null) {
      // author_id defaults to 0 when absent; the avatar and name extras are always read but only
      // the system branch uses them.
      long authorId = getIntent().getLongExtra("author_id", 0);
      String systemAvatar = getIntent().getStringExtra("system_avatar");
      String systemName = getIntent().getStringExtra("system_name");
      int type = getIntent().getIntExtra("type", TYPE_USER);

      if (type == TYPE_SYSTEM) {
        fragment = PersonalTimelineFragment2.newInstance(authorId, systemAvatar, systemName);
      } else {
        fragment = PersonalTimelineFragment.newInstance(authorId);
      }

      getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, fragment).commit();
    }
  }

}

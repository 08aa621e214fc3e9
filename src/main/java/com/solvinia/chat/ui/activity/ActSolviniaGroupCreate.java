/*
 * Hosts a GroupCreateFragment for the UserInfo passed in the "user_info" extra, placing it in the
 * common fragment container; with no intent or no such extra the activity finishes at once without
 * showing anything.
 */
package com.solvinia.chat.ui.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.ui.fragment.GroupCreateFragment;
import com.huhoochat.R;

public class ActSolviniaGroupCreate extends ActSolviniaFragmentBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null ) {
            if (getIntent().hasExtra("user_info")) {
                UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra("user_info");

                GroupCreateFragment fragment = new GroupCreateFragment();
                fragment.setUserInfo(userInfo);

                // The layout is only set on the success path, so a finishing activity never
                // inflates it.
                setContentView(R.layout.common_act_fragment_container);
                getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, fragment).commit();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }
}

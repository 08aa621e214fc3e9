/*
 * Shows a GroupDetailFragment for the Group passed in the "group" extra and keeps the fragment's
 * member list across recreation: onSaveInstanceState writes the controller's members as JSON under
 * "currentMembers", and onCreate hands that string back to the fragment. On back, the fragment
 * first gets a chance to leave edit mode; otherwise the group's current name is returned to the
 * caller as "group_name" with RESULT_OK.
 */
package com.solvinia.chat.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.chat.bean.group.Group;
import com.solvinia.chat.ui.fragment.GroupDetailFragment;
import com.huhoochat.R;

public class ActSolviniaGroupDetail extends ActSolviniaFragmentBase {
    private GroupDetailFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_act_fragment_container);
        if (getIntent() != null ) {
            if (getIntent().hasExtra("group")) {
                Group group = (Group) getIntent().getSerializableExtra("group");
                if (fragment == null) {
                    fragment = new GroupDetailFragment();
                }
                fragment.setGroup(group);
                if (savedInstanceState != null) {
                    // Only a restored instance carries this key; on a fresh start the fragment
                    // gets no member string.
                    currentMembers = savedInstanceState.getString("currentMembers", null);
                    if (currentMembers != null) {
                        fragment.setCurrentMembers(currentMembers);
                    }
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, fragment).commit();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (fragment != null) {
            // A true result means back only closed edit mode, so the activity stays open and no
            // result is set.
            if (fragment.exitEditMode()) {
                return;
            } else if (fragment.getGroup() != null) {
                Intent data = new Intent();
                data.putExtra("group_name", fragment.getGroup().getName());
                setResult(Activity.RESULT_OK, data);
            }
        }
        super.onBackPressed();
    }

    private String currentMembers;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentMembers", JsonUtil.toJson(fragment.controller.members));
    }
}

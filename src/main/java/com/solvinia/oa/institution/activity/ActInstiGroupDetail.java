/*
 * Shows a GroupJoinFragment for the Group passed in the "group" extra, and on back press returns
 * that group's name to the caller as the result. onCreate closes the screen at once when the extra
 * is missing. onBackPressed asks the fragment first, so a back press can be consumed without
 * leaving.
 */
package com.solvinia.oa.institution.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.bean.group.Group;
import com.solvinia.oa.institution.fragment.GroupJoinFragment;
import com.huhoochat.R;

public class ActInstiGroupDetail extends ActSolviniaFragmentBase
{
    private GroupJoinFragment groupFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getIntent() == null || !getIntent().hasExtra("group"))
        {
            // Returning right after finish() keeps the rest of onCreate from building a fragment
            // with no group.
            finish();
            return;
        }
        Group group = (Group) getIntent().getSerializableExtra("group");

        groupFragment = new GroupJoinFragment();
        groupFragment.setGroup(group);
        setContentView(R.layout.common_act_fragment_container);
        getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, groupFragment).commit();
    }
    
    @Override
    public void onBackPressed()
    {
        if (groupFragment != null)
        {
            // While the fragment reports its member list hidden, the press is swallowed: no result
            // is set and the activity stays open.
            if (groupFragment.isMemberListHidden())
            {
                return;
            }

            if (groupFragment.getGroup() != null)
            {
                Intent intent = new Intent();
                intent.putExtra("group_name", groupFragment.getGroup().getName());
                // The result is set before super.onBackPressed(), so it is already in place when
                // the activity finishes.
                this.setResult(Activity.RESULT_OK, intent);
            }
        }
        super.onBackPressed();
    }
}

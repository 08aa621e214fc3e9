/*
 * Shows the login fragment in the common container unless the session already reports a passed
 * login, in which case the main activity is started through LoginControl and this one finishes
 * without setting a layout. Activity results are passed straight on to the fragment.
 */
package com.solvinia.chat.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.solvinia.android.app.UserSession;
import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.ui.fragment.LoginFragment;
import com.solvinia.chat.ui.group.LoginControl;
import com.huhoochat.R;

public class ActSolviniaLogin extends ActSolviniaFragmentBase {
    private LoginFragment loginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!UserSession.getInstance().isLoginPass()) {
            setContentView(R.layout.common_act_fragment_container);
            loginFragment = new LoginFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, loginFragment).commit();
        } else {
            // Already logged in, go to the main page
            LoginControl.startMainActivity(this);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment only exists on the login path; when it is null the result is ignored.
        if (loginFragment != null) {
            loginFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}

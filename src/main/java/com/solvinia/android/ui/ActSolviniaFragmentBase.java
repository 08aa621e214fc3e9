/*
 * Base activity that reports its lifecycle to a BackgroundManager and to the analytics agent. The
 * manager is told of activity start in onCreate and of stop in onDestroy, and of each resume and
 * pause. It also hears of result requests: launching with a positive request code sets its static
 * for-result flag, and any onActivityResult clears it.
 */
package com.solvinia.android.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.solvinia.android.ui.lifecycle.BackgroundManager;

public class ActSolviniaFragmentBase extends FragmentActivity {

    private BackgroundManager actSolviniaHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate and told of the start after it; this start pairs with
        // onActivityStopped in onDestroy.
        actSolviniaHelper = new BackgroundManager();

        super.onCreate(savedInstanceState);

        actSolviniaHelper.onActivityStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        actSolviniaHelper.onAppResumed();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
    	// The manager hears of the pause before the framework's onPause, mirroring onResume, where
    	// it hears of it after.
    	actSolviniaHelper.onAppPaused();
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
    	actSolviniaHelper.onActivityStopped(this);
        super.onDestroy();
    }

    protected void setBackButton(View backButton) {
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Request codes of 0 or below leave the flag unchanged.
        if (requestCode > 0) {
            BackgroundManager.setForResult(true);
        }
        super.startActivityForResult(intent, requestCode);
    }

    @SuppressLint("NewApi")
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (requestCode > 0) {
        	BackgroundManager.setForResult(true);
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Cleared for every result, whatever its request code.
    	BackgroundManager.setForResult(false);
        super.onActivityResult(requestCode, resultCode, data);
    }

}

/*
 * Shows a ServiceSearchFragment for the "serviceId" extra inside a window pinned to the top of the
 * screen. The window is full width, only as tall as its content, and fully opaque.
 */
package com.solvinia.oa.institution.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.oa.institution.fragment.ServiceSearchFragment;
import com.huhoochat.R;

public class ActSolviniaServiceSearch extends ActSolviniaFragmentBase
{
    private String serviceId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_act_fragment_container);
        // getStringExtra returns null when the extra is absent, replacing the "" default, and that
        // null then goes to the fragment constructor.
        serviceId = getIntent().getStringExtra("serviceId");

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.TOP);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.alpha = 1.0f;
        // The edited attributes take effect only once they are written back here.
        window.setAttributes(params);

        ServiceSearchFragment fragment = new ServiceSearchFragment(serviceId);
        getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, fragment).commit();
    }
}

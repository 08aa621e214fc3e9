package com.umeng.socialize.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.utils.i;
import com.umeng.socialize.utils.j;

/**
 * Stand-in for the share SDK: the sign-in dialog. The user picks a platform; one with an account
 * bound on this device signs the user in (success), any other is reported unsigned. Cancelling
 * the dialog reports -101. Signing in holds for every entity, whatever descriptor is given.
 */
public class c {

    private static final SHARE_MEDIA[] PLATFORMS = {SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN};

    private final Context context;
    private final SocializeListeners.a listener;

    public c(Context context, String descriptor, SocializeListeners.a listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Shows the dialog. */
    public void a() {
        String[] names = new String[PLATFORMS.length];
        for (int k = 0; k < PLATFORMS.length; k++) {
            names[k] = PLATFORMS[k].b;
        }
        new AlertDialog.Builder(context)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SHARE_MEDIA platform = PLATFORMS[which];
                        boolean bound = j.a(context, platform);
                        if (bound) {
                            i.a(context, platform.toString());
                        }
                        listener.a(platform, bound);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.a(-101);
                    }
                })
                .show();
    }
}

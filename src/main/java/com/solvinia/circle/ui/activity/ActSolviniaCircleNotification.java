/*
 * Opens the circle notification screen: on every onCreate it calls WaveApi.clearComments and
 * NotificationDao.markAllNotificationsRead, then hosts a NotificationFragment in the shared
 * fragment container layout.
 */
package com.solvinia.circle.ui.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.circle.cache.NotificationDao;
import com.solvinia.circle.net.WaveApi;
import com.solvinia.circle.ui.fragment.NotificationFragment;
import com.huhoochat.R;

/**
 * 圈子消息页面。
 *
 */
public class ActSolviniaCircleNotification extends ActSolviniaFragmentBase {

    private NotificationFragment notificationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_act_fragment_container);

        WaveApi.clearComments();
        NotificationDao.markAllNotificationsRead();

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the one already attached, so it is not replaced by a new instance.
        if (savedInstanceState == null) {
            if (notificationFragment == null) {
                notificationFragment = NotificationFragment.newInstance();
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, notificationFragment).commit();
        }
    }
}

/*
 * Shows wave notifications in a list with a title and a clear button, and does its loading through
 * a WaveNotificationFragment presenter created in onCreate and registered with setControl.
 * setItems is the hook that replaces the list contents; the list itself has refresh and paging
 * disabled.
 */
package com.solvinia.circle.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.circle.bean.ui.WaveRecord;
import com.solvinia.circle.cache.NotificationDao;
import com.solvinia.circle.net.WaveApi;
import com.solvinia.circle.presenter.WaveNotificationFragment;
import com.solvinia.circle.ui.adapter.NotificationAdapter;
import com.solvinia.common.wediget.pulllistview.PullListView;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationFragment extends ControlFragment {

    private PullListView listView;
    private NotificationAdapter adapter;

    private TextView titleView;
    private Button clearButton;

    private WaveNotificationFragment control;

    public static NotificationFragment newInstance() {
        return new NotificationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        control = new WaveNotificationFragment();
        setControl(control);
    };

    @Override
    protected int getInflateLayout() {
        return R.layout.circle_fragment_notification;
    }

    @Override
    protected void setUpView(View view) {
        titleView = (TextView) view.findViewById(R.id.id_title);
        titleView.setText("新消息");
        clearButton = (Button) view.findViewById(R.id.id_confirm);

        setBackButton(view.findViewById(R.id.id_back));
        clearButton.setText("清空");
        clearButton.setTextColor(Color.parseColor("#06bf04"));
        clearButton.setVisibility(View.VISIBLE);
        clearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the local notification store and calls WaveApi.clearComments. The adapter
                // is not touched here, so the rows already shown stay until setItems is called
                // again.
                NotificationDao.clearNotifications();
                WaveApi.clearComments();
            }
        });

        listView = (PullListView) view.findViewById(R.id.notification_list);
        // With both pull gestures off, the list changes only through setItems.
        listView.setLoadMoreEnabled(false);
        listView.setRefreshEnabled(false);

        // Starts empty; setItems hands the adapter its items.
        adapter = new NotificationAdapter(new ArrayList<WaveRecord>(), getActivity());
        listView.setAdapter(adapter);
    }

    public void setItems(List<WaveRecord> items) {
        adapter.setItems(items);
    }

}

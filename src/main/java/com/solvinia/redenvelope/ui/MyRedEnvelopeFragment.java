/*
 * Shows the user's red-packet tickets in a pull-to-refresh list and acts as the view for a
 * TicketListPresenter. The presenter is created in onCreate and passed to setControl. setUpView
 * then wires the list to an empty TicketAdapter. Pull gestures drive the public page counter and
 * call into the presenter. showPackets and onDataLoaded are the entry points for delivering
 * results: the first fills or clears the adapter, and the second turns loading more on or off.
 */
package com.solvinia.redenvelope.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.common.wediget.pulllistview.PullListView;
import com.solvinia.redenvelope.adapter.TicketAdapter;
import com.solvinia.redenvelope.presenter.TicketListPresenter;
import com.huhoochat.R;

import solvinia.protobuf.circle.Circle;

import java.util.ArrayList;
import java.util.List;

public class MyRedEnvelopeFragment extends ControlFragment implements View.OnClickListener, PullListView.PullListListener {

    public PullListView listView;
    private ImageView backButton;
    private TextView titleView;
    private TextView noDataView;
    private TicketAdapter adapter;
    /**
     * Zero-based page index. It is reset to 0 by a refresh and raised by one on each load-more. It
     * is public, so other code can read it.
     */
    public int page = 0;
    private TicketListPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new TicketListPresenter();
        setControl(presenter);
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.redenvelope_list_layout;
    }

    @Override
    protected void setUpView(View content) {
        backButton = (ImageView)content.findViewById(R.id.id_back);
        setBackButton(backButton);

        titleView = (TextView)content.findViewById(R.id.id_title);
        titleView.setText("我的福利");

        content.findViewById(R.id.id_confirm).setVisibility(View.GONE);
        listView = (PullListView)content.findViewById(R.id.listview_redenvelope);
        noDataView = (TextView)content.findViewById(R.id.tv_no_data);
        noDataView.setVisibility(View.GONE);
        listView.setPullListListener(this);
        listView.setPullRefreshEnable(true);
        // Loading more stays off until onDataLoaded reports that more data exists.
        listView.setPullLoadEnable(false);

        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);

        // The adapter starts empty and is filled only through showPackets.
        adapter = new TicketAdapter(new ArrayList<Circle.PBRedPacketTicket>(), getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
        page = 0;
        // The page is reset before the presenter is asked to refresh, so any later load-more
        // counts again from 0.
        presenter.refresh(false);
    }

    @Override
    public void onLoadMore() {
        // Advances the page first, then notifies the presenter through onRequestFinished.
        page++;

        presenter.onRequestFinished();
    }

    /**
     * clear chooses between replacing the items (first page) and appending them. An empty first
     * page hides the list and shows the no-data text. An empty later page keeps the list and its
     * existing items visible.
     */
    public void showPackets(List<Circle.PBRedPacketTicket> data, boolean clear) {
        if (!CollectionUtils.isEmpty(data)){
            listView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            if (clear) {
                adapter.setItems(data);
            } else {
                adapter.addItems(data);
            }
        } else {
            if (clear) {
                listView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                noDataView.setText("您还没有抢到任何福利");
            } else {
                listView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When isMore is false, load-more is disabled and stopLoadMore ends the footer's loading
     * state. When it is true, only the pull-up is re-enabled.
     */
    public void onDataLoaded(boolean isMore) {

        if (!isMore){
            listView.setPullLoadEnable(false);
            listView.stopLoadMore();
        } else {
            listView.setPullLoadEnable(true);
        }
    }
}

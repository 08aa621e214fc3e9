package com.solvinia.redenvelope.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.chat.util.PreferenceStore;
import com.solvinia.common.wediget.pulllistview.PullListView;
import com.solvinia.redenvelope.RedEnvelopeHelper;
import com.solvinia.redenvelope.adapter.RedEnvelopeAdapter;
import com.solvinia.redenvelope.presenter.PacketPagePresenter;
import com.huhoochat.R;

import solvinia.protobuf.circle.Circle;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists red packets with pull-to-refresh. The confirm button opens the user's own tickets, and the
 * presenter pushes data back through showPackets, onDataLoaded and setUnreadCount.
 */
public class RedEnvelopeListFragment extends ControlFragment implements PullListView.PullListListener {

    public PullListView listView;
    private ImageView backButton;
    private TextView titleView;
    private TextView unreadCountView;
    private RedEnvelopeAdapter adapter;
    /**
     * Pages count from 0 here, and onRefresh resets to 0.
     */
    public int page = 0;
    private PacketPagePresenter presenter;
    private TextView noDataView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new PacketPagePresenter();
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
        titleView.setText("福利");
        unreadCountView = (TextView)content.findViewById(R.id.tv_unread_count);

        View confirmButton = content.findViewById(R.id.id_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that arrives after detach has no activity, so it is ignored instead of
                // throwing.
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), ActMyRedEnvelope.class);
                    getActivity().startActivity(intent);
                }
            }
        });

        listView = (PullListView)content.findViewById(R.id.listview_redenvelope);
        noDataView = (TextView)content.findViewById(R.id.tv_no_data);
        noDataView.setVisibility(View.GONE);
        listView.setPullListListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);

        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);

        adapter = new RedEnvelopeAdapter(new ArrayList<Circle.PBRedPacket>(), getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once the shake guide has been shown, rows are redrawn so the adapter re-reads its state,
        // and the has-rob-packet flag is reset to false.
        if (RedEnvelopeHelper.isShakeGuideShown()) {
            adapter.notifyDataSetChanged();
            PreferenceStore.getInstance(getActivity()).putBooleanValue(ActShakeForRedEnvelope.HAS_ROB_PACKET_KEY, false);
        }
    }

    @Override
    public void onRefresh() {
        page = 0;
        presenter.refresh(false);
    }

    @Override
    public void onLoadMore() {
        page++;

        presenter.onRequestFinished();
    }

    /**
     * serverTime reaches the adapter before the items, so new rows render against the latest
     * server clock. It is only updated when data is non-empty. An empty first page shows the
     * no-data view with its layout text. An empty append keeps the list.
     */
    public void showPackets(List<Circle.PBRedPacket> data, long serverTime, boolean clear) {
        if (!CollectionUtils.isEmpty(data)){
            listView.setVisibility(View.VISIBLE);
            adapter.setServerTime(serverTime);
            if (clear) {
                adapter.setItems(data);
            } else {
                adapter.addItems(data);
            }
        } else {
            if (clear) {
                listView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When false, load-more is disabled and the footer spinner is stopped. When true, load-more is
     * re-enabled.
     */
    public void onDataLoaded(boolean isMore) {

        if (!isMore){
            listView.setPullLoadEnable(false);
            listView.stopLoadMore();
        } else {
            listView.setPullLoadEnable(true);
        }
    }

    /**
     * Zero hides the badge. Any other value, including a negative one, is shown as a plain number.
     */
    public void setUnreadCount(int unreadCount) {
        if (unreadCount == 0) {
            unreadCountView.setVisibility(View.GONE);
        } else {
            unreadCountView.setText(String.valueOf(unreadCount));
            unreadCountView.setVisibility(View.VISIBLE);
        }
    }
}

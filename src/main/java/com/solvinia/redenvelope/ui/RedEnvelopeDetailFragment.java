/*
 * Shows the details of one red-packet ticket, read from the "ticket" serializable extra of the
 * hosting activity's intent. setUpView binds the text and image views. onResume fills them from
 * the ticket each time the fragment resumes, and only logs when no ticket was found.
 */
package com.solvinia.redenvelope.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.chat.util.TimeFormatter;
import com.solvinia.circle.util.CircleImageLoadingListener;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.redenvelope.presenter.PacketListPresenter;
import com.huhoochat.R;

import solvinia.protobuf.circle.Circle;

public class RedEnvelopeDetailFragment extends ControlFragment {

    private PacketListPresenter presenter;
    private TextView descView;
    private TextView codeView;
    private TextView contentView;
    private ImageView packetImage;
    private TextView costView;
    private Circle.PBRedPacketTicket ticket;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an activity, ticket stays null and onResume only logs.
        if (getActivity() != null) {
            ticket = (Circle.PBRedPacketTicket)getActivity().getIntent().getSerializableExtra("ticket");
        }
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.red_envelope_detail_layout;
    }

    @Override
    protected void setUpView(View content) {
        setBackButton(content.findViewById(R.id.id_back));
        content.findViewById(R.id.id_confirm).setVisibility(View.GONE);
        TextView titleView = (TextView)content.findViewById(R.id.id_title);
        titleView.setText("福利详情");
        packetImage = (ImageView) content.findViewById(R.id.img_packet);
        descView = (TextView)content.findViewById(R.id.tv_packet_desc);
        contentView = (TextView)content.findViewById(R.id.tv_packet_content);
        costView = (TextView)content.findViewById(R.id.tv_packet_cost);
        codeView = (TextView)content.findViewById(R.id.tv_packet_code);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the views bound in setUpView, so it relies on that method having run before the
        // fragment resumes.
        if (ticket  != null) {
            descView.setText(ticket.getCotent());
            // The cost is turned into a string with String.valueOf and prefixed with the yuan
            // sign.
            costView.setText("¥" + String.valueOf(ticket.getCost()));
            // The robbed time is boxed to a Long for TimeFormatter. The status label depends on
            // receivedAt: for example, 0 selects the not-received label, and any positive value
            // selects the received label.
            contentView.setText("获取时间:" + TimeFormatter.formatTime(Long.valueOf(ticket.getRobbedAt()))+"\n" +
                    "来自:" + "园区名字" + "\n" + "状态:" + (ticket.getReceivedAt() > 0 ? "已领取" : "未领取"));
            codeView.setText(ticket.getCode());
            ImageOptionsManager.getInstance().getImageLoader().displayImage(null, packetImage, ImageOptionsManager.getInstance().getPacketOptions(), new CircleImageLoadingListener());
        } else {
            Log.v("kkk", "error");
        }
    }

    public void showPacket(Circle.PBRedPacket packet) {

    }
}

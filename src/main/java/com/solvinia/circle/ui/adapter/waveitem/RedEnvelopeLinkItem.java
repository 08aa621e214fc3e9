/*
 * Renders a personal-timeline row that shows a red packet's title and, when tapped anywhere, opens
 * the red envelope list screen. getView inflates the layout only when no recycled view is passed,
 * caching the looked-up children in a holder stored as the view's tag, and on later calls reads
 * the holder back from that tag instead of searching the layout again.
 */
package com.solvinia.circle.ui.adapter.waveitem;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.circle.bean.ui.WaveInfo;
import com.solvinia.redenvelope.ui.ActRedEnvelopeList;
import com.huhoochat.R;

import solvinia.protobuf.circle.Circle;

/**
 * 我的圈子中跳转到红包列表
 */
public class RedEnvelopeLinkItem extends WaveItem {

    public RedEnvelopeLinkItem(WaveInfo waveInfo, Context context) {
        super(waveInfo, context);
    }

    @Override
    public View getView(View reusedView) {
        LinkViewHolder holder;
        if (reusedView == null) {
            reusedView = LayoutInflater.from(context).inflate(R.layout.circle_view_redenvelope_for_personaltimeline,
                    null);
            holder = new LinkViewHolder();
            holder.linkContainer = reusedView.findViewById(R.id.link_container);
            holder.linkImage = (ImageView) reusedView.findViewById(R.id.link_image);
            holder.linkTitle = (TextView) reusedView.findViewById(R.id.link_title);
            reusedView.setTag(holder);
        } else {
            holder = (LinkViewHolder) reusedView.getTag();
        }

        // The title is set only when every link from the wave info down to the red packet, and the
        // title itself, is non-null; otherwise a recycled view keeps whatever title it showed
        // before.
        if (waveInfo != null && waveInfo.getDbWave() != null && waveInfo.getDbWave().getWave() != null
                && waveInfo.getDbWave().getWave().getRedPacket() != null) {
            Circle.PBRedPacket redPacket = waveInfo.getDbWave().getWave().getRedPacket();
            if (redPacket.getTitle() != null) {
                holder.linkTitle.setText(redPacket.getTitle());
            }
        }

        // The listener is replaced on each bind and opens the same list screen whichever wave was
        // bound.
        reusedView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ActRedEnvelopeList.class);
                context.startActivity(intent);
            }
        });
        return reusedView;
    }

    private class LinkViewHolder {

        View linkContainer;

        ImageView linkImage;

        TextView linkTitle;
    }
}

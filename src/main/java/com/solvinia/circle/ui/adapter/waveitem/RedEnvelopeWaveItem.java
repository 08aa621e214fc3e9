/*
 * Binds a feed row for a red packet wave: title, cash or physical-goods details, description,
 * picture and a grab button whose label, colour and click action depend on timing and grab status.
 * The constructor computes one shared size for the packet background, and getView inflates a
 * layout only when the recycled view is missing or was built for another wave type, keeping its
 * holder and type under separate view tags. Every bind first clears the listener, remaining-count
 * label and pending countdown, then walks an ordered chain: ended, sold out, already grabbed, more
 * than a day away, counting down, open. Only the open state, reached directly or when a countdown
 * finishes, wires the button to the shake screen with the packet id.
 */
package com.solvinia.circle.ui.adapter.waveitem;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvinia.android.app.UserSession;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.circle.bean.ui.WaveInfo;
import com.solvinia.circle.ui.widget.ExpandableTextView;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.ScreenUtils;
import com.solvinia.common.util.image.PlainFadeImageListener;
import com.solvinia.common.wediget.LeftTimeTextView;
import com.solvinia.redenvelope.RedEnvelopeHelper;
import com.solvinia.redenvelope.ui.ActShakeForRedEnvelope;
import com.huhoochat.R;

import solvinia.protobuf.circle.Circle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 圈子红包
 */
public class RedEnvelopeWaveItem extends WaveItem {

    /**
     * When positive, this is used as the current server time for both the end check and the
     * countdown; otherwise the device clock plus the session's server time offset is used.
     */
    private long serverTime;

    private LinearLayout.LayoutParams itemLayoutParams;

    public RedEnvelopeWaveItem(WaveInfo waveInfo, Context context) {
        super(waveInfo, context);

        int width = ScreenUtils.getScreenSize(AppContextHolder.getContext())[0]
                - (int) ScreenUtils.dipToPx(10.0F, AppContextHolder.getContext())
                - (int) ScreenUtils.dipToPx(64.0F, AppContextHolder.getContext());
        // The background fills the screen width less 10dp and 64dp, at a 1.9:1 ratio; e.g. a
        // 1080px screen at density 3 gives 1080 - 30 - 192 = 858px wide and 858 / 1.9 ≈ 451px
        // high. The params object is built once per item and given to each newly inflated
        // background.
        itemLayoutParams = new LinearLayout.LayoutParams(width, (int) (width / 1.9));
        itemLayoutParams.gravity = Gravity.RIGHT;
        itemLayoutParams.rightMargin = (int) ScreenUtils.dipToPx(10.0F, AppContextHolder.getContext());
    }

    @Override
    public View getView(View reusedView) {
        final Circle.PBRedPacket redPacket = waveInfo.getDbWave().getWave().getRedPacket();
        RedEnvelopeViewHolder holder;
        // A recycled view is reused only if it was tagged with the same type. A view built for
        // another wave type gets a fresh layout and holder.
        if (reusedView == null || (Integer) reusedView.getTag(R.id.id_type) != waveInfo.getType()) {
            reusedView = LayoutInflater.from(context).inflate(R.layout.circle_view_redenvelope_wave_item, null);
            holder = new RedEnvelopeViewHolder();
            holder.logoImage = (ImageView) reusedView.findViewById(R.id.iv_redlope_logo);
            holder.titleText = (TextView) reusedView.findViewById(R.id.tv_redlope_title);
            holder.typeText = (TextView) reusedView.findViewById(R.id.tv_redlope_type);
            holder.detailLayout = (LinearLayout) reusedView.findViewById(R.id.packet_detail_linearlayout);
            holder.backgroundLayout = (RelativeLayout) reusedView.findViewById(R.id.packet_bg_relativelayout);
            holder.picImage = (ImageView) reusedView.findViewById(R.id.iv_redlope_pic);
            holder.backgroundLayout.setLayoutParams(itemLayoutParams);
            holder.detailContentText = (TextView) reusedView.findViewById(R.id.tv_redlope_detail_content);
            holder.countText = (TextView) reusedView.findViewById(R.id.tv_redlope_count);
            holder.leftCountText = (TextView) reusedView.findViewById(R.id.tv_redlope_left_count);
            holder.valueText = (TextView) reusedView.findViewById(R.id.tv_redlope_value);
            holder.grabLayout = (RelativeLayout) reusedView.findViewById(R.id.grab_relative);
            holder.grabButton = (TextView) reusedView.findViewById(R.id.btn_redlope_grab);
            holder.leftTimeText = (LeftTimeTextView) reusedView.findViewById(R.id.tv_redlope_time);
            holder.contentText = (ExpandableTextView) reusedView.findViewById(R.id.text_content);
            // The holder and the type use separate keys so the type check above can run before the
            // holder is cast.
            reusedView.setTag(R.id.id_views_holder, holder);
            reusedView.setTag(R.id.id_type, waveInfo.getType());
        } else {
            holder = (RedEnvelopeViewHolder) reusedView.getTag(R.id.id_views_holder);
        }
        // Without a packet, the view is returned with whatever content it already had.
        if (redPacket == null) {
            return reusedView;
        }
        holder.titleText.setText(redPacket.getTitle());
        if (redPacket.getType().getNumber() == Circle.PBRedPacket.Type.Type_Money_VALUE) {
            holder.typeText.setText("现金");
            if (redPacket.getMoneyRedPacket() != null) {
                holder.detailContentText.setText("内容:" + redPacket.getMoneyRedPacket().getMinCost() + "元、--"
                        + redPacket.getMoneyRedPacket().getMaxCost() + "元现金福利");
            }
            holder.countText.setText("共"
                    + redPacket.getMoneyRedPacket().getActualCount()
                    + "个(" + redPacket.getRobbedCount() + "人已抢到)");
            // When min and max are both 0, the value falls back to the average per packet, total
            // divided by actual count; e.g. a total of 100 over 4 packets shows 25. Otherwise the
            // min-max range is shown.
            if (redPacket.getMoneyRedPacket().getMinCost() == redPacket.getMoneyRedPacket().getMaxCost()
                    && redPacket.getMoneyRedPacket().getMinCost() == 0) {
                holder.valueText.setText("价值:"
                                + redPacket.getMoneyRedPacket().getTotalCost() / redPacket.getMoneyRedPacket().getActualCount()
                                + "元");
            } else {
                holder.valueText.setText("价值:" + redPacket.getMoneyRedPacket().getMinCost() + "元-"
                        + redPacket.getMoneyRedPacket().getMaxCost() + "元");
            }
        } else if (redPacket.getType().getNumber() == Circle.PBRedPacket.Type.Type_Physical_VALUE) {
            holder.typeText.setText("实物");
            // A single physical item shows its own name and cost; the count shown is the item
            // list's size, not the packet's count field.
            if (redPacket.getPhysicalItemsList().size() == 1) {
                holder.detailContentText.setText(redPacket.getPhysicalItemsList().get(0).getName());
                holder.countText.setText("共" + redPacket.getPhysicalItemsList().size() + "个("
                        + redPacket.getRobbedCount() + "人已抢到)");
                holder.valueText.setText("价值:"
                        + redPacket.getPhysicalItemsList().get(0).getCost()
                        + "元");
            } else if (!CollectionUtils.isEmpty(redPacket.getPhysicalItemsList())) {
                // With several items, names are joined with 、 and costs are collected so the value
                // can run from cheapest to dearest; e.g. costs 30, 10, 20 sort to 10.0元-30.0元. An
                // empty list sets none of the detail, count or value texts.
                List<Float> list = new ArrayList<Float>();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < redPacket.getPhysicalItemsList().size(); i++) {
                    sb.append(redPacket.getPhysicalItemsList().get(i).getName()).append("、");
                    list.add(redPacket.getPhysicalItemsList().get(i).getCost());
                }
                // Removes the trailing separator added after the last name, so A、B、 becomes A、B.
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.lastIndexOf("、"));
                }
                holder.detailContentText.setText(sb.toString());
                holder.countText.setText("共" + redPacket.getPhysicalItemsList().size() + "个("
                        + redPacket.getRobbedCount() + "人已抢到)");
                Collections.sort(list);
                if (list.size() > 0) {
                    holder.valueText.setText("价值:" + list.get(0) + "元-" + list.get(list.size() - 1) + "元");
                }

            }
        }
        // Collapse on every bind so a recycled view does not stay expanded. The description is set
        // when non-empty and cleared otherwise.
        holder.contentText.setExpanded(false);
        if (!TextUtils.isEmpty(redPacket.getDesc()))
            holder.contentText.setContent(redPacket.getDesc());
        else
            holder.contentText.setContent("");
        loadImage(redPacket.getPictureUrl(), holder.picImage);
        // These steps reset state that a recycled view may carry from its previous bind. The
        // position tag goes to -1, the remaining count is hidden and the click listener is
        // dropped. A running countdown is cancelled by removing the LeftTimeTextView, passed as
        // the Runnable, from its own callbacks. Later branches set only what they need on top of
        // this.
        holder.grabLayout.setTag(R.id.id_position, -1);
        holder.leftCountText.setVisibility(View.GONE);
        holder.grabLayout.setOnClickListener(null);
        holder.leftTimeText.removeCallbacks(holder.leftTimeText);
        // The activity ends 24 hours after its start timestamp, in milliseconds, on the same clock
        // as the countdown below.
        if ((serverTime > 0 ? serverTime : System.currentTimeMillis() + UserSession.getInstance().getServerTimeOffset())
                > redPacket.getStartTimestamp() + 24 * 60 * 60 * 1000) {
            // Ended takes precedence over every other state: grey button, no countdown and no
            // click action.
            holder.grabLayout.setBackgroundResource(R.drawable.shape_grey_btn);
            holder.leftTimeText.setVisibility(View.GONE);
            holder.grabButton.setText("活动已结束");
        } else {
            // The packet counts as sold out when the grabbed count equals the total count; this is
            // checked before the user's own status.
            if (redPacket.getRobbedCount() == redPacket.getCount()) {
                holder.grabButton.setText("已抢光");
                holder.grabLayout.setBackgroundResource(R.drawable.shape_grey_btn);
                holder.leftTimeText.setVisibility(View.GONE);
            } else {
                // The user counts as having grabbed if either the server flag or the local record
                // from RedEnvelopeHelper says so for this packet id.
                boolean hasRobbed = RedEnvelopeHelper.hasRobbed(redPacket.getId());
                if (redPacket.getYouHaveRobbed() || hasRobbed) {
                    holder.grabButton.setText("已抢过");
                    holder.grabLayout.setBackgroundResource(R.drawable.shape_grey_btn);
                    holder.leftTimeText.setVisibility(View.GONE);
                } else {
                    // Milliseconds until the start, on the same clock as the end check; zero or
                    // negative means the grab is already open.
                    long diff;
                    if (serverTime > 0) {
                        diff = redPacket.getStartTimestamp() - serverTime;
                    } else {
                        diff = redPacket.getStartTimestamp() - (System.currentTimeMillis() + UserSession.getInstance()
                                .getServerTimeOffset());
                    }
                    // A start more than a day away shows only whole days, without a ticking
                    // countdown; e.g. 2.5 days (216,000,000 ms) shows 2天.
                    if (diff > 24 * 60 * 60 * 1000) {
                        holder.grabLayout.setBackgroundResource(R.drawable.shape_grey_btn);
                        holder.leftTimeText.setVisibility(View.VISIBLE);
                        holder.leftTimeText.removeCallbacks(holder.leftTimeText);
                        holder.grabButton.setText("距离开抢:");
                        holder.leftTimeText.setText((diff / (24 * 60 * 60 * 1000)) + "天");
                    } else if (diff > 0) {
                        holder.leftTimeText.setVisibility(View.VISIBLE);
                        holder.grabLayout.setBackgroundResource(R.drawable.shape_grey_btn);
                        holder.grabButton.setText("距离开抢:");
                        holder.leftTimeText.reset();
                        holder.leftTimeText.removeCallbacks(holder.leftTimeText);
                        final RedEnvelopeViewHolder finalHolder = holder;
                        // The remaining time is split into hours, minutes and seconds; e.g. diff
                        // 5,430,000 ms gives 1 h, and the 1,830,000 ms left gives 30 min, then
                        // 30,000 ms gives 30 s. The removeCallbacks just before starting stops any
                        // earlier countdown on this view.
                        holder.leftTimeText.startCountdownWithHours(diff / (60 * 60 * 1000),
                                (diff % (60 * 60 * 1000)) / (60 * 1000), ((diff % (60 * 60 * 1000)) % (60 * 1000))
                                        / 1000, new LeftTimeTextView.OnCountdownFinishListener() {

                                    @Override
                                    public void onFinish() {
                                        // On finish, the row switches to the same open state as
                                        // the branch below, using the holder and packet captured
                                        // at bind time.
                                        finalHolder.grabButton.setText("我要抢 ");
                                        finalHolder.grabLayout.setBackgroundResource(R.drawable.red_round_btn_bg);
                                        finalHolder.leftTimeText.setVisibility(View.GONE);
                                        finalHolder.grabLayout.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(context, ActShakeForRedEnvelope.class);
                                                intent.putExtra(ActShakeForRedEnvelope.EXTRA_PACKET_ID,
                                                        redPacket.getId());
                                                context.startActivity(intent);
                                            }
                                        });
                                        finalHolder.leftCountText.setVisibility(View.VISIBLE);
                                        finalHolder.leftCountText.setText("剩余("
                                                + (redPacket.getCount() - redPacket.getRobbedCount()) + ")个");
                                    }
                                }, 1);
                    } else {
                        // The grab is open now: the red button launches the shake screen with this
                        // packet's id. The remaining count is count minus grabbed; e.g. 10 with 3
                        // grabbed shows 剩余(7)个.
                        holder.grabButton.setText("我要抢 ");
                        holder.grabLayout.setBackgroundResource(R.drawable.red_round_btn_bg);
                        holder.leftTimeText.setVisibility(View.GONE);
                        holder.grabLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, ActShakeForRedEnvelope.class);
                                intent.putExtra(ActShakeForRedEnvelope.EXTRA_PACKET_ID, redPacket.getId());
                                context.startActivity(intent);
                            }
                        });
                        holder.leftCountText.setVisibility(View.VISIBLE);
                        holder.leftCountText.setText("剩余(" + (redPacket.getCount() - redPacket.getRobbedCount()) + ")个");
                    }
                }
            }
        }
        return reusedView;
    }

    private class RedEnvelopeViewHolder {

        ImageView logoImage;

        TextView titleText;

        TextView typeText;

        LinearLayout detailLayout;

        RelativeLayout backgroundLayout;

        ImageView picImage;

        TextView detailContentText;

        TextView countText;

        TextView valueText;

        TextView grabButton;

        TextView leftCountText;

        LeftTimeTextView leftTimeText;

        ExpandableTextView contentText;

        RelativeLayout grabLayout;
    }

    /**
     * Loads the picture through the shared image loader, using the packet display options and a
     * PlainFadeImageListener.
     */
    public void loadImage(String url, ImageView iv) {
        ImageOptionsManager.getInstance().getImageLoader().displayImage(url, iv,
                ImageOptionsManager.getInstance().getPacketOptions(),
                new PlainFadeImageListener());
    }
}

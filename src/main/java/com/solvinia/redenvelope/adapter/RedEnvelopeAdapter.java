/*
 * Binds PBRedPacket items to list rows showing title, cash or physical type, contents, value range
 * and a grab button. The button's state comes from start time, grabbed count and grab records.
 * Each row's views are cached in a RedEnvelopeViewHolder tagged on the recycled view, and every
 * bind first resets the row's click position and countdown before choosing a state. Time
 * comparisons use serverTime when it is set through setServerTime, otherwise the device clock plus
 * the session's server offset. Tapping a row in grab state opens ActShakeForRedEnvelope with the
 * packet id, and RedEnvelopeHelper supplies the local grab record checked during binding.
 */
package com.solvinia.redenvelope.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvinia.android.app.AppConfig;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.circle.util.CircleImageLoadingListener;
import com.solvinia.common.adapter.BaseListAdapter;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.ScreenUtils;
import com.solvinia.common.wediget.LeftTimeTextView;
import com.solvinia.common.wediget.LeftTimeTextView.OnCountdownFinishListener;
import com.solvinia.redenvelope.RedEnvelopeHelper;
import com.solvinia.redenvelope.ui.ActShakeForRedEnvelope;
import com.solvinia.redenvelope.ui.widget.PacketDetailLayout;
import com.huhoochat.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import solvinia.protobuf.circle.Circle.PBRedPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RedEnvelopeAdapter extends
		BaseListAdapter<PBRedPacket> implements OnClickListener {

	private LinearLayout.LayoutParams itemLayoutParams; // 动态设置红包缩略图大小
	private long serverTime; // 服务器时间， 用于判断是否过期

	/**
	 * Only rows bound after this call see the new time, since the list is not refreshed here.
	 * Zero, the default, makes getView fall back to the device clock for the time left.
	 */
	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	public RedEnvelopeAdapter(List<PBRedPacket> list, Context context) {
		super(list, context);

		// 根据当前屏幕计算红包缩略图宽度
		int mWidth = ScreenUtils
				.getScreenSize(AppContextHolder.getContext())[0]
				- (int) ScreenUtils.dpToPx(64.0F, AppContextHolder.getContext());
		// E.g. a 1080px-wide screen at density 3: 64dp is 192px, so the width is 888 and the
		// height is (int)(888/1.9) = 467.
		int mHeight = (int) (mWidth / 1.9);
		itemLayoutParams = new LinearLayout.LayoutParams(mWidth, mHeight);
		itemLayoutParams.gravity = Gravity.RIGHT;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RedEnvelopeViewHolder holder;
		// Recycled views carry their holder under R.id.id_views_holder, so findViewById runs only
		// once per inflated row.
		if (convertView == null) {
			holder = new RedEnvelopeViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.redenvelope_list_item, null);
			holder.logo = (ImageView) convertView
					.findViewById(R.id.iv_redlope_logo);
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_redlope_title);
			holder.typeLabel = (TextView) convertView
					.findViewById(R.id.tv_redlope_type);
			holder.detailContainer = (LinearLayout) convertView
					.findViewById(R.id.packet_detail_linearlayout);
			holder.packetBackground = (RelativeLayout) convertView
					.findViewById(R.id.packet_bg_relativelayout);
			holder.picture = (ImageView) convertView
					.findViewById(R.id.iv_redlope_pic);
			// Every inflated row shares the same LayoutParams instance computed in the
			// constructor.
			holder.packetBackground.setLayoutParams(itemLayoutParams);
			holder.detailContent = (TextView) convertView
					.findViewById(R.id.tv_redlope_detail_content);
			holder.countText = (TextView) convertView
					.findViewById(R.id.tv_redlope_count);
			holder.leftCountText = (TextView) convertView
					.findViewById(R.id.tv_redlope_left_count);
			holder.valueText = (TextView) convertView
					.findViewById(R.id.tv_redlope_value);
			holder.grabLayout = (RelativeLayout) convertView
					.findViewById(R.id.grab_relative);
			holder.grabButton = (TextView) convertView
					.findViewById(R.id.btn_redlope_grab);
			holder.countdownTimer = (LeftTimeTextView) convertView
					.findViewById(R.id.tv_redlope_time);
			convertView.setTag(R.id.id_views_holder, holder);
		} else {
			holder = (RedEnvelopeViewHolder) convertView
					.getTag(R.id.id_views_holder);
		}

		final PBRedPacket packet = getItem(position);
		if (packet != null) {
			holder.title.setText(packet.getTitle());
			// 红包类型(1为现金红包, 2为实物红包)
			if (packet.getType().getNumber() == 1) {
				holder.typeLabel.setText("现金");

				// 显示红包详情
				if (null != packet.getMoneyRedPacket()) {
					holder.detailContent.setText("内容:"
							+ packet.getMoneyRedPacket().getMinCost() + "元、--"
							+ packet.getMoneyRedPacket().getMaxCost()
							+ "元现金福利");
				}
				// 共几个获取了几个
				holder.countText.setText("共"
						+ packet.getMoneyRedPacket().getActualCount() + "个("
						+ packet.getRobbedCount() + "人已抢到)");
				// When min and max are both zero, the average totalCost / actualCount is shown,
				// e.g. 100 over 4 packets gives 25. Any other pair shows the min–max range.
				if (packet.getMoneyRedPacket().getMinCost() == packet
						.getMoneyRedPacket().getMaxCost()
						&& packet.getMoneyRedPacket().getMinCost() == 0) {
					holder.valueText.setText("价值:"
							+ (packet.getMoneyRedPacket().getTotalCost() / packet
									.getMoneyRedPacket().getActualCount())
							+ "元");
				} else {
					holder.valueText.setText("价值:"
							+ packet.getMoneyRedPacket().getMinCost() + "元-"
							+ packet.getMoneyRedPacket().getMaxCost() + "元");
				}
			} else if (packet.getType().getNumber() == 2) {
				holder.typeLabel.setText("实物");

				// With no items, the value, contents and count texts keep whatever the recycled
				// row last showed.
				if (!CollectionUtils.isEmpty(packet.getPhysicalItemsList())) {
					if (packet.getPhysicalItemsList().size() == 1) {
						holder.valueText.setText("价值:"
								+ packet.getPhysicalItemsList().get(0).getCost()
								+ "元");
						holder.detailContent.setText(packet.getPhysicalItemsList()
								.get(0).getName());
						holder.countText.setText("共"
								+ packet.getPhysicalItemsList().size() + "个("
								+ packet.getRobbedCount() + "人已抢到)");
					} else {
						// For several items, names are joined with 、 and costs are sorted so the
						// first and last give the range. E.g. costs 30, 10, 20 show
						// 价值:10.0元-30.0元, because Float prints one decimal.
						List<Float> values = new ArrayList<Float>();
						StringBuilder sBuilder = new StringBuilder();
						for (int i = 0; i < packet.getPhysicalItemsList()
								.size(); i++) {
							sBuilder.append(
									packet.getPhysicalItemsList().get(i)
											.getName()).append("、");
							values.add(packet.getPhysicalItemsList().get(i)
									.getCost());
						}
						// Drops the separator appended after the last name.
						if (sBuilder.length() > 0) {
							sBuilder.deleteCharAt(sBuilder
									.lastIndexOf("、"));
						}
						holder.detailContent.setText(sBuilder.toString());
						holder.countText.setText("共"
								+ packet.getPhysicalItemsList().size() + "个("
								+ packet.getRobbedCount() + "人已抢到)");

						Collections.sort(values);
						if (values.size() > 0) {
							holder.valueText
									.setText("价值:"
											+ values.get(0)
											+ "元-"
											+ values.get(values.size() - 1)
											+ "元");
						}
					}
				}
			}

			// 红包详情
			PacketDetailLayout detailLayout;
			// The container holds one PacketDetailLayout, created on first bind and reused
			// afterwards. setContent below always writes the current packet's text, so a recycled
			// row never keeps an old description.
			if (holder.detailContainer.getChildCount() == 0) {
				detailLayout = new PacketDetailLayout(getContext(),
						packet.getDesc());
				holder.detailContainer.addView(detailLayout);
			} else {
				detailLayout = (PacketDetailLayout) holder.detailContainer
						.getChildAt(0);
			}

			detailLayout.setContent(packet.getDesc());

			loadPicture(packet.getPictureUrl(), holder.picture);
			// Reset before choosing a state, because a recycled row may still hold a clickable
			// position, a visible remaining count or a running countdown from another packet.
			// Position -1 makes onClick ignore taps even though a listener set earlier stays
			// attached.
			holder.grabLayout.setTag(R.id.id_position, -1);
			holder.leftCountText.setVisibility(View.GONE);
			holder.countdownTimer.reset();
			// The timer view is passed as a Runnable here, so any pending callback of it from the
			// previous binding is dropped.
			holder.countdownTimer.removeCallbacks(holder.countdownTimer);
			// A packet counts as ended once serverTime is past its start plus ONE_DAY_MILLIS.
			// While serverTime is still 0, this check cannot pass for a non-negative start.
			if (serverTime > packet.getStartTimestamp() + AppConfig.ONE_DAY_MILLIS) {
				holder.grabLayout.setBackgroundResource(R.drawable.shape_grey_btn);
				holder.countdownTimer.setVisibility(View.GONE);
				holder.grabButton.setText("活动已结束");
			} else {

				// 已抢光
				if (packet.getRobbedCount() == packet.getCount()) {
					holder.grabButton.setText("已抢光");
					holder.grabLayout.setBackgroundResource(R.drawable.shape_grey_btn);
					holder.countdownTimer.setVisibility(View.GONE);
				} else {
					boolean isLocalRobbed = RedEnvelopeHelper.hasRobbed(packet
							.getId());

					// Either the server's flag or the local record from RedEnvelopeHelper marks
					// the packet as already grabbed.
					if (packet.getYouHaveRobbed() || isLocalRobbed == true) {
						holder.grabButton.setText("已抢过");
						holder.grabLayout.setBackgroundResource(R.drawable.shape_grey_btn);
						holder.countdownTimer.setVisibility(View.GONE);

					} else {
						// 还没有开始抢
						long leftTimestamp;
						// Time left until start, measured against serverTime when known, otherwise
						// against device time corrected by the session's server offset.
						if (serverTime > 0) {
							leftTimestamp = packet.getStartTimestamp()
									- serverTime;
						} else {
							leftTimestamp = packet.getStartTimestamp()
									- (System.currentTimeMillis() + UserSession
											.getInstance().getServerTimeOffset());
						}

						// More than ONE_DAY_MILLIS away shows a static whole-day count from
						// integer division, with no live countdown.
						if (leftTimestamp > AppConfig.ONE_DAY_MILLIS) {
							holder.grabLayout
									.setBackgroundResource(R.drawable.shape_grey_btn);
							holder.countdownTimer.setVisibility(View.VISIBLE);
							holder.countdownTimer.removeCallbacks(holder.countdownTimer);
							holder.grabButton.setText("距离开抢:");
							holder.countdownTimer.setText(leftTimestamp
									/ AppConfig.ONE_DAY_MILLIS + "天");
						} else if (leftTimestamp > 0) {
							holder.countdownTimer.setVisibility(View.VISIBLE);
							holder.grabLayout
									.setBackgroundResource(R.drawable.shape_grey_btn);
							holder.grabButton.setText("距离开抢:");
							holder.countdownTimer.reset();
							holder.countdownTimer.removeCallbacks(holder.countdownTimer);

							// Splits the remaining milliseconds into hours, minutes and seconds,
							// e.g. 5,430,000 ms gives 1 h, 30 min, 30 s. onFinish switches the row
							// to the same grab state as the already-started branch below.
							holder.countdownTimer
									.startCountdownWithHours(
											leftTimestamp / (60 * 60 * 1000),
											(leftTimestamp % (60 * 60 * 1000)) / (60 * 1000),
											((leftTimestamp % (60 * 60 * 1000)) % (1000 * 60)) / 1000,
											new OnCountdownFinishListener() {

												@Override
												public void onFinish() {
													// 开始抢红包
													holder.grabButton
															.setText("我要抢 ");
													holder.grabLayout
															.setBackgroundResource(R.drawable.red_round_btn_bg);
													holder.countdownTimer
															.setVisibility(View.GONE);
													holder.grabLayout
															.setTag(R.id.id_position,
																	position);
													holder.grabLayout
															.setOnClickListener(RedEnvelopeAdapter.this);
													holder.leftCountText
															.setVisibility(View.VISIBLE);
													holder.leftCountText
															.setText("剩余("
																	+ (packet
																			.getCount() - packet
																			.getRobbedCount())
																	+ ")个");
												}

											}, 1);
						} else {
							// 开始抢
							holder.grabButton.setText("我要抢 ");
							holder.grabLayout
									.setBackgroundResource(R.drawable.red_round_btn_bg);
							holder.countdownTimer.setVisibility(View.GONE);
							// Start time reached: the stored position is what onClick later uses
							// to find the packet.
							holder.grabLayout.setTag(R.id.id_position, position);
							holder.grabLayout.setOnClickListener(this);

							holder.leftCountText.setVisibility(View.VISIBLE);
							// Remaining count is the total minus the grabbed count.
							holder.leftCountText.setText("剩余("
									+ (packet.getCount() - packet
											.getRobbedCount()) + ")个");
						}
					}
				}
			}
		}

		return convertView;
	}

	/**
	 * 加载图片
	 */
	public void loadPicture(String url, ImageView imageView) {
		// Uses the packet display options; TicketAdapter's version uses rounded options instead.
		ImageLoader imageLoader = ImageOptionsManager.getInstance()
				.getImageLoader();
		DisplayImageOptions options = ImageOptionsManager.getInstance()
				.getPacketOptions();
		imageLoader.displayImage(url, imageView, options,
				new CircleImageLoadingListener());
	}

	@Override
	public void onClick(View v) {
		// Reads the position stored during binding. -1 marks a row that is not grabbable: ended,
		// sold out, already grabbed or not yet started.
		int position = (Integer) v.getTag(R.id.id_position);

		if (position > -1) {
			PBRedPacket packet = getItem(position);
			Intent i = new Intent(getContext(), ActShakeForRedEnvelope.class);
			// The shake screen gets the packet id under EXTRA_PACKET_ID, the same constant
			// RedEnvelopeHelper uses inside its per-user key.
			i.putExtra(ActShakeForRedEnvelope.EXTRA_PACKET_ID, packet.getId());
			getContext().startActivity(i);
		}
	}

	/**
	 * Cached child views of one row, stored on the row view under R.id.id_views_holder.
	 */
	class RedEnvelopeViewHolder {
		ImageView logo;
		TextView title;
		TextView typeLabel;
		LinearLayout detailContainer;
		RelativeLayout packetBackground;
		ImageView picture;
		TextView detailContent;
		TextView countText;
		TextView leftCountText;
		TextView valueText;
		RelativeLayout grabLayout;
		TextView grabButton;
		LeftTimeTextView countdownTimer;
	}

}

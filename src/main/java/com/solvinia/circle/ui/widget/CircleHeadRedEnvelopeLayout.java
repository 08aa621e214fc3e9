/*
 * Shows a vertical stack of red-packet rows inside a layout inflated into this view. Each packet
 * is wrapped in a wave protobuf that carries only that packet, placed in a WaveInfo, and handed to
 * RedEnvelopeWaveItem, which supplies the row view. setRedPackets replaces the held packets and
 * redraws, and refresh redraws the packets already held. Both clear the container before
 * rendering, so rows never pile up across calls.
 */
package com.solvinia.circle.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.circle.bean.db.DBWave;
import com.solvinia.circle.bean.ui.WaveInfo;
import com.solvinia.circle.ui.adapter.waveitem.RedEnvelopeWaveItem;
import com.solvinia.circle.util.CircleImageLoadingListener;
import com.solvinia.common.config.ImageOptionsManager;
import com.huhoochat.R;

import solvinia.protobuf.circle.Circle;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子头部红包布局
 */
public class CircleHeadRedEnvelopeLayout extends LinearLayout {

	
	/** 红包 */
	private List<Circle.PBRedPacket> redPackets = new ArrayList<Circle.PBRedPacket>();

	protected Context context;

	private ViewGroup container;

	private LayoutInflater inflater;
	
	private long waveId;

	public CircleHeadRedEnvelopeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		inflater = LayoutInflater.from(AppContextHolder.getAppContext());
		// Inflating with this view as root attaches the layout here, and the call returns that
		// root, so container refers to this view itself.
		container = (ViewGroup) inflater.inflate(R.layout.circle_hed_redpacket_layout, this);
	}

	public CircleHeadRedEnvelopeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(AppContextHolder.getAppContext());
		container = (ViewGroup) inflater.inflate(R.layout.circle_hed_redpacket_layout, this);
	}

	public CircleHeadRedEnvelopeLayout(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(AppContextHolder.getAppContext());
		container = (ViewGroup) inflater.inflate(R.layout.circle_hed_redpacket_layout, this);
	}

	/**
	 * 读取图片
	 */
	public void loadImage(String imageUri, ImageView imageView) {
		// Images load through the shared loader with the packet-specific display options, and a
		// CircleImageLoadingListener receives the load events.
		ImageOptionsManager.getInstance().getImageLoader().displayImage(imageUri, imageView,
				ImageOptionsManager.getInstance().getPacketOptions(), new CircleImageLoadingListener());
	}

	public void setWaveId(long waveId) {
		this.waveId = waveId;
	}
	
	public void setRedPackets(List<Circle.PBRedPacket> redPackets) {
		// The old rows go before the list changes, so a redraw shows only the new packets.
		this.container.removeAllViews();
		this.redPackets.clear();
		// The packets are copied into this view's own list, so later changes to the caller's list
		// do not reach it; a null argument would throw here.
		this.redPackets.addAll(redPackets);
		renderRedPackets();
	}
	
	/** 刷新红包 */
	public void refresh(){
		this.container.removeAllViews();
		renderRedPackets();
	}

	public void renderRedPackets() {
		// With no packets nothing is added, and because both callers clear the container first,
		// the view ends up empty.
		if (CollectionUtils.isEmpty(redPackets)){
			return;
		}
		// All rows go into one new vertical layout, which is attached once after the loop, so the
		// rows keep list order: packet 0 on top.
		LinearLayout redEnvelopeLayout = new LinearLayout(this.getContext());
		redEnvelopeLayout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < redPackets.size(); i++) {
			WaveInfo dbWaveInfo = new WaveInfo();
			Circle.PBWave.Builder wave = Circle.PBWave.newBuilder();
			wave.setRedPacket(redPackets.get(i));
			DBWave dbWave = new DBWave(wave.build(), null);
			dbWaveInfo.setDbWave(dbWave);
			RedEnvelopeWaveItem waveItem = new RedEnvelopeWaveItem(dbWaveInfo,getContext());
			redEnvelopeLayout.addView(waveItem.getView(null));
		}
		container.addView(redEnvelopeLayout);
	}
	
}

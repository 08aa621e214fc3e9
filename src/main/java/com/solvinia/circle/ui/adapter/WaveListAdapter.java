/*
 * Binds the wave list rows. Each row's view comes from a WaveItemFactory2 item built for that
 * row's wave, and getItemViewType groups the rows so that a recycled view handed back comes from a
 * row of the same group.
 */
package com.solvinia.circle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.solvinia.circle.bean.ui.WaveInfo;
import com.solvinia.circle.ui.activity.ActSolviniaWaveDetail;
import com.solvinia.circle.ui.adapter.waveitem.WaveItemFactory2;
import com.solvinia.common.adapter.BaseListAdapter;

import solvinia.protobuf.circle.Circle.PBWave;

import java.util.List;

/**
 * Adapter for the wave list; a click on a row opens the wave detail.
 */
public class WaveListAdapter extends BaseListAdapter<WaveInfo> {
	public WaveListAdapter(List<WaveInfo> items, Context context) {
		super(items, context);
	}

	public static int VIEW_TYPE_COUNT = 4;
	public static int TYPE_NONE = 0;
	public static int TYPE_ITEM_A = 1;
	public static int TYPE_ITEM_B = 2;
	public static int TYPE_ITEM_C = 3;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final WaveInfo info = this.getItem(position);
		// A new item is built on each bind and is given the recycled view.
		View view = WaveItemFactory2.create(info, this.getContext()).getView(convertView);
		// The listener is replaced on each bind, so it always holds this row's info.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only type 0, 1 and 3 open the detail. wave_id comes from the wave entry, and
				// author_id from the sender passport id.
				if (info != null && (info.getType() == PBWave.Type.Type_Normal_VALUE
						|| info.getType() == PBWave.Type.Type_News_VALUE || info
						.getType() == PBWave.Type.Type_Notice_VALUE)
						&& info.getDbWave() != null
						&& info.getDbWave().getWave() != null
						&& info.getDbWave().getWaveAbstract() != null) {
					// Both extras read the abstract and the full wave, hence the null checks
					// above.
					Intent i = new Intent(getContext(),
							ActSolviniaWaveDetail.class);
					i.putExtra("wave_id", info.getDbWave().getWaveAbstract().getWaveId());
					i.putExtra("author_id", info.getDbWave().getWave()
							.getSenderPassportId());
					getContext().startActivity(i);
				}
			}
		});

		return view;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns, which is 0 to 3 here.
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// A null row and any wave type not listed below both map to TYPE_NONE.
		if (this.getItem(position) == null) {
			return TYPE_NONE;
		} else {
			switch (this.getItem(position).getType()) {
			case PBWave.Type.Type_Normal_VALUE:
				return TYPE_ITEM_A;
			case PBWave.Type.Type_News_VALUE:
				return TYPE_ITEM_B;
			case PBWave.Type.Type_RedPacket_VALUE:
				return TYPE_ITEM_C;
			// Type 3 reuses type 1 views, and every returned type stays below VIEW_TYPE_COUNT.
			case PBWave.Type.Type_Notice_VALUE:
				return TYPE_ITEM_B;
			default:
				return TYPE_NONE;
			}
		}
	}

}

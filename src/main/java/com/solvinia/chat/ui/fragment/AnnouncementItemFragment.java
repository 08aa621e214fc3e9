/*
 * Shows one announcement's title with a delete button, and opens the detail screen when the row is
 * tapped. newInstance stores the item and an outside click listener on the instance before any
 * view exists, and setUpView later reads both. The delete button goes straight to the caller's
 * listener, while the row container uses this fragment's own onClick.
 */
package com.solvinia.chat.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.oa.annoucement.activity.ActAnnDetail;
import com.solvinia.oa.annoucement.bean.AnnListItem;
import com.huhoochat.R;

public class AnnouncementItemFragment extends ControlFragment implements OnClickListener {
	private TextView titleView;

	private Button deleteButton;

	private View container;

	private AnnListItem item;

	private OnClickListener listener;

	public static AnnouncementItemFragment newInstance(AnnListItem item, OnClickListener listener) {
		AnnouncementItemFragment fragment = new AnnouncementItemFragment();
		fragment.setItem(item);
		fragment.setListener(listener);
		return fragment;
	}

	@Override
	protected int getInflateLayout() {
		return R.layout.chat_fragment_home_page_ann;
	}

	@Override
	protected void setUpView(View view) {

		titleView = (TextView) view.findViewById(R.id.tv_ann_title);
		deleteButton = (Button) view.findViewById(R.id.btn_ann_del);
		container = view.findViewById(R.id.ann_container);

		if (item != null) {
			titleView.setText(item.getNotice_title());
		} else {
			// With a null item the title is blanked, so no text left in the layout shows through.
			titleView.setText("");
		}
		// Delete clicks are handled by the caller; a null listener leaves the button with no click
		// handler.
		deleteButton.setOnClickListener(listener);
		container.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ann_container:
			// A tap with no item does nothing.
			if (item != null) {
				Intent intent = new Intent(getActivity(), ActAnnDetail.class);
				// The item goes in as an intent extra, which compiles only because AnnListItem
				// matches one of putExtra's Serializable or Parcelable overloads.
				intent.putExtra("item", item);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	public AnnListItem getItem() {
		return item;
	}

	public void setItem(AnnListItem item) {
		this.item = item;
	}

	public OnClickListener getListener() {
		return listener;
	}

	public void setListener(OnClickListener listener) {
		this.listener = listener;
	}
}

/*
 * Shows a grid of photos from one album or from every album, wrapped in fresh unticked copies that
 * the adapter marks as ticked. The adapter reports count changes, which update the confirm label
 * and enable it once something is ticked. Confirm collects the ticked copies into a new list. The
 * album screen is started with the same limit and button text, and a list it returns finishes this
 * screen with that list.
 */
package com.solvinia.chat.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.bean.PhotoAlbumBean;
import com.solvinia.chat.bean.PhotoSelectBean;
import com.solvinia.chat.bean.PhotoSelectList;
import com.solvinia.chat.ui.activity.ActPhotoAlbum;
import com.solvinia.chat.ui.adapter.PhotoSelectAdapter;
import com.solvinia.chat.util.PhotoAlbumManager;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo picker (multi-select grid). Host intent extras: "imagelist" (the pictures of one album;
 * without it every picture on the phone is listed), "max_pic" (how many may be ticked, default 9)
 * and "right_btn_text" (text of the confirm button). Confirm returns RESULT_OK with "list", a
 * PhotoSelectList of the ticked pictures. The album button opens the album list, whose result is
 * passed on unchanged.
 */
public class PhotoSelectFragment extends ControlFragment implements PhotoSelectAdapter.OnSelectChangeListener {

	private static final int DEFAULT_MAX_PIC = 9;

	private static final int REQUEST_ALBUM = 1;

	private PhotoSelectList photoList;

	private PhotoSelectAdapter photoAdapter;

	private TextView confirmButton;

	private String confirmText;

	private int maxCount;

	@Override
	protected int getInflateLayout() {
		return R.layout.chat_frag_photo_select;
	}

	@Override
	protected void setUpView(View contentView) {
		setBackButton(contentView.findViewById(R.id.id_back));
		TextView title = (TextView) contentView.findViewById(R.id.id_title);
		title.setText("选择图片");
		Intent intent = getActivity().getIntent();
		// Missing extra gives 9, which also caps the adapter's ticks and shows in the label as the
		// denominator.
		maxCount = intent.getIntExtra("max_pic", DEFAULT_MAX_PIC);
		confirmText = intent.getStringExtra("right_btn_text");
		if (confirmText == null) {
			confirmText = "确定";
		}
		confirmButton = (TextView) contentView.findViewById(R.id.tv_right_title);
		// Sets the initial label and disabled state before the adapter exists; it needs
		// confirmButton, so it must stay after the lookup.
		onSelectedCountChanged(0);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnSelection();
			}
		});
		contentView.findViewById(R.id.tv_album).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent albumIntent = new Intent(getActivity(), ActPhotoAlbum.class);
				// Passes the same limit and label on, so the album screen counts and names its
				// button the same way.
				albumIntent.putExtra("max_pic", maxCount);
				albumIntent.putExtra("right_btn_text", confirmText);
				startActivityForResult(albumIntent, REQUEST_ALBUM);
			}
		});

		photoList = new PhotoSelectList();
		// Copies are made before the adapter is built, so ticks never touch the album manager's
		// beans.
		photoList.setList(copyUnselected(loadImages(intent)));
		photoAdapter = new PhotoSelectAdapter(getActivity(), photoList, maxCount);
		photoAdapter.setListener(this);
		GridView photoGrid = (GridView) contentView.findViewById(R.id.gv_photo);
		photoGrid.setAdapter(photoAdapter);
	}

	@SuppressWarnings("unchecked")
	private List<PhotoSelectBean> loadImages(Intent intent) {
		List<PhotoSelectBean> images = (List<PhotoSelectBean>) intent.getSerializableExtra(PhotoAlbumFragment.EXTRA_IMAGE_LIST);
		if (images != null) {
			return images;
		}
		images = new ArrayList<PhotoSelectBean>();
		PhotoAlbumManager albumManager = PhotoAlbumManager.getInstance();
		// The manager is initialised with the application context before albums are loaded.
		albumManager.init(AppContextHolder.get());
		for (PhotoAlbumBean album : albumManager.loadAlbums(false)) {
			// Albums without an image list are skipped rather than adding nothing or failing on
			// null.
			if (album.getImageList() != null) {
				images.addAll(album.getImageList());
			}
		}
		return images;
	}

	/**
	 * The album manager keeps its beans between screens, so the grid works on fresh, unticked
	 * copies.
	 */
	private ArrayList<PhotoSelectBean> copyUnselected(List<PhotoSelectBean> images) {
		ArrayList<PhotoSelectBean> copies = new ArrayList<PhotoSelectBean>();
		for (PhotoSelectBean image : images) {
			PhotoSelectBean copy = new PhotoSelectBean();
			copy.setUri(image.getUri());
			copies.add(copy);
		}
		return copies;
	}

	private void returnSelection() {
		PhotoSelectList selected = new PhotoSelectList();
		// Built from scratch, so a confirm with no ticks still returns a list with count 0.
		selected.setList(new ArrayList<PhotoSelectBean>());
		for (PhotoSelectBean image : photoList.getList()) {
			// Order follows the grid, not the order in which pictures were ticked.
			if (image.isSelected()) {
				selected.getList().add(image);
			}
		}
		selected.setCount(selected.getList().size());
		Intent data = new Intent();
		data.putExtra("list", selected);
		finishActivity(data);
	}

	@Override
	public void onSelectionChanged(PhotoSelectList selectedList) {
	}

	@Override
	public void onSelectedCountChanged(int count) {
		// With the default label, 3 ticked and a limit of 9 the button reads "确定(3/9)"; at 0 it
		// shows the bare label and is disabled.
		confirmButton.setText(count > 0 ? confirmText + "(" + count + "/" + maxCount + ")" : confirmText);
		confirmButton.setEnabled(count > 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel or an empty result from the album screen leaves this picker open.
		if (requestCode == REQUEST_ALBUM && resultCode == Activity.RESULT_OK && data != null
				&& data.getSerializableExtra("list") != null) {
			Intent result = new Intent();
			result.putExtra("list", data.getSerializableExtra("list"));
			finishActivity(result);
		}
	}
}

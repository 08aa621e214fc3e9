/*
 * Backs a post composer's photo grid. Rows are the picked photos, then an add tile while fewer
 * than ReleaseDynamicFragment.maxPhotoCount photos are picked, then a remove tile once at least
 * one is. The constructor appends those tiles through initItems and sizes each cell so four fit
 * across the screen. getView loads photos from local files through the shared image loader, fading
 * each URI in on its first load, and in delete mode shows a badge that drops the row and tells the
 * fragment. Only MODE_PHOTO rows count as selections in the count and list getters.
 */
package com.solvinia.circle.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.solvinia.chat.bean.PhotoSelectBean;
import com.solvinia.circle.bean.ui.PostWavePhotoBean;
import com.solvinia.circle.ui.fragment.ReleaseDynamicFragment;
import com.solvinia.common.adapter.BaseListAdapter;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.ScreenUtils;
import com.huhoochat.R;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PostWavePhotoAdapter extends BaseListAdapter<PostWavePhotoBean> {
	public static int MODE_VIEW = 1;
	public static int MODE_DELETE = 2;

	/**
	 * Puts the loaded bitmap on the ImageView given at construction, not on the callback's view
	 * argument, and fades it in only on a URI's first completed load; a null bitmap leaves the
	 * view as it was.
	 */
	public static class FadeInImageListener extends SimpleImageLoadingListener {

		/**
		 * Static, so every listener shares it: once a URI is recorded here, later loads of it skip
		 * the fade.
		 */
		static final List<String> loadedUris = Collections
				.synchronizedList(new LinkedList<String>());
		ImageView imageView;

		public FadeInImageListener(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
			if (bmp != null) {
				boolean imageLoadFirstTime = !loadedUris.contains(imageUri);
				if (imageLoadFirstTime) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					loadedUris.add(imageUri);
				}
				imageView.setImageBitmap(bmp);
			}

		}
	}

	private int itemSize;

	private RelativeLayout.LayoutParams itemLayoutParams;
	private int mode = MODE_VIEW;
	private ReleaseDynamicFragment fragment;

	public PostWavePhotoAdapter(List<PostWavePhotoBean> items,
			Context context, int mode, ReleaseDynamicFragment fragment) {
		super(items, context);
		this.mode = mode;
		this.fragment = fragment;
		// Needs the list from super first, since it appends tiles to getItems() and counts the
		// photos already in it.
		this.initItems();
	}

	/**
	 * Each call appends the tiles again, so calling it twice on the same list leaves duplicates.
	 * countSelected skips tile rows, so appending the add tile does not change the count checked
	 * for the remove tile.
	 */
	public void initItems() {
		if (this.countSelected() < ReleaseDynamicFragment.maxPhotoCount) {
			PostWavePhotoBean bean = new PostWavePhotoBean();
			bean.setMode(PostWavePhotoBean.MODE_FOR_ADD);
			this.getItems().add(bean);
		}
		
		if (this.countSelected() > 0) {
			PostWavePhotoBean bean = new PostWavePhotoBean();
			bean.setMode(PostWavePhotoBean.MODE_FOR_REMOVE);
			this.getItems().add(bean);
		}

		// Screen width less three 10 dp gaps and 30 dp of side space, split four ways. If 10 dp
		// converts to 30 px and 30 dp to 90 px, a 1080 px wide display gives (1080 - 90 - 90) / 4
		// = 225 px per cell.
		itemSize = (int) ((((WindowManager) this.getContext()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getWidth()
				- 3.0F
				* ScreenUtils.dpToPx(10.0F, getContext()) - ScreenUtils.dpToPx(30.0F,
					getContext())) / 4.0F);
		itemLayoutParams = new RelativeLayout.LayoutParams(itemSize, itemSize);
	}

	private class PhotoViewHolder {
		ImageView photoView;
		View deleteView;
	}

	/**
	 * Tile rows are never counted; a null or empty list gives 0.
	 */
	public int countSelected() {
		int count = 0;
		if (this.items == null) {
			return count;
		} else if (this.items.size() == 0) {
			return count;
		} else {
			for (PostWavePhotoBean bean : this.items) {
				if (bean.getMode() == PostWavePhotoBean.MODE_PHOTO) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Returns a new list of the photos of MODE_PHOTO rows in list order, empty when the list is
	 * null or empty.
	 */
	public List<PhotoSelectBean> getSelectedPhotos() {
		List<PhotoSelectBean> photos = new ArrayList<PhotoSelectBean>();
		if (this.items == null) {
			return photos;
		} else if (this.items.size() == 0) {
			return photos;
		} else {
			for (PostWavePhotoBean bean : this.items) {
				if (bean.getMode() == PostWavePhotoBean.MODE_PHOTO) {
					photos.add(bean.getPhoto());
				}
			}
		}
		return photos;
	}
	
	public List<PostWavePhotoBean> getSelectedBeans() {
		List<PostWavePhotoBean> beans = new ArrayList<PostWavePhotoBean>();
		if (this.items == null) {
			return beans;
		} else if (this.items.size() == 0) {
			return beans;
		} else {
			for (PostWavePhotoBean bean : this.items) {
				if (bean.getMode() == PostWavePhotoBean.MODE_PHOTO) {
					beans.add(bean);
				}
			}
		}
		return beans;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PostWavePhotoBean item = this.getItem(position);
		// initItems never sets a photo on tile rows, so bean is only used in the photo case.
		final PhotoSelectBean bean = item.getPhoto();
		final PhotoViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.getContext()).inflate(
					R.layout.circle_view_post_wave_pick_image, null);
			holder = new PhotoViewHolder();
			holder.photoView = (ImageView) convertView.findViewById(R.id.photo);
			holder.deleteView = convertView
					.findViewById(R.id.delete_red);
			convertView.setTag(holder);
		} else {
			holder = (PhotoViewHolder) convertView.getTag();
		}

		// Size and CENTER_CROP are reset on each bind because a recycled view may come from a tile
		// row that switched to CENTER_INSIDE.
		holder.photoView.setLayoutParams(itemLayoutParams);
		holder.photoView.setScaleType(ScaleType.CENTER_CROP);
		switch (item.getMode()) {
		case PostWavePhotoBean.MODE_PHOTO:// selected photo
			ImageSize imageSize = new ImageSize(itemSize, itemSize);
			
			// Loads the bean's URI as a local file, decoded at the cell size with the cached
			// options; the listener puts the bitmap on this holder's view.
			ImageOptionsManager
					.getInstance()
					.getImageLoader()
					.loadImage("file://" + bean.getUri(), imageSize,
							ImageOptionsManager.getInstance().getCachedOptions(),
							new FadeInImageListener(holder.photoView));
			// A mode other than these two leaves the badge as the recycled view had it.
			if (mode == MODE_DELETE) {
				holder.deleteView.setVisibility(View.VISIBLE);
			} else if (mode == MODE_VIEW) {
				holder.deleteView.setVisibility(View.GONE);
			}

			holder.deleteView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Drops this row from the adapter's list and redraws the grid before calling
					// removePhoto on the fragment.
					PostWavePhotoAdapter.this.getItems().remove(position);
					PostWavePhotoAdapter.this.notifyDataSetChanged();
					fragment.removePhoto();
				}
			});
			break;
		case PostWavePhotoBean.MODE_FOR_ADD:// FOR_ADD
			holder.photoView.setScaleType(ScaleType.CENTER_INSIDE);
			holder.photoView.setImageResource(R.drawable.ic_add_image);
			// Hidden on tile rows because a recycled photo view may still be showing it.
			holder.deleteView.setVisibility(View.GONE);
			break;
		case PostWavePhotoBean.MODE_FOR_REMOVE:// FOR_REMOVE
			holder.photoView.setScaleType(ScaleType.CENTER_INSIDE);
			holder.photoView.setImageResource(R.drawable.ic_delete_iamge);
			holder.deleteView.setVisibility(View.GONE);
			break;
		}

		return convertView;
	}
	
	

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		
	}

	public int getMode() {
		return mode;
	}

}

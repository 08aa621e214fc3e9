/*
 * Binds a grid of photos, each with a check box, and keeps a running multi-selection capped at
 * maxCount. Each PhotoSelectBean's selected flag holds the per-photo state. Checking or unchecking
 * a box flips that flag, adds or removes the bean in selectedList, moves selectedCount by one,
 * writes the count back to both lists and then notifies the listener. Thumbnails load through one
 * process-wide image loader, and a per-row loading listener darkens a selected photo once its
 * bitmap arrives. setListener must be called before any box changes, because the check handler
 * calls the listener with no null check.
 */
package com.solvinia.chat.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.solvinia.chat.bean.PhotoSelectBean;
import com.solvinia.chat.bean.PhotoSelectList;
import com.huhoochat.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 照片选择的适配器（多选）
 * 
 */
public class PhotoSelectAdapter extends BaseAdapter {

	private Context context;

	private PhotoSelectList photoList;

	/**
	 * Holds only the beans checked through this adapter and starts empty; its count is overwritten
	 * with selectedCount on every check change.
	 */
	private PhotoSelectList selectedList = new PhotoSelectList();

	private OnSelectChangeListener listener;

	private LayoutInflater inflater;

	/**
	 * Static, so the first adapter built in the process configures the loader and its display
	 * options, and later instances reuse them.
	 */
	private static ImageLoader imageLoader;
	
	private static DisplayImageOptions displayOptions;

	private ArrayList<PhotoSelectBean> items;

	/**
	 * Starts from photoList.getCount() and moves by one per accepted check or uncheck; it is the
	 * value tested against maxCount.
	 */
	private int selectedCount;

	private int maxCount;

	/**
	 * Both callbacks run from the check handler after the bean flag and selectedCount have already
	 * been updated.
	 */
	public interface OnSelectChangeListener {
		/**
		 * 选择的对象（照片）改变时
		 * 
		 * @param selectedList
		 */
		void onSelectionChanged(PhotoSelectList selectedList);

		/**
		 * 选择数量改变时
		 * 
		 * @param count
		 */
		void onSelectedCountChanged(int count);
	}

	public PhotoSelectAdapter(Context context, PhotoSelectList photoList, int maxCount) {
		this.context = context;
		this.maxCount = maxCount;
		this.photoList = photoList;
		// items is photoList's own list, so selected flags set here are visible to whoever else
		// holds photoList.
		this.items = this.photoList.getList();
		this.selectedCount = this.photoList.getCount();
		this.selectedList.setList(new ArrayList<PhotoSelectBean>());
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Built only once: rounded corners with radius 20, memory cache on, disc cache off.
		if (displayOptions == null) {
			displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_image_download)
				.showImageForEmptyUri(R.drawable.ic_image_download_fail)
				.showImageOnFail(R.drawable.ic_image_download_fail)
				.cacheInMemory(true)
				.cacheOnDisc(false)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		}
		
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			// LIFO processing serves the newest requests first, so cells that just scrolled into
			// view load before ones that scrolled away.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
			imageLoader.init(config);
		}
		
	}

	public void setListener(OnSelectChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Swaps the data source and count without calling notifyDataSetChanged; the caller must do
	 * that for the grid to redraw.
	 */
	public void updateData(PhotoSelectList photoList) {
		this.photoList = photoList;
		this.items = this.photoList.getList();
		this.selectedCount = this.photoList.getCount();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		PhotoViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.common_view_photo_select_gridview_item, null);
			holder = new PhotoViewHolder((ImageView) convertView.findViewById(R.id.iv_photo_selcet),
					(CheckBox) convertView.findViewById(R.id.cb_photo_select));
			convertView.setTag(holder);
		} else {
			holder = (PhotoViewHolder) convertView.getTag();
		}

		// Resets a recycled cell to the loading placeholder so the previous row's photo isn't
		// shown while the new one loads.
		holder.imageView.setImageResource(R.drawable.ic_image_download);
		final PhotoViewHolder viewHolder = holder;
		// A new listener per bind, seeded with the bean's current flag, so a late callback from
		// this load tints according to this row.
		final SelectedImageListener loadListener = new SelectedImageListener(items.get(position).isSelected());
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (!items.get(position).isSelected()) {
						// selectedCount > maxCount - 1 means the cap is already reached: with
						// maxCount 9 and 9 picked, the tenth check shows the toast and unchecks
						// the box again. That uncheck re-enters this handler with isChecked false,
						// finds the bean unselected and changes nothing.
						if (selectedCount > maxCount - 1) {
							Toast.makeText(context, "你最多只能选择" + maxCount + "张图片~", Toast.LENGTH_SHORT).show();
							viewHolder.checkBox.setChecked(false);
							return;
						} else {
							items.get(position).setSelected(true);
							selectedList.getList().add(items.get(position));
							selectedCount++;
							loadListener.selected = true;
							/*监听选中数量*/
							listener.onSelectedCountChanged(selectedCount);
							// Tints the drawable already on screen so the change shows at once
							// without reloading the image.
							viewHolder.imageView.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
							viewHolder.imageView.invalidate();
						}
					}
				} else {
					if (items.get(position).isSelected()) {
						items.get(position).setSelected(false);
						selectedList.getList().remove(items.get(position));
						selectedCount--;
						loadListener.selected = false;
						/*监听选中数量*/
						listener.onSelectedCountChanged(selectedCount);
						viewHolder.imageView.getDrawable().clearColorFilter();
						viewHolder.imageView.invalidate();
					}
				}
				// Runs for every callback that doesn't return early, including ones fired by
				// setChecked during binding, so onSelectionChanged can be called with an unchanged
				// count.
				photoList.setCount(selectedCount);
				selectedList.setCount(selectedCount);
				listener.onSelectionChanged(selectedList);	
			}
		});
		
		// The selected flag follows the box so the tint can be reapplied once the bitmap arrives.
		imageLoader.displayImage(items.get(position).getUri(), holder.imageView, displayOptions, 
				loadListener);
		
		// Done after the handler is attached, so setChecked may invoke it; because the bean's flag
		// already matches the box, the handler's guards leave the counts and lists alone.
		if (items.get(position).isSelected()) {
			holder.checkBox.setChecked(true);
		} else if (!items.get(position).isSelected()) {
			holder.checkBox.setChecked(false);
		}
		
		return convertView;
	}

	/**
	 * Caches the cell's image and check box in the view tag so recycled cells skip findViewById.
	 */
	private class PhotoViewHolder {
		
		ImageView imageView;
		
		CheckBox checkBox;
		
		public PhotoViewHolder(ImageView imageView, CheckBox checkBox) {
			this.imageView = imageView;
			this.checkBox = checkBox;
		}
	}

	/**
	 * Static nested, so it holds no reference to the adapter; its only per-row state is the
	 * selected flag.
	 */
	private static class SelectedImageListener extends SimpleImageLoadingListener {

		/**
		 * Shared by every listener instance: a URI is added after its first fade-in, so later
		 * binds of the same photo show it without animating again.
		 */
		static final List<String> loadedUris = Collections.synchronizedList(
				new LinkedList<String>());
		
		private boolean selected;
		
		public SelectedImageListener(boolean selected) {
			this.selected = selected;
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
			if (loadedBitmap != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !loadedUris.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					loadedUris.add(imageUri);
				}
				// If the display step left no drawable, the bitmap is set directly so the tint
				// below has something to act on.
				if (imageView.getDrawable() == null) {
					imageView.setImageBitmap(loadedBitmap);
				}
				// Uses the same tint as the check handler, so a photo selected before its bitmap
				// arrived looks the same as one selected afterwards.
				if (selected) {
					imageView.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
					imageView.invalidate();
				}
			}
		}
	}

}

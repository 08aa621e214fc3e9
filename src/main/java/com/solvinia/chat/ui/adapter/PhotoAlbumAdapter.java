/*
 * Fills a grid of photo albums, each cell showing a checkbox set from the album's selection, the
 * image count with a "张" suffix, the album name and a thumbnail. The thumbnail is the first image
 * of the album, loaded through Universal Image Loader. The display options and the loader are
 * static: the first instance configures them and every later instance reuses them. A thumbnail
 * fades in only the first time its URI finishes loading in the process, tracked in a static list.
 */
package com.solvinia.chat.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.android.util.CollectionUtils;
import com.solvinia.chat.bean.PhotoAlbumBean;
import com.solvinia.chat.bean.PhotoSelectBean;
import com.huhoochat.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PhotoAlbumAdapter extends BaseAdapter {

	private static final String TAG = PhotoAlbumAdapter.class.getSimpleName();

	private Context context;
	private List<PhotoAlbumBean> albums;

	/**
	 * Shared by all instances and built once, in the first constructor call.
	 */
	private static DisplayImageOptions displayOptions;
	private static ImageLoader imageLoader; 
	
	public PhotoAlbumAdapter(Context context, List<PhotoAlbumBean> albums) {
		this.context = context;
		this.albums = albums;
		
		// Rounded corners with radius 20, memory cache on and disk cache off; later adapters get
		// these same options.
		if(displayOptions == null){
			displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_image_download) //设置图片在下载期间显示的图片
			.showImageForEmptyUri(R.drawable.ic_image_download_fail) //设置图片Uri为空或是错误的时候显示的图片  
			.showImageOnFail(R.drawable.ic_image_download_fail)  //设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(true)//设置下载的图片是否缓存在内存中
			.cacheOnDisc(false)//设置下载的图片是否缓存在SD卡中
			.considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
			.displayer(new RoundedBitmapDisplayer(20))  //是否设置为圆角，弧度为多少
			.build();
		}
		
		if(imageLoader == null){
			imageLoader = ImageLoader.getInstance();
			 // The loader is configured with the context of the first adapter built, with LIFO
			 // task order so the most recently requested thumbnails load first.
			 ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)  
		     .threadPriority(3)   //设置线程的优先级  
			 .denyCacheImageMultipleSizesInMemory()  //当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
			 .discCacheFileNameGenerator(new Md5FileNameGenerator()) //设置缓存文件的名字
		     .tasksProcessingOrder(QueueProcessingType.LIFO)   //设置图片下载和显示的工作队列排序
		     .writeDebugLogs() //打印log信息  
		     .build(); 
			 imageLoader.init(configuration);
		}
	}

	@Override
	public int getCount() {
		// A null or empty album list yields zero cells.
		return CollectionUtils.isEmpty(albums) ? 0 : albums.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed and every id is 0; album data is read only from albums.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumViewHolder viewHolder = null;
		// Views are looked up once per inflated cell and kept in the holder stored as the view's
		// tag.
		if (convertView == null) {
			viewHolder = new AlbumViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.common_view_photo_album_gridview_item, null);
			viewHolder.thumbnail = (ImageView) convertView
					.findViewById(R.id.iv_thumbnail);
			viewHolder.albumName = (TextView) convertView
					.findViewById(R.id.tv_album_name);
			viewHolder.imageCount = (TextView) convertView
					.findViewById(R.id.tv_album_img_count);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.cb_album_checked);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AlbumViewHolder) convertView.getTag();
		}

		// position must be below albums.size(), which getCount guarantees for a non-empty list.
		PhotoAlbumBean album = albums.get(position);
		viewHolder.checkBox.setChecked(album.isSelected());
		viewHolder.imageCount.setText(String.valueOf(album.imageNum) + "张");
		viewHolder.albumName.setText(album.getAlbumName());
		
		if (!CollectionUtils.isEmpty(album.getImageList())) {
			// 第一张照片作为相册封面
			String uri = ((PhotoSelectBean) album.getImageList().get(0)).getUri();
			imageLoader.displayImage(uri,viewHolder.thumbnail, displayOptions,new FadeInLoadingListener());
		} else {
			// Clearing the bitmap stops a recycled cell from showing another album's cover.
			viewHolder.thumbnail.setImageBitmap(null);
			Log.e(TAG, "no images in bucket " + album.getAlbumName());
		}

		return convertView;
	}

	class AlbumViewHolder {
		ImageView thumbnail;
		TextView albumName;
		TextView imageCount;
		CheckBox checkBox;
	}
	
	// 首次显示的图片淡入
	private static class FadeInLoadingListener extends SimpleImageLoadingListener{   
        /**
         * Shared by every listener across all adapters and never trimmed, so it grows by one entry
         * per distinct URI loaded.
         */
        static final List<String> loadedUris = Collections.synchronizedList(new LinkedList<String>());  
 
        @Override  
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){  
            if(loadedImage != null){   
                ImageView imageView = (ImageView)view;   
                // A URI loaded for the first time fades in over 500 ms and is recorded. Later
                // loads of the same URI, for example when the cell scrolls back into view, show
                // with no animation.
                boolean isFristDisplay = !loadedUris.contains(imageUri);  
                if(isFristDisplay){  
                    FadeInBitmapDisplayer.animate(imageView, 500);  
                    loadedUris.add(imageUri);  
                }  
            }  
        }  
 
        }; 
		
}

/*
 * Builds and hands out Universal Image Loader display settings, plus the shared ImageLoader. Each
 * setting pairs placeholder drawables for loading, empty URI and failure with memory and disk
 * caching choices. The first getInstance call creates the singleton, builds most option sets
 * eagerly and initialises the loader with an app-context configuration. Three option sets are
 * instead built on first request by their own getters. Callers pair a getter's options with
 * getImageLoader to display images, and the loader is only initialised inside getInstance.
 */
package com.solvinia.common.config;

import com.solvinia.android.SolviniaApplication;
import com.huhoochat.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageOptionsManager {

	/**
	 * Single shared instance, created inside the synchronized getInstance so concurrent first
	 * calls build it only once.
	 */
	private static ImageOptionsManager im = null;
	private DisplayImageOptions roundedOptions;
	private DisplayImageOptions roundedNoDiskOptions;
	private DisplayImageOptions avatarOptions;
	private DisplayImageOptions cachedOptions;
	private DisplayImageOptions memoryOptions;
	private DisplayImageOptions plainOptions;
	private DisplayImageOptions headBgOptions;
	private DisplayImageOptions serviceOptions;
	private DisplayImageOptions packetOptions;
	private DisplayImageOptions circleLinkOptions;
	private DisplayImageOptions defaultOptions;
	private ImageLoader imageLoader;

	/**
	 * Everything inside the null check runs once per process; later calls return the same object
	 * with its options unchanged.
	 */
	public synchronized static ImageOptionsManager getInstance() {
		if (im == null) {
			im = new ImageOptionsManager();
			// RoundedBitmapDisplayer(20) rounds corners with a radius of 20 pixels. The avatar
			// options below reuse that radius with the avatar placeholder.
			im.roundedOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_image_download)
					.showImageForEmptyUri(R.drawable.ic_image_download).showImageOnFail(R.drawable.ic_image_download)
					.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(20)).build();
			im.avatarOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_avatar)
					.showImageForEmptyUri(R.drawable.ic_avatar).showImageOnFail(R.drawable.ic_avatar)
					.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(20)).build();
			im.plainOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_image_download)
					.showImageForEmptyUri(R.drawable.ic_image_download).showImageOnFail(R.drawable.ic_image_download)
					.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
			im.headBgOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.app_head_bg)
			.showImageForEmptyUri(R.drawable.app_head_bg).showImageOnFail(R.drawable.app_head_bg)
			.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
			im.serviceOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.park_default_service)
			.showImageForEmptyUri(R.drawable.park_default_service).showImageOnFail(R.drawable.park_default_service)
			.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();

			// Obtained here but only usable after init(config) at the end of this block.
			im.imageLoader = ImageLoader.getInstance();

	        // Loader threads run at priority 3 (NORM_PRIORITY 5 minus 2), below the default. Only
	        // one size of each image is kept in memory, and disk files are named by MD5 hash.
	        // Queued tasks run newest first, so recently requested images load before older ones.
	        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(SolviniaApplication.getInstance().getApplicationContext())  
	                .threadPriority(Thread.NORM_PRIORITY - 2)  
	                .denyCacheImageMultipleSizesInMemory()  
	                .discCacheFileNameGenerator(new Md5FileNameGenerator())  
	                .tasksProcessingOrder(QueueProcessingType.LIFO)
	                .build();
	            
			im.packetOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.packet_bg)
			.showImageForEmptyUri(R.drawable.packet_bg).showImageOnFail(R.drawable.packet_bg)
			.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();


			im.circleLinkOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_circle_link)
					.showImageForEmptyUri(R.drawable.ic_circle_link).showImageOnFail(R.drawable.ic_circle_link)
					.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
			im.defaultOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_launcher)
					.showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher)
					.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
			// Initialisation comes last, after every eager option set is built, and happens once
			// because this block runs once.
			im.imageLoader.init(config);
		}
		return im;
	}
	

	/**
	 * Same as the rounded options except that nothing is written to disk. It is built on first
	 * call rather than by getInstance.
	 */
	public DisplayImageOptions getRoundedNoDiskOptions() {
        if(roundedNoDiskOptions == null) {
            roundedNoDiskOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_image_download)
                    .showImageForEmptyUri(R.drawable.ic_image_download).showImageOnFail(R.drawable.ic_image_download)
                    .cacheInMemory(true).cacheOnDisc(false).considerExifParams(true).displayer(new RoundedBitmapDisplayer(20)).build();
        }
        return roundedNoDiskOptions;
    }
	
	
	public DisplayImageOptions getCachedOptions() {
	    // Same settings as plainOptions, but a separate object that is created lazily on first
	    // call.
	    if(cachedOptions == null) {
	        cachedOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_image_download)
                .showImageForEmptyUri(R.drawable.ic_image_download).showImageOnFail(R.drawable.ic_image_download)
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
	    }
	    return cachedOptions;
	}
	
	public DisplayImageOptions getMemoryOptions() {
	    if(memoryOptions == null) {
	        // Sets no placeholder drawables for loading, an empty URI or failure; only caching and
	        // EXIF handling are configured.
	        memoryOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
	    }
	    return memoryOptions;
	}

	public DisplayImageOptions getRoundedOptions() {
		return roundedOptions;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}


	public DisplayImageOptions getAvatarOptions() {
		return avatarOptions;
	}
	
	public DisplayImageOptions getPlainOptions() {
		return plainOptions;
	}
	

	public DisplayImageOptions getHeadBgOptions() {
		return headBgOptions;
	}
	
	public DisplayImageOptions getServiceOptions() {
		return serviceOptions;
	}


	public DisplayImageOptions getPacketOptions() {
		return packetOptions;
	}


	public DisplayImageOptions getCircleLinkOptions() {
		return circleLinkOptions;
	}
	
	public DisplayImageOptions getDefaultOptions() {
		return defaultOptions;
	}
	
}

package com.solvinia.android.http.download;

import android.graphics.Bitmap;

/**
 * Contract for an image cache keyed by uri, with a size limit set through setMaxSize.
 */
public abstract interface ImageCache {

	/**
	 * 判断缓存等否存在，根据图片URI
	 * 
	 * @param uri
	 *            图片URI
	 * @return 缓存是否存在
	 */
	public boolean exists(String uri);

	/**
	 * 获取缓存的大小
	 * 
	 * @return 缓存的大小
	 */
	public int getSize();

	/**
	 * 获取图片，根据图片URI
	 * 
	 * @param uri
	 *            图片UIR
	 * @return 图片数据
	 */
	public Bitmap getBitmap(String uri, int w, int y);

	/**
	 * 获取缓存的目录
	 * 
	 * @return
	 */
	public String getCacheDir();

	/**
	 * 添加图片到缓存，根据图片URI
	 * 
	 * @param uri
	 *            图片URL
	 * @param bitmap
	 *            图片数据
	 * @param overwriteMode
	 *            覆盖模式，true是覆盖同名的Bitmap
	 * @return true表示数据缓存成功，false表示缓存失败
	 */
	public boolean putBitmap(final Bitmap bitmap, boolean overwriteMode,
			String url);

	/**
	 * 判断图片是否存在在缓存中，根据图片URI
	 * 
	 * @param uri
	 *            图片URI
	 * @return
	 */
	public boolean hasBitmap(String uri, int size);

	/**
	 * 设置缓存最大值
	 */
	public void setMaxSize(int maxSized);

	/**
	 * Returns the limit given to setMaxSize.
	 */
	public int getMaxSize();

	/**
	 * 根据文件名获取缓存的绝对位置
	 */
	public String toCachePath(String fileName);

	/**
	 * Gives the file name for a uri that toCachePath and deleteFile work on.
	 */
	public String toFileName(String uri);

	/**
	 * 删除文件
	 */
	public boolean deleteFile(String fileName);

	/**
	 * 删除相关uri的图片
	 * 
	 * @param uri
	 */
	public void remove(String uri);

}

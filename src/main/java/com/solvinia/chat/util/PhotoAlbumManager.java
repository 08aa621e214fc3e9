/*
 * Lists image albums from MediaStore through one process-wide instance. init must be called before
 * the first loadAlbums, because the query runs on the ContentResolver that init stores. loadAlbums
 * keeps the last result and runs queryAlbums only on refresh or when nothing is cached.
 * queryAlbums groups image rows by bucket into PhotoAlbumBean objects, each holding a
 * PhotoSelectBean list.
 */
package com.solvinia.chat.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.solvinia.chat.bean.PhotoAlbumBean;
import com.solvinia.chat.bean.PhotoSelectBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's photo albums (MediaStore image buckets). Each album lists its pictures newest
 * first, with "file://" uris, and the albums come in the order of their newest picture.
 */
public class PhotoAlbumManager {

	private static PhotoAlbumManager instance;

	private ContentResolver resolver;

	private List<PhotoAlbumBean> albums;

	public static synchronized PhotoAlbumManager getInstance() {
		if (instance == null) {
			instance = new PhotoAlbumManager();
		}
		return instance;
	}

	public void init(Context context) {
		resolver = context.getContentResolver();
	}

	/**
	 * Returns the albums read before unless refresh is set or none were read yet.
	 */
	public List<PhotoAlbumBean> loadAlbums(boolean refresh) {
		if (albums == null || refresh) {
			albums = queryAlbums();
		}
		return albums;
	}

	private List<PhotoAlbumBean> queryAlbums() {
		// Keeps buckets in the order they are first seen. Since rows arrive newest first, that is
		// the order of each album's newest picture, and each album's name comes from that row.
		Map<String, PhotoAlbumBean> buckets = new LinkedHashMap<String, PhotoAlbumBean>();
		String[] projection = { MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATA };
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			try {
				int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
				int bucketNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				while (cursor.moveToNext()) {
					String path = cursor.getString(dataIndex);
					// Rows without a file path are skipped, so a bucket holding only such rows
					// yields no album.
					if (path == null) {
						continue;
					}
					String bucketId = cursor.getString(bucketIdIndex);
					PhotoAlbumBean album = buckets.get(bucketId);
					if (album == null) {
						album = new PhotoAlbumBean();
						album.setAlbumName(cursor.getString(bucketNameIndex));
						album.setImageList(new ArrayList<PhotoSelectBean>());
						buckets.put(bucketId, album);
					}
					PhotoSelectBean photo = new PhotoSelectBean();
					photo.setUri("file://" + path);
					album.getImageList().add(photo);
					// imageNum is rewritten after each add, so it equals the list size when the
					// loop ends.
					album.imageNum = album.getImageList().size();
				}
			} finally {
				cursor.close();
			}
		}
		// The list is empty when the query returns no cursor or no rows.
		return new ArrayList<PhotoAlbumBean>(buckets.values());
	}
}

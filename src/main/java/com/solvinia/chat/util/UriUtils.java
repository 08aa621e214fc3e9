/*
 * Turns a content, file or document Uri into a filesystem path for a picked image. Both methods
 * start from uri.getPath() as a fallback and replace it with the MediaStore DATA column when a
 * query finds one. getRealPath adds a branch for document Uris whose id contains ':', while
 * getContentPath handles only the content and file schemes. A null Uri gives null.
 */
package com.solvinia.chat.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.solvinia.android.util.AppContextHolder;

/**
 * 文件UriUtil
 *
 */
public class UriUtils {

	/**
	 * 获得路径
	 */
	@SuppressLint("NewApi")
	public static String getRealPath(Context context, Uri uri) {
		Cursor cursor = null;
		String realPath = null;
		if (uri != null) {
			// When no branch finds a path, the raw path part of the Uri is returned, so an
			// unresolved content Uri yields something like "/external/images/media/42".
			realPath = uri.getPath();
			String uriScheme = uri.getScheme();
			if (DocumentsContract.isDocumentUri(context, uri) && DocumentsContract.getDocumentId(uri).contains(":")) {
				// 如果是document类型的uri 则通过documentId来进行处理
				String documentId = DocumentsContract.getDocumentId(uri);
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				String selection = MediaStore.Images.Media._ID + "=?";
				// The part after ":" is used as the row _ID, so "image:42" queries _ID 42 in the
				// external images table. An id without ":" is handled by the content branch below.
				String[] selectionArgs = { documentId.split(":")[1] };
				// Queries the external images table and asks only for the DATA column.
				cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePathColumn, selection, selectionArgs, null);
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				// When no row matches, the fallback path stays.
				if (cursor.moveToFirst()) {
					realPath = cursor.getString(columnIndex);
				}
				cursor.close();
			} else if ("content".equals(uriScheme)) {

				try {
					// Queries the Uri itself. A provider without a DATA column gives index -1 and
					// keeps the fallback path, and an exception is printed and also keeps the
					// fallback path.
					cursor = AppContextHolder.getContentResolver().query(uri, null, null, null, null);
					if (cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						if (columnIndex != -1) {
							realPath = cursor.getString(columnIndex);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			} else if ("file".equals(uriScheme)) {
				// For a file Uri the path part is already the filesystem path.
				realPath = uri.getPath();
			}
		}
		return realPath;
	}

	/**
	 * 获得路径
	 */
	public static String getContentPath(Uri uri) {
		// Matches the content and file branches of getRealPath, but needs no Context and does not
		// handle document Uris.
		Cursor cursor = null;
		String realPath = null;
		if (uri != null) {
			realPath = uri.getPath();
			String uriScheme = uri.getScheme();
			if ("content".equals(uriScheme)) {
				try {
					cursor = AppContextHolder.getContentResolver().query(uri, null, null, null, null);
					if (cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						if (columnIndex != -1) {
							realPath = cursor.getString(columnIndex);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			} else if ("file".equals(uriScheme)) {
				realPath = uri.getPath();
			}
		}
		return realPath;
	}
}

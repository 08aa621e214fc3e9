/*
 * Multipart part whose content string is a file path, uploaded as a body that reports progress.
 */
package com.solvinia.android.http.entity.part;

import android.text.TextUtils;

import java.io.File;

import org.apache.http.entity.mime.content.ContentBody;

import com.solvinia.android.http.entity.Part;

public class FilePart implements Part {

	private String name;
	private ContentBody body;

	@Override
	public Object getValue() {
		return getBody();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public ContentBody getBody() {
		return body;
	}

	@Override
	public void setContent(String value) {
		// A null or empty path leaves the current body unchanged, or null if it was never set.
		if(TextUtils.isEmpty(value))
			return;
		setFile(new File(value));
	}

	private void setFile(File file) {
		// ProgressFileBody sends progress to StateNotifier while the file is written.
		body = new ProgressFileBody(file, "application/x-www-form-urlencoded");
	}
}

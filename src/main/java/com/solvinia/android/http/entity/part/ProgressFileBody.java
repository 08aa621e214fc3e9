/*
 * File body for multipart uploads that reports progress to StateNotifier as the file is written,
 * keyed by the file's absolute path.
 */
package com.solvinia.android.http.entity.part;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.mime.content.FileBody;

import com.solvinia.android.http.client2.StateNotifier;

public class ProgressFileBody extends FileBody {

	private long transferredBytes;
	private long lastPercent;
	private long totalLength;

	public ProgressFileBody(File file, String mimeType, String charset,
			String transferEncoding) {
		super(file, mimeType, charset, transferEncoding);
	}

	public ProgressFileBody(File file, String mimeType, String transferEncoding) {
		super(file, null, mimeType, transferEncoding);
	}

	public ProgressFileBody(File file, String mimeType) {
		super(file, mimeType, null);
		// Only this constructor records the file length. With the others, totalLength stays 0 and
		// every chunk reports 100.
		totalLength = getFile().length();
	}

	public ProgressFileBody(File folder) {
		super(folder, "application/octet-stream");
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		if (out == null) {
			throw new IllegalArgumentException("Output stream may not be null");
		}
		InputStream in = new FileInputStream(this.getFile());
		try {
			byte[] tmp = new byte[4096];
			int l;
			// The counters reset on each write, so a repeated write reports from zero.
			transferredBytes = 0L;
			lastPercent = 0L;
			while ((l = in.read(tmp)) != -1) {
				out.write(tmp, 0, l);
				reportProgress(l);
			}
			out.flush();
		} catch (IOException e) {
			// On a write failure, listeners get the file path as a state change, and then the
			// error propagates.
			StateNotifier.getInstance().notifyState(
					this.getFile().getAbsolutePath());
			throw e;
		} finally {
			in.close();
		}
	}

	private void reportProgress(int l) throws IOException {
		transferredBytes += l;
		long percent;
		if (totalLength == 0) {
			percent = 100;
		} else {
			percent = transferredBytes * 100 / totalLength;
		}

		// Reports only when the integer percent has risen by at least one or equals 100. For
		// example, a 1,000,000-byte file read in 4096-byte chunks first reports 1% after the third
		// chunk (12,288 bytes) and skips the two chunks before it.
		if (percent == 100 || percent >= lastPercent + 1) {
			StateNotifier.getInstance().notifyProgress(
					this.getFile().getAbsolutePath(), percent);
			lastPercent = percent;
		}
	}

}

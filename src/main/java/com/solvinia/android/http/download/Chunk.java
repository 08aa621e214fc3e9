/*
 * Tracks one piece of a download kept in its own file: bytes from offset onward live at path,
 * downloaded counts them and limit caps the expected length. Chunks sort by offset, then
 * downloaded, then path. isValid and refreshLength re-read downloaded from the file on disk, and
 * merge appends another chunk's file onto this one when the two ranges touch or overlap.
 */
package com.solvinia.android.http.download;

import com.solvinia.android.app.AppConfig;
import com.solvinia.android.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * 
 * 下载的分块逻辑
 * 
 */
public final class Chunk implements Comparable {

	private String path;
	/**
	 * Defaults to Long.MAX_VALUE, so isComplete stays false until setLimit gives a real length.
	 */
	private long limit = Long.MAX_VALUE;
	private long downloaded;
	private long offset;

	@Override
	public int compareTo(Object another) {
		return compareChunks((Chunk) another);
	}

	public Chunk(long offset) {
		this.offset = offset;
		this.downloaded = 0;
		// A random UUID name in the cache directory gives each new chunk its own file, even when
		// two chunks share an offset.
		this.path = new File(AppConfig.getCacheDirPath(), "chunk."
				+ UUID.randomUUID().toString()).getAbsolutePath();
	}

	public Chunk() {
		this(0);
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public long getDownloaded() {
		return downloaded;
	}

	public void setDownloaded(long downloaded) {
		this.downloaded = downloaded;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same three fields as equals; limit is left out of both.
		result = prime * result + (int) (downloaded ^ (downloaded >>> 32));
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		result = prime * result + (int) (offset ^ (offset >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Chunk other = (Chunk) obj;
		if (downloaded != other.downloaded)
			return false;
		if (path == null) {
			if (other.path != null)
				return false;
		} else if (!path.equals(other.path))
			return false;
		if (offset != other.offset)
			return false;
		return true;
	}

	/** returns positive/negative depending on other.offset */
	public int compareChunks(Chunk other) {
		// Example: offsets 0 and 100 give -1; equal offsets with 50 and 80 bytes downloaded also
		// give -1; only full ties fall through to comparing the path strings.
		int result = -1;
		if (this.offset < other.offset) {
			result = -1;
		} else if (this.offset > other.offset) {
			result = 1;
		} else {
			if (this.downloaded < other.downloaded) {
				result = -1;
			} else if (this.downloaded > other.downloaded) {
				result = 1;
			} else {
				result = this.path.compareTo(other.path);
			}
		}

		return result;
	}

	/** Finds downloaded setting file size if existing. */
	public boolean isValid() {
		// An existing non-empty file sets downloaded to its length and returns true; an empty file
		// is deleted; a missing file leaves downloaded as it was.
		boolean valid = false;

		File f = new File(path);
		if (f.exists()) {
			setDownloaded(f.length());
			if (getDownloaded() <= 0) {
				f.delete();
			} else {
				valid = true;
			}
		}

		return valid;
	}

	private void refreshLength() {
		File f = new File(path);
		if (f.exists()) {
			this.downloaded = f.length();
		} else {
			this.downloaded = 0;
		}
	}

	/**
	 * Merges the specified chunk
	 * 
	 * @param src
	 *            chunk to append to this
	 * @return true if src was merged in which case it can be deleted.
	 * @throws IOException
	 */
	boolean merge(Chunk src) throws IOException {
		boolean merged = false;

		// Example: this chunk at offset 0 with 100 bytes ends at 100; src at offset 80 overlaps by
		// 20, which is passed to appendFile; src at 120 gives -20, a gap, and nothing is merged.
		long last = this.getOffset() + this.getDownloaded();
		long exbytes = last - src.getOffset();
		if (exbytes < 0) {
			// hole -> can't append
		} else {
			FileUtil.appendFile(src.getPath(),
					exbytes, this.path);
			// Re-reads downloaded from the file so it counts the appended bytes.
			refreshLength();

			this.limit = Long.MAX_VALUE;

			merged = true;
		}

		return merged;
	}

	public void reset() {
		new File(this.path).delete();
		this.downloaded = 0;
	}

	public void setLimit(long limit) {
		this.limit = limit;
	}

	public long getLimit() {
		return limit;
	}

	public void addDownloaded(int bytes) {
		this.downloaded += bytes;
	}

	public boolean isComplete() {
		return getDownloaded() == getLimit();
	}

	@Override
	public String toString() {
		return getOffset() + ":" + getDownloaded() + ":" + getLimit();
	}
}

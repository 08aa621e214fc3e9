/*
 * Runs every download through one low-priority background thread, shared process-wide via
 * getInstance. Public methods add or reorder DownloadJobs in the sorted JobList while holding the
 * downloadThread monitor, then notify the thread, which keeps running whichever job is first. A
 * running job reads chunks for at least 10 ms and goes on only while it stays first; otherwise it
 * releases its connection and returns so the new first job runs. On completion or failure a job
 * leaves the list and reports to its own listeners and to the weakly held global listeners.
 */
package com.solvinia.android.http.download;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.text.TextUtils;

import com.solvinia.android.http.HttpClientManager;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.FileUtil;
import com.solvinia.android.util.HashCodeUtil;
import com.solvinia.android.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HttpDownloader {
	/**
	 * One download per URL and destination. equals and hashCode use those two fields, but the
	 * TreeSet in JobList orders and finds members through compareJobs, so streaming and
	 * lastTouched may only change while the job is out of the set; callers therefore remove,
	 * change, then reinsert.
	 */
	private class DownloadJob implements Comparable, Runnable {
		
		private String url;
		private String dstPath;
		private HttpClientManager.DownloadTask task;
		private int progress = 0;
		private boolean contentUri;
		/**
		 * Copy-on-write so callbacks can iterate while another thread adds a listener through
		 * addJob.
		 */
		private List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
		private boolean streaming = false;
		/**
		 * Zero until the first listener is added; smaller values sort earlier among jobs of the
		 * same streaming kind.
		 */
		private long lastTouched = 0;

		public DownloadJob(String url, String dstPath) {
			this.contentUri = isContentUri(url);
			this.url = url;
			this.dstPath = dstPath;
			this.task = HttpClientManager.getInstance().newDownloadTask(url,
					dstPath);
		}

		@Override
		public int compareTo(Object another) {
			return compareJobs((DownloadJob) another);
		}

		public void addListener(DownloadListener listener) {
			this.listeners.add(listener);
			lastTouched = System.currentTimeMillis();
		}

		@Override
		public void run() {

			try {
				// Content URIs are already local: deliverStream hands each listener a stream and
				// releases the job, leaving task null so the check below returns.
				if (contentUri) {
					deliverStream();
				}

				if (task == null) {
					return;
				}

				Logger.i(TAG, "Start load " + url + " " + task.getProgressPercent()
						+ "%/" + task.getTotalLength()+" and openStream is: "+streaming);

				task.start();

				long start = System.currentTimeMillis();
				reportProgress();
				while (isFirstAfter(start)) {
					// A false result from readChunk is treated as the end of the download and
					// fires completion.
					if (task.readChunk()) {
						reportProgress();
						reinsertIfStopped();
					} else {
						finish();
						return;
					}
				}

				Logger.i(TAG, "Suspend load " + url + " "
						+ task.getProgressPercent() + "%");

				// Reached when another job became first: the connection is dropped but task is
				// kept, so the thread can later run this job again and call start on the same
				// task.
				task.releaseConnection();
			} catch (Exception ex) {
				ex.printStackTrace();
				fail(ex);
			}
		}

		private void reinsertIfStopped() {
			// a job whose stream has stopped is re-sorted among the normal
			// downloads
			if (streaming && !task.hasPartialData()) {
				Logger.i(TAG, "Streaming stopped");
				// Removing before clearing streaming keeps the TreeSet consistent, since the flag
				// moves this job's position.
				synchronized (downloadThread) {
					jobs.remove(this); // reinsert into list!
					this.streaming = false;
					jobs.insertJob(this);
				}
			}
		}

		private void deliverStream() {
			release();

			Logger.i(TAG, "Complete load " + url);

			try {
				// Each listener gets its own descriptor and stream, closed after onStream returns;
				// the cast means every listener on a content-URI job has to be a
				// StreamDownloadListener.
				for (DownloadListener l : this.listeners) {
					AssetFileDescriptor afd = AppContextHolder.getContext()
							.getContentResolver()
							.openAssetFileDescriptor(Uri.parse(this.dstPath),
									"r");
					try {
						((StreamDownloadListener) l).onStream(afd
								.createInputStream());
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						afd.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				fail(e);
			}

		}

		// keeps running for the first 10 ms, then only while this job is
		// first in the list
		private boolean isFirstAfter(long start) {
			boolean canDo = true;

			// Example: 5 ms after start this returns true without locking; at 12 ms it returns
			// true only if this job is still first in jobs.
			if (System.currentTimeMillis() - start >= 10) {
				synchronized (downloadThread) {

					if (jobs.first() != this) {
						canDo = false;
					}
				}
			}

			return canDo;
		}

		private void reportProgress() {
			int percent = task.getProgressPercent();
			// Listeners fire only when the whole percent changes, e.g. 41 to 42, not on every
			// chunk read.
			if (percent != progress) {
				progress = percent;
				for (DownloadListener l : this.listeners) {
					l.onProgress(this.url, progress);
				}

				// Global listeners receive every URL's progress, not only the URL they registered
				// with.
				notifyProgress(this.url, progress);
			}
		}

		private void finish() {

			try {
				Logger.i(TAG, "complete and size is: "+task.getTotalLength());
				task.releaseConnection();
			} catch (Exception e) {
				Logger.i(TAG, "disconnect exception " + e.toString());
			}

			// The job leaves the list before onComplete runs, so a download of the same URL
			// requested from inside a callback creates a new job.
			release();

			File f = new File(dstPath);

			for (DownloadListener l : this.listeners) {
				l.onComplete(this.url, f);
			}

			// Global listeners get no completion callback, so they receive progress 100 instead.
			notifyProgress(this.url, 100);
		}

		private void fail(Exception ex) {
			try {
				// Cancel errors are only logged, so listeners are still told about the original
				// failure.
				task.cancel();
			} catch (Exception e) {
				Logger.i(TAG, "abort exception " + e.toString());
			}

			release();

			Logger.i(TAG, "Fail + " + this.url + " " + ex.toString());
			for (DownloadListener l : this.listeners) {
				l.onFail(this.url, ex);
			}

			notifyFailure(this.url, ex);
		}

		private void release() {
			if (task != null) {
				try {
					task.releaseConnection();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			synchronized (downloadThread) {

				jobs.remove(this);
			}

			// Later run calls on this job see no task and return early.
			task = null;
		}

		@Override
		public int hashCode() {
			int result = 23;
			result = HashCodeUtil.combine(result, url);
			result = HashCodeUtil.combine(result, dstPath);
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
			DownloadJob other = (DownloadJob) obj;
			if (dstPath == null) {
				if (other.dstPath != null)
					return false;
			} else if (!dstPath.equals(other.dstPath))
				return false;
			if (url == null) {
				if (other.url != null)
					return false;
			} else if (!url.equals(other.url))
				return false;
			return true;
		}

		public int compareJobs(DownloadJob other) {
			// Order: a non-streaming job sorts before a streaming one; within the same kind the
			// smaller lastTouched comes first, then url, then dstPath. Example: A not streaming
			// and B streaming puts A first whatever their lastTouched.
			int result = 1;
			// this one tries to reduce the number of open input streams by
			// sorting any stream request last in the list
			boolean ok = true;
			if (this.streaming) {
				if (!other.streaming) {
					ok = false;
				}
			} else {
				if (other.streaming) {
					result = -1;
					ok = false;
				}
			}

			if (ok) {
				if (this.lastTouched > other.lastTouched) {
					result = 1;
				} else if (this.lastTouched < other.lastTouched) {
					result = -1;
				} else {
					result = this.url.compareTo(other.url);
					if (result == 0) {
						result = this.dstPath.compareTo(other.dstPath);
					}
				}
			}
			return result;
		}

		public InputStream openStream(long pos) throws Exception {
			Logger.i(TAG, "stream and pos is: "+pos);
			InputStream stream = task.openStream(pos);
			// Set only after task.openStream succeeds; JobList.openJobStream reinserts the job
			// afterward so the new position takes effect.
			this.streaming = true;
			return stream;
		}

		public long available(long offset) throws IOException {
			return task.getRemainingBytes(offset);
		}
	}

	private class DownloadThread extends Thread {

		public DownloadThread() {
			super("DownloadMgr");
		}

		@Override
		public void run() {
			setPriority(Thread.MIN_PRIORITY);

			while (true) {
				DownloadJob dj;
				// Sleeps while the list is empty; download, openStream and getStreamLength notify
				// this monitor after changing it.
				synchronized (this) {
					while (jobs.size() <= 0) {
						try {
							this.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					dj = (DownloadJob) jobs.first();
					assert (dj != null);
				}

				// Runs outside the lock so other threads can add or reorder jobs meanwhile; when
				// run returns, the loop takes whatever job is first now.
				dj.run();
			}
		}
	}

	/**
	 * Sorted by compareJobs and not synchronized itself, so every caller holds the downloadThread
	 * monitor.
	 */
	private class JobList extends TreeSet {
		private static final long serialVersionUID = 2281795450637893279L;

		@Override
		public boolean add(Object object) {
			return insertJob((DownloadJob) object);
		}

		public DownloadJob obtainJob(String src, String dst) {
			return addJob(src, dst, null);
		}

		public DownloadJob addJob(String src, String dst,
				DownloadListener listener) {

			DownloadJob dj = takeOrCreateJob(src, dst);
			if (listener != null) {
				dj.addListener(listener);
			}
			insertJob(dj);

			return dj;
		}

		public boolean insertJob(DownloadJob dj) {
			return super.add(dj);
		}

		public InputStream openJobStream(String src, String dst, long pos)
				throws Exception {
			DownloadJob dj = takeOrCreateJob(src, dst);
			try {
				return dj.openStream(pos);
			} finally {
				insertJob(dj);
			}
		}

		/**
		 * An existing job for src is taken out of the set so the caller may change its sort fields
		 * before insertJob puts it back; dst is ignored when a job already exists.
		 */
		private DownloadJob takeOrCreateJob(String src, String dst) {
			DownloadJob dj = findJob(src);
			if (dj != null) {
				remove(dj);
			} else {
				dj = new DownloadJob(src, dst);
			}

			return dj;
		}

		public DownloadJob findJob(String src) {
			DownloadJob found = null;

			for (Iterator i = iterator(); i.hasNext();) {
				DownloadJob dj = (DownloadJob) i.next();
				if (dj.url.equals(src)) {
					found = dj;
					break;
				}
			}

			return found;
		}
	}

	private static final String TAG = HttpDownloader.class.getSimpleName();
	/**
	 * Double-checked locking; volatile makes the constructed instance visible to other threads.
	 */
	private static volatile HttpDownloader instance;

	public static HttpDownloader getInstance() {
		if (instance == null) {
			synchronized (TAG) {
				if (instance == null) {
					instance = new HttpDownloader();
				}
			}
		}

		return instance;
	}

	private DownloadThread downloadThread = null;

	private JobList jobs = new JobList();

	/**
	 * Weak keys let a listener drop out once nothing else references it; the URL value is stored
	 * but notifyProgress and notifyFailure ignore it.
	 */
	private WeakHashMap<DownloadListener, String> listeners = new WeakHashMap<DownloadListener, String>();

	private HttpDownloader() {
		downloadThread = new DownloadThread();
		downloadThread.start();
	}

	public static String getLocalPath(String url) {
		String path = null;
		// Existing files and content URIs are their own local path; otherwise the cache path
		// counts only if that file exists, else null.
		if (fileExists(url) || isContentUri(url)) {
			path = url;
		} else {
			path = toFilePath(url);
			if (!fileExists(path)) {
				path = null;
			}
		}

		return path;
	}

	public void download(String src, DownloadListener listener) {
		// Local files and content URIs use themselves as destination; remote URLs map to their
		// cache path.
		String dst = (fileExists(src) || isContentUri(src)) ? src
				: toFilePath(src);

		synchronized (downloadThread) {

			jobs.addJob(src, dst, listener);

			downloadThread.notify();
		}
	}

	private static boolean fileExists(String name) {
		return new File(name).exists();
	}

	private static boolean isContentUri(String src) {
		return src.startsWith("content:");
	}

	public void addListener(DownloadListener l, String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}

		synchronized (listeners) {
			listeners.put(l, url);
		}
		// Load from existence task.
		int progress = getProgress(url);

		if (progress > 0) {
			l.onProgress(url, progress);
		}
	}

	/**
	 * 获取正在下载的任务进度,如果没有在下载，则返回 -1
	 * 
	 * @param url
	 * @return 进度 [0-100]为下载中,没有相应的下载任务时为 -1
	 */
	private int getProgress(String url) {
		int result = -1;
		synchronized (downloadThread) {
			DownloadJob job = jobs.findJob(url);
			result = (job != null ? job.progress : -1);
		}
		return result;
	}

	public void removeListener(DownloadListener l) {
		if (l == null) {
			return;
		}

		synchronized (listeners) {
			listeners.remove(l);
		}
	}

	private void notifyProgress(String url, int progress) {
		Set<DownloadListener> set = null;

		synchronized (listeners) {
			// Copies under the lock and calls outside it, so a listener may add or remove itself
			// during the callback.
			set = new HashSet<DownloadListener>(listeners.keySet());
		}

		if (set != null) {
			for (DownloadListener l : set) {
				l.onProgress(url, progress);
			}
		}
	}

	public static String toFilePath(String url) {
		String fileName = FileUtil.getCachePath(url);

		return fileName;
	}

	public InputStream openStream(String src, long pos) throws Exception {
		String dst = resolvePath(src);
		Logger.i(TAG, "openStream and dst is: "+dst);

		synchronized (downloadThread) {
			InputStream is = jobs.openJobStream(src, dst, pos);

			downloadThread.notify();

			return is;
		}
	}

	private String resolvePath(String src) {
		// Unlike download, content URIs are not special-cased; only an existing file keeps its own
		// path.
		String dst = fileExists(src) ? src : toFilePath(src);

		return dst;
	}

	public void moveFile(String src, String dst) {
		try {
			if (TextUtils.isEmpty(dst) || TextUtils.isEmpty(src)) {
				return;
			}
			// Only dst is mapped to a cache path; src is used as a file path as given.
			dst = toFilePath(dst);

			File file = new File(src);
			if (file.exists()) {
				file.renameTo(new File(dst));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public long getStreamLength(String src, long pos) throws Exception {
		String dst = resolvePath(src);

		HttpClientManager.DownloadTask task;
		synchronized (downloadThread) {
			// obtainJob queues or re-sorts the job without a listener, so asking for the length
			// also starts downloading; getRemainingBytes runs after the lock is released.
			task = jobs.obtainJob(src, dst).task;
			downloadThread.notify();
		}

		return task.getRemainingBytes(pos);

	}

	public File getFile(String url) {
		String dst = resolvePath(url);

		// Builds a task only to ask for its target file; nothing is queued.
		File file = HttpClientManager.getInstance().newDownloadTask(url, dst).getTargetFile();

		return file;
	}

	private void notifyFailure(String src, Exception ex) {
		Set<DownloadListener> set = null;
		synchronized (listeners) {
			set = new HashSet<DownloadListener>(listeners.keySet());
		}

		if (set != null) {
			for (DownloadListener l : set) {
				l.onFail(src, ex);
			}
		}
	}
}

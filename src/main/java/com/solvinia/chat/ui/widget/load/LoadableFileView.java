/*
 * A progress bar that tracks the download of one remote file and mirrors that state onto an
 * optional companion TextView. setFile puts relative names under the offline directory and, when
 * the URL changes, asks HttpDownloader for an existing local copy to choose between the downloaded
 * and undownloaded state. openFile either opens that local copy or hands the URL to
 * DownloadManager with this view as the listener. The LoadListener callbacks then drive setState,
 * which is the single place that sets visibility and status text.
 */
package com.solvinia.chat.ui.widget.load;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvinia.android.http.PhotoLoader;
import com.solvinia.android.http.download.DownloadManager;
import com.solvinia.android.http.download.HttpDownloader;
import com.solvinia.android.http.download.LoadListener;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.FileUtil;
import com.solvinia.android.util.Logger;
import com.huhoochat.R;

import java.io.File;

/**
 * 文件加载组件
 */
public class LoadableFileView extends ProgressBar implements LoadListener<File> {

	/**
	 * Used only for the log line in finalize.
	 */
	private static final String TAG = LoadableFileView.class.getSimpleName();

	// 文件的本地路径
	private static final String OFFLINE_DIR_PREFIX = "offlinefile/";

	// 组件状态
	/** 不展现 */
	public static final int STATE_HIDDEN = 0;
	/** 未下载 */
	public static final int STATE_UNDOWNLOADED = 1;
	/** 下载中 */
	public static final int STATE_DOWNLOADING = 2;
	/** 下载完 */
	public static final int STATE_DOWNLOADED = 3;
	/** 下载失败 */
	public static final int STATE_FAILED = 4;

	// 当前使用的状态
	private int state = STATE_UNDOWNLOADED;

	/**
	 * Stored with the offline prefix already applied; every download callback compares its
	 * incoming URL against this value.
	 */
	private String fileUrl;
	private String fileName;
	/**
	 * Absolute path of the local copy, set by refreshState from HttpDownloader and by onLoaded
	 * from the downloaded file; null or empty when no copy is known.
	 */
	private String localPath;
	
	// 用来告诉用户文件收发状态,如：未下载、下载中、已下载等
	private TextView statusView;
	/**
	 * When true, the undownloaded status shows the send-side text instead of the receive-side
	 * text.
	 */
	private boolean sendMode;

	public LoadableFileView(Context context) {
		super(context);
	}

	public LoadableFileView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public LoadableFileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置文件地址
	 * 
	 * @param fileUrl
	 */
	public void setFile(String fileUrl, String fileName, boolean sendMode, TextView statusView) {
		// URLs without PhotoLoader.PREFIX are treated as relative and placed under offlinefile/,
		// so "abc/doc.pdf" becomes "offlinefile/abc/doc.pdf"; the change check below compares this
		// prefixed form.
		if (!TextUtils.isEmpty(fileUrl)
				&& !fileUrl.contains(PhotoLoader.PREFIX)) {
			fileUrl = OFFLINE_DIR_PREFIX + fileUrl;
		}
		
		// Binding the same URL again does nothing, so a sendMode or statusView passed with an
		// unchanged URL is ignored and the current state is kept.
		if (TextUtils.isEmpty(this.fileUrl)
				|| !this.fileUrl.equals(fileUrl)) {
			this.sendMode = sendMode;
			this.statusView = statusView;
			
			this.fileName = fileName;
			this.fileUrl = fileUrl;
			// Must run after fileUrl is assigned, because it looks up the local path from that
			// field.
			refreshState();
		}
	}
	/**
	 * 用自带程序打开文件<br/>
	 * 如果文件尚未下载，则自动下载。
	 */
	public void openFile(Context context) {
		// A local copy is opened only when both checks pass; in every other case, including after
		// a failure, a download is queued with this view as the listener.
		if (state == STATE_DOWNLOADED && localPath != null) {
			FileUtil.openFile(localPath, fileName, context);
		} else {
			DownloadManager.getInstance().download(fileUrl, this);
		}
	}

	private void refreshState() {
		// A non-empty local path means a copy already exists, so the view starts as downloaded
		// without downloading again.
		localPath = HttpDownloader.getLocalPath(fileUrl);
		if (!TextUtils.isEmpty(localPath)) {
			setState(STATE_DOWNLOADED);
		} else {
			setState(STATE_UNDOWNLOADED);
		}
	}

	/*
	 * 文件下载完成
	 * 
	 * @see com.solvinia.android.http.download.LoadListener#onLoaded(java.lang.
	 * String, java.io.File)
	 */
	@Override
	public boolean onLoaded(String url, File target) {
        boolean valid = false;
        // Callbacks are matched against the current fileUrl. A callback for any other URL, such as
        // one requested before the view was rebound, is ignored.
        if (!TextUtils.isEmpty(fileUrl) && fileUrl.equals(url)) {
        	// Records the downloaded file's path so that a later openFile opens it directly.
        	this.localPath = target.getAbsolutePath();
            setState(STATE_DOWNLOADED);
            valid = true;
        }

        // True only when the callback matched this view's file.
        return valid;
    }

	/*
	 * 文件下载失败
	 * 
	 * @see
	 * com.solvinia.android.http.download.LoadListener#onError(java.lang.String,
	 * java.lang.Exception)
	 */
	@Override
	public void onError(String url, Exception e) {
        if (!TextUtils.isEmpty(fileUrl) && fileUrl.equals(url)) {
            // The toast tells a missing SD card apart from other failures; the exception itself is
            // not inspected.
            setState(STATE_FAILED);
			if (!AppContextHolder.isSdcardAvailable()) {			
				Toast.makeText(AppContextHolder.getContext(),
						AppContextHolder.getContext().getString(
								R.string.no_sdcard), Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(
						AppContextHolder.getContext(),
						AppContextHolder.getContext().getString(
								R.string.string_download_fail), Toast.LENGTH_SHORT)
						.show();
			}
        }
    }

	@Override
    public void onProgress(String url, int progress) {
        // A progress update for a URL that is not the current file is ignored.
        if (!TextUtils.isEmpty(fileUrl) && fileUrl.equals(url)) {
            // 更新下载进度
            setProgress(progress);
        }
    }

    @Override
    public void onStart(String url) {
        if (!TextUtils.isEmpty(fileUrl) && fileUrl.equals(url)) {
            setState(STATE_DOWNLOADING);
        } else {
            // A start for any other URL hides both the bar and the status view.
            setState(STATE_HIDDEN);
        }

    }

    @Override
    public String getUrl() {
        return this.fileUrl;
    }

    /**
     * Updates the bar and the status view together. The bar is visible only while downloading, and
     * every state except hidden keeps the status view visible.
     */
    private void setState(int state) {
        this.state = state;
        switch (this.state) {
        case STATE_HIDDEN:
            setVisibility(View.INVISIBLE);
            if (statusView != null) {
            	statusView.setVisibility(View.INVISIBLE);
            }
            break;

        case STATE_DOWNLOADING:
            setVisibility(View.VISIBLE);
            if (statusView != null) {
            	statusView.setVisibility(View.VISIBLE);
            	statusView.setText(R.string.file_state_downloading);
            }
            break;

        case STATE_DOWNLOADED:
            setVisibility(View.INVISIBLE);
            // Fills the bar even though it is hidden in this state.
            setProgress(100);
            if (statusView != null) {
            	statusView.setVisibility(View.VISIBLE);
            	statusView.setText(R.string.file_state_downloaded);
            }
            break;
            
        case STATE_UNDOWNLOADED:
        case STATE_FAILED:
        // Failure and any unknown value fall through to the undownloaded look, so a failed file
        // shows the same text as one never fetched.
        default:
            setVisibility(View.INVISIBLE);
            if (statusView != null) {
            	statusView.setVisibility(View.VISIBLE);
            	statusView.setText(sendMode ? R.string.file_state_undownload_send :
            		R.string.file_state_undownload);
            }
            break;
        }
    }

    @Override
    public void finalize() throws Throwable {
        try {
            // Unregisters from the download manager when the view is collected; errors are logged,
            // and super.finalize runs in every case.
            DownloadManager.getInstance().removeListener(this);
        } catch (Throwable e) {
            Logger.error(TAG, "Finalize: " + e.toString());
        } finally {
            super.finalize();
        }
    }
}

/*
 * Static helpers for an Android chat client: server and storage constants, error logging to
 * external storage, bitmap conversions, HTTP download and upload, file-name generation, keyboard
 * control and view flipping. The download methods build a path under the external storage
 * directory, check it with requireInside, then stream the HTTP body to disk. downLoadFile resumes
 * an interrupted transfer from a ".tp" file and renames it once its size matches the
 * Content-Length. Most failures are caught and passed to writeErrorLog, which writes a report
 * through saveFile into the warn directory. The sdState and sdDir fields are read once, when the
 * class is initialised.
 */
package com.solvinia.oa.costcontrol;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ViewAnimator;

import com.huhoochat.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Holds only static members, so every method is called on the class and shares the constant paths
 * and URLs below.
 */
public class AndroidUtils
{
	/**
	 * Chat server host and port; the port value 5222 is the standard XMPP client port.
	 */
	public static final String SERVER_IP = "ims.chatserver.example";
	public static final int SERVER_PORT = 5222;
	public static final String FILE_SERVER_IP = "cache.fileserver.example";
	public static final String RESOURCE = "android";

	/**
	 * These constants are not read by any method shown here; TAG is only used as the log tag in
	 * downLoadFile.
	 */
	public static final String SOLVINIA_NOTIFI = "notifi_solvinia_cn";
	private static final String TAG = "cn.solvinia.mobile.android.service.DownLoadTask";
	/**
	 * Each directory constant is relative and is always appended to sdDir's path (or the external
	 * storage directory) before use, e.g. sdDir "/storage/emulated/0" gives
	 * "/storage/emulated/0/SolviniaContorl/warn".
	 */
	public static final String REC_FILE_PATH = "/SolviniaContorl";
	public static final String CACHE_FILE_PATH = REC_FILE_PATH + "/cache";
	public static final String WARN_FILE_PATH = REC_FILE_PATH + "/warn";
	public static final String VCARD_FILE_PATH = REC_FILE_PATH + "/vcard";
	public static final String ERROR_FILE_PATH = REC_FILE_PATH + "/error";
	public static final String AUDIO_FILE_PATH = REC_FILE_PATH + "/audio";
	public static final String PIR_FILE_PATH = REC_FILE_PATH + "/pir";
	public static final String ATTACH_FILE_PATH = REC_FILE_PATH + "/attach";
	public static final String SEND_FILE_PATH = REC_FILE_PATH + "/upload";

	public static String pictureUrl = "http://" + FILE_SERVER_IP + "/img/";
	public static String pictureCacheUrl = "http://" + FILE_SERVER_IP + "/img2/";
	public static String uploadPicUrl = "http://" + FILE_SERVER_IP + "/QTService/";
	public static String uploadVoiceUrl = "http://" + FILE_SERVER_IP + "/QTService/offlinefiles.php";
	public static String offlineFileUrl = "http://" + FILE_SERVER_IP + "/OfflineFiles/";
	/**
	 * Read once when the class loads; deleteFile tests this stored value, so a card mounted or
	 * removed afterwards is not seen by it.
	 */
	public static String sdState = Environment.getExternalStorageState();
	public static File sdDir = Environment.getExternalStorageDirectory();

	/**
	 * Builds a report of the SDK level, the device model and the full stack trace, and writes it
	 * only when AndroidSDCard.isExistSDCard() returns true; any failure while doing so is
	 * swallowed, so logging never throws to the caller.
	 */
	public static void writeErrorLog(Exception exception)
	{
		try
		{
			exception.printStackTrace();
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			exception.printStackTrace(pw);
			String dataForm = "Version code is " + Build.VERSION.SDK_INT + "\n";
			String mod = "Model is " + Build.MODEL + "\n";
			String ret = dataForm + mod + sw.toString();
			// saveFile names the report by the current minute, so a second error in the same
			// minute replaces the first report.
			if (AndroidSDCard.isExistSDCard())
			{
				saveFile(ret, sdDir.getPath() + WARN_FILE_PATH);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Reads the storage state at call time, unlike the cached sdState field; any exception yields
	 * false.
	 */
	public static boolean isExistSDCard()
	{
		boolean bRet = false;
		try
		{
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				bRet = true;
			}
		}
		catch (Exception ex)
		{
		}
		return bRet;
	}

	/**
	 * The multiplication is done in long because blockSize is long. Example: 4096-byte blocks and
	 * 1,000,000 available blocks give 4,096,000,000 bytes, and integer division by 1024 twice
	 * returns 3906 MB.
	 */
	public static long getSDFreeSize()
	{
		// 取得sdcard文件路径
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 空闲的数据块的数量
		long freeBlocks = sf.getAvailableBlocks();
		// 返回SD卡空闲大小
		return freeBlocks * blockSize / 1024 / 1024; // 单位MB
	}

	/**
	 * 获取SD卡总大小
	 */
	public static long getSDAllSize()
	{
		// 取得sdcard文件路径
		File path = Environment.getExternalStorageDirectory();
		// Same arithmetic as getSDFreeSize but over every block, so the result counts space in use
		// as well; fractions of a megabyte are dropped.
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 获取所有数据块数
		long allBlocks = sf.getBlockCount();
		// 返回SD卡大小
		return allBlocks * blockSize / 1024 / 1024; // 单位MB
	}

	// 隐藏软键盘
	public static void hideKeyboard(Activity activity)
	{
		// The decor view's window token identifies the window whose keyboard is hidden, so no
		// particular focused field is needed.
		View view = activity.getWindow().getDecorView();
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null)
		{
			// The null check covers the case where the system service lookup returns nothing; then
			// the call does nothing.
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	// 显示键盘
	public static void showKeyboard(Activity activity, EditText k)
	{
		// showSoftInput acts on the given EditText; flag 0 asks for no special behaviour.
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null)
		{
			inputManager.showSoftInput(k, 0);
		}
	}

	// 获取im service 是否启动
	public static boolean isServiceRunning(Context context)
	{
		// Asks the system for up to Integer.MAX_VALUE running services and looks for one whose
		// class name equals the full ImService class name.
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
		if (!(serviceList.size() > 0))
		{
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++)
		{
			// The match is an exact string comparison, so a renamed or moved service class is
			// never found.
			if (serviceList.get(i).service.getClassName().equals("cn.solvinia.mobile.android.service.ImService"))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Delegates to the one-argument version, which takes the corner radius from the bitmap width.
	 */
	public static Bitmap toRoundCorner(Bitmap p, int roundPixels)
	{
		return toRoundCorner(p);
	}

	/**
	 * Draws an opaque rounded-rectangle mask on a transparent ARGB_8888 bitmap of the same size,
	 * then draws the source with SRC_IN so only source pixels inside the mask remain.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap)
	{
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		// Integer division happens before the float conversion: a width of 101 gives a radius of
		// 50. On a square bitmap this radius turns the rectangle into a circle, e.g. 100x100 gives
		// a circle of radius 50.
		final float roundPx = bitmap.getWidth() / 2;

		paint.setAntiAlias(true);
		// Clears the new bitmap to fully transparent, so pixels outside the mask stay transparent
		// after SRC_IN.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// The mask colour only matters through its alpha, because SRC_IN keeps the source colour
		// wherever the destination is opaque.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Returns the decoded image cropped by toRoundCorner, or null on any failure.
	 */
	public static Bitmap base64ToBitmap(String base64Data)
	{
		Bitmap bitmap = null;
		try
		{
			byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			// When decodeByteArray cannot decode the bytes it returns null, and toRoundCorner then
			// throws on getWidth; the catch logs this and returns null.
			bitmap = toRoundCorner(bitmap, 10);
		}
		catch (Exception e)
		{
			writeErrorLog(e);
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Scales both axes by the same factor, e.g. f = 0.5 turns a 200x100 bitmap into 100x50.
	 * Filtering is on, and null is returned on error.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, float f)
	{
		Bitmap bitmapOrg = null;
		try
		{
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale(f, f);
			// The matrix is applied to the whole source rectangle, so the output size is the
			// source size times f.
			bitmapOrg = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		}
		catch (Exception e)
		{
			writeErrorLog(e);
		}
		return bitmapOrg;
	}

	/**
	 * Returns null if compression or encoding throws.
	 */
	public static String bitmapToBase64(Bitmap bitmap)
	{
		String result = null;
		ByteArrayOutputStream baos = null;
		try
		{
			baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect; Base64.DEFAULT inserts line
			// breaks into long output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

			byte[] bitmapByte = baos.toByteArray();

			result = Base64.encodeToString(bitmapByte, Base64.DEFAULT);
		}
		catch (Exception e)
		{
			writeErrorLog(e);
		}
		return result;
	}

	// 读取图片文件到Bitmap
	public static Bitmap getImageDrawableZoom(Context context, String path)
	{
		Bitmap bitmap = null;
		try
		{
			// Requests a garbage collection before decoding, to make room for the bitmap.
			System.gc();
			Log.i("getImageDrawable", path);
			File f = new File(path);
			// File size in whole kilobytes. A missing file has length 0, so fs is 0 and the exists
			// check below skips decoding.
			long fs = f.length() / 1024l;
			if (f.exists() && f.length() > 0)
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Picks the sample size from the file size: for example, a 700 KB file gives fs =
				// 700, which is above 512 but not above 1024, so inSampleSize is 4 and the image
				// decodes at a quarter of its width and height.
				if (fs > 1024)
					options.inSampleSize = 8;
				else if (fs > 512)
					options.inSampleSize = 4;
				else if (fs > 256)
					options.inSampleSize = 2;
				else
					options.inSampleSize = 1;
				options.inJustDecodeBounds = false;

				Log.d("getimg", options.inSampleSize + "");
				bitmap = BitmapFactory.decodeFile(path, options);
			}
		}
		catch (Exception e)
		{
			writeErrorLog(e);
		}

		return bitmap;
	}

	// 读取图片文件到Drawable
	public static BitmapDrawable getImageDrawable(Context context, String path)
	{
		BitmapDrawable bd = null;
		try
		{
			Log.i("getImageDrawable", path);
			File f = new File(path);
			// A missing or empty file leaves bd null, and so does an exception, after it is
			// logged.
			if (f.exists() && f.length() > 0)
			{
				// Decodes at full resolution with no sampling, unlike getImageDrawableZoom.
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				bd = new BitmapDrawable(context.getResources(), bitmap);
			}
		}
		catch (Exception ex)
		{
			writeErrorLog(ex);
		}
		return bd;
	}

	// 文件是否存在
	public static boolean FileExist(String str)
	{
		File f = new File(str);

		// A zero-length file counts as absent, so downLoadFile treats an empty ".tp" file as a
		// fresh download.
		return f.exists() && (f.length() > 0);
	}

	// 文件大小
	private static long FileSize(String str)
	{
		File f = new File(str);
		return f.length();
	}

	/**
	 * Moves the file to its new name, then deletes the old path; the delete runs whether or not
	 * renameTo succeeded.
	 */
	private static void FileRename(String oldPathName, String newPathName)
	{
		File f = new File(oldPathName);
		f.renameTo(new File(newPathName));
		f.delete();
	}

	// 确认文件位于指定目录之内
	private static void requireInside(String dir, String name) throws IOException
	{
		// Canonical paths resolve "." and ".." segments and symbolic links before comparing. For
		// example, dir "/sdcard/SolviniaContorl" and name "../x" give target "/sdcard/x", which
		// lacks the prefix, so the method throws.
		String base = new File(dir + "/").getCanonicalPath();
		String target = new File(dir + "/" + name).getCanonicalPath();
		// The trailing separator stops a sibling such as "/sdcard/SolviniaContorlX/a" from
		// passing. An empty name resolves to the base itself, which lacks the trailing separator
		// and is also rejected.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!target.startsWith(prefix))
		{
			throw new IOException("Invalid file name: " + name);
		}
	}

	// 下载关闭流
	public static void close(BufferedInputStream bis, DataOutputStream dos, FileOutputStream fos)
	{
		// Only the streams that are non-null are closed.
		try
		{
			// Closing stops at the first IOException, so the remaining streams are then left open;
			// the exception is only printed.
			if (bis != null)
			{
				bis.close();
			}
			if (dos != null)
			{
				dos.close();
			}
			if (fos != null)
			{
				fos.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	// 下载文件
	public static String downLoadFile(String urlStr, String fileName)
	{
		// Returns the final path under REC_FILE_PATH, or null if the failure comes before the path
		// is checked. Data is written to a ".tp" file, which keeps the partial download between
		// calls.
		FileOutputStream fos = null;
		DataOutputStream dos = null;
		BufferedInputStream bis = null;
		String retName = null;
		String localFile = null;
		RandomAccessFile rliss = null;
		HttpURLConnection httpUrl = null;
		try
		{
			Log.i(TAG, urlStr);
			Log.d("flo", "fileName:" + fileName);
			String end = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
			Log.d("flo", "end:" + end);
			fileName = fileName + end;
			Log.d("flo", "1111fileName:" + fileName);
			// cache.mkdir creates a single level, so the directory is only created if the external
			// storage root already exists.
			String sdCard = Environment.getExternalStorageDirectory().getPath() + REC_FILE_PATH;
			File cache = new File(sdCard);
			if (!cache.exists())
			{
				cache.mkdir();
			}
			// Runs before any network access, so a rejected name throws, is logged, and leaves
			// retName null.
			requireInside(sdCard, fileName);
			retName = sdCard + "/" + fileName;
			localFile = retName;
			Log.d(TAG, retName);
			// Downloads go to the ".tp" name first; only a complete transfer is renamed to
			// retName.
			localFile = localFile + ".tp";
			long startTime = System.currentTimeMillis();
			byte[] buffer = new byte[1024];
			int ret = 0, len1 = -1;

			// contextLen is the total size reported by the server and fileSize the bytes already
			// held locally; both are 0 until set.
			long contextLen = 0, fileSize = 0;
			URL url = new URL(urlStr);
			URLConnection con = url.openConnection();
			try
			{
				// A missing Content-Length header makes parseLong throw; the catch below then logs
				// the error and the method returns the already-set retName. The first connection
				// is used only for this header and is disconnected before the real transfer.
				contextLen = Long.parseLong(con.getHeaderField("Content-Length"));
			}
			finally
			{
				((HttpURLConnection) con).disconnect();
			}
			// A second connection fetches the body, so that a Range header can be set on it before
			// the request is sent.
			url = new URL(urlStr);

			httpUrl = (HttpURLConnection) url.openConnection();

			// An existing non-empty ".tp" file means an earlier attempt stopped partway, so the
			// transfer resumes from its current length.
			if (FileExist(localFile))
			{ // 判断是否已下载
				Log.d(TAG, "文件续传中...");

				fileSize = FileSize(localFile);
				Log.d(TAG, "fileSize:" + fileSize);

				// Asks only for the bytes from fileSize to the end. For example, 40,000 bytes on
				// disk gives "bytes=40000-".
				httpUrl.setRequestProperty("RANGE", "bytes=" + fileSize + "-");
				httpUrl.setRequestProperty("Accept", "image/gif,image/x-xbitmap,application/msword,*/*");

				// Opening in "rw" mode and seeking to fileSize appends the new bytes after the
				// existing ones without truncating the file.
				rliss = new RandomAccessFile(localFile, "rw");
				rliss.seek(fileSize);

				bis = new BufferedInputStream(httpUrl.getInputStream());
				while ((ret = bis.read(buffer)) > 0)
				{
					rliss.write(buffer, 0, ret);
					// Progress is the whole file length as a percentage of contextLen; if
					// contextLen is 0, this integer division throws ArithmeticException and the
					// error is logged.
					int len = (int) (rliss.length() * 100 / contextLen);
					if (len > len1)
					{
						// Sleeps 100 ms each time the whole percentage rises, e.g. going from 41
						// to 42 percent, which throttles the read loop to at most about 100
						// pauses.
						Thread.sleep(100);
					}
					len1 = len;
				}
				Log.d(TAG, "文件续传接收完毕！");
			}
			else
			{
				fos = new FileOutputStream(localFile);
				dos = new DataOutputStream(fos);
				bis = new BufferedInputStream(httpUrl.getInputStream());
				Log.d(TAG, "正在接收文件...");
				int len = 0;
				while ((ret = bis.read(buffer)) > 0)
				{
					dos.write(buffer, 0, ret);
					len = (int) (dos.size() * 100 / contextLen);
					if (len > len1)
					{
						Thread.sleep(100);
					}
					len1 = len;
				}
			}
			Log.d(TAG, "共用时：" + ((System.currentTimeMillis() - startTime) / 1000));
			close(bis, dos, fos);

			if (rliss != null)
			{
				rliss.close();
			}
			Log.d(TAG, "localFile_bak:" + FileSize(localFile));
			// The rename happens only when the ".tp" size equals Content-Length; otherwise the
			// partial file stays so the next call can resume.
			if (FileSize(localFile) == contextLen)
			{
				FileRename(localFile, retName);
			}
		}
		catch (Exception ex)
		{
			writeErrorLog(ex);
		}
		finally
		{
			try
			{
				close(bis, dos, fos);
				if (rliss != null)
				{
					rliss.close();
				}
				if (httpUrl != null)
				{
					httpUrl.disconnect();
				}
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
		// retName is set as soon as the path passes requireInside, so it is returned even when the
		// transfer afterwards fails or is incomplete.
		return retName;
	}

	// 将Url指向的网页内容存储到文件
	public static String saveUrlAs(String url, String savePath, String fileName)
	{
		// result stays the empty string unless the whole body was copied; then it holds savePath
		// plus "/" plus fileName.
		DataOutputStream outSt = null;
		DataInputStream dataSt = null;
		HttpURLConnection conSt = null;
		String result = "";
		try
		{
			// 建目录
			File fdirectory = new File(savePath);
			if (!fdirectory.exists())
			{
				fdirectory.mkdirs();
			}
			URL httpUrl = new URL(url);
			URLConnection con = null;
			con = httpUrl.openConnection();
			conSt = (HttpURLConnection) con;
			// getInputStream sends the request here; an HTTP error status makes it throw, so no
			// output file is created.
			InputStream stream = conSt.getInputStream();
			// The name is checked only after the connection is open; a rejected name still passes
			// through finally, which disconnects it.
			requireInside(savePath, fileName);
			dataSt = new DataInputStream(stream);
			outSt = new DataOutputStream(new FileOutputStream(savePath + "/" + fileName));

			byte[] buffer = new byte[10240];
			int ret = 0;
			while ((ret = dataSt.read(buffer)) > 0)
			{
				Log.i("saveUrlAs", ret + "");
				outSt.write(buffer, 0, ret);
			}

			// Set only after the read loop ends normally, so a read or write error leaves result
			// empty while a partly written file can remain.
			result = savePath + "/" + fileName;
		}
		catch (Exception ex)
		{
			writeErrorLog(ex);
		}
		finally
		{
			try
			{
				if (outSt != null)
				{
					outSt.close();
				}
				if (dataSt != null)
				{
					dataSt.close();
				}
				if (conSt != null)
				{
					conSt.disconnect();
				}
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
		return result;
	}

	// 将Url指向的网页内容存储到文件，通过Handler返回下载进度
	public static String saveUrlAs(String url, String fileName, Handler handler)
	{
		DataOutputStream outSt = null;
		DataInputStream dataSt = null;
		HttpURLConnection conSt = null;
		String result = "";
		try
		{
			// 建目录
			String sdCard = sdDir.getPath() + ATTACH_FILE_PATH;
			Log.d("flo", "sdCard:" + sdCard);
			File fdirectory = new File(sdCard);
			if (!fdirectory.exists())
			{
				fdirectory.mkdirs();
			}
			URL httpUrl = new URL(url);
			URLConnection con = null;
			con = httpUrl.openConnection();
			conSt = (HttpURLConnection) con;
			InputStream stream = conSt.getInputStream();
			// Writes into the attach directory under sdDir; the name is checked against it before
			// the output file is created.
			requireInside(sdCard, fileName);
			dataSt = new DataInputStream(stream);
			outSt = new DataOutputStream(new FileOutputStream(sdCard + "/" + fileName));

			byte[] buffer = new byte[10240];
			int ret = 0;
			while ((ret = dataSt.read(buffer)) > 0)
			{
				Log.i("saveUrlAs", ret + "");
				outSt.write(buffer, 0, ret);
				// 控制下载进度更新
				Message sndmsg = new Message();
				Bundle data = new Bundle();
				// Each message carries only this chunk's byte count under "pg" with what = 0, so a
				// receiver must add the values to track the total. A null handler throws after the
				// first chunk is written, and the method then returns "".
				data.putInt("pg", ret);
				sndmsg.setData(data);
				sndmsg.what = 0;
				handler.sendMessage(sndmsg);
			}

			// Returns just the file name, not the full path, unlike the other saveUrlAs overload.
			result = fileName;
		}
		catch (Exception ex)
		{
			writeErrorLog(ex);
		}
		finally
		{
			try
			{
				if (outSt != null)
				{
					outSt.close();
				}
				if (dataSt != null)
				{
					dataSt.close();
				}
				if (conSt != null)
				{
					conSt.disconnect();
				}
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
		return result;
	}

	// 将Url指向的网页内容存储到文件
	public static String saveAttachAs(String url, String res) throws Exception
	{
		// Creates the attach directory, but writes to res exactly as given, with no requireInside
		// check, so res must be a complete, writable path.
		DataOutputStream outSt = null;
		DataInputStream dataSt = null;
		HttpURLConnection conSt = null;
		String result = "";
		try
		{
			// 建目录
			String sdCard = sdDir.getPath() + ATTACH_FILE_PATH;
			Log.d("flo", "saveAttachAs--path==>>>" + sdCard);
			File fdirectory = new File(sdCard);
			if (!fdirectory.exists())
			{
				fdirectory.mkdirs();
			}
			URL httpUrl = new URL(url);
			URLConnection con = null;
			con = httpUrl.openConnection();
			conSt = (HttpURLConnection) con;
			InputStream stream = conSt.getInputStream();
			dataSt = new DataInputStream(stream);
			outSt = new DataOutputStream(new FileOutputStream(res));

			byte[] buffer = new byte[10240];
			int ret = 0;
			while ((ret = dataSt.read(buffer)) > 0)
			{
				Log.i("saveUrlAs", ret + "");
				outSt.write(buffer, 0, ret);
			}

			outSt.close();
			dataSt.close();
			conSt.disconnect();
			// The streams are closed here and again in finally; a second close of these streams is
			// allowed.
			result = res;
		}
		catch (Exception ex)
		{
			writeErrorLog(ex);
		}
		finally
		{
			try
			{
				if (outSt != null)
				{
					outSt.close();
				}
				if (dataSt != null)
				{
					dataSt.close();
				}
				if (conSt != null)
				{
					conSt.disconnect();
				}
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
		return result;
	}

	public static String getPicUrl(String oUrl)
	{
		String url = oUrl;
		// Replaces everything from the last dot onward. For example, "a/b.png" becomes
		// "a/b_mobile.jpg"; a name with no dot, or whose only dot is its first character, is
		// returned unchanged.
		int dotIndex = url.lastIndexOf(".");
		if (dotIndex > 0)
		{
			url = url.substring(0, dotIndex) + "_mobile.jpg";
		}
		return url;
	}

	public static String getFileName()
	{
		// Locale.CHINA fixes the digits and format symbols regardless of the device locale.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.FFFF", Locale.CHINA);
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		// Every "-", space, ":" and "." produced by the pattern becomes "_", so only the ".jpg"
		// suffix keeps a dot.
		return df.format(ts).replace("-", "_").replace(" ", "_").replace(":", "_").replace(".", "_") + ".jpg";
	}

	public static String getFileName(String from, String to)
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.FFFF", Locale.CHINA);
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		// Keeps only the part before "@" of each address, e.g. "user1@host" and "user2@host" give
		// "user1_to_user2_" followed by the timestamp.
		return from.split("@")[0] + "_to_" + to.split("@")[0] + "_"
				+ df.format(ts).replace("-", "_").replace(" ", "_").replace(":", "_").replace(".", "_") + ".jpg";
	}

	public static String getFileName(String from, String to, String end)
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.FFFF", Locale.CHINA);
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		return from.split("@")[0] + "_to_" + to.split("@")[0] + "_"
				+ df.format(ts).replace("-", "_").replace(" ", "_").replace(":", "_").replace(".", "_") + end;
	}

	public static String getFileName(String end)
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.FFFF", Locale.CHINA);
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		return df.format(ts).replace("-", "_").replace(" ", "_").replace(":", "_").replace(".", "_") + end;
	}

	// 保存图片文件
	public static String saveBitmap2file(Bitmap bmp, String name)
	{
		// Returns the saved PNG path on success, or null if there is no SD card, compression fails
		// or an exception is thrown.
		OutputStream stream = null;
		try
		{
			if (AndroidSDCard.isExistSDCard())
			{
				File vCardp = new File(sdDir.getPath() + VCARD_FILE_PATH);
				if (!vCardp.exists())
				{
					// mkdir creates only the last level, so this works only when the REC_FILE_PATH
					// directory already exists.
					vCardp.mkdir();
				}
				Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
				String filePath = sdDir.getPath() + VCARD_FILE_PATH + "/" + name;
				stream = new FileOutputStream(filePath);

				// PNG ignores the quality value; compress returns false when the bitmap cannot be
				// written.
				boolean ret = bmp.compress(format, 100, stream);
				if (ret)
					return filePath;
				else
					return null;
			}
		}
		catch (Exception e)
		{
			writeErrorLog(e);
		}
		finally
		{
			try
			{
				// When the SD card check fails, stream is still null; the NullPointerException
				// here is caught and printed.
				stream.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

	// 附件上传
	public static String uploadFile(String localUrl, String remoteUrl, int type)
	{
		// Returns remoteUrl on HTTP 200 and null for any other status or error.
		String url = null;
		File file = null;
		try
		{
			file = new File(localUrl);
			// Type 0 posts to the picture service with jpg type and the local file size; type 1
			// posts to the voice script. Any other type leaves url null.
			switch (type)
			{
				case 0:
					url = AndroidUtils.uploadPicUrl + "?filename=" + remoteUrl + "&filetype=jpg&filezize="
							+ file.length();
					break;
				case 1:
					url = AndroidUtils.uploadVoiceUrl + "?filename=" + remoteUrl;
					break;
				default:
					break;
			}
			Log.i("upload", url + "\n" + localUrl);
			HttpPost post = new HttpPost(url);
			HttpClient client = new DefaultHttpClient();
			FileEntity entity = new FileEntity(file, "binary/octet-stream");
			post.setEntity(entity);
			HttpResponse response = client.execute(post);
			// Only status 200 counts as success; any other status falls through to the final
			// return of null.
			if (response.getStatusLine().getStatusCode() == 200)
			{
				Log.d("上传成功", response.getStatusLine().getStatusCode() + "");
				return remoteUrl;
			}
		}
		catch (Exception ex)
		{
			writeErrorLog(ex);
			return null;
		}
		return null;
	}

	// 通过Uri获取图片的实际路径
	public static String getRealPathFromURI(Activity activity, Uri contentUri)
	{
		Cursor cursor = null;
		String result = "";
		try
		{
			String[] proj = { MediaStore.Images.Media.DATA };
			// managedQuery ties the cursor to the Activity, which then manages its life.
			cursor = activity.managedQuery(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// On an empty cursor moveToFirst returns false and getString throws; the catch logs it
			// and "" is returned.
			cursor.moveToFirst();
			result = cursor.getString(column_index);
		}
		catch (Exception ex)
		{
			writeErrorLog(ex);
		}
		finally
		{
			// Below API 14 the cursor is closed here; on later levels it is left to the Activity
			// that manages it.
			if (Integer.parseInt(Build.VERSION.SDK) < 14)
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}
		return result;
	}

	// 删除文件，文件夹则递归删除其中的文件
	public static void deleteFile(File file)
	{
		// Uses the sdState cached at class load, not the current storage state.
		if (sdState.equals(Environment.MEDIA_MOUNTED))
		{ // 判断sd卡是否存在
			if (file.exists())
			{ // 文件是否存在
				if (file.isFile())
				{
					file.delete();
				}
				else if (file.isDirectory())
				{ // 否则如果它是一个目录
					// Files under a directory are deleted recursively, but no directory itself is
					// deleted, so the folder tree remains.
					File files[] = file.listFiles(); // 获取该文件夹内的所有文件

					for (int i = 0; i < files.length; i++)
					{ // 遍历
						Log.i(i + "", files[i].getPath());
						deleteFile(files[i]); // 递归
					}
				}
			}
		}
	}

	public static void filpNext(ViewAnimator animator, Context context)
	{
		// The animations are set before showNext, so they apply to this transition: the new child
		// enters and the old one leaves on the left-push animations.
		animator.setInAnimation(context, R.anim.push_left_in);
		animator.setOutAnimation(context, R.anim.push_left_out);
		animator.setPersistentDrawingCache(ViewAnimator.PERSISTENT_ALL_CACHES);
		animator.showNext();
	}

	public static void filpPrevious(ViewAnimator animator, Context context)
	{
		animator.setInAnimation(context, R.anim.push_right_in);
		animator.setOutAnimation(context, R.anim.push_right_out);
		animator.setPersistentDrawingCache(ViewAnimator.PERSISTENT_ALL_CACHES);
		animator.showPrevious();
	}

	/**
	 * 复制单个文件
	 * 
	 * @param source
	 *            原文件
	 * @param target
	 *            复制后的文件
	 * @param deleteExisting
	 *            目标文件存在时是否先删除
	 */
	public static void copyfile(File source, File target, Boolean deleteExisting)
	{
		int byteread = 0; // 读取的字节数
		InputStream in = null;
		OutputStream out = null;
		try
		{
			// Copies only when the source is an existing, readable regular file; otherwise the
			// method does nothing and reports nothing.
			if (source.exists() && source.isFile() && source.canRead())
			{
				// A target with no parent component makes getParentFile return null; the resulting
				// exception is logged and nothing is copied.
				File newpath = target.getParentFile();
				if (!newpath.exists())
				{
					target.getParentFile().mkdirs();
				}

				// When deleteExisting is false the target is still truncated by FileOutputStream. A null
				// deleteExisting throws on unboxing, and the error is logged.
				if (target.exists() && deleteExisting == true)
				{ // 文件存在时
					target.delete();
				}

				in = new FileInputStream(source);
				out = new FileOutputStream(target);
				byte[] buffer = new byte[10240];
				while ((byteread = in.read(buffer)) > 0)
				{
					out.write(buffer, 0, byteread);
				}
				in.close();
				out.close();
			}
		}
		catch (Exception e)
		{
			writeErrorLog(e);
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}

	// 写日志文件
	public static void saveFile(String text, String filePath)
	{
		OutputStream outSt = null;
		try
		{
			// Names the file by the current minute, e.g. "201501011230.txt"; FileOutputStream
			// truncates, so a second call in the same minute replaces that file.
			SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmm");
			Date cDate = new Date();
			String fileName = sf.format(cDate) + ".txt";
			File fdirectory = new File(filePath);
			if (!fdirectory.exists())
			{
				fdirectory.mkdirs();
			}
			// mkdirs above creates any missing parent directories first, so this open does not
			// fail on a fresh card. The text is encoded with the platform default charset.
			outSt = new FileOutputStream(filePath + "/" + fileName);
			outSt.write(text.getBytes());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if (outSt != null)
				{
					outSt.close();
				}
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
	}
}

/*
 * Static file helpers: formatting sizes, looking up a type from an extension, opening a file in
 * another app, re-encoding images as JPEG, hashing, copying and appending through FileChannel,
 * choosing app folders, HTTP download and reading assets. Shared state is two static maps.
 * UNIT_LABELS is filled in the static block, and TYPE_BY_EXTENSION is created and filled on the
 * first getFileType call. copyFile(String, ...) sends a plain path to the File-based copyFile and
 * an address to downloadFile, then reports the result to a Handler. The four directory getters all
 * go through getAppDir, which creates the folder. Most helpers log errors and return false, null
 * or ""; the hashing and channel copy methods throw IOException instead.
 */
package com.solvinia.android.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.solvinia.android.ResourceIds;
import com.solvinia.android.app.AppConfig;
import com.solvinia.android.websocket.codec.BytesCodec;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件处理工具类
 * 
 */
public class FileUtil {
    
    public static final String EXT_TXT = ".txt";
    public static final String EXT_ZIP = ".zip";
    public static final String EXT_RAR = ".rar";
    public static final String EXT_MP4 = ".mp4";
    public static final String EXT_HTML = ".html";
    private static final int UNIT_BYTE = 0;
    private static final int UNIT_KB = 1;
    private static final int UNIT_MB = 2;
    private static final int UNIT_GB = 3;
    public static final int TYPE_NONE = 0;
    public static final int TYPE_DOC = 1;
    public static final int TYPE_JPG = 2;
    public static final int TYPE_GIF = 3;
    public static final int TYPE_PNG = 4;
    public static final int TYPE_PDF = 5;
    public static final int TYPE_PPT = 6;
    public static final int TYPE_RTF = 7;
    public static final int TYPE_TXT = 8;
    public static final int TYPE_XLS = 9;
    public static final int TYPE_ZIP = 10;
    public static final int TYPE_RAR = 11;
    public static final int TYPE_MP4 = 12;
    public static final int TYPE_HTML = 13;
    /**
     * The keys are the number of times formatSize divided by 1024: 0 is B, 1 is KB, 2 is M and 3
     * is G.
     */
    private static SparseArray<String> UNIT_LABELS;
    
    public static final String EXT_JPG = ".jpg";
    public static final String EXT_JPEG = ".jpeg";
    public static final String EXT_GIF = ".gif";
    public static final String EXT_PNG = ".png";
    public static final String EXT_PDF = ".pdf";
    public static final String EXT_DOC = ".doc";
    public static final String EXT_DOCX = ".docx";
    public static final String EXT_PPT = ".ppt";
    public static final String EXT_PPTX = ".pptx";
    public static final String EXT_XLS = ".xls";
    public static final String EXT_XLSX = ".xlsx";
    public static final String EXT_RTF = ".rtf";
    /**
     * This map is null until the first getFileType call. Its keys are lowercase extensions that
     * include the dot.
     */
    private static Map<String, Integer> TYPE_BY_EXTENSION;
    
    static {
        UNIT_LABELS = new SparseArray<String>();
        UNIT_LABELS.put( UNIT_BYTE, "B" );
        UNIT_LABELS.put( UNIT_KB, "KB" );
        UNIT_LABELS.put( UNIT_MB, "M" );
        UNIT_LABELS.put( UNIT_GB, "G" );
    }

    /**
     * Divides by 1024 while the value is at least 1024, rounding half-up to scale digits each
     * time. For 1536 bytes at scale 2: 1536 becomes 1.50 with index 1, giving "1.50KB".
     */
    public static String formatSize( long length, int scale ) {

        int index = UNIT_BYTE;
        BigDecimal bdLength = new BigDecimal( length );
        BigDecimal the1024 = new BigDecimal( 1024 );
        while( bdLength.compareTo( the1024 ) >= 0 ) {
            bdLength = bdLength.divide( the1024, scale, BigDecimal.ROUND_HALF_UP );
            index++;
        }
        bdLength = bdLength.setScale( scale, BigDecimal.ROUND_HALF_UP );

        // Zero, and any negative length, returns the localized zero_size string instead of a
        // number.
        if( bdLength.doubleValue() <= 0 ) {
            return AppContextHolder.getContext()
                    .getResources()
                    .getString( ResourceIds.StringRes.zero_size );
        }

        return bdLength.toString() + UNIT_LABELS.get( index );
    }

    public static String formatSize( long length ) {

        // Two decimal places by default, so 500 gives "500.00B".
        return formatSize( length, 2 );
    }

    /**
     * This method expects TYPE_BY_EXTENSION to exist already, since it only puts into it;
     * getFileType creates the map before calling it.
     */
    public static void initExtensionTypes() {

        TYPE_BY_EXTENSION.put( EXT_JPG, TYPE_JPG );
        TYPE_BY_EXTENSION.put( EXT_JPEG, TYPE_JPG );
        TYPE_BY_EXTENSION.put( EXT_GIF, TYPE_GIF );
        TYPE_BY_EXTENSION.put( EXT_PNG, TYPE_PNG );
        TYPE_BY_EXTENSION.put( EXT_PDF, TYPE_PDF );
        TYPE_BY_EXTENSION.put( EXT_DOC, TYPE_DOC );
        // Several extensions share one type: .docx maps to TYPE_DOC, .pptx to TYPE_PPT and .xlsx
        // to TYPE_XLS.
        TYPE_BY_EXTENSION.put( EXT_DOCX, TYPE_DOC );
        TYPE_BY_EXTENSION.put( EXT_PPT, TYPE_PPT );
        TYPE_BY_EXTENSION.put( EXT_PPTX, TYPE_PPT );
        TYPE_BY_EXTENSION.put( EXT_XLS, TYPE_XLS );
        TYPE_BY_EXTENSION.put( EXT_XLSX, TYPE_XLS );
        TYPE_BY_EXTENSION.put( EXT_RTF, TYPE_RTF );
        TYPE_BY_EXTENSION.put( EXT_TXT, TYPE_TXT );
        TYPE_BY_EXTENSION.put( EXT_ZIP, TYPE_ZIP );
        TYPE_BY_EXTENSION.put( EXT_RAR, TYPE_RAR );
        TYPE_BY_EXTENSION.put( EXT_HTML, TYPE_HTML );
        TYPE_BY_EXTENSION.put( EXT_MP4, TYPE_MP4 );
    }

    public static int getFileType( String filename ) {

        // For "Report.PDF" this gives ".PDF". A name with no dot comes back whole, matches no key
        // and yields TYPE_NONE.
        String ext = getExtension( filename, true );

        if( TYPE_BY_EXTENSION == null ) {
            TYPE_BY_EXTENSION = new HashMap<String, Integer>();
            initExtensionTypes();
        }

        // The extension is lowercased, so ".PDF" finds the ".pdf" entry.
        Integer type = TYPE_BY_EXTENSION.get( ext.toLowerCase() );
        if( type == null ) {
            return TYPE_NONE;
        }
        return type;
    }

    public static String getExtension( String filename, boolean withDot ) {

        // Null and empty names come back unchanged.
        if( filename == null || filename.length() <= 0 ) {
            return filename;
        }
        int dot = filename.lastIndexOf( '.' );
        // If there is no dot, or the dot is the last character as in "a.", the whole name comes
        // back. Only the last dot counts, so "a.tar.gz" gives ".gz".
        if( dot <= -1 || dot >= (filename.length() - 1) ) {
            return filename;
        }
        return withDot ? filename.substring( dot ) : filename.substring( dot + 1 );
    }
    
    /**
     * <p>打开文件.</p>
     * @param path 文件路径
     * @param fullName 文件名
     */
    public static void openFile(String path, String fullName, Context context) {
		// A null path does nothing at all.
		if (path != null) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			File file = new File(path);
			Uri data = Uri.fromFile(file);
			String extension = getExtension(fullName, false);
			String mimeTypes = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			if (!TextUtils.isEmpty(mimeTypes)) {
				intent.setDataAndType(data, mimeTypes);
			} else {
				intent.setDataAndType(data, "*/*");
			}

			try {
                context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
			    Toast.makeText(context, context.getString(ResourceIds.StringRes.no_app_to_open_file), Toast.LENGTH_SHORT).show();
			}
		}
	}
    
    public static String stripFilePrefix(String path) {
        String newPath = path;
        if (path.startsWith("file://")) {
            newPath = path.replace("file://", "");
        }
        return newPath;
    }
    
    public static boolean isGif(String filepath) {
        InputStream in = null;
        try {
            boolean result = false;
            String gifHeader = "";
            in = new FileInputStream(filepath);
            byte[] buff = new byte[3];
            // A file shorter than three bytes leaves zero bytes in the buffer, so it never reads
            // as "GIF".
            in.read(buff, 0, 3);
            
            gifHeader = new String(buff);
            
            if("GIF".equals(gifHeader)) {
                result = true;
            }
            return result;
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
    }
    
    // Falls back to the given href when the cache path cannot be built
    public static String getCachePath(String href) {
        String cachePath = href;
        try {
            String cacheDir = AppConfig.getCacheDirPath();
            cachePath = cacheDir + File.separator + BytesCodec.encodeWithOptions(href.getBytes(), 16);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cachePath;
    }
    

    /**
     * <p>Resize the image file.</p>
     * @param oldFile 原始文件
     * @param newFile 缓存文件
     * @param maxSize 图片最大尺寸
     */
    public static void resizeImageFile(File oldFile, File newFile, 
            int maxSize){
        try {
            // If decoding gives null, no file is written. Any exception is printed and swallowed.
            Bitmap mBitmap = ImageUtil.decodeFile(oldFile, maxSize);
            if (null != mBitmap) {
                saveBitmap(mBitmap, newFile, maxSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * <p>Save bitmap.</p> 
     * @param bitmap the bitmap.
     * @param file the file.
     * @param maxSize the max pixels.
     */
    public static void saveBitmap(Bitmap bitmap, File file, int maxSize){
        
        try {
            
            OutputStream out = new FileOutputStream(file);
            try {
                // The bitmap is always written as JPEG at quality 75, whatever the target file's
                // extension.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
                out.flush();
            } finally {
                out.close();
            }
            // The bitmap is recycled after writing, so callers must not draw it again.
            bitmap.recycle();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * <p>Compress the image file.</p>
     * @param oldFile 源文件
     * @param newFile 缓存文件
     */
    public static void compressImageFile(Context context, File oldFile, File newFile){
        
        // A null or missing source file does nothing.
        if (null != oldFile && oldFile.exists()) {
            
            try { 
                
                Bitmap bitmap = ImageUtil.decodeFile(oldFile);
                if (null != bitmap) {
                    saveBitmap(bitmap, newFile, 1280);
                    bitmap.recycle();
                } else {
                    // When a plain decode gives null, the method retries through resizeImageFile
                    // with a 1280 limit.
                    resizeImageFile(oldFile, newFile, 1280);
                }
                
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    public static String getFileSha1(File file)
            throws OutOfMemoryError, IOException {

        // The stream is opened before the try, so a missing file throws to the caller without
        // touching the finally block.
        FileInputStream input = new FileInputStream(file);

        // Construct a sha1 hash builder
        MessageDigest sha;
        try {
            sha = MessageDigest.getInstance("SHA-1");

            byte[] buffer = new byte[10240];
            // The file is read in 10 KB chunks until read reports no more bytes.
            for (;;) {
                int read = input.read(buffer);

                if (read <= 0) {
                    break;
                }

                sha.update(buffer, 0, read);
            }

            // The digest is written as lowercase hex by this class's toHexString.
            return toHexString(sha.digest());
        } catch (NoSuchAlgorithmException e) {
            Log.w("getFileSha1->NoSuchAlgorithmException###", e.toString());
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            Log.w("getFileSha1->OutOfMemoryError###", e.toString());
            e.printStackTrace();
            // OutOfMemoryError is logged and rethrown. Only a missing SHA-1 algorithm reaches the
            // null return below.
            throw e;
        } finally {
            input.close();
        }

        return null;
    }

    /**
     * Lowercase and zero-padded: bytes 5 and -16 give "05f0". CryptoUtil.toHexString gives the
     * same digits in uppercase.
     */
    public static String toHexString(byte[] bytes) {

        String retVal = "";
        for (int i = 0; i < bytes.length; i++) {

            String temp = Integer.toHexString(0xFF & bytes[i]);
            if (temp.length() == 1) {
                retVal += "0" + temp;
            } else {
                retVal += temp;
            }
        }

        return retVal;
    }
    /**
     * <p>
     * Append file.
     * </p>
     * 
     * @param srcFile
     * @param destFile
     * @param offset
     * @throws java.io.IOException
     */
    public static void appendFile(final String srcFile, final long offset, final String destFile) throws IOException {
        File src = new File(srcFile);
        File dest = new File(destFile);

        appendFile(src, offset, dest);
    }

    /**
     * <p>
     * Append file.
     * </p>
     * 
     * @param srcFile
     * @param destFile
     * @param offset
     * @throws java.io.IOException
     */
    public static void appendFile(final File srcFile, final long offset, final File destFile) throws IOException {

        // Appending into a directory is refused before the source is opened.
        if (destFile.exists() && destFile.isDirectory()) {
            throw new IOException("Destination '" + destFile + "' exists but is a directory");
        }

        RandomAccessFile raf = new RandomAccessFile(srcFile, "r");
        FileOutputStream fos = null;
        FileChannel input = null;
        FileChannel output  = null;
        try {
            long start = offset;
            long length = raf.length();
            // An offset past the end of the source writes nothing. An offset equal to the length
            // still opens the destination but copies zero bytes.
            if (start > length) {
                return;
            }

            // Seeking the RandomAccessFile also moves its channel's position; transferTo below
            // reads from the explicit position pos.
            raf.seek(start);
            // Append mode keeps the destination's existing bytes; the source tail is written after
            // them.
            fos = new FileOutputStream(destFile, true);

            input = raf.getChannel();
            output = fos.getChannel();

            final long size = length;
            long pos = start;
            long count;
            while (pos < size) {
                // Copies at most 4096 bytes per call. For a 10000-byte source at offset 4000, that
                // is 4096 and then 1904 bytes.
                count = (size - pos) > (4L * 1024L) ? (4L * 1024L) : size - pos;
                // transferTo may move fewer bytes than asked, so pos grows by the count actually
                // moved.
                pos += input.transferTo(pos, count, output);
            }
        } finally {
            if (output != null) {
                // force(true) pushes the written data and metadata to the device before the
                // channel closes.
                output.force(true);
                output.close();
            }
            if (fos != null) {
                fos.flush();
                fos.close();
            }
            if (input != null) {
                input.close();
            }
            if (raf != null) {
                raf.close();
            }
        }

    }

    /**
     * 复制文件
     * 
     * @param srcFile
     * @param destFile
     * @throws java.io.IOException
     */
    public static void copyFile(final File srcFile, final File destFile) throws IOException {
        // A destination that is a directory is refused before anything is opened.
        if (destFile.exists() && destFile.isDirectory()) {
            throw new IOException("Destination '" + destFile + "' exists but is a directory");
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel input = null;
        FileChannel output  = null;
        try {
            fis = new FileInputStream(srcFile);
            // Opening without append truncates any existing destination file.
            fos = new FileOutputStream(destFile);
            input = fis.getChannel();
            output = fos.getChannel();
            long size = input.size();
            long pos = 0;
            long count = 0;

            while (pos < size) {
                count = (size - pos) > (4L * 1024L) ? (4L * 1024L) : size - pos;
                // transferFrom writes at position pos in the destination, so source and
                // destination offsets stay equal.
                pos += output.transferFrom(input, pos, count);
            }
        } finally {
            if (output != null) {
                output.force(true);
                output.close();
            }
            if (fos != null) {
                fos.flush();
                fos.close();
            }
            if (input != null) {
                input.close();
            }
            if (fis != null) {
                fis.close();
            }
        }

        // The final length check turns a short copy into an IOException.
        if (srcFile.length() != destFile.length()) {
            throw new IOException("Failed to copy full contents from '" + srcFile + "' to '" + destFile + "'");
        }
    }

    /** Folder on external storage, or in the app's files when there is none; created if missing. */
    private static String getAppDir(Context context, String name) {
        // Uses a package-named folder on external storage when AppContextHolder reports a card,
        // and internal app files otherwise.
        File base = AppContextHolder.isSdcardAvailable()
                ? new File(Environment.getExternalStorageDirectory(), context.getPackageName())
                : context.getFilesDir();
        File dir = new File(base, name);
        if (!dir.exists()) {
            // The mkdirs result is not checked, so the path is returned even if creation failed.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** Where attachments are downloaded. */
    public static String getDownloadDir(Context context) {
        return getAppDir(context, "download");
    }

    /** Where pictures the user saves from chat go. */
    public static String getSaveDir(Context context) {
        return getAppDir(context, "save");
    }

    /** Where camera shots are written. */
    public static String getPhotoDir(Context context) {
        return getAppDir(context, "photo");
    }

    public static String getTempDir(Context context) {
        return getAppDir(context, "temp");
    }

    /**
     * Downloads url into dir/fileName over HTTP GET. Blocks, so call it off the main thread.
     * Returns false, leaving no file, when the server does not answer 200 or the transfer fails.
     */
    public static boolean downloadFile(String url, String dir, String fileName) {
        File file = new File(dir, fileName);
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            // Creates the target folder first, since FileOutputStream cannot create missing
            // parents.
            new File(dir).mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            // A non-200 status returns before the file is opened, so nothing is written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Closing inside the try means a failed close is caught and the file deleted. Setting
            // out to null keeps the finally block from closing it a second time.
            out.close();
            out = null;
            return true;
        } catch (IOException e) {
            Log.w("FileUtil", "download failed: " + url, e);
            // A partly written file is removed on any I/O failure.
            file.delete();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (conn != null) {
                // The connection is released on every path, including the non-200 return.
                conn.disconnect();
            }
        }
    }

    /**
     * Copies the file at srcPath, or fetches it when srcPath is an address such as
     * "http://host/img/a.jpg", to dir + fileName (fileName may start with '/'). Then sends
     * handler a message with what 1 and obj the new path, or what 0 when the copy fails.
     */
    public static void copyFile(String srcPath, String dir, String fileName, Handler handler) {
        // With dir "/data/x", "a.jpg" and "/a.jpg" both give "/data/x/a.jpg".
        String destPath = fileName.startsWith("/") ? dir + fileName : dir + "/" + fileName;
        // Obtaining the message with the handler sets its target, which sendToTarget needs to
        // deliver it.
        Message msg = Message.obtain(handler);
        try {
            // Any source containing "://" is downloaded; anything else is copied as a local path.
            if (!srcPath.contains("://")) {
                copyFile(new File(srcPath), new File(destPath));
            } else if (!downloadFile(srcPath, dir, fileName)) {
                // Turning a false download result into an IOException lets both branches share one
                // failure path that sets what to 0.
                throw new IOException("not fetched");
            }
            msg.what = 1;
            msg.obj = destPath;
        } catch (IOException e) {
            Log.w("FileUtil", "copy failed: " + srcPath, e);
            msg.what = 0;
        }
        msg.sendToTarget();
    }

    /** Text of an asset file read as UTF-8, or "" when it cannot be read. */
    public static String readText(String assetName) {
        InputStream in = null;
        try {
            in = AppContextHolder.getContext().getAssets().open(assetName);
            // The asset is decoded as UTF-8 whatever the platform default charset is.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // A '\n' follows every line, including the last, so the result always ends in a
                // newline unless the asset is empty.
                sb.append(line).append('\n');
            }
            return sb.toString();
        } catch (IOException e) {
            Log.w("FileUtil", "cannot read " + assetName, e);
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Null is ignored and close failures are dropped, so cleanup in a finally block cannot throw.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}

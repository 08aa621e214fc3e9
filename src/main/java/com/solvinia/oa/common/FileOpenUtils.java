package com.solvinia.oa.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;

/**
 * Opens a local file in another app, picking the viewer by the MIME type mapped from the file's
 * extension.
 */
public class FileOpenUtils {

    /**
     * Keys are lower-case extensions that include the leading dot, because lookups lower-case the
     * text from the last dot onward. New keys must follow that form.
     */
    private static HashMap<String, String> MIME_TYPES = new HashMap<String, String>();

    static {
        MIME_TYPES.put(".3gp", "video/3gpp");
        MIME_TYPES.put(".apk", "application/vnd.android.package-archive");
        MIME_TYPES.put(".asf", "video/x-ms-asf");
        MIME_TYPES.put(".avi", "video/x-msvideo");
        MIME_TYPES.put(".bmp", "image/bmp");
        MIME_TYPES.put(".c", "text/plain");
        MIME_TYPES.put(".conf", "text/plain");
        MIME_TYPES.put(".cpp", "text/plain");
        MIME_TYPES.put(".doc", "application/msword");
        MIME_TYPES.put(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIME_TYPES.put(".xls", "application/vnd.ms-excel");
        MIME_TYPES.put(".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIME_TYPES.put(".gif", "image/gif");
        MIME_TYPES.put(".htm", "text/html");
        MIME_TYPES.put(".html", "text/html");
        MIME_TYPES.put(".java", "text/plain");
        MIME_TYPES.put(".jpeg", "image/jpeg");
        MIME_TYPES.put(".jpg", "image/jpeg");
        MIME_TYPES.put(".log", "text/plain");
        MIME_TYPES.put(".m3u", "audio/x-mpegurl");
        MIME_TYPES.put(".m4a", "audio/mp4a-latm");
        MIME_TYPES.put(".m4b", "audio/mp4a-latm");
        MIME_TYPES.put(".m4p", "audio/mp4a-latm");
        MIME_TYPES.put(".m4u", "video/vnd.mpegurl");
        MIME_TYPES.put(".m4v", "video/x-m4v");
        MIME_TYPES.put(".mov", "video/quicktime");
        MIME_TYPES.put(".mp2", "audio/x-mpeg");
        MIME_TYPES.put(".mp3", "audio/x-mpeg");
        MIME_TYPES.put(".mp4", "video/mp4");
        MIME_TYPES.put(".mpe", "video/mpeg");
        MIME_TYPES.put(".mpeg", "video/mpeg");
        MIME_TYPES.put(".mpg", "video/mpeg");
        MIME_TYPES.put(".mpg4", "video/mp4");
        MIME_TYPES.put(".mpga", "audio/mpeg");
        MIME_TYPES.put(".ogg", "audio/ogg");
        MIME_TYPES.put(".pdf", "application/pdf");
        MIME_TYPES.put(".png", "image/png");
        MIME_TYPES.put(".pps", "application/vnd.ms-powerpoint");
        MIME_TYPES.put(".ppt", "application/vnd.ms-powerpoint");
        MIME_TYPES.put(".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        MIME_TYPES.put(".prop", "text/plain");
        MIME_TYPES.put(".rc", "text/plain");
        MIME_TYPES.put(".sh", "text/plain");
        MIME_TYPES.put(".txt", "text/plain");
        MIME_TYPES.put(".wav", "audio/x-wav");
        MIME_TYPES.put(".wma", "audio/x-ms-wma");
        MIME_TYPES.put(".wmv", "video/x-ms-wmv");
        MIME_TYPES.put(".wps", "application/vnd.ms-works");
        MIME_TYPES.put(".xml", "text/plain");
        MIME_TYPES.put("", "*/*");
    }

    /**
     * 打开文件. <br>
     * <br>
     * <p/>
     * 根据文件后缀名查找对应的MIME类型，找到了就以该类型打开；
     * 找不到时提示不支持打开此类附件，本机没有可打开的软件时也给出提示.
     *
     * @param file
     * @param context
     */
    public static void openFile(Context context, File file) {

        try {
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(android.content.Intent.ACTION_VIEW);

            Log.i("fileopen", "openFile: filename" + file.toString());
            String type = getMimeType(file);
            if (type.equals("*/*")) {
                Log.i("fileopen", "openFile: false");
                Toast.makeText(context,"不支持打开此类附件.",Toast.LENGTH_LONG).show();
            } else {
                intent.setDataAndType(Uri.fromFile(file), type);
                context.startActivity(intent);
            }
            ;
        } catch (ActivityNotFoundException error) {

            // startActivity throws this when no installed app handles ACTION_VIEW for the type.
            Toast.makeText(context, "本机未安装此类软件", Toast.LENGTH_LONG).show();

        }
    }

    private static String getMimeType(File file) {
        String type = null;
        String fileName = file.getName();

        // 获取文件后缀名拓展名的position
        int position = fileName.lastIndexOf(".");
        if (position < 0) {
            type = MIME_TYPES.get("");
        } else {
            // 获取文件后缀名toLowerCase表示字符全部变成小写
            String ext = fileName.substring(position, fileName.length()).toLowerCase();
            Log.i("fileopen", "getMIMEType:" + ext);
            if (ext != "") {
                type = MIME_TYPES.get(ext);
                if (null == type) {
                    type = "*/*";
                }
            } else {
                type = "*/*";
            }
        }
        return type;
    }

    /**
     * Returns true only when the lower-cased extension after the last dot is a key in MIME_TYPES.
     * Unlike getMimeType, a name without a dot gives false rather than falling back to the empty
     * key. A trailing dot, as in "file.", gives "." and so false.
     */
    public static boolean isOpenable(String fileName) {
        // 获取文件后缀名拓展名的position
        int position = fileName.lastIndexOf(".");
        if (position < 0) {
            return false;
        } else {
            // 获取文件后缀名toLowerCase表示字符全部变成小写
            String ext = fileName.substring(position, fileName.length()).toLowerCase();
            Log.i("fileopen", "isOpenable:" + ext);
            if (ext != "") {
                String type = MIME_TYPES.get(ext);
                if (null != type) {
                    return true;
                }
            } else {
                return false;
            }
        }
        return false;
    }
}

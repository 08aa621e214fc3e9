/*
 * Finishes a message after its attachments upload by replacing each local path in the message's
 * items with the matching UploadFile's server URL. When the first item has type 2, the local file
 * is also copied into the image cache under its thumbnail name, the photo loader is given the
 * server URL, and the message row is updated by id. Afterwards updateMessage runs and 0 is
 * returned; -1 is returned as soon as one object fails.
 */
package com.solvinia.chat.http.request;

import android.provider.BaseColumns;
import android.text.TextUtils;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.http.PhotoLoader;
import com.solvinia.android.http.converter.ItemHandler;
import com.solvinia.android.util.FileUtil;
import com.solvinia.chat.bean.UploadFile;
import com.solvinia.chat.bean.chat.Message;
import com.solvinia.chat.bean.chat.MsgItem;
import com.solvinia.chat.processor.MessageProcessor;
import com.solvinia.chat.ui.widget.load.LoadableImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.List;

public class MessageAttachmentUploadTask extends ItemHandler<Message> {

    @Override
    public int process(Message o, List<Object> objs) throws Exception {
        // When o, its item list or objs is null or empty the loop is skipped, and updateMessage
        // below still runs with o as given.
        if (o != null && o.getMsgFragList() != null && objs != null && !objs.isEmpty()) {
            for (Object obj : objs) {
                if (obj instanceof UploadFile) {
                    if (replaceLocalPath(o.getMsgFragList(), (UploadFile) obj)) {
                        // UI_ 给图片生成本地缓存的缩略图
                        if (o.getMsgFragList().size() > 0
                                && o.getMsgFragList().get(0).getItemType() == 2) {
                            String filePathName = FileUtil.getCachePath("img/"
                                    + LoadableImageView.toThumbnailUrl(((UploadFile) obj).getFileServerUrl()));
                            copyFile(((UploadFile) obj).getFilePath(), filePathName);
                            PhotoLoader.getInstance().load(((UploadFile) obj).getFileServerUrl(), null);

                            // 更新数据到数据库
                            ProcessorRegistry.getOrCreateProcessor(MessageProcessor.class).update(o,
                                    BaseColumns._ID + "=?",
                                    new String[] { String.valueOf(o.getId()) });
                        }
                    }
                    else {
                        // Returning here skips updateMessage, though items swapped for earlier
                        // objects stay changed in memory.
                        return -1;
                    }
                } else {
                    return -1;
                }
            }
        }

        ProcessorRegistry.getOrCreateProcessor(MessageProcessor.class).updateMessage(o, false);

        return 0;
    }

    public void copyFile(String srcPath, String dstPath) throws IOException {

        // Copies into dstPath plus ".tmp" and renames only after the transfer, so a file appears
        // at dstPath only once the copy has returned.
        File orifile = new File(dstPath + ".tmp");
        // Opening and closing the source before the try makes a missing source throw
        // FileNotFoundException to the caller before any temporary file is created.
        new FileInputStream(srcPath).close();
        OutputStream os = null;
        FileChannel in = null;
        FileChannel out = null;
        try {
            File orifile_dir = orifile.getParentFile();
            if (!orifile_dir.exists()) orifile_dir.mkdirs();
            orifile.createNewFile();

            // 创建FileChannel
            in = new FileInputStream(srcPath).getChannel();
            out = new FileOutputStream(orifile).getChannel();

            // 从输入通道对象中写入到另一个输出的out中去
            in.transferTo(0, in.size(), out);
            if (orifile.exists()) orifile.renameTo(new File(dstPath));
            in.close();
            out.close();

        } catch (FileNotFoundException fne) {
            fne.printStackTrace();
        } catch (IOException e) {
            // IO errors raised after the source check are printed here and not passed to the
            // caller.
            e.printStackTrace();
        } finally {
            if (null != in) {
                // Channels already closed in the try are closed again here, which FileChannel
                // treats as a no-op.
                in.close();
            }
            if (null != out) {
                out.close();
            }
            if (null != os) {
                os.close();
            }
        }

    }

    private static boolean replaceLocalPath(List<MsgItem> items, UploadFile uploadFile) {
        // Only the first item whose data exactly equals the local path is replaced; an empty
        // server URL or no match returns false.
        if (!TextUtils.isEmpty(uploadFile.getFileServerUrl())) {
            for (MsgItem item : items) {
                if (!TextUtils.isEmpty(item.getData()) && item.getData().equals(uploadFile.getFilePath())) {
                    item.setData(uploadFile.getFileServerUrl());
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Class<? extends Object> getType() {
        return Message.class;
    }
}

/*
 * Reports whether external storage is mounted, and its free and total size, using StatFs on the
 * external storage directory. Sizes are block count times block size, cut down to whole megabytes
 * by integer division: 262144 free blocks of 4096 bytes are 1073741824 bytes, which gives 1024.
 */
package com.solvinia.oa.costcontrol;

import android.os.Environment;
import android.os.StatFs;

/**
 * SD卡状态与空间查询
 */
public class AndroidSDCard {

    /**
     * 判断是否存在sd卡
     */
    public static boolean isExistSDCard() {
        // Any exception from the state query leaves the result false.
        boolean exist = false;
        try {
            exist = Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
        }
        return exist;
    }

    /**
     * 获得SD卡剩余空间(MB)
     */
    public static long getSDFreeSize() {
        // 取得SD卡文件路径
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // 获取单个数据块的大小(Byte)
        long blockSize = fs.getBlockSize();
        // 空闲的数据块的数量
        long freeBlocks = fs.getAvailableBlocks();
        // 返回SD卡空闲大小
        return freeBlocks * blockSize / 1024 / 1024;
    }

    /**
     * 获得sd卡总的空间(MB)
     */
    public static long getSDAllSize() {
        // 取得SD卡文件路径
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // 获取单个数据块的大小(Byte)
        long blockSize = fs.getBlockSize();
        // 获取所有数据块数
        long allBlocks = fs.getBlockCount();
        // 返回SD卡大小
        return allBlocks * blockSize / 1024 / 1024;
    }


}

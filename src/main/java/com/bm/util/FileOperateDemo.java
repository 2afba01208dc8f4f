/*
 * Deletes a file by the given name in the external download folder. Returns false if it isn't a
 * regular file or the delete fails.
 */
package com.bm.util;

import android.os.Environment;

import java.io.File;

/**
 * 删除下载的歌曲文件（/gulubala/download/<文件名>）。
 */
public class FileOperateDemo {

    public static boolean deleteFile(String fileName) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/gulubala/download/" + fileName);
        return file.isFile() && file.delete();
    }
}

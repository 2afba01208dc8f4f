/*
 * Tells whether a named file exists in one of the app's folders under external storage, and
 * measures or empties folders. root prefixes the external storage path to a folder. The exists
 * checks add .mp3 for greetings and .png for pictures; download and cache names are used as given.
 */
package com.garteren.tool;

import android.os.Environment;

import java.io.File;

/**
 * 本地文件：下载的歌曲在 /gulubala/download，缓存的歌曲在 /gulubala/cache，
 * 图片在 /gulubala/pictures，问候语在 /glbl（都在外部存储下）。
 */
public class FileUtil {

    private static File root(String dir) {
        // Plain string joining, so dir must begin with a slash.
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + dir);
    }

    public static boolean isFileHave(String name) {
        return new File(root("/gulubala/download/"), name).exists();
    }

    public static boolean isFileHaveForCache(String name) {
        return new File(root("/gulubala/cache/"), name).exists();
    }

    public static boolean isFileHaveGLBL(String name) {
        return new File(root("/glbl/"), name + ".mp3").exists();
    }

    public static boolean isFileHavePics(String name) {
        return new File(root("/gulubala/pictures/"), name + ".png").exists();
    }

    /** 缓存的图片与下载的图片同在 /gulubala/pictures。 */
    public static boolean isFileHavePicsForCache(String name) {
        return isFileHavePics(name);
    }

    /** 文件或文件夹的大小，单位 MB。 */
    public static Double getSize(File file) {
        // For example, 3,145,728 bytes gives 3.0.
        return bytes(file) / 1024.0 / 1024.0;
    }

    private static long bytes(File file) {
        // A file gives its length; a folder gives the recursive sum of its children.
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        // listFiles returns null for a path that is not a readable folder, which then counts as 0
        // bytes.
        if (children != null) {
            for (File child : children) {
                total += bytes(child);
            }
        }
        return total;
    }

    /** 删除文件夹里的所有文件，文件夹本身保留。 */
    public static void delAllFile(String path) {
        File[] children = new File(path).listFiles();
        // A missing path or one that is not a folder leaves nothing to do.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // The subfolder is emptied first because File.delete fails on a folder that is not
                // empty. After that the subfolder itself is removed.
                delAllFile(child.getAbsolutePath());
            }
            child.delete();
        }
    }
}

/*
 * Keeps strings on disk, one file per key, in an ACache folder under the cache directory of the
 * application context first passed to get. Each file is named by the key's hashCode. put writes
 * the value as UTF-8, and getAsString reads the whole file back.
 */
package com.bm.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 简单的磁盘缓存：每个键一个文件，放在应用缓存目录的 ACache 下。
 */
public class ACache {

    private static ACache instance;
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        // Creates the folder at construction so later writes can open files in it.
        dir.mkdirs();
    }

    public static synchronized ACache get(Context context) {
        if (instance == null) {
            instance = new ACache(new File(context.getApplicationContext().getCacheDir(), "ACache"));
        }
        return instance;
    }

    private File file(String key) {
        return new File(dir, String.valueOf(key.hashCode()));
    }

    public void put(String key, String value) {
        try {
            FileOutputStream out = new FileOutputStream(file(key));
            try {
                out.write(value.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A failed write is only logged, and the caller isn't told.
            e.printStackTrace();
        }
    }

    /** 没有缓存时返回 null */
    public String getAsString(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try {
            byte[] data = new byte[(int) f.length()];
            FileInputStream in = new FileInputStream(f);
            try {
                int off = 0, n;
                // Stops once the buffer holds the file's length or read returns nothing more.
                while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                    off += n;
                }
            } finally {
                in.close();
            }
            return new String(data, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public boolean remove(String key) {
        // Returns false when no file exists for the key.
        return file(key).delete();
    }
}

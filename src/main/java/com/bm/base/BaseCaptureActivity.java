/*
 * Gets a local image path from the camera or the gallery and hands it to the subclass's
 * onPhotoTaked. takePhoto creates a timestamped target file in the external cache and asks the
 * camera to write into it through a FileProvider uri; pickPhoto opens the image picker.
 * onActivityResult tells the two apart by request code, and for a gallery result it first copies
 * the content into a new cache file. The camera target path is kept across recreation through the
 * saved instance state.
 */
package com.bm.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.bm.app.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 能拍照或从相册选图的页面：拿到图片后把本地文件路径交给 onPhotoTaked。
 */
public abstract class BaseCaptureActivity extends BaseActivity {

    private static final int TAKE_PHOTO = 1001;
    private static final int PICK_PHOTO = 1002;
    private File photoFile;

    /** 拍照 */
    protected void takePhoto() {
        photoFile = newPhotoFile();
        // The authority must equal the package name plus ".fileprovider"; getUriForFile throws if
        // no provider is registered under it.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Grants the camera app write access to the uri, so it can store the photo in the target
        // file.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, TAKE_PHOTO);
    }

    /** 从相册选 */
    protected void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, PICK_PHOTO);
    }

    /** 拍照时页面可能被系统回收重建：记下照片文件，回来时还能找到 */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photoFile", photoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The key is present only when takePhoto ran before the state was saved, so a null path
        // leaves photoFile as it is.
        String path = savedInstanceState.getString("photoFile");
        if (path != null) {
            photoFile = new File(path);
        }
    }

    private File newPhotoFile() {
        // The file name is "photo_" plus the current time in milliseconds plus ".jpg", which keeps
        // successive captures apart.
        return new File(getExternalCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results end here without calling onPhotoTaked.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The image is read from the file prepared in takePhoto, not from the returned intent.
        if (requestCode == TAKE_PHOTO && photoFile != null) {
            onPhotoTaked(photoFile.getAbsolutePath());
        } else if (requestCode == PICK_PHOTO && data != null && data.getData() != null) {
            // 相册给的是 content 地址，先复制成本地文件
            File file = newPhotoFile();
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    // Copies in 8 KB chunks. read returns -1 at the end, and returns 0 only for an
                    // empty buffer, so "> 0" ends the loop at end of stream.
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    // Both streams are closed even when a read or write fails. The IOException
                    // then reaches the catch, which shows a toast instead of calling onPhotoTaked.
                    in.close();
                    out.close();
                }
                onPhotoTaked(file.getAbsolutePath());
            } catch (IOException e) {
                App.toast("读取图片失败");
            }
        }
    }

    /** 拍好或选好的图片的本地路径 */
    protected abstract void onPhotoTaked(String photoPath);
}

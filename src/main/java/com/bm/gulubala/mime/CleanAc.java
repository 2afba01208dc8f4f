/*
 * Shows the combined size of two cache folders and asks for confirmation in a
 * ThreeButtonCleanDialog. On confirmation it deletes the folders' contents and recomputes the
 * size. The dialog is built once in onCreate and reused by every click.
 */
package com.bm.gulubala.mime;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.dialog.ThreeButtonCleanDialog;
import com.bm.gulubala.R;
import com.garteren.tool.FileUtil;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 清除缓存：清空设置页所计算的缓存歌曲和图片两个文件夹。
 */
public class CleanAc extends BaseActivity {

    /**
     * Both paths are under the external storage root, with a trailing slash.
     */
    private final String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gulubala/cache/";
    private final String picturesDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gulubala/pictures/";
    private TextView tv_size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.ac_clean);
        setTitleName("清除缓存");
        tv_size = findTextViewById(R.id.tv_size);
        showSize();
        final ThreeButtonCleanDialog dialog = new ThreeButtonCleanDialog(this).setTwoButtonText("确定清除缓存?")
                .setFirstButtonText("清除").setBtn1Listener(new View.OnClickListener() {
                    public void onClick(View v) {
                        FileUtil.delAllFile(cacheDir);
                        FileUtil.delAllFile(picturesDir);
                        // Recomputed after deletion, so the label shows what remains.
                        showSize();
                        App.toast("清除成功");
                    }
                }).autoHide();
        findViewById(R.id.tv_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });
    }

    private void showSize() {
        double size = FileUtil.getSize(new File(cacheDir)) + FileUtil.getSize(new File(picturesDir));
        // Formatted with two decimals: a sum of 3.456 shows as 3.46MB, and empty folders show
        // 0.00MB.
        tv_size.setText(new DecimalFormat("0.00").format(size) + "MB");
    }
}

/*
 * Supplies image rows for a list of AdvmentInfo banners. getView sizes each image to 72% of the
 * display width at a height of 0.37 times that width, with a 12dp left margin. If a local picture
 * exists under the hash code of the image path, that file is loaded from external storage.
 * Otherwise the remote path with a size suffix is loaded, and a background thread passes that URL
 * and the hash to DownLoadUtils.downloadPic.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bm.app.App;
import com.bm.entity.AdvmentInfo;
import com.bm.gulubala.R;
import com.bm.util.DownLoadUtils;
import com.bm.util.Util;
import com.garteren.tool.FileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ClubsItemAdapter extends BaseAdapter {
    public static final String TAG = "ClubsItemAdapter";
    private Context mContext;
    private ArrayList<AdvmentInfo> mClubsItemModelList;

    public ClubsItemAdapter(Context context, ArrayList<AdvmentInfo> ClubsItemModels) {
        mContext = context;
        mClubsItemModelList = ClubsItemModels;
    }

    @Override
    public int getCount() {
        return mClubsItemModelList.size();
    }

    @Override
    public AdvmentInfo getItem(int position) {
        return mClubsItemModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        AdvmentInfo clubsItemModel = mClubsItemModelList.get(position);
        // attachmentFilepath must be non-null, because its hashCode is used below to name and find
        // the local file.
        final String clubImagePath = clubsItemModel.attachmentFilepath;
        ViewHolder viewHolder = null;
        // 如果缓存convertView为空，则需要创建View
        if (itemView == null) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.index_hot_activity, null);
            viewHolder = new ViewHolder();
            viewHolder.clubsImageView = (ImageView) itemView.findViewById(R.id.clubs_imageview);
            itemView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) itemView.getTag();
        // The size is recomputed on every bind. For example, a display 1080 pixels wide gives
        // 777.6 by 287.712, which is truncated to 777 by 287 pixels.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        double width = wm.getDefaultDisplay().getWidth() * 0.72;
        double heght = width * 0.37;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) width, (int) heght);
        layoutParams.leftMargin = Util.dp2px(12, mContext);
        viewHolder.clubsImageView.setLayoutParams(layoutParams);
        // Stores the model under a dedicated tag key, separate from the plain tag that holds the
        // ViewHolder.
        itemView.setTag(R.id.tag_clubsitem, clubsItemModel);
        // 加载图片
        if (FileUtil.isFileHavePics(String.valueOf(clubImagePath.hashCode()))) {
            ImageLoader.getInstance().displayImage("file:///" + Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/gulubala/pictures/" + clubImagePath.hashCode() + ".png", viewHolder.clubsImageView, App.getInstance().getSongImageOptions());
        } else {
            // Each bind of a row without a local copy starts another download thread. The thread
            // gets the suffixed URL and the hash code joined by a semicolon.
            ImageLoader.getInstance().displayImage(clubImagePath + "!w730h240", viewHolder.clubsImageView, App.getInstance().getbImageOptions());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DownLoadUtils.downloadPic(clubImagePath + "!w730h240" + ";" + clubImagePath.hashCode());
                }
            }).start();
        }
        // The image path doubles as the image's content description.
        viewHolder.clubsImageView.setContentDescription(clubImagePath);
        return itemView;
    }

    /**
     * 可复用缓存View的容器类
     */
    private class ViewHolder {
        /**
         * Only the banner image is held, since the row has no other bound views.
         */
        ImageView clubsImageView;
    }
}

/*
 * Binds playlist search results to list rows using a view holder. The first time, a row is
 * inflated and its three views are cached in the tag; reused rows take the cached views instead.
 * Each bind sets the title, the count-and-creator line and the cover image from the entity at that
 * position.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.base.BaseAd;
import com.bm.entity.SongEntity;
import com.bm.gulubala.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 搜索结果里的歌单：封面、名称、歌曲数和创建人。
 */
public class SeachGDAdapter extends BaseAd<SongEntity> {

    public SeachGDAdapter(Context context, List<SongEntity> list) {
        setActivity(context, list);
    }

    @Override
    protected View setConvertView(View convertView, int position) {
        ItemView itemView;
        if (convertView == null) {
            itemView = new ItemView();
            // Inflated with a null parent, so the row root's own layout params are dropped and the
            // list applies its defaults.
            convertView = mInflater.inflate(R.layout.base_item_seach_gd, null);
            itemView.img_cover = (ImageView) convertView.findViewById(R.id.base_gd_cover);
            itemView.tv_title = (TextView) convertView.findViewById(R.id.base_gd_title);
            itemView.tv_info = (TextView) convertView.findViewById(R.id.base_gd_info);
            convertView.setTag(itemView);
        } else {
            itemView = (ItemView) convertView.getTag();
        }
        SongEntity entity = mList.get(position);
        itemView.tv_title.setText(getNullData(entity.songlistTitle));
        // A missing or non-numeric count shows as 0 and a missing nickname as empty text; for
        // example, count "12" with a null nickname gives "12首  by ".
        itemView.tv_info.setText(getNullIntData(entity.songlistDetailsCount) + "首  by " + getNullData(entity.userNickname));
        ImageLoader.getInstance().displayImage(entity.songlistCoverLink, itemView.img_cover,
                App.getInstance().getSongSheetImageOptions());
        return convertView;
    }

    class ItemView {
        ImageView img_cover;
        TextView tv_title, tv_info;
    }
}

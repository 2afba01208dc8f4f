/*
 * Binds each song-list entry to a row of the item_add_song layout: a cover image loaded through
 * ImageLoader, the list title, and the song count followed by a unit suffix. Row views are
 * recycled through a holder stored in the view's tag, so the findViewById lookups run once per
 * inflated row.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.base.BaseAd;
import com.bm.entity.SongSheetEntity;
import com.bm.gulubala.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 歌单列表适配器
 */

public class AddSongListAdapter extends BaseAd<SongSheetEntity> {

    /**
     * Passes the context and list to the base class through setActivity; setConvertView later
     * reads rows from the inherited mList and inflates with the inherited mInflater.
     */
    public AddSongListAdapter(Context activity, List<SongSheetEntity> list) {
        super.setActivity(activity, list);
    }

    @Override
    protected View setConvertView(View convertView, int position) {
        ItemView itemView;

        // A new row is inflated only when no recycled view is offered; its holder is stored as the
        // tag so that reuse skips the lookups.
        if (convertView == null) {
            itemView = new ItemView();
            convertView = mInflater.inflate(R.layout.item_add_song, null);
            itemView.tv_songName = (TextView) convertView.findViewById(R.id.tv_songName);
            itemView.tv_songNumber = (TextView) convertView.findViewById(R.id.tv_songNumber);
            itemView.img_rankingLogo = (ImageView) convertView.findViewById(R.id.img_rankingLogo);
            convertView.setTag(itemView);

        } else {
            itemView = (ItemView) convertView.getTag();
        }

        SongSheetEntity data = mList.get(position);

        // The cover is requested on every bind, with no tag check, so a recycled row always gets
        // the current entry's image.
        ImageLoader.getInstance().displayImage(data.songlistCoverLink,
                itemView.img_rankingLogo, App.getInstance().getSongSheetImageOptions());
        itemView.tv_songName.setText(getNullData(data.songlistTitle));
        itemView.tv_songNumber.setText(getNullData(data.songCount)+"首");


        return convertView;
    }

    class ItemView {

        private TextView tv_songName;// 歌单名称
        private TextView tv_songNumber;// 歌单歌曲数
        private ImageView img_rankingLogo;// 图片
    }
}

/*
 * A read-only variant of the song-sheet row. It binds the title, the cover and the song count for
 * each SongSheetEntity and has no buttons or callbacks.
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

public class MySongCAdapter extends BaseAd<SongSheetEntity> {
    public MySongCAdapter(Context context, List<SongSheetEntity> list) {
        setActivity(context,list);
    }
    @Override
    protected View setConvertView(View convertView, int position) {
        ItemView itemHolder = null;
        if(convertView==null){
            itemHolder = new ItemView();
            convertView = mInflater.inflate(R.layout.item_my_c_song, null);
            itemHolder.tvSongName = (TextView) convertView.findViewById(R.id.tv_songName);
            itemHolder.tv_songCount = (TextView) convertView.findViewById(R.id.tv_songCount);
            itemHolder.img_songLogo = (ImageView) convertView.findViewById(R.id.img_songLogo);
            convertView.setTag(itemHolder);
        }else{
            itemHolder = (ItemView) convertView.getTag();
        }
        // There is no empty-list check here, unlike MySongAdapter, so position must index an
        // existing entry of mList.
        SongSheetEntity entity = mList.get(position);
        itemHolder.tvSongName.setText(getNullData(entity.songlistTitle));
        // The same tag check as MySongAdapter prevents reloading an unchanged cover; a null link
        // always reloads.
        if(entity.songlistCoverLink == null || !entity.songlistCoverLink.equals(itemHolder.img_songLogo.getTag())){//使用它图片不会闪动
            ImageLoader.getInstance().displayImage(entity.songlistCoverLink, itemHolder.img_songLogo, App.getInstance().getSongSheetImageOptions());
            itemHolder.img_songLogo.setTag(entity.songlistCoverLink);
         }
        // The count is whatever getNullIntData returns for songCount, followed by the unit 首.
        itemHolder.tv_songCount.setText(getNullIntData(entity.songCount)+"首");
        return convertView;
    }

    class ItemView {
        private TextView tvSongName;
        private TextView tv_songCount;
        private ImageView img_songLogo;

    }
}

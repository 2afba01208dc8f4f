/*
 * Binds each SongSheetEntity to a swipeable song-sheet row that shows a title, a cover and a song
 * count. Rows whose songlistCategoryId is 0 hide the edit and delete buttons. On other rows these
 * buttons show, and tapping one closes the swipe menu before calling firstClick or twoClick on
 * CeHuaClick. Tapping the row content calls onItemClick. All three pass the row position, and
 * setCeHuaClick should be called before any tap.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.base.BaseAd;
import com.bm.entity.SongSheetEntity;
import com.bm.gulubala.R;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MySongAdapter extends BaseAd<SongSheetEntity> {
    public MySongAdapter(Context context, List<SongSheetEntity> list) {
        // No context field is declared in this class; the context that notifi passes comes from
        // BaseAd.
        setActivity(context,list);
    }
    /**
     * Swaps in a new list and redraws.
     */
    public void notifi(List<SongSheetEntity> list){
        setActivity(context,list);
        notifyDataSetChanged();
    }

    @Override
    protected View setConvertView(View convertView, final int position) {
        ItemView itemHolder = null;
        if(convertView==null){
            itemHolder = new ItemView();
            convertView = mInflater.inflate(R.layout.item_my_song, null);
            itemHolder.tvSongName = (TextView) convertView.findViewById(R.id.tv_songName);
            itemHolder.tv_songCount = (TextView) convertView.findViewById(R.id.tv_songCount);
            itemHolder.img_songLogo = (ImageView) convertView.findViewById(R.id.img_songLogo);
            itemHolder.iv_bj = (ImageView) convertView.findViewById(R.id.iv_bj);
            itemHolder.iv_sc = (ImageView) convertView.findViewById(R.id.iv_sc);
            itemHolder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
            itemHolder.sml = (SwipeMenuLayout) convertView.findViewById(R.id.sml);
            convertView.setTag(itemHolder);
        }else{
            itemHolder = (ItemView) convertView.getTag();
        }
        // A null or empty list leaves the view unbound.
        if(mList!=null&&mList.size()>0){
            final SongSheetEntity entity =  mList.get(position);
            itemHolder.tvSongName.setText(getNullData(entity.songlistTitle));
            // The cover is reloaded only when its link changes, which stops flicker; a null cover
            // link is always reloaded.
            if(entity.songlistCoverLink==null||!entity.songlistCoverLink.equals(itemHolder.img_songLogo.getTag())){//使用它图片不会闪动
                ImageLoader.getInstance().displayImage(entity.songlistCoverLink, itemHolder.img_songLogo, App.getInstance().getSongSheetImageOptions());
                itemHolder.img_songLogo.setTag(entity.songlistCoverLink);
            }
            itemHolder.tv_songCount.setText(getNullIntData(entity.songCount)+"首");
        // Category 0 rows get no edit or delete buttons; their hidden views cannot be tapped while
        // GONE.
        if ("0".equals(entity.songlistCategoryId)){
            itemHolder.iv_bj.setVisibility(View.GONE);
            itemHolder.iv_sc.setVisibility(View.GONE);
        }else{
            itemHolder.iv_bj.setVisibility(View.VISIBLE);
            itemHolder.iv_sc.setVisibility(View.VISIBLE);
            // A final copy of the holder lets the listeners reach this row's swipe layout.
            final ItemView itemHolder2 = itemHolder;
            itemHolder.iv_bj.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The swipe menu is closed before the callback runs.
                    itemHolder2.sml.quickClose();
                    ceHuaClick.firstClick(position);//编辑歌单
                }
            });
            itemHolder.iv_sc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemHolder2.sml.quickClose();
                    ceHuaClick.twoClick(position);//删除
                }
            });
        }
            // The content listener is set on every row, including category 0 rows.
            itemHolder.ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ceHuaClick.onItemClick(position);
                }
            });

        }
        return convertView;
    }

    class ItemView {
        private TextView tvSongName;
        private TextView tv_songCount;
        private ImageView img_songLogo;
        private ImageView iv_bj;
        private ImageView iv_sc;
        private LinearLayout ll_content;
        private SwipeMenuLayout sml;
    }
    /**
     * Receives edit, delete and item taps; it is null until setCeHuaClick is called.
     */
    CeHuaClick ceHuaClick;

    public void setCeHuaClick(CeHuaClick ceHuaClick) {
        this.ceHuaClick = ceHuaClick;
    }

    public interface CeHuaClick{//侧滑
        void firstClick(int postion);

        void twoClick(int postion);
        void onItemClick(int postion);
    }


}

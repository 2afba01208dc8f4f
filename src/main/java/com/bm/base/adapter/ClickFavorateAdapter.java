/*
 * Fills the rows of a ListView from a list of like entries through BaseAd, which supplies
 * mInflater and mList after the constructor hands the list over with setActivity. Each row shows
 * the liker's avatar, name and time string, followed by either a fixed deleted-comment notice or
 * the comment text after a fixed label. Tapping the avatar or the name starts OthersPersonAc with
 * the liker's fromid passed as the string extra "targetUserId".
 */
package com.bm.base.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.base.BaseAd;
import com.bm.entity.ClickLikeEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.mime.OthersPersonAc;
import com.garteren.widget.RoundImageView60dip;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的点赞数据适配器
 */
public class ClickFavorateAdapter extends BaseAd<ClickLikeEntity> {

    private Context context;
    /**
     * Shared holder reference that every setConvertView call reassigns to the row being built, so
     * it is only meaningful within that call.
     */
    ItemView itemView = null;

    public ClickFavorateAdapter(Context context, List<ClickLikeEntity> list) {
        // The list goes to BaseAd through setActivity; the context is also kept here so the click
        // handlers can start activities.
        setActivity(context, list);
        this.context = context;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View setConvertView(View convertView, int position) {
        // A new row inflates message_dianzan and stores its child views in an ItemView set as the
        // row's tag; a recycled row reads that ItemView back from the tag.
        if (convertView == null) {
            itemView = new ItemView();
            convertView = mInflater.inflate(R.layout.message_dianzan, null);
            itemView.riv_yh = (RoundImageView60dip) convertView.findViewById(R.id.riv_yh);
            itemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            itemView.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            itemView.tv_plname_content = (TextView) convertView.findViewById(R.id.tv_plname_content);
            convertView.setTag(itemView);
        } else {
            itemView = (ItemView) convertView.getTag();
        }
        // When the list is empty, the row is returned without being filled.
        if (mList.size() != 0) {
            final ClickLikeEntity info = mList.get(position);
            // Avatar loading is skipped when the image view's tag already holds the same full URL;
            // a link not starting with "http" is prefixed with the fixed image host first.
            if (info.headurl!=null) {
                if (info.headurl.startsWith("http")) {
                    if (!info.headurl.equals(itemView.riv_yh.getTag())) {
                        ImageLoader.getInstance().displayImage(info.headurl, itemView.riv_yh, App.getInstance().getHeadImageOptions());
                        itemView.riv_yh.setTag(info.headurl);
                    }
                } else {
                    if (!("http://img.media-host.example/"+info.headurl).equals(itemView.riv_yh.getTag())) {
                        ImageLoader.getInstance().displayImage("http://img.media-host.example/"+info.headurl, itemView.riv_yh, App.getInstance().getHeadImageOptions());
                        itemView.riv_yh.setTag("http://img.media-host.example/"+info.headurl);
                    }
                }
            }
            itemView.tv_date.setText(info.clicktimestr);
            itemView.tv_name.setText(info.fromname);
            // Deleted comments show a fixed notice in place of their text.
            if (info.deleteChecked) {
                itemView.tv_plname_content.setText("该评论已删除");
            }else {
                itemView.tv_plname_content.setText("我的评论 : " + info.content);
            }
            // Both listeners are replaced on every bind, so a recycled row opens the profile of
            // the entry it currently shows, not the one it showed before.
            itemView.riv_yh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, OthersPersonAc.class);
                    intent.putExtra("targetUserId", String.valueOf(info.fromid));
                    context.startActivity(intent);
                }
            });
            itemView.tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OthersPersonAc.class);
                    intent.putExtra("targetUserId", String.valueOf(info.fromid));
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Holder for one row's child views, kept in the row's tag.
     */
    private class ItemView {
        private RoundImageView60dip riv_yh;
        private TextView tv_name;
        private TextView tv_date;
        private TextView tv_plname_content;
    }
}

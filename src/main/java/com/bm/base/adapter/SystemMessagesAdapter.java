/*
 * Binds MessageEntity rows into the message_systems layout in two modes. With type "0", a row
 * shows a title and an HTML notice whose link, when clicked, gives a song id for PlayAc. With any
 * other type, pushNewsType picks a content row or a song or song-list row. No read markers are
 * shown. Before each image load, the URL is compared with the one kept in the image view's own
 * tag, and ImageLoader is skipped when they match, which cuts reloads as rows scroll and recycle.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.base.BaseAd;
import com.bm.entity.MessageEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.bm.util.URLImageParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SystemMessagesAdapter extends BaseAd<MessageEntity> {

    /**
     * Reassigned on each bind to the holder of the row being bound.
     */
    ItemView itemView = null;
    private String type;
    private Context context;
    /**
     * Holds the id from the latest content click; each click overwrites it.
     */
    private String songId;
    public SystemMessagesAdapter( Context context, List<MessageEntity> list, String type) {
        setActivity(context, list);
        this.context=context;
        this.type = type;
    }


    @Override
    protected View setConvertView(View convertView, int position) {
        // A new row is inflated and looked up once. The holder goes in the row view's tag while
        // image URLs go in the image views' own tags, so the two uses never collide.
        if (convertView == null) {
            itemView = new ItemView();
            convertView = mInflater.inflate(R.layout.message_systems, null);
            itemView.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            itemView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            itemView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            itemView.view_a = convertView.findViewById(R.id.view_a);
            itemView.img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
            itemView.img_song_pic = (ImageView) convertView.findViewById(R.id.img_song_pic);
            itemView.view_split = convertView.findViewById(R.id.view_split);
            itemView.tv_one_title = (TextView) convertView.findViewById(R.id.tv_one_title);
            itemView.tv_song_two_title = (TextView) convertView.findViewById(R.id.tv_song_two_title);
            itemView.tv_song_one_title = (TextView) convertView.findViewById(R.id.tv_song_one_title);
            itemView.ll_b = (LinearLayout) convertView.findViewById(R.id.ll_b);
            itemView.ll_a = (LinearLayout) convertView.findViewById(R.id.ll_a);
            convertView.setTag(itemView);
        } else {
            itemView = (ItemView) convertView.getTag();
        }
        // With an empty list the row is returned without binding any data.
        if (mList.size() != 0) {
            final MessageEntity info = mList.get(position);
            itemView.tv_time.setText(getNullData(info.systemNewsTime));
            // Defaults reset on every bind, since a recycled row may keep visibility from another
            // branch.
            itemView.view_a.setVisibility(View.GONE);
            itemView.img_pic.setVisibility(View.VISIBLE);
            itemView.view_split.setVisibility(View.GONE);
            // type "0" takes the notice branch regardless of pushNewsType; an empty pushNewsType
            // binds nothing past the defaults.
            if ("0".equals(type)) {
                itemView.view_a.setVisibility(View.VISIBLE);
                itemView.img_pic.setVisibility(View.GONE);
                itemView.ll_a.setVisibility(View.GONE);
                itemView.ll_b.setVisibility(View.VISIBLE);
                itemView.tv_title.setText(getNullData(info.systemNewsTitle));

                // Content carrying editor image attributes is parsed with a URLImageParser tied to
                // tv_content, so pictures can load into it.
                if (info.systemNewsContent != null && info.systemNewsContent.indexOf("data-cke-saved-src") != -1) {
                    URLImageParser urlImgParser = new URLImageParser(itemView.tv_content);
                    Spanned span = Html.fromHtml(info.systemNewsContent, urlImgParser, null);
                    itemView.tv_content.setText(span);
                } else {
                    itemView.tv_content.setText(Html.fromHtml(getNullData(info.systemNewsContent)));
                }

                // A new listener per bind captures this row's info, so recycled views open the
                // right song.
                itemView.tv_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (info.systemNewsContent == null) {
                            return;
                        }
                        if(info.systemNewsContent.indexOf("href") != -1 && info.systemNewsContent.indexOf("点击查看") != -1&&info.systemNewsContent.indexOf("target")!=-1){

                            // For href="a/song/77" target=..., the cut runs from after href=" to
                            // two characters before target, giving a/song/77, and songId becomes
                            // 77.
                            String substring = info.systemNewsContent.substring(info.systemNewsContent.indexOf("href") + "href".length()+2, info.systemNewsContent.indexOf("target")-2);
                            songId = substring.substring(substring.indexOf("song") + "song".length()+1);
                            Intent intent = new Intent(context, PlayAc.class);
                            intent.putExtra("CurrentMusicInfo",songId);
                            context.startActivity(intent);
                        }else if(info.systemNewsContent.indexOf("href") != -1 && info.systemNewsContent.indexOf("点击查看") != -1) {

                            // Without target, the end sits two characters before the label,
                            // dropping the closing quote and >. For href="play?id=45"> the cut is
                            // play?id=45 and songId is 45.
                            String substring = info.systemNewsContent.substring(info.systemNewsContent.indexOf("href") + "href".length()+2, info.systemNewsContent.indexOf("点击查看")-2);
                            songId = substring.substring(substring.indexOf("=") + 1);
                            Intent intent = new Intent(context, PlayAc.class);
                            intent.putExtra("CurrentMusicInfo",songId);
                            context.startActivity(intent);
                        }
                    }
                });

            } else if(!TextUtils.isEmpty(info.pushNewsType)){
                // "1" uses ll_b with plain-text content; "2" and every other value use ll_a with
                // either song or song-list details.
                if ("1".equals(info.pushNewsType)) {
                    //内容相关
                    itemView.ll_b.setVisibility(View.VISIBLE);
                    itemView.ll_a.setVisibility(View.GONE);
                    itemView.tv_title.setText(getNullData(info.systemNewsTitle));
                    itemView.tv_content.setText(getNullData(info.systemNewsContent));
                    // The view tag keeps the last URL loaded into the image, so a recycled row
                    // showing the same URL skips a reload. A null imgPath is always loaded.
                    if (info.imgPath == null || !info.imgPath.equals(itemView.img_pic.getTag())) {
                        ImageLoader.getInstance().displayImage(info.imgPath, itemView.img_pic, App.getInstance().getSongImageOptions());
                        itemView.img_pic.setTag(info.imgPath);
                    }
                } else if ("2".equals(info.pushNewsType)) {
                    //自己的歌曲被推送
                    itemView.ll_a.setVisibility(View.VISIBLE);
                    itemView.ll_b.setVisibility(View.GONE);
                    itemView.tv_one_title.setText(getNullData(getNullData(info.systemNewsTitle)));//title
                    itemView.tv_song_one_title.setText(getNullData(getNullData(info.songTitle)));
                    itemView.tv_song_two_title.setText(getNullData(getNullData(info.songSinger)));
                    // img_song_pic is shared by the "2" and song-list branches, so a recycled row
                    // switching between them reloads unless both rows carry the same URL.
                    if (info.songCoverLink == null || !info.songCoverLink.equals(itemView.img_song_pic.getTag())) {
                        ImageLoader.getInstance().displayImage(info.songCoverLink, itemView.img_song_pic, App.getInstance().getSongSheetImageOptions());
                        itemView.img_song_pic.setTag(info.songCoverLink);
                    }
                } else {
                    //歌单被推荐
                    itemView.ll_a.setVisibility(View.VISIBLE);
                    itemView.ll_b.setVisibility(View.GONE);
                    itemView.tv_one_title.setText(getNullData(getNullData(info.systemNewsTitle)));//title
                    itemView.tv_song_one_title.setText(getNullData(getNullData(info.songlistTitle)));
                    itemView.tv_song_two_title.setText("by " + getNullData(getNullData(info.nickName)));
                    // A null songlistCoverLink is always loaded.
                    if (info.songlistCoverLink == null || !info.songlistCoverLink.equals(itemView.img_song_pic.getTag())) {
                        ImageLoader.getInstance().displayImage(info.songlistCoverLink, itemView.img_song_pic, App.getInstance().getSongSheetImageOptions());
                        itemView.img_song_pic.setTag(info.songlistCoverLink);
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Holds one row's views after a single lookup, stored as the row view's tag.
     */
    private class ItemView {
        private ImageView img_pic, img_song_pic;
        private TextView tv_content, tv_title, tv_time, tv_one_title, tv_song_one_title, tv_song_two_title;
        private View view_a, view_split;
        private LinearLayout ll_a, ll_b;
    }
}

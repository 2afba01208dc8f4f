/*
 * Binds MessageEntity rows into list items for two kinds of message screen, and type picks the
 * kind once for the whole adapter. With type "0", each row shows a title and HTML notice text with
 * a read marker. Clicking the text takes a song id out of a link and opens PlayAc. With any other
 * type, pushNewsType picks between a content row with a picture and a song or song-list row with a
 * cover. Row views are looked up once per inflated layout and kept in an ItemView holder stored as
 * the row's tag. Images load through the shared ImageLoader with option sets taken from App.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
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
import com.garteren.widget.RoundImageView60dip;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SystemMessageAdapter extends BaseAd<MessageEntity> {

    /**
     * Reassigned on every setConvertView call to the holder of the row being bound, so it carries
     * nothing from one row to the next.
     */
    ItemView itemView = null;
    private String type;
    private Context context;
    /**
     * Set by a content click just before the id is sent to PlayAc; each click overwrites it.
     */
    private String songId;

    /**
     * setActivity hands the context and list to BaseAd, which supplies the mList and mInflater
     * used below; type stays fixed for the adapter's life.
     */
    public SystemMessageAdapter( Context context, List<MessageEntity> list, String type) {
        setActivity(context, list);
        this.context=context;
        this.type = type;
    }


    @Override
    protected View setConvertView(View convertView, int position) {
        // A null convertView means a new row, so the layout is inflated and every view is looked
        // up once; otherwise the holder kept in the tag is reused.
        if (convertView == null) {
            itemView = new ItemView();
            convertView = mInflater.inflate(R.layout.message_system, null);
            itemView.iv_red = (ImageView) convertView.findViewById(R.id.iv_red);
            itemView.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            itemView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            itemView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            itemView.rv_head = (RoundImageView60dip) convertView.findViewById(R.id.rv_head);
            itemView.view_a = convertView.findViewById(R.id.view_a);
            itemView.img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
            itemView.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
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
            // These defaults are reset on every bind because a recycled row may still carry the
            // visibility set by another branch.
            itemView.view_a.setVisibility(View.GONE);
            itemView.img_pic.setVisibility(View.VISIBLE);
            itemView.view_split.setVisibility(View.GONE);
            // type "0" takes the notice branch whatever the entity's pushNewsType. Any other type
            // defers to pushNewsType, and an empty pushNewsType leaves only the time and the
            // defaults above.
            if ("0".equals(type)) {
                itemView.view_a.setVisibility(View.VISIBLE);
                itemView.img_pic.setVisibility(View.GONE);
                itemView.ll_a.setVisibility(View.GONE);
                itemView.ll_b.setVisibility(View.VISIBLE);
                itemView.tv_title.setText(getNullData(info.systemNewsTitle));

                // Only content carrying editor image attributes gets an image getter, so embedded
                // pictures can load into tv_content; null content takes the plain branch below.
                if (info.systemNewsContent != null && info.systemNewsContent.indexOf("data-cke-saved-src") != -1) {
                    URLImageParser urlImgParser = new URLImageParser(itemView.tv_content);
                    Spanned span = Html.fromHtml(info.systemNewsContent, urlImgParser, null);
                    itemView.tv_content.setText(span);
                } else {
                    itemView.tv_content.setText(Html.fromHtml(getNullData(info.systemNewsContent)));
                }

                // A checkRead of "0" shows iv_pic, and any other non-empty value hides it; an
                // empty checkRead leaves iv_pic as the recycled row had it.
                if (!TextUtils.isEmpty(info.checkRead)) {
                    if ("0".equals(info.checkRead)) {
                        itemView.iv_pic.setVisibility(View.VISIBLE);
                    } else {
                        itemView.iv_pic.setVisibility(View.GONE);
                    }
                }

                Log.e("系统消息结果", "setConvertView: "+info.systemNewsContent );

                // A new listener is set on each bind and captures this row's info, so a recycled
                // view never opens the previous row's song.
                itemView.tv_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (info.systemNewsContent == null) {
                            return;
                        }
                        // The first branch needs href, the link label and target all present;
                        // without target, the end of the link is found from the label instead.
                        if(info.systemNewsContent.indexOf("href") != -1 && info.systemNewsContent.indexOf("点击查看") != -1&&info.systemNewsContent.indexOf("target")!=-1){

                            // The start skips href plus two characters (=") and the end stops two
                            // characters before target. For href="a/song/77" target=..., the cut
                            // is a/song/77, and the next line skips "song" plus one character,
                            // giving 77.
                            String substring = info.systemNewsContent.substring(info.systemNewsContent.indexOf("href") + "href".length()+2, info.systemNewsContent.indexOf("target")-2);
                            songId = substring.substring(substring.indexOf("song") + "song".length()+1);
                            Intent intent = new Intent(context, PlayAc.class);
                            // PlayAc receives the id as a String under the key CurrentMusicInfo.
                            intent.putExtra("CurrentMusicInfo",songId);
                            context.startActivity(intent);
                        }else if(info.systemNewsContent.indexOf("href") != -1 && info.systemNewsContent.indexOf("点击查看") != -1) {

                            // The end lands two characters before the label, which drops the
                            // closing quote and > of the tag, and the id is everything after the
                            // first =. For href="play?id=45"> followed by the label, the cut is
                            // play?id=45 and the id is 45.
                            String substring = info.systemNewsContent.substring(info.systemNewsContent.indexOf("href") + "href".length()+2, info.systemNewsContent.indexOf("点击查看")-2);
                            songId = substring.substring(substring.indexOf("=") + 1);
                            Intent intent = new Intent(context, PlayAc.class);
                            intent.putExtra("CurrentMusicInfo",songId);
                            context.startActivity(intent);
                        }
                    }
                });

            } else if(!TextUtils.isEmpty(info.pushNewsType)){
                // "1" fills ll_b with title, content and the imgPath picture. "2" and every other
                // value fill ll_a: "2" with the song title and singer, the rest with the song-list
                // title and nickname.
                if ("1".equals(info.pushNewsType)) {
                    //内容相关
                    if (!TextUtils.isEmpty(info.checkRead)) {
                        if ("0".equals(info.checkRead)) {
                            itemView.iv_pic.setVisibility(View.VISIBLE);
                        } else {
                            itemView.iv_pic.setVisibility(View.GONE);
                        }
                    }
                    itemView.ll_b.setVisibility(View.VISIBLE);
                    itemView.ll_a.setVisibility(View.GONE);
                    itemView.tv_title.setText(getNullData(info.systemNewsTitle));
                    // Content is set as plain text here, unlike the notice branch, so it is not
                    // parsed as HTML.
                    itemView.tv_content.setText(getNullData(info.systemNewsContent));
                    ImageLoader.getInstance().displayImage(info.imgPath, itemView.img_pic, App.getInstance().getSongImageOptions());
                } else if ("2".equals(info.pushNewsType)) {
                    //自己的歌曲被推送
                    if (!TextUtils.isEmpty(info.checkRead)) {
                        if ("0".equals(info.checkRead)) {
                            itemView.iv_red.setVisibility(View.VISIBLE);
                        } else {
                            itemView.iv_red.setVisibility(View.GONE);
                        }
                    }
                    itemView.ll_a.setVisibility(View.VISIBLE);
                    itemView.ll_b.setVisibility(View.GONE);
                    itemView.tv_one_title.setText(getNullData(getNullData(info.systemNewsTitle)));//title
                    itemView.tv_song_one_title.setText(getNullData(getNullData(info.songTitle)));
                    itemView.tv_song_two_title.setText(getNullData(getNullData(info.songSinger)));
                    ImageLoader.getInstance().displayImage(info.songCoverLink, itemView.img_song_pic, App.getInstance().getSongSheetImageOptions());
                } else {
                    //歌单被推荐
                    if ("0".equals(info.checkRead)) {
                        itemView.iv_red.setVisibility(View.VISIBLE);
                    } else {
                        itemView.iv_red.setVisibility(View.GONE);
                    }
                    itemView.ll_a.setVisibility(View.VISIBLE);
                    itemView.ll_b.setVisibility(View.GONE);
                    itemView.tv_one_title.setText(getNullData(getNullData(info.systemNewsTitle)));//title
                    itemView.tv_song_one_title.setText(getNullData(getNullData(info.songlistTitle)));
                    itemView.tv_song_two_title.setText("by " + getNullData(getNullData(info.nickName)));
                    ImageLoader.getInstance().displayImage(info.songlistCoverLink, itemView.img_song_pic, App.getInstance().getSongSheetImageOptions());
                }
            }
        }
        return convertView;
    }

    /**
     * Holds one row's views after a single lookup; it rides in the row view's tag and is fetched
     * back when the row is recycled.
     */
    private class ItemView {
        private ImageView iv_red, img_pic, img_song_pic, iv_pic;
        private TextView tv_content, tv_title, tv_time, tv_one_title, tv_song_one_title, tv_song_two_title;
        private RoundImageView60dip rv_head;
        private View view_a, view_split;
        private LinearLayout ll_a, ll_b;
    }
}

/*
 * Binds each comment, held as a string-keyed map, to one list row. A row shows the avatar,
 * nickname, time, like count and like icon, an optional quoted parent comment, and the comment
 * text with clickable "@" user links. pageType decides whether the song or the song-list keys are
 * read. Row views are cached in an ItemView stored as the view tag, so recycled rows skip the
 * findViewById lookups. Taps on the avatar, the name or a link span open OthersPersonAc for that
 * user. Taps on the like button, the quote and the content go to OnSeckillClick as the position
 * plus a tag of 2, 3 or 4.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.base.BaseAd;
import com.bm.gulubala.R;
import com.bm.gulubala.mime.OthersPersonAc;
import com.bm.util.Util;
import com.garteren.widget.RoundImageView60dip;
import com.garteren.widget.TextViewFixTouchConsume;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * Relies on the inherited mList, mInflater and context, which setConvertView reads for every row.
 */
public class CommentAcAdapter extends BaseAd<Map<String, Object>> {

    private boolean isDz = true;

    /**
     * Stays null until setOnSeckillClick is called; the like, quote and content click handlers
     * call it without a null check, so it must be set before those rows are tapped.
     */
    private OnSeckillClick onSeckillClick;

    /**
     * Only the exact value "Sing" selects the song keys; any other value, null included, selects
     * the songlist keys.
     */
    private String pageType;

    /**
     * The list is handed to setActivity as given, so later changes to it show up after the next
     * notifyDataSetChanged.
     */
    public CommentAcAdapter(Context context, List<Map<String, Object>> lists, String pageType) {
        super();
        setActivity(context, lists);
        this.pageType = pageType;
        // Refreshes the list after pageType is stored, so rows are bound with the right key set.
        notifyDataSetChanged();
    }

    /**
     * The tag tells which part of the row was tapped: 2 for the like button, 3 for the quoted
     * parent comment, 4 for the comment text.
     */
    public interface OnSeckillClick {
        void onSeckillClick(int position, int tag);
    }

    public void setOnSeckillClick(OnSeckillClick onSeckillClick) {
        this.onSeckillClick = onSeckillClick;
    }

    /**
     * Rebinds every field on each call, because a recycled convertView still holds the previous
     * row's text, image tag and listeners.
     */
    @Override
    protected View setConvertView(View convertView, int position) {
        final ItemView itemView;
        // A fresh row is inflated once and its child views are cached in an ItemView kept in the
        // view tag; a recycled row takes them from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_ac_comment, null);
            itemView = new ItemView();
            itemView.rivYh = (RoundImageView60dip) convertView
                    .findViewById(R.id.riv_yh);
            itemView.tvName = (TextView) convertView
                    .findViewById(R.id.tv_name);
            itemView.tvDz = (TextView) convertView
                    .findViewById(R.id.tv_dz);
            itemView.tvDate = (TextView) convertView
                    .findViewById(R.id.tv_date);
            itemView.tvContent = (TextView) convertView
                    .findViewById(R.id.tv_content);
            itemView.tvPlnameContent = (TextView) convertView
                    .findViewById(R.id.tv_plname_content);
            convertView.setTag(itemView);

        } else {
            itemView = (ItemView) convertView.getTag();
        }
        // The map is read by key, and most keys are dereferenced with toString, so the data source
        // must supply them for every entry.
        final Map<String, Object> entity = mList.get(position);
        // The "isClick" value picks the like icon: "0" or an empty value shows zan_a, and any
        // other non-empty value shows btn_zan.
        if (!TextUtils.isEmpty(entity.get("isClick").toString())) {
            if ("0".equals(entity.get("isClick").toString())) {
                itemView.tvDz.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zan_a, 0, 0,
                        0);
            } else {
                itemView.tvDz.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_zan, 0, 0,
                        0);
            }
        } else {
            itemView.tvDz.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zan_a, 0, 0,
                    0);
        }
        // The quoted parent line appears only when beforeContent is present, and it is hidden
        // otherwise so a recycled row does not show an old quote.
        if (entity.get("beforeContent") != null) {
            itemView.tvPlnameContent.setVisibility(View.VISIBLE);
            // When replyDeleteChecked is true, a fixed notice string replaces the
            // "nickname:content" text of the parent comment.
            if ((Boolean) entity.get("replyDeleteChecked")) {
                itemView.tvPlnameContent.setText("该评论已删除");
            } else {
                itemView.tvPlnameContent.setText(getNullData(entity.get("beforeNickname").toString()) + ":" + getNullData(entity.get("beforeContent").toString()));
            }
        } else {
            itemView.tvPlnameContent.setVisibility(View.GONE);
        }

        if (entity.get("userNickname") != null) {
            itemView.tvName.setText(getNullData(entity.get("userNickname").toString()));
        }
        // The avatar view's tag holds the URL it was last asked to show, which lets a recycled row
        // skip reloading the same image.
        if (entity.get("userHeadlink") != null) {

            // A value starting with "http" is used as a full URL; any other value is treated as a
            // relative path and gets the fixed image host prefix.
            if (entity.get("userHeadlink").toString().startsWith("http")) {
                // The load is requested only when the URL differs from the tag, and the tag is
                // then updated to the new URL.
                if (!(entity.get("userHeadlink").toString().equals(itemView.rivYh.getTag()))) {
                    ImageLoader.getInstance().displayImage(entity.get("userHeadlink").toString(), itemView.rivYh, App.getInstance().getHeadImageOptions());
                    itemView.rivYh.setTag(entity.get("userHeadlink").toString());
                }
            } else {
                // The prefixed URL is built three times the same way, for the tag check, the load
                // and the new tag, so all three must stay identical.
                if (!(("http://img.host.example/" + entity.get("userHeadlink").toString()).equals(itemView.rivYh.getTag()))) {
                    ImageLoader.getInstance().displayImage("http://img.host.example/" + entity.get("userHeadlink").toString(), itemView.rivYh, App.getInstance().getHeadImageOptions());
                    itemView.rivYh.setTag("http://img.host.example/" + entity.get("userHeadlink").toString());
                }
            }


        } else {
            // With no avatar, loading a null URI lets the loader apply the head image options, and
            // clearing the tag makes sure the next real URL is not skipped.
            ImageLoader.getInstance().displayImage(null, itemView.rivYh, App.getInstance().getHeadImageOptions());
            itemView.rivYh.setTag(null);
        }


        // The Sing branch and the songlist branch below run the same steps and differ only in the
        // songComment and songlistComment keys.
        if ("Sing".equals(pageType)) {
            itemView.tvDate.setText(getNullData(entity.get("songCommentTime").toString()));
            // "list" holds one map per mention, with atUserId, atName and name; it decides whether
            // the text needs clickable spans.
            if (entity.get("list") != null) {
                List<Map<String, Object>> obj = (List<Map<String, Object>>) entity.get("list");

                if (obj != null && obj.size() > 0) {

                    // A single entry without atUserId is handled in the else branch below, where
                    // only the reply-prefix span is added.
                    if (obj.size() == 1) {
                        if (obj.get(0).get("atUserId") != null) {
                            String str;

                            // A reply starts with a fixed prefix ending in "@", then the parent's
                            // nickname and a space, so the first "@" and the first space mark the
                            // parent name.
                            if (entity.get("beforeNickname") != null) {
                                str = Util.getStringNoBlank("回复@" + entity.get("beforeNickname").toString() + " ：" + getNullData(entity.get("songCommentContent").toString()));
                            } else {
                                str = Util.getStringNoBlank(getNullData(entity.get("songCommentContent").toString()));
                            }

                            // Each atName token in the text is replaced by the display name, so
                            // the spans below can find mentions as "@" followed by name.
                            for (int i = 0; i < obj.size(); i++) {

                                if (obj.get(i).get("atUserId") != null) {
                                    str = str.replace(obj.get(i).get("atName").toString(), obj.get(i).get("name").toString());
                                }
                            }



                            // Spans are laid over the final text, so every index is taken from str
                            // after all the replacements.
                            SpannableStringBuilder ssb = new SpannableStringBuilder(str);

                            // The parent-user span runs from the first "@" to the first space; in
                            // the text "回复@Ann ：hi", indexOf("@") is 2 and indexOf(" ") is 6, so
                            // positions 2 to 5, "@Ann", become clickable.
                            if (entity.get("beforeUserId") != null) {
                                MyClickableSpan ms = new MyClickableSpan(entity.get("beforeUserId").toString());
                                ssb.setSpan(ms, str.indexOf("@"),
                                        str.indexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                            // Every mention with an atUserId gets its own span, which opens that
                            // user's page.
                            for (int i = 0; i < obj.size(); i++) {

                                if (obj.get(i).get("atUserId") != null) {

                                    MyClickableSpan ms = new MyClickableSpan(obj.get(i).get("atUserId").toString());
                                    if (str.indexOf(obj.get(i).get("name").toString())!= -1) {
                                        // A mention followed by a space is linked without the
                                        // space; in "hi @Bob x", "@Bob " starts at 3, so the span
                                        // covers 3 to 7, "@Bob".
                                        if (str.indexOf("@" + obj.get(i).get("name") + " ") != -1) {
                                            ssb.setSpan(ms, str.indexOf("@" + obj.get(i).get("name") + " "),
                                                    str.indexOf("@" + obj.get(i).get("name") + " ") + ("@" + obj.get(i).get("name").toString()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        } else {
                                            // A mention with no space after it is linked only when
                                            // it ends the text: in "hi @Bob", 3 plus the length 4
                                            // equals the text length 7, so 3 to 7 is linked;
                                            // otherwise no span is added.
                                            try {
                                                if (str.length() == (str.indexOf("@" + obj.get(i).get("name").toString()) + ("@" + obj.get(i).get("name").toString()).length())) {
                                                    ssb.setSpan(ms, str.indexOf("@" + obj.get(i).get("name")),
                                                            str.indexOf("@" + obj.get(i).get("name").toString()) + ("@" + obj.get(i).get("name").toString()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                }
                                            } catch (Exception e) {

                                                // If setting the span throws, it is set again from
                                                // the mention's "@" to the end of the text.
                                                ssb.setSpan(ms, str.indexOf("@" + obj.get(i).get("name")),
                                                        str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            }
                                        }
                                    }

                                    // Here the text and movement method are set inside the loop,
                                    // so they are applied only once a mention with an atUserId has
                                    // been processed.
                                    itemView.tvContent.setText(ssb);
                                    // A LinkMovementMethod-style handler is needed for
                                    // ClickableSpan.onClick to receive taps on the spans.
                                    itemView.tvContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                                    // setMovementMethod makes the TextView focusable; turning that
                                    // off keeps the list row able to take focus and item clicks.
                                    itemView.tvContent.setFocusable(false);


                                }
                            }

                        } else {
                            // A single entry without atUserId: no name replacement is done, and
                            // only the parent-user span is added when a beforeUserId exists.
                            String str;
                            if (entity.get("beforeNickname") != null) {
                                str = Util.getStringNoBlank("回复@" + entity.get("beforeNickname").toString() + " ：" + getNullData(entity.get("songCommentContent").toString()));
                            } else {
                                str = Util.getStringNoBlank(getNullData(entity.get("songCommentContent").toString()));
                            }
                            SpannableStringBuilder ssb = new SpannableStringBuilder(str);
                            if (entity.get("beforeUserId") != null) {
                                MyClickableSpan ms = new MyClickableSpan(entity.get("beforeUserId").toString());
                                ssb.setSpan(ms, str.indexOf("@"),
                                        str.indexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            itemView.tvContent.setText(ssb);
                            itemView.tvContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                            itemView.tvContent.setFocusable(false);

                        }

                    } else {

                        // Two or more entries: atName tokens are replaced and spans added in the
                        // same way as the single-entry case, then the text is set once after the
                        // loop.
                        String str;

                        if (entity.get("beforeNickname") != null) {
                            str = Util.getStringNoBlank("回复@" + entity.get("beforeNickname").toString() + " ：" + getNullData(entity.get("songCommentContent").toString()));
                        } else {
                            str = Util.getStringNoBlank(getNullData(entity.get("songCommentContent").toString()));
                        }
                        for (int i = 0; i < obj.size(); i++) {

                            if (obj.get(i).get("atUserId") != null) {
                                str = str.replace(obj.get(i).get("atName").toString(), obj.get(i).get("name").toString());
                            }
                        }
                        SpannableStringBuilder ssb = new SpannableStringBuilder(str);

                        if (entity.get("beforeUserId") != null) {
                            MyClickableSpan ms = new MyClickableSpan(entity.get("beforeUserId").toString());
                            ssb.setSpan(ms, str.indexOf("@"),
                                    str.indexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        for (int i = 0; i < obj.size(); i++) {

                            if (obj.get(i).get("atUserId") != null) {

                                MyClickableSpan ms = new MyClickableSpan(obj.get(i).get("atUserId").toString());
                                if (str.indexOf(obj.get(i).get("name").toString())!= -1) {
                                    if (str.indexOf("@" + obj.get(i).get("name") + " ") != -1) {
                                        ssb.setSpan(ms, str.indexOf("@" + obj.get(i).get("name") + " "),
                                                str.indexOf("@" + obj.get(i).get("name") + " ") + ("@" + obj.get(i).get("name").toString()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    } else {

                                        try {
                                            if (str.length() == (str.indexOf("@" + obj.get(i).get("name").toString()) + ("@" + obj.get(i).get("name").toString()).length())) {
                                                ssb.setSpan(ms, str.indexOf("@" + obj.get(i).get("name")),
                                                        str.indexOf("@" + obj.get(i).get("name").toString()) + ("@" + obj.get(i).get("name").toString()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            }
                                        } catch (Exception e) {

                                            ssb.setSpan(ms, str.indexOf("@" + obj.get(i).get("name")),
                                                    str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        }
                                    }
                                }
                            }
                        }

                        itemView.tvContent.setText(ssb);
                        itemView.tvContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                        itemView.tvContent.setFocusable(false);


                    }

                } else {
                    // With no mention entries the raw content is shown as plain text with no
                    // spans.
                    itemView.tvContent.setText(entity.get("songCommentContent").toString());
                }
            } else {
                itemView.tvContent.setText(entity.get("songCommentContent").toString());
            }

            if (entity.get("songCommentClickCount") != null) {
                itemView.tvDz.setText(getNullData(entity.get("songCommentClickCount").toString()));
            }

        } else {
            // From here on, the song-list counterpart of the Sing branch, reading the
            // songlistComment keys.
            itemView.tvDate.setText(getNullData(entity.get("songlistCommentTime").toString()));
            if (entity.get("list") != null) {
                List<Map<String, Object>> obj = (List<Map<String, Object>>) entity.get("list");

                if (obj != null && obj.size() > 0) {

                    if (obj.size() == 1) {
                        if (obj.get(0).get("atUserId") != null) {
                            String str;

                            if (entity.get("beforeNickname") != null) {
                                str = Util.getStringNoBlank("回复@" + entity.get("beforeNickname").toString() + " ：" + getNullData(entity.get("songlistCommentContent").toString()));
                            } else {
                                str = Util.getStringNoBlank(getNullData(entity.get("songlistCommentContent").toString()));
                            }

                            for (int i = 0; i < obj.size(); i++) {

                                if (obj.get(i).get("atUserId") != null) {
                                    str = str.replace(obj.get(i).get("atName").toString(), obj.get(i).get("name").toString());
                                }
                            }



                            SpannableStringBuilder ssb = new SpannableStringBuilder(str);

                            if (entity.get("beforeUserId") != null) {
                                MyClickableSpan ms = new MyClickableSpan(entity.get("beforeUserId").toString());
                                ssb.setSpan(ms, str.indexOf("@"),
                                        str.indexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                            for (int i = 0; i < obj.size(); i++) {

                                if (obj.get(i).get("atUserId") != null) {

                                    MyClickableSpan ms = new MyClickableSpan(obj.get(i).get("atUserId").toString());
                                    if (str.indexOf(obj.get(i).get("name").toString())!= -1) {
                                        if (str.indexOf("@" + obj.get(i).get("name") + " ") != -1) {
                                            ssb.setSpan(ms, str.indexOf("@" + obj.get(i).get("name") + " "),
                                                    str.indexOf("@" + obj.get(i).get("name") + " ") + ("@" + obj.get(i).get("name").toString()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        } else {
                                            try {
                                                if (str.length() == (str.indexOf("@" + obj.get(i).get("name").toString()) + ("@" + obj.get(i).get("name").toString()).length())) {
                                                    ssb.setSpan(ms, str.indexOf("@" + obj.get(i).get("name")),
                                                            str.indexOf("@" + obj.get(i).get("name").toString()) + ("@" + obj.get(i).get("name").toString()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                }
                                            } catch (Exception e) {

                                                ssb.setSpan(ms, str.indexOf("@" + obj.get(i).get("name")),
                                                        str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            }
                                        }
                                    }

                                    itemView.tvContent.setText(ssb);
                                    itemView.tvContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                                    itemView.tvContent.setFocusable(false);


                                }
                            }

                        } else {
                            String str;
                            if (entity.get("beforeNickname") != null) {
                                str = Util.getStringNoBlank("回复@" + entity.get("beforeNickname").toString() + " ：" + getNullData(entity.get("songlistCommentContent").toString()));
                            } else {
                                str = Util.getStringNoBlank(getNullData(entity.get("songlistCommentContent").toString()));
                            }
                            SpannableStringBuilder ssb = new SpannableStringBuilder(str);
                            if (entity.get("beforeUserId") != null) {
                                MyClickableSpan ms = new MyClickableSpan(entity.get("beforeUserId").toString());
                                ssb.setSpan(ms, str.indexOf("@"),
                                        str.indexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            itemView.tvContent.setText(ssb);
                            itemView.tvContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                            itemView.tvContent.setFocusable(false);

                        }

                    } else {

                        String str;

                        if (entity.get("beforeNickname") != null) {
                            str = Util.getStringNoBlank("回复@" + entity.get("beforeNickname").toString() + " ：" + getNullData(entity.get("songlistCommentContent").toString()));
                        } else {
                            str = Util.getStringNoBlank(getNullData(entity.get("songlistCommentContent").toString()));
                        }
                        for (int i = 0; i < obj.size(); i++) {

                            if (obj.get(i).get("atUserId") != null) {
                                str = str.replace(obj.get(i).get("atName").toString(), obj.get(i).get("name").toString());
                            }
                        }
                        SpannableStringBuilder ssb = new SpannableStringBuilder(str);

                        if (entity.get("beforeUserId") != null) {
                            MyClickableSpan ms = new MyClickableSpan(entity.get("beforeUserId").toString());
                            ssb.setSpan(ms, str.indexOf("@"),
                                    str.indexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        for (int i = 0; i < obj.size(); i++) {

                            if (obj.get(i).get("atUserId") != null) {

                                MyClickableSpan ms = new MyClickableSpan(obj.get(i).get("atUserId").toString());
                                if (str.indexOf(obj.get(i).get("name").toString())!= -1) {
                                    if (str.indexOf("@" + obj.get(i).get("name") + " ") != -1) {
                                        // Unlike the other mention branches, this span starts at
                                        // the name followed by a space and covers only the name,
                                        // not the "@".
                                        ssb.setSpan(ms, str.indexOf(obj.get(i).get("name") + " "),
                                                str.indexOf(obj.get(i).get("name") + " ") + obj.get(i).get("name").toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    } else {

                                        try {
                                            if (str.length() == (str.indexOf(obj.get(i).get("name").toString()) + obj.get(i).get("name").toString().length())) {
                                                ssb.setSpan(ms, str.indexOf("@" + obj.get(i).get("name")),
                                                        str.indexOf(obj.get(i).get("name").toString()) + obj.get(i).get("name").toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            }
                                        } catch (Exception e) {

                                            ssb.setSpan(ms, str.indexOf("@" + obj.get(i).get("name")),
                                                    str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        }
                                    }
                                }

                            }
                        }

                        itemView.tvContent.setText(ssb);
                        itemView.tvContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                        itemView.tvContent.setFocusable(false);


                    }

                } else {
                    itemView.tvContent.setText(entity.get("songlistCommentContent").toString());
                }
            } else {
                itemView.tvContent.setText(entity.get("songlistCommentContent").toString());
            }

            if (entity.get("songlistCommentClickCount") != null) {
                itemView.tvDz.setText(getNullData(entity.get("songlistCommentClickCount").toString()));
            }
        }
        // Avatar and name taps both open OthersPersonAc with this row's userId as the targetUserId
        // extra; entity is captured per bind, so a recycled view opens the current row's user.
        itemView.rivYh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, OthersPersonAc.class);
                intent.putExtra("targetUserId", entity.get("userId").toString());
                context.startActivity(intent);
            }
        });
        itemView.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, OthersPersonAc.class);
                intent.putExtra("targetUserId", entity.get("userId").toString());
                context.startActivity(intent);
            }
        });


        // Like-button taps are forwarded with tag 2 and the bound position; updating the like
        // state is left to the listener.
        itemView.tvDz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onSeckillClick.onSeckillClick(position, 2);
            }
        });
        // Taps on the quoted parent comment are forwarded with tag 3.
        itemView.tvPlnameContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onSeckillClick.onSeckillClick(position, 3);
            }
        });

        // Taps on the content outside a span are forwarded with tag 4; span taps are taken by
        // MyClickableSpan.
        itemView.tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onSeckillClick.onSeckillClick(position, 4);
            }
        });

        return convertView;
    }

    /**
     * Holds the six child views of one row, looked up once when the row is inflated and reused
     * while it is recycled.
     */
    class ItemView {
        RoundImageView60dip rivYh;

        TextView tvName;

        TextView tvDz;
        TextView tvDate;
        TextView tvContent;
        TextView tvPlnameContent;
    }

    /**
     * Makes a stretch of comment text open a user's profile; the user id is fixed when the span is
     * created.
     */
    class MyClickableSpan extends ClickableSpan {

        private String userId;

        public MyClickableSpan(String userIds) {
            this.userId = userIds;
        }


        /**
         * The override does not call super, so the span gets the index_color text color but not
         * ClickableSpan's default underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            //设置文本的颜色
            ds.setColor(context.getResources().getColor(R.color.index_color));
        }

        /**
         * Starts OthersPersonAc from the adapter's context, passing the stored id as the
         * targetUserId extra.
         */
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(context, OthersPersonAc.class);
            intent.putExtra("targetUserId", userId);
            context.startActivity(intent);


        }
    }
}

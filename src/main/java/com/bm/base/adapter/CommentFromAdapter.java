/*
 * Turns a list of comment maps into list rows: each row shows the commenter's avatar, name, time
 * and text, plus a second line that depends on the comment type. A numeric commentType picks the
 * layout. Type 1 renders the text with tappable @-mentions built as spans. Types 2 and 3 name the
 * song or playlist that was commented on. Tapping the avatar, a name or a mention opens
 * OthersPersonAc for that user. Tapping the body text is handed to the OnSeckillClick listener,
 * with the row position.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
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
 * Each element of the list is one comment as a String-keyed map. setConvertView reads the keys
 * commentType, userNickname, commentTimeStr, userHeadlink, commentContent, userId and others, and
 * the mention list stored under "list".
 */
public class CommentFromAdapter extends BaseAd<Map<String, Object>> {
    /**
     * The body-text click handler calls this with no null check, so it must be set through
     * setOnSeckillClick before the user can tap a row's content.
     */
    private OnSeckillClick onSeckillClick;

    public void setOnSeckillClick(OnSeckillClick onSeckillClick) {
        this.onSeckillClick = onSeckillClick;
    }

    /**
     * The type argument tells the receiver which part of the row was tapped; this adapter only
     * ever passes 3, for the content text.
     */
    public interface OnSeckillClick {
        public void onSeckillClick(int position, int type);
    }

    /**
     * setActivity receives the context and list that setConvertView later reads through context
     * and mList.
     */
    public CommentFromAdapter(Context context, List<Map<String, Object>> list) {
        setActivity(context, list);
        notifyDataSetChanged();
    }

    /**
     * View holder, stored as the row view's tag so recycled rows skip the findViewById lookups.
     */
    class ItemView {
        public TextView tvName;
        public TextView tvDate;
        public TextView tvContent;
        public TextView tvPlnameContent;
        public RoundImageView60dip rivYh;

    }

    @Override
    protected View setConvertView(View convertView, final int position) {
        // On a recycled convertView, every field set below may still hold the previous row's text,
        // visibility, tag or listeners unless this pass overwrites it.
        ItemView item = null;
        if (convertView == null) {
            item = new ItemView();
            convertView = mInflater.inflate(R.layout.message_comment, null);
            item.rivYh = (RoundImageView60dip) convertView.findViewById(R.id.riv_yh);
            item.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            item.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            item.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            item.tvPlnameContent = (TextView) convertView.findViewById(R.id.tv_plname_content);
            convertView.setTag(item);
        } else {
            item = (ItemView) convertView.getTag();
        }

        final Map<String, Object> entity = mList.get(position);

        // The secondary line (tvPlnameContent) only appears when its source field is present;
        // otherwise it is set to GONE, so a recycled row never keeps an old caption. Type 1 shows
        // the replied-to comment as "我的评论:" plus its text. If replyDeleteChecked is true, the line
        // shows "该评论已删除" (the comment was deleted) in place of the text.
        if ("1".equals(Util.getStrFormObj(entity.get("commentType").toString()))) {
            if (null != entity.get("replyCommentContent")) {
                item.tvPlnameContent.setVisibility(View.VISIBLE);
                // replyDeleteChecked is cast straight to Boolean, so whenever a reply or source is
                // present it must be in the map as a Boolean.
                if ((Boolean)entity.get("replyDeleteChecked")) {
                    item.tvPlnameContent.setText("该评论已删除");
                } else {
                    item.tvPlnameContent.setText("我的评论:" + getNullData(entity.get("replyCommentContent").toString()));
                }
            } else {
                item.tvPlnameContent.setVisibility(View.GONE);
            }
        } else if ("2".equals(Util.getStrFormObj(entity.get("commentType").toString()))) {
            if (null != entity.get("sourceUserNickname")) {
                item.tvPlnameContent.setVisibility(View.VISIBLE);
                if ((Boolean)entity.get("replyDeleteChecked")) {
                    item.tvPlnameContent.setText("该评论已删除");
                } else {
                    item.tvPlnameContent.setText(Util.getStringNoBlank("评论" + getNullData(entity.get("sourceUserNickname").toString()) + "的歌曲:" + entity.get("sourceTitle")));
                }
            } else {
                item.tvPlnameContent.setVisibility(View.GONE);
            }
        } else if ("3".equals(Util.getStrFormObj(entity.get("commentType").toString()))) {
            if (null != entity.get("sourceUserNickname")) {
                item.tvPlnameContent.setVisibility(View.VISIBLE);
                if ((Boolean)entity.get("replyDeleteChecked")) {
                    item.tvPlnameContent.setText("该评论已删除");
                } else {
                    item.tvPlnameContent.setText(Util.getStringNoBlank("评论" + getNullData(entity.get("sourceUserNickname").toString()) + "的歌单:" + entity.get("sourceTitle")));
                }
            } else {
                item.tvPlnameContent.setVisibility(View.GONE);
            }
        }


        if (null != entity.get("userNickname")) {
            item.tvName.setText(getNullData(entity.get("userNickname").toString()));
        }
        if (null != entity.get("commentTimeStr")) {
            item.tvDate.setText(getNullData(entity.get("commentTimeStr").toString()));
        }
        // The avatar view's tag remembers the URL already shown, so ImageLoader is only called
        // when the row's URL differs from the one the recycled view last loaded.
        if (null != entity.get("userHeadlink")) {
            // Values starting with "http" are used as complete URLs. Any other value is treated as
            // a path and appended to the fixed image host below.
            if (entity.get("userHeadlink").toString().startsWith("http")) {
                if (!entity.get("userHeadlink").toString().equals(item.rivYh.getTag())) {
                    ImageLoader.getInstance().displayImage(entity.get("userHeadlink").toString(), item.rivYh, App.getInstance()
                            .getHeadImageOptions());
                    item.rivYh.setTag(entity.get("userHeadlink").toString());
                }
            } else {
                if (!("http://img.media.example/" + entity.get("userHeadlink").toString()).equals(item.rivYh.getTag())) {
                    ImageLoader.getInstance().displayImage("http://img.media.example/" + entity.get("userHeadlink").toString(), item.rivYh, App.getInstance()
                            .getHeadImageOptions());
                    item.rivYh.setTag("http://img.media.example/" + entity.get("userHeadlink").toString());
                }
            }
        } else {
            // Loading a null URI through ImageLoader shows the image options' fallback. Clearing
            // the tag makes the next row with a real URL load it again.
            ImageLoader.getInstance().displayImage(null, item.rivYh, App.getInstance().getHeadImageOptions());
            item.rivYh.setTag(null);
        }
        //@某人的逻辑
        if (null != entity.get("commentContent")) {
            // Only type 1 comments get mention spans; all other types show commentContent as plain
            // text.
            if (!"1".equals(Util.getStrFormObj(entity.get("commentType").toString()))) {
                item.tvContent.setText(getNullData(entity.get("commentContent").toString()));
            } else {
                // Each map in "list" describes one mention: atUserId (the mentioned user), atName
                // (the text to replace in the comment) and name (the text shown in its place). An
                // entry without atUserId takes no part in the replacement or in the spans.
                if (null != entity.get("list")) {
                    List<Map<String, Object>> list = (List<Map<String, Object>>) entity.get("list");
                    String str = null;//原字符串
                    if (null != list && list.size() > 0) {
                        // With exactly one entry, its atUserId decides the path. If atUserId is
                        // present, the entry is handled as a real mention. If it is absent, the
                        // comment is handled as a plain reply, and only the "@nickname" prefix
                        // gets a span.
                        if (list.size() == 1) {//@1个人的逻辑
                            if (null != list.get(0).get("atUserId")) {
                                if (null != entity.get("toUserNickname")) {
                                    // A reply is prefixed with "回复@" and the target's nickname,
                                    // then a space and a full-width colon. For example, with
                                    // nickname Ann the text starts "回复@Ann ：", so the first "@" is
                                    // at index 2 and the first space at index 6.
                                    str = "回复@" + Util.getStringNoBlank(entity.get("toUserNickname").toString()) + " ：" + Util.getStringNoBlank(getNullData(entity.get("commentContent").toString()));
                                } else {
                                    str = Util.getStringNoBlank(getNullData(entity.get("commentContent").toString()));
                                }
                                // Each atName occurrence is replaced by the display name before
                                // the span positions are computed, so the indexes below refer to
                                // the final text.
                                for (int i = 0; i < list.size(); i++) {
                                    if (null != list.get(i).get("atUserId")) {
                                        str = str.replace(list.get(i).get("atName").toString(), list.get(i).get("name").toString());
                                    }
                                }

                                // In the example above, the span from the first "@" to the first
                                // space covers indexes 2 to 6, which is "@Ann". Tapping it opens
                                // targetUserId's profile.
                                SpannableStringBuilder style = new SpannableStringBuilder(str);
                                //添加全名字段的click事件
                                MyClickableSpan ms = null;
                                if (null != entity.get("targetUserId")) {
                                    ms = new MyClickableSpan(entity.get("targetUserId").toString());
                                    style.setSpan(ms, str.indexOf("@"), str.indexOf(" "), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                for (int i = 0; i < list.size(); i++) {
                                    if (null != list.get(i).get("atUserId")) {//所有@名字都有效果的click事件
                                        ms = new MyClickableSpan(list.get(i).get("atUserId").toString());
                                        if (str.indexOf(list.get(i).get("name").toString()) != -1) {
                                            // When "@name " (with a trailing space) occurs, the
                                            // span covers "@name" from that occurrence. For
                                            // example, name Bob found at index 10 gives the span
                                            // 10 to 14.
                                            if (str.indexOf("@" + list.get(i).get("name") + " ") != -1) {
                                                style.setSpan(ms, str.indexOf("@" + list.get(i).get("name") + " "), str.indexOf("@" + list.get(i).get("name") + " ") + ("@" + list.get(i).get("name").toString()).length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            } else {
                                                // With no trailing space, the span is only added
                                                // when "@name" ends the text exactly. If setSpan
                                                // throws, the catch retries with a span that runs
                                                // from "@name" to the end of the text.
                                                try {
                                                    if (str.length() == (str.indexOf("@" + list.get(i).get("name").toString()) + ("@" + list.get(i).get("name").toString()).length())) {
                                                        style.setSpan(ms, str.indexOf("@" + list.get(i).get("name")), str.indexOf("@" + list.get(i).get("name").toString()) + ("@" + list.get(i).get("name").toString()).length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                    }
                                                } catch (Exception e) {
                                                    style.setSpan(ms, str.indexOf("@" + list.get(i).get("name")), str.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                }

                                            }
                                        }
                                        // Both the text and the movement method are set inside the
                                        // mention loop; with a single entry this runs once.
                                        // LocalLinkMovementMethod is what routes taps to the
                                        // ClickableSpans.
                                        item.tvContent.setText(style);
                                        item.tvContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                                        //这句话是防止和点击啊item的事件冲突
                                        item.tvContent.setFocusable(false);
                                    }
                                }
                            } else {//回复@逻辑
                                // This is the plain-reply branch. Its only span covers the
                                // "@nickname" prefix and opens targetUserId, which is read here
                                // with no null check.
                                if (null != entity.get("toUserNickname")) {
                                    str = "回复@" + Util.getStringNoBlank(entity.get("toUserNickname").toString()) + " ：" + Util.getStringNoBlank(getNullData(entity.get("commentContent").toString()));
                                } else {
                                    str = Util.getStringNoBlank(getNullData(entity.get("commentContent").toString()));
                                }
                                SpannableStringBuilder style = new SpannableStringBuilder(str);
                                //添加全名字段的click事件
                                MyClickableSpan ms = null;
                                ms = new MyClickableSpan(entity.get("targetUserId").toString());
                                style.setSpan(ms, str.indexOf("@"), str.indexOf(" "), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                                item.tvContent.setText(style);
                                item.tvContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                                //这句话是防止和点击啊item的事件冲突
                                item.tvContent.setFocusable(false);
                            }


                        } else {
                            // Two or more entries follow the same steps as the single-mention
                            // branch. The difference is that the text is set once after the loop,
                            // so every span is in place before display.
                            if (null != entity.get("toUserNickname")) {
                                str = "回复@" + Util.getStringNoBlank(entity.get("toUserNickname").toString()) + " ：" + Util.getStringNoBlank(getNullData(entity.get("commentContent").toString()));
                            } else {
                                str = Util.getStringNoBlank(getNullData(entity.get("commentContent").toString()));
                            }
                            // Replacements run in list order, so a later atName that is contained
                            // in an earlier entry's name would be replaced again inside it.
                            for (int i = 0; i < list.size(); i++) {
                                if (null != list.get(i).get("atUserId")) {
                                    str = str.replace(list.get(i).get("atName").toString(), list.get(i).get("name").toString());
                                }
                            }

                            SpannableStringBuilder style = new SpannableStringBuilder(str);
                            //添加全名字段的click事件
                            MyClickableSpan ms = null;
                            if (null != entity.get("targetUserId")) {
                                ms = new MyClickableSpan(entity.get("targetUserId").toString());
                                style.setSpan(ms, str.indexOf("@"), str.indexOf(" "), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            for (int i = 0; i < list.size(); i++) {
                                if (null != list.get(i).get("atUserId")) {//所有@名字都有效果的click事件
                                    ms = new MyClickableSpan(list.get(i).get("atUserId").toString());
                                    if (str.indexOf(list.get(i).get("name").toString()) != -1) {
                                        if (str.indexOf("@" + list.get(i).get("name") + " ") != -1) {
                                            style.setSpan(ms, str.indexOf("@" + list.get(i).get("name") + " "), str.indexOf("@" + list.get(i).get("name") + " ") + ("@" + list.get(i).get("name").toString()).length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        } else {
                                            try {
                                                if (str.length() == (str.indexOf("@" + list.get(i).get("name").toString()) + ("@" + list.get(i).get("name").toString()).length())) {
                                                    style.setSpan(ms, str.indexOf("@" + list.get(i).get("name")), str.indexOf("@" + list.get(i).get("name").toString()) + ("@" + list.get(i).get("name").toString()).length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                }
                                            } catch (Exception e) {
                                                style.setSpan(ms, str.indexOf("@" + list.get(i).get("name")), str.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            }

                                        }
                                    }
                                }
                            }
                            // If the list is missing or empty, this point is never reached and
                            // tvContent keeps whatever text the view last held.
                            item.tvContent.setText(style);
                            item.tvContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                            //这句话是防止和点击啊item的事件冲突
                            item.tvContent.setFocusable(false);
                        }
                    }
                }

            }
        }

        // The avatar and the name both open the commenter's profile. userId must be present in the
        // map, because it is read with toString when tapped.
        item.rivYh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OthersPersonAc.class);
                intent.putExtra("targetUserId", entity.get("userId").toString());
                context.startActivity(intent);
            }
        });
        item.tvName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OthersPersonAc.class);
                intent.putExtra("targetUserId", entity.get("userId").toString());
                context.startActivity(intent);
            }
        });
        // A tap on a span is handled by the span itself; any other tap on the content is forwarded
        // as type 3 with this row's position.
        item.tvContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSeckillClick.onSeckillClick(position, 3);
            }
        });



        return convertView;
    }

    /**
     * One span per mentioned or replied-to user, holding the id that its tap opens.
     */
    class MyClickableSpan extends ClickableSpan {

        private String userId;

        public MyClickableSpan(String userId) {
            this.userId = userId;
        }

        /**
         * Only the colour is set and super is not called. The mention therefore gets the
         * index_color colour without the default link underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(R.color.index_color));
        }

        /**
         * Uses the adapter's context, the same one the row listeners use, to start OthersPersonAc
         * with this span's user id as targetUserId.
         */
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(context, OthersPersonAc.class);
            intent.putExtra("targetUserId", userId);
            context.startActivity(intent);
        }
    }
}

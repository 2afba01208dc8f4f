/*
 * Renders rows of a list of comments that mention the user, each row a map of server fields: the
 * commenter's avatar, name and time, an optional quoted line naming what was replied to or
 * commented on, and the comment text. When the text contains '@', names from the row's "list"
 * entries replace their placeholders, and each mentioned name becomes a colored clickable span
 * that opens that user's profile page. Tapping the avatar or the name opens the commenter's
 * profile. Tapping the text reports the position with type 3 to the OnSeckillClick listener, which
 * must be registered first because it is called without a null check.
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

public class AtAdapter extends BaseAd<Map<String, Object>> {
    /**
     * Holder of the row being bound. It is reassigned on every setConvertView call, so it is only
     * meaningful during that call; the listeners below capture entity and position rather than
     * this field.
     */
    ItemView itemView = null;
    private OnSeckillClick onSeckillClick;
    private Context context;

    /**
     * Keeps the context so click listeners and spans can start the profile activity.
     */
    public AtAdapter(Context activity, List<Map<String, Object>> list) {
        super.setActivity(activity, list);
        this.context = activity;
    }

    public void setOnSeckillClick(OnSeckillClick onSeckillClick) {
        this.onSeckillClick = onSeckillClick;
    }

    public interface OnSeckillClick {
        public void onSeckillClick(int position, int type);// 3跳转详情
    }

    @Override
    protected View setConvertView(View convertView, final int position) {

        if (convertView == null) {
            itemView = new ItemView();
            convertView = mInflater.inflate(R.layout.message_atmine, null);
            itemView.riv_yh = (RoundImageView60dip) convertView
                    .findViewById(R.id.riv_yh);
            itemView.tv_content = (TextView) convertView
                    .findViewById(R.id.tv_content);
            itemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            itemView.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            itemView.tv_plname_content = (TextView) convertView
                    .findViewById(R.id.tv_plname_content);// 引用评论

            convertView.setTag(itemView);
        } else {
            itemView = (ItemView) convertView.getTag();
        }

        // With an empty list nothing is bound and the row is returned as inflated. Every map is
        // expected to carry commentTimeStr, commentUserNickname, commentType, commentContent and
        // commentUserId, since each is read through toString() without a null check.
        if (mList.size() != 0) {
            final Map<String, Object> entity = mList.get(position);
            itemView.tv_date.setText(entity.get("commentTimeStr").toString());// 时间
            itemView.tv_name.setText(entity.get("commentUserNickname")
                    .toString());// 评论人名
            // 头像
            if (entity.get("commentUserHeadlink") != null) {
                // Values beginning with http are used as full URLs; other values are treated as
                // paths and joined to a fixed host prefix. In both cases the tag holds the final
                // URL, and the image is reloaded only when it differs from the one the recycled
                // view already shows.
                if (entity.get("commentUserHeadlink").toString().startsWith("http")) {
                    if (!entity.get("commentUserHeadlink").toString()
                            .equals(itemView.riv_yh.getTag())) {
                        ImageLoader.getInstance().displayImage(
                                entity.get("commentUserHeadlink").toString(),
                                itemView.riv_yh,
                                App.getInstance().getHeadImageOptions());
                        itemView.riv_yh.setTag(entity.get("commentUserHeadlink")
                                .toString());
                    }
                } else {
                    if (!("http://img.cdn.example/"
                            + entity.get("commentUserHeadlink").toString())
                            .equals(itemView.riv_yh.getTag())) {
                        ImageLoader.getInstance().displayImage(
                                "http://img.cdn.example/"
                                        + entity.get("commentUserHeadlink").toString(),
                                itemView.riv_yh,
                                App.getInstance().getHeadImageOptions());
                        itemView.riv_yh.setTag("http://img.cdn.example/"
                                + entity.get("commentUserHeadlink").toString());
                    }

                }

            } else {
                // With no avatar, the view is loaded with a null URI and its tag is cleared, so a
                // later row with a real avatar will not match a stale tag.
                ImageLoader.getInstance().displayImage(null, itemView.riv_yh,
                        App.getInstance().getHeadImageOptions());
                itemView.riv_yh.setTag(null);
            }


            // 判断评论类型及处理引用评论数据
            if ("1".equals(Util.getStrFormObj(entity.get("commentType")
                    .toString()))) {// 回复评论
                // For a reply, the quoted line appears only when the replied-to content is
                // non-empty. replyDeleteChecked must then be a Boolean, and when it is true the
                // quote is replaced with a deleted notice.
                if (!TextUtils.isEmpty(entity.get("replyCommentContent").toString())) {
                    itemView.tv_plname_content.setVisibility(View.VISIBLE);
                    if ((Boolean) entity.get("replyDeleteChecked")) {
                        itemView.tv_plname_content.setText("该评论已删除");
                    } else {
                        itemView.tv_plname_content.setText(Util.getStringNoBlank(entity.get("replyUserNickname").toString() + "的评论:" + getNullData(entity.get("replyCommentContent").toString())));
                    }

                } else {
                    itemView.tv_plname_content.setVisibility(View.GONE);
                }

            } else if ("2".equals(Util.getStrFormObj(entity.get("commentType")
                    .toString()))) {// 歌曲评论
                // Song comments (type 2) and song-list comments (type 3) show the quote only when
                // sourceUserNickname is non-empty, and build it from that nickname and
                // sourceTitle.
                if (!TextUtils.isEmpty(entity.get("sourceUserNickname").toString())) {
                    itemView.tv_plname_content.setVisibility(View.VISIBLE);
                    if ((Boolean) entity.get("replyDeleteChecked")) {
                        itemView.tv_plname_content.setText("该评论已删除");
                    } else {
                        itemView.tv_plname_content.setText(Util.getStringNoBlank("评论" + getNullData(entity.get("sourceUserNickname").toString()) + "的歌曲:" + entity.get("sourceTitle")));
                    }
                } else {
                    itemView.tv_plname_content.setVisibility(View.GONE);
                }

            } else if ("3".equals(Util.getStrFormObj(entity.get("commentType")
                    .toString()))) {// 歌单评论
                if (!TextUtils.isEmpty(entity.get("sourceUserNickname").toString())) {
                    itemView.tv_plname_content.setVisibility(View.VISIBLE);
                    if ((Boolean) entity.get("replyDeleteChecked")) {
                        itemView.tv_plname_content.setText("该评论已删除");
                    } else {
                        itemView.tv_plname_content.setText(Util.getStringNoBlank("评论" + getNullData(entity.get("sourceUserNickname").toString()) + "的歌单:" + entity.get("sourceTitle")));
                    }
                } else {
                    itemView.tv_plname_content.setVisibility(View.GONE);
                }

            }
            // The rich path runs only when the content contains '@'. The row's "list" value must
            // then be a list of maps, and entries without atUserId are skipped in both passes
            // below.
            if (getNullData(entity.get("commentContent").toString()).indexOf(
                    "@") != -1) {

                List<Map<String, Object>> obj = (List<Map<String, Object>>) entity
                        .get("list");

                String strs = Util.getStringNoBlank(getNullData(entity.get(
                        "commentContent").toString()));
                // First pass: each atName placeholder is swapped for the display name throughout
                // the text, so the span offsets below are computed on the final string.
                for (int i = 0; i < obj.size(); i++) {
                    if (obj.get(i).get("atUserId") != null) {
                        strs = strs.replace(obj.get(i).get("atName").toString(),
                                obj.get(i).get("name").toString());
                    }
                }
                // Second pass: spans are placed with indexOf, so only the first occurrence of each
                // @name gets a link.
                SpannableStringBuilder ssb = new SpannableStringBuilder(strs);
                MyClickableSpan msf;
                for (int i = 0; i < obj.size(); i++) {
                    if (obj.get(i).get("atUserId") != null) {
                        msf = new MyClickableSpan(obj.get(i).get("atUserId")
                                .toString());
                        if (obj.get(i).get("name") != null
                                && strs.indexOf(obj.get(i).get("name")
                                .toString()) != -1) {
                            // When @name is followed by a space, the span covers @name but not the
                            // space. Example: strs = "hi @Bob yes" with name Bob gives start =
                            // indexOf("@Bob") = 3 and end = 3 + 1 + 3 = 7, so characters 3 to 6,
                            // "@Bob", are linked.
                            if (strs.indexOf("@" + obj.get(i).get("name") + " ") != -1) {
                                ssb.setSpan(msf, strs.indexOf("@"
                                        + obj.get(i).get("name")), strs
                                        .indexOf("@" + obj.get(i).get("name") + " ")
                                        + 1 + obj.get(i).get("name").toString()
                                        .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                try {
                                    // Otherwise the name is linked only if its first occurrence
                                    // ends the text. Example: "hi @Bob" has length 7 and "Bob" at
                                    // index 4, and 4 + 3 = 7, so the span runs from 3 to 7. If
                                    // "@Bob" itself is absent, indexOf gives -1 and setSpan
                                    // throws, which the catch below absorbs.
                                    if (strs.length() == strs.indexOf(obj.get(i).get("name").toString()) + obj.get(i).get("name").toString().length()) {
                                        ssb.setSpan(msf, strs.indexOf("@"
                                                        + obj.get(i).get("name")),
                                                strs.indexOf(obj.get(i)
                                                        .get("name").toString())
                                                        + obj.get(i).get("name").toString()
                                                        .length(),
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                } catch (Exception e) {
                                    // If setting the span fails, the span is stretched from @name
                                    // to the end of the text instead, when @name is present.
                                    int start = strs.indexOf("@"
                                            + obj.get(i).get("name"));
                                    if (start != -1) {
                                        ssb.setSpan(msf, start, strs
                                                .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                }

                            }
                        }
                    }
                }

                itemView.tv_content.setText(ssb);
                // The link movement method makes the spans respond to taps, but setting it also
                // makes the TextView focusable. For that reason focusability is turned off after
                // it, not before.
                itemView.tv_content
                        .setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                itemView.tv_content.setFocusable(false);
            } else {
                itemView.tv_content.setText(getNullData(entity.get(
                        "commentContent").toString()));
            }

            // Listeners are attached again on every bind, so a recycled row always opens the
            // profile of the commenter it currently shows.
            itemView.riv_yh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OthersPersonAc.class);
                    intent.putExtra("targetUserId",
                            entity.get("commentUserId").toString());
                    context.startActivity(intent);
                }
            });
            itemView.tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OthersPersonAc.class);
                    intent.putExtra("targetUserId", entity.get("commentUserId")
                            .toString());
                    context.startActivity(intent);
                }
            });

            itemView.tv_content.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // position is the final parameter captured at bind time, so the callback
                    // receives the index of the row that was shown when it was tapped.
                    onSeckillClick.onSeckillClick(position, 3);
                }
            });
        }

        return convertView;
    }

    private class ItemView {
        private RoundImageView60dip riv_yh;
        private TextView tv_content;// 内容
        private TextView tv_date;// 时间
        private TextView tv_name;// 昵称
        private TextView tv_plname_content;// 引用内容
    }

    /**
     * Link for one mentioned user. updateDrawState sets only the index_color color and does not
     * call super, so the default link styling, including the underline, is not applied. A tap
     * opens that user's profile page.
     */
    class MyClickableSpan extends ClickableSpan {
        private String userId;

        public MyClickableSpan(String userId) {
            this.userId = userId;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setColor(context.getResources().getColor(R.color.index_color)); // 修改链接的颜色
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(context, OthersPersonAc.class);
            intent.putExtra("targetUserId", userId);
            context.startActivity(intent);
        }
    }
}

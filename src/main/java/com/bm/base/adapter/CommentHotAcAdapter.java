/*
 * Binds each comment row, a map of server fields, into a reused list item that shows the avatar,
 * nickname, time, like icon and count, an optional quoted parent comment and the comment text with
 * clickable @ names. The pageType given at construction decides whether the song field names or
 * the songlist field names are read. Taps on the avatar, the nickname or a name span open
 * OthersPersonAc for that user. Taps on the like view, the quoted parent or the content go to the
 * OnSeckillClick callback with the row position. Row views are recycled through an ItemView holder
 * stored in the view tag.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
 * Rows are maps keyed by server field names. Each key that is read through toString without a null
 * check, such as isClick, userNickname, userId and the comment time and content, must be present
 * in every row.
 */
public class CommentHotAcAdapter extends BaseAd<Map<String, Object>> {

    private boolean isDz = true;
    /**
     * Receives the like, quoted-parent and content taps. It is read inside the click listeners, so
     * it must be set through setOnSeckillClick before the list is shown to the user.
     */
    private OnSeckillClick onSeckillClick;
    /**
     * Compared with "Sing" on every bind. Any other value, null included, selects the songlist
     * field names.
     */
    private String pageType;

    public void setOnSeckillClick(OnSeckillClick onSeckillClick) {
        this.onSeckillClick = onSeckillClick;
    }

    /**
     * The context and rows go to BaseAd. pageType is fixed for the adapter's lifetime, so one
     * adapter shows only one kind of comment.
     */
    public CommentHotAcAdapter(Context context, List<Map<String, Object>> list, String pageType) {
        setActivity(context, list);
        this.pageType = pageType;
    }

    /**
     * Fills one row. Every view's text, icon, visibility and listener is set again on each call,
     * because a recycled convertView still holds the state of the row it showed before.
     */
    @Override
    protected View setConvertView(View convertView, final int position) {
        ItemView itemView;
        // A new view is inflated only when there is nothing to recycle. Its child views are looked
        // up once and kept in the tag, so later binds skip findViewById.
        if (convertView == null) {
            itemView = new ItemView();
            convertView = mInflater.inflate(R.layout.item_ac_comment, null);
            itemView.rivYh = (RoundImageView60dip) convertView.findViewById(R.id.riv_yh);
            itemView.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            itemView.tvDz = (TextView) convertView.findViewById(R.id.tv_dz);
            itemView.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            itemView.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            itemView.tvPlnameContent = (TextView) convertView.findViewById(R.id.tv_plname_content);
            convertView.setTag(itemView);
        } else {
            itemView = (ItemView) convertView.getTag();
        }
        // Final so that the click listeners below can capture it, together with position, for this
        // bind.
        final Map<String, Object> entity = mList.get(position);

        // An isClick of "0" shows the zan_a icon and any other non-empty value shows btn_zan. An
        // empty string also falls back to zan_a, so a row with no known state looks the same as
        // "0".
        if(!TextUtils.isEmpty(entity.get("isClick").toString())){
            if ("0".equals(entity.get("isClick").toString())) {
                itemView.tvDz.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zan_a, 0, 0, 0);
            } else {
                itemView.tvDz.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_zan, 0, 0, 0);
            }
        }else{
            itemView.tvDz.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zan_a, 0, 0, 0);
        }



        // The quoted parent line is shown only when beforeContent is present. Otherwise it is
        // hidden with GONE, so a recycled row never keeps another comment's quote.
        if (entity.get("beforeContent") != null) {
            itemView.tvPlnameContent.setVisibility(View.VISIBLE);
            // replyDeleteChecked is unboxed to a boolean here, so it must be a Boolean whenever
            // beforeContent is present. A true value replaces the quote with a fixed
            // deleted-comment notice.
            if ((boolean) entity.get("replyDeleteChecked")) {
                itemView.tvPlnameContent.setText("该评论已删除");
            } else
                itemView.tvPlnameContent.setText(getNullData(entity.get("beforeNickname").toString()) + ":" + getNullData(entity.get("beforeContent").toString()));
        } else {
            itemView.tvPlnameContent.setVisibility(View.GONE);
        }
        itemView.tvName.setText(getNullData(entity.get("userNickname").toString()));
        // A missing userHeadlink clears the avatar the recycled row had.
        if (entity.get("userHeadlink") != null) {
            // A value that already starts with "http" is used as the full image URL. Any other
            // value is treated as a path and is prefixed with the fixed image host.
            if (entity.get("userHeadlink").toString().startsWith("http")) {
                // The avatar's tag holds the URL last sent to ImageLoader. A recycled row that
                // shows the same user skips the reload, which avoids a flicker while scrolling.
                if (!entity.get("userHeadlink").toString().equals(itemView.rivYh.getTag())) {
                    ImageLoader.getInstance().displayImage(entity.get("userHeadlink").toString(), itemView.rivYh, App.getInstance().getHeadImageOptions());
                    itemView.rivYh.setTag(entity.get("userHeadlink").toString());
                }
            } else {
                if (!("http://img.media.example/" + entity.get("userHeadlink").toString()).equals(itemView.rivYh.getTag())) {
                    ImageLoader.getInstance().displayImage("http://img.media.example/" + entity.get("userHeadlink").toString(), itemView.rivYh, App.getInstance().getHeadImageOptions());
                    itemView.rivYh.setTag("http://img.media.example/" + entity.get("userHeadlink").toString());
                }
            }
        } else {
            ImageLoader.getInstance().displayImage(null, itemView.rivYh, App.getInstance().getHeadImageOptions());
            itemView.rivYh.setTag(null);
        }

        // The song and songlist branches below build the content in the same way. Only the field
        // names differ, and so does the like count: the song count is always written, while the
        // songlist count is written only when present.
        if ("Sing".equals(pageType)) {
            itemView.tvDate.setText(getNullData(entity.get("songCommentTime").toString()));
            // list holds the @ mentions in the comment. Each entry has atUserId, atName, the text
            // as stored, and name, the text to show. Without any entries, the plain content is
            // shown with no spans.
            if (entity.get("list") != null) {
                List<Map<String, Object>> obj = (List<Map<String, Object>>) entity.get("list");
                if (obj != null && obj.size() > 0) {
                    // With exactly one entry, mention handling runs only if that entry has an
                    // atUserId. Otherwise only the reply name becomes clickable.
                    if (obj.size() == 1) {
                        if (obj.get(0).get("atUserId") != null) {
                            // A reply is prefixed as "回复@nickname ：content", which puts the
                            // replied user's name between the first "@" and the first space.
                            String str = "";
                            if (entity.get("beforeNickname") != null) {
                                str = Util.getStringNoBlank("回复@" + entity.get("beforeNickname").toString() + " ：" + getNullData(entity.get("songCommentContent").toString()));
                            } else {
                                str = Util.getStringNoBlank(getNullData(entity.get("songCommentContent").toString()));
                            }
                            // Every stored mention token is swapped for its display name before
                            // any spans are placed, so the span offsets below are computed on the
                            // text that is actually shown.
                            for (int i = 0; i < obj.size(); i++) {
                                if (obj.get(i).get("atUserId") != null) {
                                    str = str.replace(obj.get(i).get("atName").toString(), obj.get(i).get("name").toString());
                                }
                            }
                            SpannableStringBuilder ssb = new SpannableStringBuilder(str);
                            MyClickableSpan ms = null;
                            // The reply span runs from the first "@" to the first space. Example:
                            // "回复@Ann ：hi" has "@" at 2 and the space at 6, so "@Ann" (indices 2
                            // to 5) opens beforeUserId. This relies on Util.getStringNoBlank
                            // leaving that space in place.
                            if (entity.get("beforeUserId") != null) {
                                ms = new MyClickableSpan(entity.get("beforeUserId").toString());
                                ssb.setSpan(ms, str.indexOf("@"), str.indexOf(" "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            // Each mention gets its own span, which opens that mention's atUserId.
                            // A display name that does not occur in the text gets no span.
                            for (int i = 0; i < obj.size(); i++) {
                                if (obj.get(i).get("atUserId") != null) {
                                    ms = new MyClickableSpan(obj.get(i).get("atUserId").toString());
                                    if (str.indexOf(obj.get(i).get("name").toString()) != -1) {
                                        // When "@name " with a trailing space occurs, its first
                                        // occurrence is made clickable without the space. Example:
                                        // name "Bo" in "x @Bo hi" gives index 2, and the span
                                        // covers 2 to 5, which is "@Bo".
                                        if (str.indexOf("@" + obj.get(i).get("name") + " ") != -1) {
                                            int indexOf = str.indexOf("@" + obj.get(i).get("name") + " ");
                                            int indexOf1 = str.indexOf("@" + obj.get(i).get("name") + " ");
                                            ssb.setSpan(ms, indexOf, indexOf1 + ("@" + obj.get(i).get("name").toString()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        } else {
                                            // Without a trailing space, the span is added only
                                            // when "@name" ends the text, i.e. its index plus its
                                            // length equals the text length. Example: "hi @Bo" has
                                            // length 6 and "@Bo" at 3, and 3 + 3 = 6, so the span
                                            // covers 3 to 6.
                                            try {
                                                int length = str.length();
                                                int indexOf = str.indexOf("@" + obj.get(i).get("name").toString());
                                                if (length == indexOf + ("@" + obj.get(i).get("name").toString()).length()) {
                                                    int indexOf1 = str.indexOf("@" + obj.get(i).get("name"));
                                                    int indexOf2 = str.indexOf("@" + obj.get(i).get("name").toString());
                                                    ssb.setSpan(ms, indexOf1, indexOf2 + ("@" + obj.get(i).get("name").toString()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                }
                                            } catch (Exception e) {
                                                // If the span could not be placed, the fallback
                                                // tries once more from the first "@name" to the end
                                                // of the text.
                                                ssb.setSpan(ms, str.indexOf("@" + obj.get(i).get("name")), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            }
                                        }
                                    }
                                    // In this single-entry case the text is set inside the loop,
                                    // and only when the entry has an atUserId, which the check
                                    // above has already ensured.
                                    itemView.tvContent.setText(ssb);
                                    // The link movement method is what makes the ClickableSpans
                                    // respond to touches. Because it also makes the TextView
                                    // focusable, focus is turned off again so that the row itself
                                    // can still take focus and clicks.
                                    itemView.tvContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                                    itemView.tvContent.setFocusable(false);
                                }
                            }

                        } else {
                            // With a single entry that has no atUserId, the stored text is kept
                            // unchanged and only the reply name gets a span.
                            String str = "";
                            if (entity.get("beforeNickname") != null) {
                                str = Util.getStringNoBlank("回复@" + entity.get("beforeNickname").toString() + " ：" + getNullData(entity.get("songCommentContent").toString()));
                            } else {
                                str = Util.getStringNoBlank(getNullData(entity.get("songCommentContent").toString()));
                            }
                            SpannableStringBuilder ssb = new SpannableStringBuilder(str);
                            if (entity.get("beforeUserId") != null) {
                                MyClickableSpan ms = new MyClickableSpan(entity.get("beforeUserId").toString());
                                ssb.setSpan(ms, str.indexOf("@"), str.indexOf(" "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            itemView.tvContent.setText(ssb);
                            itemView.tvContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                            itemView.tvContent.setFocusable(false);
                        }
                    } else {
                        // With two or more entries, mentions are handled in the same way as the
                        // single case, but the text is set once after all spans are placed.
                        // Entries without atUserId are skipped.
                        String str = "";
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
                        MyClickableSpan ms = null;
                        if (entity.get("beforeUserId") != null) {
                            ms = new MyClickableSpan(entity.get("beforeUserId").toString());
                            ssb.setSpan(ms, str.indexOf("@"), str.indexOf(" "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        for (int i = 0; i < obj.size(); i++) {
                            if (obj.get(i).get("atUserId") != null) {
                                ms = new MyClickableSpan(obj.get(i).get("atUserId").toString());
                                if (str.indexOf(obj.get(i).get("name").toString()) != -1) {
                                    if (str.indexOf("@" + obj.get(i).get("name") + " ") != -1) {
                                        int indexOf = str.indexOf("@" + obj.get(i).get("name") + " ");
                                        int indexOf1 = str.indexOf("@" + obj.get(i).get("name") + " ");
                                        ssb.setSpan(ms, indexOf, indexOf1 + ("@" + obj.get(i).get("name").toString()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    } else {
                                        try {
                                            int length = str.length();
                                            int indexOf = str.indexOf("@" + obj.get(i).get("name").toString());
                                            if (length == indexOf + ("@" + obj.get(i).get("name").toString()).length()) {
                                                int indexOf1 = str.indexOf("@" + obj.get(i).get("name"));
                                                int indexOf2 = str.indexOf("@" + obj.get(i).get("name").toString());
                                                ssb.setSpan(ms, indexOf1, indexOf2 + ("@" + obj.get(i).get("name").toString()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            }
                                        } catch (Exception e) {
                                            ssb.setSpan(ms, str.indexOf("@" + obj.get(i).get("name")), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        }
                                    }
                                }
                            }
                        }
                        // Setting the text after the loop makes sure content is shown even when
                        // none of the entries carries an atUserId.
                        itemView.tvContent.setText(ssb);
                        itemView.tvContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                        itemView.tvContent.setFocusable(false);
                    }
                } else {
                    // An empty mention list shows the raw content with no span handling, and so no
                    // reply prefix either.
                    itemView.tvContent.setText(entity.get("songCommentContent").toString());
                }
            } else {
                itemView.tvContent.setText(entity.get("songCommentContent").toString());
            }
            // Written on every bind, so songCommentClickCount must be present for song comments.
            itemView.tvDz.setText(getNullData(entity.get("songCommentClickCount").toString()));
        } else {
            // Songlist comments use the songlist field names but otherwise follow the same
            // construction as the song branch above.
            itemView.tvDate.setText(getNullData(entity.get("songlistCommentTime").toString()));
            if (entity.get("list") != null) {
                List<Map<String, Object>> obj = (List<Map<String, Object>>) entity.get("list");
                if (obj != null && obj.size() > 0) {
                    if (obj.size() == 1) {
                        if (obj.get(0).get("atUserId") != null) {
                            String str = "";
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
                            MyClickableSpan ms = null;
                            if (entity.get("beforeUserId") != null) {
                                ms = new MyClickableSpan(entity.get("beforeUserId").toString());
                                ssb.setSpan(ms, str.indexOf("@"), str.indexOf(" "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            for (int i = 0; i < obj.size(); i++) {
                                if (obj.get(i).get("atUserId") != null) {
                                    ms = new MyClickableSpan(obj.get(i).get("atUserId").toString());
                                    if (str.indexOf(obj.get(i).get("name").toString()) != -1) {
                                        if (str.indexOf("@" + obj.get(i).get("name") + " ") != -1) {
                                            int indexOf = str.indexOf("@" + obj.get(i).get("name") + " ");
                                            int indexOf1 = str.indexOf("@" + obj.get(i).get("name") + " ");
                                            ssb.setSpan(ms, indexOf, indexOf1 + ("@" + obj.get(i).get("name").toString()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        } else {
                                            try {
                                                int length = str.length();
                                                int indexOf = str.indexOf("@" + obj.get(i).get("name").toString());
                                                if (length == indexOf + ("@" + obj.get(i).get("name").toString()).length()) {
                                                    int indexOf1 = str.indexOf("@" + obj.get(i).get("name"));
                                                    int indexOf2 = str.indexOf("@" + obj.get(i).get("name").toString());
                                                    ssb.setSpan(ms, indexOf1, indexOf2 + ("@" + obj.get(i).get("name").toString()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                }
                                            } catch (Exception e) {
                                                ssb.setSpan(ms, str.indexOf("@" + obj.get(i).get("name")), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            }
                                        }
                                    }
                                    itemView.tvContent.setText(ssb);
                                    itemView.tvContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                                    itemView.tvContent.setFocusable(false);
                                }
                            }

                        } else {
                            String str = "";
                            if (entity.get("beforeNickname") != null) {
                                str = Util.getStringNoBlank("回复@" + entity.get("beforeNickname").toString() + " ：" + getNullData(entity.get("songlistCommentContent").toString()));
                            } else {
                                str = Util.getStringNoBlank(getNullData(entity.get("songlistCommentContent").toString()));
                            }
                            SpannableStringBuilder ssb = new SpannableStringBuilder(str);
                            if (entity.get("beforeUserId") != null) {
                                MyClickableSpan ms = new MyClickableSpan(entity.get("beforeUserId").toString());
                                ssb.setSpan(ms, str.indexOf("@"), str.indexOf(" "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            itemView.tvContent.setText(ssb);
                            itemView.tvContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                            itemView.tvContent.setFocusable(false);
                        }
                    } else {
                        String str = "";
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
                        MyClickableSpan ms = null;
                        if (entity.get("beforeUserId") != null) {
                            ms = new MyClickableSpan(entity.get("beforeUserId").toString());
                            ssb.setSpan(ms, str.indexOf("@"), str.indexOf(" "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        for (int i = 0; i < obj.size(); i++) {
                            if (obj.get(i).get("atUserId") != null) {
                                ms = new MyClickableSpan(obj.get(i).get("atUserId").toString());
                                if (str.indexOf(obj.get(i).get("name").toString()) != -1) {
                                    if (str.indexOf("@" + obj.get(i).get("name") + " ") != -1) {
                                        int indexOf = str.indexOf("@" + obj.get(i).get("name") + " ");
                                        int indexOf1 = str.indexOf("@" + obj.get(i).get("name") + " ");
                                        ssb.setSpan(ms, indexOf, indexOf1 + ("@" + obj.get(i).get("name").toString()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    } else {
                                        try {
                                            int length = str.length();
                                            int indexOf = str.indexOf("@" + obj.get(i).get("name").toString());
                                            if (length == indexOf + ("@" + obj.get(i).get("name").toString()).length()) {
                                                int indexOf1 = str.indexOf("@" + obj.get(i).get("name"));
                                                int indexOf2 = str.indexOf("@" + obj.get(i).get("name").toString());
                                                ssb.setSpan(ms, indexOf1, indexOf2 + ("@" + obj.get(i).get("name").toString()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            }
                                        } catch (Exception e) {
                                            ssb.setSpan(ms, str.indexOf("@" + obj.get(i).get("name")), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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
            // When the count is missing, the view keeps whatever text it had before, which on a
            // recycled row is another comment's count.
            if (entity.get("songlistCommentClickCount") != null) {
                itemView.tvDz.setText(getNullData(entity.get("songlistCommentClickCount").toString()));
            }
        }


        // The avatar and the nickname both open the commenter's profile page, passing the row's
        // userId as targetUserId.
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
        // The tap codes passed to the callback are 1 for the like view, 6 for the quoted parent
        // and 5 for the content. onSeckillClick must be set before any of these is tapped.
        itemView.tvDz.setOnClickListener(new View.OnClickListener() {
            // position is the one captured at this bind. Listeners are replaced on every bind, so
            // a recycled view always reports its current row.
            @Override
            public void onClick(View v) {
                onSeckillClick.onSeckillClick(position, 1);
            }
        });
        itemView.tvPlnameContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSeckillClick.onSeckillClick(position, 6);
            }
        });
        // A tap on a name span is handled by that span, while a tap elsewhere in the content
        // reaches this listener.
        itemView.tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSeckillClick.onSeckillClick(position, 5);
            }
        });
        // The same view that was inflated or recycled is returned, with its holder still attached
        // in the tag.
        return convertView;
    }

    /**
     * Holder kept in each row view's tag so that its children are looked up only once.
     */
    class ItemView {
        RoundImageView60dip rivYh;
        TextView tvName;
        TextView tvDate;
        TextView tvContent;
        TextView tvDz;
        TextView tvPlnameContent;
    }

    /**
     * index tells the listener which part of the row was tapped, using the codes documented above
     * the like listener.
     */
    public interface OnSeckillClick {
        public void onSeckillClick(int position, int index);
    }

    /**
     * Span that opens the profile page of the user id given to it. Each span instance is tied to
     * one user.
     */
    class MyClickableSpan extends ClickableSpan {
        private String userId;

        public MyClickableSpan(String userId) {
            this.userId = userId;
        }

        /**
         * super is not called, so the default link color is not applied either. The names keep the
         * normal text color and show no underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

        /**
         * Starts OthersPersonAc from the adapter's context with this span's user id as
         * targetUserId.
         */
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(context, OthersPersonAc.class);
            intent.putExtra("targetUserId", userId);
            context.startActivity(intent);
        }
    }
}

/*
 * Binds a list of private-message entries into a RecyclerView and picks one of two row layouts for
 * each entry from its checkUser value. An own message (checkUser 1) becomes view type 2, which
 * uses the right-hand layout and FromImageVIewHolder. Another user's message (checkUser 2) becomes
 * view type 1, which uses the left-hand layout and FromTxtVIewHolder. onBindViewHolder fills both
 * kinds of row with avatar, singer badge, formatted time and text. Only right-hand rows also show
 * a send-status icon, and while the shared preference "isSendShould" is true, a tap on the failure
 * icon is passed to the registered OnSeckillClick with the row position. The list is kept as
 * passed in, not copied, so the caller's later changes show once the adapter is notified.
 */
package com.bm.base.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.entity.PrivateMessageDetailEntity;
import com.bm.gulubala.R;
import com.bm.util.Util;
import com.garteren.tool.SharedPreferencesHelper;
import com.garteren.widget.RoundImageView60dip;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChartListVIewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<PrivateMessageDetailEntity> list;
    private Activity activity;
    private String avator;
    private Intent intent;
    public ChartListVIewAdapter(List<PrivateMessageDetailEntity> list, Activity activity, String avator) {
        this.list = list;
        this.activity = activity;
        this.avator = avator;

    }

    /**
     * Listener set through setOnSeckillClick and called from the failure icon's click handler,
     * always with is_success 1.
     */
    private OnSeckillClick onSeckillClick;

    public void setOnSeckillClick(OnSeckillClick onSeckillClick) {
        this.onSeckillClick = onSeckillClick;
    }

    @Override
    public int getItemViewType(int position) {
        PrivateMessageDetailEntity insiArr = list.get(position);
        if (insiArr.checkUser == 1) {//自己
            return 2;
        } else if (insiArr.checkUser == 2) {//他人
            return 1;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        // Type 1 inflates private_message_left into a FromTxtVIewHolder. Type 2 inflates
        // private_message_right into a FromImageVIewHolder, which adds the send-status icons;
        // onBindViewHolder dispatches on the holder class, not the type number.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_message_left, parent, false);
            holder = new FromTxtVIewHolder(view);
        } else if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_message_right, parent, false);
            holder = new FromImageVIewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FromTxtVIewHolder) {
            PrivateMessageDetailEntity entity = list.get(position);
            // The loaded avatar URL is stored in the image view's tag, so a recycled row that
            // already shows the same avatar skips reloading it. A link not starting with "http" is
            // treated as a path on the fixed image host: "a/b.png" becomes host + "a/b.png", and
            // that full string is stored in the tag for the next comparison.
            if (entity.userHeadlink!=null) {
                if (entity.userHeadlink.startsWith("http")) {
                    if (!entity.userHeadlink.equals(((FromTxtVIewHolder) holder).rv_head.getTag())) {
                        ImageLoader.getInstance().displayImage(entity.userHeadlink, ((FromTxtVIewHolder) holder).rv_head, App.getInstance().getHeadImageOptions());
                        ((FromTxtVIewHolder) holder).rv_head.setTag(entity.userHeadlink);
                    }
                } else {
                    if (!("http://img.media-host.example/"+entity.userHeadlink).equals(((FromTxtVIewHolder) holder).rv_head.getTag())) {
                        ImageLoader.getInstance().displayImage("http://img.media-host.example/"+entity.userHeadlink, ((FromTxtVIewHolder) holder).rv_head, App.getInstance().getHeadImageOptions());
                        ((FromTxtVIewHolder) holder).rv_head.setTag("http://img.media-host.example/"+entity.userHeadlink);
                    }
                }
            }
            // Visibility is set in both branches because a recycled row may still carry the badge
            // state of the entry it showed before.
            if (entity.userSingerCheck) {
                ((FromTxtVIewHolder) holder).iv_type.setVisibility(View.VISIBLE);
            } else {
                ((FromTxtVIewHolder) holder).iv_type.setVisibility(View.GONE);
            }
            ((FromTxtVIewHolder) holder).tv_time.setText(Util.stampToDate(entity.sendTime));
            ((FromTxtVIewHolder) holder).tv_one_title.setText(entity.content);

        } else if (holder instanceof FromImageVIewHolder) {
            PrivateMessageDetailEntity entity = list.get(position);
            // Same tag-based avatar caching and host prefixing as the left-hand branch.
            if (entity.userHeadlink!=null) {
                if (entity.userHeadlink.startsWith("http")) {
                    if (!entity.userHeadlink.equals(((FromImageVIewHolder) holder).rv_head.getTag())) {
                        ImageLoader.getInstance().displayImage(entity.userHeadlink, ((FromImageVIewHolder) holder).rv_head, App.getInstance().getHeadImageOptions());
                        ((FromImageVIewHolder) holder).rv_head.setTag(entity.userHeadlink);
                    }
                } else {
                    if (!("http://img.media-host.example/"+entity.userHeadlink).equals(((FromImageVIewHolder) holder).rv_head.getTag())) {
                        ImageLoader.getInstance().displayImage("http://img.media-host.example/"+entity.userHeadlink, ((FromImageVIewHolder) holder).rv_head, App.getInstance().getHeadImageOptions());
                        ((FromImageVIewHolder) holder).rv_head.setTag("http://img.media-host.example/"+entity.userHeadlink);
                    }
                }
            }
            if (entity.userSingerCheck) {
                ((FromImageVIewHolder) holder).iv_type.setVisibility(View.VISIBLE);
            } else {
                ((FromImageVIewHolder) holder).iv_type.setVisibility(View.GONE);
            }
            // sendStatus is a boxed value, so it is null-checked before each comparison to avoid
            // unboxing null. A value of 1 shows only the success icon, 3 shows only the failure
            // icon, and null or any other value hides both.
            if (entity.sendStatus != null && entity.sendStatus == 1) {//发送成功
                ((FromImageVIewHolder) holder).img_send_success.setVisibility(View.VISIBLE);
                ((FromImageVIewHolder) holder).img_send_fail.setVisibility(View.GONE);
            } else if (entity.sendStatus != null && entity.sendStatus == 3) {//发送失败
                ((FromImageVIewHolder) holder).img_send_success.setVisibility(View.GONE);
                ((FromImageVIewHolder) holder).img_send_fail.setVisibility(View.VISIBLE);
            } else {
                ((FromImageVIewHolder) holder).img_send_success.setVisibility(View.GONE);
                ((FromImageVIewHolder) holder).img_send_fail.setVisibility(View.GONE);
            }
            ((FromImageVIewHolder) holder).tv_time.setText(Util.stampToDate(entity.sendTime));
            ((FromImageVIewHolder) holder).tv_one_title.setText(entity.content);
            // The retry listener is attached only while the "isSendShould" preference is true;
            // once false, rows bound later get no listener and any one left from an earlier bind
            // is removed.
            if (SharedPreferencesHelper.getBoolean("isSendShould")) {
                Log.e("捡来了", "onBindViewHolder: ");
                ((FromImageVIewHolder) holder).img_send_fail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the position captured at this bind, then sets the preference to
                        // false, so rows bound afterwards get no listener until the preference is
                        // set true again.
                        onSeckillClick.onSeckillClick(position, 1);
                        SharedPreferencesHelper.saveBoolean("isSendShould",false);
                    }
                });
            } else {
                ((FromImageVIewHolder) holder).img_send_fail.setOnClickListener(null);
            }
        }

    }

    @Override
    public int getItemCount() {
        // Row count follows the current size of the shared list.
        return list.size();
    }

    /**
     * Holds the child views of a left-hand row, looked up once when the holder is created so that
     * binding does no view lookups.
     */
    class FromTxtVIewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_msg;
        RoundImageView60dip rv_head;
        TextView tv_time;
        TextView tv_one_title;
        ImageView iv_type;

        public FromTxtVIewHolder(View view) {
            super(view);
            ll_msg = (LinearLayout) view.findViewById(R.id.ll_msg);
            rv_head = (RoundImageView60dip) view.findViewById(R.id.rv_head);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_one_title = (TextView) view.findViewById(R.id.tv_one_title);
            iv_type = (ImageView) view.findViewById(R.id.iv_type);
        }
    }

    /**
     * Holds the child views of a right-hand row: the same views as the left-hand holder plus the
     * success and failure icons, which private_message_right must contain.
     */
    class FromImageVIewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_msg;
        RoundImageView60dip rv_head;
        TextView tv_time;

        TextView tv_one_title;
        ImageView iv_type;
        ImageView img_send_fail;
        ImageView img_send_success;

        public FromImageVIewHolder(View view) {
            super(view);
            ll_msg = (LinearLayout) view.findViewById(R.id.ll_msg);
            rv_head = (RoundImageView60dip) view.findViewById(R.id.rv_head);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_one_title = (TextView) view.findViewById(R.id.tv_one_title);
            iv_type = (ImageView) view.findViewById(R.id.iv_type);
            img_send_fail = (ImageView) view.findViewById(R.id.img_send_fail);
            img_send_success = (ImageView) view.findViewById(R.id.img_send_success);
        }
    }

    /**
     * Callback for taps on a failed-send icon; pos is the adapter position captured when the row
     * was bound.
     */
    public interface OnSeckillClick {
        void onSeckillClick(int pos, int is_success);
    }
}

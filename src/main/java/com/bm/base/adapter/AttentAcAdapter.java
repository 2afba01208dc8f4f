/*
 * Binds User rows for a follow list: nickname, avatar, a verified-singer badge, and a follow
 * button whose image reflects the attention state. The type string switches modes. With "forAt"
 * the follow button is hidden and no click listeners are attached. Otherwise, tapping the button
 * reports the row position to OnSeckillClick and tapping the avatar opens that user's profile. The
 * row for the user returned by App.getUser_2() is bound without the button.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.base.BaseAd;
import com.bm.entity.User;
import com.bm.gulubala.R;
import com.bm.gulubala.mime.OthersPersonAc;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 关注页适配器
 */

public class AttentAcAdapter extends BaseAd<User> {

    private OnSeckillClick onSeckillClick;
    private Context context;
    /**
     * Mode string. Only the value forAt is tested; any other value, null included, selects the
     * full follow mode.
     */
    private String type;

    public AttentAcAdapter(Context activity, List<User> list, String type) {
        super.setActivity(activity, list);
        this.context = activity;
        this.type = type;
    }

    public void setOnSeckillClick(OnSeckillClick onSeckillClick) {
        this.onSeckillClick = onSeckillClick;
    }

    public interface OnSeckillClick {
        public void onSeckillClick(int position);
    }

    @Override
    protected View setConvertView(View convertView, final int position) {
        ItemView itemView;

        if (convertView == null) {
            itemView = new ItemView();
            convertView = mInflater.inflate(R.layout.item_list_fans, null);

            itemView.iv_select = (ImageView) convertView
                    .findViewById(R.id.iv_select);
            itemView.iv_renzhen = (ImageView) convertView
                    .findViewById(R.id.iv_renzhen);
            itemView.tv_nickname = (TextView) convertView
                    .findViewById(R.id.tv_nickname);
            itemView.rv_pic = (ImageView) convertView.findViewById(R.id.rv_pic);

            convertView.setTag(itemView);

        } else {
            itemView = (ItemView) convertView.getTag();
        }

        // Rows are bound only when the list is non-empty. Whenever getUser_2 returns a user, each
        // row's userId must be non-null, since equals is called on it.
        if (mList != null && mList.size() > 0) {
            final User info = mList.get(position);
            itemView.tv_nickname.setText(getNullData(info.userNickname));

            // This block only chooses the button image. An empty attention value, or one other
            // than 0, 1 or 2, keeps whatever image the recycled view already had. Final visibility
            // is settled by the later block.
            if(!"forAt".equals(type)) {
                if (App.getInstance().getUser_2() != null &&  info.userId.equals(App.getInstance().getUser_2().userId)) {
                    itemView.iv_select.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(info.attention)) {
                    if ("0".equals(info.attention)) {// 未关注 显示加号
                        itemView.iv_select.setImageResource(R.drawable.gz_bg_selecter);
                    } else if ("1".equals(info.attention)) {// 互关
                        itemView.iv_select.setImageResource(R.drawable.gz3_bg_selecter);
                    } else if ("2".equals(info.attention)) {// 已关注
                        itemView.iv_select.setImageResource(R.drawable.gz2_bg_selecter);
                    }
                }
            }else {
                itemView.iv_select.setVisibility(View.GONE);
            }

            // An empty userApproveSingerChecked leaves the badge as the recycled view had it; any
            // non-empty value other than 0 shows the badge.
            if (!TextUtils.isEmpty(info.userApproveSingerChecked)) {
                if ("0".equals(info.userApproveSingerChecked)) {// 不是认证歌手
                    itemView.iv_renzhen.setVisibility(View.GONE);
                } else {
                    itemView.iv_renzhen.setVisibility(View.VISIBLE);
                }
            }

            // Final visibility of the follow button. VISIBLE has to be restored here for other
            // users, because a recycled view may have been set to GONE while it showed the
            // logged-in user's row.
            if(!"forAt".equals(type)) {
                if (App.getInstance().getUser_2() != null &&  info.userId.equals(App.getInstance().getUser_2().userId)) {
                    itemView.iv_select.setVisibility(View.GONE);
                } else {
                    itemView.iv_select.setVisibility(View.VISIBLE);
                }
            }else {
                itemView.iv_select.setVisibility(View.GONE);
            }

            // The tag check skips reloading an avatar the recycled view already shows; a null
            // userHeadlink is always loaded.
            if (info.userHeadlink == null || !info.userHeadlink.equals(itemView.rv_pic.getTag())) {
                ImageLoader.getInstance().displayImage(info.userHeadlink, itemView.rv_pic, App.getInstance().getHeadImageOptions());
                itemView.rv_pic.setTag(info.userHeadlink);
            }

            // info and position are captured per bind, so the callbacks refer to the row shown
            // now. onSeckillClick is called without a null check and must be registered before the
            // button is tapped.
            if(!"forAt".equals(type)) {
                itemView.iv_select.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onSeckillClick.onSeckillClick(position);
                    }
                });

                itemView.rv_pic.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, OthersPersonAc.class);
                        intent.putExtra("targetUserId", info.userId);
                        context.startActivity(intent);
                    }
                });
            }

        }


        return convertView;
    }

    private class ItemView {
        private ImageView iv_select;
        private ImageView iv_renzhen;// 是否认证歌手
        private TextView tv_nickname;
        private ImageView rv_pic;

    }

}

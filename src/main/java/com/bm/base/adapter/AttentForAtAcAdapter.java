/*
 * Binds User rows for the list used to pick users to mention: nickname, avatar and the
 * verified-singer badge. Row views are reused through a holder stored in each view's tag, and no
 * click handling is attached to rows here.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.base.BaseAd;
import com.bm.entity.User;
import com.bm.gulubala.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * @人 关注页适配器
 */

public class AttentForAtAcAdapter extends BaseAd<User> {

    private Context context;
    private String type;

    public AttentForAtAcAdapter(Context activity, List<User> list, String type) {
        super.setActivity(activity, list);
        this.context = activity;
        this.type = type;
    }

    @Override
    protected View setConvertView(View convertView, final int position) {
        ItemView itemView;

        // item_list_fans_forat is inflated only on the first use of a row view, and it has no
        // follow button; later binds take the holder from the view's tag.
        if (convertView == null) {
            itemView = new ItemView();
            convertView = mInflater.inflate(R.layout.item_list_fans_forat, null);
            itemView.iv_renzhen = (ImageView) convertView
                    .findViewById(R.id.iv_renzhen);
            itemView.tv_nickname = (TextView) convertView
                    .findViewById(R.id.tv_nickname);
            itemView.rv_pic = (ImageView) convertView.findViewById(R.id.rv_pic);

            convertView.setTag(itemView);

        } else {
            itemView = (ItemView) convertView.getTag();
        }

        // There is no empty-list guard, so position must be a valid index into mList.
        User info = mList.get(position);
        itemView.tv_nickname.setText(getNullData(info.userNickname));

        // An empty userApproveSingerChecked leaves the badge's visibility as the recycled row left
        // it; any non-empty value other than 0 shows the badge.
        if (!TextUtils.isEmpty(info.userApproveSingerChecked)) {
            if ("0".equals(info.userApproveSingerChecked)) {// 不是认证歌手
                itemView.iv_renzhen.setVisibility(View.GONE);
            } else {
                itemView.iv_renzhen.setVisibility(View.VISIBLE);
            }
        }

        // The tag stops the same avatar from being reloaded on a recycled view; a null
        // userHeadlink is always loaded.
        if (info.userHeadlink == null || !info.userHeadlink.equals(itemView.rv_pic.getTag())) {
            ImageLoader.getInstance().displayImage(info.userHeadlink, itemView.rv_pic, App.getInstance().getHeadImageOptions());
            itemView.rv_pic.setTag(info.userHeadlink);
        }

        return convertView;
    }

    private class ItemView {
        private ImageView iv_renzhen;// 是否认证歌手
        private TextView tv_nickname;
        private ImageView rv_pic;
    }

}

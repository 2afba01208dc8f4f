/*
 * Binds each User in the inherited list to a fan row with a nickname, an avatar, a certification
 * badge and a follow-state icon. The follow icon is hidden on the signed-in user's own row,
 * matched by userId against App's getUser_2, and otherwise its image is picked from attention
 * values 0, 1 and 2. Tapping the follow icon hands the position to OnSeckillClick. Tapping the
 * avatar opens OthersPersonAc with the row's userId as targetUserId.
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

public class FansAdapter extends BaseAd<User> {
    private Context context;
    public FansAdapter(Context context, List<User> list) {
        setActivity(context,list);
        this.context=context;
    }
    private OnSeckillClick onSeckillClick;

    public interface OnSeckillClick{
        void onSeckillClick(int postion);
    }

    public void setOnSeckillClick(OnSeckillClick onSeckillClick) {
        this.onSeckillClick = onSeckillClick;
    }
    @Override
    protected View setConvertView(View convertView, int position) {
        ItemView itemHolder = null;
        if(convertView==null){
            itemHolder = new ItemView();
            convertView = mInflater.inflate(R.layout.item_list_fans, null);
            itemHolder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);//是否在关注
            itemHolder.iv_renzhen = (ImageView) convertView.findViewById(R.id.iv_renzhen);
            itemHolder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            itemHolder.rv_pic=(ImageView)convertView.findViewById(R.id.rv_pic);
            convertView.setTag(itemHolder);
        }else{
            itemHolder = (ItemView) convertView.getTag();
        }
        final User info = mList.get(position);
        itemHolder.tv_nickname.setText(getNullData(info.userNickname));

        // If there is no current user the comparison is skipped and the follow icon is shown.
        // info.userId must be non-null here because equals is called on it.
        if (App.getInstance().getUser_2()!=null&&info.userId.equals(App.getInstance().getUser_2().userId)){
            itemHolder.iv_select.setVisibility(View.GONE);
        }else {
            itemHolder.iv_select.setVisibility(View.VISIBLE);
        // An empty attention, or a value other than 0, 1 or 2, keeps the image already on the
        // view.
        if (!TextUtils.isEmpty(info.attention)){
            if ("0".equals(info.attention)){
                itemHolder.iv_select.setImageResource(R.drawable.gz_bg_selecter);
            }else if ("1".equals(info.attention)){
                itemHolder.iv_select.setImageResource(R.drawable.gz3_bg_selecter);
            }else if ("2".equals(info.attention)){
                itemHolder.iv_select.setImageResource(R.drawable.gz2_bg_selecter);
            }
        }
        }
        // The badge shows for any non-empty value other than 0; an empty value keeps the
        // visibility the view already had.
        if (!TextUtils.isEmpty(info.userApproveSingerChecked)){
            if ("0".equals(info.userApproveSingerChecked)){
                itemHolder.iv_renzhen.setVisibility(View.GONE);
            }else{
                itemHolder.iv_renzhen.setVisibility(View.VISIBLE);
            }
        }
        // The avatar is reloaded only when its link changes, so recycled rows do not flicker. A
        // null userHeadlink is compared against a null tag.
        if(!(info.userHeadlink == null ? itemHolder.rv_pic.getTag() == null : info.userHeadlink.equals(itemHolder.rv_pic.getTag()))){//使用它图片不会闪动
            ImageLoader.getInstance().displayImage(info.userHeadlink, itemHolder.rv_pic, App.getInstance().getHeadImageOptions());
            itemHolder.rv_pic.setTag(info.userHeadlink);
        }
        // Both listeners are attached again on every bind so a recycled row acts for its current
        // position and user.
        itemHolder.iv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSeckillClick.onSeckillClick(position);
            }
        });
        itemHolder.rv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the context kept by the constructor to open the profile screen for this
                // row's user.
                Intent intent = new Intent(context, OthersPersonAc.class);
                intent.putExtra("targetUserId", info.userId);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private class ItemView {
        private ImageView iv_select;//是否在关注
        private ImageView iv_renzhen;
        private TextView tv_nickname;
        private ImageView rv_pic;
    }
}

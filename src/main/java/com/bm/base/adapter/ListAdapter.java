/*
 * A plain BaseAdapter over a list of Users that shows an avatar, a nickname, fan and work counts,
 * a certification icon and a follow button. The button's image and its tap action both depend on
 * the pair targetAttention and attention, each expected to be 0 or 1. Taps on a followed user
 * first confirm through a ThreeButtonCleanDialog and then report code 1 or 3. Taps on a user not
 * followed report code 2 at once. Every code goes to OnSeckillClick together with the row index.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.dialog.ThreeButtonCleanDialog;
import com.bm.entity.User;
import com.bm.gulubala.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter extends BaseAdapter {
    /**
     * The empty list is replaced by the constructor's list reference, so later changes the caller
     * makes to that list appear after notifyDataSetChanged.
     */
    List<User> list = new ArrayList<User>();
    Context context;
    /**
     * Holds the dialog most recently built by a follow tap; each tap that needs confirmation
     * builds a new one.
     */
    private ThreeButtonCleanDialog buttonDialog;

    public ListAdapter(Context context, List<User> list) {
        this.context = context;
        this.list = list;
    }
    private OnSeckillClick onSeckillClick;

    public interface OnSeckillClick {
        void onSeckillClick(int postion,String gz);
    }

    public void setOnSeckillClick(OnSeckillClick onSeckillClick) {
        this.onSeckillClick = onSeckillClick;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled view already carries its ViewHolder in its tag; a row is inflated and tagged
        // only when view is null.
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_sela_list, null);
            holder.ivList = (ImageView) view.findViewById(R.id.iv_list);
            holder.ivType = (ImageView) view.findViewById(R.id.iv_type);
            holder.ivGz=(ImageView)view.findViewById(R.id.iv_gz) ;
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);//昵称
            holder.tv_fs = (TextView) view.findViewById(R.id.tv_fs);//粉丝
            holder.tv_zp = (TextView) view.findViewById(R.id.tv_zp);//作品
            view.setTag(holder);
        }
        final User entity = list.get(i);
        // The avatar is requested on every bind with App's head-image options, without a tag
        // check.
        ImageLoader.getInstance().displayImage(entity.userHeadlink, holder.ivList, App.getInstance().getHeadImageOptions());
        holder.tv_name.setText(entity.userNickname);
        holder.tv_fs.setText("粉丝:"+entity.userFansCount);
        holder.tv_zp.setText("作品:"+entity.mySongCount);
        // Image table: target 1 with attention 1 gives gz2, target 0 with attention 1 gives gz3,
        // and attention 0 gives gz under either target. Any other combination keeps the previous
        // image.
        if ("1".equals(entity.targetAttention)){
            if ("1".equals(entity.attention)){
                holder.ivGz.setImageResource(R.drawable.gz2_bg_selecter);
            }else if ("0".equals(entity.attention)){
                holder.ivGz.setImageResource(R.drawable.gz_bg_selecter);
            }
        }else if ("0".equals(entity.targetAttention)){
            if ("0".equals(entity.attention)){
                holder.ivGz.setImageResource(R.drawable.gz_bg_selecter);
            }else if ("1".equals(entity.attention)){
                holder.ivGz.setImageResource(R.drawable.gz3_bg_selecter);
            }
        }
        // Any value other than 0, including null, shows the type icon.
        if ("0".equals(entity.userApproveSingerChecked)){
            holder.ivType.setVisibility(View.GONE);
        }else{
            holder.ivType.setVisibility(View.VISIBLE);
        }
        // The click reads entity's fields when tapped and follows the same four cases as the image
        // table above.
        holder.ivGz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(entity.targetAttention)){
                    if ("1".equals(entity.attention)){
                        // A null nickname appears as an empty name in the prompt; code 1 is sent
                        // only from the first button's listener.
                        buttonDialog = new ThreeButtonCleanDialog(context).setTwoButtonText("是否取消对" + (entity.userNickname == null ? "" : entity.userNickname) + "的关注?")
                                .setFirstButtonText("取消关注").setBtn1Listener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onSeckillClick.onSeckillClick(i,"1");
                            }
                        }).autoHide();
                        buttonDialog.show();
                    }else if ("0".equals(entity.attention)){
                        // Not yet following: code 2 is sent without confirmation.
                        onSeckillClick.onSeckillClick(i,"2");
                    }
                }else if ("0".equals(entity.targetAttention)){
                    if ("0".equals(entity.attention)){
                        onSeckillClick.onSeckillClick(i,"2");
                    }else if ("1".equals(entity.attention)){
                        // Same confirmation as above, but with targetAttention 0 the code sent is
                        // 3, so the callback can tell the two unfollow cases apart.
                        buttonDialog = new ThreeButtonCleanDialog(context).setTwoButtonText("是否取消对" + (entity.userNickname == null ? "" : entity.userNickname) + "的关注?")
                                .setFirstButtonText("取消关注").setBtn1Listener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onSeckillClick.onSeckillClick(i,"3");
                            }
                        }).autoHide();
                        buttonDialog.show();
                    }
                }
            }
        });

        return view;
    }

    class ViewHolder {
        ImageView ivList;
        ImageView ivType;
        ImageView ivGz;
        TextView tv_name;
        TextView tv_fs;
        TextView tv_zp;
    }
}

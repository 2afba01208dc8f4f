/*
 * Shows a private-message conversation as a two-sided list: entries with checkUser 1 use the
 * right-hand layout with send-status icons, and entries with checkUser 2 use the left-hand one.
 * getItemViewType and getViewTypeCount declare the two layouts, so a recycled view is only handed
 * back for the same side. That is what lets getView cast the view's tag to the matching holder.
 * Each side has its own holder class and binding method, and both load the avatar through
 * ImageLoader, toggle the verified badge and set the time and text.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.entity.PrivateMessageDetailEntity;
import com.bm.gulubala.R;
import com.bm.util.Util;
import com.garteren.widget.RoundImageView60dip;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/*
 * 私信详情
 */
public class PrivateMessageDetailAdapter extends BaseAdapter{

    /**
     * Replaced by the caller's list reference in the constructor.
     */
    private List<PrivateMessageDetailEntity> mList = new ArrayList<PrivateMessageDetailEntity>();
    private Context context;
    private LayoutInflater mLayoutInflater;

    public PrivateMessageDetailAdapter(Context context,
                                       List<PrivateMessageDetailEntity> list, String pageType) {
        this.context = context;
        this.mList = list;
        this.mLayoutInflater = LayoutInflater.from(context);
        notifyDataSetChanged();
    }
    private OnSeckillClick onSeckillClick;

    public void setOnSeckillClick(OnSeckillClick onSeckillClick) {
        this.onSeckillClick = onSeckillClick;
    }

    public interface OnSeckillClick {
        public void onSeckillClick(int positon, int flage);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must return 0 or 1 for Android's view recycling when getViewTypeCount is 2, so checkUser
     * values 1 and 2 are shifted down by one.
     */
    @Override
    public int getItemViewType(int position) {
        PrivateMessageDetailEntity entity = mList.get(position);
        return entity.getCheckUser() - 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {

        ItemView item;
        ItemView2 item2;
        //获取数据源
        PrivateMessageDetailEntity entity = mList.get(position);
        // A checkUser other than 1 or 2 matches no case, and the view passed in is returned
        // unchanged.
        switch (entity.getCheckUser()) {
            case 1:/*--------------------------------------------右*-------------------------*/
                // Because recycling follows getItemViewType, a non-null view here was built from
                // private_message_right and its tag is an ItemView2.
                if (view == null) {
                    item2 = new ItemView2();
                    view = mLayoutInflater.inflate(R.layout.private_message_right, null);
                    item2.img_send_fail = (ImageView) view.findViewById(R.id.img_send_fail);
                    item2.img_send_success = (ImageView) view.findViewById(R.id.img_send_success);
                    item2.ll_msg = (LinearLayout) view.findViewById(R.id.ll_msg);
                    item2.rv_head = (RoundImageView60dip) view.findViewById(R.id.rv_head);
                    item2.tv_time = (TextView) view.findViewById(R.id.tv_time);
                    item2.tv_one_title = (TextView) view.findViewById(R.id.tv_one_title);
                    item2.iv_type = (ImageView) view.findViewById(R.id.iv_type);
                    view.setTag(item2);
                } else {
                    item2 = (ItemView2) view.getTag();
                }
                fromMsgUserLayout1(item2, entity, position);
                break;

            case 2:
                if (view == null) {
                    item = new ItemView();
                    view = mLayoutInflater.inflate(R.layout.private_message_left, null);
                    item.ll_msg = (LinearLayout) view.findViewById(R.id.ll_msg);
                    item.rv_head = (RoundImageView60dip) view.findViewById(R.id.rv_head);
                    item.tv_time = (TextView) view.findViewById(R.id.tv_time);
                    item.tv_one_title = (TextView) view.findViewById(R.id.tv_one_title);
                    item.iv_type = (ImageView) view.findViewById(R.id.iv_type);
                    view.setTag(item);
                } else {
                    item = (ItemView) view.getTag();
                }
                fromMsgUserLayout(item, entity, position);
                break;
        }
        return view;
    }

    /**
     * Binds an incoming, left-hand message: avatar, verified badge, send time passed through
     * Util.stampToDate, and text.
     */
    private void fromMsgUserLayout(ItemView item , final PrivateMessageDetailEntity entity, final int position) {

        //头像
        if(entity.getUserHeadlink() != null) {
            // Links starting with "http" are used as given; others are prefixed with the image
            // host. The final URL is kept in the view's tag, so rebinding the same link skips a
            // new ImageLoader request, and a null link leaves whatever avatar the recycled view
            // last showed.
            if(entity.getUserHeadlink().startsWith("http")){
                if(!entity.getUserHeadlink().equals(item.rv_head.getTag())){
                    ImageLoader.getInstance().displayImage(entity.getUserHeadlink(),item.rv_head, App.getInstance().getHeadImageOptions());
                    item.rv_head.setTag(entity.getUserHeadlink());
                }
            }else{
                if(!("http://img.example/" + entity.getUserHeadlink()).equals(item.rv_head.getTag())){
                    ImageLoader.getInstance().displayImage("http://img.example/" + entity.getUserHeadlink(), item.rv_head, App.getInstance().getHeadImageOptions());
                    item.rv_head.setTag("http://img.example/" + entity.getUserHeadlink());
                }
            }
        }
        //认证
        if (entity.getUserSingerCheck()) {
            item.iv_type.setVisibility(View.VISIBLE);
        } else {
            item.iv_type.setVisibility(View.GONE);
        }
        item.tv_time.setText(Util.stampToDate(entity.getSendTime()));
        item.tv_one_title.setText(entity.getContent());
    }

    /**
     * Same avatar, badge, time and text binding as fromMsgUserLayout, plus the send-status icons
     * of an outgoing message.
     */
    private void fromMsgUserLayout1(ItemView2 item2, final PrivateMessageDetailEntity entity, final int position) {


        //头像
        if(entity.getUserHeadlink() != null) {
            if(entity.getUserHeadlink().startsWith("http")){
                if(!entity.getUserHeadlink().equals(item2.rv_head.getTag())){
                    ImageLoader.getInstance().displayImage(entity.getUserHeadlink(), item2.rv_head, App.getInstance().getHeadImageOptions());
                    item2.rv_head.setTag(entity.getUserHeadlink());
                }
            }else{
                if(!("http://img.example/" + entity.getUserHeadlink()).equals(item2.rv_head.getTag())){
                    ImageLoader.getInstance().displayImage("http://img.example/" + entity.getUserHeadlink(), item2.rv_head, App.getInstance().getHeadImageOptions());
                    item2.rv_head.setTag("http://img.example/" + entity.getUserHeadlink());
                }
            }
        }

        //认证
        if (entity.getUserSingerCheck()) {
            item2.iv_type.setVisibility(View.VISIBLE);
        } else {
            item2.iv_type.setVisibility(View.GONE);
        }
        //发消息状态
        if(entity.sendStatus != null && entity.sendStatus == 1) {//发送成功
            item2.img_send_success.setVisibility(View.VISIBLE);
            item2.img_send_fail.setVisibility(View.GONE);
        } else if(entity.sendStatus != null && entity.sendStatus == 3) {
            item2.img_send_success.setVisibility(View.GONE);
            item2.img_send_fail.setVisibility(View.VISIBLE);
        } else {
            item2.img_send_success.setVisibility(View.GONE);
            item2.img_send_fail.setVisibility(View.GONE);
        }
        item2.tv_time.setText(Util.stampToDate(entity.getSendTime()));
        item2.tv_one_title.setText(entity.getContent());
    }

    class ItemView2 {
        public Integer checkUser = 1;
        LinearLayout ll_msg;
        RoundImageView60dip rv_head;
        ImageView img_send_fail;
        ImageView img_send_success;
        TextView tv_time;
        TextView tv_one_title;
        ImageView iv_type;
    }

    /**
     * Holder for the left-hand layout, which has no send-status icons.
     */
    class ItemView {
        LinearLayout ll_msg;
        RoundImageView60dip rv_head;
        TextView tv_time;
        TextView tv_one_title;
        ImageView iv_type;
    }
}

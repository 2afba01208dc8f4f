/*
 * Binds CommentEntity objects to child comment rows that show the nickname, time, text and like
 * count with its icon. pageType selects the song or song-list fields. Only like-button taps are
 * reported, as a position, through OnSeckillClick.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bm.base.BaseAd;
import com.bm.entity.CommentEntity;
import com.bm.gulubala.R;

import java.util.List;

public class CommentChildAcAdapter extends BaseAd<CommentEntity> {

    /**
     * Null until setOnSeckillClick runs; the like handler calls it without a check.
     */
    private OnSeckillClick onSeckillClick;

    /**
     * Only "Sing" selects the songComment fields; any other value selects songlistComment.
     */
    private String pageType;

    public CommentChildAcAdapter(Context context, List<CommentEntity> lists, String pageType) {
        super();
        setActivity(context, lists);
        this.pageType = pageType;
    }

    public interface OnSeckillClick {
        void onSeckillClick(int position);
    }

    public void setOnSeckillClick(OnSeckillClick onSeckillClick) {
        this.onSeckillClick = onSeckillClick;
    }

    @Override
    protected View setConvertView(View convertView, final int position) {
        final ItemView itemView;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_ac_comment_child, null);
            itemView = new ItemView();
            itemView.tvName = (TextView) convertView
                    .findViewById(R.id.tv_name);
            itemView.tvDz = (TextView) convertView
                    .findViewById(R.id.tv_dz);
            itemView.tvDate = (TextView) convertView
                    .findViewById(R.id.tv_date);
            itemView.tvContent = (TextView) convertView
                    .findViewById(R.id.tv_content);
            convertView.setTag(itemView);

        } else {
            itemView = (ItemView) convertView.getTag();
        }
        CommentEntity entity = mList.get(position);
        // An empty or "0" isClick shows zan_a; any other value shows btn_zan.
        if (!TextUtils.isEmpty(entity.isClick)) {
            if ("0".equals(entity.isClick)) {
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

        itemView.tvName.setText(getNullData(entity.userNickname));
        // Every field goes through getNullData and is set each time, so a recycled row never keeps
        // old text.
        if ("Sing".equals(pageType)) {
            itemView.tvDate.setText(getNullData(entity.songCommentTime));
            itemView.tvContent.setText(getNullData(entity.songCommentContent));
            itemView.tvDz.setText(getNullData(entity.songCommentClickCount));
        } else {
            itemView.tvDate.setText(getNullData(entity.songlistCommentTime));
            itemView.tvContent.setText(getNullData(entity.songlistCommentContent));
            itemView.tvDz.setText(getNullData(entity.songlistCommentClickCount));
        }

        // position is captured per bind, so the callback reports the row currently shown.
        itemView.tvDz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onSeckillClick.onSeckillClick(position);
            }
        });

        return convertView;
    }

    class ItemView {

        TextView tvName;

        TextView tvDz;
        TextView tvDate;
        TextView tvContent;
    }
}

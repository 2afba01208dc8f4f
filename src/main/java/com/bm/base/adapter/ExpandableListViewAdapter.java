/*
 * Adapts a list of entries for an expandable list. getGroupView binds each entry's maker text to a
 * group row, and getChildView binds each user in that entry's makerList to a child row. Both reuse
 * the view passed in when there is one. Group and child ids are plain positions, and the adapter
 * reports them as unstable.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.entity.AuthorIntroductEntity;
import com.bm.entity.User;
import com.bm.gulubala.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 歌曲的创作者：每组是一种身份（maker），组里是这一身份的用户。
 * 点中的用户（flag 为 false）名字高亮；注册了本站的用户（register 为 "1"）显示箭头，可进其主页。
 */
public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<AuthorIntroductEntity> list;

    public ExpandableListViewAdapter(Context context, List<AuthorIntroductEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<User> users = list.get(groupPosition).makerList;
        // A null makerList counts as zero children, so the list never asks getChild for that
        // group.
        return users == null ? 0 : users.size();
    }

    @Override
    public AuthorIntroductEntity getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public User getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).makerList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // False tells the list that ids may change when the data changes, since they are only
        // positions.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The group layout's root must be a TextView, because the view is cast straight to one
            // below.
            convertView = LayoutInflater.from(context).inflate(R.layout.base_item_maker_group, parent, false);
        }
        ((TextView) convertView).setText(getGroup(groupPosition).maker);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_author_introduce, parent, false);
        }
        User user = getChild(groupPosition, childPosition);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        tvName.setText(user.userNickname);
        // The colour is set on every bind, so a recycled row never keeps the colour of the user it
        // showed before; flag true gives the normal text colour.
        tvName.setTextColor(context.getResources().getColor(user.flag ? R.color.base_text : R.color.base_picked));
        ImageLoader.getInstance().displayImage(user.userHeadlink,
                (ImageView) convertView.findViewById(R.id.img_authHead), App.getInstance().getHeadImageOptions());
        // Visibility is set both ways on every bind, including GONE, so a reused row never shows
        // another user's badge or arrow.
        convertView.findViewById(R.id.img_states).setVisibility(
                "1".equals(user.userApproveSingerChecked) ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.img_right).setVisibility("1".equals(user.register) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row is clickable, so a child click listener fires for each user.
        return true;
    }
}

/*
 * Builds rows for a private-message conversation list, with three kinds of row chosen from the
 * entity. A row with a conversionUserId shows that user's name, head image, badges and a swipe
 * action. A row with only a conversationId shows a fixed all-fans entry, and any other row shows
 * the name with a default avatar. Taps on the row body go to CeHuaClick.onItemClick; the swipe
 * icon, wired only on user rows, closes the swipe menu and then calls twoClick. A fresh row is
 * inflated on each call, and its views are stored in the shared itemView field.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.base.BaseAd;
import com.bm.entity.ConversationEntaty;
import com.bm.gulubala.R;
import com.bm.util.Util;
import com.garteren.widget.RoundImageView60dip;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PrivateMessagedapter extends BaseAd<ConversationEntaty> {

	/**
	 * Holds the constructor's list; rows are read from here, not from mList.
	 */
	private List<ConversationEntaty> listconver = new ArrayList<ConversationEntaty>();
	public PrivateMessagedapter(Context c,
			List<ConversationEntaty> listconversa) {
		setActivity(c, listconversa);
		this.context = c;
		this.listconver = listconversa;

	}

	/**
	 * Shared across calls and reassigned at the start of every setConvertView, which is why the
	 * listeners use rowView instead.
	 */
	ItemView itemView = null;

	@Override
	protected View setConvertView(View v, final int position) {
		itemView = new ItemView();
		v = mInflater.inflate(R.layout.private_message, null);
		itemView.tv_song_list_name = (TextView) v
				.findViewById(R.id.tv_song_list_name);
		itemView.tv_date = (TextView) v.findViewById(R.id.tv_date);
		itemView.tv_song_list_singer = (TextView) v
				.findViewById(R.id.tv_song_list_singer);
		itemView.img_song_pic = (RoundImageView60dip) v
				.findViewById(R.id.img_song_pic);
		itemView.iv_type = (ImageView) v.findViewById(R.id.iv_type);
		itemView.iv_sc = (ImageView) v.findViewById(R.id.iv_sc);
		itemView.sml = (SwipeMenuLayout) v.findViewById(R.id.sml);
		itemView.real_ll = (RelativeLayout) v.findViewById(R.id.real_ll);
		itemView.iv_red = (ImageView) v.findViewById(R.id.iv_red);
		v.setTag(itemView);
		// the field is overwritten by every row, so keep this row's views for its listeners
		final ItemView rowView = itemView;
		ConversationEntaty info = listconver.get(position);
		if (info.conversionUserId != null) {
			itemView.tv_song_list_name.setText(info.conversionUserName);
			// Head links starting with "http" are loaded as given; any other value gets a fixed
			// host prefix before loading, and the tag is set to the URL used.
			if (info.userHeadlink != null) {
				if (info.userHeadlink.startsWith("http")) {
					if (!info.userHeadlink
							.equals(itemView.img_song_pic.getTag())) {
						ImageLoader.getInstance().displayImage(
								info.userHeadlink,
								itemView.img_song_pic,
								App.getInstance().getHeadImageOptions());
						itemView.img_song_pic.setTag(info.userHeadlink);
					}
				} else {
					if (!("http://img.example/" + info.userHeadlink)
							.equals(itemView.img_song_pic.getTag())) {
						ImageLoader.getInstance().displayImage(
								"http://img.example/" + info.userHeadlink,
								itemView.img_song_pic,
								App.getInstance().getHeadImageOptions());
						itemView.img_song_pic.setTag("http://img.example/"
								+ info.userHeadlink);
					}
				}
			}
			itemView.tv_date.setText(Util.stampToDate(info.createTime));
			if (!info.singerCheck) {
				itemView.iv_type.setVisibility(View.GONE);
			} else {
				itemView.iv_type.setVisibility(View.VISIBLE);
			}

			// myStatus 0 shows the red dot; any other value hides it.
			if(info.myStatus==0){
				itemView.iv_red.setVisibility(View.VISIBLE);
			}else{
				itemView.iv_red.setVisibility(View.GONE);
			}
			itemView.tv_song_list_singer.setText(info.content);
			itemView.iv_sc.setVisibility(View.VISIBLE);
		} else if (info.conversationId != null) {
			itemView.tv_song_list_name.setText("全体粉丝");
			itemView.img_song_pic.setImageResource(R.drawable.fans);
			itemView.tv_date.setText(Util.stampToDate(info.createTime));
			itemView.iv_type.setVisibility(View.GONE);
			if (info.content != null) {
				itemView.tv_song_list_singer.setText(info.content);
			} else {
				itemView.tv_song_list_singer.setText("你可以发送私信给全体粉丝哦!");
			}

			itemView.iv_sc.setVisibility(View.GONE);
		} else {
			itemView.tv_song_list_name.setText(info.conversionUserName);
			itemView.img_song_pic.setImageResource(R.drawable.avatar_detail_push);
			itemView.tv_date.setText(Util.stampToDate(info.createTime));
			itemView.iv_type.setVisibility(View.GONE);
			itemView.tv_song_list_singer.setText(info.content);
			itemView.iv_sc.setVisibility(View.GONE);
		}

		// The swipe icon gets a listener only on user rows, the same rows where it was made
		// visible above.
		if (info.conversionUserId != null) {

			itemView.iv_sc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes the menu of the row that was tapped, not the last row bound, before
					// reporting the position to twoClick.
					rowView.sml.quickClose();
					ceHuaClick.twoClick(position);
				}
			});
		}
		itemView.real_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ceHuaClick must be set before any tap. position is the index captured when this
				// row was bound.
				ceHuaClick.onItemClick(position);
			}
		});

		return v;

	}

	class ItemView {
		private TextView tv_song_list_name;
		private TextView tv_date;
		private TextView tv_song_list_singer;
		private RoundImageView60dip img_song_pic;
		private ImageView iv_type;
		private ImageView iv_sc;
		private ImageView iv_red;
		private SwipeMenuLayout sml;
		RelativeLayout  real_ll;
	}

	public void setCeHuaClick(CeHuaClick ceHuaClick) {
		this.ceHuaClick = ceHuaClick;
	}

	CeHuaClick ceHuaClick;

	public interface CeHuaClick {
		void onItemClick(int position);

		void twoClick(int position);
	}

}

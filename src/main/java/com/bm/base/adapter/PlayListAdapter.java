/*
 * Lists the songs of a play queue as the title plus "-" and the singer. One row is marked as
 * playing, and taps on a row's clear icon are reported through OnSeckillClick. The marker is
 * chosen in up to three steps: by crrIndex when notifi set isnoti; otherwise by asking MusicPlayer
 * whether the row's songId is current; and finally, when types is 1, by currentItem, which
 * overrides both.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.base.BaseAd;
import com.bm.entity.SongEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.service.MusicPlayer;

import java.util.List;

public class PlayListAdapter extends BaseAd<SongEntity> {
	private boolean isnoti = false;
	private int crrIndex = -1;
	public int currentItem = -1;
	private ListView lv_play;
	public int types=-1;

	public PlayListAdapter(Context c, List<SongEntity> datas, ListView lv_play) {
		setActivity(c, datas);
		this.lv_play = lv_play;
	}

	/**
	 * 刷新列表并设置当前播放项
	 * @param albumSongs 遍历的音乐列表
	 * @param item 是播放到第几个了
	 * @param isnoti 为true时按item标记当前播放项
	 */
	public void notifi(List<SongEntity> albumSongs, int item, boolean isnoti) {
		setActivity(context, albumSongs);
		this.isnoti = isnoti;
		this.crrIndex = item;
		notifyDataSetChanged();
	}

	@Override
	protected View setConvertView(View v, final int position) {
			// A new row is inflated on every call and the passed view is not reused, so no holder
			// state carries over between positions.
			ItemView item = new ItemView();
			v = mInflater.inflate(R.layout.item_play_list, null);
			item.viewRanking = (View) v.findViewById(R.id.view_ranking);
			item.img_clear = (ImageView) v.findViewById(R.id.img_clear);
			item.tvSongName = (TextView) v.findViewById(R.id.tv_songName);
			item.tv_authName = (TextView) v.findViewById(R.id.tv_authName);
			v.setTag(item);
		SongEntity info = mList.get(position);
		item.tvSongName.setText(info.songTitle);
		item.tv_authName.setText("-" + info.songSinger);
		if (isnoti) {
			if (position == crrIndex) {
				item.viewRanking.setVisibility(View.VISIBLE);
			} else {
				item.viewRanking.setVisibility(View.INVISIBLE);
			}
		} else {
			boolean isPlay = MusicPlayer.isCurrentSong(info.songId);
			if (isPlay) {
				item.viewRanking.setVisibility(View.VISIBLE);
			} else {
				item.viewRanking.setVisibility(View.INVISIBLE);
			}
		}

		// With types set to 1, currentItem alone decides the marker. For example, currentItem 2
		// shows it only on the third row.
		if(types==1){
			if(currentItem==position){
				item.viewRanking.setVisibility(View.VISIBLE);
			}else{
				item.viewRanking.setVisibility(View.INVISIBLE);
			}
		}


		// The listener captures position. With no OnSeckillClick set, a tap does nothing.
		item.img_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onSeckillClick != null) onSeckillClick.onSeckillClick(position);
			}
		});

		return v;
	}
	/**
	 * Stores type into types; it takes effect only when rows are next bound.
	 */
	public void getType(int type){
		this.types=type;
	}
	class ItemView {
		private View viewRanking;
		private ImageView img_clear;
		private TextView tvSongName;
		private TextView tv_authName;
	}

	private OnSeckillClick onSeckillClick;

	public void setOnSeckillClick(OnSeckillClick onSeckillClick) {
		this.onSeckillClick = onSeckillClick;
	}

	public interface OnSeckillClick {
		public void onSeckillClick(int position);
	}
}

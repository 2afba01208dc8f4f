/*
 * Shows songs in item_song_operation rows with a selection check, a title, and a subtitle chosen
 * by the titleType string given at construction. When titleType is "RankingListAc" the subtitle is
 * the song's userNickname, otherwise its uploader. The check icon mirrors isSelected, so callers
 * toggle that flag and refresh to change the marks. Taps on the more button reach OnSeckillClick
 * as the position with type "2".
 */
package com.bm.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.base.BaseAd;
import com.bm.entity.SongEntity;
import com.bm.gulubala.R;

import java.util.List;

public class SongOperationAdapter extends BaseAd<SongEntity> {

	private OnSeckillClick onSeckillClick;
	/**
	 * Set once from titleType and read on every bind. equals is called on it directly, so it must
	 * be non-null before any row is drawn.
	 */
	private String types;

	public void setOnSeckillClick(OnSeckillClick onSeckillClick) {
		this.onSeckillClick = onSeckillClick;
	}

	public SongOperationAdapter(Context context, List<SongEntity> lists, String titleType) {
		setActivity(context, lists);
		types=titleType;
	}

	@Override
	protected View setConvertView(View convertView, final int position) {
		final ItemView itemView;
		if (convertView == null) {
			itemView = new ItemView();
			convertView = mInflater.inflate(R.layout.item_song_operation, null);
			itemView.view_song = (View) convertView
					.findViewById(R.id.view_song);
			itemView.imgCheck = (ImageView) convertView
					.findViewById(R.id.img_check);
			itemView.tvSongName = (TextView) convertView
					.findViewById(R.id.tv_songName);
			itemView.tvSongAuthor = (TextView) convertView
					.findViewById(R.id.tv_songAuthor);
			itemView.imgMore = (ImageView) convertView
					.findViewById(R.id.img_more);
			itemView.ll_select = (LinearLayout) convertView
					.findViewById(R.id.ll_select);
			itemView.ll_bg = (LinearLayout) convertView
					.findViewById(R.id.ll_bg);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		
		SongEntity entity = mList.get(position);
		// Both branches set the icon, so a recycled row never carries the previous song's mark.
		if (entity.isSelected) {
			itemView.imgCheck.setImageResource(R.drawable.ranking_on);
		} else {
			itemView.imgCheck.setImageResource(R.drawable.ranking_off);
		}
		itemView.tvSongName.setText(entity.songTitle);
		
		if (types.equals("RankingListAc")) {
			itemView.tvSongAuthor.setText(entity.userNickname);
		}else {
			itemView.tvSongAuthor.setText(entity.uploader);
		}
		
		// Rebound on every call so the captured position matches the song now shown in this row.
		itemView.imgMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSeckillClick.onSeckillClick(position, "2");
			}
		});

		return convertView;
	}

	class ItemView {
		private View view_song;
		private ImageView imgCheck, imgMore;
		private TextView tvSongName, tvSongAuthor;
		private LinearLayout ll_select,ll_bg;

	}

	public interface OnSeckillClick {
		void onSeckillClick(int position, String type);
	}

}

/*
 * Binds each SongSheetEntity to a row showing the cover image, the title with its song count, and
 * the play count. The ItemView holder is kept in the row's tag and reused for recycled rows.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.base.BaseAd;
import com.bm.entity.SongSheetEntity;
import com.bm.gulubala.R;
import com.bm.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ContainSongAdapter extends BaseAd<SongSheetEntity> {
	private OnSeckillClick onSeckillClick;

	public interface OnSeckillClick {
		public void onSeckillClick(int position, int type);
	}

	public ContainSongAdapter(Context context, List<SongSheetEntity> lists) {
		this.setActivity(context, lists);
	}

	public void setOnSeckillClick(OnSeckillClick onSeckillClick) {
		this.onSeckillClick = onSeckillClick;
	}

	@Override
	protected View setConvertView(View convertView, final int position) {
		ItemView itemView;
		if (convertView == null) {
			itemView = new ItemView();
			convertView = mInflater.inflate(R.layout.item_contain_song, null);
			itemView.tv_count = (TextView) convertView
					.findViewById(R.id.tv_count);
			itemView.img_pic = (ImageView) convertView
					.findViewById(R.id.img_pic);
			itemView.tv_songName = (TextView) convertView
					.findViewById(R.id.tv_songName);
			itemView.tv_playCount = (TextView) convertView
					.findViewById(R.id.tv_playCount);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		// A songlistPlayCount that is not a number is shown as it is.
		SongSheetEntity entity = mList.get(position);
		System.out.println("ccc:" + entity.songlistPlayCount);
		// Counts of ten thousand or more are shown through Util.keepTwo followed by the
		// ten-thousand unit 万; smaller values are shown as given.
		if (Util.isTenThousandOrMore(entity.songlistPlayCount)) {
			itemView.tv_playCount.setText(Util.keepTwo(entity.songlistPlayCount)
					+ "万");
		} else {
			itemView.tv_playCount.setText(entity.songlistPlayCount);
		}

		// The title is followed by the song count in parentheses, so a title Mix with 12 songs
		// reads Mix (12首).
		itemView.tv_songName.setText(getNullData(entity.songlistTitle) + " (" + entity.songCount
				+ "首)");
		// The cover URL is loaded with the song-sheet display options held by App.
		ImageLoader.getInstance().displayImage(entity.songlistCoverLink,
				itemView.img_pic,
				App.getInstance().getSongSheetImageOptions());
		return convertView;
	}

	/**
	 * Holder cached in the row tag, so a recycled row skips the view lookups.
	 */
	class ItemView {
		private TextView tv_count,tv_playCount,tv_songName;
		private ImageView img_pic;
	}
}

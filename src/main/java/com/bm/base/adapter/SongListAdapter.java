/*
 * Binds SongEntity rows into item_my_work views showing a 1-based number, a title, one of two
 * subtitle views, and a marker on the song the player currently has. The pageType given at
 * construction picks the subtitle: "OtherWorksFrameLayout" shows song heat in tvSongAuthor1, and
 * anything else shows the uploader in tvSongAuthor. MusicPlayer.isCurrentSong is checked on every
 * bind, so refreshing the list moves the marker. Taps on the more button go to OnSeckillClick as
 * the position with type 2.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.base.BaseAd;
import com.bm.entity.SongEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.util.Util;

import java.util.List;

public class SongListAdapter extends BaseAd<SongEntity> {
	/**
	 * Compared against the literal "OtherWorksFrameLayout". Any other value, including null, gives
	 * the uploader layout.
	 */
	private String pageType;

	private OnSeckillClick onSeckillClick;

	public void setOnSeckillClick(OnSeckillClick onSeckillClick) {
		this.onSeckillClick = onSeckillClick;
	}

	public SongListAdapter(Context context, List<SongEntity> lists, String pageType) {
		setActivity(context, lists);
		this.pageType = pageType;
	}

	@Override
	protected View setConvertView(View convertView, final int position) {
		final ItemView itemView;
		if (convertView == null) {
			itemView = new ItemView();
			convertView = mInflater.inflate(R.layout.item_my_work, null);
			itemView.tvNumber = (TextView) convertView
					.findViewById(R.id.tv_number);
			itemView.img_more = (ImageView) convertView
					.findViewById(R.id.img_more);
			itemView.tvSongName = (TextView) convertView
					.findViewById(R.id.tv_songName);
			itemView.tvSongAuthor = (TextView) convertView
					.findViewById(R.id.tv_songAuthor);
			itemView.view_play = (View) convertView
					.findViewById(R.id.view_play);
			itemView.tvSongAuthor1 = (TextView) convertView
					.findViewById(R.id.tv_songAuthor1);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}

		// When the list is null or empty, the inflated row is returned without any data bound to
		// it.
		if (mList != null && mList.size() > 0) {
			SongEntity entity = mList.get(position);
			// Position 0 shows "1", position 4 shows "5".
			itemView.tvNumber.setText(position + 1 + "");
			itemView.tvSongName.setText(getNullData(entity.songTitle));
			if ("OtherWorksFrameLayout".equals(pageType)) {
				// Visibility is set both ways so only one subtitle view is ever showing.
				itemView.tvSongAuthor1.setVisibility(View.VISIBLE);
				itemView.tvSongAuthor.setVisibility(View.GONE);
				// A songHeat that is not a numeric string is shown as it is. Values of 10000 or more
				// go through Util.keepTwo.
				if (Util.isTenThousandOrMore(entity.songHeat)) {
					itemView.tvSongAuthor1.setText(Util
							.keepTwo(getNullData(entity.songHeat)));
				} else {
					itemView.tvSongAuthor1
							.setText(getNullData(entity.songHeat));
				}

			} else {
				itemView.tvSongAuthor.setVisibility(View.VISIBLE);
				itemView.tvSongAuthor1.setVisibility(View.GONE);
				itemView.tvSongAuthor.setText(getNullData(entity.uploader));
			}
			// Visibility is set both ways so a recycled row that showed the marker hides it when
			// its song is not the current one.
			boolean isPlay = MusicPlayer.isCurrentSong(entity.songId);
			if (isPlay) {
				itemView.view_play.setVisibility(View.VISIBLE);
			} else {
				itemView.view_play.setVisibility(View.GONE);
			}
			itemView.img_more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onSeckillClick.onSeckillClick(position, 2);
				}
			});

		}
		return convertView;
	}

	class ItemView {
		private ImageView img_more;
		private TextView tvNumber, tvSongName, tvSongAuthor, tvSongAuthor1;
		private View view_play;

	}

	public interface OnSeckillClick {
		void onSeckillClick(int position, int type);
	}

}

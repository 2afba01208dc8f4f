/*
 * Shows a song ranking. Each row has a 1-based rank, a cover, a title, an uploader nickname, a
 * trend icon picked from rankUp and a playing marker. The more icon reports taps through
 * OnSeckillClick with type 1. Rows reuse their ItemView through the view tag. The marker follows
 * crrIndex when notifi set isnoti to true, and otherwise follows MusicPlayer's current song; the
 * last check in setConvertView decides what the row shows.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.base.BaseAd;
import com.bm.dialog.MoreSongDialog;
import com.bm.entity.SongEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.service.MusicPlayer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RankingListAcAdapter extends BaseAd<SongEntity> {

	private boolean isnoti = false;
	private int crrIndex = -1;
	MoreSongDialog dialog;

	public RankingListAcAdapter(Context c, List<SongEntity> datas) {
		setActivity(c, datas);

	}

	/**
	 * 刷新列表并设置当前播放项
	 * 
	 * @param albumSongs
	 *            遍历的音乐列表
	 * @param item
	 *            是播放到第几个了
	 * @param isnoti
	 *            为true时按item标记当前播放项
	 */
	public void notifi(List<SongEntity> albumSongs, int item, boolean isnoti) {
		// Rebinds through BaseAd's setActivity with the stored context, then records the mode and
		// index before redrawing all rows.
		setActivity(context, albumSongs);
		this.isnoti = isnoti;
		this.crrIndex = item;
		notifyDataSetChanged();
	}

	@Override
	protected View setConvertView(View v, final int position) {
		ItemView item;
		if (null == v) {
			item = new ItemView();
			v = mInflater.inflate(R.layout.item_ranking_list, null);
			item.viewRanking = (View) v.findViewById(R.id.view_ranking);
			item.viewRankingNoPlay = (View) v.findViewById(R.id.view_rankingNoPlay);
			item.tvNumber = (TextView) v.findViewById(R.id.tv_number);
			item.imgRankingLogo = (ImageView) v.findViewById(R.id.img_rankingLogo);
			item.img_more = (ImageView) v.findViewById(R.id.img_more);
			item.tvSongName = (TextView) v.findViewById(R.id.tv_songName);
			item.tvSongAuthor = (TextView) v.findViewById(R.id.tv_songAuthor);
			item.img_up_down = (ImageView) v.findViewById(R.id.img_up_down);
			item.img_up_down1 = (TextView) v.findViewById(R.id.img_up_down1);
			v.setTag(item);
		} else {
			item = (ItemView) v.getTag();
		}

		// Nothing is bound when mList is null or empty, so the row is returned as inflated or
		// recycled.
		if (mList != null) {
			if (mList.size() > 0) {
				SongEntity info = mList.get(position);

				// The tag skips reloading when the URL has not changed; a null songCoverLink is
				// always loaded.
				if (info.songCoverLink == null || !info.songCoverLink.equals(item.imgRankingLogo.getTag())) {
					ImageLoader.getInstance().displayImage(
							info.songCoverLink,
							item.imgRankingLogo,
							App.getInstance().getSongImageOptions());
					item.imgRankingLogo.setTag(info.songCoverLink);
				}

				// Rank is position + 1, so position 0 shows "1".
				item.tvNumber.setText("" + (position + 1));
				item.tvSongName.setText(info.songTitle);
				item.tvSongAuthor.setText(info.userNickname);

				// rankUp values 1, 2 and 3 each show an icon in img_up_down and hide the text
				// view; 4 hides the icon and shows the text view instead. Any other value changes
				// neither view.
				if (info.rankUp == 3) {
					item.img_up_down1.setVisibility(View.GONE);
					item.img_up_down.setVisibility(View.VISIBLE);
					item.img_up_down.setImageResource(R.drawable.icon_keep);
				} else if (info.rankUp == 2) {
					item.img_up_down1.setVisibility(View.GONE);
					item.img_up_down.setVisibility(View.VISIBLE);
					item.img_up_down.setImageResource(R.drawable.icon_rankdown);
				} else if (info.rankUp == 1) {
					item.img_up_down1.setVisibility(View.GONE);
					item.img_up_down.setVisibility(View.VISIBLE);
					item.img_up_down.setImageResource(R.drawable.icon_rankup);
				} else if (info.rankUp == 4) {
					item.img_up_down.setVisibility(View.GONE);
					item.img_up_down1.setVisibility(View.VISIBLE);
				}
				// The first three ranks (positions 0 to 2) use text_black1, and all later ranks
				// use rankingAuthorName.
				if (position >= 3) {
					item.tvNumber.setTextColor(context.getResources().getColor(
							R.color.rankingAuthorName));
				} else {
					item.tvNumber.setTextColor(context.getResources().getColor(
							R.color.text_black1));
				}

				// viewRankingNoPlay is hidden in both branches. The viewRanking visibility set
				// here is overwritten by the isnoti check below.
				boolean isPlay = MusicPlayer.isCurrentSong(info.songId);
				if (isPlay) {
					item.viewRanking.setVisibility(View.VISIBLE);
					item.viewRankingNoPlay.setVisibility(View.GONE);

				} else {
					item.viewRanking.setVisibility(View.GONE);

					item.viewRankingNoPlay.setVisibility(View.GONE);
				}

				// The listener captures position and passes type 1; onSeckillClick must be set
				// before a tap.
				item.img_more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onSeckillClick.onSeckillClick(position, 1);
						
					}
				});
				// With isnoti, only the row at crrIndex shows the marker; for example, crrIndex 4
				// marks the fifth rank. Otherwise the row whose songId MusicPlayer reports as
				// current shows it.
				if (isnoti) {
					if (position == crrIndex) {
						item.viewRanking.setVisibility(View.VISIBLE);
					} else {
						item.viewRanking.setVisibility(View.INVISIBLE);
					}
				} else {
					boolean isPlays = MusicPlayer.isCurrentSong(info.songId);
					if (isPlays) {
						item.viewRanking.setVisibility(View.VISIBLE);
					} else {
						item.viewRanking.setVisibility(View.INVISIBLE);
					}
				}
			}
		}

		return v;
	}

	class ItemView {
		private TextView tvNumber;
		private ImageView imgRankingLogo;
		private View viewRanking;
		private View viewRankingNoPlay;
		private ImageView img_more;
		private TextView tvSongName;
		private TextView tvSongAuthor;
		private ImageView img_up_down;
		private TextView img_up_down1;
	}

	private OnSeckillClick onSeckillClick;

	public void setOnSeckillClick(OnSeckillClick onSeckillClick) {
		this.onSeckillClick = onSeckillClick;
	}

	public interface OnSeckillClick {
		public void onSeckillClick(int position,int type);
	}

}

/*
 * Shows DownLoadEntity items in the same item_song_operation layout used for song operation rows:
 * a check icon, a file name and a singer. The check icon follows each entity's isSelected flag, so
 * toggling that flag and refreshing the list updates the marks. Taps on the more button go to the
 * OnSeckillClick listener with the row position and the string type "2". The context and list are
 * handed to BaseAd through setActivity.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.base.BaseAd;
import com.bm.entity.DownLoadEntity;
import com.bm.gulubala.R;

import java.util.List;

public class SongDownOperationAdapter extends BaseAd<DownLoadEntity> {

	private OnSeckillClick onSeckillClick;

	public void setOnSeckillClick(OnSeckillClick onSeckillClick) {
		this.onSeckillClick = onSeckillClick;
	}

	public SongDownOperationAdapter(Context context, List<DownLoadEntity> lists) {
		setActivity(context, lists);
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
		
		DownLoadEntity entity = mList.get(position);
		
		// Both branches set the icon, so a recycled row never keeps the previous entry's mark.
		if (entity.isSelected) {
			itemView.imgCheck.setImageResource(R.drawable.ranking_on);
		} else {
			itemView.imgCheck.setImageResource(R.drawable.ranking_off);
		}
		// The title line uses the entity's fileName, and the subtitle uses its songSinger.
		itemView.tvSongName.setText(entity.fileName);
		itemView.tvSongAuthor.setText(entity.songSinger);
		// A new listener is set on every bind so the reported position always belongs to the row
		// on screen.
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

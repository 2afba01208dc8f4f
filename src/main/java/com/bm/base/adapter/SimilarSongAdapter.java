/*
 * Lists songs in item_similar_song rows, each showing a 1-based rank and the title and singer
 * passed through getNullData. A more button on each row passes taps to the OnSeckillClick listener
 * as the row position with type 2. Views are held in an ItemView tag so recycled rows skip
 * findViewById.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.base.BaseAd;
import com.bm.entity.SongEntity;
import com.bm.gulubala.R;

import java.util.List;

public class SimilarSongAdapter extends BaseAd<SongEntity> {

	private OnSeckillClick onSeckillClick;

	public void setOnSeckillClick(OnSeckillClick onSeckillClick) {
		this.onSeckillClick = onSeckillClick;
	}

	public SimilarSongAdapter(Context context, List<SongEntity> lists) {
		setActivity(context, lists);
	}

	@Override
	protected View setConvertView(View convertView, final int position) {
		final ItemView itemView;
		if (convertView == null) {
			itemView = new ItemView();
			convertView = mInflater.inflate(R.layout.item_similar_song, null);
			itemView.tvNumber = (TextView) convertView
					.findViewById(R.id.tv_number);
			itemView.img_more = (ImageView) convertView
					.findViewById(R.id.img_more);
			itemView.tvSongName = (TextView) convertView
					.findViewById(R.id.tv_songName);
			itemView.tvSongAuthor = (TextView) convertView
					.findViewById(R.id.tv_songAuthor);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		
		SongEntity entity = mList.get(position);

		// Evaluated left to right, so position 0 gives (0 + 1) + "" = "1" and the number turns
		// into text only after the addition.
		itemView.tvNumber.setText(position + 1 + "");
		
		itemView.tvSongName.setText(getNullData(entity.songTitle));
		itemView.tvSongAuthor.setText(getNullData(entity.songSinger));

		// Reassigned on every bind so the captured position matches the row currently shown, even
		// when the view was recycled from another row.
		itemView.img_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSeckillClick.onSeckillClick(position, 2);
			}
		});

		return convertView;
	}

	class ItemView {
		private ImageView img_states, img_more;
		private TextView tvNumber, tv_download, tvSongName, tvSongAuthor;

	}

	public interface OnSeckillClick {
		void onSeckillClick(int position, int type);
	}

}

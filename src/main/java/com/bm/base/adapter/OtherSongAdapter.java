/*
 * Shows song sheets as rows with a title, the song count in parentheses, a cover image and a play
 * count. Each row's ItemView is reused through the view tag, and mList, mInflater and getNullData
 * come from BaseAd.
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

public class OtherSongAdapter extends BaseAd<SongSheetEntity> {

	public OtherSongAdapter(Context c, List<SongSheetEntity> datas) {
		setActivity(c, datas);
	}

	@Override
	protected View setConvertView(View v, int position) {
		ItemView item;
		if (null == v) {
			item = new ItemView();
			v = mInflater.inflate(R.layout.item_other_song, null);
			item.tvSongName = (TextView) v.findViewById(R.id.tv_song_name);
			item.tv_songCount = (TextView) v.findViewById(R.id.tv_song_count);
			item.tv_singCount = (TextView) v.findViewById(R.id.tv_sing_count);
			item.img_songLogo = (ImageView) v.findViewById(R.id.img_songLogo);
			v.setTag(item);
		} else {
			item = (ItemView) v.getTag();
		}
		SongSheetEntity info = mList.get(position);
		// Title and song count pass through getNullData before display, so each row's text comes
		// from that helper rather than straight from the entity.
		item.tvSongName.setText(getNullData(info.songlistTitle));
		item.tv_songCount.setText("(" + getNullData(info.songCount) + "首)");
        // The cover is requested on every bind with no tag check, so a recycled row starts a new
        // load even when the URL is unchanged.
        ImageLoader.getInstance().displayImage(info.songlistCoverLink, item.img_songLogo, App.getInstance().getSongSheetImageOptions());
		// Unlike the other fields, the play count is parsed as a number; null or non-digits
		// are treated as below 10000 and shown as-is. Values of 10000 or more are
		// shown in 万.
		if(Util.isTenThousandOrMore(info.songlistPlayCount)){
			item.tv_singCount.setText(Util.keepTwo(info.songlistPlayCount)+"万");
		}else{
			item.tv_singCount.setText(getNullData(info.songlistPlayCount));
		}
		return v;
	}

	class ItemView {
		private TextView tvSongName;
		private TextView tv_songCount;
		private TextView tv_singCount;
		private ImageView img_songLogo;
	}
}

/*
 * Binds ranking entries into rows that show a background image and a name; tapping a row opens
 * RankingListAc with the entry's name passed as the "pageName" extra.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.base.BaseAd;
import com.bm.entity.Model;
import com.bm.gulubala.R;
import com.bm.gulubala.ranking.RankingListAc;

import java.util.List;

/*
 * 热歌榜展示
 */
public class RankingAdapter extends BaseAd<Model> {

	public RankingAdapter(Context context,List<Model> list) {
		setActivity(context, list);
	}

	@Override
	protected View setConvertView(View view, int position) {
		ItemView item;
		if (view == null) {
			item = new ItemView();
			view = mInflater.inflate(R.layout.item_ranking, null);
			item.tv_rankingName = (TextView) view.findViewById(R.id.tv_rankingName);
			item.img_rankingBg = (ImageView) view.findViewById(R.id.img_rankingBg);
			view.setTag(item);
		} else {
			item = (ItemView) view.getTag();
		}
		final Model entity = mList.get(position);
		// starsCount is used as a drawable resource id here, so each entry has to carry a valid
		// resource id in that field.
		item.img_rankingBg.setImageDrawable(context.getResources().getDrawable(entity.starsCount));
		item.tv_rankingName.setText(entity.name);
		// The listener is set again on every bind so a recycled row opens the list for the entry
		// it now shows, not the one it held before.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, RankingListAc.class);
				intent.putExtra("pageName", entity.name);
				context.startActivity(intent);
			}
		});
		return view;
	}

	class ItemView {
		private TextView tv_rankingName;
		private ImageView img_rankingBg;
	}

}

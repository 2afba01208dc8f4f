/*
 * Fills item_list_sex rows with the name of each Model. The context and list go to BaseAd through
 * setActivity, and each row's TextView is reused through an ItemView tag.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bm.base.BaseAd;
import com.bm.entity.Model;
import com.bm.gulubala.R;

import java.util.List;

public class SexAdapter extends BaseAd<Model> {

	public SexAdapter(Context context, List<Model> lists) {
		setActivity(context, lists);
	}

	@Override
	protected View setConvertView(View convertView, int position) {
		final ItemView itemView;
		if (convertView == null) {
			itemView = new ItemView();
			// Inflated without a parent, then tagged with its ItemView so later binds skip
			// findViewById.
			convertView = mInflater.inflate(R.layout.item_list_sex, null);
			itemView.tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		
		Model entity = mList.get(position);
		
		itemView.tv_sex.setText(entity.name);
		return convertView;
	}


	class ItemView {
		private TextView tv_sex;
		
	}

}

/*
 * Binds a list of Model rows into author items. Each row shows a name and an arrow, and every row
 * after the first also shows a head image and a status icon. Tapping a row whose flag is set opens
 * OthersPersonAc for that entity's id.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.base.BaseAd;
import com.bm.entity.Model;
import com.bm.gulubala.R;
import com.bm.gulubala.mime.OthersPersonAc;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AuthorIntroduceAdapter extends BaseAd<Model> {

	public AuthorIntroduceAdapter(Context context, List<Model> lists) {
			setActivity(context, lists);
		}

	@Override
	protected View setConvertView(View convertView, int position) {

		ItemView itemView;
		// Rows are recycled: a view is inflated and its children cached in an ItemView tag only
		// once, and later binds reuse that tag.
		if (convertView == null) {
			itemView = new AuthorIntroduceAdapter.ItemView();
			convertView = mInflater.inflate(R.layout.item_author_introduce, null);
			itemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			itemView.img_authHead = (ImageView) convertView.findViewById(R.id.img_authHead);
			itemView.img_states = (ImageView) convertView.findViewById(R.id.img_states);
			itemView.img_right = (ImageView) convertView.findViewById(R.id.img_right);
			convertView.setTag(itemView);
		} else {
			itemView = (AuthorIntroduceAdapter.ItemView) convertView.getTag();
		}

		final Model entity = mList.get(position);

		itemView.tv_name.setText(getNullData(entity.name));

		// flag drives both the arrow and whether a tap navigates, so a visible arrow always means
		// the row is clickable.
		if (!entity.flag){
			itemView.img_right.setVisibility(View.GONE);
		}else{
			itemView.img_right.setVisibility(View.VISIBLE);
		}

		// Row 0 gets no image load and a hidden status icon; each later row loads imageUrl with
		// the big-image options and shows the icon.
		if (position>0){
			ImageLoader.getInstance().displayImage(entity.imageUrl, itemView.img_authHead, App.getInstance().getBigImageOptions());
			itemView.img_states.setVisibility(View.VISIBLE);
		}else{
			itemView.img_states.setVisibility(View.GONE);
		}

		// The listener is replaced on every bind so it captures this position's entity, not the
		// one the recycled view showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (entity.flag){
					Intent intent = new Intent(context, OthersPersonAc.class);
					intent.putExtra("targetUserId", entity.id);
					context.startActivity(intent);
				}
			}
		});

		return convertView;
	}


	/** 内部类 **/
	class ItemView {
		private TextView tv_name;
		private ImageView img_right,img_authHead,img_states;
	}
}

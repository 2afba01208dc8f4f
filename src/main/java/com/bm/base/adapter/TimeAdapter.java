/*
 * Lists strings and marks one chosen position with a check image; index holds that position, and
 * its starting value of -1 marks none.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.base.BaseAd;
import com.bm.gulubala.R;

import java.util.List;

public class TimeAdapter extends BaseAd<String> {
	public int index=-1;
	public TimeAdapter( Context context,List<String> list) {
		setActivity(context, list);
	}
	
	@Override
	protected View setConvertView(View convertView, int position) {
		
		ItemView itemView;
		if (convertView == null) {
			itemView = new ItemView();
			convertView = mInflater.inflate(R.layout.item_list_time, null);
			itemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			itemView.img_select=(ImageView)convertView.findViewById(R.id.img_select);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		
		String id = mList.get(position);
		itemView.tv_name.setText(id);
		// Only the row whose position equals index shows the check, and every other row hides it,
		// which also clears a check left on a recycled row.
		if(position==index){
			itemView.img_select.setVisibility(View.VISIBLE);
			itemView.img_select.setImageResource(R.drawable.ic_close_ok);
		}else{
			itemView.img_select.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	
	/**
	 * Only stores the position; rows show the change when they are next bound.
	 */
	public void setId(int id){
		this.index = id;
	}
	class ItemView {
		private TextView tv_name;
		private ImageView img_select;
	}
}

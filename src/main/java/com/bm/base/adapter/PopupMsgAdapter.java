/*
 * Lists Model entries by name, taking the text from getNullData, and colours the first row's text
 * black.
 */
package com.bm.base.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bm.base.BaseAd;
import com.bm.entity.Model;
import com.bm.gulubala.R;

import java.util.List;

public class PopupMsgAdapter extends BaseAd<Model> {
	private Context context;
	/**
	 * Holds the same list the constructor passes to setActivity; rows are read from mList.
	 */
	public List<Model> msg;

	public PopupMsgAdapter(Context context, List<Model> msg) {
		setActivity(context, msg);
		this.context = context;
		this.msg = msg;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected View setConvertView(View v, int position) {
		ItemView info;
		if (null == v) {
			info = new ItemView();
			v = mInflater.inflate(R.layout.item_list_msg_pop, null);
			info.secName = (TextView) v.findViewById(R.id.secName);
			v.setTag(info);
		} else {
			info = (ItemView) v.getTag();
		}
		Model msg = mList.get(position);
		info.secName.setText(getNullData(msg.name));
		// Only position 0 gets a text colour call; other rows are given none here.
		if (position == 0) {
			info.secName.setTextColor(context.getResources().getColor(
					R.color.black));
		}
		return v;

	}

	class ItemView {
		private TextView secName;
	}
}

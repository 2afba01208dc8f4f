package com.garteren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.bm.base.adapter.ClubsItemAdapter;
import com.bm.entity.AdvmentInfo;

import java.util.ArrayList;

/**
 * 横向滚动的活动图条：每个广告一张图（ClubsItemAdapter 出的行）排成一行。
 */
public class ClubsHorizonScrollView extends HorizontalScrollView {

	private final LinearLayout row;

	public ClubsHorizonScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row);
	}

	public void setListData(ArrayList<AdvmentInfo> list) {
		row.removeAllViews();
		ClubsItemAdapter adapter = new ClubsItemAdapter(getContext(), list);
		for (int i = 0; i < adapter.getCount(); i++) {
			row.addView(adapter.getView(i, null, row));
		}
	}
}

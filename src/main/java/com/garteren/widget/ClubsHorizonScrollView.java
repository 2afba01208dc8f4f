/*
 * Horizontal strip that lays out, side by side in one LinearLayout, every item view that
 * ClubsItemAdapter returns, with no recycling. Each view gets a click listener that reads the
 * AdvmentInfo stored on it under tag_clubsitem and passes it on.
 */
package com.garteren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.bm.base.adapter.ClubsItemAdapter;
import com.bm.entity.AdvmentInfo;
import com.bm.gulubala.R;

import java.util.ArrayList;

/**
 * 横向滚动的活动图条：每个广告一张图（ClubsItemAdapter 出的行）排成一行；点一张图，把它的广告交给 OnItemClickListener。
 */
public class ClubsHorizonScrollView extends HorizontalScrollView {

	public interface OnItemClickListener {
		void onItemClick(AdvmentInfo info);
	}

	private final LinearLayout row;
	private OnItemClickListener onItemClickListener;

	public ClubsHorizonScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row);
	}

	public void setListData(ArrayList<AdvmentInfo> list) {
		// Each call replaces all the items from the previous call.
		row.removeAllViews();
		ClubsItemAdapter adapter = new ClubsItemAdapter(getContext(), list);
		for (int i = 0; i < adapter.getCount(); i++) {
			// convertView is null, so every item gets a fresh view; row is passed as the parent
			// for its layout params.
			View item = adapter.getView(i, null, row);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is looked up at click time, so one set after setListData still
					// receives clicks.
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick((AdvmentInfo) v.getTag(R.id.tag_clubsitem));
					}
				}
			});
			row.addView(item);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}
}

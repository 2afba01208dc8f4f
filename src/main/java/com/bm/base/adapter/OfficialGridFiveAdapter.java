/*
 * Binds SongSheetEntity records into two-column grid cells with a square bordered cover, title,
 * creator nickname and a play count. On every call getView sizes the cell, the cover and the
 * ll_mask layout from the screen width, then fills the views from the entity at that position. The
 * cells get no click handling here.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.entity.SongSheetEntity;
import com.bm.gulubala.R;
import com.bm.util.Util;
import com.garteren.widget.ImageViewBorder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌单适配器
 */
public class OfficialGridFiveAdapter extends BaseAdapter {
	List<SongSheetEntity> list = new ArrayList<>();
	Context context;
	String type;

	public OfficialGridFiveAdapter(Context context, List<SongSheetEntity> list,
			String type) {
		this.context = context;
		this.list = list;
		this.type = type;
	}

	@Override
	public int getCount() {
		// Unlike the other grids, this has no null check: list must be non-null once the adapter
		// is attached, or the first count call throws.
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		final ViewHolder holder;
		if (view != null) {
			holder = (ViewHolder) view.getTag();
		} else {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_off_grid_list_five, null);
			holder.iv_grid = (ImageViewBorder) view
					.findViewById(R.id.iv_grid);
			/**
			 * 设置边框颜色
			 */
			holder.iv_grid
					.setColour(context.getResources().getColor(
							R.color.white_milk));
			holder.iv_grid.setBorderWidth(4);
			holder.tv_music_name = (TextView) view
					.findViewById(R.id.tv_music_name);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_number = (TextView) view.findViewById(R.id.tv_number);
			holder.ll_mask = (LinearLayout) view.findViewById(R.id.ll_mask);
			view.setTag(holder);

		}
		// Each cell is half of the screen width less 40dp; if the screen is 1080px and dp2px(40)
		// returns 120, that is 480px. The cover uses this value for both sides, and ll_mask uses
		// it for width only and keeps its own height.
		int itemWidth = (Util.getScreenSize(context)[0] - Util.dp2px(40,
				context)) / 2;
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(param);

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.iv_grid
				.getLayoutParams();
		layoutParams.width = (Util.getScreenSize(context)[0] - Util.dp2px(40,
				context)) / 2;
		layoutParams.height = layoutParams.width;
		holder.iv_grid.setLayoutParams(layoutParams);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.ll_mask
				.getLayoutParams();
		params.width = (Util.getScreenSize(context)[0] - Util.dp2px(40, context)) / 2;
		holder.ll_mask.setLayoutParams(params);

		// A type of "1" shows an earphone icon beside the count; any other value, including null,
		// shows the hot icon.
		if ("1".equals(type)) {
			holder.tv_number.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.earphone_white, 0, 0, 0);
		} else {
			holder.tv_number.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_hot, 0, 0, 0);
		}

		// There is no bounds or null-entry check: the position must lie within list, and a null
		// entry throws at the cover check below.
		SongSheetEntity entity = list.get(i);

		// The tag check skips reloading a cover that is already shown; a null songlistCoverLink
		// is always loaded.
		if (entity.songlistCoverLink == null || !entity.songlistCoverLink.equals(holder.iv_grid.getTag())) {
			ImageLoader.getInstance().displayImage(entity.songlistCoverLink,
					holder.iv_grid, App.getInstance().getSongSheetImageOptions());
			holder.iv_grid.setTag(entity.songlistCoverLink);
		}

		holder.tv_music_name.setText(entity.songlistTitle);
		holder.tv_name.setText(entity.userNickname);
		// A songlistPlayCount that is not a number is shown as it is. Counts of 10000 and above
		// are shown in 万.
		if (Util.isTenThousandOrMore(entity.songlistPlayCount)) {
			holder.tv_number
					.setText(Util.keepTwo(entity.songlistPlayCount) + "万");
		} else {
			holder.tv_number.setText(entity.songlistPlayCount);
		}

		return view;
	}

	class ViewHolder {
		ImageViewBorder iv_grid;
		TextView tv_music_name;
		TextView tv_name;
		TextView tv_number;
		LinearLayout ll_mask;
	}
}

/*
 * Binds SongEntity records into three-column grid cells with a square bordered cover, title,
 * uploader and a heat count, and starts playback and PlayAc when a cell is tapped. getView sizes
 * each cell and its cover from the screen width on every call and records each bound view in maps
 * by position. While flag is true, it also posts a runnable that reads the title's laid-out line
 * count. When the runnable for the last cell of a row runs, setData gives that row's three titles
 * the same number of lines. The sets and flag fields carry this per-row state from one posted
 * runnable to the next.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.entity.SongEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.music.util.NetworkUtils;
import com.bm.util.Util;
import com.garteren.tool.FileUtil;
import com.garteren.widget.ImageViewBorder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 三列歌曲网格适配器
 */
public class OfficialGridAdapterForThird extends BaseAdapter {
	List<SongEntity> list = new ArrayList<>();
	/**
	 * Distinct title line counts (1 or 2) seen in the current row; because it is a set, {1} or {2}
	 * means the row agrees and {1, 2} means it is mixed.
	 */
	Set<Integer> sets = new HashSet<>();
	LinkedList<View> views = new LinkedList<>();
	private int index = 0;
	/**
	 * True until the first row's line counts have been equalized; getView posts line-count
	 * runnables only while it is true.
	 */
	boolean flag = true;
	/**
	 * Maps each position to the view bound for it so far; setData looks up the current cell and
	 * the two before it here. An entry is overwritten when its position is bound again.
	 */
	Map<Integer, View> maps = new HashMap<>();
	Context context;
	String type;

	public OfficialGridAdapterForThird(Context context, List<SongEntity> list,
			String type) {
		this.context = context;
		this.list = list;
		this.type = type;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();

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
	public View getView(final int i, View view, ViewGroup viewGroup) {
		final ViewHolder holder;
		if (view != null) {
			holder = (ViewHolder) view.getTag();
		} else {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_off_grid_list, null);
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
			holder.ll_ = (LinearLayout) view.findViewById(R.id.ll_);
			view.setTag(holder);

		}
		// Recomputed on every bind as the screen width less 40dp, split three ways. The cover uses
		// the same value for both sides, so it stays square.
		int itemWidth = (Util.getScreenSize(context)[0] - Util.dp2px(40,
				context)) / 3;
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(param);

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.iv_grid
				.getLayoutParams();
		layoutParams.width = (Util.getScreenSize(context)[0] - Util.dp2px(40,
				context)) / 3;
		layoutParams.height = layoutParams.width;
		holder.iv_grid.setLayoutParams(layoutParams);

		// A type of "1" puts an earphone icon beside the count; any other value, including null,
		// puts the hot icon there.
		if ("1".equals(type)) {
			holder.tv_number.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.earphone_white, 0, 0, 0);
		} else {
			holder.tv_number.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_hot, 0, 0, 0);
		}

		if (list != null && list.size() > 0) {
			final SongEntity entity = list.get(i);
			holder.tv_music_name.setText(entity.songTitle);
			holder.tv_name.setText(entity.uploader);
			// A songHeat that is not a number is shown as it is. Values of 10000 and above are
			// shown in units of 万 through keepTwo.
			if (Util.isTenThousandOrMore(entity.songHeat)) {
				holder.tv_number.setText(Util.keepTwo(entity.songHeat) + "万");
			} else {
				holder.tv_number.setText(entity.songHeat);
			}

			// The "!w150" suffix goes on both the request and the tag, so the tag check compares
			// like with like and skips reloading a cover that has not changed.
			if (!(entity.songCoverLink + "!w150").equals(holder.iv_grid.getTag())) {
				ImageLoader.getInstance().displayImage(
						entity.songCoverLink + "!w150", holder.iv_grid,
						App.getInstance().getSongImageOptions());
				holder.iv_grid.setTag(entity.songCoverLink + "!w150");
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cached-file name is title_singer, trimmed, with slashes turned into
					// underscores and cut to 100 by subStringByBytes. Offline, playback starts
					// only if that file is found by isFileHave or isFileHaveForCache; online it is
					// always tried. In both cases PlayAc opens only when playMusicAll returns
					// true.
					String path = Util.subStringByBytes((entity.songTitle
							+ "_" + entity.songSinger).trim()
							.replaceAll("/", "_"), 100);
					if (!NetworkUtils.isConnected(context)) {
						if (FileUtil.isFileHave(path)
								|| FileUtil.isFileHaveForCache(path)) {
							if (MusicPlayer.playMusicAll(context, entity, null,
									0, -1)) {
								Intent intent = new Intent(context,
										PlayAc.class);
								context.startActivity(intent);
							}
						} else {
							App.toast("无网络连接,请连接后重试");
						}
					} else {
						if (MusicPlayer.playMusicAll(context, entity, null, 0,
								-1)) {
							Intent intent = new Intent(context, PlayAc.class);
							context.startActivity(intent);
						}
					}
				}
			});
			// flag is read when getView runs, so every view bound before the first row's runnable
			// sets it false queues a runnable, and views bound after that queue none.
			if (flag) {
				// post defers the read until after layout, when getLineCount reflects the text as
				// wrapped at the cell width.
				holder.tv_music_name.post(new Runnable() {
					@Override
					public void run() {
						int line = holder.tv_music_name.getLineCount();
						if (line == 1) {
							// 一行
							sets.add(1);
						} else {
							sets.add(2);
						}
						// (i + 1) % 3 == 0 marks the last cell of a row, as at i = 2, 5 or 8. For
						// example, titles of 1, 2 and 1 lines leave sets as {1, 2}, so setData(i,
						// 2) gives all three titles two lines. The i <= maps.size() - 1 checks
						// require at least i + 1 stored views, such as three for i = 2.
						if (i > 0 && (i + 1) % 3 == 0) {
							if (sets.size() == 1) {
								for (Integer lines : sets) {
									if (lines == 1) {
										// 一行
										if (i <= maps.size() - 1) {
											setData(i, 1);
										}
									} else {
										// 两行
										if (i <= maps.size() - 1) {
											setData(i, 2);
										}
									}
								}
							} else {
								// 两行
								if (i <= maps.size() - 1) {
									setData(i, 2);
								}
							}

							// Clearing sets starts the next row's count afresh, and setting flag
							// false stops every view bound from now on from queuing another
							// runnable.
							sets.clear();
							flag = false;
						}
					}
				});
			}

			// Stored after the runnable is posted but before it runs, so setData can find this
			// view.
			maps.put(i, view);
		}
		return view;
	}

	/**
	 * Applies the line count to the titles at positions i, i - 1 and i - 2: 1 means one line
	 * without an ellipsis, and any other value means two lines ending in an ellipsis. A missing
	 * map entry throws inside the try and the exception is ignored, so titles changed before that
	 * point keep the change and the rest stay as they were.
	 */
	public void setData(int i, int line) {
		if (line == 1) {
			try {
				((TextView) maps.get(i).findViewById(R.id.tv_music_name))
						.setLines(1);
				((TextView) maps.get(i).findViewById(R.id.tv_music_name))
						.setEllipsize(null);
				((TextView) maps.get(i - 1).findViewById(R.id.tv_music_name))
						.setLines(1);
				((TextView) maps.get(i - 1).findViewById(R.id.tv_music_name))
						.setEllipsize(null);
				((TextView) maps.get(i - 2).findViewById(R.id.tv_music_name))
						.setLines(1);
				((TextView) maps.get(i - 2).findViewById(R.id.tv_music_name))
						.setEllipsize(null);
			} catch (Exception e) {
			}
		} else {
			try {
				((TextView) maps.get(i).findViewById(R.id.tv_music_name))
						.setLines(2);
				((TextView) maps.get(i).findViewById(R.id.tv_music_name))
						.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
				((TextView) maps.get(i - 1).findViewById(R.id.tv_music_name))
						.setLines(2);
				((TextView) maps.get(i - 1).findViewById(R.id.tv_music_name))
						.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
				((TextView) maps.get(i - 2).findViewById(R.id.tv_music_name))
						.setLines(2);
				((TextView) maps.get(i - 2).findViewById(R.id.tv_music_name))
						.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			} catch (Exception e) {
			}
		}
	}

	class ViewHolder {
		ImageViewBorder iv_grid;
		TextView tv_music_name;
		TextView tv_name;
		TextView tv_number;
		LinearLayout ll_;
	}
}

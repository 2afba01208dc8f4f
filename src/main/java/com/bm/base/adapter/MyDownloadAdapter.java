/*
 * Binds download tasks to list rows, with a second input that marks which tasks are active. Each
 * row shows the song name and singer, a progress bar, size text and state icons. Which of these
 * appear depends on download permission, on whether the task id is in the active-task map, on
 * network connectivity and on the completed percentage. Data comes in through the constructor or
 * update(), and setConvertView reads both the list and the map each time a row is bound. Taps on a
 * row's controls go to the OnSeckillClick listener with the row position and a flag.
 * FormetFileSize turns byte counts into the size strings.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.base.BaseAd;
import com.bm.gulubala.R;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.music.download.DownloadTask;
import com.bm.music.util.NetworkUtils;
import com.bm.util.Util;
import com.garteren.tool.FileUtil;
import com.garteren.widget.BGAProgressBar;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * 已下载歌曲列表
 *
 */
public class MyDownloadAdapter extends BaseAd<DownloadTask> {

	/**
	 * Receives row taps; set through setOnSeckillClick and called from the listeners created in
	 * setConvertView.
	 */
	private OnSeckillClick onSeckillClick;
    /**
     * Scratch value shared by all rows and rewritten on every bind: the completed percentage as a
     * decimal string, later parsed back with Integer.valueOf for the progress bar and the 100
     * check.
     */
    String mper;//下载百分比
    /**
     * Tasks that are currently active, keyed by task id and matched against entity.getId(); null
     * until update is called, so until then every row takes the not-current branch.
     */
    Map<String, DownloadTask> currentTaskList;

	public MyDownloadAdapter(Context context, List<DownloadTask> list) {
		setActivity(context, list);
	}

    /**
     * Replaces the row list through setActivity, keeps the caller's map reference and redraws all
     * rows.
     */
    public void update(List<DownloadTask> list, Map<String, DownloadTask> currentTaskList) {
        setActivity(context, list);
        this.currentTaskList = currentTaskList;
        notifyDataSetChanged();
    }
	public void setOnSeckillClick(OnSeckillClick onSeckillClick){
		this.onSeckillClick = onSeckillClick;
	}
	/**
	 * Row tap callback: flag 1 comes from the download controls (progress bar, img_states or the
	 * img_states_one area), flag 2 from the more button; position is the row's adapter position.
	 */
	public interface OnSeckillClick{
		public void onSeckillClick(int postion , int flage );
	}

	@Override
	protected View setConvertView(View view, final int position) {
		ItemView item;
		// View-holder pattern: views are looked up once at inflation and cached in the tag, so a
		// recycled view arrives with the previous row's visibilities and listeners until they are
		// set again below.
		if (view == null) {
			item = new ItemView();
			view = mInflater.inflate(R.layout.item_my_download, null);
			item.img_more = (ImageView) view.findViewById(R.id.img_more);
			item.playOrPause = view.findViewById(R.id.playOrPause);
			item.img_finish = (ImageView) view.findViewById(R.id.img_finish);
			item.tvSongName = (TextView) view.findViewById(R.id.tv_songName);
			item.tvSongAuthor = (TextView) view.findViewById(R.id.tv_songAuthor);
			item.img_states = (ImageView) view.findViewById(R.id.img_states);
			item.pb_download = (BGAProgressBar) view.findViewById(R.id.pb_download);
			item.tv_size = (TextView) view.findViewById(R.id.tv_size);
            item.img_states_one = (LinearLayout) view.findViewById(R.id.img_states_one);
			view.setTag(item);
		} else {
			item = (ItemView) view.getTag();
		}

		// An empty list skips all binding and returns the view as inflated or recycled.
		if(mList.size() != 0) {
		    DownloadTask entity = null;
            // 取不到当前位置时退回最后一项
            try {
                if (mList.size() > 0) {
                    entity = mList.get(position);
                }
            } catch (Exception e) {
                entity = mList.get(mList.size() - 1);
            }
			// The playing indicator is shown only for the song MusicPlayer reports as current; the
			// task counts as current when its id is a key in currentTaskList.
			boolean isPlay = MusicPlayer.isCurrentSong(entity.getSongId());
			boolean isCurrent = currentTaskList != null && currentTaskList.containsKey(entity.getId());
			if (isPlay) {
				item.playOrPause.setVisibility(View.VISIBLE);
			} else {
				item.playOrPause.setVisibility(View.GONE);
			}
            // Only tasks with downloadAuth 1 get progress, size text and download click handling;
            // any other value shows the no-permission text instead.
            if (entity.getDownloadAuth() == 1) {
                item.tvSongName.setText(entity.getFileName());
                item.tvSongAuthor.setText(entity.getSongSinger());
                if (NetworkUtils.isConnected(context)) {
                    item.pb_download.setVisibility(View.VISIBLE);
                    item.img_states.setVisibility(View.VISIBLE);
                } else {
                    item.img_finish.setVisibility(View.GONE);
                    item.pb_download.setVisibility(View.GONE);
                    item.img_states.setVisibility(View.VISIBLE);
                }
                // The float cast keeps the fraction, e.g. 512000 of 1024000 bytes gives 0.5 * 100
                // = 50, stored as "50".
                mper = ((Math.round((float) entity.getCompletedSize() / entity.getTotalSize() * 100)) + "");
                //如果该文件存在，直接显示完成
                String path = (entity.getFileName().replaceAll("/", "_") + "_" + entity.getSongSinger()).trim().replaceAll("/", "_");
                path = Util.subStringByBytes(path, 100);
                if(isCurrent) {
                    // An existing file sets the percentage to 100, so even though the connectivity
                    // branch below overwrites these visibilities, the 100 check further down
                    // redraws the row as finished.
                    if (FileUtil.isFileHave(path)) {
                        mper = String.valueOf(100);
                        item.img_finish.setVisibility(View.VISIBLE);
                        item.pb_download.setVisibility(View.GONE);
                        item.img_states.setVisibility(View.GONE);
                        item.tv_size.setText(FormetFileSize(entity.getCompletedSize()));
                    }
                    if (".00B".equals(entity.getCompletedSize())) {
                        item.tv_size.setText("0M/" + FormetFileSize(entity.getTotalSize()));
                    }
                    // Active task online: the progress bar shows the percentage and the size reads
                    // completed/total, e.g. "1.50M/3.00M".
                    if (NetworkUtils.isConnected(context)) {
                        item.tv_size.setText(FormetFileSize(entity.getCompletedSize()) + "/" + FormetFileSize(entity.getTotalSize()));
                        item.pb_download.setVisibility(View.VISIBLE);
                        item.pb_download.setProgress(Integer.valueOf(mper));
                        item.img_states.setVisibility(View.GONE);
                        item.img_finish.setVisibility(View.GONE);
                    } else {
                        item.img_finish.setVisibility(View.GONE);
                        item.pb_download.setVisibility(View.GONE);
                        item.img_states.setVisibility(View.VISIBLE);
                        item.tv_size.setText(FormetFileSize(entity.getCompletedSize()) + "/" + FormetFileSize(entity.getTotalSize()));
                    }
                    item.pb_download.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            onSeckillClick.onSeckillClick(position, 1);
                        }
                    });
						/*
						 * 点击下载是个的事件
						 */
                    item.img_states_one.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            onSeckillClick.onSeckillClick(position, 1);
                        }
                    });
                }else {
                    // Inactive task: the progress bar stays hidden and img_states is shown as the
                    // tappable control instead.
                    if (NetworkUtils.isConnected(context)) {
                        item.tv_size.setText(FormetFileSize(entity.getCompletedSize()) + "/" + FormetFileSize(entity.getTotalSize()));
                        item.pb_download.setVisibility(View.GONE);
                        item.pb_download.setProgress(Integer.valueOf(mper));
                        item.img_states.setVisibility(View.VISIBLE);
                        item.img_finish.setVisibility(View.GONE);
                    } else {
                        item.img_finish.setVisibility(View.GONE);
                        item.pb_download.setVisibility(View.GONE);
                        item.img_states.setVisibility(View.VISIBLE);
                        item.tv_size.setText(FormetFileSize(entity.getCompletedSize()) + "/" + FormetFileSize(entity.getTotalSize()));
                    }
                    /*
                     * 点击下载是个的事件
                     */
                    item.img_states.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            onSeckillClick.onSeckillClick(position, 1);
                        }
                    });
						/*
						 * 点击下载是个的事件
						 */
                    item.img_states_one.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            onSeckillClick.onSeckillClick(position, 1);
                        }
                    });
                }
                // Runs after both branches, so a task at 100% or more, whether from the percentage
                // or the existing-file check, ends with the finish icon and only the completed
                // size, whatever was set above.
                if (Integer.valueOf(mper) >= 100) {
                    if(NetworkUtils.isConnected(context)) {
                        item.img_finish.setVisibility(View.VISIBLE);
                        item.pb_download.setVisibility(View.GONE);
                        item.img_states.setVisibility(View.GONE);
                        item.tv_size.setText(FormetFileSize(entity.getCompletedSize()));
                    } else {
                        item.img_finish.setVisibility(View.VISIBLE);
                        item.pb_download.setVisibility(View.GONE);
                        item.img_states.setVisibility(View.GONE);
                        item.tv_size.setText(FormetFileSize(entity.getCompletedSize()));
                    }
                }
            } else {
                item.tvSongName.setText(entity.getFileName());
                item.tvSongAuthor.setText("该歌曲暂未开通下载权限");
                item.img_states.setVisibility(View.VISIBLE);
                item.img_finish.setVisibility(View.GONE);
                item.pb_download.setVisibility(View.GONE);
                item.tv_size.setText("");
                // Listeners are cleared because a recycled view may still carry handlers from a
                // row that had download permission.
                item.img_states.setOnClickListener(null);
                item.img_states_one.setOnClickListener(null);
            }
			// The more button is wired for every row, with or without download permission, and
			// reports flag 2.
			item.img_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSeckillClick.onSeckillClick(position, 2);
				}
			});
		}

		return view;
	}

	class ItemView {
		private ImageView img_more;
		private View playOrPause;
		ImageView img_finish;
		LinearLayout img_states_one;
		private TextView tvSongAuthor, tvSongName, tv_size;
		private ImageView img_states;
		private BGAProgressBar pb_download;

	}

	// 计算文件的大小
	public String FormetFileSize(long fileS) {// 转换文件大小
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";

		// Sizes below 1024 stay in bytes, and each further 1024-fold step moves to K, M and G with
		// two decimals, e.g. 1536 gives 1536 / 1024 = 1.5, formatted "1.50K"; zero is
		// special-cased as "0M".
		if (fileS < 1024) {
			if (fileS == 0) {
				fileSizeString = "0M";

			} else {
				fileSizeString = df.format((double) fileS) + "B";
			}
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

}

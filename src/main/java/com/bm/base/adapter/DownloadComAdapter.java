/*
 * Lists completed downloads. Each DownloadTask row shows the file name, the singer and a size
 * string from FormetFileSize. It also shows a play indicator, chosen by asking MusicPlayer whether
 * the task's song is the current one. Taps on the more button go to the OnSeckillClick listener as
 * type 2, together with the row position.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.base.BaseAd;
import com.bm.gulubala.R;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.music.download.DownloadTask;

import java.text.DecimalFormat;
import java.util.List;

public class DownloadComAdapter extends BaseAd<DownloadTask> {
	private OnSeckillClick onSeckillClick;
	/**
	 * Shared across calls: it holds only the holder of the most recent bind and is reassigned at
	 * the start of each call.
	 */
	ItemView itemView = null;
	private Context context;

	
	public DownloadComAdapter(Context context, List<DownloadTask> list) {
		this.setActivity(context, list);
		this.context = context;
	}

	public void setOnSeckillClick(OnSeckillClick onSeckillClick) {
		this.onSeckillClick = onSeckillClick;
	}

	@Override
	protected View setConvertView(View convertView, final int position) {
		if (convertView == null) {
			itemView = new ItemView();
			convertView = mInflater.inflate(R.layout.item_my_download_completed, null);
			itemView.playOrPause = convertView.findViewById(R.id.view_rankingNoPlay);
			itemView.view_play = convertView.findViewById(R.id.view_play);
			itemView.tv_songName = (TextView)convertView.findViewById(R.id.tv_songName);
			itemView.tv_songAuthor = (TextView)convertView.findViewById(R.id.tv_songAuthor);
			itemView.tv_size = (TextView)convertView.findViewById(R.id.tv_size);
			itemView.img_more = (ImageView)convertView.findViewById(R.id.img_more);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		// Rows are filled only when the list has items.
		if(mList.size()!=0){
			
			DownloadTask downloadMusic = mList.get(position);
			// The current song shows the playing view and hides the not-playing one; every other
			// row does the reverse.
			boolean isPlay = MusicPlayer.isCurrentSong(downloadMusic.getSongId());
			itemView.tv_songName.setText(downloadMusic.getFileName());
			itemView.tv_songAuthor.setText(downloadMusic.getSongSinger());
			itemView.tv_size.setText(FormetFileSize(downloadMusic.getCompletedSize()));
			
			// 播放显隐
			if (isPlay) {
				itemView.playOrPause.setVisibility(View.GONE);
				itemView.view_play.setVisibility(View.VISIBLE);
			} else {
				itemView.playOrPause.setVisibility(View.VISIBLE);
				itemView.view_play.setVisibility(View.GONE);
			}
			
			itemView.img_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The listener must be set before the button is tapped; type 2 marks the more
					// action.
					onSeckillClick.onSeckillClick(position, 2);
				}
			});
		}
		return convertView;
	}	
	
	private class ItemView {
		private View playOrPause;
		private View view_play;
		private TextView tv_songName, tv_songAuthor, tv_size;
		private ImageView img_more;
	}
	
	/**
	 * 根据文件大小显示相对应的单位
	 */
	public String FormetFileSize(long fileS) {// 转换文件大小
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		// The thresholds are 1024, 1024² and 1024³, so each scaled value is at least 1 before
		// formatting.
		if (fileS < 1024) {
			if(fileS == 0){
				fileSizeString = "0M";
			}else{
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
	
	/**
	 * Callback for row actions; this adapter sends only type 2, from the more button.
	 */
	public interface OnSeckillClick {
		public void onSeckillClick(int position, int type);
	}

}

/*
 * Binds a list of SongEntity rows to a ListView, showing title, author, a 1-based number, a
 * download progress bar or state icon, and a playing marker. The page type string given at
 * construction picks the layout rules. notifi replaces the list and redraws every row.
 * updateItemData swaps one entry and redraws only that row's progress bar through a Handler. Taps
 * on the more icon go to the OnSeckillClick listener with type 2, under rules set by the page
 * type.
 */
package com.bm.base.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.base.BaseAd;
import com.bm.entity.SongEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.service.MusicPlayer;
import com.garteren.widget.BGAProgressBar;

import java.util.List;

public class MyWorkAdapter extends BaseAd<SongEntity> {
	/**
	 * @strPageType 傳進來的類型
	 * **/
	String strPageType = "";
	/**
	 * Used only by updateItem to reach the on-screen row; when it is null, single-row redraws are
	 * skipped.
	 */
	ListView mListView;
	private boolean isnoti = false;
	private int crrIndex = -1;
	public MyWorkAdapter(Context con, List<SongEntity> l,String strPageType,ListView mListView) {
		setActivity(con, l);
		this.strPageType =strPageType;
		this.mListView=mListView;
	}
	/**
	 * Replaces the list through setActivity, stores the position and flag, then has every visible
	 * row rebuilt by setConvertView.
	 */
	public void notifi(List<SongEntity> l,int position,boolean isnoti) {
		setActivity(context, l);
		this.isnoti = isnoti;
		this.crrIndex=position;
		notifyDataSetChanged();
	}
	public interface OnSeckillClick{
		void onSeckillClick(int position,int type);
	}
	private OnSeckillClick onSeckillClick;
	/**
	 * Must be set before a qualifying more-icon tap, because onClick calls it without a null
	 * check.
	 */
	public void setOnSeckillClick(OnSeckillClick onSeckillClick){
		this.onSeckillClick=onSeckillClick;
	}

	/**
	 * Finds the last row whose historyId matches the item, swaps the item in, and asks the handler
	 * to redraw that row only. If no row matches, nothing is changed.
	 */
	public void updateItemData(SongEntity item){
		Message msg = Message.obtain();
		int ids = -1;
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).historyId == item.historyId) {
				ids = i;
			}
		}
		if (ids == -1) {
			return;
		}
		msg.arg1=ids;
		// The entry is replaced before the message is sent, so updateItem reads the new item
		// through getItem when the handler runs.
		mList.set(ids,item);
		han.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	private Handler han = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updateItem(msg.arg1);
		}
	};

	/**
	 * 刷新指定item
	 * @param index
	 */
	private void updateItem(int index){
		if (mListView!=null){
			//得到第一个可显示控件的位置，
			int visiblePosition = mListView.getFirstVisiblePosition();
			//只有当要更新的view在可见的位置时才更新，不可见时，跳过不更新
			View child = mListView.getChildAt(index - visiblePosition);
			if (child == null) {
				return;
			}
			BGAProgressBar pb_download =  (BGAProgressBar) child.findViewById(R.id.pb_download);

			SongEntity data	= getItem(index);

			// The progress comes from the entry that updateItemData just stored.
			pb_download.setProgress(data.progress);
			if (100 == data.progress) {
			}
		}
	}
	
	/**
	 * @FunctionName 没有非空处理数据
	 **/
	public void myNotify(List<SongEntity> l) {
		// Swaps the list without notifyDataSetChanged, so the caller has to trigger the redraw
		// itself.
		setActivity(context, l);
	}

	class ItemView {
		private ImageView img_more, img_states;
		private View view_play,view,view_rankingNoPlay;
		private TextView tvNumber, tvSongName, tvSongAuthor;
		private BGAProgressBar pb_download;

	}

	@Override
	protected View setConvertView(View convertView, final int position) {
		ItemView itemView;
		if (convertView == null) {
			itemView = new ItemView();
			convertView = mInflater.inflate(R.layout.item_my_work, null);
			itemView.tvNumber = (TextView) convertView
					.findViewById(R.id.tv_number);
			itemView.img_more = (ImageView) convertView
					.findViewById(R.id.img_more);
			itemView.tvSongName = (TextView) convertView
					.findViewById(R.id.tv_songName);
			itemView.tvSongAuthor = (TextView) convertView
					.findViewById(R.id.tv_songAuthor);
			itemView.img_states = (ImageView) convertView
					.findViewById(R.id.img_states);
			itemView.pb_download = (BGAProgressBar) convertView.findViewById(R.id.pb_download);
			itemView.view_play = convertView.findViewById(R.id.view_play);
			itemView.view = convertView.findViewById(R.id.view);
			itemView.view_rankingNoPlay = convertView.findViewById(R.id.view_rankingNoPlay);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		// Moves every song that MusicPlayer reports as current to the front of mList itself, on
		// each row bind. add(0, x) shifts x's old slot to i+1, which remove deletes: [A,B,C] with
		// B current at i=1 gives [B,A,B,C], then [B,A,C].
		if (strPageType.equals("myPlay")){
			for (int i=0;i<mList.size();i++){
				boolean isPlay = MusicPlayer.isCurrentSong(mList.get(i).songId);
				if (isPlay){
					mList.add(0,mList.get(i));
					mList.remove(i+1);
				}
			}
		}

		// Read after the reorder, so position refers to the reordered list.
		final SongEntity entity = mList.get(position);

		itemView.tvSongName.setText(getNullData(entity.songTitle));
		if (entity.uploader!=null){
			itemView.tvSongAuthor.setText(getNullData(entity.uploader));
		}else {
			itemView.tvSongAuthor.setText(getNullData(entity.songSinger));
		}

		if ("myDownload".equals(strPageType)){
			itemView.tvNumber.setVisibility(View.GONE);
			itemView.pb_download.setVisibility(View.VISIBLE);
			itemView.img_states.setVisibility(View.VISIBLE);

			// In myDownload only position decides the widgets: row 0 shows the progress bar, row 1
			// shows the pause icon, and later rows show the state icon.
			if (position == 0) {
				itemView.pb_download.setVisibility(View.VISIBLE);
				itemView.img_states.setVisibility(View.GONE);
			}else if (position == 1){
				itemView.pb_download.setVisibility(View.GONE);
				itemView.img_states.setVisibility(View.VISIBLE);
				itemView.img_states.setImageResource(R.drawable.song_pause);
			}else {
				itemView.pb_download.setVisibility(View.GONE);
				itemView.img_states.setVisibility(View.VISIBLE);
			}

		}else if ("myWork".equals(strPageType)){
			itemView.tvNumber.setVisibility(View.VISIBLE);
			itemView.img_states.setVisibility(View.GONE);
			itemView.pb_download.setVisibility(View.GONE);

			// Both branches set a color, so a recycled row never keeps the previous song's color;
			// any value other than "2", including null, gets rankingAuthorName.
			if ("2".equals(entity.checkCategoryId)){
				itemView.tvSongName.setTextColor(ContextCompat.getColor(context,R.color.rankingText_color));
			}else {
				itemView.tvSongName.setTextColor(ContextCompat.getColor(context,R.color.rankingAuthorName));
			}
		}else {
			itemView.tvNumber.setVisibility(View.VISIBLE);
			itemView.img_states.setVisibility(View.GONE);
			itemView.pb_download.setVisibility(View.GONE);
		}
		itemView.tvNumber.setText(position + 1 + "");
		// Both marker views are set in each branch because holders are reused across rows.
		boolean isPlay = MusicPlayer.isCurrentSong(entity.songId);
		if (isPlay){
			itemView.view_play.setVisibility(View.VISIBLE);
			itemView.view_rankingNoPlay.setVisibility(View.GONE);
		}else {
			itemView.view_rankingNoPlay.setVisibility(View.VISIBLE);
			itemView.view_play.setVisibility(View.GONE);
		}
		itemView.img_more.setOnClickListener(new View.OnClickListener() {
			// 2 代表点击了更多按钮
			@Override
			public void onClick(View v) {
				// myDownload reports only rows from index 2 on, myWork only rows whose
				// checkCategoryId is "2", and all other page types report every row.
				if ("myDownload".equals(strPageType)){
					if (position>1){
						onSeckillClick.onSeckillClick(position,2);
					}
				}else if ("myWork".equals(strPageType)){
					if ("2".equals(entity.checkCategoryId)){
						onSeckillClick.onSeckillClick(position,2);
					}
				}else {
					onSeckillClick.onSeckillClick(position,2);
				}
			}
		});
		return convertView;
	}
}

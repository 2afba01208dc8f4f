/*
 * Shows songs similar to the one passed in the "songEntity" extra, fetched from the server by its
 * songId. From here the user can play one song, play all, open the player or open per-song
 * actions. A row tap plays that song unless it is already current, and the player screen opens
 * when playback starts or the song is already playing. A row's more action arrives through
 * onSeckillClick, which remembers the row index and opens a MoreSongDialog; that dialog posts
 * codes to the handler, which then acts on list.get(index).
 */
package com.bm.gulubala.play;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.base.adapter.SimilarSongAdapter;
import com.bm.dialog.MoreSongDialog;
import com.bm.entity.SongEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.ranking.SongOperationAc;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.music.download.Down;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonListResult;
import com.garteren.tool.SharedPreferencesHelper;
import com.garteren.tool.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * @Description: 相似歌曲
 *               
 */
public class SimilarSongAc extends BaseActivity implements View.OnClickListener,SimilarSongAdapter.OnSeckillClick{
	private ImageView img_more;
	private ImageView ib_right, ib_left, img_songBg;
	private ListView lv_song;
	private TextView tv_count;
	private Context context;
	private LinearLayout ll_playAll;
	/**
	 * This list is shared by the adapter, the row click listener, the handler and play-all; it is
	 * refilled only in the fetch callback.
	 */
	private List<SongEntity> list = new ArrayList<SongEntity>();
	private SimilarSongAdapter adapter;
	SongEntity songEntity = new SongEntity();
	MoreSongDialog dialog;
	/**
	 * Set to the newest instance in onCreate and never cleared.
	 */
	public static SimilarSongAc intance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_similar_song);
		context = this;
		intance = this;
		// Read before initView because initData uses its cover link and songId.
		songEntity = (SongEntity) getIntent().getSerializableExtra("songEntity");
		initView();
	}

	private void initView() {
		tv_count = findTextViewById(R.id.tv_count);
		img_songBg = findImageViewById(R.id.img_songBg);
		img_more = findImageViewById(R.id.img_more);
		lv_song = (ListView) findViewById(R.id.lv_song);
		ll_playAll = (LinearLayout) findViewById(R.id.ll_playAll);
		ib_left = (ImageView) findViewById(R.id.ib_left);
		ib_right = (ImageView) findViewById(R.id.ib_right);
		ll_playAll.setOnClickListener(this);
		ib_left.setOnClickListener(this);
		ib_right.setOnClickListener(this);
		img_more.setOnClickListener(this);
		lv_song.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {

				// When the tapped song is already current, playback is not restarted; the player
				// screen just opens.
				boolean isPlay = MusicPlayer.isCurrentSong(list.get(pos).songId);
				if (!isPlay) {
					// Plays a single song with no list. The player opens only if playMusicAll
					// returns true.
					if (MusicPlayer.playMusicAll(context, list.get(pos),
							null, 0, -1)) {
						Intent intents = new Intent(context, PlayAc.class);
						startActivity(intents);
					}
				} else {
					Intent intents = new Intent(context, PlayAc.class);
					startActivity(intents);

				}
			}
		});
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Tools.startDie(context, ib_right);
		hide();
	}

	/**
	 * 判断ib_right是否显示
	 */
	private void hide() {
		if (App.getInstance().getUser_2() != null) {
			// ib_right is hidden when playCount is 0 and shown otherwise. With no logged-in user
			// its visibility stays as it was.
			if (Integer.valueOf(App.getInstance().getUser_2().playCount) == 0) {
				ib_right.setVisibility(View.GONE);
			} else {
				ib_right.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initData() {
		if (songEntity != null) {
			ImageLoader.getInstance().displayImage(songEntity.songCoverLink,
					img_songBg, App.getInstance().getHeadImageOptions());
		}
		adapter = new SimilarSongAdapter(context, list);
		adapter.setOnSeckillClick(this);
		lv_song.setAdapter(adapter);
		HashMap<String, String> map = new HashMap<String, String>();
		if (App.getInstance().getUser_2() != null) {
			map.put("userId", App.getInstance().getUser_2().userId);
		}
		map.put("songId", songEntity.songId);
		showProgressDialog();
		UserManager.getInstance().getAllSongLikeList(context, map,
				new ServiceCallback<CommonListResult<SongEntity>>() {
					@Override
					public void done(int what,
							CommonListResult<SongEntity> result, String msg) {
						// Clearing first keeps a repeated fetch from duplicating rows. On an empty
						// result the count text and play-all stay in their layout state.
						list.clear();
						if (result.data.size() > 0) {
							list.addAll(result.data);
							// For example, 12 results give the text "(12首)".
							tv_count.setText("(" + result.data.size() + "首)");
							ll_playAll.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
						hideProgressDialog();
					}

					@Override
					public void error(String error) {
						hideProgressDialog();
						dialogToast(error);
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UMShareAPI.get(this).release();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left:
			finish();
			break;
		case R.id.ib_right:
			Intent intent = new Intent(context, PlayAc.class);
			startActivity(intent);
			break;
		case R.id.ll_playAll:
			// The stored position is reset to 0 so play-all starts from the first song.
			SharedPreferencesHelper.saveInt("pos", 0);
			if (MusicPlayer.playMusicAll(context, null, list, 0, -1)) {
				Intent intentPlay = new Intent(context, PlayAc.class);
				startActivity(intentPlay);
			}
			break;
		case R.id.img_more:
			Intent intents = new Intent(context, SongOperationAc.class);
			// These extras tell SongOperationAc which page opened it and which song it concerns.
			intents.putExtra("pageName", "相似歌曲");
			intents.putExtra("pageActivity", "SimilarSongAc");
			intents.putExtra("songId", songEntity.songId);
			startActivity(intents);
			break;
		}
	}
	
	/**
	 * Row index of the last more action. It stays -1 until onSeckillClick runs, and the handler
	 * reads it for every code.
	 */
	private int index=-1;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Codes 10001 to 10006 each pass a fixed share type number to share.shareInfo, along
			// with the remembered song.
			case 10001:
				share.shareInfo(2,list.get(index),null);
				break;
			case 10002:
				share.shareInfo(1,list.get(index),null);
				break;
			case 10003:
				share.shareInfo(4,list.get(index),null);
				break;
			case 10004:
				share.shareInfo(5,list.get(index),null);
				break;
			case 10005:
				share.shareInfo(6,list.get(index),null);
				break;
			case 10006:
				share.shareInfo(3,list.get(index),null);
				break;
			// 非wifi下“更多”里确认下载
			case 18:
				dialog.downLoadList(list.get(index).songId);
				App.toast("该歌曲已经添加到下载列表中");
				Down.downLoadInfo(context, list.get(index), 0);
				break;
			case 10011:
				// Codes 10011 to 10014 only change favoritesStatus or clickStatus on the list
				// item; the adapter is not notified here.
				list.get(index).favoritesStatus="1";
				break;
			case 10012:
				list.get(index).favoritesStatus="0";
				break;
			case 10013:
				list.get(index).clickStatus="1";
				break;
			case 10014:
				list.get(index).clickStatus="0";
				break;
			}
			
		}
	};
	@Override
	public void onSeckillClick(int index, int type) {
		this.index=index;
		// Only type 2 opens the dialog; every type still updates index.
		if (type == 2) {
			dialog = new MoreSongDialog(context,
					list.get(index),handler,"SimilarSongAc");
			// Showing a dialog on a finishing activity would fail, so it is skipped then.
			if (!((Activity) context).isFinishing()) {
				dialog.show();
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Share results are forwarded to UMShareAPI so share flows started from the dialog can
		// complete; onDestroy releases it.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}

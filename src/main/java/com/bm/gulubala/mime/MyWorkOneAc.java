/*
 * Shows one song list whose source is picked by the "pageType" intent extra: the user's own works,
 * favourites, recent plays, or one of two recommendation feeds. Remote lists arrive through
 * UserManager callbacks. Recent plays are read from the local SQLSong table, using the signed-in
 * user's id or userid 0 when no one is signed in. Each loader refills the shared list field the
 * adapter was built on, then switches between the refresh layout and the empty-state view, shows
 * or hides the play-all row, sets the count label and notifies the adapter. Row actions set index
 * first, and the handler later applies favourite, like, delete, download and share results to the
 * song at that index.
 */
package com.bm.gulubala.mime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.base.adapter.MyWorkAdapter;
import com.bm.dialog.MoreSongDialog;
import com.bm.dialog.ThreeButtonCleanDialog;
import com.bm.entity.SongEntity;
import com.bm.entity.User;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.bm.gulubala.ranking.SongOperationAc;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.music.download.Down;
import com.bm.music.provider.MyDatabaseHelper;
import com.bm.music.provider.PlaylistsManager;
import com.bm.music.util.NetworkUtils;
import com.bm.util.ACache;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonListResult;
import com.garteren.http.result.CommonResult;
import com.garteren.tool.SharedPreferencesHelper;
import com.garteren.widget.refresh.BGANormalRefreshViewHolder;
import com.garteren.widget.refresh.BGARefreshLayout;
import com.google.gson.Gson;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyWorkOneAc extends BaseActivity implements View.OnClickListener,
		MyWorkAdapter.OnSeckillClick, BGARefreshLayout.BGARefreshLayoutDelegate {
	private static final int WHAT_UPDATE = 1;
	private ListView list_ranking;
	private MyWorkAdapter adapter;
	private ImageView iv_mc, img_more;
	private TextView tv_qb, tv_count;
	/**
	 * Backing list handed to MyWorkAdapter in initView; every loader clears and refills this same
	 * object and then notifies the adapter.
	 */
	List<SongEntity> list = new ArrayList<>();
	/**
	 * Subset of list whose checkCategoryId is "2", rebuilt from list each time it is needed in
	 * getData and in the play-all click.
	 */
	List<SongEntity> listTwo = new ArrayList<>();
	View header, foot;
	private LinearLayout ll_clearData, ll_playAll, ll_not_msg;
	private Context context;
	MoreSongDialog dialog;
	BGARefreshLayout mRefreshLayout;
	ACache aCache;
	/**
	 * pageType comes from the intent in onCreate; strTitle is set in initView and passed on to
	 * SongOperationAc by the more button.
	 */
	String pageType = "", strTitle = "";
	/**
	 * Sent as the page number for the two recommendation feeds; nothing in this class moves it off
	 * 1.
	 */
	int pageIndex = 1;
	/**
	 * Set to the most recently created instance in onCreate.
	 */
	public static MyWorkOneAc intance;
	private PlaylistsManager playlistsManager;
	/** sqlitedatabase */
	private MyDatabaseHelper dbHelper;
	/**
	 * Opened in onCreate, reopened before queries whenever it is found closed, and closed in
	 * onDestroy.
	 */
	SQLiteDatabase dbsql;
	private ThreeButtonCleanDialog buttonDialog;
	private int flag = 1;
	/**
	 * Collapses rows that SongEntity's equality treats as the same; being a HashSet, it does not
	 * keep the query's row order.
	 */
	private Set<SongEntity> songNotSame = new HashSet<SongEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.ac_my_work_one);
		this.context = this;
		intance = this;
		aCache = ACache.get(this);
		playlistsManager = PlaylistsManager.getInstance(this);
		pageType = getIntent().getStringExtra("pageType");
		dbHelper = MyDatabaseHelper.getDBInstance(context);
		// The database must be open before initView runs, because initView ends with setData,
		// which for "myPlay" reads it straight away.
		dbsql = dbHelper.getWritableDatabase();
		initView();
	}

	@Override
	public void ibClickRight() {
		super.clickRight();
		Intent intents = new Intent(context, PlayAc.class);
		startActivity(intents);
	}

	private void initView() {
		list_ranking = (ListView) findViewById(R.id.list_ranking);
		header = View.inflate(context, R.layout.layout_head_work, null);
		foot = View.inflate(context, R.layout.layout_foot_work, null);
		// The header takes list position 0, so the item click handler below reads list with i - 1;
		// for example, a tap at position 3 plays list.get(2).
		list_ranking.addHeaderView(header, null, false);
		list_ranking.addFooterView(foot, null, false);
		mRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshloadmore);
		mRefreshLayout.setDelegate(this);
		// Pull-down refresh is enabled for every page type, but onBGARefreshLayoutBeginRefreshing
		// only reloads data for "myPlay".
		mRefreshLayout.setIsShowLoadingMoreView(true);
		mRefreshLayout.setPullDownRefreshEnable(true);
		BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(
				context, true);
		refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.bg_color);
		mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

		tv_qb = (TextView) header.findViewById(R.id.tv_qb);
		iv_mc = (ImageView) header.findViewById(R.id.iv_mc);
		img_more = (ImageView) header.findViewById(R.id.img_more);
		tv_count = (TextView) header.findViewById(R.id.tv_count);
		ll_playAll = (LinearLayout) header.findViewById(R.id.ll_playAll);
		ll_clearData = (LinearLayout) foot.findViewById(R.id.ll_clearData);
		ll_not_msg = findLinearLayoutById(R.id.ll_not_msg);

		ll_playAll.setOnClickListener(this);
		ll_clearData.setOnClickListener(this);
		img_more.setOnClickListener(this);
		// The adapter gets the live list reference, so later in-place changes to list become
		// visible after notifyDataSetChanged.
		adapter = new MyWorkAdapter(context, list, pageType, list_ranking);
		adapter.setOnSeckillClick(this);
		list_ranking.setAdapter(adapter);

		list_ranking.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i,
					long id) {
				// On "myWork" only rows with checkCategoryId "2" respond to a tap; any other row
				// is ignored.
				if ("myWork".equals(pageType)) {// 我的作品点击进入可以直接播放
					// 只有 checkCategoryId 为 "2" 的作品可以播放
					if ("2".equals(list.get((i - 1)).checkCategoryId)) {
						// When the tapped song is already current it is not restarted; the player
						// screen just opens.
						boolean isPlay = MusicPlayer.isCurrentSong(list
								.get((i - 1)).songId);
						if (!isPlay) {
							// Plays the single tapped song (null list, start 0, -1); the player
							// screen opens only when playMusicAll returns true.
							if (MusicPlayer.playMusicAll(context,
									list.get((i - 1)), null, 0, -1)) {
								Intent intents = new Intent(context,
										PlayAc.class);
								startActivity(intents);
							}
						} else {
							Intent intents = new Intent(context, PlayAc.class);
							startActivity(intents);
						}
					}
				} else {
					boolean isPlay = MusicPlayer.isCurrentSong(list.get((i - 1)).songId);
					if(!isPlay){
						if (MusicPlayer.playMusicAll(context, list.get((i - 1)), null,
								0, -1)) {
							// 点击播放列表中的歌曲
							Intent intents = new Intent(context, PlayAc.class);
							startActivity(intents);
						}
					}else{
						Intent intents = new Intent(context, PlayAc.class);
						startActivity(intents);
					}
				}
			}
		});
		
		// Chooses the title for each known page type; only "myPlay" shows the clear-history
		// footer, and only "myWork" sets flag to 0.
		if ("myWork".equals(pageType)) {
			flag = 0;
			setTitleName("我的歌曲");
			strTitle = "我的歌曲";
			ll_clearData.setVisibility(View.GONE);
		} else if ("myCollection".equals(pageType)) {
			setTitleName("我的收藏");
			strTitle = "我的收藏";
			ll_clearData.setVisibility(View.GONE);
		} else if ("myPlay".equals(pageType)) {
			setTitleName("最近播放");
			strTitle = "最近播放";
			ll_clearData.setVisibility(View.VISIBLE);
		} else if ("yztj".equals(pageType)) {
			setTitleName("优质推荐");
			strTitle = "优质推荐";
			ll_clearData.setVisibility(View.GONE);
		} else if ("xgsd".equals(pageType)) {
			setTitleName("新歌速递");
			strTitle = "新歌速递";
			ll_clearData.setVisibility(View.GONE);
		}
		// Confirmation dialog for the clear-history footer; its first button deletes the stored
		// plays.
		buttonDialog = new ThreeButtonCleanDialog(context)
				.setTwoButtonText("确定要清空播放历史?").setFirstButtonText("清除")
				.setBtn1Listener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The handle can be closed by onDestroy, so it is reopened before use.
						if(!dbsql.isOpen())
						{
						dbsql=dbHelper.getWritableDatabase();
						}
						// Signed in deletes that user's rows; signed out deletes the userid 0
						// rows; with no network nothing is deleted and only a toast is shown.
						if (App.getInstance().getUser_2() != null
								&& NetworkUtils.isConnected(context)) {
							dbsql.execSQL(
									"delete from SQLSong where userid=?",
									new String[] { App.getInstance()
											.getUser_2().userId });
							adapter.notifyDataSetChanged();
							// After deleting, the list area is hidden and the "no plays" empty
							// view takes its place.
							mRefreshLayout.setVisibility(View.GONE);
							ll_not_msg.setVisibility(View.VISIBLE);
							noDataView(
									context,
									R.drawable.not_play_history,
									"暂无播放",
									"",
									handler,
									"0",
									ll_not_msg,
									100);
						} else if(App.getInstance().getUser_2() == null && NetworkUtils.isConnected(context)){
							dbsql.execSQL(
									"delete from SQLSong where userid=0");
							adapter.notifyDataSetChanged();
							mRefreshLayout.setVisibility(View.GONE);
							ll_not_msg.setVisibility(View.VISIBLE);
							noDataView(
									context,
									R.drawable.not_play_history,
									"暂无播放",
									"",
									handler,
									"0",
									ll_not_msg,
									100);
						}else{
							App.toast("当前没有联网");
						}
						
					};
				}).autoHide();
		list_ranking.setFocusable(false);
		setData();
	}

	/**
	 * 最近播放数据列表
	 */
	private void getSongPlayList() {
		// Both collections are cleared first so each call rebuilds recent plays from scratch
		// rather than adding to earlier results.
		songNotSame.clear();
		list.clear();
		User user = App.getInstance().getUser_2();
		if(!dbsql.isOpen())
		{
		dbsql=dbHelper.getWritableDatabase();
		}
		// A signed-in user reads rows under their userId; otherwise rows saved under userid 0, the
		// same rows the clear dialog removes when signed out.
		if (user != null) {
			Cursor cu = dbsql
					.rawQuery(
							"select distinct id,singname,singer,userid,songFileLink,downloadChecked,totalSize,uploader from SQLSong  where userid=?",
							new String[] { user.userId });
			if (cu.moveToFirst()) {
				do {
					SongEntity se = new SongEntity();
					// The integer id column becomes the string songId; for example, a stored 42
					// becomes "42".
					se.songId = cu.getInt(cu.getColumnIndex("id"))+"";
					se.songTitle = cu.getString(cu.getColumnIndex("singname"));
					se.songSinger = cu.getString(cu.getColumnIndex("singer"));
					se.setSongFileLink(cu.getString(cu
							.getColumnIndex("songFileLink")));
					se.setDownloadChecked(cu.getInt(cu
							.getColumnIndex("downloadChecked")));
					se.setSongSize(cu.getInt(cu.getColumnIndex("totalSize")));
					se.uploader = cu.getString(cu.getColumnIndex("uploader"));
					songNotSame.add(se);
				} while (cu.moveToNext());
			}
			// Order of list follows HashSet iteration, not the row order of the query.
			list.addAll(songNotSame);
			cu.close();
		} else {
			Cursor cu = dbsql
					.rawQuery(
							"select distinct id,singname,singer,userid,songFileLink,downloadChecked,totalSize,uploader from SQLSong  where userid=0",
							null);
			if (cu.moveToFirst()) {
				do {
					SongEntity se = new SongEntity();
					se.songId = cu.getInt(cu.getColumnIndex("id"))+"";
					se.songTitle = cu.getString(cu.getColumnIndex("singname"));
					se.songSinger = cu.getString(cu.getColumnIndex("singer"));
					se.setSongFileLink(cu.getString(cu
							.getColumnIndex("songFileLink")));
					se.setDownloadChecked(cu.getInt(cu
							.getColumnIndex("downloadChecked")));
					se.setSongSize(cu.getInt(cu.getColumnIndex("totalSize")));
					se.uploader = cu.getString(cu.getColumnIndex("uploader"));
					songNotSame.add(se);
				} while (cu.moveToNext());
			}
			list.addAll(songNotSame);
			cu.close();
		}

	}

	/**
	 * Recent plays are reread on every resume, so songs played on other screens show up when
	 * returning here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		this.setIbRightImg(R.drawable.music);
		if ("myPlay".equals(pageType)) {
			this.hideProgressDialog();
			getSongPlayList();
			// An empty result swaps in the "no plays" view and hides play-all; otherwise the count
			// label reads, for example, "(共5首)" for five songs.
			if (list.size() == 0) {
				mRefreshLayout.setVisibility(View.GONE);
				ll_not_msg.setVisibility(View.VISIBLE);
				noDataView(
						context,
						R.drawable.not_play_history,
						"暂无播放",
						"",
						handler,
						"0",
						ll_not_msg,
						100);
				ll_playAll.setVisibility(View.GONE);
			} else {
				mRefreshLayout.setVisibility(View.VISIBLE);
				ll_playAll.setVisibility(View.VISIBLE);
				ll_not_msg.setVisibility(View.GONE);
				tv_count.setText("(共" + list.size() + "首)");
			}
			adapter.notifyDataSetChanged();
		}
		// Every page type hands its current list to the adapter on resume, with -1 and false as
		// the other arguments.
		adapter.notifi(list, -1, false);
	}

	public void setData() {
		// Signed in and online fetches data for any page type; otherwise "myPlay" reads the local
		// table with no network needed.
		if (App.getInstance().getUser_2() != null
				&& NetworkUtils.isConnected(context)) {
			list.clear();
			adapter.notifyDataSetChanged();
			getData();
		} else if ("myPlay".equals(pageType)) {
			this.hideProgressDialog();
			getSongPlayList();
			if (list.size() == 0) {
				mRefreshLayout.setVisibility(View.GONE);
				ll_not_msg.setVisibility(View.VISIBLE);
				noDataView(
						context,
						R.drawable.not_play_history,
						"暂无播放",
						"",
						handler,
						"0",
						ll_not_msg,
						100);
				ll_playAll.setVisibility(View.GONE);
			} else {
				mRefreshLayout.setVisibility(View.VISIBLE);
				ll_playAll.setVisibility(View.VISIBLE);
				ll_not_msg.setVisibility(View.GONE);
				tv_count.setText("(共" + list.size() + "首)");
			}
			adapter.notifyDataSetChanged();
		} else {
			// Without a user, "myCollection" and "myWork" send no request: offline shows the
			// no-network view, online shows the empty "no favourites" or "no works" view.
			if ("myCollection".equals(pageType)) {
				if (!NetworkUtils.isConnected(context)) {
					mRefreshLayout.setVisibility(View.GONE);
					ll_not_msg.setVisibility(View.VISIBLE);
					noDataView(
							context,
							R.drawable.ic_no_wife,
							"无网络，请检查手机或APP网络设置",
							"",
							handler,
							"0",
							ll_not_msg,
							100);
				} else {
					mRefreshLayout.setVisibility(View.GONE);
					ll_not_msg.setVisibility(View.VISIBLE);
					noDataView(
							context,
							R.drawable.ic_my_collect,
							"暂无收藏",
							"",
							handler,
							"0",
							ll_not_msg,
							100);
				}
			} else if ("myWork".equals(pageType)) {
				if (!NetworkUtils.isConnected(context)) {
					mRefreshLayout.setVisibility(View.GONE);
					ll_not_msg.setVisibility(View.VISIBLE);
					noDataView(
							context,
							R.drawable.ic_no_wife,
							"无网络，请检查手机或APP网络设置",
							"",
							handler,
							"0",
							ll_not_msg,
							100);
				} else {
					mRefreshLayout.setVisibility(View.GONE);
					ll_not_msg.setVisibility(View.VISIBLE);
					noDataView(
							context,
							R.drawable.ic_my_zuopin,
							"暂无作品",
							"",
							handler,
							"0",
							ll_not_msg,
							100);
				}
			} else {
				list.clear();
				adapter.notifyDataSetChanged();
				getData();
			}
		}
	}

	public void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		// userId is added only when someone is signed in; the later branches read the same user
		// again for their own keys.
		if (App.getInstance().getUser_2() != null) {
			map.put("userId", App.getInstance().getUser_2().userId);
		}
		// The dialog goes up before the branch; the "myPlay" branch is synchronous and takes it
		// down again at once.
		showProgressDialog();
		if ("myWork".equals(pageType)) {
			if (App.getInstance().getUser_2() != null) {
				// Own works are requested with myuserId equal to userId and isOtherUser "0".
				map.put("myuserId", App.getInstance().getUser_2().userId);
				map.put("isOtherUser", "0");
			}
			
			UserManager.getInstance().getMySongLists(context, map,
					new ServiceCallback<CommonListResult<SongEntity>>() {

						@Override
						public void done(int what,
								CommonListResult<SongEntity> obj, String res) {
							hideProgressDialog();
							// A null data field leaves list and all views unchanged; the only
							// effect is the dismissed progress dialog.
							if (obj.data != null) {
								list.clear();
								if (obj.data.size() > 0) {
									list.addAll(obj.data);
									ll_playAll.setVisibility(View.VISIBLE);
								}
								// The count comes from the server result, so an empty reply shows
								// "(共0首)" above the empty view.
								tv_count.setText("(共" + obj.data.size() + "首)");
								if (list.size() == 0) {
									mRefreshLayout.setVisibility(View.GONE);
									ll_not_msg.setVisibility(View.VISIBLE);
									noDataView(
											context,
											R.drawable.ic_my_zuopin,
											"暂无作品",
											"",
											handler,
											"0",
											ll_not_msg,
											100);
								} else {
									mRefreshLayout.setVisibility(View.VISIBLE);
									ll_not_msg.setVisibility(View.GONE);
									// If none of the works has checkCategoryId "2", the play-all
									// text gets the rankingAuthorName colour, since play-all would
									// have nothing to play.
									listTwo.clear();
									for (int i = 0; i < list.size(); i++) {
										if ("2".equals(list.get(i).checkCategoryId)) {
											listTwo.add(list.get(i));
										}
									}
									if (listTwo.size() == 0) {
										tv_qb.setTextColor(ContextCompat
												.getColor(
														context,
														R.color.rankingAuthorName));
									}
								}
								adapter.notifyDataSetChanged();
							}
						}

						@Override
						public void error(String msg) {
							hideProgressDialog();
							dialogToast(msg);
						}

					});
		} else if ("myCollection".equals(pageType)) {
			UserManager.getInstance().getSongFavoritesList(context, map,
					new ServiceCallback<CommonListResult<SongEntity>>() {

						@Override
						public void done(int what,
								CommonListResult<SongEntity> obj, String res) {
							hideProgressDialog();
							// Same flow as own works, but an empty result shows the favourites
							// empty view.
							if (obj.data != null) {
								list.clear();
								if (obj.data.size() > 0) {
									list.addAll(obj.data);
									ll_playAll.setVisibility(View.VISIBLE);
								}
								tv_count.setText("(共" + obj.data.size() + "首)");
								if (list.size() == 0) {
									mRefreshLayout.setVisibility(View.GONE);
									ll_not_msg.setVisibility(View.VISIBLE);
									noDataView(
											context,
											R.drawable.ic_my_collect,
											"暂无收藏",
											"",
											handler,
											"0",
											ll_not_msg,
											100);
								} else {
									mRefreshLayout.setVisibility(View.VISIBLE);
									ll_not_msg.setVisibility(View.GONE);
								}
								adapter.notifyDataSetChanged();
							}
						}

						@Override
						public void error(String msg) {
							hideProgressDialog();
							dialogToast(msg);
						}

					});
		} else if ("myPlay".equals(pageType)) {
			this.hideProgressDialog();
			getSongPlayList();
			if (list.size() == 0) {
				mRefreshLayout.setVisibility(View.GONE);
				ll_not_msg.setVisibility(View.VISIBLE);
				noDataView(
						context,
						R.drawable.not_play_history,
						"暂无播放",
						"",
						handler,
						"0",
						ll_not_msg,
						100);
				ll_playAll.setVisibility(View.GONE);
			} else {
				mRefreshLayout.setVisibility(View.VISIBLE);
				ll_playAll.setVisibility(View.VISIBLE);
				ll_not_msg.setVisibility(View.GONE);
				tv_count.setText("(共" + list.size() + "首)");
			}
			adapter.notifyDataSetChanged();
		} else if ("yztj".equals(pageType)) {// 优质推荐
			// The feed request uses recommendCategoryId "-1" with 19 per page; the result replaces
			// list rather than appending to it.
			HashMap<String, String> maps = new HashMap<String, String>();
			maps.put("recommendCategoryId", "-1");
			maps.put("pageIndex", pageIndex + "");
			maps.put("pageSize", "19");
			if (App.getInstance().getUser_2() != null) {
				maps.put("userId", App.getInstance().getUser_2().userId);
			}
			
			UserManager.getInstance().getRecommendSongList(context, maps,
					new ServiceCallback<CommonListResult<SongEntity>>() {

						@Override
						public void done(int what,
								CommonListResult<SongEntity> obj, String res) {
							hideProgressDialog();
							if (obj.data != null) {
								list.clear();
								if (obj.data.size() > 0) {
									list.addAll(obj.data);
									ll_playAll.setVisibility(View.VISIBLE);
								}
								tv_count.setText("(共" + obj.data.size() + "首)");
								// These feeds show the list area even when the result is empty; no
								// empty view is used.
								mRefreshLayout.setVisibility(View.VISIBLE);
								ll_not_msg.setVisibility(View.GONE);
								adapter.notifyDataSetChanged();
							}
						}

						@Override
						public void error(String msg) {
							hideProgressDialog();
							dialogToast(msg);
						}

					});
		} else if ("xgsd".equals(pageType)) {
			// New-song feed: recommendCategoryId "1" with 10 per page, otherwise the same handling
			// as the previous feed.
			HashMap<String, String> maps = new HashMap<String, String>();
			maps.put("recommendCategoryId", "1");
			maps.put("pageIndex", pageIndex + "");
			maps.put("pageSize", "10");
			if (App.getInstance().getUser_2() != null) {
				maps.put("userId", App.getInstance().getUser_2().userId);
			}
			
			UserManager.getInstance().getNewSongList(context, maps,
					new ServiceCallback<CommonListResult<SongEntity>>() {

						@Override
						public void done(int what,
								CommonListResult<SongEntity> obj, String res) {
							hideProgressDialog();
							if (obj.data != null) {
								list.clear();
								if (obj.data.size() > 0) {
									list.addAll(obj.data);
									ll_playAll.setVisibility(View.VISIBLE);
								}
								tv_count.setText("(共" + obj.data.size() + "首)");
								mRefreshLayout.setVisibility(View.VISIBLE);
								ll_not_msg.setVisibility(View.GONE);
								adapter.notifyDataSetChanged();
							}
						}

						@Override
						public void error(String msg) {
							hideProgressDialog();
							dialogToast(msg);
						}

					});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The database handle shared by this screen is closed here; the clear dialog and
		// getSongPlayList reopen it if needed.
		dbsql.close();
		UMShareAPI.get(this).release();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_playAll:
			// The saved "pos" is reset to 0 before a whole list starts playing.
			SharedPreferencesHelper.saveInt("pos", 0);
			// On "myWork" only works with checkCategoryId "2" are queued, and nothing happens when
			// there are none; other pages queue the whole list.
			if ("myWork".equals(pageType)) {
				listTwo.clear();
				for (int i = 0; i < list.size(); i++) {
					if ("2".equals(list.get(i).checkCategoryId)) {
						listTwo.add(list.get(i));
					}
				}
				if (listTwo.size() > 0) {
					if (MusicPlayer.playMusicAll(context, null, listTwo, 0, -1)) {
						Intent intent = new Intent(context, PlayAc.class);
						startActivity(intent);
					}
				}
			} else {
				if (MusicPlayer.playMusicAll(context, null, list, 0, -1)) {
					Intent intent = new Intent(context, PlayAc.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.img_more:
			// The more button passes this page's title and type to SongOperationAc.
			Intent intent = new Intent(context, SongOperationAc.class);
			intent.putExtra("pageName", strTitle);
			intent.putExtra("pageActivity", pageType);
			startActivity(intent);
			break;
		case R.id.ll_clearData:
			buttonDialog.show();
			break;
		}
	}

	/**
	 * Row position for the current row action; it stays -1 until onSeckillClick runs and is read
	 * by the handler cases.
	 */
	private int index = -1;

	@Override
	public void onSeckillClick(int position, int type) {
		index = position;
		if (type == 2) {
			getCurrentMusicInfo(list.get(position).songId);
		}
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(
			BGARefreshLayout refreshLayout) {
		// The reload runs after a one-second delay; pages other than "myPlay" only stop the
		// refresh animation.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if ("myPlay".equals(pageType)) {
					getSongPlayList();
					MyWorkOneAc.this.hideProgressDialog();
					if (list.size() > 0) {
						mRefreshLayout.setVisibility(View.VISIBLE);
						ll_not_msg.setVisibility(View.GONE);
						ll_playAll.setVisibility(View.VISIBLE);
						tv_count.setText("(共" + list.size() + "首)");
					} else {
						mRefreshLayout.setVisibility(View.GONE);
						ll_not_msg.setVisibility(View.VISIBLE);
						noDataView(
								context,
								R.drawable.ic_my_bofang,
								"暂无播放",
								"",
								handler,
								"0",
								ll_not_msg,
								100);
					}
					adapter.notifyDataSetChanged();
				}
				mRefreshLayout.endRefreshing();
			}
		}, 1000);
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(
			BGARefreshLayout refreshLayout) {
		// No further page is requested; the loading-more view simply ends after one second.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mRefreshLayout.endLoadingMore();
			}
		}, 1000);
		return false;
	}

	/**
	 * Receives results from the MoreSongDialog built in getCurrentMusicInfo, and is also passed to
	 * noDataView; each list case acts on the row at index.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10011:// 收藏成功
				list.get(index).favoritesStatus = "1";
				break;
			case 10012:// 取消收藏
				// On the favourites page removing a favourite removes the row, and removing the
				// last one shows the empty view; elsewhere only the status flag changes.
				if ("myCollection".equals(pageType)) {
					if (list.size() == 1) {
						list.remove(index);
						adapter.notifyDataSetChanged();
						mRefreshLayout.setVisibility(View.GONE);
						ll_not_msg.setVisibility(View.VISIBLE);
						noDataView(
								context,
								R.drawable.ic_my_collect,
								"暂无收藏",
								"",
								handler,
								"0",
								ll_not_msg,
								100);
					} else {
						list.remove(index);
						tv_count.setText("(共" + list.size() + "首)");
						adapter.notifyDataSetChanged();
					}
				} else {
					list.get(index).favoritesStatus = "0";
				}
				break;
			case 10013:// 点赞成功
				list.get(index).clickStatus = "1";
				break;
			case 10014:// 取消点赞
				list.get(index).clickStatus = "0";
				break;
			// Removes the history row; when it was the only one the list area gives way to the
			// empty view.
			case 10015:// 取消历史播放记录
				if (list.size() == 1) {
					list.remove(index);
					mRefreshLayout.setVisibility(View.GONE);
					ll_not_msg.setVisibility(View.VISIBLE);
					noDataView(
							context,
							R.drawable.ic_my_collect,
							"暂无播放",
							"",
							handler,
							"0",
							ll_not_msg,
							100);
				} else {
					list.remove(index);
					if(list!=null&&list.size()>0){
					tv_count.setText("(共" + list.size() + "首)");
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case 10016:// 删除作品
				// A deleted work leaves the list, and the count label is updated to match.
				list.remove(index);
				tv_count.setText("(共" + list.size() + "首)");
				adapter.notifyDataSetChanged();
				break;
			case 64:
				
				// 删除缓存最近播放中对应的数据
				list.remove(index);
				tv_count.setText("(共" + list.size() + "首)");
				adapter.notifyDataSetChanged();
				aCache.put("recentlist", new Gson().toJson(list));
				break;
			// 非wifi下“更多”里确认下载
			case 18:
				// Download confirmed: the song is added to the dialog's download list, a toast is
				// shown, and Down starts the download for songEntity.
				dialog.downLoadList(songEntity.songId);
				App.toast("该歌曲已经添加到下载列表中");
				Down.downLoadInfo(context, songEntity, 0);
				break;
			// Each of these cases shares songEntity, the song last loaded by getCurrentMusicInfo,
			// passing a different kind number to shareInfo.
			case 10001:
				share.shareInfo(2, songEntity, null);
				break;
			case 10002:
				share.shareInfo(1, songEntity, null);
				break;
			case 10003:
				share.shareInfo(4, songEntity, null);
				break;
			case 10004:
				share.shareInfo(5, songEntity, null);
				break;
			case 10005:
				share.shareInfo(6, songEntity, null);
				break;
			case 10006:
				share.shareInfo(3, songEntity, null);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to UMShareAPI so share flows started from this screen receive their
		// callbacks.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	private String historyId = "";
	private String songFavoritesId = "";

	/**
	 * Loads full details for one song, keeps them in songEntity for the handler's download and
	 * share cases, and builds a new MoreSongDialog each time.
	 */
	private void getCurrentMusicInfo(String songId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("songId", songId);
		if (App.getInstance().getUser_2() != null) {
			map.put("userId", App.getInstance().getUser_2().userId);
		}
		UserManager.getInstance().getSongInfo(context, map,
				new ServiceCallback<CommonResult<SongEntity>>() {

					@Override
					public void done(int what, CommonResult<SongEntity> obj,
							String res) {
						if (obj.data != null) {
							songEntity = obj.data;
							dialog = new MoreSongDialog(context, songEntity,
									handler, pageType);
							// The reply may come after the screen has started finishing, and then
							// the dialog is not shown; a failed request shows nothing at all.
							if (!((Activity) context).isFinishing()) {
								dialog.show();
							}
						}
					}

					@Override
					public void error(String msg) {

					}
				});
	}

	/**
	 * Starts as an empty SongEntity and is replaced by each successful getCurrentMusicInfo reply.
	 */
	private SongEntity songEntity = new SongEntity();

}

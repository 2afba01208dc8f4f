/*
 * Shows one song sheet and lets the user play, download, share, collect, like and comment on it.
 * onCreate reads the sheet id from the intent, initView wires the views and the list adapter, then
 * initData fetches the sheet details and setData fills the header, counters and song list. The
 * shared list backs the adapter. onSeckillClick records the tapped row in index, and the two
 * handlers act on that row when dialogs post message codes: handler serves the sheet-level dialogs
 * and handlers serves the per-song MoreSongDialog. The collect and like buttons toggle through
 * collectionFlag and zanFlag, which setData seeds from the reply and each successful request
 * flips.
 */
package com.bm.gulubala.mime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.base.adapter.SongListAdapter;
import com.bm.dialog.MoreSongDialog;
import com.bm.dialog.UtilDialog;
import com.bm.entity.SongEntity;
import com.bm.entity.SongSheetEntity;
import com.bm.gulubala.CommentAc;
import com.bm.gulubala.R;
import com.bm.gulubala.SeachAc;
import com.bm.gulubala.comm.MyComm;
import com.bm.gulubala.play.PlayAc;
import com.bm.gulubala.play.SongSheetIntroduceAc;
import com.bm.gulubala.ranking.SongOperationAc;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.music.download.Down;
import com.bm.music.provider.PlaylistsManager;
import com.bm.util.NetUtils;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.BaseResult;
import com.garteren.http.result.CommonResult;
import com.garteren.http.result.StringResult;
import com.garteren.tool.SharedPreferencesHelper;
import com.garteren.tool.Tools;
import com.garteren.widget.RoundImageViewSize;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMShareAPI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener and as the adapter's row callback through onSeckillClick.
 */
public class SongListAc extends BaseActivity implements View.OnClickListener, SongListAdapter.OnSeckillClick {

	private ImageView iv_zoom;
	private TextView tv_authName;
	/**
	 * Assigned to the newest instance in onCreate.
	 */
	public static SongListAc intance;
	private Context context;
	private ImageView img;
	private ImageView img_states;
	private ImageView img_more;
	private ListView lv_play;
	private List<SongEntity> list = new ArrayList<>();
	private SongListAdapter adapter = null;
	private SongSheetEntity songSheetEntity = new SongSheetEntity();
	public static String songlistId = "";
	private String sheetId = "";
	String strPageTag = "";
	private int tagType = 0; // 标识是哪个页面
	private LinearLayout llPlayAll, ll_playAll;
	private TextView tvCollection, tvZan, tvComment, tvDown, tvShare, tvCount, tvCenter_t;
	private ImageButton ibLeft, ibRight, ibLeft_t, ibRight_t;
	private RoundImageViewSize imgAuthHead;
	private TextView tvAuthName, tvCenter;
	private ImageView imgHead;
	private RelativeLayout rlTop;
	private String favorateForMe;
	MyComm comment;
	/**
	 * Holds the collectionMusic extra. onCreate sets it before initView, so loadViewForCode
	 * already sees it when it picks which content row to show.
	 */
	String collectionMusic = null;
	/**
	 * 1 when the sheet is collected, 0 otherwise. Each tap uses it to choose between collect and
	 * cancel, and only a success callback changes it.
	 */
	int collectionFlag = 0;
	/**
	 * 1 when the sheet is liked, 0 otherwise. It follows the same rules as collectionFlag, but for
	 * addZan and cancelZan.
	 */
	int zanFlag = 0;

	/**
	 * Receives the codes posted by sheet-level dialogs: the share dialog, the mobile-data prompt
	 * and the empty view's button. The share codes pass songSheetEntity, so they share the sheet
	 * rather than a song.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted by the add button of the empty view, which noDataView sets up with this
			// handler and code 100; it opens search.
			case 100:
				Intent intent = new Intent(context, SeachAc.class);
				startActivity(intent);
				break;
			// Codes 10011 to 10014 set the status fields of the row at index, the position last
			// stored by onSeckillClick.
			case 10013:
				((SongEntity) list.get(index)).clickStatus = "1";
				break;
			case 10014:
				((SongEntity) list.get(index)).clickStatus = "0";
				break;
			case 10011:
				((SongEntity) list.get(index)).favoritesStatus = "1";
				break;
			case 10012:
				((SongEntity) list.get(index)).favoritesStatus = "0";
				break;
			case 10001:
				share.shareInfo(2, null, songSheetEntity);
				break;
			case 10002:
				share.shareInfo(1, null, songSheetEntity);
				break;
			case 10003:
				share.shareInfo(4, null, songSheetEntity);
				break;
			case 10004:
				share.shareInfo(5, null, songSheetEntity);
				break;
			case 10005:
				share.shareInfo(6, null, songSheetEntity);
				break;
			case 10006:
				share.shareInfo(3, null, songSheetEntity);
				break;
			case 10017:

				// Removes the row chosen in onSeckillClick and refreshes the count text; the size
				// guard skips removal on an empty list. When the last row goes, the header, zoom
				// and content views are hidden and the empty view takes over, as in setData's
				// branch for an owner with no songs.
				if (list.size() > 0) {
					list.remove(index);
				}
				adapter.notifyDataSetChanged();
				tvCount.setText("(共" + list.size() + "首)");
				if (list.size() == 0) {

					noDataView(context, R.drawable.not_song, "暂无歌曲", "去添加", handler, "1", ll_notData, 100);
					headView.setVisibility(View.GONE);
					zoomView.setVisibility(View.GONE);
					contentView.setVisibility(View.GONE);
					rlTwo.setVisibility(View.VISIBLE);
					ll_notData.setVisibility(View.VISIBLE);
				}
				break;
			// Reached when the user confirms the non-wifi download prompt from onClick. The whole
			// list goes to Down on a background thread, as on the wifi path.
			case 18:
				App.toast("该歌曲添加到下载列表中");
				new Thread(new Runnable() {
					@Override
					public void run() {

						Down.downLoadList(context, list);
					}
				}).start();
				break;

			}
		}
	};
	private String historyId = "";
	private String songFavoritesId = "";
	private int index = -1;
	MoreSongDialog dialog;
	View contentView;
	View zoomView;
	View headView;
	private View view;
	/**
	 * Receives codes from the MoreSongDialog created in onSeckillClick. It uses the same codes as
	 * handler, but each one acts on the single song at index: shares pass that song instead of the
	 * sheet, and 18 downloads only that song.
	 */
	private Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				Intent intent = new Intent(context, SeachAc.class);
				startActivity(intent);
				break;
			case 10013:
				((SongEntity) list.get(index)).clickStatus = "1";
				break;
			case 10014:
				((SongEntity) list.get(index)).clickStatus = "0";
				break;
			case 10011:
				((SongEntity) list.get(index)).favoritesStatus = "1";
				break;
			case 10012:
				((SongEntity) list.get(index)).favoritesStatus = "0";
				break;
			case 10001:
				share.shareInfo(2, list.get(index), null);
				break;
			case 10002:
				share.shareInfo(1, list.get(index), null);
				break;
			case 10003:
				share.shareInfo(4, list.get(index), null);
				break;
			case 10004:
				share.shareInfo(5, list.get(index), null);
				break;
			case 10005:
				share.shareInfo(6, list.get(index), null);
				break;
			case 10006:
				share.shareInfo(3, list.get(index), null);
				break;
			case 18:
				// Passes the song id to the dialog that posted this code, then queues only that
				// song with Down.downLoadInfo.
				dialog.downLoadList(list.get(index).songId);
				App.toast("该歌曲已经添加到下载列表中");
				Down.downLoadInfo(context, list.get(index), 0);
				break;

			case 10017:
				if (list.size() > 0) {
					list.remove(index);
				}
				adapter.notifyDataSetChanged();
				tvCount.setText("(共" + list.size() + "首)");
				if (list.size() == 0) {
					// The empty view still posts to handler, not handlers; both treat code 100 the
					// same way, by opening search.
					noDataView(context, R.drawable.not_song, "暂无歌曲", "去添加", handler, "1", ll_notData, 100);
					headView.setVisibility(View.GONE);
					zoomView.setVisibility(View.GONE);
					contentView.setVisibility(View.GONE);
					rlTwo.setVisibility(View.VISIBLE);
					ll_notData.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
	private LinearLayout ll_notData;
	private RelativeLayout rlTwo;
	private LinearLayout not_show_forcollection;
	private View view_show_forcollection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_song_list);
		context = this;
		intance = this;
		// songlistId is a static field. A second SongListAc instance overwrites it, so the
		// requests in this class read this instance's own sheetId instead.
		strPageTag = getIntent().getStringExtra("pageTag");
		songlistId = getIntent().getStringExtra("songlistId");
		sheetId = songlistId;
		collectionMusic = getIntent().getStringExtra("collectionMusic");
		// 设置无网络，或无数据显示
		isHaveData(false);
		// initView ends by calling initData, so the details request is sent during onCreate while
		// the screen is still in the no-data state.
		initView();
	}

	private void initView() {
		// Attaches the inflated head, zoom and content views to the scroll view before any
		// findViewById lookup below runs.
		loadViewForCode();
		ll_notData = findLinearLayoutById(R.id.ll_notData);
		view = findViewById(R.id.view);
		iv_zoom = findImageViewById(R.id.iv_zoom);
		img_states = findImageViewById(R.id.img_states);
		img_more = findImageViewById(R.id.img_more);
		lv_play = findListViewById(R.id.lv_play);
		rlTop = (RelativeLayout) findViewById(R.id.rl_top);
		ibLeft = (ImageButton) findViewById(R.id.ib_left);
		tvCenter = (TextView) findViewById(R.id.tv_center);
		ibRight = (ImageButton) findViewById(R.id.ib_right);
		imgHead = (ImageView) findViewById(R.id.img_head);
		imgAuthHead = (RoundImageViewSize) findViewById(R.id.img_authHead);
		tvAuthName = (TextView) findViewById(R.id.tv_authName);
		tvCollection = (TextView) findViewById(R.id.tv_collection);
		tvZan = (TextView) findViewById(R.id.tv_zan);
		tvComment = (TextView) findViewById(R.id.tv_comment);
		tvDown = (TextView) findViewById(R.id.tv_down);
		tvShare = (TextView) findViewById(R.id.tv_share);
		llPlayAll = (LinearLayout) findViewById(R.id.ll_playAll);
		tvCount = (TextView) findViewById(R.id.tv_count);
		// tv_authName and tvAuthName look up the same id. setData writes the name through
		// tv_authName, while the click listener is set on tvAuthName.
		tv_authName = findTextViewById(R.id.tv_authName);
		rlTwo = (RelativeLayout) findViewById(R.id.rl_two);
		ibLeft_t = (ImageButton) findViewById(R.id.ib_left_t);
		tvCenter_t = (TextView) findViewById(R.id.tv_center_t);
		ibRight_t = (ImageButton) findViewById(R.id.ib_right_t);

		img_more.setOnClickListener(this);
		ibLeft_t.setOnClickListener(this);
		ibRight_t.setOnClickListener(this);
		tvZan.setOnClickListener(this);
		tvComment.setOnClickListener(this);
		tvDown.setOnClickListener(this);
		tvShare.setOnClickListener(this);
		tvCollection.setOnClickListener(this);
		ibLeft.setOnClickListener(this);
		ibRight.setOnClickListener(this);
		llPlayAll.setOnClickListener(this);
		imgHead.setOnClickListener(this);
		tvAuthName.setOnClickListener(this);
		imgAuthHead.setOnClickListener(this);

		// If the tapped song is not the current one, PlayAc opens only when playMusicAll returns
		// true; if it is already current, PlayAc opens at once. Both paths set the addPoint
		// preference and pass the sheet id.
		lv_play.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				boolean isPlay = MusicPlayer.isCurrentSong(list.get(i).songId);
				if (!isPlay) {
					if (MusicPlayer.playMusicAll(context, list.get(i), null, 0, -1)) {

						Intent intents = new Intent(context, PlayAc.class);
						SharedPreferencesHelper.saveBoolean("addPoint", true);
						intents.putExtra("songlistId", songSheetEntity.songlistId);
						startActivity(intents);
					}
				} else {
					Intent intents = new Intent(context, PlayAc.class);
					intents.putExtra("songlistId", songSheetEntity.songlistId);
					SharedPreferencesHelper.saveBoolean("addPoint", true);
					startActivity(intents);
				}
			}
		});

		// The adapter holds this same list object, so adds and removes elsewhere appear after
		// notifyDataSetChanged.
		adapter = new SongListAdapter(context, list, "SongListAc");
		lv_play.setAdapter(adapter);
		adapter.setOnSeckillClick(this);

		// Emptied before initData so that setData appends the sheet's songs to an empty list.
		list.clear();

		initData();
	}

	// 初始化数据，动态创建
	private void loadViewForCode() {
		scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);

		headView = LayoutInflater.from(this).inflate(R.layout.profile_head_view, null, false);

		// zoomView...
		zoomView = LayoutInflater.from(this).inflate(R.layout.profile_zoom_view, null, false);

		// contentView
		contentView = LayoutInflater.from(this).inflate(R.layout.profile_content_view, null, false);
		not_show_forcollection = (LinearLayout) contentView.findViewById(R.id.not_show_forcollection);
		view_show_forcollection = contentView.findViewById(R.id.view_show_forcollection);
		// collectionMusic decides which of the two rows in the content view is visible: the
		// collection row when present, the other row when null.
		if (collectionMusic != null) {
			not_show_forcollection.setVisibility(View.GONE);
			view_show_forcollection.setVisibility(View.VISIBLE);
		} else {
			not_show_forcollection.setVisibility(View.VISIBLE);
			view_show_forcollection.setVisibility(View.GONE);
		}

		scrollView.setHeaderView(headView);
		scrollView.setZoomView(zoomView);
		// The content is offset by -50 dp so it overlaps the header, and the header is sized to
		// the full screen width by 168 dp.
		scrollView.setScrollContentView(contentView, Util.dpToPx(-50, getResources()));
		scrollView.setHeaderViewSize(Util.getScreenSize(context)[0], Util.dp2px(168, context));
		// Past 125 the second title bar rlTwo and the divider view replace rlTop. For example,
		// currentY 126 shows rlTwo, while 125 brings back rlTop and hides the divider.
		scrollView.setOnScrollViewListener(new PullToZoomScrollViewEx.OnScrollViewListener() {
			@Override
			public void onScrollViewListener(float currentY) {
				// 滚动超过一定距离后显示二级标题栏
				if (currentY > 125) {
					rlTwo.setVisibility(View.VISIBLE);
					rlTop.setVisibility(View.GONE);
					view.setVisibility(View.VISIBLE);
				} else {
					rlTwo.setVisibility(View.GONE);
					rlTop.setVisibility(View.VISIBLE);
					view.setVisibility(View.GONE);
				}
			}
		});

	}

	private PullToZoomScrollViewEx scrollView;

	@Override
	protected void onResume() {
		// Redraws the rows and reruns hide() each time the screen returns to the front, so the
		// play shortcut buttons follow the current play list.
		super.onResume();
		adapter.notifyDataSetChanged();
		hide();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// userId is added only when a user is logged in; setData later reads favoritesStatus and
		// clickStatus from the reply.
		HashMap<String, String> map = new HashMap<>();
		map.put("songlistId", sheetId);
		if (App.getInstance().getUser_2() != null) {
			map.put("userId", App.getInstance().getUser_2().userId);
		}
		showProgressDialog();
		UserManager.getInstance().getSonglistDetails(context, map, new ServiceCallback<CommonResult<SongSheetEntity>>() {
			@Override
			public void done(int what, CommonResult<SongSheetEntity> obj, String res) {
				// A null data field leaves songSheetEntity as the empty default and the screen in
				// its no-data state; the progress dialog closes either way.
				if (obj.data != null) {
					songSheetEntity = obj.data;
					setData();
				}
				hideProgressDialog();
			}

			@Override
			public void error(String msg) {
				hideProgressDialog();
				dialogToast(msg);
				// 设置无网络，或无数据显示
				isHaveData(false);
			}
		});
	}

	/**
	 * 设置数据
	 */
	private void setData() {
		tvCenter.setText(songSheetEntity.songlistTitle);
		tvCenter_t.setText(songSheetEntity.songlistTitle);
		tvCollection.setText("" + getNullIntData(songSheetEntity.songlistFavoritesCount));
		tvZan.setText("" + getNullIntData(songSheetEntity.songlistClickCount));
		tvComment.setText("" + getNullIntData(songSheetEntity.commentCount));
		// Reads detailsList.size() directly, as do the loops below, so the reply must carry a
		// non-null detailsList.
		tvCount.setText("(共" + songSheetEntity.detailsList.size() + "首)");
		tv_authName.setText(songSheetEntity.userNickname);
		ImageLoader.getInstance().displayImage(songSheetEntity.songlistCoverLink, imgHead,
				App.getInstance().getSongSheetImageOptions());
		ImageLoader.getInstance().displayImage(songSheetEntity.userHeadlink, imgAuthHead,
				App.getInstance().getHeadImageOptions());
		ImageLoader.getInstance().displayImage(songSheetEntity.songlistCoverLink, iv_zoom,
				App.getInstance().getSongSheetTopImageOptions());
		// 如果是自己创建的歌单，收藏数量不可点击
		if (App.getInstance().getUser_2() != null) {
			// On the owner's own sheet the collect count is recoloured, and a touch listener that
			// returns true consumes every touch, so its click listener never fires.
			if (App.getInstance().getUser_2().userId.equals((songSheetEntity.userId))) {
				tvCollection.setTextColor(getResources().getColor(R.color.collection_txt));

				tvCollection.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						return true;
					}
				});

			}
		}

		/**
		 * 收藏和点赞的状态： 1收藏，点赞 0,未收藏，未点赞
		 */
		if ("1".equals(songSheetEntity.favoritesStatus)) {
			tvCollection.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_heart_active, 0, 0);
			// 已收藏
			collectionFlag = 1;
		} else {
			tvCollection.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_heart_a, 0, 0);
			// 未收藏
			collectionFlag = 0;
		}

		if ("1".equals(songSheetEntity.clickStatus)) {
			tvZan.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_zan, 0, 0);
			// 已点赞
			zanFlag = 1;
		} else {
			tvZan.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.zan_a, 0, 0);
			zanFlag = 0;
			// 未点赞
		}
		// 认证歌手显示标识
		if ("1".equals(songSheetEntity.userApproveSingerChecked)) {
			img_states.setVisibility(View.VISIBLE);
		} else {
			img_states.setVisibility(View.GONE);
		}
		// 看用户是否登录，以及歌单是否为当前登录用户创建
		if (App.getInstance().getUser_2() == null) {
			// Each branch copies detailsList into list and stamps each song with this sheet's id
			// before refreshing the adapter.
			if (songSheetEntity.detailsList.size() > 0) {
				for (SongEntity songEntity : songSheetEntity.detailsList) {
					songEntity.songlistId = songSheetEntity.songlistId;
					list.add(songEntity);
				}
				adapter.notifyDataSetChanged();
				llPlayAll.setVisibility(View.VISIBLE);
			}
		} else {
			// Only the owner of an empty sheet gets the empty view with the add button. Other
			// viewers of an empty sheet get no rows and no play-all bar.
			if (songSheetEntity.userId.equals(App.getInstance().getUser_2().userId)) {// 这是自己创建的歌单
				if (songSheetEntity.detailsList.size() > 0) {
					for (SongEntity songEntity : songSheetEntity.detailsList) {
						songEntity.songlistId = songSheetEntity.songlistId;
						list.add(songEntity);
					}
					adapter.notifyDataSetChanged();
					rlTwo.setVisibility(View.GONE);
					ll_notData.setVisibility(View.GONE);
					headView.setVisibility(View.VISIBLE);
					zoomView.setVisibility(View.VISIBLE);
					contentView.setVisibility(View.VISIBLE);
					llPlayAll.setVisibility(View.VISIBLE);
					zoomView.setFocusable(true);

				} else {
					// 没有歌曲，提示去添加
					noDataView(context, R.drawable.not_song, "暂无歌曲", "去添加", handler, "1", ll_notData, 100);
					headView.setVisibility(View.GONE);
					zoomView.setVisibility(View.GONE);
					contentView.setVisibility(View.GONE);
					rlTwo.setVisibility(View.VISIBLE);
					ll_notData.setVisibility(View.VISIBLE);
				}
			} else if (songSheetEntity.detailsList.size() > 0) {
				for (SongEntity songEntity : songSheetEntity.detailsList) {
					songEntity.songlistId = songSheetEntity.songlistId;
					list.add(songEntity);
				}
				adapter.notifyDataSetChanged();
				llPlayAll.setVisibility(View.VISIBLE);
			}
		}
		// 设置无网络，或无数据显示
		isHaveData(true);
	}

	// 播放列表为空时隐藏右上角播放按钮
	private void hide() {
		// Both play shortcut buttons hide when the list from getMusicInfos(11) is empty; otherwise
		// both show and Tools.startDie is applied to each. The two login branches behave the same.
		ArrayList<SongEntity> pList = PlaylistsManager.getInstance(context).getMusicInfos(11);
		if (App.getInstance().getUser_2() != null) {
			if (pList.size() == 0) {
				ibRight.setVisibility(View.GONE);
				ibRight_t.setVisibility(View.GONE);
			} else {
				ibRight.setVisibility(View.VISIBLE);
				ibRight_t.setVisibility(View.VISIBLE);
				Tools.startDie(context, ibRight);
				Tools.startDie(context, ibRight_t);
			}
		} else {
			if (pList.size() == 0) {
				ibRight.setVisibility(View.GONE);
				ibRight_t.setVisibility(View.GONE);
			} else {
				ibRight.setVisibility(View.VISIBLE);
				ibRight_t.setVisibility(View.VISIBLE);
				Tools.startDie(context, ibRight);
				Tools.startDie(context, ibRight_t);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the share SDK instance tied to this activity.
		UMShareAPI.get(this).release();
	}

	@Override
	public void onClick(View view) {
		// The ib_left/ib_left_t and ib_right/ib_right_t pairs are the same buttons in the two
		// title bars, so each pair shares a case.
		switch (view.getId()) {
		case R.id.ib_left:
		case R.id.ib_left_t:
			finish();
			break;
		case R.id.ib_right:
		case R.id.ib_right_t:
			Intent intent = new Intent(context, PlayAc.class);
			startActivity(intent);
			break;
		case R.id.tv_comment:
			intent = new Intent(context, CommentAc.class);
			Bundle bundle = new Bundle();
			// Sends the whole sheet entity as a serializable extra, along with the page type and
			// the sheet id.
			bundle.putSerializable("songEntityListSer", songSheetEntity);
			intent.putExtras(bundle);
			intent.putExtra("pageType", "SongSheet");
			intent.putExtra("songlistId", songSheetEntity.songlistId);
			startActivity(intent);
			break;
		case R.id.ll_playAll:
			// Starts the whole list from its first song. The play count is reported and PlayAc
			// opened only when playMusicAll returns true.
			if (MusicPlayer.playMusicAll(context, null, list, 0, -1)) {
				addSonglistId(sheetId);
				intent = new Intent(context, PlayAc.class);
				SharedPreferencesHelper.saveBoolean("addPoint", true);
				startActivity(intent);
			}

			break;
		case R.id.img_more:
			SharedPreferencesHelper.saveInt("pos", 0);
			intent = new Intent(context, SongOperationAc.class);
			intent.putExtra("pageName", songSheetEntity.songlistTitle + "");
			intent.putExtra("songlistId", songSheetEntity.songlistId + "");
			// Sets pageActivity for SongOperationAc: category id "0" gives likeMusic, the
			// logged-in owner's sheet gives MySongAc, and any other sheet gives MusicListFiveFm.
			if ("0".equals(songSheetEntity.songlistCategoryId)) {
				intent.putExtra("pageActivity", "likeMusic");
			} else if (App.getInstance().getUser_2() != null
					&& App.getInstance().getUser_2().userId.equals(songSheetEntity.userId)) {
				intent.putExtra("pageActivity", "MySongAc");
			} else {
				intent.putExtra("pageActivity", "MusicListFiveFm");
			}
			intent.putExtra("songList", (Serializable) list);
			startActivity(intent);
			break;
		case R.id.img_head:
			// temp refers to songSheetEntity itself, so detailsList is also cleared on the field
			// before the sheet is sent to the introduction screen.
			SongSheetEntity temp = songSheetEntity;
			temp.detailsList = null;
			intent = new Intent(context, SongSheetIntroduceAc.class);
			intent.putExtra("songSheet", temp);
			startActivity(intent);
			break;
		case R.id.img_authHead:
		case R.id.tv_authName:
			intent = new Intent(context, OthersPersonAc.class);
			intent.putExtra("targetUserId", songSheetEntity.userId);
			startActivity(intent);
			break;

		case R.id.tv_down:
			// Util.toLogin gates the download. Off wifi, a two-button prompt gets handler and code
			// 18, which handler's case 18 carries out; on wifi the whole list is queued on a
			// background thread at once.
			if (Util.toLogin(context)) {
				String type = NetUtils.getNetworkTypeName(context);
				if (!"wifi".equals(type)) {
					UtilDialog.dialogTwoBtnOneMsg(context, "正在使用2G/3G/4G网络，如果继续下载将会消耗流量", "继续下载", "取消", handler, 18);
				} else {
					App.toast("该歌曲添加到下载列表中");
					new Thread(new Runnable() {
						@Override
						public void run() {
							Down.downLoadList(context, list);
						}
					}).start();
				}
			}
			break;
		case R.id.tv_collection:
			if (Util.toLogin(context)) {
				// The flag picks collect or cancel. It only flips in a success callback, so a
				// failed request leaves the button in its old state.
				if (collectionFlag == 0) {
					// 数字+1
					collectionSongSheet();
				} else {
					// 数字-1
					cancelCollectionSongSheet();
				}
			}
			break;
		case R.id.tv_zan:
			if (Util.toLogin(context)) {
				if (zanFlag == 0) {
					// 数字+1
					addZan();
				} else {
					// 数字-1
					cancelZan();
				}
			}
			break;
		case R.id.tv_share:
			// The share dialog posts its codes to handler, which shares the sheet rather than a
			// single song.
			UtilDialog.dialogShare(context, handler);
			break;

		}
	}

	/**
	 * 批量下载
	 */
	public void downLoadList(String songId) {
		// Sends songId, plus userId when a user is logged in. The success callback does nothing,
		// and errors show as a toast.
		HashMap<String, String> map = new HashMap<>();
		map.put("songId", songId);
		if (App.getInstance().getUser_2() != null) {
			map.put("userId", App.getInstance().getUser_2().userId);
		}
		UserManager.getInstance().downLoadList(context, map, new ServiceCallback<StringResult>() {
			@Override
			public void done(int what, StringResult obj, String jsonAllInfo) {
			}

			@Override
			public void error(String msg) {
				App.toast(msg);
			}
		});
	}

	/**
	 * 歌单收藏
	 */
	public void collectionSongSheet() {
		// getUser_2() is used here without a null check; the only call shown is from onClick after
		// Util.toLogin returns true.
		HashMap<String, String> map = new HashMap<>();
		map.put("songlistId", sheetId);
		map.put("userId", App.getInstance().getUser_2().userId);
		showProgressDialog();
		UserManager.getInstance().getSonglistFavorites(context, map, new ServiceCallback<CommonResult<SongEntity>>() {
			@Override
			public void done(int what, CommonResult<SongEntity> obj, String res) {
				tvCollection.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_heart_active, 0, 0);
				// 已收藏
				collectionFlag = 1;
				// The shown count is taken from the reply's songlistFavoritesCount, not from a
				// local increment.
				tvCollection.setText("" + getNullIntData(obj.data.songlistFavoritesCount));
				hideProgressDialog();
			}

			@Override
			public void error(String msg) {
				hideProgressDialog();
				dialogToast(msg);
			}
		});
	}

	/**
	 * 歌单取消收藏
	 */
	public void cancelCollectionSongSheet() {
		// Mirrors collectionSongSheet with the same parameters. On success it restores the empty
		// heart, sets collectionFlag to 0 and shows the count returned in the reply.
		HashMap<String, String> map = new HashMap<>();
		map.put("songlistId", sheetId);
		map.put("userId", App.getInstance().getUser_2().userId);
		showProgressDialog();
		UserManager.getInstance().getSonglistCancelFavorites(context, map, new ServiceCallback<CommonResult<SongEntity>>() {
			@Override
			public void done(int what, CommonResult<SongEntity> obj, String res) {
				tvCollection.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_heart_a, 0, 0);
				// 未收藏
				collectionFlag = 0;
				tvCollection.setText("" + getNullIntData(obj.data.songlistFavoritesCount));
				hideProgressDialog();
			}

			@Override
			public void error(String msg) {
				hideProgressDialog();
				dialogToast(msg);
			}
		});
	}

	/**
	 * Unlike the collect calls, it checks login itself and shows a message instead of sending. On
	 * success the reply's data carries the new like count.
	 */
	private void addZan() {
		HashMap<String, String> map = new HashMap<>();
		map.put("songlistId", sheetId);
		if (App.getInstance().getUser_2() == null) {
			dialogToast("您未登录，请登录后操作");
			return;
		}
		map.put("userId", App.getInstance().getUser_2().userId);
		showProgressDialog();
		UserManager.getInstance().saveSongListClick(context, map, new ServiceCallback<CommonResult<String>>() {
			@Override
			public void done(int what, CommonResult<String> obj, String res) {
				tvZan.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_zan, 0, 0);
				// 已点赞
				zanFlag = 1;
				tvZan.setText("" + getNullIntData(obj.data));
				hideProgressDialog();
			}

			@Override
			public void error(String msg) {
				hideProgressDialog();
				dialogToast(msg);
			}
		});
	}

	/**
	 * Mirrors addZan: it has the same login check and parameters. On success it restores the
	 * unliked icon, sets zanFlag to 0 and shows the count from the reply.
	 */
	private void cancelZan() {
		HashMap<String, String> map = new HashMap<>();
		map.put("songlistId", sheetId);
		if (App.getInstance().getUser_2() == null) {
			dialogToast("您未登录，请登录后操作");
			return;
		}
		map.put("userId", App.getInstance().getUser_2().userId);
		showProgressDialog();
		UserManager.getInstance().cancelSongListClick(context, map, new ServiceCallback<CommonResult<String>>() {
			@Override
			public void done(int what, CommonResult<String> obj, String res) {
				tvZan.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.zan_a, 0, 0);
				// 取消点赞
				zanFlag = 0;
				tvZan.setText("" + getNullIntData(obj.data));
				hideProgressDialog();
			}

			@Override
			public void error(String msg) {
				hideProgressDialog();
				dialogToast(msg);
			}
		});
	}

	/**
	 * 取消我的收藏
	 */
	public void deleteSongFavorites() {
		// Sends the songFavoritesId stored by onSeckillClick. On success it removes the row at
		// index, also stored there, and refreshes the adapter.
		HashMap<String, String> map = new HashMap<>();
		map.put("songFavoritesId", songFavoritesId);
		UserManager.getInstance().deleteSongFavorites(context, map, new ServiceCallback<CommonResult<String>>() {
			@Override
			public void done(int what, CommonResult<String> obj, String res) {
				hideProgressDialog();
				toast("取消我的收藏成功");
				list.remove(index);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void error(String msg) {
				hideProgressDialog();
				dialogToast(msg);
			}
		});
	}

	/**
	 * 删除播放记录
	 */
	public void deleteHistory() {
		// Sends the historyId stored by onSeckillClick. On success it removes the row at index and
		// refreshes the adapter.
		HashMap<String, String> map = new HashMap<>();
		map.put("historyId", historyId);
		UserManager.getInstance().deleteHistory(context, map, new ServiceCallback<BaseResult>() {
			@Override
			public void done(int what, BaseResult obj, String res) {
				hideProgressDialog();
				toast("删除成功");
				list.remove(index);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void error(String msg) {
				hideProgressDialog();
				dialogToast(msg);
			}
		});
	}

	@Override
	public void onSeckillClick(int position, int type) {
		// Does nothing on an empty list. Otherwise it stores the row's history id, favorite id and
		// position for any type, and these later drive the handler codes and the delete methods.
		if (list.size() > 0) {
			historyId = list.get(position).historyId;
			songFavoritesId = list.get(position).songFavoritesId;
			index = position;

			// Only type 2 opens MoreSongDialog. It is wired to handlers so its actions apply to
			// this song, and it is shown only while the activity is not finishing.
			if (type == 2) {
				dialog = new MoreSongDialog(context, list.get(position), handlers, strPageTag);
				if (!((Activity) context).isFinishing()) {
					dialog.show();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to the share SDK after the normal handling.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 增加歌单播放次数
	 * 
	 * @param songlistId
	 */
	public void addSonglistId(String songlistId) {
		// Called from play-all once playback has started. It sends the sheet id plus userId when
		// logged in, ignores success and shows errors as a toast.
		HashMap<String, String> map = new HashMap<>();
		map.put("songlistId", songlistId);
		if (App.getInstance().getUser_2() != null) {
			map.put("userId", App.getInstance().getUser_2().userId);
		}
		UserManager.getInstance().addSongListPlaycount(context, map, new ServiceCallback<StringResult>() {
			@Override
			public void done(int what, StringResult obj, String jsonAllInfo) {
			}

			@Override
			public void error(String msg) {
				App.toast(msg);
			}
		});
	}

}

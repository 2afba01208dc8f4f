/*
 * Runs the full-screen player for the current track, as a three-page ViewPager: lyrics and volume,
 * cover and name, uploader details. A 200 ms progress task polls MusicPlayer to drive the seek
 * bar, the time label and the buffering dialog. When a track ends it posts NEXT_MUSIC to the
 * PlayMusic looper thread, which also handles the prev and next buttons; while offline that thread
 * moves only if forbd lists a stored song. updateTrackInfo uses the one-shot flags flags,
 * isFromSet, flaguser and pressPlayOrPrev, together with the "isRefreshId" preference, to decide
 * when to refresh the name and lyrics and when to fetch song info. Fetched info is written to the
 * SQLSong table and, on wifi, pictures, audio and lyrics are cached. onCreate builds the views and
 * the thread, onStart reloads the playlist and starts the timers, and onDestroy quits the looper,
 * unregisters the receivers and closes the database.
 */
package com.bm.gulubala.play;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.dialog.PlayListDialog;
import com.bm.dialog.PlayListDialog.OnUpdatePlay;
import com.bm.entity.SongEntity;
import com.bm.entity.User;
import com.bm.gulubala.R;
import com.bm.gulubala.play.adapter.PlayPagerAdapter;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.music.download.Down;
import com.bm.music.lrc.LrcRow;
import com.bm.music.lrc.LrcView;
import com.bm.music.provider.MyDatabaseHelper;
import com.bm.music.provider.PlaylistsManager;
import com.bm.music.util.HandlerUtil;
import com.bm.music.util.MusicUtils;
import com.bm.music.util.NetworkUtils;
import com.bm.util.Constant;
import com.bm.util.DownLoadUtils;
import com.bm.util.NetUtils;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonResult;
import com.garteren.tool.FileUtil;
import com.garteren.tool.SharedPreferencesHelper;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlayAc extends BaseActivity implements OnClickListener, OnUpdatePlay {

	private ViewPager viewPager;
	private PlayPagerAdapter pagerAdapter;
	private List<View> lists = new ArrayList<View>();
	private View pageOne, pageTwo, pageThree;
	private SeekBar play_seek;
	private LayoutPersion persionLayout;
	private LinearLayout point_layout;
	private LayoutLrc lrcLayout;
	private LayoutHome homeLayout;
	/**
	 * Static reference to the most recently created instance, set in onCreate; the class calls
	 * updateTotalTime and updateProgress through it.
	 */
	public static PlayAc intances;
	private TextView tv_timeall, tv_timing;
	/**
	 * Action of the broadcast that MyBroadCast1 listens for; it makes playback skip ahead when the
	 * current track has no stored file.
	 */
	public static final String NO_NET = "com.wm.gulubala.nonet";
	private ImageView ibback, iv_play, iv_prev, iv_next, iv_loop, iv_list;
	private Context context;
	SongEntity entity;
	User user;
	MyBroadCast1 myBroadCast1;
	SQLiteDatabase dbsql;
	private MyDatabaseHelper dbHelper;
	private VolumeReceiver volumeReceiver;
	/**
	 * Current play queue, refilled from PlaylistsManager by getSongPlayList.
	 */
	List<SongEntity> list = new ArrayList<SongEntity>();

	private final Handler handlerTime = new Handler();
	private boolean duetoplaypause = false;
	/**
	 * Set to the opposite of MusicPlayer.isPlaying() in onResume.
	 */
	private boolean isPlayOrPause = false;
	/**
	 * Set after getCurrentMusicInfoById loads a song; the next updateTrackInfo then skips its
	 * lyrics refresh once and clears the flag.
	 */
	boolean isHaveData = false;

	/**
	 * A single worker thread, so lyrics tasks run one at a time in the order they are submitted;
	 * the handler relies on this ordering.
	 */
	private ExecutorService lrcExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Subset of list whose audio exists as a downloaded or cached file; while offline, next and
	 * previous only act when this is non-empty.
	 */
	private List<SongEntity> forbd = new ArrayList<SongEntity>();
	/**
	 * When true, the next updateTrackInfo reloads lyrics and, if online, fetches song info; it is
	 * cleared after one use.
	 */
	Boolean isFromSet = true;
	/**
	 * True when the play button paused playback; the next updateTrackInfo then skips the name and
	 * lyrics refresh, and clears the flag at its end.
	 */
	private boolean pressPlayOrPrev = false;
	/**
	 * Allows one refresh of the song name in updateTrackInfo and is cleared once that refresh is
	 * done.
	 */
	private boolean flags = true;
	/**
	 * While offline, lets the first track without a stored file still show its name once.
	 */
	private boolean toshow = true;
	PlayListDialog playDialog;

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// contentView and rl_top come from BaseActivity; the shared top bar is hidden because this
		// screen has its own back button.
		contentView(R.layout.ac_play);
		rl_top.setVisibility(View.GONE);
		context = this;
		intances = this;
		toshow = true;
		playlistsManager = PlaylistsManager.getInstance(this);
		// 安卓6.0以上要求的权限申请,在application的AndroidManifest.xml里添加相关权限
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// 申请READ_EXTERNAL_STORAGE权限
			requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 0);
		}
		intView();
		dbHelper = MyDatabaseHelper.getDBInstance(context);
		// One writable handle is shared by the insert paths; each of them reopens it if it has
		// been closed, and onDestroy closes it.
		dbsql = dbHelper.getWritableDatabase();
		myBroadCast1 = new MyBroadCast1();
		regis1();
		// The player thread must be started before any prev, next or end-of-track message is sent,
		// because mPlayHandler is assigned only inside its run method.
		mPlayThread = new PlayMusic();
		mPlayThread.start();
		// Arms the end-of-track auto-skip in mUpdateProgress, which clears this preference the
		// first time it sends NEXT_MUSIC.
		SharedPreferencesHelper.saveBoolean("flagtogotNext", true);
	}

	public void regis1() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(NO_NET);
		context.registerReceiver(myBroadCast1, intentFilter);
	}

	public void unRegis1() {
		context.unregisterReceiver(myBroadCast1);
	}

	private void intView() {
		iv_loop = (ImageView) findViewById(R.id.iv_loop);
		iv_play = (ImageView) findViewById(R.id.iv_play);
		iv_next = (ImageView) findViewById(R.id.iv_next);
		iv_prev = (ImageView) findViewById(R.id.iv_prev);
		iv_list = (ImageView) findViewById(R.id.iv_list);
		play_seek = (SeekBar) findViewById(R.id.play_seek);
		iv_play.setOnClickListener(this);
		iv_next.setOnClickListener(this);
		iv_loop.setOnClickListener(this);
		iv_prev.setOnClickListener(this);
		iv_list.setOnClickListener(this);

		ibback = (ImageView) findViewById(R.id.ibback);
		ibback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (playDialog != null) {
					playDialog.dismiss();
				}
				finish();
			}
		});

		pageOne = getLayoutInflater().inflate(R.layout.v_play_a, null);
		pageTwo = getLayoutInflater().inflate(R.layout.v_play_b, null);
		pageThree = getLayoutInflater().inflate(R.layout.v_play_c, null);

		lrcLayout = new LayoutLrc(context, pageOne);
		homeLayout = new LayoutHome(context, pageTwo);
		persionLayout = new LayoutPersion(context, pageThree);

		// Both the home-page seek bar and the outer play_seek move the same LrcView, so the lyrics
		// follow whichever bar is dragged.
		homeLayout.setSeekBarListener(lrcLayout.getLrcview());
		PlayAc.this.setSeekBarListener(lrcLayout.getLrcview());

		point_layout = (LinearLayout) findViewById(R.id.point_layout);
		tv_timeall = (TextView) findViewById(R.id.tv_timeall);
		tv_timing = (TextView) findViewById(R.id.tv_timing);
		lists.add(pageOne);
		lists.add(pageTwo);
		lists.add(pageThree);
		pagerAdapter = new PlayPagerAdapter(lists);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(pagerAdapter);
		// Opens on the middle page (cover and name); setCurrentDot(1) at the end of this method
		// marks the matching dot.
		viewPager.setCurrentItem(1, false);
		// The outer seek bar starts hidden and is shown by the page listener only on pages 0 and
		// 2.
		play_seek.setVisibility(View.GONE);
		FrameLayout.LayoutParams play_seeklayoutParams = (FrameLayout.LayoutParams) play_seek.getLayoutParams();
		play_seek.setLayoutParams(play_seeklayoutParams);
		play_seek.setIndeterminate(false);
		// Page 1 shows its own seek bar through homeLayout, while pages 0 and 2 use play_seek with
		// the two time labels, so every scroll step switches between them.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Animation animation = AnimationUtils.loadAnimation(PlayAc.this, R.anim.alpha);
				play_seek.setVisibility(View.INVISIBLE);
				tv_timeall.setVisibility(View.INVISIBLE);
				tv_timing.setVisibility(View.INVISIBLE);
				homeLayout.hideSeek();
				// Compares an int page index with a float offset, so this is true when the pager
				// rests on page 0 (position 0, offset 0.0), which shows the outer bar.
				if (position == positionOffset) {
					if (position == 0) {
						play_seek.setVisibility(View.VISIBLE);
						play_seek.startAnimation(animation);
						tv_timeall.setVisibility(View.VISIBLE);
						tv_timing.setVisibility(View.VISIBLE);
						homeLayout.hideSeek();
					} else {
						play_seek.clearAnimation();
						play_seek.setVisibility(View.INVISIBLE);
						play_seek.startAnimation(animation);
						tv_timeall.setVisibility(View.INVISIBLE);
						tv_timing.setVisibility(View.INVISIBLE);
						homeLayout.showSeek();
					}
					return;
				} else if (position == 2) {
					play_seek.setVisibility(View.VISIBLE);
					play_seek.startAnimation(animation);
					tv_timeall.setVisibility(View.VISIBLE);
					tv_timing.setVisibility(View.VISIBLE);
					homeLayout.hideSeek();
				} else if (position == 1 && positionOffset == 0) {
					homeLayout.showSeek();
				} else if (position > positionOffset) {

					homeLayout.hideSeek();
					return;
				} else {
					play_seek.clearAnimation();
					play_seek.setVisibility(View.INVISIBLE);
					tv_timeall.setVisibility(View.INVISIBLE);
					tv_timing.setVisibility(View.INVISIBLE);
					homeLayout.hideSeek();
				}
			}

			@Override
			public void onPageSelected(int arg0) {
				setCurrentDot(arg0);
				if (arg0 == 1) {
					play_seek.clearAnimation();
					play_seek.setVisibility(View.INVISIBLE);
					tv_timeall.setVisibility(View.INVISIBLE);
					tv_timing.setVisibility(View.INVISIBLE);
					homeLayout.showSeek();
				} else if (arg0 == 0) {
					play_seek.setVisibility(View.VISIBLE);
					tv_timeall.setVisibility(View.VISIBLE);
					tv_timing.setVisibility(View.VISIBLE);
					homeLayout.hideSeek();
				} else {
					play_seek.setVisibility(View.VISIBLE);
					tv_timeall.setVisibility(View.VISIBLE);
					tv_timing.setVisibility(View.VISIBLE);
					homeLayout.hideSeek();
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		volumeReceiver = new VolumeReceiver();
		IntentFilter filter = new IntentFilter();
		// The system volume broadcast keeps the lyrics page's volume bar in step with hardware
		// keys; see VolumeReceiver.
		filter.addAction("android.media.VOLUME_CHANGED_ACTION");
		// 注册广播接收器
		registerReceiver(volumeReceiver, filter);
		// Makes one dot per page, three in all, matching the pages added to lists above.
		for (int i = 0; i < 3; i++) {
			addPoint(i);
		}
		setCurrentDot(1);

	}

	public void updateTotalTime() {
		// MusicPlayer.duration() is in milliseconds, so it is divided by 1000 to give whole
		// seconds for the label.
		tv_timeall.setText(MusicUtils.makeShortTimeString(context, MusicPlayer.duration() / 1000));
	}

	@Override
	protected void onStart() {
		super.onStart();
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Runs on every return to the screen, so the queue and the stored subset are
				// rebuilt before any prev or next decision.
				getSongPlayList();
				if (getIntent().getStringExtra("songlistId") != null) {
					songlistId = getIntent().getStringExtra("songlistId");
				}
				// onStart runs on each return to the activity, so any pending copy of taskTime
				// is removed before it is posted again.
				handlerTime.removeCallbacks(taskTime);
				handlerTime.postDelayed(taskTime, 1200);
				songId = getIntent().getStringExtra("CurrentMusicInfo");
				// The extra is removed after it is read, so a later onStart with the same Intent
				// does not load and start the song again.
				getIntent().removeExtra("CurrentMusicInfo");
				if (songId != null) {
					isFromSet = false;
					getCurrentMusicInfoById(songId);
				}
			}
		});
	}

	/** 单例页面（singleTask）再被打开时，用新的 Intent（可能带 CurrentMusicInfo） */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces what getIntent returns, so onStart and setSongCount read the extras of the
		// newest Intent.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The icon is reset to pause here, and taskTime corrects it within 1.2 s of onStart and
		// then every 2 s.
		iv_play.setImageResource(R.drawable.pause);
		user = App.getInstance().getUser_2();
		Boolean playStatus = MusicPlayer.isPlaying();
		if (playStatus == false) {
			isPlayOrPause = true;
		} else {
			isPlayOrPause = false;
		}
		updatePlaymode(iv_loop);
		if (user != null) {
			// getSongList is inherited; its size is stored as the user's play count, or "0" when
			// it returns null, and saved back through App.setUser.
			if (getSongList() != null) {
				user.playCount = getSongList().size() + "";
			} else {
				App.getInstance().getUser_2().playCount = "0";
			}
			App.getInstance().setUser(user);
		}
		// A local track counts as fully buffered; a streamed one uses the player's reported
		// secondary position.
		if (MusicPlayer.isTrackLocal()) {
			updateBuffer(100);

		} else {
			updateBuffer(MusicPlayer.secondPosition());
		}
		getData();
	}

	public void updateProgress() {
		// Starts the mUpdateProgress loop after 10 ms; after that the runnable reposts itself.
		play_seek.postDelayed(mUpdateProgress, 10);
	}

	public void destoryProgress() {
		play_seek.removeCallbacks(mUpdateProgress);
	}

	@Override
	public void updateBuffer(int percent) {
		play_seek.setSecondaryProgress(percent);
		homeLayout.setProgressSecond(percent);
	}

	public void setSeekBarListener(final LrcView mLrcView) {
		if (play_seek != null)
			play_seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Seek bar progress is a 0–100 percentage. For example, progress 50 on a
					// 180,000 ms track gives seekPosition 90,000 ms, which is 1:30 on the label.
					int seekPosition = (int) (progress * MusicPlayer.duration() / 100);
					// The lyrics view follows every progress change, including ones made by code,
					// but only a drag by the user seeks the player and updates the elapsed label.
					mLrcView.seekTo(seekPosition, true, fromUser);
					if (fromUser) {
						MusicPlayer.seek(seekPosition);
						tv_timing.setText(MusicUtils.makeShortTimeString(context, seekPosition / 1000));
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
	}

	public void getCurrentMusicInfoForSongId(Context contexts, String songId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("songId", songId);
		if (App.getInstance().getUser_2() != null)
			map.put("userId", App.getInstance().getUser_2().userId);
		UserManager.getInstance().getPlaySongInfo(context, map, new ServiceCallback<CommonResult<SongEntity>>() {

			@Override
			public void done(int what, CommonResult<SongEntity> obj, String res) {
				// On success this sets the shared getSongEntity, fills all three pages, and then
				// branches on flaguser and on whether the song is current.
				if (obj.data != null) {
					getSongEntity = obj.data;
					Constant.songAuthor = getSongEntity.songSinger;
					homeLayout.getSongEntity(getSongEntity);
					lrcLayout.getSongEntityLrc(getSongEntity);
					persionLayout.getSongEntity(getSongEntity);
					// flaguser is true only right after a track change. The SQLSong insert then
					// runs once per track; dispatchMessage calls handleMessage at once on this
					// callback's thread.
					if (flaguser) {
						Message message = new Message();
						message.what = 10000;
						message.obj = getSongEntity;
						handler.dispatchMessage(message);
						flaguser = false;

					}
					// "addPoint" is set true for a song that is not playing, or for the current
					// song when the stored "currentTime" is under 60; otherwise it is set false.
					boolean isPlay = MusicPlayer.isCurrentSong(getSongEntity.songId);
					if (!isPlay) {
						SharedPreferencesHelper.saveBoolean("addPoint", true);
					} else {
						if (SharedPreferencesHelper.getLong("currentTime") < 60) {
							SharedPreferencesHelper.saveBoolean("addPoint", true);
						} else {
							SharedPreferencesHelper.saveBoolean("addPoint", false);
						}
					}
					// MyThread sends message 30000 directly on a new thread, so the wifi caching
					// in the handler runs off the thread of this callback.
					new Thread(new MyThread()).start();
				}
			}

			@Override
			public void error(String msg) {
				App.toast("播放异常");
				// If song info cannot be loaded the player screen closes.
				PlayAc.this.finish();
			}

		});
	}

	/**
	 * 获取播放列表
	 */
	private void getSongPlayList() {
		list.clear();
		// The argument 11 selects which stored playlist PlaylistsManager returns; getData is
		// called right after so that forbd matches the new list.
		ArrayList<SongEntity> pList = playlistsManager.getMusicInfos(11);
		if (pList.size() > 0)
			list.addAll(pList);
		getData();
	}

	private void getData() {
		forbd.clear();
		if (list.size() > 0) {
			for (SongEntity ses : list) {
				// The file key is title_singer, trimmed, with slashes turned into underscores and
				// cut to 100 bytes. For example, title "A/B" and singer "C" give "A_B_C". The same
				// key is built in MyBroadCast1, updateTrackInfo and downCache.
				String path = Util.subStringByBytes((ses.songTitle + "_" + ses.songSinger).trim().replaceAll("/", "_"), 100);
				// A song counts as stored if the key exists either as a download or in the cache.
				if (FileUtil.isFileHave(path) || FileUtil.isFileHaveForCache(path)) {
					forbd.add(ses);
				}

			}
		}
	}

	private void setCurrentDot(int position) {
		for (int i = 0; i < 3; i++) {
			// Disables all three dots and then enables the selected one; the enabled state picks
			// the drawable used for the active dot.
			point_layout.getChildAt(i).setEnabled(false);

		}
		point_layout.getChildAt(position).setEnabled(true);
	}

	/**
	 * 添加小圆点
	 */
	private void addPoint(int pIndex) {
		ImageView pointImageView = new ImageView(context);
		LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Margins are in pixels: 10 on each side and 8 below each dot.
		layoutParams.setMargins(10, 0, 10, 8);
		pointImageView.setLayoutParams(layoutParams);
		pointImageView.setBackgroundResource(R.drawable.dot_item_with_view_circle_);
		if (pIndex == 0) {
			pointImageView.setEnabled(false);

		}
		point_layout.addView(pointImageView);
	}

	long position = 0;
	long duration = 0;
	int progressforsong = 0;
	private Runnable mUpdateProgress = new Runnable() {
		public void run() {
			if (play_seek != null) {
				position = MusicPlayer.position();
				duration = MusicPlayer.duration();
				if (duration > 0) {
					try {
						// Scales position to the bar's max. For example, with max 100, position
						// 45,000 and duration 180,000, the progress is 100·45000/180000 = 25.
						progressforsong = (int) (play_seek.getMax() * position / duration);
						play_seek.setProgress(progressforsong);

						if (NetworkUtils.isConnected(context)) {
							// While online, the play position reaching or passing the buffered
							// amount means playback is waiting for data, so the buffering dialog
							// is shown unless progress is already 100. For example, progress 40
							// with 35 buffered shows it.
							if (progressforsong >= play_seek.getSecondaryProgress() && progressforsong != 100) {

								showProgressDialogForPlay();

							} else {
								hideProgressDialogForPlay();
							}
						}
					} catch (Exception e) {
						play_seek.setProgress(0);
					}
					tv_timing.setText(MusicUtils.makeShortTimeString(context, position / 1000));
					// Seconds are compared after integer division, so any tick within the last
					// second ends the track. For example, 179,400 ms and a 179,900 ms duration
					// both give 179.
					if (position / 1000 == duration / 1000 && position > 0 && duration > 0) {
						// The "flagtogotNext" preference lets only one NEXT_MUSIC through; it is
						// cleared as soon as the message is sent, so later ticks in the same final
						// second send nothing.
						if (SharedPreferencesHelper.getBoolean("flagtogotNext")) {
							SharedPreferencesHelper.saveBoolean("isRefreshId", true);
							SharedPreferencesHelper.saveBoolean("flagtogotNext", false);
							Message msgs = new Message();
							msgs.what = NEXT_MUSIC;
							mPlayHandler.sendMessage(msgs);
						}
					}
				}

			}
			// Both branches repost after 200 ms, so the loop keeps polling while paused until
			// destoryProgress removes it.
			if (MusicPlayer.isPlaying())
				play_seek.postDelayed(mUpdateProgress, 200);
			else {
				play_seek.postDelayed(mUpdateProgress, 200);
			}
		}
	};
	private PlayMusic mPlayThread;
	private Handler mPlayHandler;
	private static final int NEXT_MUSIC = 0;
	private static final int PRE_MUSIC = 1;
	private boolean flaguser = true;
	/**
	 * Lyrics files are created at this path under external storage, with the songId appended
	 * directly; see the 30000 handler case.
	 */
	public static final String LRC_PATH = "/gulubala/download/lrc";

	private class VolumeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
				// Reads the music stream volume from the lyrics page's AudioManager and copies it
				// to that page's volume bar.
				int currentVolume = lrcLayout.audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
				lrcLayout.seekBar.setProgress(currentVolume);
			}
		}
	}

	/**
	 * Own looper thread for changing tracks, so MusicPlayer.next and previous run off the UI
	 * thread; onDestroy ends it by quitting this looper.
	 */
	public class PlayMusic extends Thread {

		@SuppressLint("HandlerLeak")
		public void run() {
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			mPlayHandler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case NEXT_MUSIC:
						// Online, the track always changes. Offline, it changes only when forbd
						// has at least one stored song, after a no-network toast. Each change
						// first sets flags, isFromSet and flaguser so the next updateTrackInfo
						// does a full refresh.
						if (NetworkUtils.isConnected(context)) {
							flags = true;
							isFromSet = true;
							flaguser = true;
							MusicPlayer.next();
							SharedPreferencesHelper.saveBoolean("addPoint", true);

						} else {
							if (!NetworkUtils.isConnected(context)) {
								showTip();
							}
							getData();
							if (forbd.size() > 0) {

								flags = true;
								isFromSet = true;
								flaguser = true;
								MusicPlayer.next();
								SharedPreferencesHelper.saveBoolean("addPoint", true);
							}
						}
						break;
					case PRE_MUSIC:
						if (NetworkUtils.isConnected(context)) {
							flags = true;
							isFromSet = true;
							flaguser = true;
							// previous(PlayAc.this, true) passes this activity as the context; the
							// meaning of the boolean argument is set inside MusicPlayer.
							MusicPlayer.previous(PlayAc.this, true);
							SharedPreferencesHelper.saveBoolean("addPoint", true);
						} else {
							if (!NetworkUtils.isConnected(context)) {
								showTip();
							}
							getData();
							if (forbd.size() > 0) {

								flags = true;
								isFromSet = true;
								flaguser = true;
								MusicPlayer.previous(PlayAc.this, true);
								SharedPreferencesHelper.saveBoolean("addPoint", true);
							}
						}
						break;

					default:
						break;
					}
				}
			};
			Looper.loop();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_prev:
			Message msg = new Message();
			msg.what = PRE_MUSIC;
			mPlayHandler.sendMessage(msg);
			break;
		case R.id.iv_play:
			Boolean playData = MusicPlayer.isPlaying();
			// The icon flips at once to match the action, and the real playOrPause runs 60 ms
			// later on the HandlerUtil handler. pressPlayOrPrev is set only when pausing, so the
			// metadata callback that follows a pause does not reload the name or lyrics.
			if (playData == true) {
				pressPlayOrPrev = true;
				iv_play.setImageResource(R.drawable.play_m);
			} else if (playData == false) {
				iv_play.setImageResource(R.drawable.pause);
				pressPlayOrPrev = false;
			}
			HandlerUtil.getInstance(App.getInstance()).postDelayed(new Runnable() {
				@Override
				public void run() {
					MusicPlayer.playOrPause();
				}
			}, 60);
			break;
		case R.id.iv_next:
			Message msgs = new Message();
			msgs.what = NEXT_MUSIC;
			mPlayHandler.sendMessage(msgs);
			break;
		case R.id.iv_loop:
			// Moves the player to its next play mode and then redraws the loop icon from the new
			// state.
			MusicPlayer.cycleRepeat();
			updatePlaymode(iv_loop);
			break;
		case R.id.iv_list:
			// The playlist dialog gets the freshly reloaded list. Its repeat-mode button reports
			// back through onUpdatePlay, which is registered as the listener after show().
			getSongPlayList();
			SharedPreferencesHelper.saveBoolean("isDelOrNot", true);
			playDialog = new PlayListDialog(context, list);
			if (playDialog != null && !((Activity) context).isFinishing()) {
				playDialog.show();
				playDialog.setOnUpdatePlay(this);
			}
			break;
		}
	}

	class MyBroadCast1 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// With track and artist known, the broadcast skips only if the current track has
				// no stored file, the queue has more than one song, and some stored song exists.
				// If either name is missing, it skips whenever forbd is non-empty.
				if (MusicPlayer.getTrackName() != null && MusicPlayer.getArtistName() != null) {
					String path = Util.subStringByBytes((MusicPlayer.getTrackName() + "_" + MusicPlayer.getArtistName()).trim().replaceAll("/", "_"),
							100);
					if (!FileUtil.isFileHave(path) && (!FileUtil.isFileHaveForCache(path)) && list.size() != 1 && forbd.size() > 0) {
						// Setting "isRefreshId" makes the next updateTrackInfo refresh everything
						// even though flags and isFromSet were not set by a button.
						SharedPreferencesHelper.saveBoolean("isRefreshId", true);
						Message msgs = new Message();
						msgs.what = NEXT_MUSIC;
						mPlayHandler.sendMessage(msgs);
					}
				} else {
					if (forbd.size() > 0) {
						SharedPreferencesHelper.saveBoolean("isRefreshId", true);
						Message msgs = new Message();
						msgs.what = NEXT_MUSIC;
						mPlayHandler.sendMessage(msgs);
					}
				}
			}

		}
	}

	public void showTip() {
		View toastRoot = LayoutInflater.from(context).inflate(R.layout.pro_dialog_nonet, null);
		Toast toast = new Toast(context);
		toast.setView(toastRoot);
		TextView tv_content = (TextView) toastRoot.findViewById(R.id.tv_content_one);
		tv_content.setText("当前无可用网络");
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void updatePlayState() {
		super.updatePlayState();
		// Refreshes the total-time labels on both the home page and the outer bar whenever the
		// base class reports a play-state change.
		homeLayout.updateTotalTime();
		intances.updateTotalTime();
	}

	@Override
	public void updateTrackInfo(String id, String track, final String artist, String albumPath, boolean isplaying) {
		// 换了歌而不是本页的上一首/下一首换的（放完自动下一首、播放列表里删掉或点了别的歌）：同样刷新
		if (musicId != null && !musicId.equals(id)) {
			flags = true;
			isFromSet = true;
			flaguser = true;
		}
		if (!pressPlayOrPrev) {
			// The name is refreshed only when a refresh is pending and both track and artist are
			// non-empty. Offline, the name is shown if the file is stored, or once through toshow,
			// or when the "changerSong" preference is set.
			if (flags || SharedPreferencesHelper.getBoolean("isRefreshId")) {
				if (!TextUtils.isEmpty(artist) && !TextUtils.isEmpty(track)) {
					if (NetworkUtils.isConnected(context)) {
						SharedPreferencesHelper.saveString("songIds", id);
						homeLayout.updateName(track, artist, albumPath);
					} else {
						String path = Util.subStringByBytes((track + "_" + artist).trim().replaceAll("/", "_"), 100);
						if (FileUtil.isFileHave(path) || FileUtil.isFileHaveForCache(path)) {
							SharedPreferencesHelper.saveString("songIds", id);
							homeLayout.updateName(track, artist, albumPath);
						} else {
							if (toshow) {
								SharedPreferencesHelper.saveString("songIds", id);
								homeLayout.updateName(track, artist, albumPath);
								toshow = false;
							} else {
								if (SharedPreferencesHelper.getBoolean("changerSong")) {
									SharedPreferencesHelper.saveString("songIds", id);
									homeLayout.updateName(track, artist, albumPath);
									SharedPreferencesHelper.saveBoolean("changerSong", false);
								}
							}
						}
					}
				}
				// Clears the name refresh even when no name was shown, so the next callback for
				// the same track does not try again.
				flags = false;
			}
		}
		// musicId must be updated after the change check at the top; setSongCount also reports it.
		this.currentName = track;
		this.musicId = id;
		if (isFromSet || SharedPreferencesHelper.getBoolean("isRefreshId")) {
			// Lyrics reload only for a real track change: not after a pause, not right after
			// getCurrentMusicInfoById, and only with a non-null id.
			if (!pressPlayOrPrev && !isHaveData && id != null) {
				if (!duetoplaypause) {
					// 无网络的判断
					if (!TextUtils.isEmpty(track)) {
						// Offline, lyrics are loaded only when the song's file is stored. Online
						// they always load. In every path, stored rows call setLrcDataNotNet then
						// setLrcData, no rows call the two no-lyrics methods, and then the
						// uploader page is set.
						if (!NetworkUtils.isConnected(context)) {
							String path = Util.subStringByBytes((track + "_" + artist).trim().replaceAll("/", "_"), 100);
							if (FileUtil.isFileHave(path) || FileUtil.isFileHaveForCache(path)) {
								List<LrcRow> lrcRows = lrcLayout.getLrcRows(id);
								if (NetworkUtils.isConnected(context)) {
									if (lrcRows != null && lrcRows.size() > 0) {
										lrcLayout.setLrcDataNotNet(id);
										lrcLayout.setLrcData(id);
									} else {
										lrcLayout.setNoLrcNotNet(id);
										lrcLayout.setNoLrcData(id);
									}
									persionLayout.setUserInf(id);
								} else {
									if (lrcRows != null && lrcRows.size() > 0) {
										lrcLayout.setLrcDataNotNet(id);
										lrcLayout.setLrcData(id);
									} else {
										lrcLayout.setNoLrcNotNet(id);
										lrcLayout.setNoLrcData(id);
									}
									persionLayout.setUserInf(id);
								}
							}
						} else {
							List<LrcRow> lrcRows = lrcLayout.getLrcRows(id);
							if (NetworkUtils.isConnected(context)) {
								if (lrcRows != null && lrcRows.size() > 0) {
									lrcLayout.setLrcDataNotNet(id);
									lrcLayout.setLrcData(id);
								} else {
									lrcLayout.setNoLrcNotNet(id);
									lrcLayout.setNoLrcData(id);
								}
								persionLayout.setUserInf(id);
							} else {
								if (lrcRows != null && lrcRows.size() > 0) {
									lrcLayout.setLrcDataNotNet(id);
									lrcLayout.setLrcData(id);
								} else {
									lrcLayout.setNoLrcNotNet(id);
									lrcLayout.setNoLrcData(id);
								}
								persionLayout.setUserInf(id);
							}
						}
					}
				}
			}
			// Song info is fetched only online and only when isFromSet is set; a refresh started
			// by "isRefreshId" alone reloads lyrics but fetches nothing.
			if (NetworkUtils.isConnected(context)) {
				if (isFromSet && id != null)
					getCurrentMusicInfoForSongId(context, id);
			}
			// Both refresh triggers are used up here, so later callbacks for the same track, such
			// as play-state changes, do not fetch again.
			isFromSet = false;
			SharedPreferencesHelper.saveBoolean("isRefreshId", false);
		}
		// Clears the one-shot flags and restarts both progress loops for the new or resumed track.
		pressPlayOrPrev = false;
		isHaveData = false;
		duetoplaypause = false;
		homeLayout.updateProgress();
		intances.updateProgress();
	}

	private void getCurrentMusicInfoById(String songId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("songId", songId);
		if (App.getInstance().getUser_2() != null)
			map.put("userId", App.getInstance().getUser_2().userId);
		UserManager.getInstance().getSongInfo(context, map, new ServiceCallback<CommonResult<SongEntity>>() {

			@Override
			public void done(int what, CommonResult<SongEntity> obj, String res) {
				if (obj.data != null) {
					getSongEntity = obj.data;
					Constant.songAuthor = getSongEntity.songSinger;
					homeLayout.getSongEntity(getSongEntity);
					lrcLayout.getSongEntityLrc(getSongEntity);
					persionLayout.getSongEntity(getSongEntity);
					if (getSongEntity != null) {
						boolean isPlay = MusicPlayer.isCurrentSong(getSongEntity.songId);
						if (!isPlay) {
							// If the requested song is not playing, it is started, and the screen
							// relaunches itself so the new track is shown. Either way, "addPoint"
							// follows the same rule as in getCurrentMusicInfoForSongId.
							if (MusicPlayer.playMusicAll(context, getSongEntity, null, 0, -1)) {
								Intent intents = new Intent(context, PlayAc.class);
								PlayAc.this.startActivity(intents);
							}
							SharedPreferencesHelper.saveBoolean("addPoint", true);
						} else {
							if (SharedPreferencesHelper.getLong("currentTime") < 60) {
								SharedPreferencesHelper.saveBoolean("addPoint", true);
							} else {
								SharedPreferencesHelper.saveBoolean("addPoint", false);
							}
						}
						new Thread(new MyThread()).start();
						// Makes the next updateTrackInfo skip its lyrics reload once; that method
						// clears the flag again at its end.
						isHaveData = true;

					} else {
						isHaveData = false;
					}
				}
			}

			@Override
			public void error(String msg) {

			}
		});
	}

	private class MyThread implements Runnable {

		@Override
		public void run() {
			// Uses dispatchMessage rather than sendMessage, so the 30000 branch runs on this new
			// thread and reads getSongEntity as it stands at that moment.
			Message message = new Message();
			message.what = 30000;
			message.obj = getSongEntity;
			handler.dispatchMessage(message);
		}
	}

	SongEntity getSongEntity;
	String currentName;
	String songId;
	String musicId;
	String songlistId;

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Records the fetched song as a row in SQLSong. userid is 0 when no user is logged in;
			// the other columns are copied from the entity.
			case 10000:
				entity = (SongEntity) msg.obj;
				if (entity != null) {
					if (!dbsql.isOpen())
						dbsql = dbHelper.getWritableDatabase();
					ContentValues cv = new ContentValues();
					cv.put("id", entity.songId);
					cv.put("singname", entity.songTitle);
					cv.put("singer", entity.songSinger);
					if (user != null) {
						cv.put("userid", user.userId);
					} else {
						cv.put("userid", 0);
					}
					cv.put("songFileLink", entity.getSongFileLink());
					cv.put("downloadChecked", entity.getDownloadChecked());
					cv.put("totalSize", entity.getSongSize());
					cv.put("uploader", entity.uploader);
					dbsql.insert("SQLSong", null, cv);
					cv.clear();
				}
				break;
			case 30000:
				hideProgressDialog();
				String type = NetUtils.getNetworkTypeName(context);
				// Caching happens only on wifi: audio through downCache, then the cover and
				// uploader pictures, then the lyrics file.
				if ("wifi".equals(type)) {
					new Thread(new downCache()).start();
					// A picture is downloaded only when it is not cached yet. Relative links get
					// the image host prefix, and the request string has the form "link;name". The
					// cover's name is the songId and the uploader head's name is the songId
					// followed by "user".
					if (!FileUtil.isFileHaveForCache(getSongEntity.songId) && getSongEntity.songCoverLink != null) {
						if (!getSongEntity.songCoverLink.startsWith("http")) {
							getSongEntity.songCoverLink = "http://img.gulubala.com/" + getSongEntity.songCoverLink;
							DownLoadUtils.downloadPic(getSongEntity.songCoverLink + ";" + getSongEntity.songId);
						} else {
							DownLoadUtils.downloadPic(getSongEntity.songCoverLink + ";" + getSongEntity.songId);
						}

					}
					if (!FileUtil.isFileHavePicsForCache(getSongEntity.songId + "user") && getSongEntity.userHeadlink != null) {
						if (!getSongEntity.userHeadlink.startsWith("http")) {
							getSongEntity.userHeadlink = "http://img.gulubala.com/" + getSongEntity.userHeadlink;
							DownLoadUtils.downloadPic(getSongEntity.userHeadlink + ";" + getSongEntity.songId + "user");
						} else {
							DownLoadUtils.downloadPic(getSongEntity.userHeadlink + ";" + getSongEntity.songId + "user");
						}
					}
					// Stores the uploader under the songId key in preferences, so other code can
					// look it up without the entity.
					SharedPreferencesHelper.saveString(getSongEntity.songId, getSongEntity.uploader);
					File temp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/gulubala/download/");
					if (!temp.exists()) {
						temp.mkdirs();
					}
					String lrc = Environment.getExternalStorageDirectory().getAbsolutePath() + LRC_PATH;
					// LRC_PATH has no trailing slash, so for songId "123" the file is
					// .../gulubala/download/lrc123. An existing file, even an empty one, means the
					// lyrics are never requested again.
					File file = new File(lrc + getSongEntity.songId);
					if (!file.exists()) {
						try {
							file.createNewFile();
							lrcExecutor.submit(new DownLoadUtils.GetSaveLrc(getSongEntity.songId, context));
							// 歌词存好后，还在放这首就显示出来
							final String lrcId = getSongEntity.songId;
							// Because lrcExecutor has a single thread, this task runs only after
							// GetSaveLrc has finished. It shows the saved lyrics only if that song
							// is still playing.
							lrcExecutor.submit(new Runnable() {
								public void run() {
									runOnUiThread(new Runnable() {
										public void run() {
											if (MusicPlayer.isCurrentSong(lrcId)) {
												lrcLayout.setLrcData(lrcId);
											}
										}
									});
								}
							});
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			}
		}
	};

	private final Runnable taskTime = new Runnable() {
		public void run() {
			// Reposts itself first, so the 2 s cycle continues even if the refresh below throws.
			// onStart removes any pending copy before posting it again, so only one chain runs.
			handlerTime.postDelayed(this, 2000);
			homeLayout.updateTotalTime();
			intances.updateTotalTime();
			if (!MusicPlayer.isPlaying()) {
				iv_play.setImageResource(R.drawable.play_m);
			} else {
				iv_play.setImageResource(R.drawable.pause);
			}
		}
	};
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (progress != 100) {
				play_seek.incrementSecondaryProgressBy(progress);
			} else {
				progress += 10;
				HandlerUtil.getInstance(context).postDelayed(runnable, 1000);
			}
		}
	};
	int progress;
	int progressfors;

	class downCache implements Runnable {
		@Override
		public void run() {
			String path = Util.subStringByBytes((getSongEntity.songTitle + "_" + getSongEntity.songSinger).trim().replaceAll("/", "_"), 100);
			// A song already stored counts as fully buffered, so both secondary bars are set to
			// 100. Otherwise the audio is downloaded only when downloadChecked is 1.
			if (FileUtil.isFileHave(path) || FileUtil.isFileHaveForCache(path)) {
				hideProgressDialog();
				progressfors = 100;
				play_seek.setSecondaryProgress(progressfors);
				homeLayout.setProgressSecond(progressfors);
			} else {
				if (getSongEntity.getDownloadChecked() == 1) {
					Down.downLoadInfo(context, getSongEntity, 1);
				}
			}
		}
	}

	/**
	 * Reloads the queue and, for each entry that MusicPlayer reports as current, fetches its
	 * details and inserts a SQLSong row.
	 */
	public void addSongPlay() {
		getSongPlayList();
		if (!dbsql.isOpen())
			dbsql = dbHelper.getWritableDatabase();
		if (list.size() > 0) {
			for (SongEntity se : list) {
				boolean isPlay = MusicPlayer.isCurrentSong(se.songId);
				if (isPlay) {
					getMySongDetailToPlay(se.songId);
				}
			}
		}

	}

	private void getMySongDetailToPlay(String songId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("songId", songId);
		UserManager.getInstance().getSongInfo(context, map, new ServiceCallback<CommonResult<SongEntity>>() {

			@Override
			public void done(int what, CommonResult<SongEntity> obj, String res) {
				if (obj.data != null) {
					SongEntity se = obj.data;
					if (!dbsql.isOpen())
						dbsql = dbHelper.getWritableDatabase();
					String userId;
					if (App.getInstance().getUser_2() != null) {
						userId = App.getInstance().getUser_2().userId;
					} else {
						userId = "0";
					}
					ContentValues cv = new ContentValues();
					cv.put("id", se.songId);
					cv.put("singname", se.songTitle);
					cv.put("singer", se.songSinger);
					// When no user is logged in, userid is the string "0".
					cv.put("userid", userId);
					cv.put("songFileLink", se.getSongFileLink());
					cv.put("downloadChecked", se.getDownloadChecked());
					cv.put("totalSize", se.getSongSize());
					cv.put("uploader", se.uploader);
					dbsql.insert("SQLSong", null, cv);
					cv.clear();
				}
			}

			@Override
			public void error(String msg) {
			}
		});
	}

	public void setSongCount() {
		HashMap<String, String> map = new HashMap<String, String>();
		// "" + musicId turns a null id into the text "null" instead of throwing.
		map.put("songId", "" + musicId);
		if (App.getInstance().getUser_2() != null) {
			map.put("userId", App.getInstance().getUser_2().userId);
		} else {
			map.put("userId", "");
		}
		if (songlistId != null) {
			map.put("songlistId", songlistId);
		}
		// When both are present, the Intent's songlistId replaces the one stored in the field.
		if (getIntent().getStringExtra("songlistId") != null) {
			map.put("songlistId", getIntent().getStringExtra("songlistId"));
		}
		UserManager.getInstance().setSongCount(context, map, new ServiceCallback<CommonResult<User>>() {

			@Override
			public void done(int what, CommonResult<User> obj, String res) {
				if (obj.data.isaddpoint.equals("0")) {

				}
			}

			@Override
			public void error(String msg) {
				App.toast(msg);
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void updatePlaymode(ImageView iv) {
		// Shuffle mode 1 takes priority over the repeat icon. Repeat modes 1 and 2 each have their
		// own icon, and any other value leaves the current image unchanged.
		if (MusicPlayer.getShuffleMode() == 1) {
			iv.setImageResource(R.drawable.btn_repeat_shun);
		} else {
			switch (MusicPlayer.getRepeatMode()) {
			case 1:
				iv.setImageResource(R.drawable.btn_repeat_dan);
				break;
			case 2:
				iv.setImageResource(R.drawable.btn_repeat_xun);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops the two progress loops so the dialog is not shown again after the screen closes.
		hideProgressDialogForPlay();
		homeLayout.destoryProgress();
		intances.destoryProgress();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handlerTime.removeCallbacks(taskTime);
		if (mPlayHandler != null) {
			// Quitting the looper ends the PlayMusic thread; any messages still queued for it are
			// dropped.
			mPlayHandler.getLooper().quit();
		}
		homeLayout.destoryProgress();
		intances.destoryProgress();
		if (lrcLayout != null) {
			lrcLayout.unMyregisterReceiver();
		}
		unregisterReceiver(volumeReceiver);
		unRegis1();
		// Closes the shared handle. The insert paths check isOpen before writing, but none run
		// after this point in this class.
		dbsql.close();
		UMShareAPI.get(this).release();
	}

	private PlaylistsManager playlistsManager;

	@Override
	public void onUpdatePlay(ImageView iv) {
		// Called by the playlist dialog. It cycles the mode once and redraws both the dialog's
		// icon and this screen's loop icon, so the two stay the same.
		MusicPlayer.cycleRepeat();
		updatePlaymode(iv);
		updatePlaymode(iv_loop);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the UMShareAPI share SDK, so share or login flows started from this
		// screen get their results.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}

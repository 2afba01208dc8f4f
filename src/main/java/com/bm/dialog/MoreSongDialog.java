/*
 * Shows a full-width bottom sheet of actions for one song: play next, add to a song list,
 * favorite, like, download, comment, share and delete. The caller's page type decides which rows
 * are visible and which delete path runs, and onCreate rewrites some page types to "SongListAc"
 * before the click handlers read it. Most actions build a MyComm from the song id, page type and
 * the caller's Handler, start a request and dismiss at once, so results reach the caller through
 * that Handler. Download checks a local downfile_info table and the network type, and a downward
 * swipe handled in onTouchEvent can also close the sheet.
 */
package com.bm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.entity.SongEntity;
import com.bm.gulubala.CommentAc;
import com.bm.gulubala.R;
import com.bm.gulubala.comm.MyComm;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.music.download.Down;
import com.bm.music.download.DownloadManager;
import com.bm.music.provider.MusicDB;
import com.bm.music.provider.MyDatabaseHelper;
import com.bm.util.NetUtils;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.StringResult;
import com.garteren.tool.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 歌曲列表选择更多dialog
 */

public class MoreSongDialog extends Dialog {
	static final String TAG = MoreSongDialog.class.getSimpleName();
	private View.OnClickListener shareListener;
	private ThreeButtonCleanDialog buttonDialog;
	private Context mContext;
	DownloadManager downloadManager;

	private TextView tv_songName, tv_nextPlay, tv_add, tv_collection, tv_zan, tv_down, tv_commnt, tv_share,tv_del;
	private ImageView img_collection, img_zan;
	private LinearLayout ll_collection, ll_zan;

	private MyDatabaseHelper dbHelper;
	SQLiteDatabase dbsql;
	private MusicDB mMusicDatabase = null;

	/**
	 * Set to 1 by isHaveDel when the song's userId matches the logged-in user's userId.
	 */
	private int tagType = 0;// 是否是自己作品
	/**
	 * Status strings copied from the entity, where "0" means not favorited or not liked; onCreate
	 * turns empty values into "0", so the click handlers then take the save path rather than the
	 * cancel path.
	 */
	private String tagCollection = "0", tagZan = "0";
	SongEntity entity;
	List<SongEntity> mList = new ArrayList<>();// 播放列表

	private Handler handler;
	MyComm comment;
	/**
	 * Chosen by the caller; onCreate may replace "MySongAc" and "favorateForMe" with "SongListAc",
	 * and MyComm and the delete handler see the replaced value.
	 */
	String strPageType = "";
	private boolean autoHide = false;

	/**
	 * Holds the delta of the last ACTION_MOVE; ACTION_UP only dismisses when it is positive,
	 * meaning the finger was moving down at release.
	 */
	float moveY = 0;
	View root;

	/**
	 * Reads favoritesStatus and clickStatus from the model immediately, so model must not be null;
	 * the window is anchored to the bottom with a slide-up animation before any content exists.
	 */
	public MoreSongDialog(Context context, SongEntity model, Handler mHandler, String pageType) {
		super(context, R.style.MyDialog);
		getWindow().getAttributes().windowAnimations = R.style.SlideUpDialogAnimation;// 设置窗口弹出动画

		WindowManager.LayoutParams wl = getWindow().getAttributes();

		wl.gravity = Gravity.BOTTOM | Gravity.CENTER;
		getWindow().setAttributes(wl);
		this.strPageType = pageType;
		this.handler = mHandler;
		this.mContext = context;
		this.entity = model;
		this.tagCollection = model.favoritesStatus;
		this.tagZan = model.clickStatus;
		setCanceledOnTouchOutside(true);

		dbHelper = MyDatabaseHelper.getDBInstance(context);
		dbsql = dbHelper.getWritableDatabase();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_more_song);
		root = findViewById(R.id.root);
		// The cast requires root's parent to be a FrameLayout; forcing the width to the screen
		// width makes the sheet span the whole display.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) root.getLayoutParams();
		lp.width = getContext().getResources().getDisplayMetrics().widthPixels;
		root.setLayoutParams(lp);
		tv_songName = (TextView) findViewById(R.id.tv_songName);
		tv_nextPlay = (TextView) findViewById(R.id.tv_nextPlay);
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_collection = (TextView) findViewById(R.id.tv_collection);
		tv_zan = (TextView) findViewById(R.id.tv_zan);
		tv_down = (TextView) findViewById(R.id.tv_down);
		tv_commnt = (TextView) findViewById(R.id.tv_commnt);
		tv_share = (TextView) findViewById(R.id.tv_share);
		tv_del = (TextView) findViewById(R.id.tv_del);
		img_collection = (ImageView) findViewById(R.id.img_collection);
		ll_collection = (LinearLayout) findViewById(R.id.ll_collection);
		ll_zan = (LinearLayout) findViewById(R.id.ll_zan);
		img_zan = (ImageView) findViewById(R.id.img_zan);

		tv_songName.setText(entity.songTitle);
		if ("SeachAc".equals(strPageType)) {
			// 不是我的歌谱
			tv_add.setVisibility(View.GONE);
			// For search results, and in the final else for unlisted page types, the delete row's
			// visibility depends on whether the logged-in user owns the song.
			isHaveDel();
		} else if ("MySongAc".equals(strPageType)) {
			// 我的歌谱
			tv_del.setVisibility(View.VISIBLE);
			// After this rewrite the delete handler calls delMySongSheetBySong, and every MyComm
			// built later receives "SongListAc".
			strPageType = "SongListAc";
		} else if ("favorateForMe".equals(strPageType)) {
			// 我的作品
			tv_del.setVisibility(View.VISIBLE);
			ll_collection.setVisibility(View.GONE);
			strPageType = "SongListAc";
		} else if ("MyCollectionSongAc".equals(strPageType)) {
			// 我的收藏
			tv_del.setVisibility(View.GONE);
		} else if ("myWork".equals(strPageType)) {
			tv_del.setVisibility(View.GONE);
		} else if ("MyDownLoadAc".equals(strPageType)) {
			// 第一步：得到DownloadManager实例对象
			downloadManager = DownloadManager.getInstance(mContext);
			tv_del.setVisibility(View.VISIBLE);
			tv_down.setVisibility(View.GONE);
		} else if ("myCollection".equals(strPageType)) {
			// 收藏书库
			tv_del.setVisibility(View.GONE);
		} else if ("yztj".equals(strPageType)) {
			// 云智推荐
			tv_del.setVisibility(View.GONE);
		} else if ("xgsd".equals(strPageType)) {
			// 相关试听
			tv_del.setVisibility(View.GONE);
		} else if ("myPlay".equals(strPageType)) {
			// 播放界面更多列表
			tv_del.setVisibility(View.VISIBLE);
		} else  {
			isHaveDel();
		}

		// 是否收藏0:否1:是
		if (TextUtils.isEmpty(tagCollection)) {
			tagCollection = "0";
			img_collection.setImageResource(R.drawable.btn_heart);
		} else {
			if (tagCollection.equals("0")) {
				img_collection.setImageResource(R.drawable.btn_heart);
			} else {
				img_collection.setImageResource(R.drawable.btn_heart_active);
			}
		}
		// 是否点击过0:否1:是
		if (TextUtils.isEmpty(tagZan)) {
			tagZan = "0";
			img_zan.setImageResource(R.drawable.btn_zan);
		} else {
			if (tagZan.equals("0")) {
				img_zan.setImageResource(R.drawable.btn_zan);
			} else {
				img_zan.setImageResource(R.drawable.ic_zan_red);
			}
		}

		tv_nextPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				List<SongEntity> list = new ArrayList<SongEntity>();
				list.add(entity);
				// The dialog toasts and closes only when playAddNextPlayList returns 3; any other
				// result leaves it open with no message.
				if(3== MusicPlayer.playAddNextPlayList(mContext, list)){
					App.toast("已添加到下一首播放");
					dismiss();
				}
			}
		});

		tv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// MyComm loads the user's song lists for this song; whatever follows is driven
				// through the caller's handler.
				comment = new MyComm(mContext, entity.songId, strPageType, handler);
				comment.getMySonglist();
				dismiss();
			}
		});
		// 是否收藏 0:否1:是
		ll_collection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The toggle picks save or cancel from the status captured at construction; the
				// dialog is dismissed right after the request starts, before its outcome is known.
				if ("0".equals(tagCollection)) {
					// 添加收藏
					System.out.println("测试entity.songId=" + entity.songId);
					comment = new MyComm(mContext, entity.songId, strPageType, handler);
					comment.saveSongFavorites();
				} else {
					// 取消收藏
					comment = new MyComm(mContext, entity.songId, strPageType, handler);
					comment.cancelSongFavorites();
				}
				dismiss();
			}
		});
		// 是否点击过0:否 1:是
		ll_zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if ("0".equals(tagZan)) {
					// 点赞
					comment = new MyComm(mContext, entity.songId, strPageType, handler);
					comment.saveSongClick();
				} else {
					// 取消点赞
					comment = new MyComm(mContext, entity.songId, strPageType, handler);
					comment.cancelSongClick();
				}
				dismiss();
			}
		});
		if ("MyDownLoadAc".equals(strPageType)) {
			tv_down.setVisibility(View.GONE);
		}
		tv_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Continues only when Util.toLogin returns true.
				if (Util.toLogin(mContext)) {
					// A value of 1 marks the song as downloadable; otherwise only a toast is
					// shown.
					if (entity.getDownloadChecked() == 1) {
						String type = NetUtils.getNetworkTypeName(mContext);
						SQLiteDatabase db=mMusicDatabase.getInstance(mContext).getReadableDatabase();
						String sql = "select songMindes from downfile_info where songMindes=?";
						Cursor c = db.rawQuery(sql, new String[]{entity.songId});
						// A download record means the song was queued before.
						if (c.getCount() != 0) {
							// The expected file name is "title_singer", trimmed, with slashes
							// replaced and cut to 100 bytes; for title "A/B" and singer "C",
							// "A/B_C" becomes "A_B_C".
							String path = Util.subStringByBytes((entity.songTitle + "_" + entity.songSinger).trim().replaceAll("/", "_"), 100);
							if (FileUtil.isFileHave(path)) {
								Log.e("文件已经存在", "onClick: " + path);
								App.toast("该歌曲已经在下载列表中存在！");
								c.close();
								return;
							}
							// The record exists but the file does not, so the stale row is removed
							// to let the song be queued again.
							db.execSQL("delete from  downfile_info  where songMindes=?", new String[]{entity.songId});
						}
						c.close();
						// On any network other than wifi a confirmation dialog is shown with code
						// 18 for the handler, leaving the download to it; on wifi the download is
						// reported to the server and started right away.
						if (!"wifi".equals(type)) {
							UtilDialog.dialogTwoBtnOneMsg(mContext,
									"正在使用2G/3G/4G网络，如果继续下载将会消耗流量", "继续下载",
									"取消", handler, 18);
						} else {
							downLoadList(entity.songId);
							App.toast("该歌曲已经添加到下载列表中");
							Down.downLoadInfo(mContext, entity, 0);
						}
						dismiss();
					} else {
						App.toast("此歌曲未开通下载权限");
					}
				}
			}
		});
		// 评论
		tv_commnt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, CommentAc.class);
				Bundle bundle = new Bundle();
				// CommentAc receives the whole entity under "songEntitySer" along with page type
				// "Sing" and the song id.
				bundle.putSerializable("songEntitySer", entity);
				intent.putExtras(bundle);
				intent.putExtra("pageType", "Sing");
				intent.putExtra("songId", entity.songId);
				mContext.startActivity(intent);
				dismiss();
			}
		});
		// 分享
		tv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UtilDialog.dialogShare(mContext, handler);
				dismiss();
			}
		});
		// 删除
		tv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dispatches on strPageType after onCreate's rewrite, so "MySongAc" and
				// "favorateForMe" arrive here as "SongListAc".
				if("myCollection".equals(strPageType)){
					comment = new MyComm(mContext, entity.songId, strPageType, handler);
					comment.deleteMyCollection();
				}else if("myPlay".equals(strPageType)){
					comment = new MyComm(mContext, entity.songId, strPageType, handler);
					comment.deleteHistory();
				}else if("SongListAc".equals(strPageType)){
					comment = new MyComm(mContext, entity.songId, strPageType, handler);
					comment.delMySongSheetBySong();
				}else if("MyDownLoadAc".equals(strPageType)){
					// On the download page, confirming sends message 10018 carrying the entity,
					// and the handler performs the removal.
					buttonDialog = new ThreeButtonCleanDialog(mContext).
							setTwoButtonText("确定要删除此歌曲?")
							.setFirstButtonText("删除")
							.setBtn1Listener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Message msg = new Message();
									msg.what = 10018;
									msg.obj = entity;
									handler.sendMessage(msg);

								}
							}).autoHide();
					buttonDialog.show();

				}else {
					// Any other page type confirms first and then calls deleteHistoryList.
					buttonDialog = new ThreeButtonCleanDialog(mContext).
							setTwoButtonText("确定要删除此歌曲")
							.setFirstButtonText("删除")
							.setBtn1Listener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									comment = new MyComm(mContext, entity.songId, strPageType, handler);
									comment.deleteHistoryList();

								}
							}).autoHide();
					buttonDialog.show();
				}


				// The confirmation is a separate dialog, so it stays visible after this sheet
				// closes.
				dismiss();
			}
		});

	}

	/**
	 * When a user is logged in but the song has no userId, the delete row keeps whatever
	 * visibility it already had.
	 */
	private void isHaveDel() {
		//判斷做品是否属于自己 的做品
		if (App.getInstance().getUser_2() != null) {
			if (entity.userId != null) {
				if (entity.userId.equals(App.getInstance().getUser_2().userId)) {
					tagType = 1;
					tv_del.setVisibility(View.VISIBLE);
				} else {
					tv_del.setVisibility(View.GONE);
				}
			}
		} else {
			// 未登录
			tv_del.setVisibility(View.GONE);
		}
	}

	/**
	 * Builder-style setters return this so they can be chained after construction.
	 */
	public MoreSongDialog autoHide() {
		autoHide = true;
		return this;
	}

	public MoreSongDialog setShareListener(View.OnClickListener shareListener) {
		this.shareListener = shareListener;
		return this;
	}

	float statY;

	/**
	 * A drag down moves the content with the finger, and scrolling upward is clamped at zero. On
	 * release the sheet closes when it has moved more than a quarter of the window height
	 * attribute and the last move was downward. For example, with a height of 800 the threshold is
	 * -200, so scrollY -250 with moveY 5 dismisses, and anything else snaps back.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				statY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				moveY = ev.getY() - statY;
				// Dragging down 30 px gives moveY 30 and scrollBy(0, -30), which shifts the
				// content 30 px down.
				getWindow().getDecorView().scrollBy(0, -(int) moveY);
				statY = ev.getY();
				// A positive scrollY would lift the sheet above its resting place, so it is reset
				// to 0.
				if (getWindow().getDecorView().getScrollY() > 0) {
					getWindow().getDecorView().scrollTo(0, 0);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (getWindow().getDecorView().getScrollY() < -getWindow().getAttributes().height / 4 && moveY > 0) {
					dismiss();
				}
				getWindow().getDecorView().scrollTo(0, 0);
				break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Reports the download to the server with the songId, plus the userId when someone is logged
	 * in; success is ignored and an error description is shown as a toast.
	 */
	public void downLoadList(String songId) {
		HashMap<String, String> pras = new HashMap<>();
		pras.put("songId", songId);
		if (App.getInstance().getUser_2() != null) {
			pras.put("userId", App.getInstance().getUser_2().userId);
		}
		UserManager.getInstance().downLoadList(mContext, pras, new ServiceCallback<StringResult>() {
			@Override
			public void done(int what, StringResult result, String url) {
			}

			@Override
			public void error(String desc) {
				App.toast(desc);
			}
		});

	}
}

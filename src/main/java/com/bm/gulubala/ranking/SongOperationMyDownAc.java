/*
 * Shows the downloaded songs passed in through the intent and lets the user multi-select them to
 * delete, add to a song list, queue for playback or download again, or open a per-song "more"
 * dialog. Each row's selection lives in its DownLoadEntity.isSelected flag, and judgeAll recounts
 * the flags into selectOn and selectOff, which decide the toolbar look and gate every bulk action.
 * Deleting cancels the row's download task, removes its file and rebuilds downList from the
 * unselected rows, broadcasting a change and closing the screen once nothing is left. Dialogs and
 * helpers report back through the shared handler by message code, which triggers a refresh, a
 * single-row delete, a share or a mobile-network download.
 */
package com.bm.gulubala.ranking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import com.bm.base.adapter.SongDownOperationAdapter;
import com.bm.base.adapter.SongOperationAdapter;
import com.bm.dialog.MoreSongDialog;
import com.bm.dialog.ThreeButtonCleanDialog;
import com.bm.dialog.UtilDialog;
import com.bm.entity.DownLoadEntity;
import com.bm.entity.SongEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.comm.MyComm;
import com.bm.gulubala.play.PlayAc;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.music.download.Down;
import com.bm.music.download.DownloadManager;
import com.bm.music.download.DownloadTask;
import com.bm.music.provider.MusicDB;
import com.bm.util.FileOperateDemo;
import com.bm.util.NetUtils;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonResult;
import com.garteren.http.result.StringResult;
import com.garteren.tool.FileUtil;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own listener for toolbar clicks, adapter row buttons and row taps, so every
 * interaction reaches this one instance and its shared list and counters.
 */
public class SongOperationMyDownAc extends BaseActivity implements View.OnClickListener, SongOperationAdapter.OnSeckillClick, SongDownOperationAdapter.OnSeckillClick ,
		AdapterView.OnItemClickListener {

	private Context context;
	private ImageView ib_left;
	private ImageView ib_right;
	private ListView list_song;
	private SongDownOperationAdapter adapter = null;
	/**
	 * Comma-terminated id list for the add action; for selected ids "a" and "b", tv_add builds
	 * "a,b,".
	 */
	String strSelectSongId = "";
	/**
	 * The list the adapter was built over; it is changed in place and then notifyDataSetChanged is
	 * called, so the adapter always sees this same list.
	 */
	List<DownLoadEntity> downList = new ArrayList<>();
	private MusicDB mMusicDatabase = null;
	/**
	 * Number of selected rows; zero makes the delete, add, play and download buttons do nothing.
	 */
	private int selectOn = 0;
	/**
	 * Number of unselected rows; judgeAll uses it to tell "none selected" apart.
	 */
	private int selectOff = 0;
	/**
	 * 0 means the next select-all tap selects every row, 1 means it clears them; only the
	 * select-all branch changes it.
	 */
	private int flagAll = 0 ;
	private TextView tv_play, tv_add, tv_down, tv_del,tv_center;
	String strTitle = "";
	private ImageView img_selectAll;
	private LinearLayout ll_selectAll;
	private TextView tv_complete;
	String strActivity = "";
	String strSongSheetTitle = "";
	String strPageType = "";

	/**
	 * Action sent after a deletion when rows remain or the download tables still hold tasks.
	 */
	private static final String DOWN_BROADCASE = "android.intent.action.DOWNBROADCAST";
	/**
	 * Action sent when the last row is deleted and the download tables have no tasks left.
	 */
	private static final String DOWN_BROADCASE2 = "android.intent.action.DOWNBROADCASTCHAECK";

	/**
	 * Raw list from the "songList" extra, copied into downList by initData.
	 */
	List<DownLoadEntity> dtl = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_song_operation);
		context = this;
		// Public static handle to the current instance, replaced on every onCreate.
		intance = this;
		downloadManager = DownloadManager.getInstance(context);
		strActivity = getIntent().getStringExtra("pageActivity");

		// Unchecked cast: the extra must be a serializable List of DownLoadEntity, otherwise dtl
		// stays an empty list.
		if (getIntent().getSerializableExtra("songList") != null) {
			dtl = (List<DownLoadEntity>) getIntent().getSerializableExtra("songList");// 下载的歌曲
		}
		initView();
	}

	private void initView() {
		img_selectAll = findImageViewById(R.id.img_selectAll);
		tv_complete = findTextViewById(R.id.tv_complete);
		ll_selectAll = findLinearLayoutById(R.id.ll_selectAll);
		ib_left = (ImageView) findViewById(R.id.ib_left);
		ib_right = (ImageView) findViewById(R.id.ib_right);
		list_song = findListViewById(R.id.list_song);
		tv_play = findTextViewById(R.id.tv_play);
		tv_add = findTextViewById(R.id.tv_add);
		tv_down = findTextViewById(R.id.tv_down);
		tv_del = findTextViewById(R.id.tv_del);
		tv_center = findTextViewById(R.id.tv_center);
		tv_complete.setOnClickListener(this);
		ib_left.setOnClickListener(this);
		ib_right.setOnClickListener(this);
		ll_selectAll.setOnClickListener(this);
		tv_del.setOnClickListener(this);
		tv_add.setOnClickListener(this);
		tv_play.setOnClickListener(this);
		tv_down.setOnClickListener(this);
		adapter = new SongDownOperationAdapter(context, downList);
		list_song.setAdapter(adapter);
		list_song.setOnItemClickListener(this);
		adapter.setOnSeckillClick(this);
		// The download button is hidden here, so the tv_down branch of onClick can't be tapped
		// while it stays GONE.
		tv_down.setVisibility(View.GONE);
		tv_center.setText("我的下载");
		initData();
	}


	private void initData() {
		// Appends rather than replaces, which is only correct because initData runs once, from
		// initView.
		downList.addAll(dtl);
		adapter.notifyDataSetChanged();
		downloadManager = DownloadManager.getInstance(context);
		tv_del.setVisibility(View.VISIBLE);
		strPageType = "MyDownLoadAc";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();


	}

	/**
	 * typeTag 1 styles the toolbar for "nothing selected"; any other value styles it for "at least
	 * one selected".
	 */
	private void changeColor(int typeTag){
		if(typeTag == 1){
			tv_down.setTextColor(context.getResources().getColor(R.color.rankingAuthorName));
			tv_del.setTextColor(context.getResources().getColor(R.color.rankingAuthorName));
			tv_add.setTextColor(context.getResources().getColor(R.color.rankingAuthorName));
			tv_play.setTextColor(context.getResources().getColor(R.color.rankingAuthorName));
			tv_down.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_download_c, 0, 0);
			tv_del.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_del_active, 0, 0);
			tv_add.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_add_b, 0, 0);
			tv_play.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_play_actives, 0, 0);
		}else{
			tv_del.setTextColor(context.getResources().getColor(R.color.rankingText_color));
			tv_down.setTextColor(context.getResources().getColor(R.color.rankingText_color));
			tv_add.setTextColor(context.getResources().getColor(R.color.rankingText_color));
			tv_play.setTextColor(context.getResources().getColor(R.color.rankingText_color));
			tv_down.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_download_cc, 0, 0);
			tv_del.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_del_active_c, 0, 0);
			tv_add.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.btn_add_active, 0, 0);
			tv_play.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_play_active, 0, 0);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_del:// 删除
				if(selectOn != 0){
						// Cleared here and again in delOperation, so a cancelled dialog never
						// leaves stale survivors.
						addDelList.clear();

				// The delete runs only from the dialog's first button; autoHide closes the dialog
				// after a button press.
				buttonDialog = new ThreeButtonCleanDialog(context)
						.setTwoButtonText("确定要删除此歌曲")
						.setFirstButtonText("删除")

						.setBtn1Listener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								delOperation();
							}
						}).autoHide();
				buttonDialog.show();
			}
				break;
			case R.id.tv_down:// 下载
//				===先检查是否登录
				if (!Util.toLogin(context)) return;
				if (selectOn != 0) {
					List<SongEntity> newList = new ArrayList<>();
					for (int i = 0; i < downList.size(); i++) {
						SongEntity entity = new SongEntity();
						if (downList.get(i).isSelected) {
							entity.songTitle = downList.get(i).fileName;
							entity.songId = downList.get(i).songId;
							entity.songSinger = downList.get(i).songSinger;
							newList.add(entity);
						}
					}
					String type = NetUtils.getNetworkTypeName(context);
					// Only the exact network name "wifi" downloads at once; any other type shows a
					// confirm dialog that posts message 18 to handler.
					if ("wifi".equals(type)) {
						App.toast("该歌曲添加到下载列表中");
						List<SongEntity> newListisNotExist = new ArrayList<>();
						MusicDB mMusicDatabase = MusicDB.getInstance(context);
						SQLiteDatabase db = mMusicDatabase.getReadableDatabase();
						// Ids recorded in downfile_info; a song listed here is downloaded again
						// only if its file is missing.
						Cursor cursor = db.rawQuery("select song_id from downfile_info", null);//ids 下载完成的，也是不允许重新下载的
						List<String> songidlist = new ArrayList<>();
						if (cursor.moveToFirst()) {
							do {
								String song_id = cursor.getString(cursor.getColumnIndex("song_id"));
								songidlist.add(song_id);
							} while (cursor.moveToNext());
						}
						cursor.close();
						for (SongEntity songEntity : newList) {
							// File name is title_singer, trimmed, with "/" turned into "_" and cut
							// to 100 bytes; title "A/B" and singer "C" give "A_B_C".
							String path = Util.subStringByBytes((songEntity.songTitle+"_"+songEntity.songSinger).trim().replaceAll("/", "_"), 100);
							// Queued when the id is not in downfile_info, or when it is recorded
							// but the file is not on disk.
							if(!songidlist.contains(songEntity.songId)){
								newListisNotExist.add(songEntity);

							}else if(!FileUtil.isFileHave(path)){
								newListisNotExist.add(songEntity);
							}
						}
						// Each queued song is reported to the server one by one, then the whole
						// batch is handed to Down on a worker thread so the UI thread isn't
						// blocked.
						for(SongEntity se:newListisNotExist){
							downLoadList(se.songId);
						}
						if (newListisNotExist.size() > 0) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									Down.downLoadList(context, newListisNotExist);
								}
							}).start();
						}



					} else {
						UtilDialog.dialogTwoBtnOneMsg(context, "正在使用2G/3G/4G网络，如果继续下载将会消耗流量", "继续下载", "取消", handler, 18);
					}
				}
				break;
			case R.id.tv_add:// 添加
				if (selectOn != 0) {
					strSelectSongId = "";
					for (int i = 0; i < downList.size(); i++) {
						if (downList.get(i).isSelected) {
							strSelectSongId += downList.get(i).songId + ",";
						}
					}
					// MyComm receives the id list and page type and reports back through handler.
					comment = new MyComm(context, strSelectSongId, strPageType, handler);//歌单编辑提交Id及类型
					comment.getMySonglist();
				}
				break;
			case R.id.tv_play:// 播放
				if (selectOn != 0) {
					List<SongEntity> songLists = new ArrayList<>();
					for (int i = 0; i < downList.size(); i++) {
						SongEntity entity = new SongEntity();
						if (downList.get(i).isSelected) {
							entity.songTitle = downList.get(i).fileName;
							entity.songId = downList.get(i).songId;
							entity.songSinger = downList.get(i).songSinger;
							songLists.add(entity);
						}
					}
					if (MusicPlayer.playAddNextPlayList(context, songLists) == 3) {// 3:添加到下一首播放
						dialogToast("已添加到下一首播放");
					}
				}
				break;
			case R.id.ib_left:
				finish();
				break;
			case R.id.ib_right:
				Intent intent = new Intent(context, PlayAc.class);
				startActivity(intent);
				break;
			case R.id.ll_selectAll:
				// flagAll chooses the direction; after selecting all, selectOn equals the list
				// size and selectOff is 0.
				if(flagAll ==0){
					img_selectAll
							.setImageResource(R.drawable.ranking_on);
					for(int i=0;i<downList.size();i++){
						downList.get(i).isSelected = true;
						strSelectSongId = downList.get(i).songId+","	;
					}
					adapter.notifyDataSetChanged();
					flagAll = 1;
					selectOn = downList.size();
					selectOff = downList.size() - selectOn;
					changeColor(2);
					break;
				}else{
					img_selectAll
							.setImageResource(R.drawable.ranking_off);
					for(int i=0;i<downList.size();i++){
						downList.get(i).isSelected = false;
					}
					adapter.notifyDataSetChanged();
					strSelectSongId = "";
					flagAll = 0;
					selectOn = 0;
					selectOff = downList.size() - selectOn;
					// 1 restores the "nothing selected" toolbar look.
					changeColor(1);
				}
				break;
			case R.id.tv_complete:
				finish();
				break;
			default:
				break;
		}
	}
	//下载列表
	public void downLoadList(String songId){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("songId", songId);
		if (App.getInstance().getUser_2() != null) {//不登录也可以下载
			map.put("userId", App.getInstance().getUser_2().userId);
		}
		UserManager.getInstance().downLoadList(context, map,
				new ServiceCallback<StringResult>() {
					@Override
					public void done(int what, StringResult obj, String htmlStr) {
					}

					@Override
					public void error(String msg) {
						App.toast(msg);
					}
				});
	}

	MyComm comment;

	MoreSongDialog dialog;
	private DownloadManager downloadManager;
	private ThreeButtonCleanDialog buttonDialog;

	public static SongOperationMyDownAc intance;

	/**
	 * Filled by delOperation with the unselected rows, which become the new downList in
	 * refreshData.
	 */
	List<DownLoadEntity> addDelList = new ArrayList<>();//未删除的数据
	/**
	 * For each selected row, cancels its task by id and deletes the file named from fileName and
	 * songSinger, with "/" replaced in each part separately and no trim, then cut to 100 bytes;
	 * rows with a null name or singer keep their file.
	 */
	private void delOperation(){
		addDelList.clear();
			for(int i=0;i<downList.size();i++){
				if(downList.get(i).isSelected) {
					downloadManager = DownloadManager.getInstance(context);
					downloadManager.cancel(downList.get(i).id);

					if(downList.get(i).fileName!=null  && downList.get(i).songSinger!=null){
						String infoss = (downList.get(i).fileName).replaceAll("/", "_") +"_"+(downList.get(i).songSinger).replaceAll("/", "_");
						String infosForbf2 = Util.subStringByBytes(infoss, 100);
						FileOperateDemo.deleteFile(infosForbf2);
					}
				}else{
					addDelList.add(downList.get(i));
				}
			}

		// The toast is shown after the loop whatever the cancels and deletes did.
		dialogToast("删除成功");
		refreshData();

	}


	/**
	 * Rebuilds downList from addDelList and resets selectOn. With rows left it broadcasts and
	 * refreshes the list; with none left it checks the download tables, sends the matching
	 * broadcast and closes the screen.
	 */
	private void refreshData() {
		selectOn = 0;

		downList.clear();
		if (addDelList.size() > 0) {
			downList.addAll(addDelList);
			Intent intent = new Intent(DOWN_BROADCASE);
			sendBroadcast(intent);
		}

		if(downList.size() == 0){
			if (getCompletedData()) {
				Intent intent = new Intent(DOWN_BROADCASE);
				sendBroadcast(intent);
			} else {
				Intent intent = new Intent(DOWN_BROADCASE2);
				sendBroadcast(intent);
			}
			finish();
		}else{
			adapter.notifyDataSetChanged();

		}
	}

	/**
	 * Row position from the last adapter button callback; handler cases 10018 and the share cases
	 * read it, and it stays -1 until onSeckillClick runs.
	 */
	private int index = -1;
	/**
	 * True when either the downloading or the completed task table holds at least one task; a null
	 * result from either load counts as empty.
	 */
	public Boolean getCompletedData() {
		List<DownloadTask> listA =   (ArrayList)downloadManager.loadDownloadingTaskFromDB();
		if (listA == null){
			listA = new ArrayList<>();
		}
		List<DownloadTask> listB =  (ArrayList)downloadManager.loadDownloadCompletedTaskFromDB();

		if (listB== null){
			listB= new ArrayList<>();
		}
		if (listA.size()==0 && listB.size()==0){
			return false;
		}

		return  true;
	}
	/**
	 * Receives result codes from dialogs and helpers: 10015 to 10017 refresh, 10018 deletes one
	 * row, 10001 to 10006 share, and 18 confirms a download over mobile data.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case 10015:

					refreshData();
					break;
				case 10016:

					refreshData();
					break;
				case 10017:
					refreshData();
					break;
				case 10018:
					downloadManager = DownloadManager.getInstance(context);
					// Single-row delete of the entry at index, using the same cancel and file-name
					// steps as delOperation.
					downloadManager.cancel(downList.get(index).id);
					if(downList.get(index).fileName!=null  && downList.get(index).songSinger!=null){
						String infoss = (downList.get(index).fileName).replaceAll("/", "_") +"_"+(downList.get(index).songSinger).replaceAll("/", "_");
						String infosForbf2 = Util.subStringByBytes(infoss, 100);

						FileOperateDemo.deleteFile(infosForbf2);
					}

					// Removes the row only when the list is not empty; when the list becomes empty
					// it broadcasts and closes the screen.
					if (downList.size() > 0) {
						downList.remove(index);
						adapter.notifyDataSetChanged();
					}
					if (downList.size() == 0) {// 下载列表已清空
						Intent intent = new Intent(DOWN_BROADCASE);
						sendBroadcast(intent);

						finish();
					}

					break;


				// Fetches the song info with tagType 0 (no dialog), then shares the entity field;
				// case 10005 shares the entity without fetching again.
				case 10001:
					getCurrentMusicInfo(downList.get(index).songId, 0);
					share.shareInfo(2,entity, null);
					break;
				case 10002:
					getCurrentMusicInfo(downList.get(index).songId, 0);
					share.shareInfo(1,entity, null);
					break;
				case 10003:
					getCurrentMusicInfo(downList.get(index).songId, 0);
					share.shareInfo(4,entity, null);
					break;
				case 10004:
					getCurrentMusicInfo(downList.get(index).songId, 0);
					share.shareInfo(5,entity, null);
					break;
				case 10005:
					share.shareInfo(6,entity, null);
					break;
				case 10006:
					getCurrentMusicInfo(downList.get(index).songId, 0);
					share.shareInfo(3,entity, null);
					break;



				// Mobile-network path after the user confirms: the whole selection goes to Down
				// with no downfile_info check and no per-song server report, then control falls
				// into default.
				case 18://下载列表
					App.toast("该歌曲添加到下载列表中");
					List<SongEntity> newList = new ArrayList<>();
					for (int i = 0; i < downList.size(); i++) {
						SongEntity entity = new SongEntity();
						if (downList.get(i).isSelected) {
							entity.songTitle = downList.get(i).fileName;
							entity.songId = downList.get(i).songId;
							entity.songSinger = downList.get(i).songSinger;

							newList.add(entity);
						}
					}
					new Thread(new Runnable() {
						@Override
						public void run() {

							Down.downLoadList(context, newList);
						}
					}).start();
				default:
					break;
			}
		}
	};

	/**
	 * Recounts selection from the flags. With 3 rows and 2 selected: selectOn 2, selectOff 1, icon
	 * off, active toolbar. With 0 selected the toolbar is first set active and then switched back
	 * to the inactive look.
	 */
	private void judgeAll() {
		selectOff = 0;
		selectOn = 0;
		for(int i=0;i<downList.size();i++){
			if(downList.get(i).isSelected){
				selectOn = selectOn +1;
			}else {
				selectOff = selectOff + 1;
			}
		}
		if (selectOn == downList.size()) {
			img_selectAll.setImageResource(R.drawable.ranking_on);
		} else {
			// Reached only when some row is not selected; selectOff below the size means at least
			// one row is selected.
			if (selectOff < downList.size()) {
				img_selectAll.setImageResource(R.drawable.ranking_off);
			}
		}
		changeColor(2);
		if (selectOff == downList.size()) {
			changeColor(1);
		}

	}

	@Override
	public void onSeckillClick(int position, String tag) {
		index = position;
		if ("1".equals(tag)) {
			if(downList.get(position).isSelected ){
				downList.get(position).isSelected = false;
			}else{
				downList.get(position).isSelected = true;
			}
			for(int i =0;i<downList.size();i++){
				if(i == position){
					downList.get(i).flag = false;
				}else{
					downList.get(i).flag = true;
				}
			}
			judgeAll();
			adapter.notifyDataSetChanged();

		}
		//更多
		else if("2".equals(tag)){
			getCurrentMusicInfo(downList.get(position).songId, 1);
		}
	}




	/**
	 * A null songId does nothing. On success the fetched song is stored in entity, and with
	 * tagType 1 a MoreSongDialog wired to handler is opened; errors are ignored.
	 */
	public void getCurrentMusicInfo(String songId, final int tagType) {//tagType 为1时打开更多dialog
		if (songId != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("songId", songId + "");
			if (App.getInstance().getUser_2() != null) {
				map.put("userId", App.getInstance().getUser_2().userId);
			}
			UserManager.getInstance().getPlaySongInfo(context, map, new ServiceCallback<CommonResult<SongEntity>>() {
				@Override
				public void done(int what, CommonResult<SongEntity> obj, String htmlStr) {
					if (obj.data != null) {
						entity = obj.data;
						if(tagType ==1 ){
							dialog = new MoreSongDialog(context,entity,handler,"MyDownLoadAc");
							// Skips showing the dialog when the activity is finishing, because
							// showing a dialog on a closing window fails.
							if(!((Activity)context).isFinishing())
								dialog.show();
						}
					}
				}

				@Override
				public void error(String msg) {
				}
			});
		}
	}

	/**
	 * Last song fetched by getCurrentMusicInfo; the share cases in handler read it.
	 */
	SongEntity entity;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode,
				data);
	}





	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(downList.get(position).isSelected ){
			downList.get(position).isSelected = false;
		}else{
			downList.get(position).isSelected = true;
		}
		for(int i =0;i<downList.size();i++){
			if(i == position){
				downList.get(i).flag = false;
			}else{
				downList.get(i).flag = true;
			}
		}
		judgeAll();
		adapter.notifyDataSetChanged();

	}
}

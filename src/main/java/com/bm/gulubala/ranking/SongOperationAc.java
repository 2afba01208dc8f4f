/*
 * Shows a song list in a multi-select edit mode and runs batch actions on the ticked rows: play
 * next, add to a song sheet, download and delete. onCreate reads the pageName and pageActivity
 * extras. getData then picks either a server request or the local SQLSong table by pageActivity
 * and fills the shared lists field. setData updates the empty view, the delete button and
 * strPageType. Row taps and adapter callbacks toggle isSelected, and judgeAll recounts selectOn
 * and selectOff, which the action buttons check before doing anything. Replies from MyComm and the
 * dialogs arrive as messages on handler, which edits lists or rebuilds it from addDelList through
 * refreshData.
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
import com.bm.entity.SongEntity;
import com.bm.entity.SongSheetEntity;
import com.bm.entity.User;
import com.bm.gulubala.R;
import com.bm.gulubala.comm.MyComm;
import com.bm.gulubala.play.PlayAc;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.music.download.Down;
import com.bm.music.provider.MusicDB;
import com.bm.music.provider.MyDatabaseHelper;
import com.bm.music.provider.PlaylistsManager;
import com.bm.util.ACache;
import com.bm.util.NetUtils;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonListResult;
import com.garteren.http.result.CommonResult;
import com.garteren.tool.FileUtil;
import com.garteren.tool.Tools;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own click, row-click and adapter-callback listener, so all selection state
 * lives in the fields below and is read and written on the UI thread.
 */
public class SongOperationAc extends BaseActivity implements View.OnClickListener, SongOperationAdapter.OnSeckillClick, SongDownOperationAdapter.OnSeckillClick,
        AdapterView.OnItemClickListener {
    /**
     * 标签 公共字段
     */
    private Context context;
    /**
     * 页面标签
     */
    private TextView tv_complete, tv_center;
    /**
     * 编辑内容布局
     */
    private LinearLayout ll_selectAll, ll_not_msg;
    /**
     * 全选
     */
    private ImageView img_selectAll;
    /**
     * 返回与我的播放音乐
     */
    private ImageView ib_left, ib_right;
    /**
     * list
     */
    private ListView list_song;
    /**
     * 返回lists
     */
    private List<SongEntity> lists = new ArrayList<SongEntity>();
    /**
     * adapter
     */
    private SongOperationAdapter adapter = null;
    /**
     * 选择歌曲Id
     */
    String strSelectSongId = "";
    /**
     * Page number sent by the yztj and xgsd requests; nothing in this class changes it, so those
     * requests ask for page 1.
     */
    int pageIndex = 1;
    /**
     * 播放，增加，下载，删除点击
     */
    private TextView tv_play, tv_add, tv_down, tv_del;
    /**
     * 判断是否为全选
     */
    private int selectOn = 0;
    /**
     * Number of unticked rows, kept beside selectOn, which counts ticked rows; judgeAll and the
     * select-all toggle set both. For example, 5 rows with 2 ticked give selectOn 2 and selectOff
     * 3. tv_play, tv_add, tv_down and tv_del do nothing while selectOn is 0.
     */
    private int selectOff = 0;
    /**
     * Select-all toggle state: 0 means the next ll_selectAll click ticks every row, and 1 means it
     * clears them all. Single-row taps go through judgeAll and leave it unchanged.
     */
    private int flagAll = 0;
    /**
     * 页面名称
     */
    String strTitle = "";
    /**
     * Caller tag from the pageActivity extra. It chooses the request in getData, the delete-button
     * visibility and strPageType in setData, and the delete call in delOperation. getData calls
     * equals on it directly, so the extra must be present.
     */
    String strActivity = "";
    String strSongSheetTitle = "";
    /**
     * Page kind passed to MyComm and MoreSongDialog. Only setData assigns it, so it stays empty
     * until a load path has called setData.
     */
    String strPageType = "";
    /**
     * 存音乐集合
     */
    private Set<SongEntity> songNotSame = new HashSet();
    /**
     * 数据库实例
     */
    private MusicDB mMusicDatabase = null;
    // 删除确认对话框
    private ThreeButtonCleanDialog buttonDialog;
    /**
     * 当前点击的歌曲位置
     */
    private int index = -1;
    /**
     * Rows that survive a delete. delOperation fills it with the unticked rows, and refreshData
     * copies it back into lists once the delete reply arrives.
     */
    List<SongEntity> addDelList = new ArrayList<SongEntity>();
    /**
     * Songs queued for download. tv_down fills it from the ticked rows and the more button fills
     * it with one row; message 18 reads it on a background thread.
     */
    List<SongEntity> newList = new LinkedList();
    private Boolean flag = true;

    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static SongOperationAc intance = null;

    /**
     * dialog
     */
    MoreSongDialog dialog;

    /**
     * Holds the MyComm built for the latest add or delete request; it is given this handler for
     * its replies.
     */
    MyComm comment;

    /**
     * 响应回调
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // MyComm, MoreSongDialog, UtilDialog and noDataView all receive this handler. Cases
            // 10001 to 10006 act on the row last stored in index by onSeckillClick.
            switch (msg.what) {
                case 10001:
                    // Passes the row last opened through the more button to share.shareInfo, each
                    // case with its own type code.
                    share.shareInfo(2, lists.get(index), null);
                    break;
                case 10002:
                    share.shareInfo(1, lists.get(index), null);
                    break;
                case 10003:
                    share.shareInfo(4, lists.get(index), null);
                    break;
                case 10004:
                    share.shareInfo(5, lists.get(index), null);
                    break;
                case 10005:
                    // Besides the share call, this case puts a song page address built from the
                    // row's songId on the clipboard through Util.copy.
                    share.shareInfo(6, lists.get(index), null);
                    // 复制歌曲链接
                    String tagUrl = "http://app.example:23388/api/song/songH?songId=" + lists.get(index).songId;
                    Util.copy(context, tagUrl);
                    break;
                case 10006:
                    share.shareInfo(3, lists.get(index), null);
                    break;
                case 10011:// 成功，添加我喜欢的收藏列表中
                    // Marks the row as a favorite in memory only; the list is not redrawn here.
                    lists.get(index).favoritesStatus = "1";
                    break;
                case 10012:// 成功，删除我喜欢的收藏列表中
                    // Rebuilds addDelList as every row except the removed one, so refreshData
                    // restores exactly the remaining rows. If none remain, refreshData closes the
                    // screen.
                    if (addDelList != null && addDelList.size() > 0) {
                        addDelList.clear();
                    }
                    lists.get(index).favoritesStatus = "0";
                    lists.remove(index);
                    addDelList.addAll(lists);
                    refreshData();
                    break;
                case 10013:
                    // Only the in-memory clickStatus changes; nothing is redrawn until the next
                    // notifyDataSetChanged.
                    lists.get(index).clickStatus = "1";
                    break;
                case 10014:
                    lists.get(index).clickStatus = "0";
                    break;
                case 10015:
                    // After a batch request, refreshData clears the tick count, rebuilds lists
                    // from addDelList and finishes the activity when nothing is left.
                    refreshData();
                    break;
                case 10016:
                    refreshData();
                    break;
                case 10017:
                    refreshData();
                    break;
                // Message 18 is posted by the mobile-network confirmation dialog. This path
                // downloads newList (the selected songs, or the row whose "more" dialog asked),
                // without the already-downloaded check done on the wifi path.
                case 18:
                    App.toast("该歌曲添加到下载列表中");
                    // The download runs off the UI thread and reads newList as it stands when the
                    // thread runs.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Down.downLoadList(context, newList);
                        }
                    }).start();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views by id.
        setContentView(R.layout.ac_song_operation);
        context = SongOperationAc.this;
        // Publishes this instance through the static intance field before any data loads.
        intance = this;

        aCache = ACache.get(this);

        // strTitle may be null when the extra is missing. strActivity must be present, because
        // getData compares it with equals called on the field itself.
        strTitle = getIntent().getStringExtra("pageName");
        strActivity = getIntent().getStringExtra("pageActivity");

        // Opens the shared helper once. getSongPlayList reopens dbsql if it has been closed, and
        // onDestroy closes it.
        dbHelper = MyDatabaseHelper.getDBInstance(context);
        dbsql = dbHelper.getWritableDatabase();

        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {

        // The views looked up here are fields because setData, judgeAll and changeColor update
        // them after every load and tap.
        ll_not_msg = findLinearLayoutById(R.id.ll_not_msg);
        // 布局
        img_selectAll = findImageViewById(R.id.img_selectAll);
        tv_complete = findTextViewById(R.id.tv_complete);
        ll_selectAll = findLinearLayoutById(R.id.ll_selectAll);
        // 返回键，跳转编辑键
        ib_left = (ImageView) findViewById(R.id.ib_left);
        ib_right = (ImageView) findViewById(R.id.ib_right);
        // 列表
        list_song = findListViewById(R.id.list_song);
        // 播放，增加，下载，删除点击
        tv_play = findTextViewById(R.id.tv_play);
        tv_add = findTextViewById(R.id.tv_add);
        tv_down = findTextViewById(R.id.tv_down);
        tv_del = findTextViewById(R.id.tv_del);
        // 标题名称
        tv_center = findTextViewById(R.id.tv_center);

        tv_complete.setOnClickListener(this);
        ib_left.setOnClickListener(this);
        ib_right.setOnClickListener(this);
        ll_selectAll.setOnClickListener(this);
        tv_del.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        tv_play.setOnClickListener(this);
        tv_down.setOnClickListener(this);

        list_song.setOnItemClickListener(this);

        // lists is handed to the adapter once and afterwards changed in place, never replaced,
        // with notifyDataSetChanged following each change.
        adapter = new SongOperationAdapter(context, lists, strActivity);
        list_song.setAdapter(adapter);
        // Adapter checkbox and more-button clicks come back through onSeckillClick.
        adapter.setOnSeckillClick(this);
        tv_down.setVisibility(View.VISIBLE);
        /**
         * 判断页面setText设置页面名称
         */
        if (strTitle != "" && strTitle.length() > 0) {
            tv_center.setText(strTitle);
        }

        // Starts the load before the player-icon check below; network paths fill lists later, in
        // their callbacks.
        getData();

        /**
         * 右边点击跳转界面
         */
        ArrayList<SongEntity> pList = PlaylistsManager.getInstance(context).getMusicInfos(11L);
        // Shows the player shortcut only when PlaylistsManager returns songs for the list id
        // passed here.
        if (pList.size() == 0) {
            ib_right.setVisibility(View.GONE);
        } else {
            ib_right.setVisibility(View.VISIBLE);
        }
        // 右上角图标跳动
        Tools.startDie(context, ib_right);
    }


    /**
     * 获取网络数据
     */
    private void getData() {
        // The progress dialog shown here is hidden in each callback, or at once on the myPlay
        // path.
        showProgressDialog();
        HashMap<String, String> map = new HashMap<String, String>();
        // Two separate if chains follow. Their tags differ, so at most one load runs per call, and
        // a tag found in neither chain sends nothing.
        if ("OthersPersonAc".equals(strActivity)) {
            // 他人个人中心的歌单详情
            map.clear();
            // Requests another user's songs; isOtherUser 1 marks the request as being for someone
            // else.
            map.put("userId", getIntent().getStringExtra("userId"));
            map.put("isOtherUser", "1");
            UserManager.getInstance().getMySongLists(context, map, new ServiceCallback<CommonListResult<SongEntity>>() {
                @Override
                public void done(int what, CommonListResult<SongEntity> obj, String res) {
                    hideProgressDialog();
                    // A null data keeps the old rows, while an empty data list clears them;
                    // setData runs either way.
                    if (obj.data != null) {
                        lists.clear();
                        if (obj.data.size() > 0) {
                            lists.addAll(obj.data);
                        }
                    }
                    setData();
                }

                @Override
                public void error(String msg) {
                    dialogToast(msg);
                    hideProgressDialog();
                }
            });
        } else if (strActivity.equals("MusicListFiveFm") || strActivity.equals("MySongAc") || "likeMusic".equals(strActivity)
                || strActivity.equals("SeachAc") || strActivity.equals("MyCollectionSongAc")
                || strActivity.equals("TA的歌单") || strActivity.equals("ContainSongAc")) {
            map.clear();
            // The "" + prefix turns a missing songlistId into the text null rather than a null map
            // value.
            map.put("songlistId", "" + getIntent().getStringExtra("songlistId"));
            if (App.getInstance().getUser_2() != null) {
                map.put("userId", App.getInstance().getUser_2().userId);
            }
            showProgressDialog();
            UserManager.getInstance().getSonglistDetails(context, map, new ServiceCallback<CommonResult<SongSheetEntity>>() {
                @Override
                public void done(int what, CommonResult<SongSheetEntity> obj, String res) {
                    // Replaces the rows with the sheet's detailsList; a null data keeps the
                    // previous rows but still calls setData.
                    if (obj.data != null) {
                        lists.clear();
                        if (obj.data != null && obj.data.detailsList.size() > 0) {
                            lists.addAll(obj.data.detailsList);
                        }
                    }
                    setData();
                    hideProgressDialog();
                }

                @Override
                public void error(String msg) {
                    dialogToast(msg);
                    hideProgressDialog();
                }
            });
        } else if ("SimilarSongAc".equals(strActivity)) {
            map.clear();
            if (App.getInstance().getUser_2() != null) {
                map.put("userId", App.getInstance().getUser_2().userId);
            }
            map.put("songId", getIntent().getStringExtra("songId"));
            showProgressDialog();
            UserManager.getInstance().getAllSongLikeList(context, map, new ServiceCallback<CommonListResult<SongEntity>>() {

                @Override
                public void done(int what, CommonListResult<SongEntity> obj, String res) {
                    lists.clear();
                    // A null data is treated as an empty result.
                    if (obj.data != null && obj.data.size() > 0) {
                        lists.addAll(obj.data);
                    }
                    setData();
                    hideProgressDialog();
                }

                @Override
                public void error(String msg) {
                    hideProgressDialog();
                    dialogToast(msg);
                }
            });
        } else if (strActivity.equals("RankingListAc")) {
            map.clear();
            if (App.getInstance().getUser_2() != null) {
                map.put("userId", App.getInstance().getUser_2().userId);
            }
            map.put("type", getIntent().getStringExtra("type"));
            // original is sent as the chart sent it (RankingFm passes it only when its request has it).
            if (getIntent().getStringExtra("original") != null) {
                map.put("original", getIntent().getStringExtra("original"));
            }
            map.put("categoryId", getIntent().getStringExtra("categoryId"));
            // Only the first 50 chart entries are requested; this screen does no further paging.
            map.put("currentPage", "1");
            map.put("pageSize", "50");
            showProgressDialog();
            // This request takes RankingListAc.intance as its context instead of this activity.
            UserManager.getInstance().getRankingList(RankingListAc.intance, map, new ServiceCallback<CommonListResult<SongEntity>>() {

                @Override
                public void done(int what, CommonListResult<SongEntity> obj, String res) {
                    lists.clear();
                    if (obj.data != null && obj.data.size() > 0) {
                        lists.addAll(obj.data);
                    }
                    setData();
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
         * 获取我的作品歌单列表
         */
        if (strActivity.equals("myWork")) {
            map.clear();
            if (App.getInstance().getUser_2() != null) {
                map.put("userId", App.getInstance().getUser_2().userId);
                // isOtherUser 0 is sent only when a user is signed in, along with the userId.
                map.put("isOtherUser", "0");
            }
            UserManager.getInstance().getMySongLists(context, map, new ServiceCallback<CommonListResult<SongEntity>>() {
                @Override
                public void done(int what, CommonListResult<SongEntity> obj, String res) {
                    hideProgressDialog();
                    if (obj.data != null) {
                        lists.clear();
                        // 只添加checkCategoryId为"2"的作品到集合中
                        if (obj.data.size() > 0) {
                            // Keeps only works whose checkCategoryId is "2"; for example, three
                            // works marked 2, 1 and 2 leave two rows, in server order.
                            List<SongEntity> listTwo = new ArrayList();
                            listTwo.addAll(obj.data);

                            for (int i = 0; i < listTwo.size(); i++) {
                                if ("2".equals(listTwo.get(i).checkCategoryId)) {
                                    lists.add(listTwo.get(i));
                                }
                            }
                        }
                        setData();
                        adapter.notifyDataSetChanged();
                    }
                    isHaveData(true);
                }

                @Override
                public void error(String msg) {
                    hideProgressDialog();
                    dialogToast(msg);
                }
            });
        } else if (strActivity.equals("myCollection")) {
            map.clear();
            if (App.getInstance().getUser_2() != null) {
                map.put("userId", App.getInstance().getUser_2().userId);
            }
            // Loads the signed-in user's favorite songs; with no user, the map is sent without a
            // userId.
            UserManager.getInstance().getSongFavoritesList(context, map, new ServiceCallback<CommonListResult<SongEntity>>() {
                @Override
                public void done(int what, CommonListResult<SongEntity> obj, String res) {
                    hideProgressDialog();
                    if (obj.data != null) {
                        lists.clear();
                        if (obj.data.size() > 0) {
                            lists.addAll(obj.data);
                        }
                        setData();
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void error(String msg) {
                    hideProgressDialog();
                    dialogToast(msg);
                }
            });
            /**
             * 本地播放历史列表
             */
        } else if (strActivity.equals("myPlay")) {
            // The local history is read synchronously, so the dialog is hidden first and the rows
            // are ready before notifyDataSetChanged. setData is not called on this path; the
            // delete button is shown directly.
            hideProgressDialog();
            getSongPlayList();
            adapter.notifyDataSetChanged();
            tv_del.setVisibility(View.VISIBLE);
        } else if (strActivity.equals("yztj")) {
            // yztj requests 19 recommended songs with recommendCategoryId -1 for the current
            // pageIndex.
            final HashMap<String, String> maps = new HashMap<String, String>();
            maps.put("recommendCategoryId", "-1");
            maps.put("pageIndex", "" + pageIndex);
            maps.put("pageSize", "19");
            if (App.getInstance().getUser_2() != null) {
                maps.put("userId", App.getInstance().getUser_2().userId);
            }
            UserManager.getInstance().getRecommendSongList(context, maps, new ServiceCallback<CommonListResult<SongEntity>>() {
                @Override
                public void done(int what, CommonListResult<SongEntity> obj, String res) {
                    hideProgressDialog();
                    if (obj.data != null) {
                        lists.clear();
                        if (obj.data.size() > 0) {
                            lists.addAll(obj.data);
                        }
                        setData();
                        hideProgressDialog();
                    }
                }

                public void error(String msg) {
                    hideProgressDialog();
                    dialogToast(msg);
                }
            });
        } else if (strActivity.equals("xgsd")) {
            // xgsd requests 10 new songs with recommendCategoryId 1 for the current pageIndex.
            final HashMap<String, String> maps = new HashMap<String, String>();
            maps.put("recommendCategoryId", "1");
            maps.put("pageIndex", "" + pageIndex);
            maps.put("pageSize", "10");
            if (App.getInstance().getUser_2() != null) {
                maps.put("userId", App.getInstance().getUser_2().userId);
            }
            UserManager.getInstance().getNewSongList(context, maps, new ServiceCallback<CommonListResult<SongEntity>>() {
                @Override
                public void done(int what, CommonListResult<SongEntity> obj, String res) {
                    hideProgressDialog();
                    if (obj.data != null) {
                        lists.clear();
                        if (obj.data.size() > 0) {
                            lists.addAll(obj.data);
                        }
                        setData();
                        hideProgressDialog();
                    }
                }

                public void error(String msg) {
                    hideProgressDialog();
                    dialogToast(msg);
                }
            });
        }
    }

    ACache aCache;
    /**
     * 对数据库操作的定义
     */
    SQLiteDatabase dbsql;
    private MyDatabaseHelper dbHelper;

    /**
     * 获取本地播放列表
     */
    private void getSongPlayList() {
        // Both lists and songNotSame are cleared so a reload does not append to the previous
        // history.
        lists.clear();
        songNotSame.clear();
        User user = App.getInstance().getUser_2();
        // dbsql can be closed by onDestroy of an earlier instance through the shared helper, so it
        // is reopened before querying.
        if (!dbsql.isOpen()) {
            dbsql = dbHelper.getWritableDatabase();
        }
        // Signed-in users see history stored under their userId; otherwise the rows saved with
        // userid 0 are shown.
        if (user != null) {
            Cursor cu = dbsql.rawQuery(
                    "select distinct id,singname,singer,userid,songFileLink,downloadChecked,totalSize,uploader from SQLSong  where userid=?",
                    new String[]{user.userId});
            if (cu.moveToFirst()) {
                do {
                    SongEntity se = new SongEntity();
                    // The integer id column becomes the string songId that the play, add and
                    // delete actions send.
                    se.songId = "" + cu.getInt(cu.getColumnIndex("id"));
                    se.songTitle = cu.getString(cu.getColumnIndex("singname"));
                    se.songSinger = cu.getString(cu.getColumnIndex("singer"));
                    se.setSongFileLink(cu.getString(cu.getColumnIndex("songFileLink")));
                    se.setDownloadChecked(cu.getInt(cu.getColumnIndex("downloadChecked")));
                    se.setSongSize(cu.getInt(cu.getColumnIndex("totalSize")));
                    se.uploader = cu.getString(cu.getColumnIndex("uploader"));
                    songNotSame.add(se);
                } while (cu.moveToNext());
            }
            // Rows pass through the HashSet songNotSame before reaching lists, so their order
            // follows the set's iteration rather than the query. Duplicates are dropped only as
            // far as SongEntity's equals and hashCode treat them as equal.
            lists.addAll(songNotSame);
            cu.close();
        } else {
            Cursor cu = dbsql.rawQuery(
                    "select distinct id,singname,singer,userid,songFileLink,downloadChecked,totalSize,uploader from SQLSong  where userid=0", null);
            if (cu.moveToFirst()) {
                do {
                    SongEntity se = new SongEntity();
                    se.songId = "" + cu.getInt(cu.getColumnIndex("id"));
                    se.songTitle = cu.getString(cu.getColumnIndex("singname"));
                    se.songSinger = cu.getString(cu.getColumnIndex("singer"));
                    se.setSongFileLink(cu.getString(cu.getColumnIndex("songFileLink")));
                    se.setDownloadChecked(cu.getInt(cu.getColumnIndex("downloadChecked")));
                    se.setSongSize(cu.getInt(cu.getColumnIndex("totalSize")));
                    se.uploader = cu.getString(cu.getColumnIndex("uploader"));
                    songNotSame.add(se);
                } while (cu.moveToNext());
            }
            lists.addAll(songNotSame);
            cu.close();
        }
    }

    /**
     * 设置数据
     */
    private void setData() {
        // Redraws first, then shows the empty view and sets strPageType and delete visibility from
        // strActivity.
        adapter.notifyDataSetChanged();
        if (lists.size() == 0) {
            ll_not_msg.setVisibility(View.VISIBLE);
            noDataView(context, R.drawable.not_play_history, "暂无数据", "", handler, "0", ll_not_msg, 100);
        } else {
            ll_not_msg.setVisibility(View.GONE);
        }
        // Own-content tags show tv_del directly. For the sheet pages in the final else, delete is
        // shown only when the first row's userId matches the signed-in user.
        if ("MySongAc".equals(strActivity)) {
            tv_del.setVisibility(View.VISIBLE);
            strPageType = "MySongAc";
        } else if ("likeMusic".equals(strActivity)) {
            tv_del.setVisibility(View.VISIBLE);
            strPageType = "favorateForMe";
        } else if ("myWork".equals(strActivity)) {
            tv_del.setVisibility(View.GONE);
            strPageType = "myWork";
        } else if ("myPlay".equals(strActivity)) {
            tv_del.setVisibility(View.VISIBLE);
            strPageType = "myPlay";
        } else if ("yztj".equals(strActivity)) {
            tv_del.setVisibility(View.GONE);
            strPageType = "yztj";
        } else if ("xgsd".equals(strActivity)) {
            tv_del.setVisibility(View.GONE);
            strPageType = "xgsd";
        } else {
            if ("MyCollectionSongAc".equals(strActivity)) {//传入是我的收藏中的歌单列表
                strPageType = "MyCollectionSongAc";
            } else if ("myCollection".equals(strActivity)) {//传入是我的收藏的歌曲列表
                strPageType = "myCollection";
            } else {
                strPageType = "SongOperationAc";
            }
            //只有自己可以删除自己的歌单歌曲
            if (lists.size() > 0) {
                if (App.getInstance().getUser_2() != null&&lists.get(0).userId!=null) {
                    if (lists.get(0).userId.equals(App.getInstance().getUser_2().userId)) {
                        tv_del.setVisibility(View.VISIBLE);
                    }else{
                        tv_del.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate, then lets UMShareAPI release what it holds for
        // this activity.
        dbsql.close();
        UMShareAPI.get(this).release();
    }

    /**
     * 改变颜色
     *
     * @param typeTag 1表示没有选中歌曲，其他表示有选中歌曲
     */
    private void changeColor(int typeTag) {
        // typeTag 1 applies the idle colors and icons to all four action buttons; any other value,
        // 2 at every call here, applies the active set.
        if (typeTag == 1) {
            tv_down.setTextColor(context.getResources().getColor(R.color.rankingAuthorName));
            tv_del.setTextColor(context.getResources().getColor(R.color.rankingAuthorName));
            tv_add.setTextColor(context.getResources().getColor(R.color.rankingAuthorName));
            tv_play.setTextColor(context.getResources().getColor(R.color.rankingAuthorName));
            tv_down.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_download_c, 0, 0);
            tv_del.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_del_active, 0, 0);
            tv_add.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_add_b, 0, 0);
            tv_play.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_play_actives, 0, 0);
        } else {
            tv_del.setTextColor(context.getResources().getColor(R.color.rankingText_color));
            tv_down.setTextColor(context.getResources().getColor(R.color.rankingText_color));
            tv_add.setTextColor(context.getResources().getColor(R.color.rankingText_color));
            tv_play.setTextColor(context.getResources().getColor(R.color.rankingText_color));
            tv_down.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_download_cc, 0, 0);
            tv_del.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_del_active_c, 0, 0);
            tv_add.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_add_active, 0, 0);
            tv_play.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_play_active, 0, 0);
        }

    }

    /**
     * click 点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_left:// 返回键
                finish();
                break;
            case R.id.ib_right:// 点击跳转播放页面
                Intent intent = new Intent(context, PlayAc.class);
                startActivity(intent);
                break;
            case R.id.ll_selectAll:// 全选
                // flagAll 0 ticks every row, sets selectOn to the row count and switches the
                // buttons to active colors. flagAll 1 undoes all of that and clears
                // strSelectSongId.
                if (flagAll == 0) {
                    for (int i = 0; i < lists.size(); i++) {
                        lists.get(i).isSelected = true;
                        strSelectSongId = lists.get(i).songId + ",";
                    }
                    img_selectAll.setImageResource(R.drawable.ranking_on);
                    adapter.notifyDataSetChanged();
                    if (lists.size() == 0) {
                        ll_not_msg.setVisibility(View.VISIBLE);
                        noDataView(context, R.drawable.not_play_history, "暂无数据", "", handler, "0", ll_not_msg, 100);
                    } else {
                        ll_not_msg.setVisibility(View.GONE);
                    }
                    flagAll = 1;
                    // The counts are set directly instead of through judgeAll; for example, 8 rows
                    // give selectOn 8 and selectOff 0.
                    selectOn = lists.size();
                    selectOff = 0;
                    // 改变颜色
                    changeColor(2);
                } else if (flagAll == 1) {
                    img_selectAll.setImageResource(R.drawable.ranking_off);
                    for (int i = 0; i < lists.size(); i++) {
                        lists.get(i).isSelected = false;
                    }
                    adapter.notifyDataSetChanged();
                    if (lists.size() == 0) {
                        ll_not_msg.setVisibility(View.VISIBLE);
                        noDataView(context, R.drawable.not_play_history, "暂无数据", "", handler, "0", ll_not_msg, 100);
                    } else {
                        ll_not_msg.setVisibility(View.GONE);
                    }
                    strSelectSongId = "";
                    flagAll = 0;
                    selectOn = 0;
                    selectOff = lists.size();
                    changeColor(1);
                }
                break;
            case R.id.tv_complete:// 完成
                finish();
                break;
            case R.id.tv_play:// 播放点击
                // Collects the ticked rows in list order into songLists and passes them to
                // MusicPlayer.playAddNextPlayList. Only a return of 3 shows the toast.
                if (selectOn != 0) {
                    songLists = new ArrayList();
                    for (int i = 0; i < lists.size(); i++) {
                        if (lists.get(i).isSelected) {
                            songLists.add(lists.get(i));
                        }
                    }
                    // onClick already runs on the UI thread, so runOnUiThread executes this
                    // runnable immediately.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 添加到下一首播放
                            int code = MusicPlayer.playAddNextPlayList(SongOperationAc.this.context,
                                    songLists);
                            if (3 == code) {
                                dialogToast("已添加到下一首播放");
                            }
                        }
                    });
                }
                break;
            case R.id.tv_add:// 增加
                if (selectOn == 0) {

                } else {
                    // Builds a comma-terminated id string; for example, ticked ids 7 and 9 give
                    // "7,9,". MyComm.getMySonglist is then called with that string and
                    // strPageType.
                    strSelectSongId = "";
                    for (int i = 0; i < lists.size(); i++) {
                        if (lists.get(i).isSelected) {
                            strSelectSongId += lists.get(i).songId + ",";
                        }
                    }
                    comment = new MyComm(context, strSelectSongId, strPageType, handler);
                    comment.getMySonglist();
                }
                break;
            case R.id.tv_down:// 下载
                // 默认显示未登录状态
                if (Util.toLogin(context)) {
                    if (selectOn == 0) {
                    } else {
                        // 点击下载按钮时首先清除前一次list集合中的数据
                        if (newList.size() > 0) {
                            // newList is rebuilt on every tap so a previous selection or a
                            // more-button row is not downloaded again.
                            newList.clear();
                        }
                        for (int i = 0; i < lists.size(); i++) {
                            if (lists.get(i).isSelected) {
                                newList.add(lists.get(i));
                            }
                        }
                        final String type = NetUtils.getNetworkTypeName(context);
                        // Off wifi, a confirmation dialog posts message 18 to handler, and that
                        // path downloads newList without the existing-file check below.
                        if (!"wifi".equals(type)) {
                            // 在非wifi环境下，提示点击
                            UtilDialog.dialogTwoBtnOneMsg(context, "正在使用2G/3G/4G网络，如果继续下载将会消耗流量", "继续下载", "取消", handler, 18);
                        } else {
                            App.toast("该歌曲添加到下载列表中");
                            List<SongEntity> newListisNotExist = new ArrayList<>();
                            // On wifi, the ids already recorded in downfile_info are loaded so
                            // finished downloads can be skipped.
                            final Cursor cursor = MusicDB.getInstance(context).getReadableDatabase().rawQuery("select song_id from downfile_info", null);
                            List<String> songidlist = new ArrayList<>();
                            if (cursor.moveToFirst()) {
                                do {
                                    songidlist.add(cursor.getString(cursor.getColumnIndex("song_id")));
                                } while (cursor.moveToNext());
                            }
                            cursor.close();
                            // 只下载尚未下载过或文件已不存在的歌曲
                            for (SongEntity songEntity : newList) {
                                // Rebuilds the local file name from title and singer, trimmed,
                                // with slashes replaced by underscores and cut to 100 bytes; for
                                // example, "A/B" by "C" gives "A_B_C". A song is skipped only when
                                // its id is recorded and that file exists.
                                String path = Util.subStringByBytes((songEntity.songTitle + "_" + songEntity.songSinger).trim().replaceAll("/", "_"), 100);

                                if (songidlist.contains(songEntity.songId) && FileUtil.isFileHave(path)) {

                                } else {
                                    newListisNotExist.add(songEntity);
                                }
                            }
                            // No thread is started when every ticked song is already on disk,
                            // although the toast above has still been shown.
                            if (newListisNotExist.size() > 0){
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Down.downLoadList(context, newListisNotExist);
                                    }
                                }).start();
                            }
                        }
                    }
                }
                break;
            case R.id.tv_del:// 删除
                if (selectOn == 0) {
                } else {
                    // addDelList and strSelectSongId are reset before the dialog so delOperation
                    // starts from empty; delOperation runs only when the user taps the delete
                    // button in the dialog.
                    addDelList.clear();
                    strSelectSongId = "";
                    buttonDialog = new ThreeButtonCleanDialog(context).setTwoButtonText("确定要删除此歌曲")
                            .setFirstButtonText("删除").setBtn1Listener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    delOperation();
                                }
                            }).autoHide();
                    buttonDialog.show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 删除操作
     */
    private void delOperation() {
        // Splits lists into the ticked ids, each followed by a comma, and the unticked rows, which
        // go into addDelList. The matching MyComm call then deletes and replies through handler,
        // where refreshData shows addDelList.
        if ("myPlay".equals(strActivity)) {
            for (int i = 0; i < lists.size(); i++) {
                if (lists.get(i).isSelected) {
                    strSelectSongId += lists.get(i).songId + ",";
                } else {
                    addDelList.add(lists.get(i));
                }
            }
        } else {
            for (int i = 0; i < lists.size(); i++) {
                if (lists.get(i).isSelected) {
                    strSelectSongId += lists.get(i).songId + ",";
                } else {
                    addDelList.add(lists.get(i));
                }
            }
        }
        // Only these four tags trigger a request; for any other tag, the ids are collected but
        // nothing is sent.
        if ("MySongAc".equals(strActivity)) {
            comment = new MyComm(context, strSelectSongId, strPageType, handler);
            comment.delMySongSheetBySong();
        } else if ("likeMusic".equals(strActivity)) {
            // likeMusic passes the literal favorateForMe, the same value setData assigns to
            // strPageType for that tag.
            comment = new MyComm(context, strSelectSongId, "favorateForMe", handler);
            comment.delMySongSheetBySong();
        } else if ("myCollection".equals(strActivity)) {
            comment = new MyComm(context, strSelectSongId, strPageType, handler);
            comment.deleteMyCollection();
        } else if ("myPlay".equals(strActivity)) {
            comment = new MyComm(context, strSelectSongId, strPageType, handler);
            comment.deleteHistoryList();
        }
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Resets the tick count and replaces lists with addDelList, the rows kept by the last
        // delete or favorite removal.
        selectOn = 0;
        lists.clear();
        if (addDelList.size() > 0) {
            lists.addAll(addDelList);
        }
        if (lists.size() == 0) {
            ll_not_msg.setVisibility(View.VISIBLE);
            noDataView(context, R.drawable.not_play_history, "暂无数据", "", handler, "0", ll_not_msg, 100);
        } else {
            ll_not_msg.setVisibility(View.GONE);
        }
        // An empty result closes the activity instead of leaving an empty edit screen; otherwise
        // the list is redrawn.
        if (lists.size() == 0) {
            finish();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Ticked rows for the play action; kept as a field because the runnable in onClick reads it.
     */
    List<SongEntity> songLists;

    @Override
    public void onSeckillClick(int position, String tag) {
        // index is stored for both tags so that later share and favorite messages on handler act
        // on this row.
        index = position;
        if ("1".equals(tag)) {// tag=1表示checkbox,tag=2表示更多按钮
            if (lists.get(position).isSelected) {
                lists.get(position).isSelected = false;
            } else {
                lists.get(position).isSelected = true;
            }
            // Afterwards exactly one row, the tapped one, has flag false, and every other row has
            // flag true.
            for (int i = 0; i < lists.size(); i++) {
                if (i == position) {
                    lists.get(i).flag = false;
                } else {
                    lists.get(i).flag = true;
                }
            }
            // 判断是否都是被选中的
            judgeAll();
            adapter.notifyDataSetChanged();
            if (lists.size() == 0) {
                ll_not_msg.setVisibility(View.VISIBLE);
                noDataView(context, R.drawable.not_play_history, "暂无数据", "", handler, "0", ll_not_msg, 100);
            } else {
                ll_not_msg.setVisibility(View.GONE);
            }
        } else if ("2".equals(tag)) {
            // 非wifi下“更多”里的下载经消息18下载newList，即这一首
            newList.clear();
            newList.add(lists.get(position));
            // MoreSongDialog receives this row, the handler and strPageType.
            dialog = new MoreSongDialog(context, lists.get(position), handler, strPageType);
            /**
             * 判断页面是否正在关闭  底部弹出窗
             */
            if (!((Activity) context).isFinishing()) {
                dialog.show();
            }

        }
    }

    /**
     * 判断是否都是被选中的
     */
    private void judgeAll() {
        // Recounts from scratch. For example, with 4 rows, 4 ticked turns the select-all icon on,
        // 1 ticked turns it off, and 0 ticked also switches the buttons to idle colors. With an
        // empty list, both counts equal the size 0, so the icon shows on while the buttons go
        // idle.
        selectOff = 0;
        selectOn = 0;
        for (int i = 0; i < lists.size(); i++) {
            if (lists.get(i).isSelected) {
                selectOn++;
            } else {
                selectOff++;
            }
        }
        if (selectOn == lists.size()) {
            img_selectAll.setImageResource(R.drawable.ranking_on);
        } else if (selectOff <= lists.size()) {
            img_selectAll.setImageResource(R.drawable.ranking_off);
        }
        // The buttons are first made active, then reset to idle when no row is ticked.
        changeColor(2);
        if (selectOff == lists.size()) {
            changeColor(1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // A tap anywhere on the row toggles it the same way as the adapter's checkbox callback
        // with tag 1.
        if (lists.get(position).isSelected) {
            lists.get(position).isSelected = false;
        } else {
            lists.get(position).isSelected = true;
        }
        for (int i = 0; i < lists.size(); i++) {
            if (i == position) {
                lists.get(i).flag = false;
            } else {
                lists.get(i).flag = true;
            }
        }
        // 判断是否都是被选中的
        judgeAll();
        adapter.notifyDataSetChanged();
        if (lists.size() == 0) {
            ll_not_msg.setVisibility(View.VISIBLE);
            noDataView(context, R.drawable.not_play_history, "暂无数据", "", handler, "0", ll_not_msg, 100);
        } else {
            ll_not_msg.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the index of the third colon; for example, "a:b:c:d" gives 5. With one or two colons
     * it returns the last one found, and with none, start() throws IllegalStateException.
     */
    public static int getCharacterPosition(String string) {
        // 这里是获取":"符号的位置
        Matcher slashMatcher = Pattern.compile(":").matcher(string);
        int mIdx = 0;
        while (slashMatcher.find()) {
            mIdx++;
            // 当":"符号第三次出现的位置
            if (mIdx == 3) {
                break;
            }
        }
        return slashMatcher.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to UMShareAPI so share flows started from this screen can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Shows the songs the user has downloaded or is downloading, and lets the user play, pause,
 * resume, share or delete them. onResume posts mUpdateProgress, which calls reload() every 2.5
 * seconds. reload() reads the downloading and completed tasks off the main thread, merges them
 * into a working copy and copies that into list, which the adapter shows. onSeckillClick records
 * the tapped row in index. The handler is passed to MoreSongDialog and noDataView, and it acts on
 * that row and on entity. Polling stops in onPause and while other screens or the dialog are open,
 * and starts again after a delete or when the dialog closes.
 */
package com.bm.gulubala.mime;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.base.adapter.MyDownloadAdapter;
import com.bm.dialog.MoreSongDialog;
import com.bm.entity.DownLoadEntity;
import com.bm.entity.SongEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.bm.gulubala.ranking.SongOperationMyDownAc;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.music.download.DownloadManager;
import com.bm.music.download.DownloadStatus;
import com.bm.music.download.DownloadTask;
import com.bm.music.provider.PlaylistsManager;
import com.bm.music.util.HandlerUtil;
import com.bm.music.util.MusicUtils;
import com.bm.music.util.NetworkUtils;
import com.bm.util.FileOperateDemo;
import com.bm.util.NetUtils;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonResult;
import com.garteren.tool.FileUtil;
import com.garteren.tool.SharedPreferencesHelper;
import com.umeng.socialize.UMShareAPI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Description: 我的下载
 */
public class MyDownLoadAc extends BaseActivity implements View.OnClickListener, MyDownloadAdapter.OnSeckillClick {
    /**
     * Holds the running instance from onCreate until onDestroy, and is null at other times.
     */
    public static MyDownLoadAc intance = null;
    private Context context;
    private ImageView img_more;
    private TextView tv_count;
    private LinearLayout ll_playAll;
    private ScrollView sv;
    private MyDownloadAdapter adapter;
    private ListView list_ranking;
    private FrameLayout fl;
    /**
     * Rows shown by the adapter. initView hands this same object to the adapter, and reload()
     * refills it in place instead of replacing it.
     */
    List<DownloadTask> list = new ArrayList<>();
    /**
     * Rebuilt from list only when the more button opens the batch screen.
     */
    List<DownLoadEntity> lists = new ArrayList<>();
    /**
     * Rebuilt from newlist each time play-all is pressed.
     */
    List<SongEntity> listAllPlay = new ArrayList<>();
    private LinearLayout ll_not_msg;// 暂无数据时显示

    /**
     * Maps task id to task and is refreshed from the download manager after each reload.
     * downloadResumOrPause and the auto-resume step use it to decide whether to pause or resume.
     */
    private Map<String, DownloadTask> currentTaskList = new HashMap<>();
    DownloadManager downloadManager;
    String songIds = "";
    /**
     * The first reload result is shown at once; later results are shown 3000 ms after they arrive.
     */
    private boolean isFirst = true;
    private PlaylistsManager playlistsManager;
    /**
     * Emptied at the start of each poll and filled in onPostExecute, so it holds the last pass's
     * completed tasks followed by its downloading ones.
     */
    List<DownloadTask> newlist = new LinkedList<>();
    private ArrayList<SongEntity> pList;

    /**
     * Each run empties newlist, starts a reload and reposts itself 2500 ms later, so polling
     * continues until removeCallbacks is called. Callers remove it before posting again so that
     * only one loop runs.
     */
    public Runnable mUpdateProgress = new Runnable() {
        public void run() {
            newlist.clear();
            reload();
            HandlerUtil.getInstance(context).postDelayed(mUpdateProgress, 2500);
        }
    };

    /**
     * Last value read from the "fordown" preference during reload.
     */
    boolean flags = false;
    /**
     * Song info from the latest getPlaySongInfo reply. The share and flag cases act on it.
     */
    SongEntity entity;
    MoreSongDialog dialog;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Each of these share cases asks again for the info of the row at index with
                // tagType 0 and then shares entity at once. The reply arrives later, so the share
                // uses entity as it stands when the message is handled, usually the info that
                // opened the dialog.
                case 10001:
                    getCurrentMusicInfo(list.get(index).getSongId(), 0);
                    share.shareInfo(2, entity,null);
                    break;
                case 10002:
                    getCurrentMusicInfo(list.get(index).getSongId(), 0);
                    share.shareInfo(1, entity,null);
                    break;
                case 10003:
                    getCurrentMusicInfo(list.get(index).getSongId(), 0);
                    share.shareInfo(4, entity,null);
                    break;
                case 10004:
                    getCurrentMusicInfo(list.get(index).getSongId(), 0);
                    share.shareInfo(5, entity,null);
                    break;
                // Shares entity without asking for the song info again.
                case 10005:
                    share.shareInfo(6, entity,null);
                    break;
                case 10006:
                    getCurrentMusicInfo(list.get(index).getSongId(), 0);
                    share.shareInfo(3, entity,null);
                    break;

                // These four cases only change the string flags on the local entity; nothing is
                // sent from here.
                case 10011:
                    entity.favoritesStatus = "1";
                    break;
                case 10012:
                    entity.favoritesStatus = "0";
                    break;
                case 10013:
                    entity.clickStatus = "1";
                    break;
                case 10014:
                    entity.clickStatus = "0";
                    break;
                // Removes the row at index and redraws. reload starts from a copy of list, but it
                // appends every loaded task that is missing from it, so the row returns if the
                // download manager still reports it.
                case 10015:
                    list.remove(index);
                    adapter.notifyDataSetChanged();
                    break;
                case 10016:
                    list.remove(index);
                    adapter.notifyDataSetChanged();
                    break;
                // 取消下载并删除本地文件
                case 10018:
                    // Polling stops first so that no reload runs while the task is cancelled and
                    // its row removed. It restarts 10 ms later, below.
                    HandlerUtil.getInstance(context).removeCallbacks(mUpdateProgress);
                    downloadManager = DownloadManager.getInstance(context);
                    downloadManager.cancel(list.get(index).getId());

                    // Rebuilds the stored file name: title and singer have '/' replaced by '_',
                    // are joined with '_', and are cut to 100 bytes. For example, title "A/B" and
                    // singer "C" give "A_B_C". If either value is null, no file is deleted, but
                    // the task is still cancelled and the row removed.
                    if (list.get(index).getFileName() != null && list.get(index).getSongSinger() != null) {
                        String infosForbf = list.get(index).getFileName()
                                .replaceAll("/", "_");
                        String infos = infosForbf
                                + "_"
                                + list.get(index).getSongSinger()
                                .replaceAll("/", "_");
                        String infosForb = Util.subStringByBytes(infos, 100);
                        FileOperateDemo.deleteFile(infosForb);
                    }
                    list.remove(index);
                    adapter.notifyDataSetChanged();
                    HandlerUtil.getInstance(context).postDelayed(mUpdateProgress, 10);
                    break;
            }
        }

        ;
    };

    /**
     * Sets the layout and stores the instance. If READ_EXTERNAL_STORAGE is not granted, it asks
     * for it with request code 0. initView runs without waiting for the answer.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.ac_my_work_d);
        context = this;
        intance = this;
        playlistsManager = PlaylistsManager.getInstance(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //申请READ_EXTERNAL_STORAGE权限
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    0);//自定义的code
        }
        initView();
    }

    /**
     * When code 0 is granted, it counts the results of MusicUtils.queryMusic with argument 3 and
     * prints the count; the download list is not refreshed here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                int cloudSize = MusicUtils.queryMusic(MyDownLoadAc.this, 3).size();
                System.out.println("cloud--" + cloudSize);
            }
        }
    }

    /**
     * The right title button opens the player screen.
     */
    @Override
    public void ibClickRight() {
        super.clickRight();
        Intent intents = new Intent(context, PlayAc.class);
        startActivity(intents);
    }

    /**
     * fl and the empty view stay hidden until the first reload decides which one to show. The
     * adapter gets the same list object that reload refills.
     */
    private void initView() {
        sv = (ScrollView) findViewById(R.id.sv);
        list_ranking = (ListView) findViewById(R.id.list_ranking);

        fl = (FrameLayout) findViewById(R.id.fl);
        fl.setVisibility(View.GONE);
        img_more = (ImageView) findViewById(R.id.img_more);
        tv_count = (TextView) findViewById(R.id.tv_count);
        ll_playAll = (LinearLayout) findViewById(R.id.ll_playAll);
        ll_not_msg = findLinearLayoutById(R.id.ll_not_msg);
        ll_not_msg.setVisibility(View.GONE);
        ll_playAll.setOnClickListener(this);
        img_more.setOnClickListener(this);
        adapter = new MyDownloadAdapter(context, list);
        adapter.setOnSeckillClick(this);
        list_ranking.setAdapter(adapter);
        setTitleName("我的下载");
        noDataView(context, R.drawable.nod, "暂无下载", "", handler, "0", ll_not_msg, 100);

        // 点击某一条：无网络时播放本地文件，有网络时进入播放页

        list_ranking.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // With no network, a row plays only if its downloadAuth is 1 and its local file
                // exists. With a network, the player screen opens with the song id and plays
                // nothing from here.
                if (!NetworkUtils.isConnected(context)) {
                    if (list.get(i).getDownloadAuth() == 1) {
                        String infosForbf11 = list.get(i).getFileName()
                                .replaceAll("/", "_");
                        String infos11 = infosForbf11
                                + "_"
                                + list.get(i).getSongSinger()
                                .replaceAll("/", "_");
                        // Trims the joined name and replaces '/' again before the 100-byte cut.
                        // For example, "A_B_C " becomes "A_B_C".
                        String infosForbfff = infos11.trim().replaceAll("/", "_");
                        String infos12 = Util.subStringByBytes(
                                infosForbfff, 100);
                        if (FileUtil.isFileHave(
                                infos12)) {
                            playSong(list.get(i));
                            Intent intents = new Intent(context, PlayAc.class);
                            startActivity(intents);
                        } else {
                            App.toast("歌曲文件已经删除，请重新下载");
                        }

                    } else {
                        App.toast("当前歌曲未下载完成");
                    }

                } else {
                    Intent intents = new Intent(context, PlayAc.class);
                    intents.putExtra("CurrentMusicInfo", list.get(i).getSongId());
                    startActivity(intents);
                }

            }
        });
    }

    /**
     * Empties list so that the next reload builds its order from an empty working copy, then
     * starts polling after 10 ms. onPause removes the callback, so each visit runs one loop.
     */
    @Override
    protected void onResume() {
        super.onResume();
        list.clear();
        setIbRightImg(R.drawable.music);
        HandlerUtil.getInstance(this).postDelayed(mUpdateProgress, 10);

    }

    /**
     * Loads both task sets in an AsyncTask. Only the working copy is edited in the background, and
     * list changes only in onPostExecute on the main thread.
     */
    private void reload() {
        new AsyncTask<Void, Void, Void>() {
            // Working copies: the background pass edits these, and onPostExecute copies them back
            // on the main thread.
            private List<DownloadTask> work;
            // Completed tasks, then downloading tasks, loaded in this pass.
            private final List<DownloadTask> found = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                // The copy is taken on the main thread before the background work starts, because
                // the adapter reads list.
                work = new ArrayList<>(list);
            }

            @Override
            protected Void doInBackground(Void... param) {
                downloadManager = DownloadManager.getInstance(context);
                // 正在下载
                List<DownloadTask> listA = downloadManager
                        .loadDownloadingTaskFromDB();
                // A null result from the database is treated as an empty list.
                if (listA == null) {
                    listA = new ArrayList<>();
                }
                // 已下载完成
                List<DownloadTask> listB = downloadManager
                        .loadDownloadCompletedTaskFromDB();
                if (listB == null) {
                    listB = new ArrayList<>();
                }
                try {
                    found.addAll(listB);
                    // Completed tasks are dropped from the list first and added back at the end
                    // from found, so an entry that moved from downloading to completed is not
                    // kept twice.
                    for (DownloadTask dt : listB) {
                        if (work.contains(dt)) {
                            work.remove(dt);
                        }
                    }
                    found.addAll(listA);
                    for (int i = 0; i < listA.size(); i++) {
                        // A downloading task with downloadAuth 0 is marked completed with both
                        // sizes set to 0, and keeps its place or is appended. Example: work is
                        // empty, listB = [c1], listA = [a0 with auth 0, a1 with auth 1]; then
                        // found = [c1, a0, a1], work becomes [a0], and the last loop gives [a0,
                        // c1, a1].
                        if (listA.get(i).getDownloadAuth() == 0) {
                            listA.get(i).setCompletedSize(0);
                            listA.get(i).setTotalSize(0);
                            listA.get(i).setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_COMPLETED);
                            if (!work.contains(listA.get(i))) {
                                work.add(listA.get(i));
                            }
                        } else {
                            // Tasks with download rights are taken out here and added back from
                            // found in the loop below, which puts them after the entries with no
                            // rights.
                            if (work.contains(listA.get(i))) {
                                work.remove(listA.get(i));
                            }
                        }
                    }

                    // found holds completed tasks first, then downloading ones. contains() keeps
                    // any task already in the list from being added a second time.
                    for (DownloadTask dt : found) {
                        if (!work.contains(dt)) {
                            work.add(dt);
                        }
                    }
                } catch (Exception e) {
                    // Any exception replaces the merged order with completed tasks followed by
                    // downloading ones.
                    work.clear();
                    work.addAll(listB);
                    work.addAll(listA);
                }
                String type = NetUtils
                        .getNetworkTypeName(context);
                // When "fordown" is set, it is reset to false straight away. Auto-resume therefore
                // happens at most once per setting, and only if the network type name is "wifi"
                // and something is downloading; otherwise the flag is still cleared.
                flags = SharedPreferencesHelper.getBoolean("fordown");

                // 仅在 wifi 下自动继续未完成的下载
                if (flags) {
                    SharedPreferencesHelper.saveBoolean("fordown", false);
                    if ("wifi".equals(type) && listA.size() > 0) {
                        for (DownloadTask dt : listA) {
                            // Tasks that the manager already runs and that show as completed are
                            // skipped. Every other downloading task is resumed.
                            boolean isCurrent = currentTaskList
                                    .containsKey(dt.getId());
                            if (isCurrent
                                    && dt.getDownloadStatus() == DownloadStatus.DOWNLOAD_STATUS_COMPLETED) {

                            } else {
                                downloadManager.resume(dt.getId());
                            }
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The merged result replaces the contents of list on the main thread.
                list.clear();
                list.addAll(work);
                newlist.addAll(found);
                // The first result refreshes the adapter, the count and the empty view at once.
                // Later results do the same through a new Handler after 3000 ms.
                if (isFirst) {
                    currentTaskList = downloadManager.getCurrentTaskList();
                    adapter.update(list,
                            downloadManager.getCurrentTaskList());
                    tv_count.setText("(共" + list.size() + "首)");

                    ll_playAll.setVisibility(View.VISIBLE);
                    // An empty list hides the list and fl and shows the no-data view. Otherwise
                    // the reverse happens. The play-all bar is shown in both cases.
                    if (list.size() == 0) {
                        list_ranking.setVisibility(View.GONE);
                        ll_not_msg.setVisibility(View.VISIBLE);
                        fl.setVisibility(View.GONE);
                    } else {
                        ll_not_msg.setVisibility(View.GONE);
                        list_ranking.setVisibility(View.VISIBLE);
                        fl.setVisibility(View.VISIBLE);
                    }
                    isFirst = false;
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            currentTaskList = downloadManager.getCurrentTaskList();
                            adapter.update(list, downloadManager.getCurrentTaskList());
                            tv_count.setText("(共" + list.size() + "首)");

                            ll_playAll.setVisibility(View.VISIBLE);
                            if (list.size() == 0) {
                                list_ranking.setVisibility(View.GONE);
                                ll_not_msg.setVisibility(View.VISIBLE);
                                fl.setVisibility(View.GONE);
                            } else {
                                ll_not_msg.setVisibility(View.GONE);
                                list_ranking.setVisibility(View.VISIBLE);
                                fl.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 3000);
                }
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        intance = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling while the screen is not in front. onResume starts it again.
        HandlerUtil.getInstance(context).removeCallbacks(mUpdateProgress);
    }

    /**
     * Position last reported by the adapter, read by the handler cases. It is -1 until the first
     * adapter callback.
     */
    private int index = -1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Stops polling, turns newlist into song entities (completed tasks first) and plays
            // them from position 0. The player opens only if playMusicAll returns true.
            case R.id.ll_playAll:
                HandlerUtil.getInstance(context)
                        .removeCallbacks(mUpdateProgress);
                listAllPlay.clear();
                for (DownloadTask task : newlist) {
                    SongEntity entity = new SongEntity();
                    entity.songId = task.getSongId();
                    entity.songTitle = task.getFileName();
                    entity.songSinger = task.getSongSinger();
                    listAllPlay.add(entity);
                }

                if (MusicPlayer.playMusicAll(context, null, listAllPlay, 0, -1)) {
                    Intent intent = new Intent(context, PlayAc.class);
                    startActivity(intent);
                }

                break;

            // Stops polling and passes a snapshot of list, as DownLoadEntity items, to
            // SongOperationMyDownAc along with the page name and page activity extras.
            case R.id.img_more:
                HandlerUtil.getInstance(context)
                        .removeCallbacks(mUpdateProgress);
                lists.clear();
                for (int i = 0; i < list.size(); i++) {
                    DownLoadEntity entity = new DownLoadEntity();
                    entity.songindex = list.get(i).getSongindex();
                    entity.fileName = list.get(i).getFileName();
                    entity.songId = list.get(i).getSongId();
                    entity.id = list.get(i).getId();
                    entity.songSinger = list.get(i).getSongSinger();
                    lists.add(entity);
                }

                Intent intent = new Intent(context,
                        SongOperationMyDownAc.class);
                intent.putExtra("pageName", "我的下载");
                intent.putExtra("pageActivity", "MyDownLoadAc");
                intent.putExtra("songList", (Serializable) lists);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Type 2 fetches the song info and opens the more dialog; any exception on that path is
     * ignored. Type 1 pauses or resumes. For other types only index is set.
     */
    @Override
    public void onSeckillClick(int position, int type) {
        index = position;
        if (type == 2) {/*更多*/
            try {
                getCurrentMusicInfo(list.get(position).getSongId(), 1);
            } catch (Exception e) {

            }
        } else if (type == 1) {
            downloadResumOrPause(position);
        }
    }

    /**
     * 下载或者暂停
     *
     * @param position 列表位置
     */
    private void downloadResumOrPause(int position) {
        // A completedSize of 100 is treated as finished, so nothing happens.
        if (list.get(position).getCompletedSize() == 100) {
            return;
        }

        DownloadTask task = list.get(position);
        // A task the manager is not running is resumed. A running task is paused while it is
        // downloading and resumed in any other state except completed.
        boolean isCurrent = currentTaskList.containsKey(task.getId());
        if (!isCurrent) {
            downloadManager.resume(task.getId());
        } else {
            if (task.getDownloadStatus() == DownloadStatus.DOWNLOAD_STATUS_COMPLETED) {
                // 状态为 5 时不处理
            } else{
                if (task.getDownloadStatus() == DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING) {
                    // The pause uses the manager's own task object, looked up by id, not the row
                    // from list.
                    downloadManager.pause(downloadManager.getTaskById(task.getId()));
                } else {
                    //继续下载
                    downloadManager.resume(task.getId());
                }
            }
        }
    }

    /**
     * tagType 1 opens the more-actions dialog once the info arrives and stops polling until the
     * dialog is dismissed. tagType 0 only updates entity. A null songId skips the request, and
     * errors are ignored.
     */
    public void getCurrentMusicInfo(String songId, int tagType) {
        if (songId != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("songId", "" + songId);
            // userId is added only when a user is logged in.
            if (App.getInstance().getUser_2() != null) {
                map.put("userId", App.getInstance().getUser_2().userId);
            }
            UserManager.getInstance().getPlaySongInfo(context, map,
                    new ServiceCallback<CommonResult<SongEntity>>() {
                        @Override
                        public void done(int what,
                                         CommonResult<SongEntity> obj,
                                         String res) {
                            // tagType 为 1 时弹出更多操作框
                            if (obj.data != null) {
                                MyDownLoadAc.this.entity = obj.data;
                                if (tagType == 1) {
                                    dialog = new MoreSongDialog(
                                            context, entity, handler, "MyDownLoadAc");
                                    // Polling starts again once the dialog is gone.
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface d) {
                                            HandlerUtil.getInstance(context).removeCallbacks(mUpdateProgress);
                                            HandlerUtil.getInstance(context).postDelayed(mUpdateProgress, 10);
                                        }
                                    });
                                    dialog.show();
                                    // Polling stops after the dialog is shown. The dismiss
                                    // listener removes the callback before posting it again, so
                                    // closing the dialog restarts a single loop.
                                    HandlerUtil.getInstance(context)
                                            .removeCallbacks(mUpdateProgress);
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
     * Builds a song entity from the task's id, title and singer and plays it as a single song.
     */
    private void playSong(DownloadTask task) {
        SongEntity entity = new SongEntity();
        entity.songId = task.getSongId();
        entity.songTitle = task.getFileName();
        entity.songSinger = task.getSongSinger();
        MusicPlayer.playMusicAll(context, entity, null, 0, -1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the activity result on to UMShareAPI so that share flows started from this screen
        // can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}

/*
 * Shows the list of unfinished downloads and lets the user start or pause them one at a time or
 * all together, and open a per-song menu. The list is loaded from the download database by
 * getData. A timer tick then sends messages to a main-thread handler. That handler copies progress
 * from the manager's current-task map into the listed tasks and drops any task that reaches 100
 * percent. The "isAll" preference keeps the state of the play-all button. A broadcast receiver
 * reloads the list, and menu choices come back as message codes to the handlers field.
 */
package com.bm.gulubala.mime;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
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
import com.bm.base.adapter.DownloadComimgAdapter;
import com.bm.dialog.MoreSongDialog;
import com.bm.entity.DownLoadEntity;
import com.bm.entity.SongEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.ranking.SongOperationMyDownAc;
import com.bm.music.download.DownloadManager;
import com.bm.music.download.DownloadStatus;
import com.bm.music.download.DownloadTask;
import com.bm.music.util.HandlerUtil;
import com.bm.music.util.MusicUtils;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonResult;
import com.garteren.tool.SharedPreferencesHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Inflates its own layout in the constructor, so it can be added to a parent straight after being
 * created; the Context must be an Activity because the menu code casts it to one.
 */
public class DownLoadCompletingdFm extends FrameLayout implements View.OnClickListener, DownloadComimgAdapter.OnSeckillClick {
    private Context context;
    MyBroadCast myBroadCast;
    MoreSongDialog dialog;
    TextView show_change, show_change1;
    ScrollView sv;
    DownloadComimgAdapter adapter;
    /**
     * Backing list shared with the adapter; it is changed in place and never replaced, so the
     * adapter keeps seeing the same object.
     */
    private List<DownloadTask> list = new ArrayList<>();
    private LinearLayout pause_play, ll_playAll, ll_not_msg, ll_all;
    private DownloadManager downloadManager;
    SongEntity entity;
    private ListView lv_info;
    private TextView tv_msg;
    private ImageView iv_all;
    private static final String DOWN_BROADCASE = "android.intent.action.DOWNBROADCAST";
    /**
     * Sent when a task's progress rounds to 100 percent; this view registers only for
     * DOWN_BROADCASE, not for this action.
     */
    private static final String DOWN_BROADCASE1 = "android.intent.action.DOWNBROADCASTES";
    private static final int refresh_downloadingList = 1;
    /**
     * Recreated on each getData call, so timer ticks always post to the handler made by the latest
     * load.
     */
    private Handler handlerForChange;
    /**
     * Non-null means progress ticks may be scheduled; onDetachedFromWindow cancels it and sets it
     * to null, which also stops every task already scheduled on it.
     */
    private Timer refreshTimer;
    /**
     * Snapshot of the manager's running-task map, refreshed in init and on each progress message;
     * the click handlers read it to decide between resume and pause.
     */
    private Map<String, DownloadTask> currentTaskList = new HashMap<>();
    /**
     * Holds the same task objects as list, so progress written here shows through the list;
     * completed tasks are removed from list only, not from here.
     */
    List<DownloadTask> listFor = new ArrayList<>();
    /**
     * Rebuilt on each tick with tasks whose total size is 0; if every listed task is such a task,
     * no refresh message is sent.
     */
    List<DownloadTask> listNoAuth = new ArrayList<>();
    /**
     * Static pointer to the last constructed instance, set in init.
     */
    public static DownLoadCompletingdFm instance = null;

    public DownLoadCompletingdFm(Context context) {
        super(context);
        this.context = context;
        downloadManager = DownloadManager.getInstance(context);
        init();
        myBroadCast = new MyBroadCast();
        // The receiver is registered here and stays registered until the owner calls
        // unMyregisterReceiver.
        regis();
    }

    public void regis() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DOWN_BROADCASE);
        context.registerReceiver(myBroadCast, intentFilter);
    }

    public void unMyregisterReceiver() {
        context.unregisterReceiver(myBroadCast);
    }

    /**
     * The timer made in init is still set on the first attach, so nothing is posted then. After a
     * detach has cancelled the timer and set it to null, a later attach builds a new timer and
     * starts progress ticks again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            HandlerUtil.getInstance(context).postDelayed(mUpdateProgress, 50);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Binds views, sets up the adapter and listeners, picks the start state of the play-all
     * button, then loads the data.
     */
    private void init() {
        instance = this;
        refreshTimer = new Timer();
        View view = LayoutInflater.from(context).inflate(R.layout.ac_other_download, this);
        sv = (ScrollView) view.findViewById(R.id.sv);
        ll_not_msg = (LinearLayout) view.findViewById(R.id.ll_not_msg);
        pause_play = (LinearLayout) view.findViewById(R.id.pause_play);
        show_change = (TextView) view.findViewById(R.id.show_change);//暂停
        show_change1 = (TextView) view.findViewById(R.id.show_change1);//播放
        tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        ll_all = (LinearLayout) view.findViewById(R.id.ll_all);
        lv_info = (ListView) view.findViewById(R.id.lv_info);
        iv_all = (ImageView) view.findViewById(R.id.iv_all);
        ll_playAll = (LinearLayout) view.findViewById(R.id.ll_playAll);
        adapter = new DownloadComimgAdapter(context, list);
        adapter.setOnSeckillClick(this);
        lv_info.setAdapter(adapter);
        ll_playAll.setOnClickListener(this);
        lv_info.setFocusable(false);
        currentTaskList = downloadManager.getCurrentTaskList();//下载队列中的正在下载任务
        // With no running tasks, "isAll" is true and the play label (show_change1) is shown, so
        // the next play-all press resumes everything.
        if (currentTaskList.isEmpty()) {
            SharedPreferencesHelper.saveBoolean("isAll", true);
            show_change.setVisibility(GONE);
            show_change1.setVisibility(VISIBLE);
        } else {
            SharedPreferencesHelper.saveBoolean("isAll", false);
            show_change.setVisibility(VISIBLE);
            show_change1.setVisibility(GONE);
        }
        lv_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //1人人都可以，考虑听币用户可以
                if (list.get(i).getDownloadAuth() == 1) {
                    // Only tasks with download auth 1 can be toggled; a single-item action clears
                    // "isAll", so the next play-all press takes the pause-all branch.
                    SharedPreferencesHelper.saveBoolean("isAll", false);
                    downloadResumOrPause(i);
                } else {
                    App.toast("该歌曲暂不支持下载");
                }


            }
        });
        iv_all.setOnClickListener(this);
        getData();
    }

    /**
     * Reloads tasks from the database into list and listFor, switches between the list and the "no
     * downloads" view, and makes a fresh progress handler. It also queues mUpdateProgress, which
     * schedules one more repeating tick on the current timer.
     */
    public void getData() {
        //可以为了获取部分实时状态，比如currentBytes
        HandlerUtil.getInstance(context).postDelayed(mUpdateProgress, 50);
        // listFor is cleared only together with a non-empty list, so both are refilled from the
        // same database result.
        if (list != null && list.size() > 0) {
            list.clear();
            listFor.clear();
        }
        // A null result is treated as an empty list, which leads to the "暂无下载" view.
        List<DownloadTask> lists = downloadManager.loadDownloadingTaskFromDB();
        if (lists == null) {
            lists = new ArrayList<>();
        }
        if (lists.size() > 0) {
            list.addAll(lists);
            adapter.notifyDataSetChanged();
            listFor.addAll(lists);

        }
        if (list.size() == 0) {
            ll_playAll.setVisibility(GONE);
            ll_all.setVisibility(GONE);
            ll_not_msg.setVisibility(VISIBLE);
            tv_msg.setText("暂无下载");
        } else {
            ll_playAll.setVisibility(VISIBLE);
            ll_all.setVisibility(VISIBLE);
            ll_not_msg.setVisibility(GONE);
        }
        // Created with no Looper argument, so it binds to the Looper of the thread that calls
        // getData; the timer thread only sends messages to it.
        handlerForChange = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (list.size() == 0) {
                    ll_playAll.setVisibility(GONE);
                    ll_all.setVisibility(GONE);
                    ll_not_msg.setVisibility(VISIBLE);
                    tv_msg.setText("暂无下载");
                }
                switch (msg.what) {
                    case refresh_downloadingList:
                        // Nothing is updated while the manager has no running tasks.
                        if (downloadManager.getCurrentTaskList().size() != 0) {
                            //更新数据
                            for (DownloadTask dts : listFor) {
                                // Only tasks that are in the manager's running map get their
                                // completed size copied; a total size of 0 skips the percent check
                                // and avoids division by zero.
                                if (downloadManager.getCurrentTaskList().containsKey(dts.getId())) {
                                    dts.setCompletedSize(downloadManager.getCurrentTaskList().get(dts.getId()).getCompletedSize());
                                    if (dts.getTotalSize() != 0) {
                                        // Percent is rounded, so for example 995 of 1000 bytes
                                        // gives 99.5, rounded to 100, and counts as complete,
                                        // while 994 gives 99.4, rounded to 99.
                                        if (Math.round((float) dts.getCompletedSize() / dts.getTotalSize() * 100) >= 100) {
                                            Intent broadcast = new Intent(DOWN_BROADCASE1);
                                            context.sendBroadcast(broadcast);
                                            list.remove(dts);
                                            // The task is removed from list and from the manager's
                                            // running map, but it stays in listFor, so later ticks
                                            // still visit it.
                                            downloadManager.getCurrentTaskList().remove(dts.getId());
                                            dts.setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_COMPLETED);
                                        } else {
                                            dts.setDownloadStatus(2);
                                        }
                                    }
                                    // Re-reading the map keeps the field in step with the removals
                                    // above before the adapter is updated.
                                    currentTaskList = downloadManager.getCurrentTaskList();
                                    adapter.update(list, currentTaskList);
                                }
                            }
                            break;
                        }
                }

            }
        };

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Play-all works as a toggle driven by "isAll": true resumes every task and sets it to
            // false, false pauses every running task and sets it to true.
            case R.id.ll_playAll:
                if (SharedPreferencesHelper.getBoolean("isAll")) {
                    SharedPreferencesHelper.saveBoolean("isAll", false);
                    show_change.setVisibility(VISIBLE);
                    show_change1.setVisibility(GONE);
                    for (DownloadTask dt : list) {
                        //1没有totalSize的，不让下载
                        if (dt.getTotalSize() != 0) {
                            // Tasks with a total size of 0 are never resumed here. A running task
                            // is skipped only when it is already marked completed, and every other
                            // task is resumed.
                            boolean isCurrent = currentTaskList.containsKey(dt.getId());//正在下载队列
                            if (isCurrent) {//判断正在下载的任务中是否已经暂停,true表示仍旧在正在下载
                                if (dt.getDownloadStatus() == DownloadStatus.DOWNLOAD_STATUS_COMPLETED) {
                                    continue;
                                } else {
                                    downloadManager.resume(dt.getId());
                                    adapter.update(list, downloadManager.getCurrentTaskList());
                                }
                            } else {
                                downloadManager.resume(dt.getId());
                                adapter.update(list, downloadManager.getCurrentTaskList());

                            }
                        }
                    }
                } else {
                    SharedPreferencesHelper.saveBoolean("isAll", true);
                    show_change.setVisibility(GONE);
                    show_change1.setVisibility(VISIBLE);
                    for (DownloadTask task : list) {
                        //监测是否正在下载中，如果是正在下载则暂停，不是则不处理
                        boolean isCurrent = downloadManager.getCurrentTaskList().containsKey(task.getId());
                        // Only tasks present in the manager's running map are paused; the others
                        // are left as they are.
                        if (isCurrent) {
                            downloadManager.pause(downloadManager.getTaskById(task.getId()));
                        }
                    }
                }
                break;
            case R.id.iv_all:
                // The shared lists field is cleared and rebuilt from the current list each time,
                // so the next screen gets a fresh copy of the song fields.
                lists.clear();
                for (int i = 0; i < list.size(); i++) {
                    DownLoadEntity entitys = new DownLoadEntity();
                    entitys.songindex = list.get(i).getSongindex();
                    entitys.fileName = list.get(i).getFileName();
                    entitys.songId = list.get(i).getSongId();
                    entitys.id = list.get(i).getId();
                    entitys.songSinger = list.get(i).getSongSinger();
                    lists.add(entitys);
                }
                Intent intent = new Intent(context, SongOperationMyDownAc.class);
                intent.putExtra("pageName", "我的下载");
                intent.putExtra("pageActivity", "MyDownLoadAc");
                // Passed as a Serializable extra, so DownLoadEntity must be serializable for the
                // intent to carry it.
                intent.putExtra("songList", (Serializable) lists);
                context.startActivity(intent);
                break;
        }
    }

    /**
     * Schedules a repeating task on refreshTimer that runs at once and then every 1000 ms. It
     * returns without scheduling when the timer has been cancelled and set to null.
     */
    public Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            if (refreshTimer == null) {
                return;
            }
            refreshTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    //进度条
                    if (list.size() > 0) {
                        listNoAuth.clear();
                        // Iterates over a copy so the timer thread does not walk list while the
                        // main thread removes items from it.
                        for (DownloadTask dt : new ArrayList<>(list)) {
                            if (dt.getTotalSize() == 0) {
                                listNoAuth.add(dt);
                            }
                        }
                    }
                    // A refresh is posted only when at least one listed task has a known total
                    // size.
                    if ((list.size() > 0) && (list.size() != listNoAuth.size())) {
                        handlerForChange.sendMessage(handlerForChange.obtainMessage(refresh_downloadingList));
                    }
                }
            }, 0, 1000);
        }
    };

    /**
     * Toggles one task. A task outside the running map is resumed, a downloading task is paused,
     * and any other task that is not completed is resumed. The adapter is refreshed with the
     * manager's current map after each change.
     */
    private void downloadResumOrPause(int position) {
        //下载完成的不进行操作
        if (list.get(position).getCompletedSize() != 100) {
            // A task whose completed size is 100 is left alone.
            DownloadTask task = list.get(position);
            boolean isCurrent = currentTaskList.containsKey(task.getId());

            // Membership is checked against the cached currentTaskList field, which is refreshed
            // only by init and by progress messages.
            if (!isCurrent) {//没有在下载队列中，点击开始下载
                downloadManager.resume(task.getId());
                adapter.update(list, downloadManager.getCurrentTaskList());
            } else if (task.getDownloadStatus() != DownloadStatus.DOWNLOAD_STATUS_COMPLETED) {//正在下载队列中且未下载完成
                if (task.getDownloadStatus() == DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING) {//点击暂停
                    downloadManager.pause(downloadManager.getTaskById(task.getId()));
                    adapter.update(list, downloadManager.getCurrentTaskList());
                } else {//点击开始
                    downloadManager.resume(task.getId());
                    adapter.update(list, downloadManager.getCurrentTaskList());
                }
            }
        }
    }

    //操作菜单

    public void getCurrentMusicInfo(String songId, int tagType) {
        // A null songId does nothing; userId is sent only when a user is logged in.
        if (songId != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("songId", songId + "");
            if (App.getInstance().getUser_2() != null) {
                map.put("userId", App.getInstance().getUser_2().userId);
            }
            // The answer arrives later in the callback and replaces entity; errors are ignored, so
            // entity keeps its old value.
            UserManager.getInstance().getPlaySongInfo(context, map, new ServiceCallback<CommonResult<SongEntity>>() {
                @Override
                public void done(int i, CommonResult<SongEntity> mCommonResult, String s) {
                    if (mCommonResult.data != null) {
                        entity = mCommonResult.data;
                        // tagType 1 opens the more-actions dialog with handlers as its callback,
                        // while 0 only refreshes entity.
                        if (tagType == 1) {
                            dialog = new MoreSongDialog(context, entity, handlers, "MyDownLoadAc");
                            // The dialog is not shown once the Activity is finishing, which keeps
                            // it off a closing window.
                            if (!((Activity) context).isFinishing()) {
                                dialog.show();
                            }
                        }
                    }
                }

                @Override
                public void error(String s) {
                }
            });
        }
    }

    //更多操作弹窗回传的消息
    private Handler handlers = new Handler() {
        // Receives choices from MoreSongDialog and acts on the row stored in index by
        // onSeckillClick.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Codes 10001 to 10006 start a new info request and share through MyDownloadAcNew
                // with the entity already stored, because the request finishes later.
                case 10001:
                    getCurrentMusicInfo(list.get(index).getSongId(), 0);
                    ((MyDownloadAcNew) MyDownloadAcNew.intance).share.shareInfo(2, entity, null);
                    break;
                case 10002:
                    getCurrentMusicInfo(list.get(index).getSongId(), 0);
                    ((MyDownloadAcNew) MyDownloadAcNew.intance).share.shareInfo(1, entity, null);
                    break;
                case 10003:
                    getCurrentMusicInfo(list.get(index).getSongId(), 0);
                    ((MyDownloadAcNew) MyDownloadAcNew.intance).share.shareInfo(4, entity, null);
                    break;
                case 10004:
                    getCurrentMusicInfo(list.get(index).getSongId(), 0);
                    ((MyDownloadAcNew) MyDownloadAcNew.intance).share.shareInfo(5, entity, null);
                    break;
                case 10005:
                    getCurrentMusicInfo(list.get(index).getSongId(), 0);
                    ((MyDownloadAcNew) MyDownloadAcNew.intance).share.shareInfo(6, entity, null);
                    break;
                case 10006:
                    getCurrentMusicInfo(list.get(index).getSongId(), 0);
                    ((MyDownloadAcNew) MyDownloadAcNew.intance).share.shareInfo(3, entity, null);
                    break;
                // Codes 10011 to 10014 only change the status strings on the local entity.
                case 10011:
                    entity.favoritesStatus = "1";
                    //删除收藏
                    break;
                case 10012:
                    entity.favoritesStatus = "0";
                    //添加收藏
                    break;
                case 10013://取消点赞
                    entity.clickStatus = "1";
                    break;
                case 10014:
                    entity.clickStatus = "0";
                    //点赞
                    break;
                // Codes 10015 and 10016 only take the row out of the list; the download manager is
                // not called.
                case 10015://取消下载
                    list.remove(index);
                    adapter.notifyDataSetChanged();
                    break;
                case 10016://删除
                    list.remove(index);
                    adapter.notifyDataSetChanged();
                    break;
                // Cancels the download and deletes its file, then removes the row and updates the
                // empty-state view.
                case 10018://删除
                    downloadManager = DownloadManager.getInstance(context);
                    downloadManager.cancel(list.get(index).getId());//文件下载的id
                    // The file name joins the song name and singer with "_", after each "/" is
                    // turned into "_", so a name "A/B" by singer "C" becomes "A_B_C".
                    if (list != null && list.size() > 0 && list.get(index).getFileName() != null && list.get(index).getSongSinger() != null) {
                        MusicUtils.delFile(list.get(index).getFileName().replaceAll("/", "_") + "_" + list.get(index).getSongSinger().replaceAll("/", "_"));
                    }
                    list.remove(index);
                    if (list.size() == 0) {
                        ll_playAll.setVisibility(GONE);
                        ll_all.setVisibility(GONE);
                        ll_not_msg.setVisibility(VISIBLE);
                        tv_msg.setText("暂无下载");
                    } else {
                        ll_playAll.setVisibility(VISIBLE);
                        ll_all.setVisibility(VISIBLE);
                        ll_not_msg.setVisibility(GONE);
                    }
                    adapter.notifyDataSetChanged();
                    break;

            }
        }
    };
    /**
     * Reused for each launch of the song operation screen, see the iv_all branch.
     */
    List<DownLoadEntity> lists = new ArrayList<>();
    /**
     * Row that the menu acts on; it stays -1 until the adapter reports a click.
     */
    private int index = -1;

    /**
     * Every click stores the row; only type 2 also fetches song info and opens the menu, and any
     * exception from that is dropped.
     */
    @Override
    public void onSeckillClick(int position, int type) {
        index = position;
        if (type == 2) {
            try {
                getCurrentMusicInfo(list.get(position).getSongId(), 1);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Any DOWN_BROADCASE intent makes the view reload its list from the database.
     */
    class MyBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                getData();
            }
        }
    }
}

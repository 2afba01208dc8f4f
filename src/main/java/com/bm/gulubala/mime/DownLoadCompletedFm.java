/*
 * Shows the list of completed downloads, loaded from the DownloadManager database, as an
 * embeddable view with play-all, batch-edit and per-row "more" actions. The view reloads whenever
 * a "download finished" or "file deleted" broadcast arrives. Tapping a row plays the local file
 * when it exists, and otherwise opens the player by song id while online. The "more" button stores
 * the row position in index, fetches song details and opens MoreSongDialog. That dialog reports
 * back through handler with numeric codes for sharing, favourite and like flags, or removing and
 * deleting the row.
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
import com.bm.base.adapter.DownloadComAdapter;
import com.bm.dialog.MoreSongDialog;
import com.bm.entity.DownLoadEntity;
import com.bm.entity.SongEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.bm.gulubala.ranking.SongOperationMyDownAc;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.music.download.DownloadManager;
import com.bm.music.download.DownloadTask;
import com.bm.music.util.MusicUtils;
import com.bm.music.util.NetworkUtils;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonResult;
import com.garteren.tool.FileUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter row buttons call back into onSeckillClick; list clicks and the two header buttons go
 * through onClick.
 */
public class DownLoadCompletedFm extends FrameLayout implements View.OnClickListener,
        DownloadComAdapter.OnSeckillClick{
    private LinearLayout ll_not_msg;//无数据提示
    ScrollView sv;
    private TextView tv_msg;//无数据提示文字
    private LinearLayout ll_all;//全下
    private TextView tv_count;
    private ListView lv_info;
    private ImageView iv_all;//批量操作
    private LinearLayout ll_playAll;//播放全部
    LinearLayout ll_playAll1;//播放全部
    /**
     * Static reference set in init, so it always points to the most recently built instance.
     */
    public static DownLoadCompletedFm instance = null;
    /**
     * Rows shown by the adapter, which was built over this same instance; it is only cleared and
     * refilled in place, so adapter positions and list indexes stay aligned.
     */
    private List<DownloadTask> list = new ArrayList<DownloadTask>();
    /**
     * Snapshot of the rows built for the batch-edit screen, rebuilt on every tap of iv_all.
     */
    List<DownLoadEntity> lists = new ArrayList<DownLoadEntity>();
    List<SongEntity> listSongEntity = new ArrayList<SongEntity>();
    DownloadComAdapter adapter;
    private Context context;
    private DownloadManager downloadManager;
    /**
     * Both actions are handled by the same receiver, and each one triggers a full reload.
     */
    private static final String DOWN_BROADCASE="android.intent.action.DOWNBROADCAST";//下完成刷新
    private static final String DOWN_BROADCASE1="android.intent.action.DOWNBROADCASTES";//删除文件刷新
    private MyBroadCast myBroadCast;
    /**
     * Row position chosen through the "more" button; it stays -1 until then, and handler indexes
     * list with it.
     */
    private int index = -1;
    MoreSongDialog dialog;
    SongEntity entity;

    /**
     * Inflation and the first load happen before the receiver is created and registered. The owner
     * must call unRegisForComped when done with this view.
     */
    public DownLoadCompletedFm(Context cx) {
        super(cx);
        context = cx;
        init();
        myBroadCast = new MyBroadCast();
        regis();
        regises();
    }
    public  void regis() {
        // 动态注册
        IntentFilter intentFilter = new IntentFilter();
        // 下载成功
        intentFilter.addAction(DOWN_BROADCASE);
        // Registered on the context passed to the constructor, so the same context is used to
        // unregister.
        context.registerReceiver(myBroadCast, intentFilter);
    }
    public  void  regises(){
        IntentFilter intentFilter1 = new IntentFilter();
        // 删除本地下载文件
        intentFilter1.addAction(DOWN_BROADCASE1);
        context.registerReceiver(myBroadCast, intentFilter1);
    }

    /**
     * Ignores the intent's action: any non-null intent causes a reload from the database.
     */
    class MyBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {//已完成刷新
              getData();
            }
        }
    }
    public void unRegisForComped() {
        context.unregisterReceiver(myBroadCast);
    }
    /**
     * Inflates the shared layout into this FrameLayout, wires the adapter and listeners, then
     * loads the data once.
     */
    private void init() {
        instance=this;
        View view = LayoutInflater.from(context).inflate(
                R.layout.ac_other_works, this);
        ll_not_msg=(LinearLayout)view.findViewById(R.id.ll_not_msg);
        sv=(ScrollView)view.findViewById(R.id.sv);
        tv_msg=(TextView)view.findViewById(R.id.tv_msg);
        ll_all=(LinearLayout)view.findViewById(R.id.ll_all);
        tv_count=(TextView)view.findViewById(R.id.tv_count);
        lv_info=(ListView)view.findViewById(R.id.lv_info);
        iv_all=(ImageView)view.findViewById(R.id.iv_all);
        ll_playAll=(LinearLayout)view.findViewById(R.id.ll_playAll);
        ll_playAll1=(LinearLayout)view.findViewById(R.id.ll_playAll1);
        // The list is not focusable, which keeps it from taking focus from the surrounding views.
        lv_info.setFocusable(false);
        adapter = new DownloadComAdapter(context, list);

        lv_info.setAdapter(adapter);
        // 条目按钮点击回调
        adapter.setOnSeckillClick(this);
        lv_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Offline, only rows with download auth 1 may play, and only from the local file;
                // any other auth value shows a "not finished" message.
                boolean isnet= NetworkUtils.isConnected(context);
                boolean t=false;
                String path =null;
                if (isnet==false){
                    if (list.get(i).getDownloadAuth()==1){
                        // Local file name: the title with "/" replaced by "_", then "_", then the
                        // singer, trimmed, with slashes replaced again, then cut to 100 bytes. For
                        // example title "A/B" and singer "C/D" give "A_B_C_D".
                        path =  Util.subStringByBytes((list.get(i).getFileName().replaceAll("/","_") +
                                "_" + list.get(i).getSongSinger()).trim().replaceAll("/","_"), 100);
                        t= FileUtil.isFileHave(path);
                        if (t){
                            playSong(list.get(i));
                            Intent intents = new Intent(context, PlayAc.class);
                            context.startActivity(intents);
                        }
                        else{
                            App.toast("歌曲文件已经删除，请重新下载");
                        }
                    }else{
                        App.toast("当前歌曲未下载完成");
                    }
                }else{
                    // 播放下载的文件
                    path =  Util.subStringByBytes((list.get(i).getFileName().replaceAll("/","_") +
                            "_" + list.get(i).getSongSinger()).trim().replaceAll("/","_"), 100);
                    // Online, an existing local file is still preferred; otherwise the player is
                    // opened with the song id in the "CurrentMusicInfo" extra.
                    t= FileUtil.isFileHave(path);
                    if (t){
                        //播放文件
                        playSong(list.get(i));
                        Intent intents = new Intent(context, PlayAc.class);
                        context.startActivity(intents);
                    }
                    else{
                        //在线播放
                        Intent intents = new Intent(context, PlayAc.class);
                        intents.putExtra("CurrentMusicInfo",list.get(i).getSongId());
                        context.startActivity(intents);
                    }

                }

            }
        });
        ll_playAll.setOnClickListener(this);
        iv_all.setOnClickListener(this);
        getData();

    }


    /**
     * Builds a SongEntity from the task's id, title and singer and plays that single song; the
     * caller then opens the player.
     */
    private void playSong(DownloadTask downloadTask) {
        SongEntity songEntity=new SongEntity();
        songEntity.songId=downloadTask.getSongId();
        songEntity.songTitle=downloadTask.getFileName();
        songEntity.songSinger=downloadTask.getSongSinger();
            MusicPlayer.playMusicAll(context, songEntity, null, 0,-1);
    }

    // 从数据库加载已完成的下载
    public void getData() {
        // Clears and refills the shared list in place, so the adapter sees the new rows after
        // notifyDataSetChanged.
        if(list != null && list.size() > 0) {
            list.clear();
        }
        downloadManager = DownloadManager.getInstance(context);
        // This local variable shadows the batch-edit field of the same name; only the database
        // result is meant here.
        List<DownloadTask> lists = downloadManager
                .loadDownloadCompletedTaskFromDB();
            if(lists != null && lists.size() > 0) {
                list.addAll(lists);
            }
            // An empty result hides the play-all and batch headers and shows the "no downloads"
            // message.
            if (list.size()==0){
                ll_playAll.setVisibility(View.GONE);
                ll_all.setVisibility(View.GONE);
                ll_not_msg.setVisibility(View.VISIBLE);
                tv_msg.setText("暂无下载");
            }else{
                // The header shows the row count, for example 3 rows give "(共3首)".
                tv_count.setText("(共" + list.size() + "首)");
                ll_playAll.setVisibility(View.VISIBLE);
                ll_all.setVisibility(View.VISIBLE);
                ll_not_msg.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Converts every row into a SongEntity, in list order, and queues them all; the player
            // screen opens only when playMusicAll returns true.
            case R.id.ll_playAll:
                listSongEntity.clear();
                for (DownloadTask downloadTask :list ){
                    SongEntity songEntity=new SongEntity();
                    songEntity.songId=downloadTask.getSongId();
                    songEntity.songTitle=downloadTask.getFileName();
                    songEntity.songSinger=downloadTask.getSongSinger();
                    listSongEntity.add(songEntity);
                }
                boolean flag=MusicPlayer.playMusicAll(context, null, listSongEntity, 0,-1);
                if (flag==true){
                    Intent intent = new Intent(context, PlayAc.class);
                    context.startActivity(intent);
                }
                break;
            // Copies the index, title, song id, task id and singer of each row into serializable
            // entities and passes them to the batch-edit screen.
            case R.id.iv_all:
                lists.clear();
                for(int i=0;i<list.size();i++){
                    DownLoadEntity downLoadEntity=new DownLoadEntity();
                    downLoadEntity.songindex=list.get(i).getSongindex();
                    downLoadEntity.fileName=list.get(i).getFileName();
                    downLoadEntity.songId=list.get(i).getSongId();
                    downLoadEntity.id=list.get(i).getId();
                    downLoadEntity.songSinger=list.get(i).getSongSinger();
                    lists.add(downLoadEntity);
                }
                Intent intent = new Intent(context, SongOperationMyDownAc.class);
                intent.putExtra("pageName", "我的下载");
                intent.putExtra("pageActivity", "MyDownLoadAc");
                intent.putExtra("songList", (Serializable) lists);
                context.startActivity(intent);
                break;

        }
    }

    /**
     * Remembers the position for the dialog's later callbacks. Only tag 2 ("more") acts, fetching
     * the song with tagType 1 so the dialog opens; any exception from the fetch is dropped.
     */
    @Override
    public void onSeckillClick(int position, int tag) {
        index = position;
        // 显示更多
        if (tag == 2) {
            try {
                getCurrentMusicInfo(list.get(position).getSongId(), 1);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Does nothing for a null song id. The user id is sent only when a user is logged in. The
     * result is stored in entity; tagType 1 also opens the dialog, while 0 only refreshes entity.
     */
    public void getCurrentMusicInfo(String songId,final int tagType) {

        if (songId != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("songId", "" + songId);
            if (App.getInstance().getUser_2() != null)
                map.put("userId", App.getInstance().getUser_2().userId);

            UserManager.getInstance().getPlaySongInfo(context,
                    map, new ServiceCallback<CommonResult<SongEntity>>() {
                        @Override
                        public void done(int what, CommonResult<SongEntity> obj, String res) {
                            // Callbacks with no data leave entity and the dialog unchanged, and
                            // errors are ignored.
                            if (obj.data != null) {
                                entity = obj.data;
                                if (tagType == 1) {
                                    dialog = new MoreSongDialog(
                                            context, entity, handler,"MyDownLoadAc");
                                    // Casts context to Activity, so this view must be built with
                                    // an Activity, and skips showing when that Activity is
                                    // finishing.
                                    if (!((Activity) context).isFinishing()) {
                                        dialog.show();
                                    }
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
     * Receives MoreSongDialog's result codes. In codes 10001 to 10004 and 10006, a refetch is
     * started and a share call follows right away. The fetch completes later, so that share call
     * uses the entity already stored from the dialog's fetch. The share types are 2, 1, 4, 5 and 3
     * in that order.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10001:
                    getCurrentMusicInfo(list.get(index).getSongId(), 0);
                    ((MyDownloadAcNew)MyDownloadAcNew.intance).share.shareInfo(2, entity,null);
                    break;
                case 10002:
                    getCurrentMusicInfo(list.get(index).getSongId(), 0);
                    ((MyDownloadAcNew)MyDownloadAcNew.intance).share.shareInfo(1, entity,null);
                    break;
                case 10003:
                    getCurrentMusicInfo(list.get(index).getSongId(), 0);
                    ((MyDownloadAcNew)MyDownloadAcNew.intance).share.shareInfo(4, entity,null);
                    break;
                case 10004:
                    getCurrentMusicInfo(list.get(index).getSongId(), 0);
                    ((MyDownloadAcNew)MyDownloadAcNew.intance).share.shareInfo(5, entity,null);
                    break;
                // Shares with type 6 and uses the stored entity without refetching.
                case 10005:
                    ((MyDownloadAcNew)MyDownloadAcNew.intance).share.shareInfo(6, entity,null);

                    break;
                case 10006:
                    getCurrentMusicInfo(list.get(index).getSongId(), 0);
                    ((MyDownloadAcNew)MyDownloadAcNew.intance).share.shareInfo(3, entity,null);
                    break;
                // 收藏
                case 10011:
                    // Codes 10011 to 10014 only update the cached entity's favourite and like
                    // flags, to "1" or "0".
                    entity.favoritesStatus = "1";
                    break;
                case 10012:
                    entity.favoritesStatus = "0";
                    break;
                // 点赞
                case 10013:
                    entity.clickStatus = "1";
                    break;
                case 10014:
                    entity.clickStatus = "0";
                    break;
                // Codes 10015 and 10016 drop the row from the list and redraw; the count text and
                // empty state are not updated here.
                case 10015:
                    list.remove(index);
                    adapter.notifyDataSetChanged();
                    break;
                case 10016:
                    list.remove(index);
                    adapter.notifyDataSetChanged();
                    break;
                // Cancels the task by its id, deletes the local file named title_singer (with
                // slashes replaced) when both are non-null, then removes the row. index must still
                // point at that row.
                case 10018:
                    downloadManager = DownloadManager.getInstance(context);
                    downloadManager.cancel(
                            list.get(index).getId());
                    if(list.get(index).getFileName() != null &&
                            list.get(index).getSongSinger() != null){

                        MusicUtils.delFile(list.get(index).getFileName().
                                replaceAll("/", "_")
                                + "_" + list.get(index).getSongSinger().replaceAll("/", "_"));
                    }

                    list.remove(index);
                    // Refreshes the header and empty state in the same way getData does, because
                    // the row was removed without reloading from the database.
                    if (list.size()==0){
                        ll_playAll.setVisibility(View.GONE);
                        ll_all.setVisibility(View.GONE);
                        ll_not_msg.setVisibility(View.VISIBLE);
                        tv_msg.setText("暂无下载");
                    }else{
                        tv_count.setText("(共" + list.size() + "首)");
                        ll_playAll.setVisibility(View.VISIBLE);
                        ll_all.setVisibility(View.VISIBLE);
                        ll_not_msg.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

    };

}

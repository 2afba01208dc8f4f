/*
 * Binds the playback screen's cover, title, artist, seek bar, time labels and action buttons to
 * the current song and to MusicPlayer. Song data comes in through getSongEntity, or through
 * updateName with plain names and a cover path; both write the shared songId, which is read back
 * by every server request here. Once updateProgress starts mUpdateProgress, it polls MusicPlayer
 * every 200 ms until destoryProgress removes it, moving the bar and counting listening seconds
 * toward points. Clicks go through onClick to network requests whose callbacks flip collectionFlag
 * and zanFlag and swap icons. Confirmation and share dialogs answer through the handler.
 */
package com.bm.gulubala.play;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.dialog.UtilDialog;
import com.bm.entity.SongEntity;
import com.bm.gulubala.CommentAc;
import com.bm.gulubala.R;
import com.bm.gulubala.comm.MyComm;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.music.download.Down;
import com.bm.music.lrc.LrcView;
import com.bm.music.provider.MusicDB;
import com.bm.music.util.HandlerUtil;
import com.bm.music.util.MusicUtils;
import com.bm.music.util.NetworkUtils;
import com.bm.util.NetUtils;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonResult;
import com.garteren.http.result.StringResult;
import com.garteren.tool.FileUtil;
import com.garteren.tool.SharedPreferencesHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * Wraps views found in a root view and acts as their click listener; it has no lifecycle of its
 * own, so the owner must start and stop polling with updateProgress and destoryProgress.
 */
public class LayoutHome implements View.OnClickListener {
    private ImageView iv_zhuanji,iv_share,iv_download,iv_add,iv_msg,iv_heart,iv_up;
    private TextView comment_count;
    public TextView tv_info,tv_que;
    private TextView tv_timeall,tv_timing;
    private SeekBar play_seek;
    private LinearLayout ll_comment,ll_add,ll_down,ll_share;
    private Context context;
    MyComm comment;
    private int progressSeconds;//缓冲量
    /**
     * Last cover URL loaded by updateName, with the "!w400" suffix; null until updateName loads
     * one, and compared in getSongEntity to skip reloading the same image.
     */
    private String urlCoverLink;

    /**
     * Keeps the context for resources, toasts, dialogs and starting activities; all lookups happen
     * at once in initView, so the view must already contain every id used there.
     */
    public LayoutHome(Context context, View view) {
        this.context=context;
        initView(view);
    }

    /**
     * Finds each widget, sizes the cover, places the seek bar, then seeds the bar from the
     * player's current position so it is right before the first poll.
     */
    private void initView(View v) {
        iv_zhuanji= (ImageView) v.findViewById(R.id.iv_zhuanji);
        LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)iv_zhuanji.getLayoutParams();
        // Height is the first value of Util.getScreenSize minus Util.dp2px(30); e.g. if those give
        // 1080 and 90, the cover is 990 px tall.
        layoutParams.height=Util.getScreenSize(context)[0]-Util.dp2px(30,context);
        iv_zhuanji.setLayoutParams(layoutParams);
        comment_count= (TextView) v.findViewById(R.id.comment_count);

        tv_que= (TextView)v. findViewById(R.id.tv_que);
        tv_info= (TextView) v.findViewById(R.id.tv_info);
        iv_share= (ImageView) v.findViewById(R.id.iv_share);
        iv_download= (ImageView)v. findViewById(R.id.iv_download);
        iv_add= (ImageView) v.findViewById(R.id.iv_add);
        iv_msg= (ImageView) v.findViewById(R.id.iv_msg);
        iv_heart= (ImageView)v. findViewById(R.id.iv_heart);
        iv_up= (ImageView) v.findViewById(R.id.iv_up);
        tv_timeall= (TextView) v.findViewById(R.id.tv_timeall);
        tv_timing= (TextView) v.findViewById(R.id.tv_timing);
        play_seek= (SeekBar) v.findViewById(R.id.play_seek);
        ll_comment= (LinearLayout) v.findViewById(R.id.ll_comment);
        ll_add= (LinearLayout) v.findViewById(R.id.ll_add);
        ll_down= (LinearLayout)v. findViewById(R.id.ll_down);
        ll_share= (LinearLayout) v.findViewById(R.id.ll_share);
        FrameLayout.LayoutParams play_seeklayoutParams=(FrameLayout.LayoutParams)play_seek.getLayoutParams();
        // The top margin subtracts 45 dp-converted pixels from the same screen value, 15 more than
        // the cover height does.
        play_seeklayoutParams.setMargins(0,Util.getScreenSize(context)[0]-Util.dp2px(45,context),0,0);
        play_seek.setLayoutParams(play_seeklayoutParams);
        play_seek.setPadding(0,Util.dp2px(6,context),0,Util.dp2px(7,context));
        play_seek.setIndeterminate(false);
        long pos=MusicPlayer.position();
        long duration = MusicPlayer.duration();
        if (duration > 0) {
            // Scales position to the bar's range; with max 100, position 30000 and duration 120000
            // this gives 25. The duration check avoids dividing by zero before a track is loaded.
            long pos2 = play_seek.getMax() * pos / duration;
            play_seek.setProgress((int)pos2);
        }

        iv_heart.setOnClickListener(this);
        iv_up.setOnClickListener(this);
        ll_comment.setOnClickListener(this);
        ll_add.setOnClickListener(this);
        ll_down.setOnClickListener(this);
        ll_share.setOnClickListener(this);
    }
    int progress;
    /**
     * Adds progress to the secondary progress unless progress is exactly 100; at 100 it raises
     * progress by 10 and reposts itself one second later. Traced from the start value 0, the first
     * run adds 0 and does not repost.
     */
    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            if(progress != 100){
                play_seek.incrementSecondaryProgressBy(progress);
            }else{
                progress+=10;
                HandlerUtil.getInstance(context).postDelayed(runnable,1000);
            }
        }
    } ;
    //显示拖动条
    public void showSeek(){
        // Show and hide play the same alpha animation; the time labels switch at once while only
        // the bar animates.
        Animation myAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha);
        play_seek.setVisibility(View.VISIBLE);
        play_seek.startAnimation(myAnimation);
        tv_timing.setVisibility(View.VISIBLE);
        tv_timeall.setVisibility(View.VISIBLE);
    }
    //隐藏拖动条
    public void hideSeek(){
        Animation myAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha);
        // INVISIBLE rather than GONE keeps the bar's space, so the surrounding layout does not
        // shift.
        play_seek.setVisibility(View.INVISIBLE);
        play_seek.startAnimation(myAnimation);
        tv_timing.setVisibility(View.INVISIBLE);
        tv_timeall.setVisibility(View.INVISIBLE);
    }
    //更新UI
    SongEntity songEntity=new SongEntity();
    /**
     * Elapsed seconds from the last progress poll.
     */
    private long time=0;
    private MusicDB mMusicDatabase = null;
    /**
     * Title whose cover updateName loaded last; starts empty.
     */
    String trackBool="";
    /**
     * Takes the song as current, sets songId, and redraws cover, texts, heart, thumb and comment
     * count. It also resets collectionFlag and zanFlag from the entity's statuses, so onClick
     * chooses add or cancel from server data.
     */
    public void getSongEntity(SongEntity songEntity){
        this.songEntity=songEntity;
        songId=songEntity.songId;
        if(NetworkUtils.isConnected(context)){
            // A relative cover link is made absolute by adding the image host prefix; this changes
            // the passed entity itself, so later readers see the absolute link.
            if(!songEntity.songCoverLink.startsWith("http")){
                songEntity.songCoverLink="http://img.music-cdn.example/"+songEntity.songCoverLink;
            }
            // Skips the load when updateName already showed the same image: path "a.jpg" there
            // gives prefix + "a.jpg!w400", which equals songCoverLink "a.jpg" after prefixing here
            // plus "!w400".
            if(urlCoverLink!=null){
                if (!urlCoverLink.equals(songEntity.songCoverLink+"!w400")){
                    ImageLoader.getInstance().displayImage(songEntity.songCoverLink+"!w400",iv_zhuanji, App.getInstance().getSongImageOptions());
                }
            }else{
                ImageLoader.getInstance().displayImage(songEntity.songCoverLink+"!w400",iv_zhuanji, App.getInstance().getSongImageOptions());
            }
        }

        tv_que.setText(songEntity.songTitle);
        tv_info.setText(songEntity.songSinger);
        // Only the exact string "1" counts as favourited; null or any other value shows the empty
        // heart and sets collectionFlag to 0.
        if ("1".equals(songEntity.favoritesStatus)) {
            iv_heart.setImageResource(R.drawable.btn_play_heart);
            collectionFlag=1;
        } else {
            iv_heart.setImageResource(R.drawable.bo_btn_heart_m_yj);
            collectionFlag=0;
        }
        if ("1".equals(songEntity.clickStatus)) {
            iv_up.setImageResource(R.drawable.btn_thumb_up);
            zanFlag=1;
        } else {
            iv_up.setImageResource(R.drawable.bo_btn_thumb_up_i_yj);
            zanFlag=0;
        }
        if(songEntity.songCommentCount!=null){
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) comment_count.getLayoutParams();
            // The right margin shrinks as the count gets longer: 1 character 20 dp, 2 characters
            // 16 dp, anything longer 10 dp.
            if(songEntity.songCommentCount.length()==1){
                layoutParams.rightMargin = Util.dp2px(20, context);
            }else if(songEntity.songCommentCount.length()==2){
                layoutParams.rightMargin = Util.dp2px(16, context);
            }else{
                layoutParams.rightMargin = Util.dp2px(10, context);
            }
            comment_count.setLayoutParams(layoutParams);
            // A count of 999 or more gets a plus, e.g. "1200" shows "1200+"; a non-numeric count
            // throws NumberFormatException here, after the margin has already been applied.
            if(Integer.parseInt(songEntity.songCommentCount)>=999){
                comment_count.setText(songEntity.songCommentCount+"+");
            }else{
                comment_count.setText(songEntity.songCommentCount);
            }
        }else{
            // With no count the label shows 0 and the margin stays as it was.
            comment_count.setText("0");
        }
    }
    //更新总时间
    public void updateTotalTime(){
        // Duration divided by 1000 gives whole seconds, e.g. 245000 becomes 245 before formatting.
        tv_timeall.setText(MusicUtils.makeShortTimeString(context, MusicPlayer.duration() / 1000));
    }
    //更新名称
    public void updateName(String track,String artis,String path){
        if(track!=null&&artis!=null){
            tv_que.setText(track);
            tv_info.setText(artis);
        }else {
            tv_que.setText(MusicPlayer.getTrackName());
            tv_info.setText(MusicPlayer.getArtistName());
        }
        songId= SharedPreferencesHelper.getString("songIds");
        if(trackBool!=track&&track!=null){
            try{
                // Online, the cover comes from path; offline, it comes from a local png named by
                // songId, tried first in the cache pictures folder and then in the download
                // pictures folder.
                if(NetworkUtils.isConnected(context)){
                    if(path!=null){
                        // urlCoverLink records the absolute URL for getSongEntity's duplicate
                        // check. The load itself uses the same URL.
                        urlCoverLink=path.trim()+"!w400";
                        if(!urlCoverLink.startsWith("http")){
                            urlCoverLink="http://img.music-cdn.example/"+urlCoverLink;
                        }
                        ImageLoader.getInstance().displayImage(urlCoverLink,iv_zhuanji, App.getInstance().getSongImageOptions());
                    }
                }else{
                    if(FileUtil.isFileHavePicsForCache(songId)){
                        ImageLoader.getInstance().displayImage("file:///" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/gulubala/pictures/"+songId+".png",iv_zhuanji, App.getInstance().getSongImageOptions());
                    }else if( FileUtil.isFileHavePics(songId)){
                        ImageLoader.getInstance().displayImage("file:///" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/gulubala/download/pictures/"+songId+".png",iv_zhuanji, App.getInstance().getSongImageOptions());
                    }else{
                        // With neither file present, the cache path is still requested, the same
                        // as the first branch.
                        ImageLoader.getInstance().displayImage("file:///" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/gulubala/pictures/"+songId+".png",iv_zhuanji, App.getInstance().getSongImageOptions());
                    }
                }
            }catch (Exception e){
                // If anything above throws, the trimmed path plus "!w400" is loaded as given,
                // without the host prefix.
                if(path!=null){
                    ImageLoader.getInstance().displayImage(path.trim()+"!w400",iv_zhuanji, App.getInstance().getSongImageOptions());
                }
            }
            trackBool=track;
        }
    }
    /**
     * Last values polled by mUpdateProgress.
     */
    long position = 0, duration = 0;
    public void updateProgress(){
        // The first poll runs after 10 ms and then reposts itself, so each call without
        // destoryProgress in between queues one more loop.
        play_seek.postDelayed(mUpdateProgress, 10);
    }
    public void destoryProgress(){
        // Removes every pending post of mUpdateProgress, which ends the loop; without this it
        // keeps reposting after the screen is gone.
        play_seek.removeCallbacks(mUpdateProgress);
    }
    /**
     * Each run syncs the bar and elapsed label with the player, tracks elapsed seconds for points,
     * and reposts itself after 200 ms whether or not playback is running.
     */
    private Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            if(play_seek!=null){
                position = MusicPlayer.position();
                duration = MusicPlayer.duration();

                if (duration > 0) {
                    try{
                        // With max 100, position 90000 and duration 180000 this gives 50.
                        long pos = (long) play_seek.getMax() * position / duration;
                        play_seek.setProgress((int) pos);
                    }catch (Exception e){
                        play_seek.setProgress(0);
                    }
                    tv_timing.setText(MusicUtils.makeShortTimeString(context, position / 1000));
                    time=position / 1000;
                    // While the "addPoint" flag is set, every poll stores elapsed seconds under
                    // "currentTime"; once 60 seconds is reached it calls setSongIntegral a single
                    // time and clears the flag, so later polls store nothing.
                    if(SharedPreferencesHelper.getBoolean("addPoint")){
                        if(time>=60){
                            setSongIntegral();
                            SharedPreferencesHelper.saveLong("currentTime",time);
                            SharedPreferencesHelper.saveBoolean("addPoint",false);
                        }else{
                            SharedPreferencesHelper.saveLong("currentTime",time);
                        }
                    }
                }

            }

            if(MusicPlayer.isPlaying()){
                play_seek.postDelayed(mUpdateProgress, 200);
            }else{
                play_seek.postDelayed(mUpdateProgress, 200);
            }
        }
    };
    //添加积分
    public void setSongIntegral(){
        // Delegates the point count to the static PlayAc instance.
        PlayAc.intances.setSongCount();
    }
    /**
     * The lyric view follows every progress change, including those set by mUpdateProgress; only
     * user drags also seek the player and update the elapsed label.
     */
    public void setSeekBarListener(final LrcView mLrcView){
        if(play_seek!=null){

            play_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {

                    // Maps progress on a 0 to 100 scale to a player position: duration 200000 and
                    // progress 30 give 60000. This matches initView and mUpdateProgress only while
                    // the bar's max is 100.
                    long newposition = MusicPlayer.duration() * progress / 100;
                    mLrcView.seekTo((int) newposition, true, fromuser);
                    if (!fromuser) {
                        // We're not interested in programmatically generated
                        // changes
                        // to the progress bar's position.
                        return;
                    }
                    MusicPlayer.seek((int) newposition);

                    tv_timing.setText(MusicUtils.makeShortTimeString(context, newposition / 1000));
                }
            });

        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_down://下载
                if(!NetworkUtils.isConnected(context)){
                    App.toast("当前无网络，请连接网络后重试");
                }else{
                    if (Util.toLogin(context)) {
                        try{
                            if (songEntity!=null) {
                                // Only songs whose getDownloadChecked is 1 may be downloaded.
                                if(songEntity.getDownloadChecked()==1){
                                    //只有存在下载权限的歌曲才允许下载
                                    String type = NetUtils.getNetworkTypeName(context);
                                    // On anything but wifi, the user is asked to confirm after the
                                    // duplicate check below, and message 18 then starts the download.
                                    //查询数据库判断此歌曲是否已经存在下载列表中，如果存在就不再添加
                                    MusicDB mMusicDatabase = MusicDB.getInstance(context);
                                    SQLiteDatabase db = mMusicDatabase.getReadableDatabase();
                                    // Looks up the song in the local downloads table by songId; a
                                    // row alone does not block the download, the file must also
                                    // exist.
                                    Cursor cursor = db.rawQuery("select songMindes from downfile_info where songMindes=?", new String[]{songEntity.songId});
                                    if(cursor.getCount()!=0){//数据库中存在的适合判断一下本地文件系统是否存在
                                        //如果本地文件系统存在，就提示已经存在
                                        String fileName= Util.subStringByBytes((songEntity.songTitle + "_" + songEntity.songSinger).trim().replaceAll("/", "_"), 100);
                                        if(FileUtil.isFileHave(fileName)){
                                            App.toast("该歌曲已经在下载列表中存在！");
                                            cursor.close();
                                            return;
                                        }
                                        //本地文件系统不存在，重新下载
                                        //并且删除掉数据库中的记录
                                        db.execSQL("delete from  downfile_info  where songMindes=?",new String[]{songEntity.songId});
                                    }
                                    cursor.close();
                                    if(!("wifi".equals(type))){//不是WIFI
                                        UtilDialog.dialogTwoBtnOneMsg(context, "正在使用2G/3G/4G网络，如果继续下载将会消耗流量", "继续下载", "取消",handler, 18);
                                        // Returning here means nothing is registered until the
                                        // user confirms through case 18.
                                        return;
                                    }
                                    //下载到服务器
                                    downLoadList(songEntity.songId);
                                    //下载到本地
                                    App.toast("该歌曲已经添加到下载列表中");
                                    Down.downLoadInfo(context, songEntity, 0);
                                }else{
                                    App.toast("此歌曲不存在下载权限");
                                }
                            }
                        }catch (Exception e){
                            // Any exception in the download path, including database errors, ends
                            // in this one generic toast.
                            App.toast("歌曲下载出了小差，返回后重试");
                        }
                    }
                }

                break;
            case R.id.iv_heart://收藏

                if(!NetworkUtils.isConnected(context)){
                    App.toast("当前无网络，请连接网络后重试");
                }else{
                    if (Util.toLogin(context)) {
                        // collectionFlag picks add or cancel; it is set by getSongEntity and
                        // flipped only in request success callbacks, so a failed request leaves it
                        // unchanged.
                        if (collectionFlag == 0) {
                            collectionSongSheet();
                        } else {
                            cancelCollectionSongSheet();
                        }
                    }
                }

                break;
            case R.id.iv_up://赞
                if(!NetworkUtils.isConnected(context)){
                    App.toast("当前无网络，请连接网络后重试");
                }else{
                    if (Util.toLogin(context)) {
                        if (zanFlag == 0) {
                            addZan();
                        } else {
                            cancelZan();
                        }
                    }
                }
                break;
            case R.id.ll_comment://评论列表
                if(!NetworkUtils.isConnected(context)){
                    App.toast("当前无网络，请连接网络后重试");
                }else{
                    // CommentAc receives the whole entity, the fixed page type "Sing", and songId
                    // as held now, which may be the value updateName read from preferences.
                    Intent intent=new Intent(context, CommentAc.class);
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("songEntitySer",songEntity);
                    intent.putExtras(bundle);
                    intent.putExtra("pageType","Sing");
                    intent.putExtra("songId",songId);
                    context.startActivity(intent);
                }
                break;
            case R.id.ll_add://添加歌曲到歌单
                if(!NetworkUtils.isConnected(context)){
                    App.toast("当前无网络，请连接网络后重试");
                }else{
                    if (Util.toLogin(context)) {
                        // Prefers songId and falls back to the player's id when songId is null or
                        // the empty literal.
                        if(songId!=null&&songId!=""){
                            comment = new MyComm(context, songId, "PlayAc", handler);
                        }else{
                            comment = new MyComm(context, MusicPlayer.getSongId(), "PlayAc", handler);
                        }
                        comment.getMySonglist();
                    }
                }
                break;
            case R.id.ll_share://分享
                if(!NetworkUtils.isConnected(context)){
                    App.toast("当前无网络，请连接网络后重试");
                }else{
                    // The share dialog gets the handler, whose 10001 to 10006 cases forward to
                    // share.shareInfo.
                    UtilDialog.dialogShare(context, handler);
                }
                break;
            default:
                break;
        }
    }
    //歌曲id
    String songId = "";



    /**
     * Created on the thread that builds this object, so its messages run there; it serves the
     * download confirmation (18) and the share choices.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 18:
                    downLoadList(songEntity.songId);
                    App.toast("该歌曲已经添加到下载列表中");
                    Down.downLoadInfo(context, songEntity, 0);
                    break;
                // Each share code forwards a fixed type number with the current songEntity; e.g.
                // 10001 sends 2 and 10006 sends 3.
                case 10001:
                    ((PlayAc)PlayAc.intances).share.shareInfo(2, songEntity, null);
                    break;
                case 10002:
                    ((PlayAc)PlayAc.intances).share.shareInfo(1, songEntity, null);
                    break;
                case 10003:
                    ((PlayAc)PlayAc.intances).share.shareInfo(4, songEntity, null);
                    break;
                case 10004:
                    ((PlayAc)PlayAc.intances).share.shareInfo(5, songEntity, null);
                    break;
                case 10005:
                    ((PlayAc)PlayAc.intances).share.shareInfo(6, songEntity, null);
                    break;
                case 10006:
                    ((PlayAc)PlayAc.intances).share.shareInfo(3, songEntity, null);
                    break;
            }
        }
    };
    //下载的列表
    public void downLoadList(String songId){
        // Registers the download with the server; success is ignored and only an error is toasted,
        // and the local queueing that follows each call does not wait for it.
        HashMap<String, String> childparams = new HashMap<>();
        if(songId!=null&&songId!=""){
            childparams.put("songId", songId);
        }else{
            childparams.put("songId", MusicPlayer.getSongId());
        }
        // userId is sent only when a user is present; otherwise the request carries songId alone.
        if (App.getInstance().getUser_2() != null) {
            childparams.put("userId", App.getInstance().getUser_2().userId);
        }
        UserManager.getInstance().downLoadList(context, childparams, new ServiceCallback<StringResult>() {
            @Override
            public void done(int what, StringResult obj, String res) {
            }

            @Override
            public void error(String msg) {
                App.toast(msg);
            }
        });
    }
    //收藏
    int collectionFlag=0;
    /**
     * Shows a progress dialog, sends the favourite request, and on success switches the heart and
     * sets the flag to 1; both outcomes hide the dialog and show a message.
     */
    public void collectionSongSheet() {
        HashMap<String, String> childparams = new HashMap<>();
        if(songId!=null&&songId!=""){
            childparams.put("songId", songId);
        }else{
            childparams.put("songId", MusicPlayer.getSongId());
        }
        if (App.getInstance().getUser_2() != null) {
            childparams.put("userId", App.getInstance().getUser_2().userId);
        }
        PlayAc.intances.showProgressDialog();
        UserManager.getInstance().songFavorites(context, childparams, new ServiceCallback<CommonResult<String>>() {
            @Override
            public void done(int what, CommonResult<String> obj, String res) {
                iv_heart.setImageResource(R.drawable.btn_play_heart);
                collectionFlag=1;
                PlayAc.intances.hideProgressDialog();
                PlayAc.intances.dialogToast("收藏成功");
            }

            @Override
            public void error(String msg) {
                PlayAc.intances.hideProgressDialog();
                PlayAc.intances.dialogToast(msg);
            }
        });
    }

    /**
     * Same parameters as collectionSongSheet but the cancel request; on success it shows the empty
     * heart and sets the flag to 0.
     */
    public void cancelCollectionSongSheet() {

        HashMap<String, String> childparams = new HashMap<>();
        if(songId!=null&&songId!=""){
            childparams.put("songId", songId);
        }else{
            childparams.put("songId", MusicPlayer.getSongId());
        }
        if (App.getInstance().getUser_2() != null) {
            childparams.put("userId", App.getInstance().getUser_2().userId);
        }
        PlayAc.intances.showProgressDialog();
        UserManager.getInstance().cancelSongFavorites(context, childparams, new ServiceCallback<CommonResult<String>>() {
            @Override
            public void done(int what, CommonResult<String> obj, String res) {
                iv_heart.setImageResource(R.drawable.bo_btn_heart_m_yj);
                collectionFlag=0;
                PlayAc.intances.hideProgressDialog();
                PlayAc.intances.dialogToast("取消成功");
            }

            @Override
            public void error(String msg) {
                PlayAc.intances.hideProgressDialog();
                PlayAc.intances.dialogToast(msg);
            }
        });
    }
    //赞
    int zanFlag=0;
    /**
     * Same parameter building as the favourite calls; on success the thumb icon turns on and
     * zanFlag becomes 1. Here the toast comes before the dialog is hidden, the reverse of the
     * favourite callbacks.
     */
    private void addZan() {
        HashMap<String, String> childparams = new HashMap<>();
        if(songId!=null&&songId!=""){
            childparams.put("songId", songId);
        }else{
            childparams.put("songId", MusicPlayer.getSongId());
        }
        if (App.getInstance().getUser_2() != null) {
            childparams.put("userId", App.getInstance().getUser_2().userId);
        }
        PlayAc.intances.showProgressDialog();
        UserManager.getInstance().songClick(context, childparams, new ServiceCallback<CommonResult<String>>() {
            @Override
            public void done(int what, CommonResult<String> obj, String res) {
                iv_up.setImageResource(R.drawable.btn_thumb_up);
                zanFlag = 1;
                PlayAc.intances.dialogToast("点赞成功");
                PlayAc.intances.hideProgressDialog();
            }

            @Override
            public void error(String msg) {
                PlayAc.intances.hideProgressDialog();
                PlayAc.intances.dialogToast(msg);
            }
        });
    }

    /**
     * Cancel request for the thumb; on success it restores the plain icon and sets zanFlag to 0.
     */
    private void cancelZan() {
        HashMap<String, String> childparams = new HashMap<>();
        if(songId!=null&&songId!=""){
            childparams.put("songId", songId);
        }else{
            childparams.put("songId", MusicPlayer.getSongId());
        }
        if (App.getInstance().getUser_2() != null) {
            childparams.put("userId", App.getInstance().getUser_2().userId);
        }
        PlayAc.intances.showProgressDialog();
        UserManager.getInstance().cancelSongClick(context, childparams, new ServiceCallback<CommonResult<String>>() {
            @Override
            public void done(int what, CommonResult<String> obj, String res) {
                iv_up.setImageResource(R.drawable.bo_btn_thumb_up_i_yj);
                zanFlag = 0;
                PlayAc.intances.dialogToast("取消成功");
                PlayAc.intances.hideProgressDialog();
            }

            @Override
            public void error(String msg) {
                PlayAc.intances.hideProgressDialog();
                PlayAc.intances.dialogToast(msg);
            }
        });
    }

    /**
     * Sets the buffered amount directly on the bar's secondary track, on the bar's own scale, and
     * keeps the value in progressSeconds.
     */
    public void setProgressSecond(int progressSecond){
        this.progressSeconds=progressSecond;
        play_seek.setSecondaryProgress(progressSecond);
    }
}

/*
 * Performs per-item user actions for one song or song list: favourite, like, add-to-list, list
 * picking and deletions. It reports each success to the caller's Handler as a Message with one of
 * the what-codes below. The server actions run only when Util.toLogin(context) returns true, send
 * userId and the stored id through UserManager, and toast on both success and error. Play-history
 * deletion instead runs SQL on the local SQLSong table through a writable database opened in the
 * constructor. That database is reopened by the deletion methods if it has been closed.
 */
package com.bm.gulubala.comm;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.dialog.AddSongDialog;
import com.bm.entity.SongSheetEntity;
import com.bm.gulubala.mime.SongListAc;
import com.bm.music.provider.MyDatabaseHelper;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonListResult;
import com.garteren.http.result.CommonResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人公共方法
 * 添加收藏，取消收藏
 *
 */
public class MyComm {


    /**
     * 收藏成功
     */
    public static final int COLLECTIONSUECCTION = 10011;
    /**
     * 取消收藏成功
     */
    public static final int CANCELCOLLECTIONSUECCTION = 10012;

    /**
     * 点赞成功
     */
    public static final int ZANSUCCTION = 10013;

    /**
     * 取消点赞
     */
    public static final int CANCELZANSUCCTION = 10014;

    /**
     * 删除播放记录
     */
    public static final int DELPLAYRECORD = 10015;
    
    /**
     * 删除收藏记录
     */
    public static final int DELCOLLECTIONRECORD = 10016;
    
    /**
     * 删除我的列表歌曲
     */
    public static final int  DELMYSONGSHEETBYSONG= 10017;

    /**
     * 删除我的下载歌曲
     */
    public static final int  DELETEMYDOWNLOAD= 10018;
	
    /**
     * Song id for the song actions, song-list id for saveSonglistDetails, or a comma-separated id
     * list for deleteHistoryList.
     */
    String id = "";
    String pageType = "";
    /**
     * Song lists offered by the add dialog; getMySonglist appends to it, so entries from earlier
     * calls on the same instance remain.
     */
    List<SongSheetEntity> lsit = new ArrayList<SongSheetEntity>();

    Context context;
    //数据库对象
    private MyDatabaseHelper dbHelper;
    //读写操作管理对象
    SQLiteDatabase dbsql;

    /**
     * Receives the success what-codes; error paths only toast, so this handler never hears of
     * failures.
     */
    Handler handlerSussect;

    /**
     * Opens the writable database immediately, so constructing this object also opens the database
     * even when only server actions are used.
     */
    public MyComm(Context context, String id, String pageType, Handler handler) {
        this.context = context;
        this.id = id;
        this.pageType = pageType;
        dbHelper = MyDatabaseHelper.getDBInstance(context);
        dbsql = dbHelper.getWritableDatabase();
        handlerSussect = handler;
    }

    /**
     * 添加收藏
     */
    public void saveSongFavorites() {
        HashMap<String, String> map = new HashMap<String, String>();
        // When Util.toLogin returns false, no request is sent and no message is posted.
        if (Util.toLogin(context)) {

            map.put("userId", App.getInstance().getUser_2().userId);
            map.put("songId", id);
            // Success both toasts and posts COLLECTIONSUECCTION so the caller can update its
            // favourite state.
            UserManager.getInstance().songFavorites(context, map, new ServiceCallback<CommonResult<String>>() {
                @Override
                public void done(int what, CommonResult<String> obj, String msg) {
                    App.toast("收藏成功");
                    Message msg1 = new Message();
                    msg1.what = COLLECTIONSUECCTION;
                    handlerSussect.sendMessage(msg1);
                }

                @Override
                public void error(String msg) {
                    App.toast(msg);
                }
            });
        }
    }

    /**
     * 取消收藏
     */
    public void cancelSongFavorites() {
        HashMap<String, String> map = new HashMap<String, String>();
        if (Util.toLogin(context)) {
            map.put("userId", App.getInstance().getUser_2().userId);
            map.put("songId", id);
            // Success posts CANCELCOLLECTIONSUECCTION; deleteMyCollection calls this same endpoint
            // but posts a different code.
            UserManager.getInstance().cancelSongFavorites(context, map, new ServiceCallback<CommonResult<String>>() {
                @Override
                public void done(int what, CommonResult<String> obj, String msg) {
                    App.toast("取消成功");
                    Message msg1 = new Message();
                    msg1.what = CANCELCOLLECTIONSUECCTION;
                    handlerSussect.sendMessage(msg1);
                }

                @Override
                public void error(String msg) {
                    App.toast(msg);
                }
            });
        }
    }

    /**
     * 歌曲点赞
     */
    public void saveSongClick() {
        HashMap<String, String> map = new HashMap<String, String>();
        if (Util.toLogin(context)) {
            map.put("userId", App.getInstance().getUser_2().userId);
            map.put("songId", id);
            // Success posts ZANSUCCTION.
            UserManager.getInstance().songClick(context, map, new ServiceCallback<CommonResult<String>>() {
                @Override
                public void done(int what, CommonResult<String> obj, String msg) {
                    App.toast("点赞成功");
                    Message msg1 = new Message();
                    msg1.what = ZANSUCCTION;
                    handlerSussect.sendMessage(msg1);
                }

                @Override
                public void error(String msg) {
                    App.toast(msg);
                }
            });
        }
    }

    /**
     * 取消歌曲点赞
     */
    public void cancelSongClick() {
        HashMap<String, String> map = new HashMap<String, String>();
        if (Util.toLogin(context)) {
            map.put("userId", App.getInstance().getUser_2().userId);
            map.put("songId", id);
            // Success posts CANCELZANSUCCTION.
            UserManager.getInstance().cancelSongClick(context, map, new ServiceCallback<CommonResult<String>>() {
                @Override
                public void done(int what, CommonResult<String> obj, String msg) {
                    App.toast("取消成功");
                    Message msg1 = new Message();
                    msg1.what = CANCELZANSUCCTION;
                    handlerSussect.sendMessage(msg1);
                }

                @Override
                public void error(String msg) {
                    App.toast(msg);
                }
            });
        }
    }

    AddSongDialog addDialog;

    /**
     * 添加歌单
     */
    public void saveSonglistDetails() {
        HashMap<String, String> map = new HashMap<String, String>();
        if (Util.toLogin(context)) {
            // Here id is sent as the song-list id rather than a song id.
            map.put("songlistId", id);
            map.put("userId", App.getInstance().getUser_2().userId);
            UserManager.getInstance().saveSonglistDetails(context, map, new ServiceCallback<CommonResult<String>>() {
                @Override
                public void done(int what, CommonResult<String> obj, String msg) {
                    // Only toasts; no message goes to the handler for this action.
                    App.toast("添加成功");
                }

                @Override
                public void error(String msg) {
                    App.toast(msg);
                }
            });
        }
    }

    /**
     * 获取我的歌单列表
     */
    public void getMySonglist() {
        HashMap<String, String> map = new HashMap<String, String>();
        if (Util.toLogin(context)) {
            map.put("userId", App.getInstance().getUser_2().userId);
            // The current user's id fills both keys, so the server is asked for the user's own
            // lists.
            map.put("myuserId", App.getInstance().getUser_2().userId);
            UserManager.getInstance().getMySonglist(context, map, new ServiceCallback<CommonListResult<SongSheetEntity>>() {
                @Override
                public void done(int what, CommonListResult<SongSheetEntity> obj, String msg) {
                    if (obj.data != null) {
                        for (SongSheetEntity se : obj.data) {
                            // Lists whose category id is "0" are left out of the dialog.
                            if (!"0".equals(se.songlistCategoryId))
                                lsit.add(se);
                        }
                    }
                    // The cast requires the context to be an Activity; the dialog is built even
                    // when no lists came back, but is shown only while that Activity is not
                    // finishing.
                    addDialog = new AddSongDialog(context, lsit, id, pageType);
                    if (!((Activity) context).isFinishing())
                        addDialog.show();
                }

                // Failure is silent: no toast and no dialog.
                @Override
                public void error(String msg) {

                }
            });
        }
    }

    /**
     * 删除播放历史记录
     */
    public void deleteHistory() {

        // Reopens the database if it was closed after construction, since execSQL needs an open
        // handle.
        if (!dbsql.isOpen()) {
            dbsql = dbHelper.getWritableDatabase();
        }
        if (App.getInstance().getUser_2() != null) {
            // Deletes the logged-in user's row for this song; history recorded without a user is
            // stored under userid 0 and removed in the branch below.
            dbsql.execSQL("delete from SQLSong where userid=? and id=?", new String[]{App.getInstance().getUser_2().userId, id});
            Message message = new Message();
            message.what = DELPLAYRECORD;
            handlerSussect.sendMessage(message);
            // The message and toast follow the delete whether or not any row matched.
            App.toast("删除成功");
        } else {
            dbsql.execSQL("delete from SQLSong where userid=0 and id=?", new String[]{id});
            Message message = new Message();
            message.what = DELPLAYRECORD;
            handlerSussect.sendMessage(message);
            App.toast("删除成功");
        }

    }
    /**
     * 批量删除播放历史记录
     */
    public void deleteHistoryList() {

        if (!dbsql.isOpen()) {
            dbsql = dbHelper.getWritableDatabase();
        }
        if (App.getInstance().getUser_2() != null) {
              // Splits the id list, e.g. "12,15" runs two deletes, one for 12 and one for 15.
              String[] s=id.split(",");
              for (String retult : s) {
                dbsql.execSQL("delete from SQLSong where userid=? and id=?", new String[]{App.getInstance().getUser_2().userId, retult});
			  }
            // One DELPLAYRECORD message is posted after all deletes, not one per id.
            Message message = new Message();
            message.what = DELPLAYRECORD;
            handlerSussect.sendMessage(message);
            App.toast("删除成功");
        } else {
            String[] s=id.split(",");
            for (String retult : s) {
                dbsql.execSQL("delete from SQLSong where userid=0 and id =?", new String[]{retult});
			  }
            Message message = new Message();
            message.what = DELPLAYRECORD;
            handlerSussect.sendMessage(message);
            App.toast("删除成功");
        }

    }

    /**
     * 删除收藏
     */
    public void deleteMyCollection(){

    	if(Util.toLogin(context)){
    		HashMap<String, String> map = new HashMap<String, String>();
    		map.put("userId", App.getInstance().getUser_2().userId);
    		map.put("songId", id);
    		// Uses the same cancel-favourite request as cancelSongFavorites, but reports
    		// DELCOLLECTIONRECORD so the collection screen can remove the row.
    		UserManager.getInstance().cancelSongFavorites(context, map, new ServiceCallback<CommonResult<String>>() {

				@Override
				public void done(int what, CommonResult<String> obj, String msg) {
					App.toast("删除成功");
					Message message = new Message();
					message.what = DELCOLLECTIONRECORD;
					handlerSussect.sendMessage(message);
				}

				@Override
				public void error(String msg) {
					App.toast(msg);
				}
			});
    	}
    }
    /**
     * 删除我的列表歌曲
     */
    public void delMySongSheetBySong(){

        if(Util.toLogin(context)){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userId", App.getInstance().getUser_2().userId);
            map.put("songId", id);
            // Takes the list id from the static SongListAc.songlistId, which must already hold the
            // list being edited when this runs.
            map.put("songlistId", SongListAc.songlistId);
            UserManager.getInstance().delSongSheetBySong(context, map, new ServiceCallback<CommonResult<String>>() {

                @Override
                public void done(int what, CommonResult<String> obj, String msg) {
                    App.toast("删除成功");
                    Message message = new Message();
                    message.what =DELMYSONGSHEETBYSONG;
                    // Success posts DELMYSONGSHEETBYSONG; failures only toast the server message.
                    handlerSussect.sendMessage(message);
                }

                @Override
                public void error(String msg) {
                    App.toast(msg);
                }
            });
        }
    }
}

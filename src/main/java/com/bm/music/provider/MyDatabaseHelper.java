package com.bm.music.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库辅助类
 */
public class MyDatabaseHelper extends SQLiteOpenHelper {
	
    public static final String DATABASE_NAME = "songlisthistory.db";
     
    public Context mcontext;

    public static MyDatabaseHelper myDatabaseHelper;


    /**
     * Synchronized so that concurrent first calls build a single helper. The context from the
     * first call is the one kept for the life of the process.
     */
    public static final synchronized MyDatabaseHelper getDBInstance(Context context) {
        if (myDatabaseHelper == null) {
            // Raising this version number from 6 makes SQLiteOpenHelper call onUpgrade on existing
            // databases the next time they are opened.
            myDatabaseHelper = new MyDatabaseHelper(context,DATABASE_NAME, null, 6);
        }
        return myDatabaseHelper;
    }


    /**
     * This table has no primary key or unique column, so inserting the same systemNewsId twice
     * stores two rows.
     */
    private static final String MESSAGE_iNFO = "create table message_info (" //系统消息列表
            + "systemNewsId integer," //消息ID
            + "type text,"        //消息类型
            + "imgPath text,"    //图片
            + "systemNewsTitle text,"    //标题
            + "systemNewsContent text,"    //内容
            + "pushNewsType text,"    //跳转类型
            + "songId text,"
            + "songlistId text,"
            + "systemNewsTime text,"
            + "songSinger  text,"
            + "songCoverLink text,"
            + "songlistTitle text,"
            + "songlistCoverLink text,"
            + "nickName text,"
            + "checkRead text,"
            + "songTitle text, "    //歌曲名
            + "seminarLink text,"    //讨论点播间链接
            + "userId text)";    //发布人ID

    private static final String SONG_INFO1 = "create table SQLSong (" //词曲表
            + "id integer," //ID
            + "singname  text,"    //歌名
            + "singer text,"    //歌手
            + "userid integer,"    //给谁点的歌
            + "songFileLink text,"    //音乐文件 下载链接
            + "downloadChecked integer,"  // 0未下载   1未续传   2已下载
            + "totalSize integer,"  //歌曲总大小
            + "uploader text)";//上传人

    private static final String PRIVATE_MESSGE_LIST = "create table private_message (" //私信表
            + "messageId integer," //消息ID
            + "conversationId integer, " //会话ID
            + "fromUserId integer,"    //消息发送用户ID
            + "toUserId integer,"    //消息接收用户ID
            + "sendTime text,"  //发送时间
            + "content text,"    //消息内容
            + "userId integer,"    //接收到消息的用户ID
            + "userNickname text,"    //发送消息的用户昵称
            + "toUserNickname  text,"    //接收消息的用户昵称
            + "userHeadlink text,"  //用户头像
            + "userSingerCheck text,"  //是否是唱见歌手
            + "sendStatus   integer,"  //   发送状态 0=发送中  1=发送成功 2=发送失败
            + "lastTime text,"  //会话中最新消息时间
            + "checkUser integer)";  //是否查看自己   1=已读 0=未读

    public MyDatabaseHelper(Context context, String name,
                            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.mcontext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(MESSAGE_iNFO);
        db.execSQL(SONG_INFO1);
        db.execSQL(PRIVATE_MESSGE_LIST);
        Log.e("结果", "onClick:私信本地表 创建成功");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Each step falls through to the later ones, so an older database runs every step up to
        // the current version. Version 1, and any other value, take the default branch and change nothing.
        switch (oldVersion) {


            // A database at version 2 has no message_info table yet, so this step creates it.
            case 2:
                db.execSQL(MESSAGE_iNFO);

            case 3:
            case 4:
                db.execSQL("alter table SQLSong"
                        + " add uploader text");
                Log.e("结果", "onClick:音乐信息表更新 创建成功");
            // A database at version 5 has no private_message table yet, so this step creates it.
            case 5:

                db.execSQL(PRIVATE_MESSGE_LIST);
                Log.e("结果", "onClick:私信本地表 创建成功");

                break;
            default:
                break;
        }
    }

}

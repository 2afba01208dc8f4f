/*
 * Shows messages of one type from the local message_info SQLite table, twenty rows per page and
 * newest first, in a pull-to-refresh list. refeData or a pull gesture resets the pager and the
 * list. getData then reads the next page, for the signed-in user or, with no user, for rows stored
 * under userId 0, appends the rows to the shared list and rebuilds the adapter. Tapping a row
 * opens a web page, plays a song fetched from the server, or opens a song list, chosen by the
 * row's pushNewsType. The type filter in flags stays in force between loads until refeData
 * replaces it.
 */
package com.bm.gulubala.mime;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.adapter.Message2Adapter;
import com.bm.entity.MessageEntity;
import com.bm.entity.SongEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.fm.HCommWebAc;
import com.bm.gulubala.play.PlayAc;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.music.provider.MyDatabaseHelper;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonResult;
import com.garteren.tool.Pager;
import com.garteren.widget.refresh.BGANormalRefreshViewHolder;
import com.garteren.widget.refresh.BGARefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own refresh delegate, so pull-down and load-more gestures come back into the paging
 * methods below.
 */
public class MessageTwoFm extends FrameLayout implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private ListView lv_msg;

    private MyDatabaseHelper dbHelper;
    /**
     * Holds every row loaded so far across pages; the click listener indexes into it by list
     * position, so it has to stay in step with the adapter built from it.
     */
    private List<MessageEntity> list = new ArrayList<MessageEntity>();
    private Context context;
    /**
     * The page size 20 here matches the literal 20 used for LIMIT and offset in both queries, so
     * the two must be changed together.
     */
    public Pager pager = new Pager(20);
    SQLiteDatabase dbsql;
    private LinearLayout ll_not_msg;
    private ImageView img_msg;
    private TextView tv_msg;
    private Message2Adapter adapter;
    /**
     * Bound to the type column in both queries; it stays empty until refeData sets it.
     */
    String flags = "";
    BGARefreshLayout mRefreshLayout;

    public MessageTwoFm(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MessageTwoFm(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        dbHelper = MyDatabaseHelper.getDBInstance(context);
        // Opened once here; getData reopens the handle if it has been closed in the meantime.
        dbsql = dbHelper.getWritableDatabase();
        View view = LayoutInflater.from(context).inflate(R.layout.v_fm_mesagetwo, this);
        ll_not_msg = (LinearLayout) view.findViewById(R.id.ll_not_msg);
        lv_msg = (ListView) findViewById(R.id.lv_msg);
        img_msg = (ImageView) view.findViewById(R.id.img_msg);
        tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshloadmore);
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setIsShowLoadingMoreView(true);
        mRefreshLayout.setPullDownRefreshEnable(true);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, true);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.bg_color);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

        lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Branches on the tapped row's pushNewsType; any value other than 1, 2 or 3 makes
                // the tap do nothing.
                if ("1".equals(list.get(i).pushNewsType)) {
                    Intent intent = new Intent(context, HCommWebAc.class);
                    intent.putExtra("url", list.get(i).seminarLink);
                    intent.putExtra("title", list.get(i).systemNewsTitle);
                    context.startActivity(intent);
                } else if ("2".equals(list.get(i).pushNewsType)) {
                    // Song playback first looks the song up on the server by this id, see
                    // getCurrentMusicInfo.
                    getCurrentMusicInfo(list.get(i).songId);
                } else if ("3".equals(list.get(i).pushNewsType)) {
                    Intent intent = new Intent(context, SongListAc.class);
                    intent.putExtra("pageTag", "MusicListFiveFm");
                    intent.putExtra("songlistId", list.get(i).songlistId);
                    context.startActivity(intent);
                }
            }
        });
    }


    public void getData() {
        // On the last page only a toast is shown, and both the list and the views stay as they
        // are.
        if (pager.isLastPage()) {
            App.toast("\u6ca1\u6709\u66f4\u591a\u4e86!");
        } else {
            if (App.getInstance().getUser_2() != null) {
                if (!dbsql.isOpen()) {
                    dbsql = dbHelper.getWritableDatabase();
                }
                // A first-page read starts from an empty list, so a refresh never appends to stale
                // rows.
                if (pager.nextPage() == 1) {
                    list.clear();
                }
                // The offset is (nextPage - 1) * 20, so page 1 reads rows 0 to 19 and page 3 skips
                // 40 rows; rows with checkRead 2 are left out in both branches.
                Cursor cu = dbsql.rawQuery(
                        "select * from message_info  where userId=? and type=? and checkRead!=2  order by systemNewsTime desc limit ?,?  ",
                        new String[]{App.getInstance().getUser_2().userId, flags + "", (pager.nextPage() - 1) * 20 + "", 20 + ""});
                // Moves the pager to the page just read and hands it this page's row count.
                pager.setCurrentPage(pager.nextPage(), cu.getCount());
                if (cu.moveToFirst()) {
                    do {
                        MessageEntity se = new MessageEntity();
                        // systemNewsId is read as an int and stored as a String; every other
                        // column is read as text.
                        se.systemNewsId = cu.getInt(cu.getColumnIndex("systemNewsId")) + "";
                        se.type = cu.getString(cu.getColumnIndex("type"));
                        se.imgPath = cu.getString(cu.getColumnIndex("imgPath"));
                        se.systemNewsTitle = cu.getString(cu.getColumnIndex("systemNewsTitle"));
                        se.systemNewsContent = cu.getString(cu.getColumnIndex("systemNewsContent"));
                        se.pushNewsType = cu.getString(cu.getColumnIndex("pushNewsType"));
                        se.songId = cu.getString(cu.getColumnIndex("songId"));
                        se.songlistId = cu.getString(cu.getColumnIndex("songlistId"));
                        se.systemNewsTime = cu.getString(cu.getColumnIndex("systemNewsTime"));
                        se.songSinger = cu.getString(cu.getColumnIndex("songSinger"));
                        se.songCoverLink = cu.getString(cu.getColumnIndex("songCoverLink"));
                        se.songlistTitle = cu.getString(cu.getColumnIndex("songlistTitle"));
                        se.songlistCoverLink = cu.getString(cu.getColumnIndex("songlistCoverLink"));
                        se.nickName = cu.getString(cu.getColumnIndex("nickName"));
                        se.checkRead = cu.getString(cu.getColumnIndex("checkRead"));
                        se.songTitle = cu.getString(cu.getColumnIndex("songTitle"));
                        se.seminarLink = cu.getString(cu.getColumnIndex("seminarLink"));
                        list.add(se);
                    } while (cu.moveToNext());
                }
                // The empty-state view depends on the rows held across all loaded pages. A
                // load-more that returns no rows therefore keeps the list shown.
                if (list.isEmpty()) {
                    mRefreshLayout.setVisibility(View.GONE);
                    ll_not_msg.setVisibility(View.VISIBLE);
                    img_msg.setImageResource(R.drawable.not_msg);
                    tv_msg.setText("\u6682\u65e0\u6d88\u606f");
                } else {
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    ll_not_msg.setVisibility(View.GONE);
                }
                // A fresh adapter is built on every load instead of notifying the old one, and it
                // is handed the same list object kept in the field.
                adapter = new Message2Adapter(context, list);
                lv_msg.setAdapter(adapter);
                // The cursor is closed only after each row has been copied into an entity, so the
                // adapter never touches it.
                cu.close();
            } else {
                if (!dbsql.isOpen()) {
                    dbsql = dbHelper.getWritableDatabase();
                }

                // Same query with userId fixed to 0, so a guest sees only rows stored under that
                // id.
                Cursor cu = dbsql.rawQuery(
                        "select * from message_info  where userId=0 and type=? and checkRead!=2  order by systemNewsTime desc  limit ?,?",
                        new String[]{flags + "", (pager.nextPage() - 1) * 20 + "", 20 + ""});
                // Clearing after the query gives the same result as in the signed-in branch,
                // because the query does not touch the list.
                if (pager.nextPage() == 1) {
                    list.clear();
                }
                pager.setCurrentPage(pager.nextPage(), cu.getCount());
                if (cu.moveToFirst()) {
                    do {
                        MessageEntity se = new MessageEntity();
                        se.systemNewsId = cu.getInt(cu.getColumnIndex("systemNewsId")) + "";
                        se.type = cu.getString(cu.getColumnIndex("type"));
                        se.imgPath = cu.getString(cu.getColumnIndex("imgPath"));
                        se.systemNewsTitle = cu.getString(cu.getColumnIndex("systemNewsTitle"));
                        se.systemNewsContent = cu.getString(cu.getColumnIndex("systemNewsContent"));
                        se.pushNewsType = cu.getString(cu.getColumnIndex("pushNewsType"));
                        se.songId = cu.getString(cu.getColumnIndex("songId"));
                        se.songlistId = cu.getString(cu.getColumnIndex("songlistId"));
                        se.systemNewsTime = cu.getString(cu.getColumnIndex("systemNewsTime"));
                        se.songSinger = cu.getString(cu.getColumnIndex("songSinger"));
                        se.songCoverLink = cu.getString(cu.getColumnIndex("songCoverLink"));
                        se.songlistTitle = cu.getString(cu.getColumnIndex("songlistTitle"));
                        se.songlistCoverLink = cu.getString(cu.getColumnIndex("songlistCoverLink"));
                        se.nickName = cu.getString(cu.getColumnIndex("nickName"));
                        se.checkRead = cu.getString(cu.getColumnIndex("checkRead"));
                        se.songTitle = cu.getString(cu.getColumnIndex("songTitle"));
                        se.seminarLink = cu.getString(cu.getColumnIndex("seminarLink"));
                        list.add(se);
                    } while (cu.moveToNext());
                }
                // Same empty-state rule as above: it is judged on the whole accumulated list, not
                // on this page alone.
                if (list.isEmpty()) {
                    mRefreshLayout.setVisibility(View.GONE);
                    ll_not_msg.setVisibility(View.VISIBLE);
                    img_msg.setImageResource(R.drawable.not_msg);
                    tv_msg.setText("\u6682\u65e0\u6d88\u606f");
                } else {
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    ll_not_msg.setVisibility(View.GONE);
                }
                adapter = new Message2Adapter(context, list);
                lv_msg.setAdapter(adapter);
                cu.close();
            }

        }
    }

    /**
     * Switches the type filter and reloads from page one; the new filter also applies to later
     * refresh and load-more calls.
     */
    public void refeData (String flag) {
        flags = flag;
        pager.setFirstPage();
        list.clear();
        getData();
    }

    /**
     * Number of rows currently loaded across all pages read so far.
     */
    public int getDataSize () {
        return list.size();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // The Handler is tied to the calling thread's Looper, so the reload runs on that thread
        // one second later; endRefreshing comes after getData, so the indicator closes only once
        // the list is rebuilt.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pager.setFirstPage();
                list.clear();
                getData();
                mRefreshLayout.endRefreshing();
            }
        }, 1000);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // There is no pager reset here: getData reads the following page and appends it. When the
        // last page was already reached it only toasts, and the indicator is still closed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
                mRefreshLayout.endLoadingMore();
            }
        }, 1000);
        // Returns true at once, before the delayed load has run.
        return true;
    }

    private void getCurrentMusicInfo(String songId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("songId", songId);
        // userId is added to the request only when a user is signed in; a guest sends songId
        // alone.
        if (App.getInstance().getUser_2() != null) {
            map.put("userId", App.getInstance().getUser_2().userId);
        }
        UserManager.getInstance().getSongInfo(context, map,
                new ServiceCallback<CommonResult<SongEntity>>() {

                    @Override
                    public void done(int what, CommonResult<SongEntity> obj, String res) {
                        // Only a non-null song reaches the player, and PlayAc opens only when
                        // playMusicAll returns true.
                        if (obj.data != null) {
                            if (MusicPlayer.playMusicAll(context, obj.data, null, 0, -1)) {
                                Intent intent1 = new Intent(context, PlayAc.class);
                                context.startActivity(intent1);
                            }
                        }
                    }

                    @Override
                    public void error(String msg) {
                    }
                });
    }
}

/*
 * A FrameLayout, not a Fragment, that lists stored messages of one type from the local
 * message_info table, newest first, 20 rows per page. It reads the logged-in user's rows, or rows
 * under userId 0 when nobody is logged in. The owning screen calls refeData with the type, which
 * resets paging and loads page one. Pull-down refresh reloads page one, and pull-up loading
 * appends the next page, both after a one-second delay. Each load rebuilds the adapter over the
 * whole accumulated list and switches between the list and an empty-state panel, and rows whose
 * checkRead is 2 are never shown.
 */
package com.bm.gulubala.mime;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.base.adapter.MessageAdapter;
import com.bm.entity.MessageEntity;
import com.bm.gulubala.R;
import com.bm.music.provider.MyDatabaseHelper;
import com.garteren.tool.Pager;
import com.garteren.widget.refresh.BGANormalRefreshViewHolder;
import com.garteren.widget.refresh.BGARefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MessageOneFm extends FrameLayout implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private Context context;
    private LinearLayout ll_not_msg;
    private ListView lv_msg;
    private ImageView img_msg;
    private TextView tv_msg;
    private List<MessageEntity> list = new ArrayList<>();
    /**
     * The page size 20 here must match the literal 20 used for LIMIT and for the offset in
     * getData.
     */
    public Pager pager = new Pager(20);
    BGARefreshLayout mRefreshLayout;//上拉下拉控件
    private MyDatabaseHelper dbHelper;
    SQLiteDatabase dbsql;
    private MessageAdapter adapter;
    /**
     * Message type filter; it is set only through refeData.
     */
    String flags = "";

    /**
     * Used when the view is inflated from XML; both constructors run initView.
     */
    public MessageOneFm(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public MessageOneFm(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        dbHelper = MyDatabaseHelper.getDBInstance(context);
        dbsql = dbHelper.getWritableDatabase();
        // The two-argument inflate attaches the layout to this view, so later findViewById calls
        // on this also find its children.
        View view = LayoutInflater.from(context).inflate(R.layout.v_fm_mesageone, this);
        ll_not_msg = (LinearLayout) view.findViewById(R.id.ll_not_msg);
        lv_msg = (ListView) findViewById(R.id.lv_msg);
        img_msg = (ImageView) view.findViewById(R.id.img_msg);
        tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshloadmore);
        // Registers this view to receive the pull-down and load-more callbacks below.
        mRefreshLayout.setDelegate(this);
        // 为了增加下拉刷新头部和加载更多的通用性，提供了以下可选配置选项
        mRefreshLayout.setIsShowLoadingMoreView(true);
        mRefreshLayout.setPullDownRefreshEnable(true);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, true);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.bg_color);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);


    }

    /**
     * Loads the page after the current one: on page one the list is replaced, and on later pages
     * rows are appended. The two branches differ only in the userId filter. When the pager reports
     * the last page, it only shows a toast and returns, leaving the list unchanged.
     */
    public void getData() {
        if (pager.isLastPage()) {
            App.toast("没有更多了!");
            return ;
        }
        if (App.getInstance().getUser_2() != null) {
            // The handle is reopened if it was closed, as MessageAc does before its updates.
            if (!dbsql.isOpen()) {
                dbsql = dbHelper.getWritableDatabase();
            }
            // The offset is (nextPage - 1) * 20; for nextPage 3 the query uses LIMIT 40,20,
            // returning at most rows 41 to 60 in time order.
            Cursor cu = dbsql.rawQuery("select * from message_info  where userId=? and type=? and checkRead!=2 order by systemNewsTime desc limit ?,?  ", new String[]{App.getInstance().getUser_2().userId, String.valueOf(flags), String.valueOf((pager.nextPage() - 1) * 20), String.valueOf(20)});
            if(pager.nextPage() == 1){
                list.clear();
            }
            pager.setCurrentPage(pager.nextPage(), cu.getCount());
            if (cu.moveToFirst()) {
                do {
                    MessageEntity se = new MessageEntity();
                    // systemNewsId is read as an integer and turned into a string; the other
                    // columns are read as strings.
                    se.systemNewsId = "" + cu.getInt(cu.getColumnIndex("systemNewsId"));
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

            // The whole list is checked, not just the page just read, so an empty later page
            // keeps the loaded messages visible.
            if (list.size() == 0) {
                mRefreshLayout.setVisibility(GONE);
                ll_not_msg.setVisibility(VISIBLE);
                img_msg.setImageResource(R.drawable.not_msg);
                tv_msg.setText("暂无消息");
            } else {
                mRefreshLayout.setVisibility(VISIBLE);
                ll_not_msg.setVisibility(GONE);

            }
            // A new adapter is set over the full list on every load, so appended pages show
            // without a separate notify.
            adapter = new MessageAdapter(context, list);
            lv_msg.setAdapter(adapter);
            // The cursor is closed only after its rows are copied into MessageEntity objects.
            cu.close();
        } else {
            if (!dbsql.isOpen()) {
                dbsql = dbHelper.getWritableDatabase();
            }

            // Logged-out branch: the same query with the user fixed to 0, matching how MessageAc
            // marks logged-out rows.
            Cursor cu = dbsql.rawQuery("select * from message_info  where userId=0 and type=? and checkRead!=2 order by systemNewsTime desc  limit ?,?", new String[]{String.valueOf(flags), String.valueOf((pager.nextPage() - 1) * 20), String.valueOf(20)});
            if(pager.nextPage() == 1){
                list.clear();
            }
            pager.setCurrentPage(pager.nextPage(), cu.getCount());
            if (cu.moveToFirst()) {
                do {
                    MessageEntity se = new MessageEntity();
                    se.systemNewsId = "" + cu.getInt(cu.getColumnIndex("systemNewsId"));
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

            if (list.size() == 0) {
                mRefreshLayout.setVisibility(GONE);
                ll_not_msg.setVisibility(VISIBLE);
                img_msg.setImageResource(R.drawable.not_msg);
                tv_msg.setText("暂无消息");
            } else {
                mRefreshLayout.setVisibility(VISIBLE);
                ll_not_msg.setVisibility(GONE);

            }
            adapter = new MessageAdapter(context, list);
            lv_msg.setAdapter(adapter);
            cu.close();
        }

    }

    /**
     * Entry point used by MessageAc: it sets the type, returns paging to the first page and
     * empties the list before loading, so a type switch never mixes rows.
     */
    public void refeData(String flag) {
        flags = flag;
        pager.setFirstPage();
        list.clear();
        getData();
    }

    /**
     * Counts the rows loaded so far, not all stored rows; MessageAc uses it to decide whether to
     * open its popup.
     */
    public int getDataSize() {

        return list.size();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // The one-second delay runs on the thread that created this Handler; after the reset and
        // reload, endRefreshing closes the refresh header.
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
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Loads the next page onto the list; endLoadingMore runs even when getData
                // returned early at the last page, so the footer still closes.
                getData();
                mRefreshLayout.endLoadingMore();
            }
        }, 1000);
        return true;
    }
}

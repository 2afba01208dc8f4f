/*
 * Shows one private-message conversation, either with a single user (toUserId extra nonzero) or to
 * all fans (toUserId 0), and merges server pages with failed sends kept in the local
 * private_message table. getData pulls pages through a Pager. On page 1 it also loads local rows
 * with sendStatus 3 and sorts them into the list. Sending appends an entity via createData, stores
 * it locally with status 1, then posts it: success deletes the local row and marks it 2, and
 * failure marks it 3 and moves it to the end. Local rows are keyed by lastTime, which is the
 * sendTime of the message before them. Retries start from the adapter's onSeckillClick.
 */
package com.bm.gulubala.mime;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.base.adapter.ChartListVIewAdapter;
import com.bm.entity.PrivateMessageDetailEntity;
import com.bm.entity.User;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.bm.music.provider.MyDatabaseHelper;
import com.bm.music.util.NetworkUtils;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonListResult;
import com.garteren.http.result.CommonResult;
import com.garteren.tool.Pager;
import com.garteren.tool.SharedPreferencesHelper;
import com.garteren.widget.refresh.BGANormalRefreshMessageViewHolder;
import com.garteren.widget.refresh.BGARefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/*
 * 功能：私信详情主界面
 */
public class PrivateMessageDetailAc extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener, ChartListVIewAdapter.OnSeckillClick {
    private BGARefreshLayout mRefreshLayout;
    private EditText et_comment;
    private Context context;
    private RecyclerView mListView;
    private TextView tv_send;
    /**
     * Backing list of the adapter in display order: server pages are prepended and new sends
     * appended, and the last item's sendTime becomes the lastTime of the next message.
     */
    private List<PrivateMessageDetailEntity> lists = new ArrayList<PrivateMessageDetailEntity>();
    private ChartListVIewAdapter adapter;
    private LinearLayout ll_send;
    private MyDatabaseHelper dbHelper;
    private SQLiteDatabase dbsql;
    /**
     * Comes from the "conversationsId" extra and is 0 when absent; it scopes every server request
     * and every local query.
     */
    private Integer conversationId;
    private String conversionUserName;
    /**
     * Set to the current activity in onCreate; the scroll calls after a send reach the adapter
     * through it.
     */
    private static PrivateMessageDetailAc instance;
    /**
     * Filled by getLocalData and never cleared there; it empties only because getData clears
     * listsLocalNoSort, which is this same list object.
     */
    private List<PrivateMessageDetailEntity> listsLocal = new ArrayList<>();
    /**
     * The page size of 10 matches the pageSize parameter sent in getData.
     */
    public Pager pager = new Pager(10);
    /**
     * Holds the latest server page in reversed order; its size sets the scroll target after a
     * pull-down refresh.
     */
    private List<PrivateMessageDetailEntity> listsNoSort = new ArrayList<>();
    private List<PrivateMessageDetailEntity> listsLocalNoSort = new ArrayList<>();
    /**
     * The message most recently built by createData; the callbacks in sendMessageToUser read this
     * field when they run, not its value at send time.
     */
    private PrivateMessageDetailEntity pmde = new PrivateMessageDetailEntity();
    /**
     * 0 means a message to all fans: no toUserId is sent, the entity stores null, and local
     * queries use toUserId IS NULL.
     */
    Integer touserid;
    /**
     * True only while item 0 is the first visible child; it gates pull-down refresh.
     */
    boolean isShow = true;
    /**
     * Stays true until the first pull-down; it decides whether getData scrolls to the bottom or to
     * the boundary of the prepended page.
     */
    boolean isEnter = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.private_message_center);
        context = this;
        instance = this;
        conversionUserName = getIntent().getStringExtra("conversionUserName");
        conversationId = getIntent().getIntExtra("conversationsId", 0);
        touserid = getIntent().getIntExtra("toUserId", 0);
        dbHelper = MyDatabaseHelper.getDBInstance(context);
        dbsql = dbHelper.getWritableDatabase();
        if (conversionUserName != null) {
            setTitleName(conversionUserName);
        } else {
            setTitleName("全体粉丝");
        }
        // Set true on entry; the retry paths set it true again when they finish.
        SharedPreferencesHelper.saveBoolean("isSendShould",true);
        initView();
    }

    @Override
    public void ibClickRight() {
        super.ibClickRight();
        Intent intent = new Intent(context, PlayAc.class);
        startActivity(intent);
    }

    private void initView() {
        mRefreshLayout = findViewById(R.id.refreshloadmore);
        mListView = findViewById(R.id.flv_new);
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setIsShowLoadingMoreView(false);
        mRefreshLayout.setPullDownRefreshEnable(true);
        BGANormalRefreshMessageViewHolder refreshViewHolder = new BGANormalRefreshMessageViewHolder(context, true);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.bg_color);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

        ll_send = findLinearLayoutById(R.id.ll_send);
        et_comment = findViewById(R.id.et_comment);
        et_comment.addTextChangedListener(mTextWatchers);
        et_comment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the field cannot take focus; that happens
                // whenever Util.toLogin returns false.
                return !Util.toLogin(context);
            }
        });
        tv_send = findTextViewById(R.id.tv_send);
        tv_send.setOnClickListener(this);
        adapter = new ChartListVIewAdapter(lists, this, null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mListView.setLayoutManager(layoutManager);
        mListView.setNestedScrollingEnabled(false);
        mListView.setAdapter(adapter);
        adapter.setOnSeckillClick(this);
        getData();
        mListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                //获取可视部分的第一个item
                View lastChildView = recyclerView.getLayoutManager().getChildAt(0);
                //然后获取当前第一个位置的下标
                int lastPosition = recyclerView.getLayoutManager().getPosition(lastChildView);
                Log.e("位置", "onScrolled: " + lastPosition);
                //只有滑到顶部时才允许下拉刷新
                if (lastPosition == 0) {
                    isShow = true;
                    mRefreshLayout.setPullDownRefreshEnable(true);
                } else {
                    isShow = false;
                    mRefreshLayout.setPullDownRefreshEnable(false);
                }
            }
        });

    }

    public void getData() {
        HashMap<String, String> map = new HashMap<>();
        // userId is added only for a logged-in user; the other parameters are always sent.
        if (App.getInstance().getUser_2() != null) {
            map.put("userId", App.getInstance().getUser_2().userId);
        }
        map.put("conversationId", String.valueOf(conversationId));
        map.put("currentPage", pager.nextPageToStr());
        map.put("pageSize", "10");
        // startIndex counts every item already shown, merged local failed messages included, so it
        // grows as pages arrive.
        map.put("startIndex", String.valueOf(lists.size()));
        showProgressDialog();
        UserManager.getInstance().getmessageDetailList(context, map, new ServiceCallback<CommonListResult<PrivateMessageDetailEntity>>() {
            @Override
            public void done(int what, CommonListResult<PrivateMessageDetailEntity> obj, String res) {
                // nextPage() still names the page just requested here, because setCurrentPage runs
                // after this check. Page 1 means a fresh load, so old items are dropped and the
                // local failed messages are fetched once.
                if (pager.nextPage() == 1) {
                    listsLocalNoSort = getLocalData();
                    lists.clear();
                }
                // The pager advances by the number of items this page returned, so a short or
                // empty page marks the end for Pager. A null data list counts as an empty page.
                pager.setCurrentPage(pager.nextPage(), obj.data == null ? 0 : obj.data.size());
                if (obj.data != null && obj.data.size() > 0) {
                    listsNoSort.clear();
                    // The page is reversed and inserted at index 0, so it lands above what is
                    // already shown; e.g. a page [a, b, c] goes in as [c, b, a] at the top.
                    for (int i = obj.data.size() - 1; i >= 0; i--) {
                        listsNoSort.add(obj.data.get(i));
                    }
                    lists.addAll(0, listsNoSort);
                }
                // Local failed messages are merged only on page 1, and the whole list is then
                // re-sorted by the entity's own ordering.
                if (listsLocalNoSort != null && listsLocalNoSort.size() > 0) {
                    lists.addAll(listsLocalNoSort);
                    Collections.sort(lists);
                }
                // listsLocalNoSort is the listsLocal object returned by getLocalData, so this also
                // empties listsLocal and keeps the next page-1 load from adding the rows twice.
                listsLocalNoSort.clear();
                adapter.notifyDataSetChanged();
                // On first entry the newest message is shown. After a refresh, index
                // listsNoSort.size()-1 is the last item of the prepended page; e.g. 10 older items
                // put the view at index 9, right above the former first item.
                if (isEnter)
                    mListView.scrollToPosition(lists.size() - 1);
                else
                    mListView.scrollToPosition(listsNoSort.size() - 1);
                hideProgressDialog();
            }

            @Override
            public void error(String msg) {
                hideProgressDialog();
                App.toast(msg);
            }
        });
    }

    /**
     * Returns listsLocal with the rows appended. It needs a logged-in user, since getUser_2() is
     * read without a null check, and the same id fills both fromUserId and userId.
     */
    public List<PrivateMessageDetailEntity> getLocalData() {
        Cursor cu;
        // onDestroy closes dbsql, so a closed handle is reopened from the helper before querying.
        if (!dbsql.isOpen()) {
            dbsql = dbHelper.getWritableDatabase();
        }
        // Only status 3 rows (failed sends) of this user in this conversation are loaded; the
        // all-fans case matches rows whose toUserId was stored as null.
        if (touserid != null && touserid != 0) {
            cu = dbsql.rawQuery("select conversationId,fromUserId,toUserId,sendTime,content,userId,userNickname,toUserNickname,userHeadlink,userSingerCheck,sendStatus,lastTime,checkUser from private_message  where fromUserId=? and userId=? and conversationId=? and  toUserId=? and sendStatus=3 ",
                    new String[]{App.getInstance().getUser_2().userId, App.getInstance().getUser_2().userId, String.valueOf(conversationId), String.valueOf(touserid)});
        } else {
            cu = dbsql.rawQuery("select conversationId,fromUserId,toUserId,sendTime,content,userId,userNickname,toUserNickname,userHeadlink,userSingerCheck,sendStatus,lastTime,checkUser from private_message  where fromUserId=? and userId=? and conversationId=? and  toUserId is NULL  and sendStatus=3",
                    new String[]{App.getInstance().getUser_2().userId, App.getInstance().getUser_2().userId, String.valueOf(conversationId)});
        }
        if (cu.moveToFirst()) {
            do {
                PrivateMessageDetailEntity se = new PrivateMessageDetailEntity();
                se.conversationId = cu.getInt(cu.getColumnIndex("conversationId"));
                se.fromUserId = cu.getInt(cu.getColumnIndex("fromUserId"));
                se.toUserId = cu.getInt(cu.getColumnIndex("toUserId"));
                se.sendTime = cu.getString(cu.getColumnIndex("sendTime"));
                se.content = cu.getString(cu.getColumnIndex("content"));
                se.userId = cu.getInt(cu.getColumnIndex("userId"));
                se.userNickname = cu.getString(cu.getColumnIndex("userNickname"));
                se.toUserNickname = cu.getString(cu.getColumnIndex("toUserNickname"));
                se.userHeadlink = cu.getString(cu.getColumnIndex("userHeadlink"));
                // The stored userSingerCheck is read and discarded; every loaded entity is marked
                // true.
                cu.getString(cu.getColumnIndex("userSingerCheck"));
                se.userSingerCheck = true;
                se.sendStatus = cu.getInt(cu.getColumnIndex("sendStatus"));
                se.lastTIme = cu.getString(cu.getColumnIndex("lastTime"));
                se.checkUser = cu.getInt(cu.getColumnIndex("checkUser"));
                listsLocal.add(se);
            }
            while (cu.moveToNext());
        }
        cu.close();
        return listsLocal;
    }


    @Override
    protected void onResume() {
        super.onResume();
        setIbRightImg(R.drawable.music);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dbsql.close();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                // Network is checked first. All-fans messages are sent directly; a single
                // recipient goes through checkuserSend first.
                if (!NetworkUtils.isConnected(context)) {
                    App.toast("当前无网络，请连接网络后重试");
                } else if (touserid.intValue() == 0) {
                    sendMessageToUser();
                } else {
                    setMessageData();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Sends only when checkuserSend, called with this user and the partner's nickname, returns
     * data. An error just shows the message and leaves the text in the box.
     */
    public void setMessageData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", App.getInstance().getUser_2().userId);
        map.put("toUserNickname", conversionUserName);
        UserManager.getInstance().checkuserSend(context, map, new ServiceCallback<CommonResult<User>>() {
            @Override
            public void done(int what, CommonResult<User> obj, String res) {
                if (obj.data != null) {
                    sendMessageToUser();
                }
            }

            @Override
            public void error(String msg) {
                dialogToast(msg);
            }
        });

    }

    /**
     * Retry version of setMessageData; its error path also restores isSendShould.
     */
    public void setMessageDataForFail(final PrivateMessageDetailEntity psed) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", App.getInstance().getUser_2().userId);
        map.put("toUserNickname", conversionUserName);
        UserManager.getInstance().checkuserSend(context, map, new ServiceCallback<CommonResult<User>>() {
            @Override
            public void done(int what, CommonResult<User> obj, String res) {
                if (obj.data != null) {
                    sendMessageToUserForFail(psed);
                }
            }

            @Override
            public void error(String msg) {
                dialogToast(msg);
                SharedPreferencesHelper.saveBoolean("isSendShould", true);
            }
        });

    }

    public void sendMessageToUser() {
        if (App.getInstance().getUser_2() == null) {
            Intent intent = new Intent(context, LoginMainAc.class);
            startActivity(intent);
        } else if (et_comment.getText().toString().trim().length() == 0) {
            dialogToast("请输入内容");
        } else {
            HashMap<String, String> maps = new HashMap<>();
            maps.put("userId", App.getInstance().getUser_2().userId);
            // toUserId is left out entirely for the all-fans conversation.
            if (touserid != 0) {
                maps.put("toUserId", String.valueOf(touserid));
            }
            // The server gets the untrimmed text, while createData stores the trimmed text.
            maps.put("content", et_comment.getText().toString());
            // lastTime is read before createData appends the new entity, so it equals
            // pmde.lastTIme, the key later used to find the local row.
            if (lists.size() > 0) {
                maps.put("lastTime", lists.get(lists.size() - 1).sendTime);
            } else {
                maps.put("lastTime", null);
            }
            // The message appears at once with status 1 and is saved locally before the request,
            // so the error path has a row to mark.
            createData(1);
            insertPrivateMessage(pmde);
            UserManager.getInstance().sendMessageForDetail(context, maps, new ServiceCallback<CommonResult<PrivateMessageDetailEntity>>() {
                @Override
                public void done(int what, CommonResult<PrivateMessageDetailEntity> obj, String res) {
                    et_comment.setText("");
                    if (obj.data != null) {
                        obj.data.checkUser = 1;
                        if ("0".equals(App.getInstance().getUser_2().userApproveSingerChecked)) {
                            obj.data.userSingerCheck = false;
                        } else {
                            obj.data.userSingerCheck = true;
                        }
                        obj.data.userHeadlink = App.getInstance().getUser_2().userHeadlink;
                        // The first message of an empty conversation has a null lastTime, which
                        // the loop below skips. With one item in lists, it is deleted through
                        // delLocal(null), which matches the null-lastTime row for this user and
                        // conversation.
                        if (lists.size() == 1) {
                            for (PrivateMessageDetailEntity pde : lists) {
                                delLocal(pde.lastTIme);
                                pde.sendStatus = 2;
                            }
                        }
                        // A successful send deletes the local row of the message just sent, when
                        // it has a lastTime, and marks it 2 (sent).
                        for (PrivateMessageDetailEntity pde : lists) {
                            if (pde == pmde && pde.lastTIme != null) {
                                delLocal(pde.lastTIme);
                                pde.sendStatus = 2;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        mListView.smoothScrollToPosition(instance.adapter.getItemCount() - 1);
                    }

                }

                @Override
                public void error(String msg) {
                    dialogToast(msg);
                    et_comment.setText("");
                    // Failure marks the message 3 and moves it to the end, where it can be
                    // retried, and getLocalData reloads it later.
                    updateData(pmde);
                }
            });
        }
    }


    /**
     * A non-null lastTime matches on that column alone. Null falls back to this user's rows in
     * this conversation whose lastTime is null.
     */
    public void delLocal(String lastTime) {
        if (lastTime != null)
            dbsql.execSQL("delete from private_message where lastTime=? ", new String[]{lastTime});
        else
            dbsql.execSQL("delete from private_message  where  fromUserId=?  and conversationId=?   and  lastTime is NULL",
                    new String[]{App.getInstance().getUser_2().userId, String.valueOf(conversationId)});
    }

    /**
     * Uses the same row selection as delLocal but sets sendStatus instead of deleting.
     */
    public void uplodateLocal(String lastTime, Integer status) {
        if (lastTime != null)
            dbsql.execSQL("update private_message set sendStatus=? where lastTime=?", new String[]{String.valueOf(status), lastTime});
        else
            dbsql.execSQL("update private_message set sendStatus=? where  fromUserId=?  and conversationId=?   and  lastTime is NULL",
                    new String[]{String.valueOf(status), App.getInstance().getUser_2().userId, String.valueOf(conversationId)});
    }

    /**
     * Builds the outgoing entity from the current user and the input box, appends it to lists and
     * scrolls to it. getUser_2() must be non-null and its userId numeric, or Integer.parseInt
     * throws.
     */
    public PrivateMessageDetailEntity createData(int status) {
        pmde = new PrivateMessageDetailEntity();
        pmde.conversationId = conversationId;
        pmde.fromUserId = Integer.parseInt(App.getInstance().getUser_2().userId);
        if (touserid != 0) {
            pmde.toUserId = touserid;
        } else {
            pmde.toUserId = null;
        }
        pmde.content = et_comment.getText().toString().trim();
        pmde.userId = Integer.parseInt(App.getInstance().getUser_2().userId);
        pmde.userNickname = App.getInstance().getUser_2().userNickname;
        pmde.toUserNickname = conversionUserName;
        // Current epoch milliseconds as text; this value becomes the lastTime of the next message.
        pmde.sendTime = String.valueOf(System.currentTimeMillis());
        pmde.userHeadlink = App.getInstance().getUser_2().userHeadlink;
        if (lists.size() > 0) {
            pmde.lastTIme = lists.get(lists.size() - 1).sendTime;
        } else {
            pmde.lastTIme = null;
        }

        // Only "0" and "1" set userSingerCheck; any other value leaves what the new entity holds.
        if ("0".equals(App.getInstance().getUser_2().userApproveSingerChecked)) {
            pmde.userSingerCheck = false;
        } else if ("1".equals(App.getInstance().getUser_2().userApproveSingerChecked)) {
            pmde.userSingerCheck = true;
        }
        pmde.checkUser = 1;
        pmde.sendStatus = status;
        lists.add(pmde);
        adapter.notifyDataSetChanged();
        mListView.smoothScrollToPosition(instance.adapter.getItemCount() - 1);

        return pmde;
    }

    /**
     * Removing and re-adding moves the entity to the end of the list. The local row is updated
     * only when lastTIme is set, so a null-lastTime message changes in memory only.
     */
    public void updateData(PrivateMessageDetailEntity pmde) {
        lists.remove(pmde);
        pmde.sendStatus = 3;
        if (pmde.lastTIme != null)
            uplodateLocal(pmde.lastTIme, 3);
        lists.add(pmde);
        adapter.notifyDataSetChanged();
        mListView.smoothScrollToPosition(instance.adapter.getItemCount() - 1);
    }

    /**
     * Writes one private_message row. sendStatus is always stored as 1 and sendTime as a fresh
     * clock reading, whatever the entity holds.
     */
    public void insertPrivateMessage(PrivateMessageDetailEntity entity) {
        ContentValues cv = new ContentValues();
        cv.put("messageId", entity.messageId);
        cv.put("conversationId", entity.conversationId);
        cv.put("fromUserId", entity.fromUserId);
        cv.put("toUserId", entity.toUserId);
        cv.put("sendTime", System.currentTimeMillis());
        cv.put("content", entity.content);
        cv.put("userId", entity.userId);
        cv.put("userNickname", entity.userNickname);
        cv.put("toUserNickname", entity.toUserNickname);
        cv.put("userHeadlink", entity.userHeadlink);
        cv.put("userSingerCheck", entity.userSingerCheck);
        cv.put("sendStatus", 1);
        cv.put("lastTime", entity.lastTIme);
        cv.put("checkUser", entity.checkUser);
        dbsql.insert("private_message", null, cv);
    }

    @Override
    public void onSeckillClick(int position, int flag) {
        // Flag 1 from the adapter asks to resend the item at that position; all-fans messages
        // resend directly, and others pass checkuserSend first.
        if (flag == 1) {
            if (touserid == 0) {
                sendMessageToUserForFail(lists.get(position));
            } else {
                setMessageDataForFail(lists.get(position));
            }

        }
    }

    /**
     * Resends a stored message with its original content and lastTime, so the local row keyed by
     * that lastTime can be found again. The entity goes back to status 1 before the request.
     */
    public void sendMessageToUserForFail(final PrivateMessageDetailEntity pse) {
        HashMap<String, String> maps = new HashMap<>();
        maps.put("userId", App.getInstance().getUser_2().userId);
        if (touserid != 0) {
            maps.put("toUserId", String.valueOf(touserid));
        }
        maps.put("content", pse.content);
        maps.put("lastTime", pse.lastTIme);
        updateDataForAgain(pse);
        UserManager.getInstance().sendMessageForDetail(context, maps, new ServiceCallback<CommonResult<PrivateMessageDetailEntity>>() {
            @Override
            public void done(int what, CommonResult<PrivateMessageDetailEntity> obj, String res) {
                et_comment.setText("");
                if (obj.data != null) {
                    obj.data.checkUser = 1;
                    if ("0".equals(App.getInstance().getUser_2().userApproveSingerChecked)) {
                        obj.data.userSingerCheck = false;
                    } else {
                        obj.data.userSingerCheck = true;
                    }
                    obj.data.userHeadlink = App.getInstance().getUser_2().userHeadlink;
                    for (PrivateMessageDetailEntity pde : lists) {
                        // lastTIme is compared with ==, by reference, so this matches pse itself
                        // and any entry holding the same String object, not merely equal text.
                        if (pde.lastTIme != null && pse.lastTIme == pde.lastTIme) {
                            delLocal(pde.lastTIme);
                            pde.sendStatus = 2;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // isSendShould is set true here after a success with data, and also on error.
                    SharedPreferencesHelper.saveBoolean("isSendShould", true);
                }
            }

            @Override
            public void error(String msg) {
                dialogToast(msg);
                et_comment.setText("");
                updateData(pse);
                SharedPreferencesHelper.saveBoolean("isSendShould", true);
            }
        });
    }

    /**
     * Sets status 1 on every entry whose lastTIme is the same reference as the given one. For
     * null, that is every entry with a null lastTIme, and the local update then hits this user's
     * null-lastTime rows in the conversation.
     */
    public void updateDataForAgain(PrivateMessageDetailEntity pmde) {
        for (int i = 0; i < lists.size(); i++) {
            if (lists.get(i).lastTIme == pmde.lastTIme) {
                lists.get(i).sendStatus = 1;
            }

        }
        uplodateLocal(pmde.lastTIme, 1);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // From now on, getData keeps the view at the boundary of the prepended page instead of
        // jumping to the bottom.
        isEnter = false;
        if (isShow) {
            // After one second getData starts and the refresh header closes right away; the data
            // arrives later through its callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getData();
                    mRefreshLayout.endRefreshing();
                }
            }, 1000);
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Nothing is fetched: after one second the "nomore" flag is saved and loading ends.
        // initView hides the load-more view.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                SharedPreferencesHelper.saveBoolean("nomore", true);
                mRefreshLayout.endLoadingMore();

            }
        }, 1000);

        return true;
    }

    /**
     * Caps the input at 400 as measured by Util.calculateLength, trimming characters just before
     * the cursor.
     */
    TextWatcher mTextWatchers = new TextWatcher() {
        private int editStart;
        private int editEnd;
        private int maxNum = 400;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void afterTextChanged(Editable s) {
            int i = et_comment.getSelectionStart() - 1;
            // A space before the cursor only triggers a warning; it is not removed.
            if (i >= 0 && s.charAt(i) == ' ') {
                App.toast("不能输入空格");
            }
            editStart = et_comment.getSelectionStart();
            editEnd = et_comment.getSelectionEnd();
            // The watcher detaches itself while it edits s, since each delete would otherwise call
            // afterTextChanged again.
            et_comment.removeTextChangedListener(mTextWatchers);
            int lengthBefore = s.length();
            if (!TextUtils.isEmpty(et_comment.getText())) {
                // Each pass drops the character just before the cursor and moves the cursor back
                // one, until the measured length is 400 or less.
                while (Util.calculateLength(s.toString()) > maxNum) {
                    s.delete(editStart - 1, editEnd);
                    editStart--;
                    editEnd--;
                }
            }
            // The text is set back and the cursor restored only when something was cut.
            if (s.length() != lengthBefore) {
                et_comment.setText(s);
                et_comment.setSelection(editStart);
            }
            et_comment.addTextChangedListener(mTextWatchers);
        }
    };

}

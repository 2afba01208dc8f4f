/*
 * A FrameLayout that shows a paged list of comment messages, lets the user reply to one of them,
 * and can insert an @-mentioned nickname into the reply. getData posts a page request built from
 * flags and pager, then merges the result into list, which CommentFromAdapter renders. A row tap
 * or the adapter's flag-3 click opens a two-button dialog; its reply button goes through
 * mainComment, which stores the chosen row in commentEnt and shows the input bar. The send button
 * later uses commentEnt to pick the song or song-list reply endpoint. A broadcast receiver
 * registered in both constructors puts the chosen nickname into the text at positionForAt, so the
 * owner must call unRegisForCompeds to release it.
 */
package com.bm.gulubala.mime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.adapter.CommentFromAdapter;
import com.bm.dialog.ReplyButtonDialog;
import com.bm.entity.SongEntity;
import com.bm.entity.User;
import com.bm.gulubala.CommentAc;
import com.bm.gulubala.R;
import com.bm.music.provider.MyDatabaseHelper;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonListResult;
import com.garteren.http.result.CommonResult;
import com.garteren.tool.Pager;
import com.garteren.widget.refresh.BGANormalRefreshViewHolder;
import com.garteren.widget.refresh.BGARefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentOneNewFm extends FrameLayout implements BGARefreshLayout.BGARefreshLayoutDelegate, CommentFromAdapter.OnSeckillClick, View.OnClickListener {

    /**
     * Action of the broadcast that carries the picked nickname in the "usernickname" extra,
     * handled by MyBroadCast.
     */
    private static final String SEND_USERNAME = "android.intent.action.SENDUSERNAME";
    private Context context;
    BGARefreshLayout mRefreshLayout;
    private CommentFromAdapter adapter;
    /**
     * Rows shown by the adapter; the same list instance is passed to CommentFromAdapter, so
     * changes here only appear after notifyDataSetChanged.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Row currently being replied to, set by mainComment and read by the send button; it starts as
     * an empty map.
     */
    private Map<String, Object> commentEnt = new HashMap<String, Object>();
    /**
     * Reply mode; this class only ever assigns "mainComment", and saveReplaySongComment checks it
     * for "nomainComment" to choose the reply id.
     */
    String type = "";
    /**
     * Page size 20 matches the "pageSize" value sent by getData.
     */
    public Pager pager = new Pager(20);
    private ListView lv_msg;
    /**
     * Item type sent as "itemType" with each list request; set by refeData.
     */
    String flags = "";
    private ImageView img_msg;
    private TextView tv_msg;
    private LinearLayout ll_not_msg, ll_send;
    private TextView tv_send;
    SQLiteDatabase dbsql;
    private EditText et_comment;
    private String usernickname;
    /**
     * Caret index just after a typed '@', recorded by the text watcher and used by MyBroadCast as
     * the split point for the nickname.
     */
    int positionForAt;
    private CommentOneNewFm.MyBroadCast myBroadCast;
    private MyDatabaseHelper dbHelper;

    public CommentOneNewFm(Context context) {
        super(context);
        this.context = context;
        initView();
        myBroadCast = new CommentOneNewFm.MyBroadCast();
        regis();
    }

    public CommentOneNewFm(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        myBroadCast = new CommentOneNewFm.MyBroadCast();
        regis();
    }


    /**
     * Called from both constructors; each call registers myBroadCast with context again, and
     * unRegisForCompeds is the only release.
     */
    public void regis() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SEND_USERNAME); // 只有持有相同的action的接受者才能接收此广播
        context.registerReceiver(myBroadCast, intentFilter);
    }

    /**
     * The framework throws IllegalArgumentException if this receiver is not currently registered,
     * so this should run once per registration.
     */
    public void unRegisForCompeds() {
        context.unregisterReceiver(myBroadCast);
    }

    private void initView() {
        // The writable database is opened here but is not used by any method shown in this class.
        dbHelper = MyDatabaseHelper.getDBInstance(context);
        dbsql = dbHelper.getWritableDatabase();

        // Inflating with this as the root attaches the layout to the view, which is why the later
        // findViewById calls on this work as well as those on view.
        View view = (LayoutInflater.from(context)).inflate(
                R.layout.v_fm_commentone, this);
        ll_not_msg = (LinearLayout) view.findViewById(R.id.ll_not_msg);
        lv_msg = (ListView) findViewById(R.id.lv_msg);

        img_msg = (ImageView) view.findViewById(R.id.img_msg);
        tv_msg = (TextView) view.findViewById(R.id.tv_msg);

        ll_send = (LinearLayout) view.findViewById(R.id.ll_send);
        et_comment = (EditText) view.findViewById(R.id.et_comment);
        tv_send = (TextView) view.findViewById(R.id.tv_send);


        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshloadmore);
        mRefreshLayout.setDelegate(this);
        // 设置正在加载更多时显示加载更多控件
        mRefreshLayout.setIsShowLoadingMoreView(true);
        // 设置下拉刷新启用
        mRefreshLayout.setPullDownRefreshEnable(true);
        // 使用默认的下拉刷新头部，这里也可以根据需求创建不同的下拉刷新头部，也就是继承BGARefreshViewHolder的类
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, true);
        // 设置下拉刷新头部和加载更多的样式
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.bg_color);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

        adapter = new CommentFromAdapter(context, list);
        lv_msg.setAdapter(adapter);
        adapter.setOnSeckillClick(this);
        tv_send.setOnClickListener(this);
        et_comment.addTextChangedListener(mTextWatchers);

        // Rows whose commentSource is "2" offer opening the song list; every other row offers
        // loading the song and opening its comments. Both dialogs use mainComment to reply.
        lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (Util.getStrFormObj(list.get(position).get("commentSource").toString()).equals("2")) {
                    ReplyButtonDialog buttonDialog = new ReplyButtonDialog(context).setFirstButtonText("回复评论").setBtn1Listener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            mainComment(position);
                        }
                    }).setTwoButtonText("查看歌单").setBtn2Listener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, SongListAc.class);
                            // The song list activity receives the row's sourceId as "songlistId".
                            intent.putExtra("songlistId", Util.getStrFormObj(list.get(position).get("sourceId").toString()));
                            context.startActivity(intent);
                        }
                    }).autoHide();
                    buttonDialog.show();
                } else {
                    ReplyButtonDialog buttonDialog = new ReplyButtonDialog(context).setFirstButtonText("回复评论").setBtn1Listener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            mainComment(position);
                        }
                    }).setTwoButtonText("查看评论").setBtn2Listener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getCurrentMusicInfo(Util.getStrFormObj(list.get(position).get("sourceId").toString()));
                        }
                    }).autoHide();
                    buttonDialog.show();
                }
            }
        });

    }

    /**
     * When pager reports the last page, no request is made and only a toast is shown. Otherwise
     * the request carries userId (only when a user is set), itemType from flags, the next page
     * number and pageSize 20, with the progress dialog shown until a callback arrives.
     */
    public void getData() {
        if (pager.isLastPage()) {
            App.toast("没有更多了!");
            return;
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            if (App.getInstance().getUser_2() != null)
                map.put("userId", App.getInstance().getUser_2().userId);
            map.put("itemType", flags);
            map.put("currentPage", pager.nextPageToStr());
            map.put("pageSize", "20");
            CommentAcNew.intance.showProgressDialog();
            UserManager.getInstance().getCommentListForMessage(context, map, new ServiceCallback<CommonListResult<Map<String, Object>>>() {

                @Override
                public void done(int what, com.garteren.http.result.CommonListResult<java.util.Map<String, Object>> obj, String res) {
                    // The list is cleared only when the page just requested is page 1, so a
                    // refresh replaces the rows and load-more appends them.
                    if (pager.nextPage() == 1) {
                        list.clear();
                    }
                    // A null data result is recorded as 0 rows for that page.
                    pager.setCurrentPage(pager.nextPage(), obj.data == null ? 0 : obj.data.size());
                    if (obj.data != null && obj.data.size() > 0) {
                        list.addAll(obj.data);
                    }
                    // With no rows at all, the refresh layout is hidden and the empty-state image
                    // and "暂无消息" text are shown instead.
                    if (list.size() == 0) {
                        mRefreshLayout.setVisibility(GONE);
                        ll_not_msg.setVisibility(VISIBLE);
                        img_msg.setImageResource(R.drawable.not_msg);
                        tv_msg.setText("暂无消息");
                    } else {
                        mRefreshLayout.setVisibility(VISIBLE);
                        ll_not_msg.setVisibility(GONE);
                    }
                    adapter.notifyDataSetChanged();
                    CommentAcNew.intance.hideProgressDialog();
                }

                @Override
                public void error(String msg) {
                    CommentAcNew.intance.hideProgressDialog();
                    App.toast(msg);
                }
            });
        }

    }

    /**
     * Requires login first; only flag 3 is handled and it opens the same two dialogs as a row tap,
     * chosen by the row's commentSource.
     */
    @Override
    public void onSeckillClick(final int position, int flag) {
        if (!Util.toLogin(context))
            return;
        switch (flag) {
            case 3:
                if (Util.getStrFormObj(list.get(position).get("commentSource").toString()).equals("2")) {
                    ReplyButtonDialog buttonDialog = new ReplyButtonDialog(context).setFirstButtonText("回复评论").setBtn1Listener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            mainComment(position);
                        }
                    }).setTwoButtonText("查看歌单").setBtn2Listener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, SongListAc.class);
                            intent.putExtra("songlistId", Util.getStrFormObj(list.get(position).get("sourceId").toString()));
                            context.startActivity(intent);
                        }
                    }).autoHide();
                    buttonDialog.show();
                } else {
                    ReplyButtonDialog buttonDialog = new ReplyButtonDialog(context).setFirstButtonText("回复评论").setBtn1Listener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            mainComment(position);
                        }
                    }).setTwoButtonText("查看评论").setBtn2Listener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getCurrentMusicInfo(Util.getStrFormObj(list.get(position).get("sourceId").toString()));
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
     * Closes and clears the reply bar, sets the item type, resets paging and loads the first page.
     */
    public void refeData(String flag) {
        ll_send.setVisibility(GONE);
        et_comment.setText("");
        this.flags = flag;
        pager.setFirstPage();
        getData();
    }

    /**
     * Reply rows with commentSource "1" go to the song comment endpoint; any other value goes to
     * the song-list endpoint. commentEnt must already hold a row with commentSource, which
     * mainComment sets when it shows the send bar.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                if (Util.toLogin(context)) {
                    if (Util.getStrFormObj(commentEnt.get("commentSource").toString()).equals("1")) {
                        saveReplaySongComment(commentEnt);
                    } else {
                        saveSongListCommentReplay(commentEnt);
                    }
                    Util.hideSoft(context, et_comment);
                }
                break;

            default:
                break;
        }
    }

    /**
     * After a 1000 ms delay the first page is requested; endRefreshing runs as soon as the request
     * is posted, not when its response arrives.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        ll_send.setVisibility(GONE);
        et_comment.setText("");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pager.setFirstPage();
                getData();
                mRefreshLayout.endRefreshing();
            }
        }, 1000);
    }

    /**
     * Loads the next page after 1000 ms and returns true. The indicator ends right after the
     * request is posted, and getData only toasts when pager is already on its last page.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        ll_send.setVisibility(GONE);
        et_comment.setText("");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
                mRefreshLayout.endLoadingMore();
            }
        }, 1000);
        return true;
    }

    /**
     * Blank or whitespace-only input is rejected with a toast before any request. The reply id is
     * the row's replyCommentId when type is "nomainComment", otherwise its commentId. The song id
     * and target user come from the row's sourceId and userId.
     */
    public void saveReplaySongComment(Map<String, Object> commentEnt) {
        if (et_comment.getText().toString().trim().length() == 0) {
            App.toast("评论内容不能为空");
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        // getUser_2() is dereferenced without a null check; onClick reaches this only after
        // Util.toLogin(context) returns true.
        map.put("userId", App.getInstance().getUser_2().userId);
        map.put("songId", Util.getStrFormObj(commentEnt.get("sourceId").toString()));
        map.put("toUserId", Util.getStrFormObj(commentEnt.get("userId").toString()));
        map.put("songCommentContent", et_comment.getText().toString());
        if ("nomainComment".equals(type)) {
            map.put("replyCommentId", Util.getStrFormObj(commentEnt.get("replyCommentId").toString()));
        } else {
            map.put("replyCommentId", Util.getStrFormObj(commentEnt.get("commentId").toString()));
        }
        CommentAcNew.intance.showProgressDialog();
        UserManager.getInstance().saveSongComment(context, map, new ServiceCallback<CommonResult<User>>() {

            @Override
            public void done(int what, com.garteren.http.result.CommonResult<User> obj, String res) {
                // On success the reply bar is hidden and cleared and the list is reloaded from
                // page 1; the toast adds the returned point count when isaddpoint is "1".
                CommentAcNew.intance.hideProgressDialog();
                ll_send.setVisibility(GONE);
                et_comment.setText("");
                pager.setFirstPage();
                getData();
                if ("1".equals(obj.data.isaddpoint)) {
                    App.toast("评论成功,积分+" + obj.data.point);
                } else {
                    App.toast("评论成功");
                }
            }

            @Override
            public void error(String msg) {
                CommentAcNew.intance.hideProgressDialog();
            }
        });
    }

    /**
     * Same flow as saveReplaySongComment but for a song list: the row's sourceId is sent as
     * songlistId, and the reply id goes in replySonglistCommentId.
     */
    public void saveSongListCommentReplay(Map<String, Object> commentEnt) {
        if (et_comment.getText().toString().trim().length() == 0) {
            App.toast("评论内容不能为空");
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", App.getInstance().getUser_2().userId);
        map.put("songlistId", Util.getStrFormObj(commentEnt.get("sourceId").toString()));
        map.put("toUserId", Util.getStrFormObj(commentEnt.get("userId").toString()));
        map.put("songlistCommentContent", et_comment.getText().toString());
        if ("nomainComment".equals("type")) {
            map.put("replySonglistCommentId", Util.getStrFormObj(commentEnt.get("replyCommentId").toString()));
        } else {
            map.put("replySonglistCommentId", Util.getStrFormObj(commentEnt.get("commentId").toString()));
        }
        CommentAcNew.intance.showProgressDialog();
        UserManager.getInstance().comment(context, map, new ServiceCallback<CommonResult<User>>() {

            @Override
            public void done(int what, com.garteren.http.result.CommonResult<User> obj, String res) {
                CommentAcNew.intance.hideProgressDialog();
                ll_send.setVisibility(GONE);
                et_comment.setText("");
                pager.setFirstPage();
                getData();
                if ("1".equals(obj.data.isaddpoint)) {
                    App.toast("评论成功,积分+" + obj.data.point);
                } else {
                    App.toast("评论成功");
                }
            }

            @Override
            public void error(String msg) {
                CommentAcNew.intance.hideProgressDialog();
            }
        });
    }

    /**
     * Two jobs on each edit: when the character just before the caret is '@', it opens the follow
     * list in "forAt" mode; then it trims the text until Util.calculateLength is at most maxNum
     * (400).
     */
    TextWatcher mTextWatchers = new TextWatcher() {
        private int editStart;
        private int editEnd;
        private int maxNum = 400;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: typing '@' at index 4 leaves the caret at 5, so index is 4, the '@' matches
            // and positionForAt becomes 5.
            int index = et_comment.getSelectionStart() - 1;
            if (index >= 0) {
                if (s.charAt(index) == '@') {
                    positionForAt = et_comment.getSelectionStart();
                    Intent intent = new Intent(context, AttentionFrAtoAc.class);
                    intent.putExtra("pageType", "forAt");
                    context.startActivity(intent);
                }
            }
            editStart = et_comment.getSelectionStart();
            editEnd = et_comment.getSelectionEnd();
            // The listener is detached while the text is edited here, because s.delete and setText
            // would otherwise call afterTextChanged again from inside itself.
            et_comment.removeTextChangedListener(mTextWatchers);
            int lengthBefore = s.length();
            if (!TextUtils.isEmpty(et_comment.getText())) {
                while ((Util.calculateLength(s.toString())) > maxNum) { // 当输入字符个数超过限制的大小时，进行截断操作
                    // With the caret at the start, characters are removed from the end; otherwise
                    // the character before the caret (plus any selected range) is removed, and
                    // both selection ends move back one. Example: caret at 10 with no selection
                    // deletes index 9 and leaves the caret at 9.
                    if (editStart <= 0) {
                        s.delete(s.length() - 1, s.length());
                    } else {
                        s.delete(editStart - 1, editEnd);
                        editStart--;
                        editEnd--;
                    }
                }
            }
            // setText and setSelection run only when something was removed, so the caret goes back
            // to the adjusted editStart.
            if (s.length() != lengthBefore) {
                et_comment.setText(s);
                et_comment.setSelection(editStart);
            }
            et_comment.addTextChangedListener(mTextWatchers);
        }
    };

    /**
     * A null songId does nothing. Otherwise the song's details are fetched and, when data is
     * returned, CommentAc opens with the serialized SongEntity, pageType "Sing" and its songId; a
     * failed request only shows a toast.
     */
    public void getCurrentMusicInfo(String songId) {
        if (songId != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("songId", "" + songId);
            if (App.getInstance().getUser_2() != null)
                map.put("userId", App.getInstance().getUser_2().userId);
            UserManager.getInstance().getPlaySongInfo(context, map, new ServiceCallback<CommonResult<SongEntity>>() {
                @Override
                public void done(int what, CommonResult<SongEntity> obj, String res) {
                    if (obj.data != null) {
                        Intent intent = new Intent(context, CommentAc.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("songEntitySer", (SongEntity) obj.data);
                        intent.putExtras(bundle);
                        intent.putExtra("pageType", "Sing");
                        intent.putExtra("songId", obj.data.songId);
                        context.startActivity(intent);
                    }
                }

                @Override
                public void error(String msg) {
                    App.toast(msg);
                }
            });
        }
    }

    /**
     * Requires login, then makes the row at position the reply target. The bar hint becomes
     * "回复<nickname>:", and the field takes focus with the soft keyboard forced open.
     */
    public void mainComment(int position) {
        if (!Util.toLogin(context))
            return;
        commentEnt = list.get(position);
        type = "mainComment";
        ll_send.setVisibility(VISIBLE);
        et_comment.setHint("回复" + list.get(position).get("userNickname") + ":");
        et_comment.setFocusable(true);
        et_comment.requestFocus();
        InputMethodManager imm = (InputMethodManager) et_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0,
                InputMethodManager.SHOW_FORCED);
    }

    /**
     * Inner receiver for SEND_USERNAME, so it can edit this view's input field directly.
     */
    class MyBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 得到广播中得到的数据，并显示出来
            if (intent != null) {
                et_comment.setFocusable(true);
                et_comment.requestFocus();
                InputMethodManager imm = (InputMethodManager) et_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0,
                        InputMethodManager.SHOW_FORCED);
                // The text is split at positionForAt and the nickname plus a space is placed
                // between the parts. Example: "hi @" with positionForAt 4 and nickname "bob"
                // becomes "hi @bob ", with the caret moved to the end.
                usernickname = intent.getStringExtra("usernickname");
                String strs = null;
                String strs2 = null;
                try {
                    if (et_comment.getText() != null) {
                        strs = et_comment.getText()
                                .toString().substring(0, positionForAt);
                        strs2 = et_comment.getText().toString().substring(positionForAt);
                    }
                    if (usernickname != null) {
                        et_comment.setText(strs + usernickname + " " + strs2);
                        et_comment.setSelection(et_comment.getText().length());
                    }
                } catch (Exception e) {
                    et_comment.setText(strs + usernickname + " " + strs2);
                    et_comment.setSelection(et_comment.getText().length());
                }
            }
        }
    }


}

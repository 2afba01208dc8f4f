/*
 * A custom frame view that shows the signed-in user's comment messages as a paged list, with
 * pull-to-refresh, load-more, a reply bar and action dialogs. refeData sets the item type and
 * resets the pager, and getData fetches a page whose callback fills the shared list, swaps in an
 * empty-state panel when needed and refreshes the adapter. Choosing "reply" stores the row in
 * commentEnt and shows the send bar; the send button posts either a song reply or a songlist
 * reply, chosen by the row's commentSource, and a successful post reloads from page one. Typing
 * '@' records the cursor in positionForAt and opens a picker activity, and the SEND_USERNAME
 * broadcast later inserts a nickname at that index. The receiver is registered in each
 * constructor, so the owner must call unRegisForCompeds when the view is discarded.
 */
package com.bm.gulubala.mime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.bm.base.adapter.CommentToAdapter;
import com.bm.dialog.FourButtonDialog;
import com.bm.dialog.ThreeButtonCleanDialog;
import com.bm.entity.SongEntity;
import com.bm.entity.User;
import com.bm.gulubala.CommentAc;
import com.bm.gulubala.R;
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

/**
 * Acts as its own refresh delegate, as the adapter's click callback and as the send button's click
 * listener, so all three flows share the fields below.
 */
public class CommentTwoNewFm extends FrameLayout implements BGARefreshLayout.BGARefreshLayoutDelegate, CommentToAdapter.OnSeckillClick, View.OnClickListener {
    private ListView lv_msg;
    private ImageView img_msg;
    private TextView tv_msg;
    BGARefreshLayout mRefreshLayout;
    /**
     * Backing data shared by reference with the adapter. Each map is one comment row, read through
     * keys such as commentSource, sourceId, commentId, userId, userNickname and replyCommentId.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private CommentToAdapter adapter;
    /**
     * The page size of 20 matches the pageSize string sent in getData.
     */
    public Pager pager = new Pager(20);
    private LinearLayout ll_send, ll_not_msg;
    /**
     * The row being replied to. Only replayCommentByIdMainComment assigns it, and the send button
     * reads it, so a reply target must be chosen before sending.
     */
    private Map<String, Object> commentEnt = new HashMap<String, Object>();
    private TextView tv_send;
    private EditText et_comment;
    private MyBroadCast myBroadCast;
    private Context context;
    /**
     * Chooses which id becomes the reply target in saveReplaySongComment: "nomainComment" uses the
     * row's replyCommentId, and anything else uses its commentId.
     */
    String type = "";
    /**
     * Action whose broadcasts carry the "usernickname" extra handled by MyBroadCast.
     */
    private static final String SEND_USERNAME = "android.intent.action.SENDUSERNAME";
    private String usernickname;
    /**
     * Cursor index just after a typed '@', set by the text watcher. MyBroadCast splits the text
     * there to insert the picked nickname.
     */
    int positionForAt;

    /**
     * Both constructors run the same steps: inflate the layout, then create and register the
     * receiver. Each registration stays active until unRegisForCompeds is called.
     */
    public CommentTwoNewFm(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        myBroadCast = new MyBroadCast();
        regis();
    }

    public CommentTwoNewFm(Context context) {
        super(context);
        this.context = context;
        initView();
        myBroadCast = new MyBroadCast();
        regis();
    }

    /**
     * Registers against the context given to the constructor, so that same context must be used to
     * unregister.
     */
    public void regis() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SEND_USERNAME);
        context.registerReceiver(myBroadCast, intentFilter);
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException if the receiver is not
     * registered, so call this once per registration.
     */
    public void unRegisForCompeds() {
        context.unregisterReceiver(myBroadCast);
    }

    private void initView() {
        // Passing this as the root attaches the inflated layout to the frame, which is why
        // findViewById on either this or view finds the children.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.v_fm_commentone, this);
        ll_not_msg = (LinearLayout) view.findViewById(R.id.ll_not_msg);
        lv_msg = (ListView) findViewById(R.id.lv_msg);
        img_msg = (ImageView) view.findViewById(R.id.img_msg);
        tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        ll_send = (LinearLayout) view.findViewById(R.id.ll_send);
        et_comment = (EditText) view.findViewById(R.id.et_comment);
        tv_send = (TextView) view.findViewById(R.id.tv_send);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshloadmore);
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setIsShowLoadingMoreView(true);
        mRefreshLayout.setPullDownRefreshEnable(true);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, true);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.bg_color);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        // The adapter holds the same list instance, so every add, clear or remove below is
        // followed by notifyDataSetChanged to redraw.
        adapter = new CommentToAdapter(context, list);
        lv_msg.setAdapter(adapter);
        adapter.setOnSeckillClick(this);
        tv_send.setOnClickListener(this);
        // The watcher both detects '@' and caps the length of the comment text.
        et_comment.addTextChangedListener(mTextWatchers);
        // A row tap opens a three-action dialog: reply, a view action, and delete. When
        // commentSource is "2", the view action opens SongListAc with the row's sourceId;
        // otherwise it fetches the song by sourceId and opens its comment page.
        lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // position is captured as final and read again only when a dialog button is
                // pressed, so it indexes whatever list holds at that moment.
                if (Util.getStrFormObj(list.get(position).get("commentSource").toString()).equals("2")) {
                    FourButtonDialog buttonDialog = new FourButtonDialog(context).setFirstButtonText("回复评论")
                            .setBtn1Listener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    replayCommentByIdMainComment(position);
                                }
                            }).setTwoButtonText("查看歌单").setBtn2Listener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, SongListAc.class);
                                    intent.putExtra("songlistId", Util.getStrFormObj(list.get(position).get("sourceId").toString()));
                                    context.startActivity(intent);

                                }
                            }).setThreeButtonText("删除评论").setThreeButtonListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteCommentById(position);

                                }
                            }).autoHide();
                    buttonDialog.show();
                } else {
                    FourButtonDialog buttonDialog = new FourButtonDialog(context).setFirstButtonText("回复评论")
                            .setBtn1Listener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    replayCommentByIdMainComment(position);
                                }
                            }).setTwoButtonText("查看评论").setBtn2Listener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The send bar is hidden before leaving for the song's comment
                                    // page or starting a delete.
                                    ll_send.setVisibility(View.GONE);
                                    getCurrentMusicInfo(Util.getStrFormObj(list.get(position).get("sourceId").toString()));
                                }
                            }).setThreeButtonText("删除评论").setThreeButtonListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ll_send.setVisibility(View.GONE);
                                    deleteCommentById(position);

                                }
                            }).autoHide();
                    buttonDialog.show();
                }
            }
        });
    }


    /**
     * Requests the page after the current one. If the pager already reports the last page, it only
     * shows a toast and sends nothing. userId is added only when a user object exists.
     */
    public void getData() {
        if (pager.isLastPage()) {
            App.toast("没有更多了!");
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        if (App.getInstance().getUser_2() != null) {
            map.put("userId", App.getInstance().getUser_2().userId);
        }
        // flags comes from refeData and is an empty string until refeData is first called.
        map.put("itemType", flags);
        map.put("currentPage", pager.nextPageToStr());
        map.put("pageSize", "20");
        // Each callback path below hides the progress dialog that is shown here.
        CommentAcNew.intance.showProgressDialog();
        UserManager.getInstance().getCommentListForMessage(context, map, new ServiceCallback<CommonListResult<Map<String, Object>>>() {

            @Override
            public void done(int what, CommonListResult<Map<String, Object>> obj, String res) {
                // When the requested page is page 1 (for example right after setFirstPage), the
                // old rows are cleared so the reply replaces the list instead of appending to it.
                if (pager.nextPage() == 1) {
                    list.clear();
                }
                // Records the requested page together with the number of rows received, counting a
                // null data field as 0.
                pager.setCurrentPage(pager.nextPage(), obj.data == null ? 0 : obj.data.size());
                if (obj.data != null && obj.data.size() > 0) {
                    list.addAll(obj.data);
                }
                // An empty list after merging hides the refresh layout and shows the "no messages"
                // panel with its image and text.
                if (list.size() == 0) {
                    mRefreshLayout.setVisibility(View.GONE);
                    ll_not_msg.setVisibility(View.VISIBLE);
                    img_msg.setImageResource(R.drawable.not_msg);
                    tv_msg.setText("暂无消息");
                } else {
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    ll_not_msg.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                CommentAcNew.intance.hideProgressDialog();
            }

            @Override
            public void error(String msg) {
                // On failure the list and the empty-state panel are left as they were.
                App.toast(msg);
                CommentAcNew.intance.hideProgressDialog();
            }
        });
    }

    /**
     * Item type sent as itemType; set only by refeData.
     */
    String flags = "";

    /**
     * Entry point for loading a given item type. It clears the reply bar and its text, resets the
     * pager to the first page and fetches page 1.
     */
    public void refeData(String flag) {
        ll_send.setVisibility(View.GONE);
        et_comment.setText("");
        flags = flag;
        pager.setFirstPage();
        getData();
    }

    /**
     * Pull-down refresh clears the reply state at once, then after 1000 ms resets to page 1 and
     * fetches. endRefreshing runs right after the request starts, not when the response arrives.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        ll_send.setVisibility(View.GONE);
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
     * Load-more uses the same 1000 ms delay but does not reset the pager, so getData asks for the
     * next page. Returning true tells the layout that loading has begun.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        ll_send.setVisibility(View.GONE);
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
     * The send button works only when Util.toLogin returns true. A commentSource of "1" posts a
     * song reply, and any other value posts a songlist reply. The keyboard is hidden even when the
     * save method rejects empty text.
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
        }
    }

    /**
     * Adapter callback in which only flag 3 does anything: it shows the same reply, view and
     * delete dialog as a row tap, behind a login check. Other flags are ignored.
     */
    @Override
    public void onSeckillClick(final int position, int flag) {
        if (Util.toLogin(context)) {
            switch (flag) {
                case 3:
                    if (Util.getStrFormObj(list.get(position).get("commentSource").toString()).equals("2")) {
                        FourButtonDialog buttonDialog = new FourButtonDialog(context).setFirstButtonText("回复评论")
                                .setBtn1Listener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View arg0) {
                                        replayCommentByIdMainComment(position);
                                    }
                                }).setTwoButtonText("查看歌单").setBtn2Listener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context, SongListAc.class);
                                        intent.putExtra("songlistId", Util.getStrFormObj(list.get(position).get("sourceId").toString()));
                                        context.startActivity(intent);

                                    }
                                }).setThreeButtonText("删除评论").setThreeButtonListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        deleteCommentById(position);

                                    }
                                }).autoHide();
                        buttonDialog.show();
                    } else {
                        FourButtonDialog buttonDialog = new FourButtonDialog(context).setFirstButtonText("回复评论")
                                .setBtn1Listener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View arg0) {
                                        replayCommentByIdMainComment(position);
                                    }
                                }).setTwoButtonText("查看评论").setBtn2Listener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ll_send.setVisibility(View.GONE);
                                        getCurrentMusicInfo(Util.getStrFormObj(list.get(position).get("sourceId").toString()));
                                    }
                                }).setThreeButtonText("删除评论").setThreeButtonListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ll_send.setVisibility(View.GONE);
                                        deleteCommentById(position);

                                    }
                                }).autoHide();
                        buttonDialog.show();
                    }


                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Rejects text that is blank after trimming, but sends the untrimmed text. For example, "  hi
     * " passes the check because "hi" has length 2, and it is posted as "  hi ".
     */
    public void saveReplaySongComment(Map<String, Object> commentEnt) {
        if (et_comment.getText().toString().trim().length() == 0) {
            App.toast("评论内容不能为空");
            return;
        }

        HashMap<String, String> map = new HashMap<String, String>();
        // getUser_2() is read without a null check here; in the shown code this method is reached
        // only after Util.toLogin returned true.
        map.put("userId", App.getInstance().getUser_2().userId);
        map.put("songId", Util.getStrFormObj(commentEnt.get("sourceId").toString()));
        map.put("toUserId", Util.getStrFormObj(commentEnt.get("userId").toString()));// 获取的用户ID
        map.put("songCommentContent", et_comment.getText().toString());// 内容
        // replayCommentByIdMainComment sets type to "mainComment", so a reply started there
        // targets the row's own commentId.
        if ("nomainComment".equals(type)) {
            map.put("replyCommentId", Util.getStrFormObj(commentEnt.get("replyCommentId").toString()));
        } else {
            map.put("replyCommentId", Util.getStrFormObj(commentEnt.get("commentId").toString()));
        }

        CommentAcNew.intance.showProgressDialog();
        // A non-null result goes to whenSuccessed, which reloads the list. On error the typed text
        // and the visible bar are kept, and only the progress dialog is hidden.
        UserManager.getInstance().saveSongComment(context, map, new ServiceCallback<CommonResult<User>>() {

            @Override
            public void error(String msg) {
                CommentAcNew.intance.hideProgressDialog();
            }

            @Override
            public void done(int what, CommonResult<User> obj, String res) {
                CommentAcNew.intance.hideProgressDialog();
                if (obj.data != null) {
                    User user = obj.data;
                    whenSuccessed(user);
                }
            }
        });

    }

    /**
     * Songlist counterpart of saveReplaySongComment. It uses songlist-specific keys and
     * UserManager.comment, with the same blank-text check and the same success path.
     */
    public void saveSongListCommentReplay(Map<String, Object> commentEnt) {
        if (et_comment.getText().toString().trim().length() == 0) {
            App.toast("评论内容不能为空");
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", App.getInstance().getUser_2().userId);
        map.put("songlistId", Util.getStrFormObj(commentEnt.get("sourceId").toString()));
        map.put("toUserId", Util.getStrFormObj(commentEnt.get("userId").toString()));// 获取的用户ID
        map.put("songlistCommentContent", et_comment.getText().toString());// 内容
        if ("nomainComment".equals("type")) {
            map.put("replySonglistCommentId", Util.getStrFormObj(commentEnt.get("replyCommentId").toString()));
        } else {
            map.put("replySonglistCommentId", Util.getStrFormObj(commentEnt.get("commentId").toString()));
        }

        CommentAcNew.intance.showProgressDialog();
        UserManager.getInstance().comment(context, map, new ServiceCallback<CommonResult<User>>() {

            @Override
            public void error(String msg) {
                CommentAcNew.intance.hideProgressDialog();
            }

            @Override
            public void done(int what, CommonResult<User> obj, String res) {
                CommentAcNew.intance.hideProgressDialog();
                if (obj.data != null) {
                    User user = obj.data;
                    whenSuccessed(user);
                }
            }
        });

    }

    /**
     * Deletes a song comment by the row's commentId. On success it removes the same index locally
     * instead of reloading, so the position must still point at that row when the response
     * arrives.
     */
    private void getDeletaMySongComment(final int position) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("songCommentId", Util.getStrFormObj(list.get(position).get("commentId").toString()));
        if (App.getInstance().getUser_2() != null) {
            map.put("userId", App.getInstance().getUser_2().userId);// 我的Id
        }
        UserManager.getInstance().deleteSongComment(context, map, new ServiceCallback<CommonResult<String>>() {

            @Override
            public void done(int what, CommonResult<String> obj, String res) {
                list.remove(position);
                adapter.notifyDataSetChanged();
                App.toast("删除成功");
            }

            @Override
            public void error(String msg) {
                App.toast(msg);
            }
        });

    }

    /**
     * Songlist variant of the delete, sending the id under songListCommentId and removing the same
     * local index on success.
     */
    private void getDeletaMySonglistComment(final int position) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("songListCommentId", Util.getStrFormObj(list.get(position).get("commentId").toString()));
        if (App.getInstance().getUser_2() != null) {
            map.put("userId", App.getInstance().getUser_2().userId);// 我的Id
        }
        UserManager.getInstance().deleteSonglistComment(context, map, new ServiceCallback<CommonResult<String>>() {

            @Override
            public void done(int what, CommonResult<String> obj, String res) {
                list.remove(position);
                adapter.notifyDataSetChanged();
                App.toast("删除成功");
            }

            @Override
            public void error(String msg) {
                App.toast(msg);
            }
        });

    }

    /**
     * 删除评论
     */
    public void deleteCommentById(final int position) {
        // Asks for confirmation first. Only on "删除" does it choose the song delete (commentSource
        // "1") or the songlist delete (any other value).
        ThreeButtonCleanDialog buttonDialog = new ThreeButtonCleanDialog(context)
                .setTwoButtonText("确定要删除该评论")
                .setFirstButtonText("删除").setBtn1Listener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (Util.getStrFormObj(list.get(position).get("commentSource").toString()).equals("1")) {
                            getDeletaMySongComment(position);
                        } else {
                            getDeletaMySonglistComment(position);
                        }
                    }
                }).autoHide();
        buttonDialog.show();

    }

    /**
     * 回复某评论的主评论
     */
    public void replayCommentByIdMainComment(int position) {
        // Requires login, then stores the row as commentEnt, marks the reply as a main-comment
        // reply, shows the send bar, sets the hint to "回复<nickname>:" and focuses the input.
        if (Util.toLogin(context)) {
            commentEnt = list.get(position);
            type = "mainComment";
            ll_send.setVisibility(View.VISIBLE);
            et_comment.setHint("回复" + list.get(position).get("userNickname") + ":");
            et_comment.setFocusable(true);
            et_comment.requestFocus();
            // 显示输入框
            InputMethodManager inputManager = (InputMethodManager) et_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard state, so it brings the keyboard up when it is
            // currently hidden.
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * After a successful post, it clears the reply bar and text and reloads from page 1 so the new
     * reply appears. The toast adds the awarded points when isaddpoint is "1".
     */
    public void whenSuccessed(User user) {
        ll_send.setVisibility(View.GONE);
        et_comment.setText("");
        pager.setFirstPage();
        getData();
        if ("1".equals(user.isaddpoint)) {
            App.toast("评论成功,积分+" + user.point);
        } else {
            App.toast("评论成功");
        }

    }

    /**
     * 根据歌曲Id获取歌曲详情
     */
    public void getCurrentMusicInfo(String songId) {
        // A null id does nothing. Otherwise it fetches the song details and opens CommentAc with
        // the serialized SongEntity, pageType "Sing" and the songId. A null data field or an error
        // leads to no visible action.
        if (songId != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("songId", songId + "");
            if (App.getInstance().getUser_2() != null) {
                map.put("userId", App.getInstance().getUser_2().userId);
            }
            UserManager.getInstance().getPlaySongInfo(context, map, new ServiceCallback<CommonResult<SongEntity>>() {

                @Override
                public void done(int what, CommonResult<SongEntity> obj, String res) {
                    if (obj.data != null) {
                        Intent intent = new Intent(context, CommentAc.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("songEntitySer", obj.data);
                        intent.putExtras(bundle);
                        intent.putExtra("pageType", "Sing");
                        intent.putExtra("songId", obj.data.songId);
                        context.startActivity(intent);
                    }
                }

                @Override
                public void error(String msg) {

                }
            });
        }
    }

    /**
     * 广播接收
     */
    class MyBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                et_comment.setFocusable(true);
                et_comment.requestFocus();
                // 显示输入框
                InputMethodManager inputManager = (InputMethodManager) et_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                usernickname = intent.getStringExtra("usernickname");
                String strs = null;
                String strs2 = null;
                // substring throws when positionForAt is past the current text length; that
                // exception goes to the catch branch, which also rewrites the text.
                try {
                    if (et_comment.getText() != null) {
                        strs = et_comment.getText().toString().substring(0, positionForAt);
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

    /**
     * Upper bound for the comment, measured with Util.calculateLength rather than with the raw
     * character count.
     */
    private int maxNum = 400;// 最大字符数

    /**
     * Watches the comment box. When the character just before the cursor is '@', it saves the
     * cursor index and opens AttentionFrAtoAc with pageType "forAt". It then trims the text until
     * Util.calculateLength is within maxNum.
     */
    TextWatcher mTextWatchers = new TextWatcher() {
        private int editStart;
        private int editEnd;

        public void afterTextChanged(Editable s) {
            int index = et_comment.getSelectionStart() - 1;
            if (index >= 0 && s.charAt(index) == '@') {
                positionForAt = et_comment.getSelectionStart();

                Intent intent = new Intent(context, AttentionFrAtoAc.class);
                intent.putExtra("pageType", "forAt");
                context.startActivity(intent);
            }
            editStart = et_comment.getSelectionStart();
            editEnd = et_comment.getSelectionEnd();
            // The listener is removed while the text is trimmed and reset, so s.delete and setText
            // do not call afterTextChanged again; it is re-added at the end.
            et_comment.removeTextChangedListener(mTextWatchers);
            int lengthBefore = s.length();
            if (!TextUtils.isEmpty(et_comment.getText())) {
                // Each pass deletes the characters from just before the cursor up to the selection
                // end and moves both ends left by one. With the cursor at 0, it deletes the last
                // character instead. For example, a collapsed cursor at 5 deletes index 4, then 3,
                // and so on, until the limit is met.
                while (Util.calculateLength(s.toString()) > maxNum) {
                    if (editStart <= 0) {
                        s.delete(s.length() - 1, s.length());
                    } else {
                        s.delete(editStart - 1, editEnd);
                        editStart--;
                        editEnd--;
                    }
                }
            }
            // The text and cursor are written back only when something was deleted, placing the
            // cursor at the trimmed editStart.
            if (s.length() != lengthBefore) {
                et_comment.setText(s);
                et_comment.setSelection(editStart);
            }
            et_comment.addTextChangedListener(mTextWatchers);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

}

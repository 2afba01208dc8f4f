/*
 * Runs the comment screen for either one song or one song list, and the pageType extra picks
 * which. The exact value "Sing" sends every request to the song calls of UserManager, and any
 * other value sends them to the song list calls. A header view holds the item card and the hot
 * comment list and sits above the newest comment list, which loads page by page through pager and
 * the pull-to-refresh layout. Row taps and adapter callbacks store the row being answered in coe,
 * along with sendType and replayType, and the send button reads these to post either a new comment
 * or a reply. Like taps pass a row position and a flag through the shared fields index and
 * flagType, which are read again when the server answers.
 */
package com.bm.gulubala;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.base.adapter.CommentAcAdapter;
import com.bm.base.adapter.CommentHotAcAdapter;
import com.bm.dialog.ReplyButtonDialog;
import com.bm.dialog.ReplyButtonNotMineDialog;
import com.bm.dialog.ThreeButtonCleanDialog;
import com.bm.entity.SongEntity;
import com.bm.entity.SongSheetEntity;
import com.bm.entity.User;
import com.bm.gulubala.mime.AttentionFrAtoAc;
import com.bm.gulubala.mime.LoginMainAc;
import com.bm.gulubala.mime.SongListAc;
import com.bm.gulubala.play.PlayAc;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.music.util.NetworkUtils;
import com.bm.util.Constant;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonListResult;
import com.garteren.http.result.CommonResult;
import com.garteren.tool.FileUtil;
import com.garteren.tool.Pager;
import com.garteren.widget.FuListView;
import com.garteren.widget.refresh.BGANormalRefreshViewHolder;
import com.garteren.widget.refresh.BGARefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发表评论
 */

public class CommentAc extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener,
        CommentHotAcAdapter.OnSeckillClick, CommentAcAdapter.OnSeckillClick {
    /**
     * Set to this activity in onCreate and used for every dialog, intent and request; it is null
     * until then.
     */
    private Context context;
    private FuListView flvHot;
    private TextView tvHot;
    private ListView flvNew;
    private TextView tvNew;
    private EditText et_comment;
    private LinearLayout ll_send, ll_not_msg;
    BGARefreshLayout mRefreshLayout;

    /**
     * Hot rows, one server map per comment, handed to hotAcAdapter at construction; each hot
     * reload clears and refills this list and then calls notifyDataSetChanged.
     */
    private List<Map<String, Object>> hotLists = new ArrayList<Map<String, Object>>();
    /**
     * Newest rows, grown page by page; row k of this list is shown at list position k + 1 because
     * flvNew carries the header view at position 0.
     */
    private List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
    private CommentHotAcAdapter hotAcAdapter = null;
    private CommentAcAdapter adapter = null;
    /**
     * Read from the launching intent; only the exact string "Sing" selects the song branches, so
     * null or any other value goes to the song list branches.
     */
    private String pageType = "";
    private boolean isLoading = false;
    /**
     * Paging state for the newest list; setFirstPage restarts it, and each newest request takes
     * its pageIndex from nextPageToStr.
     */
    public Pager pager = new Pager(20);
    /**
     * Whether the hot list (tag1) and the newest list (tag2) hold rows; isCheck shows the empty
     * notice only when both are false. tag2 starts true, so the notice stays hidden until the
     * first newest page answers.
     */
    private boolean tag1;
    private boolean tag2 = true;
    /**
     * Song or song list passed in by the launcher; the header card and the card's tap target use
     * the song when it is present and the song list otherwise.
     */
    SongEntity songEntitySer = null;
    SongSheetEntity songEntityListSer = null;
    private TextView tv_send;
    /**
     * Sent as songId or songlistId in every request of the matching branch.
     */
    String songIds;
    String songlistIds;
    /**
     * The row a reply is aimed at, set when the user picks reply in a dialog and passed to the
     * reply senders by the send button.
     */
    Map<String, Object> coe;
    /**
     * Action of the broadcast that returns a picked nickname; it is registered in onCreate and
     * unregistered in onDestroy.
     */
    private static final String SEND_USERNAME = "android.intent.action.SENDUSERNAME";
    private MyBroadCast myBroadCast;
    private String usernickname;
    /**
     * Caret offset just after a typed '@', saved when the friend picker opens; the returned
     * nickname is inserted at this offset.
     */
    int positionForAt;
    /**
     * "replay" makes the send button post a reply to coe; any other value, including null, posts a
     * new comment.
     */
    String sendType;
    /**
     * "replayCommon" makes the next reply go to the quoted parent stored in coe instead of to coe
     * itself; the reply senders reset it to null after reading it.
     */
    String replayType;
    LinearLayout goto_song_list;
    View header;
    ImageView img_song_pic;
    TextView tv_song_list_name, tv_song_list_singer;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.ac_comment);
        context = this;
        setTitleName("发表评论");
        // The extras are read before initView, because the adapters there need pageType and the
        // header card needs the entities.
        pageType = getIntent().getStringExtra("pageType");
        songIds = getIntent().getStringExtra("songId");
        songlistIds = getIntent().getStringExtra("songlistId");
        songEntitySer = (SongEntity) getIntent().getSerializableExtra("songEntitySer");
        songEntityListSer = (SongSheetEntity) getIntent().getSerializableExtra("songEntityListSer");
        initView();
        // The receiver is created before regis registers it, and onDestroy unregisters this same
        // instance.
        myBroadCast = new MyBroadCast();
        regis();
    }

    // 注册广播
    public void regis() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SEND_USERNAME);
        context.registerReceiver(myBroadCast, intentFilter);
    }

    // 注销注册广播
    public void unRegisForCompeds() {
        // Must be passed the same object that regis registered, which is why myBroadCast is kept
        // in a field.
        context.unregisterReceiver(myBroadCast);
    }

    /**
     * Receives the nickname chosen in the friend picker, splices it into the comment at
     * positionForAt, then gives focus and the keyboard back to the field.
     */
    class MyBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                usernickname = intent.getStringExtra("usernickname");
                String strs = null;
                String strs2 = null;
                try {
                    if (et_comment.getText() != null) {
                        // The text is split at the saved caret. With text "hi @" and the caret
                        // after the '@', positionForAt is 4, strs is "hi @" and strs2 is empty, so
                        // the nickname Amy gives "hi @Amy " with the caret moved to the end.
                        strs = et_comment.getText().toString().substring(0, positionForAt);
                        strs2 = et_comment.getText().toString().substring(positionForAt);
                    }
                    // A broadcast without the nickname extra leaves the text as it is, but the
                    // field is still refocused below.
                    if (usernickname != null) {
                        et_comment.setText(strs + usernickname + " " + strs2);
                        et_comment.setSelection(et_comment.getText().length());
                    }
                } catch (Exception e) {

                    et_comment.setText(strs + usernickname + " " + strs2);
                    et_comment.setSelection(et_comment.getText().length());
                }

                et_comment.setFocusable(true);
                et_comment.requestFocus();
                InputMethodManager imm = (InputMethodManager) et_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard state, so a hidden keyboard is shown again
                // after the picker closes.
                imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

    }

    // 输入@时选择好友，并限制评论长度
    TextWatcher mTextWatchers = new TextWatcher() {
        private int editStart;
        private int editEnd;
        // The limit applies to the weighted length returned by Util.calculateLength, not to the
        // raw char count.
        private int maxNum = 400;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // This is the character just before the caret, normally the one just typed. When the
            // caret is at the start, index is -1 and the '@' check is skipped.
            int index = et_comment.getSelectionStart() - 1;
            if (index >= 0) {
                // The check runs after every change, so any edit that leaves an '@' directly
                // before the caret opens the picker, with pageType "forAt" in the intent.
                if (s.charAt(index) == '@') {
                    positionForAt = et_comment.getSelectionStart();
                    Intent intent = new Intent(context, AttentionFrAtoAc.class);
                    intent.putExtra("pageType", "forAt");
                    context.startActivity(intent);
                }
            }
            editStart = et_comment.getSelectionStart();
            editEnd = et_comment.getSelectionEnd();
            // The watcher is detached while trimming, because s.delete and setText would otherwise
            // call afterTextChanged again from inside itself; it is attached again at the end.
            et_comment.removeTextChangedListener(mTextWatchers);
            // The length is kept so that setText below runs only when the loop actually removed
            // characters.
            int lengthBefore = s.length();
            if (!TextUtils.isEmpty(et_comment.getText()))
                while (Util.calculateLength(s.toString()) > maxNum) {
                    // The trim loop drops one character at a time just before the caret, walking
                    // editStart and editEnd back together, until the weighted length from
                    // Util.calculateLength is at most 400. Text pasted past the limit is cut from
                    // the end of the insertion, not from the end of the whole comment. When the
                    // caret sits at the start, characters are cut from the end of the comment.
                    if (editStart <= 0) {
                        s.delete(s.length() - 1, s.length());
                    } else {
                        s.delete(editStart - 1, editEnd);
                        editStart--;
                        editEnd--;
                    }
                }
            // After trimming, the caret goes back to where the deletions stopped, which is just
            // after the kept part of the insertion.
            if (s.length() != lengthBefore) {
                et_comment.setText(s);
                et_comment.setSelection(editStart);
            }
            et_comment.addTextChangedListener(mTextWatchers);
        }
    };

    @Override
    public void ibClickRight() {
        // 跳到音乐播放器
        super.ibClickRight();
        // Opens the player screen with no extras.
        Intent intent = new Intent(context, PlayAc.class);
        startActivity(intent);
    }

    private void initView() {
        // The hot list, the item card, both titles and the empty notice all live in this header.
        // It is inflated without a parent and added to flvNew below, so it scrolls together with
        // the newest rows.
        header = View.inflate(context, R.layout.layout_comment, null);
        tvHot = (TextView) header.findViewById(R.id.tv_hot);
        flvHot = (FuListView) header.findViewById(R.id.flv_hot);
        tvNew = (TextView) header.findViewById(R.id.tv_new);
        flvNew = (ListView) findViewById(R.id.flv_new);
        ll_send = findLinearLayoutById(R.id.ll_send);
        et_comment = findEditTextById(R.id.et_comment);
        ll_not_msg = (LinearLayout) header.findViewById(R.id.ll_not_msg);
        goto_song_list = (LinearLayout) header.findViewById(R.id.goto_song_list);
        img_song_pic = (ImageView) header.findViewById(R.id.img_song_pic);
        tv_song_list_name = (TextView) header.findViewById(R.id.tv_song_list_name);
        tv_song_list_singer = (TextView) header.findViewById(R.id.tv_song_list_singer);
        // The watcher is attached once here; afterwards it removes and re-adds itself only around
        // its own trimming.
        et_comment.addTextChangedListener(mTextWatchers);

        // Returning true consumes the touch, so the field ignores it when Util.toLogin returns
        // false. When that call returns true, the touch passes through, and each such touch sets
        // sendType to noreplay, which drops a reply chosen earlier.
        et_comment.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                boolean tof = false;
                if (Util.toLogin(context)) {
                    sendType = "noreplay";
                    tof = false;
                } else {
                    tof = true;
                }
                return tof;

            }
        });
        tv_send = findTextViewById(R.id.tv_send);

        // From here on, list position 0 is the header. The null data and false make the header
        // rows unselectable, so item clicks arrive only for comment rows.
        flvNew.addHeaderView(header, null, false);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshloadmore);
        mRefreshLayout.setDelegate(this);
        // Load-more and pull-down both start enabled; isCheck and the count reloads turn them off
        // when there are no comments and back on when there are.
        mRefreshLayout.setIsShowLoadingMoreView(true);
        mRefreshLayout.setPullDownRefreshEnable(true);

        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.bg_color);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        // Positions from flvHot index hotLists directly, because that inner list has no header of
        // its own.
        flvHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    final int i, long arg3) {
                // The owner dialog, which adds a delete button, is shown only when a user is
                // logged in and that user's id equals the row's userId. Everyone else gets a
                // reply-only dialog, gated again by Util.toLogin.
                if (App.getInstance().getUser_2() != null && (App.getInstance().getUser_2() == null || App.getInstance().getUser_2().userId.equals(hotLists.get(i).get("userId")))) {
                    ReplyButtonDialog buttonDialog = new ReplyButtonDialog(context).setFirstButtonText("回复评论").setBtn1Listener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            sendType = "replay";
                            coe = hotLists.get(i);
                            // The hint names the person being answered. The text typed after this
                            // is posted by saveReplaySongComment or saveSongListCommentReplay,
                            // because sendType is now "replay".
                            et_comment.setHint("回复" + hotLists.get(i).get("userNickname") + ":");
                            et_comment.setFocusable(true);
                            et_comment.requestFocus();
                            InputMethodManager imm = (InputMethodManager) et_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }).setTwoButtonText("删除评论").setBtn2Listener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ThreeButtonCleanDialog buttonDialog = new ThreeButtonCleanDialog(context)
                                    .setTwoButtonText("确定要删除该评论")
                                    .setFirstButtonText("删除")
                                    .setBtn1Listener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            // Delete needs a second, confirming dialog, and the
                                            // endpoint follows pageType like every other request
                                            // here.
                                            if ("Sing".equals(pageType)) {
                                                getDeletaMySongComment(hotLists.get(i));
                                            } else {
                                                getDeletaMySonglistComment(hotLists.get(i));
                                            }
                                        }
                                    }).autoHide();
                            buttonDialog.show();
                        }
                    }).autoHide();
                    buttonDialog.show();
                } else {
                    ReplyButtonNotMineDialog buttonDialog = new ReplyButtonNotMineDialog(context).setFirstButtonText("回复评论").setBtn1Listener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (Util.toLogin(context)) {
                                sendType = "replay";
                                coe = hotLists.get(i);
                                et_comment.setHint("回复" + hotLists.get(i).get("userNickname") + ":");
                                et_comment.setFocusable(true);
                                et_comment.requestFocus();
                                InputMethodManager imm = (InputMethodManager) et_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                    }).autoHide();
                    buttonDialog.show();
                }

            }
        });
        flvNew.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    final int i, long arg3) {
                // i - 1 turns the ListView position into an index into lists, because the header
                // sits at position 0: tapping the first comment gives i = 1, which is row 0.
                if (App.getInstance().getUser_2() != null && (App.getInstance().getUser_2() == null || App.getInstance().getUser_2().userId.equals(lists.get(i - 1).get("userId")))) {
                    ReplyButtonDialog buttonDialog = new ReplyButtonDialog(context)
                            .setFirstButtonText("回复评论")
                            .setBtn1Listener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    coe = lists.get(i - 1);
                                    sendType = "replay";
                                    et_comment.setHint("回复" + lists.get(i - 1).get("userNickname") + ":");
                                    et_comment.setFocusable(true);
                                    et_comment.requestFocus();
                                    InputMethodManager imm = (InputMethodManager) et_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            }).setTwoButtonText("删除评论").setBtn2Listener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ThreeButtonCleanDialog buttonDialog = new ThreeButtonCleanDialog(context)
                                            .setTwoButtonText("确定要删除该评论")
                                            .setFirstButtonText("删除")
                                            .setBtn1Listener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View arg0) {
                                                    if ("Sing".equals(pageType)) {
                                                        getDeletaMySongComment(lists.get(i - 1));
                                                    } else {
                                                        getDeletaMySonglistComment(lists.get(i - 1));
                                                    }
                                                }
                                            }).autoHide();
                                    buttonDialog.show();
                                }
                            }
                    ).autoHide();

                    buttonDialog.show();
                } else {
                    ReplyButtonNotMineDialog buttonDialog = new ReplyButtonNotMineDialog(context).setFirstButtonText("回复评论").setBtn1Listener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (Util.toLogin(context)) {
                                sendType = "replay";
                                coe = lists.get(i - 1);
                                et_comment.setHint("回复" + lists.get(i - 1).get("userNickname") + ":");
                                et_comment.setFocusable(true);
                                et_comment.requestFocus();
                                InputMethodManager imm = (InputMethodManager) et_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                    }).autoHide();
                    buttonDialog.show();
                }
            }
        });
        goto_song_list.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        hotAcAdapter = new CommentHotAcAdapter(context, hotLists, pageType);
        flvHot.setAdapter(hotAcAdapter);
        // Both adapters report taps on parts of a row through onSeckillClick, passing a row
        // position and a flag.
        hotAcAdapter.setOnSeckillClick(this);
        adapter = new CommentAcAdapter(context, lists, pageType);
        flvNew.setAdapter(adapter);
        adapter.setOnSeckillClick(this);
        // The card is filled at once from the intent extras, while the comment lists load later in
        // onResume.
        setDataSong();
    }

    /**
     * Fills the header card from the song if present, otherwise from the song list, otherwise with
     * placeholder text. The second line shows the song's uploader or the song list author's
     * nickname.
     */
    public void setDataSong() {
        if (songEntitySer != null) {
            ImageLoader.getInstance().displayImage(songEntitySer.songCoverLink, img_song_pic, App.getInstance().getSongImageOptions());
            tv_song_list_name.setText(songEntitySer.songTitle);
            tv_song_list_singer.setText(songEntitySer.uploader);
        } else if (songEntityListSer != null) {
            ImageLoader.getInstance().displayImage(songEntityListSer.songlistCoverLink, img_song_pic,
                    App.getInstance().getSongImageOptions());
            tv_song_list_name.setText(songEntityListSer.songlistTitle);
            tv_song_list_singer.setText(songEntityListSer.userNickname);
        } else {
            tv_song_list_name.setText("未知");
            tv_song_list_singer.setText("未知");
        }
    }

    private void getDeletaMySongComment(final Map<String, Object> comment) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The row must carry songCommentId. The current user's id is added only when someone is
        // logged in.
        map.put("songCommentId", comment.get("songCommentId").toString());
        if (App.getInstance().getUser_2() != null)
            map.put("userId", App.getInstance().getUser_2().userId);
        showProgressDialog();
        UserManager.getInstance().deleteSongComment(context, map, new ServiceCallback<CommonResult<String>>() {

            @Override
            public void done(int arg0, CommonResult<String> obj, String arg2) {
                // The comment is removed from both lists (a hot comment is also among the
                // newest), then the total count is fetched again.
                lists.remove(comment);
                hotLists.remove(comment);
                // This only refreshes the title total and the empty state and does not reload
                // rows, so the local removal above is what stays on screen.
                getNewCommentListGetCount();
                adapter.notifyDataSetChanged();
                hotAcAdapter.notifyDataSetChanged();
                hideProgressDialog();
                App.toast(obj.msg);
            }

            @Override
            public void error(String arg0) {
                hideProgressDialog();
                // On failure the lists are left untouched and the server's error text is shown.
                dialogToast(arg0);

            }
        });

    }

    private void getDeletaMySonglistComment(final Map<String, Object> comment) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Same flow as the song delete, for song list comments; the row's songlistCommentId goes
        // into the request.
        map.put("songListCommentId", comment.get("songlistCommentId").toString());
        if (App.getInstance().getUser_2() != null)
            map.put("userId", App.getInstance().getUser_2().userId);
        showProgressDialog();
        UserManager.getInstance().deleteSonglistComment(context, map, new ServiceCallback<CommonResult<String>>() {
            @Override
            public void done(int arg0, CommonResult<String> obj, String arg2) {
                lists.remove(comment);
                hotLists.remove(comment);
                // Refreshes the title count after the local removal.
                getSonglistNewCommentByCount();
                adapter.notifyDataSetChanged();
                hotAcAdapter.notifyDataSetChanged();
                hideProgressDialog();
                App.toast(obj.msg);
            }

            @Override
            public void error(String arg0) {
                hideProgressDialog();
                dialogToast(arg0);
            }
        });

    }

    /**
     * 获取输入字数
     */
    private long getInputCount() {
        return Util.calculateLength(et_comment.getText().toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        setIbRightImg(R.drawable.music);
        // Every return to this screen starts again at the first page with lists emptied, so rows
        // come back fresh after the friend picker, the login screen or the player.
        pager.setFirstPage();
        lists.clear();
        // The newest and hot requests run independently, and each one calls isCheck when it
        // answers, whichever arrives first.
        if ("Sing".equals(pageType)) {
            getNewCommentList();
            getHotCommentList();
        } else {
            getSonglistNewComment();
            getSonglistHotComment();
        }
    }

    /**
     * 歌曲评论热门列表
     */
    public void getHotCommentList() {
        // Loads the whole hot list in a single request, without paging.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("songId", songIds);
        if (App.getInstance().getUser_2() != null)
            map.put("userId", App.getInstance().getUser_2().userId);
        UserManager.getInstance().getSongHotCommentList(context, map, new ServiceCallback<CommonListResult<Map<String, Object>>>() {

            @Override
            public void done(int arg0, CommonListResult<Map<String, Object>> obj, String arg2) {
                // A null data leaves the rows and tag1 as they were, but the adapter is still
                // notified and isCheck still runs.
                if (obj.data != null) {
                    hotLists.clear();
                    if (obj.data.size() > 0) {
                        hotLists.addAll(obj.data);
                        tag1 = true;
                        tvHot.setVisibility(View.VISIBLE);
                    } else {
                        tag1 = false;
                        tvHot.setVisibility(View.GONE);
                    }
                    // The title count is the number of rows returned; for example, three rows give
                    // 热门评论(3).
                    tvHot.setText("热门评论(" + obj.data.size() + ")");

                }
                hotAcAdapter.notifyDataSetChanged();
                isCheck();
            }

            @Override
            public void error(String arg0) {
                dialogToast(arg0);
            }
        });
    }

    /**
     * 歌曲评论最新列表
     */
    public void getNewCommentList() {
        // Does nothing once the pager reports the last page, so load-more past the end sends no
        // request. setFirstPage in onResume, refresh and the post callbacks makes it fetch again.
        if (!pager.isLastPage()) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("songId", songIds);
            if (App.getInstance().getUser_2() != null)
                map.put("userId", App.getInstance().getUser_2().userId);
            // pageIndex is taken from the pager before the request is sent; setCurrentPage in the
            // callback records the page once it has loaded.
            map.put("pageIndex", pager.nextPageToStr());
            map.put("pageSize", "" + Constant.pageSize);
            showProgressDialog();
            UserManager.getInstance().getNewCommentList(context, map,
                    new ServiceCallback<CommonResult<Map<String, Object>>>() {

                        @Override
                        public void done(int arg0, CommonResult<Map<String, Object>> obj, String arg2) {
                            hideProgressDialog();
                            if (obj.data != null) {
                                // A first page replaces the list, so a refresh or a fresh post
                                // does not show old rows twice; later pages are appended.
                                if (pager.nextPage() == 1) {
                                    lists.clear();
                                }
                                if (obj.data.get("commentList") != null) {
                                    // Records the page just loaded and how many rows it held,
                                    // before the rows are merged.
                                    pager.setCurrentPage(pager.nextPage(), ((List<Map<String, Object>>) obj.data.get("commentList")).size());
                                    if (((List<Map<String, Object>>) obj.data.get("commentList")).size() > 0) {

                                        // When rows are already shown, an incoming row is added
                                        // only if no equal map is present. Map equality compares
                                        // every key and value, so a row repeated across pages with
                                        // identical fields appears once, while a row whose count
                                        // changed in between appears twice.
                                        if (lists.size() > 0) {
                                            for (int i = 0; i < ((List<Map<String, Object>>) obj.data.get("commentList")).size(); i++) {
                                                if (!lists.contains((((List<Map<String, Object>>) obj.data.get("commentList")).get(i)))) {
                                                    lists.add(((List<Map<String, Object>>) obj.data.get("commentList")).get(i));
                                                }
                                            }
                                        } else {
                                            lists.addAll((List<Map<String, Object>>) obj.data.get("commentList"));
                                        }
                                    }
                                }
                                // The title shows the server's totalCount, not lists.size(), so it
                                // includes comments not yet paged in.
                                tvNew.setText("最新评论(" + Util.getStrFormObj(obj.data.get("totalCount").toString()) + ")");
                                adapter.notifyDataSetChanged();
                            }
                            // tag2 follows lists even when data was null, so the empty notice is
                            // updated on every answer.
                            if (lists.size() > 0) {
                                tag2 = true;
                            } else {
                                tag2 = false;
                            }
                            isCheck();

                        }

                        @Override
                        public void error(String arg0) {
                            hideProgressDialog();
                            dialogToast(arg0);
                        }
                    });
        }
    }

    /**
     * 歌曲评论最新列表数量
     */
    public void getNewCommentListGetCount() {
        // Calls the same endpoint as getNewCommentList only to read totalCount. The returned rows
        // are dropped and no page is recorded in the pager.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("songId", songIds);
        if (App.getInstance().getUser_2() != null)
            map.put("userId", App.getInstance().getUser_2().userId);
        map.put("pageIndex", pager.nextPageToStr());
        map.put("pageSize", "" + Constant.pageSize);
        showProgressDialog();
        UserManager.getInstance().getNewCommentList(context, map,
                new ServiceCallback<CommonResult<Map<String, Object>>>() {

                    @Override
                    public void done(int arg0, CommonResult<Map<String, Object>> obj, String arg2) {
                        hideProgressDialog();
                        if (obj.data != null) {
                            if (obj.data.get("totalCount") != null) {
                                String count = Util.getStrFormObj(obj.data.get("totalCount").toString());
                                // A count of "0" shows the empty notice and turns off both refresh
                                // gestures; any other count shows the title and turns them back
                                // on.
                                if ("0".equals(count)) {
                                    mRefreshLayout.setVisibility(View.VISIBLE);
                                    ll_not_msg.setVisibility(View.VISIBLE);
                                    tvNew.setText("最新评论(" + 0 + ")");
                                    mRefreshLayout.setIsShowLoadingMoreView(false);
                                    mRefreshLayout.setPullDownRefreshEnable(false);
                                } else {
                                    tvNew.setVisibility(View.VISIBLE);
                                    tvNew.setText("最新评论(" + Util.getStrFormObj(obj.data.get("totalCount").toString()) + ")");
                                    mRefreshLayout.setIsShowLoadingMoreView(true);
                                    mRefreshLayout.setPullDownRefreshEnable(true);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // A response with no data is handled the same way as a zero count.
                            mRefreshLayout.setVisibility(View.VISIBLE);
                            ll_not_msg.setVisibility(View.VISIBLE);
                            tvNew.setText("最新评论(" + 0 + ")");
                            mRefreshLayout.setIsShowLoadingMoreView(false);
                            mRefreshLayout.setPullDownRefreshEnable(false);
                        }

                    }

                    @Override
                    public void error(String arg0) {
                        hideProgressDialog();
                        dialogToast(arg0);
                    }
                });

    }

    /**
     * 歌单评论最新列表数量
     */
    public void getSonglistNewCommentByCount() {
        // Song list twin of getNewCommentListGetCount, with a fixed page size of 20.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("songlistId", songlistIds);
        if (App.getInstance().getUser_2() != null)
            map.put("userId", App.getInstance().getUser_2().userId);
        map.put("pageIndex", pager.nextPageToStr());
        map.put("pageSize", "20");
        UserManager.getInstance().getSongSheetNewCommentList(context, map,
                new ServiceCallback<CommonResult<Map<String, Object>>>() {

                    @Override
                    public void done(int arg0, CommonResult<Map<String, Object>> obj, String arg2) {
                        hideProgressDialog();
                        if (obj.data != null) {
                            if (obj.data.get("totalCount") != null) {
                                String count = Util.getStrFormObj(obj.data.get("totalCount").toString());
                                if ("0".equals(count)) {
                                    mRefreshLayout.setVisibility(View.VISIBLE);
                                    ll_not_msg.setVisibility(View.VISIBLE);
                                    tvNew.setText("最新评论(" + 0 + ")");
                                    mRefreshLayout.setIsShowLoadingMoreView(false);
                                    mRefreshLayout.setPullDownRefreshEnable(false);
                                } else {
                                    tvNew.setVisibility(View.VISIBLE);
                                    tvNew.setText("最新评论(" + Util.getStrFormObj(obj.data.get("totalCount").toString()) + ")");
                                    mRefreshLayout.setIsShowLoadingMoreView(true);
                                    mRefreshLayout.setPullDownRefreshEnable(true);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // This version also recomputes tag2 from lists and runs isCheck, so
                            // deleting the last song list comment brings back the empty notice.
                            if (lists.size() > 0) {
                                tag2 = true;
                            } else {
                                tag2 = false;
                            }
                            isCheck();
                        }
                    }

                    @Override
                    public void error(String arg0) {
                        hideProgressDialog();
                        dialogToast(arg0);
                    }
                });

    }

    /**
     * The empty notice sits in the header, so the refresh layout stays visible in both branches
     * and the item card remains on screen; only the notice and the two gestures change.
     */
    private void isCheck() {
        if (tag1 || tag2) {
            mRefreshLayout.setVisibility(View.VISIBLE);
            ll_not_msg.setVisibility(View.GONE);
            mRefreshLayout.setIsShowLoadingMoreView(true);
            mRefreshLayout.setPullDownRefreshEnable(true);
        } else {
            mRefreshLayout.setVisibility(View.VISIBLE);
            ll_not_msg.setVisibility(View.VISIBLE);
            mRefreshLayout.setIsShowLoadingMoreView(false);
            mRefreshLayout.setPullDownRefreshEnable(false);
        }
    }

    /**
     * 歌单评论热门列表
     */
    public void getSonglistHotComment() {
        // Song list twin of getHotCommentList. It never sets tag1, which keeps its initial false
        // here, so for song lists the empty notice follows the newest list alone.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("songlistId", songlistIds);
        if (App.getInstance().getUser_2() != null)
            map.put("userId", App.getInstance().getUser_2().userId);
        UserManager.getInstance().getSongSheetHotCommentList(context, map, new ServiceCallback<CommonListResult<Map<String, Object>>>() {

            @Override
            public void done(int arg0, CommonListResult<Map<String, Object>> obj, String arg2) {
                // Here the notify and isCheck calls run only when data is non-null.
                if (obj.data != null) {
                    hotLists.clear();
                    if (obj.data.size() > 0) {
                        hotLists.addAll(obj.data);
                        tvHot.setVisibility(View.VISIBLE);
                    } else {
                        tvHot.setVisibility(View.GONE);
                    }
                    tvHot.setText("热门评论(" + obj.data.size() + ")");
                    hotAcAdapter.notifyDataSetChanged();
                    isCheck();
                }
            }

            @Override
            public void error(String arg0) {
                dialogToast(arg0);
            }
        });
    }

    /**
     * 歌单评论最新列表
     */
    public void getSonglistNewComment() {
        // Song list twin of getNewCommentList, keyed by songlistId, with a fixed page size of 20.
        if (!pager.isLastPage()) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("songlistId", songlistIds);
            if (App.getInstance().getUser_2() != null)
                map.put("userId", App.getInstance().getUser_2().userId);
            map.put("pageIndex", pager.nextPageToStr());
            map.put("pageSize", "20");
            showProgressDialog();
            UserManager.getInstance().getSongSheetNewCommentList(context, map,
                    new ServiceCallback<CommonResult<Map<String, Object>>>() {

                        @Override
                        public void done(int arg0, CommonResult<Map<String, Object>> obj, String arg2) {
                            hideProgressDialog();
                            if (obj.data != null) {
                                if (pager.nextPage() == 1) {
                                    lists.clear();
                                }
                                if (obj.data.get("commentList") != null) {
                                    pager.setCurrentPage(pager.nextPage(), ((List<Map<String, Object>>) obj.data.get("commentList")).size());
                                    if (((List<Map<String, Object>>) obj.data.get("commentList")).size() > 0) {

                                        if (lists.size() > 0) {
                                            // Same merge rule as the song version: an incoming map
                                            // is skipped when an equal map is already in lists.
                                            for (Map<String, Object> ce : (List<Map<String, Object>>) obj.data.get("commentList")) {
                                                if (!lists.contains(ce))
                                                    lists.add(ce);
                                            }
                                        } else {
                                            lists.addAll((List<Map<String, Object>>) obj.data.get("commentList"));
                                        }
                                    }
                                }
                                // As in the song version, the title count is the server total, not
                                // the number of rows loaded.
                                tvNew.setText("最新评论(" + Util.getStrFormObj(obj.data.get("totalCount").toString()) + ")");
                                adapter.notifyDataSetChanged();
                                if (lists.size() > 0) {
                                    tag2 = true;
                                } else {
                                    tag2 = false;
                                }
                                isCheck();
                            }
                        }

                        @Override
                        public void error(String arg0) {
                            hideProgressDialog();
                            dialogToast(arg0);

                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver was registered once in onCreate, so it is unregistered once here.
        unRegisForCompeds();
    }

    /**
     * 开始刷新
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // The reload starts after a fixed 1000 ms delay, and endRefreshing is called right after
        // the requests are sent, not when they answer.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The pager is reset and lists is cleared first, so the first page that comes back
                // replaces the rows.
                pager.setFirstPage();
                lists.clear();
                adapter.notifyDataSetChanged();
                if ("Sing".equals(pageType)) {
                    getNewCommentList();
                    getHotCommentList();
                } else {
                    getSonglistNewComment();
                    getSonglistHotComment();
                }
                mRefreshLayout.endRefreshing();
            }
        }, 1000);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        isLoading = true;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Load-more asks for the next newest page and also reloads the whole hot list.
                if ("Sing".equals(pageType)) {
                    getNewCommentList();
                    getHotCommentList();
                } else {
                    getSonglistNewComment();
                    getSonglistHotComment();
                }
                mRefreshLayout.endLoadingMore();
                isLoading = false;
            }
        }, 1000);
        // Returning true tells the layout that loading has started; endLoadingMore closes it after
        // the same 1000 ms delay.
        return true;
    }

    /**
     * 歌曲评论
     */
    public void saveSongComment() {
        // Without a logged-in user the login screen opens and nothing is sent.
        if (App.getInstance().getUser_2() == null) {
            Intent intent = new Intent(context, LoginMainAc.class);
            startActivity(intent);
        } else if (et_comment.getText().toString().trim().length() == 0) {
            dialogToast("请输入评论内容");
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userId", App.getInstance().getUser_2().userId);
            map.put("songId", songIds);
            map.put("songCommentContent", et_comment.getText().toString());
            showProgressDialog();
            UserManager.getInstance().saveSongComment(context, map, new ServiceCallback<CommonResult<User>>() {

                @Override
                public void done(int arg0, CommonResult<User> obj, String arg2) {
                    hideProgressDialog();
                    // After a successful post, the field is emptied and both lists reload from
                    // page one so the new comment shows up.
                    et_comment.setText("");
                    pager.setFirstPage();
                    lists.clear();
                    getNewCommentList();
                    getHotCommentList();
                    // When isaddpoint is "1", the awarded point count is added to the success
                    // message.
                    if ("1".equals(obj.data.isaddpoint)) {
                        dialogToast("评论成功,积分+" + obj.data.point);
                    } else {
                        dialogToast("评论成功");
                    }
                }

                @Override
                public void error(String arg0) {
                    hideProgressDialog();
                    dialogToast(arg0);
                }
            });
        }
    }

    /**
     * 歌单评论
     */
    public void saveSongListComment() {
        // Same steps as saveSongComment, against the song list endpoint comment, with the text
        // sent as songlistCommentContent.
        if (App.getInstance().getUser_2() == null) {
            Intent intent = new Intent(context, LoginMainAc.class);
            startActivity(intent);
        } else if (et_comment.getText().toString().trim().length() == 0) {
            dialogToast("请输入评论内容");
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userId", App.getInstance().getUser_2().userId);
            map.put("songlistId", songlistIds);
            map.put("songlistCommentContent", et_comment.getText().toString());
            showProgressDialog();
            UserManager.getInstance().comment(context, map, new ServiceCallback<CommonResult<User>>() {

                @Override
                public void done(int arg0, CommonResult<User> obj, String arg2) {
                    hideProgressDialog();
                    et_comment.setText("");
                    pager.setFirstPage();
                    lists.clear();
                    // The hot list is requested before the newest one here; the order does not
                    // matter, because each answer updates only its own rows.
                    getSonglistHotComment();
                    getSonglistNewComment();
                    if ("1".equals(obj.data.isaddpoint)) {
                        dialogToast("评论成功,积分+" + obj.data.point);
                    } else {
                        dialogToast("评论成功");
                    }
                }

                @Override
                public void error(String arg0) {
                    hideProgressDialog();
                    dialogToast(arg0);
                }
            });
        }
    }

    /**
     * State shared by onSeckillClick and the four like methods: the comment id to send, the flag
     * saying where the tap came from, and the row position. The callbacks read flagType and index
     * only when the server answers, so a second tap before then changes which row gets updated.
     */
    String songCommentId = "";
    String songlistCommentId = "";
    int flagType = 0;
    int index = -1;

    /**
     * 点赞
     */
    public void saveSongCommentClick() {
        // Likes a song comment, then writes the server's new count, returned as obj.data, into the
        // tapped row.
        if (App.getInstance().getUser_2() == null) {
            Intent intent = new Intent(context, LoginMainAc.class);
            startActivity(intent);
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("songCommentId", songCommentId);
            map.put("userId", App.getInstance().getUser_2().userId);
            UserManager.getInstance().savesongCommentClick(context, map, new ServiceCallback<CommonResult<String>>() {
                @Override
                public void done(int arg0, CommonResult<String> obj, String arg2) {
                    hideProgressDialog();
                    // flagType 1 means the tap came from the hot list. The hot row at index is
                    // updated, and so is every newest row with the same songCommentId, so a
                    // comment shown in both lists stays in step: liking hot comment 42 up to 8
                    // also sets 8 on newest row 42.
                    if (flagType == 1) {
                        if ("Sing".equals(pageType)) {
                            hotLists.get(index).put("songCommentClickCount", obj.data);
                            hotLists.get(index).put("isClick", "1");
                            for (int i = 0; i < lists.size(); i++) {
                                if (lists.get(i).get("songCommentId").equals(hotLists.get(index).get("songCommentId"))) {
                                    lists.get(i).put("songCommentClickCount", obj.data);
                                    lists.get(i).put("isClick", "1");
                                }
                            }
                        } else {
                            hotLists.get(index).put("songlistCommentClickCount", obj.data);
                            hotLists.get(index).put("isClick", "1");
                            for (int i = 0; i < lists.size(); i++) {
                                if (lists.get(i).get("songlistCommentId").equals(hotLists.get(index).get("songlistCommentId"))) {
                                    lists.get(i).put("songlistCommentClickCount", obj.data);
                                    lists.get(i).put("isClick", "1");
                                }
                            }
                        }
                        hotAcAdapter.notifyDataSetChanged();

                    } else {
                        // Any other flag updates only the newest row at index; a copy of that
                        // comment in the hot list keeps its old count until the next reload.
                        if ("Sing".equals(pageType)) {
                            lists.get(index).put("songCommentClickCount", obj.data);
                            lists.get(index).put("isClick", "1");
                        } else {
                            lists.get(index).put("songlistCommentClickCount", obj.data);
                            lists.get(index).put("isClick", "1");
                        }
                        hotAcAdapter.notifyDataSetChanged();
                        adapter.notifyDataSetChanged();
                    }

                }

                @Override
                public void error(String arg0) {
                    hideProgressDialog();
                    dialogToast(arg0);
                }
            });
        }
    }

    /**
     * 取消点赞
     */
    public void cancelSongCommentClick() {
        // Mirror of saveSongCommentClick through songCommentClick: it writes the returned count
        // and sets isClick to "0".
        if (App.getInstance().getUser_2() == null) {
            Intent intent = new Intent(context, LoginMainAc.class);
            startActivity(intent);
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("songCommentId", songCommentId);
            map.put("userId", App.getInstance().getUser_2().userId);
            UserManager.getInstance().songCommentClick(context, map, new ServiceCallback<CommonResult<String>>() {
                @Override
                public void done(int arg0, CommonResult<String> obj, String arg2) {
                    hideProgressDialog();
                    if (flagType == 1) {
                        if ("Sing".equals(pageType)) {
                            hotLists.get(index).put("songCommentClickCount", obj.data);
                            hotLists.get(index).put("isClick", "0");
                            for (int i = 0; i < lists.size(); i++) {
                                if (lists.get(i).get("songCommentId").equals(hotLists.get(index).get("songCommentId"))) {
                                    lists.get(i).put("songCommentClickCount", obj.data);
                                    lists.get(i).put("isClick", "0");
                                }
                            }
                        } else {
                            hotLists.get(index).put("songlistCommentClickCount", obj.data);
                            hotLists.get(index).put("isClick", "0");
                            for (int i = 0; i < lists.size(); i++) {
                                if (lists.get(i).get("songlistCommentId").equals(hotLists.get(index).get("songlistCommentId"))) {
                                    lists.get(i).put("songlistCommentClickCount", obj.data);
                                    lists.get(i).put("isClick", "0");
                                }
                            }
                        }
                        hotAcAdapter.notifyDataSetChanged();

                    } else {
                        if ("Sing".equals(pageType)) {
                            lists.get(index).put("songCommentClickCount", obj.data);
                            lists.get(index).put("isClick", "0");
                        } else {
                            lists.get(index).put("songlistCommentClickCount", obj.data);
                            lists.get(index).put("isClick", "0");
                        }
                        hotAcAdapter.notifyDataSetChanged();
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void error(String arg0) {
                    hideProgressDialog();
                    dialogToast(arg0);
                }
            });
        }
    }

    /**
     * 点赞
     */
    public void songlistCommentClick() {
        // Likes a song list comment by songlistCommentId, then writes the returned count and
        // isClick "1" into the tapped row. For hot taps the change is copied into the newest list
        // as well.
        if (App.getInstance().getUser_2() == null) {
            Intent intent = new Intent(context, LoginMainAc.class);
            startActivity(intent);
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userId", App.getInstance().getUser_2().userId);
            map.put("songlistCommentId", songlistCommentId);
            // Unlike the song like calls, this one shows a progress dialog while the request runs.
            showProgressDialog();
            UserManager.getInstance().songlistCommentClick(context, map, new ServiceCallback<CommonResult<String>>() {
                @Override
                public void done(int arg0, CommonResult<String> obj, String arg2) {
                    hideProgressDialog();
                    if (flagType == 1) {
                        if ("Sing".equals(pageType)) {
                            hotLists.get(index).put("songCommentClickCount", obj.data);
                            hotLists.get(index).put("isClick", "1");
                            for (int i = 0; i < lists.size(); i++) {
                                if (lists.get(i).get("songCommentId").equals(hotLists.get(index).get("songCommentId"))) {
                                    lists.get(i).put("songCommentClickCount", obj.data);
                                    lists.get(i).put("isClick", "1");
                                }
                            }
                        } else {
                            hotLists.get(index).put("songlistCommentClickCount", obj.data);
                            hotLists.get(index).put("isClick", "1");
                            for (int i = 0; i < lists.size(); i++) {
                                try {
                                    if (lists.get(i).get("songlistCommentId").equals(hotLists.get(index).get("songlistCommentId"))) {
                                        lists.get(i).put("songlistCommentClickCount", obj.data);
                                        lists.get(i).put("isClick", "1");
                                    }
                                } catch (Exception e) {
                                    lists.get(index).put("songlistCommentClickCount", obj.data);
                                    lists.get(index).put("isClick", "1");
                                }
                            }
                        }
                        hotAcAdapter.notifyDataSetChanged();

                    } else {
                        if ("Sing".equals(pageType)) {
                            lists.get(index).put("songCommentClickCount", obj.data);
                            lists.get(index).put("isClick", "1");
                        } else {
                            lists.get(index).put("songlistCommentClickCount", obj.data);
                            lists.get(index).put("isClick", "1");
                        }

                        hotAcAdapter.notifyDataSetChanged();
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void error(String arg0) {
                    hideProgressDialog();
                    dialogToast(arg0);
                }
            });
        }
    }

    /**
     * 取消点赞
     */
    public void cancelSonglistCommentClick() {
        // Removes a like from a song list comment through songlistCommentCancelClick, then writes
        // the returned count and isClick "0" the same way the like does.
        if (App.getInstance().getUser_2() == null) {
            Intent intent = new Intent(context, LoginMainAc.class);
            startActivity(intent);
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("songlistCommentId", songlistCommentId);
            map.put("userId", App.getInstance().getUser_2().userId);
            showProgressDialog();
            UserManager.getInstance().songlistCommentCancelClick(context, map, new ServiceCallback<CommonResult<String>>() {
                @Override
                public void done(int arg0, CommonResult<String> obj, String arg2) {
                    hideProgressDialog();
                    if (flagType == 1) {
                        if ("Sing".equals(pageType)) {
                            hotLists.get(index).put("songCommentClickCount", obj.data);
                            hotLists.get(index).put("isClick", "0");
                            for (int i = 0; i < lists.size(); i++) {
                                if (lists.get(i).get("songCommentId").equals(hotLists.get(index).get("songCommentId"))) {
                                    lists.get(i).put("songCommentClickCount", obj.data);
                                    lists.get(i).put("isClick", "0");
                                }
                            }
                        } else {
                            hotLists.get(index).put("songlistCommentClickCount", obj.data);
                            hotLists.get(index).put("isClick", "0");
                            for (int i = 0; i < lists.size(); i++) {
                                if (lists.get(i).get("songlistCommentId").equals(hotLists.get(index).get("songlistCommentId"))) {
                                    lists.get(i).put("songlistCommentClickCount", obj.data);
                                    lists.get(i).put("isClick", "0");
                                }
                            }
                        }
                        hotAcAdapter.notifyDataSetChanged();

                    } else {
                        if ("Sing".equals(pageType)) {
                            lists.get(index).put("songCommentClickCount", obj.data);
                            lists.get(index).put("isClick", "0");
                        } else {
                            lists.get(index).put("songlistCommentClickCount", obj.data);
                            lists.get(index).put("isClick", "0");
                        }
                        hotAcAdapter.notifyDataSetChanged();
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void error(String arg0) {
                    hideProgressDialog();
                    dialogToast(arg0);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Two views route here: the header card and the send button.
        switch (v.getId()) {
            case R.id.goto_song_list:
                // A song extra with a song id opens the player, and a song list extra with an id
                // opens the song list screen; with neither, the tap does nothing.
                if (songEntitySer != null && songIds != null) {
                    // If this song is already the current one, the player screen opens without
                    // playback being started again.
                    boolean isPlay = MusicPlayer.isCurrentSong(songEntitySer.songId);
                    if (!isPlay) {
                        // 解析出歌曲路径
                        String name = (songEntitySer.songTitle + "_" + songEntitySer.songSinger).trim().replaceAll("/", "_");
                        String path = Util.subStringByBytes(name, 100);
                        // No copy in either the file or the cache location: when offline, a
                        // no-network toast is shown; when online, the player opens with the song
                        // id under CurrentMusicInfo, and MusicPlayer is not called here.
                        if (!FileUtil.isFileHave(path) && !FileUtil.isFileHaveForCache(path)) {
                            if (!NetworkUtils.isConnected(context)) {
                                if (FileUtil.isFileHave(path) || FileUtil.isFileHaveForCache(path)) {
                                    // 播放歌曲
                                    boolean is = MusicPlayer.playMusicAll(context, songEntitySer, null, 0, -1);
                                    if (is) {
                                        Intent intent = new Intent(context, PlayAc.class);
                                        context.startActivity(intent);
                                    }
                                } else {
                                    App.toast("无网络连接,请连接后重试");
                                }
                            } else {
                                Intent intent = new Intent(context, PlayAc.class);
                                intent.putExtra("CurrentMusicInfo", songEntitySer.songId);
                                context.startActivity(intent);
                            }
                        } else {
                            // 播放歌曲
                            boolean is = MusicPlayer.playMusicAll(context, songEntitySer, null, 0, -1);
                            if (is) {
                                Intent intent = new Intent(context, PlayAc.class);
                                context.startActivity(intent);
                            }
                        }
                    } else {
                        Intent intent = new Intent(context, PlayAc.class);
                        context.startActivity(intent);
                    }
                } else if (songEntityListSer != null && songlistIds != null) {
                    Intent intent = new Intent(context, SongListAc.class);
                    // pageTag MySongAc marks a song list owned by the logged-in user; everyone
                    // else, including logged-out users, gets MusicListFiveFm.
                    if (App.getInstance().getUser_2() != null && App.getInstance().getUser_2().userId.equals(songEntityListSer.userId)) {
                        intent.putExtra("pageTag", "MySongAc");
                    } else {
                        intent.putExtra("pageTag", "MusicListFiveFm");
                    }
                    intent.putExtra("songlistId", songEntityListSer.songlistId);
                    context.startActivity(intent);
                }
                break;
            case R.id.tv_send:
                // Nothing is sent when Util.toLogin returns false. The target follows pageType,
                // and sendType "replay" sends a reply to coe instead of a new comment.
                if (Util.toLogin(context)) {
                    if ("Sing".equals(pageType)) {
                        if ("replay".equals(sendType)) {
                            saveReplaySongComment(coe);
                        } else {
                            saveSongComment();
                        }
                    } else {
                        if ("replay".equals(sendType)) {
                            saveSongListCommentReplay(coe);
                        } else {
                            saveSongListComment();
                        }

                    }
                    // The keyboard is hidden right after the sender runs, even when the sender
                    // refused blank text.
                    Util.hideSoft(context, et_comment);
                }
                break;
        }
    }

    @Override
    public void onSeckillClick(int position, int flag) {
        // index and flagType are stored before the login check, so they change even when the tap
        // is turned away.
        index = position;
        flagType = flag;
        if (Util.toLogin(context)) {
            if (flagType == 1) {//点击赞
                if ("Sing".equals(pageType)) {
                    // Hot like toggle: only the string "0" counts as not liked, so "1", any other
                    // value or a missing isClick leads to the cancel call.
                    songCommentId = hotLists.get(position).get("songCommentId").toString();
                    if ("0".equals(hotLists.get(position).get("isClick"))) {
                        saveSongCommentClick();
                    } else {
                        cancelSongCommentClick();
                    }

                } else {

                    songlistCommentId = hotLists.get(position).get("songlistCommentId").toString();
                    if ("0".equals(hotLists.get(position).get("isClick"))) {
                        songlistCommentClick();
                    } else {
                        cancelSonglistCommentClick();
                    }
                }
            } else if (flagType == 3 || flagType == 6) {
                // 3 is the quoted parent of a newest row, 6 that of a hot row.
                final Map<String, Object> row = (flagType == 6 ? hotLists : lists).get(position);
                coe = row;
                // A quoted parent marked with replyDeleteChecked offers no reply. Otherwise the
                // dialog sets replayType, so the sender takes beforeUserId and replyCommentId from
                // this row.
                if ((boolean) coe.get("replyDeleteChecked")) {
                    return;
                } else {

                    ReplyButtonNotMineDialog buttonDialog = new ReplyButtonNotMineDialog(context).setFirstButtonText("回复评论").setBtn1Listener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (Util.toLogin(context)) {
                                sendType = "replay";
                                coe = row;
                                replayType = "replayCommon";
                                // The hint names beforeNickname, the author of the quoted parent,
                                // not the author of the row itself.
                                et_comment.setHint("回复" + row.get("beforeNickname") + ":");
                                et_comment.setFocusable(true);
                                et_comment.requestFocus();
                                InputMethodManager imm = (InputMethodManager) et_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                    }).autoHide();
                    buttonDialog.show();
                }
            } else if (flagType == 4) {

                // Flag 4 opens the same reply or delete dialogs as tapping a newest row, but
                // position indexes lists directly, with no header offset.
                if (App.getInstance().getUser_2() != null && (App.getInstance().getUser_2() == null || App.getInstance().getUser_2().userId.equals(lists.get(position).get("userId")))) {
                    ReplyButtonDialog buttonDialog = new ReplyButtonDialog(context)
                            .setFirstButtonText("回复评论")
                            .setBtn1Listener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    sendType = "replay";
                                    coe = lists.get(position);
                                    et_comment.setHint("回复" + lists.get(position).get("userNickname") + ":");
                                    et_comment.setFocusable(true);
                                    et_comment.requestFocus();
                                    InputMethodManager imm = (InputMethodManager) et_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            }).setTwoButtonText("删除评论").setBtn2Listener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ThreeButtonCleanDialog buttonDialog = new ThreeButtonCleanDialog(context)
                                            .setTwoButtonText("确定要删除该评论")
                                            .setFirstButtonText("删除")
                                            .setBtn1Listener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View arg0) {
                                                    if ("Sing".equals(pageType)) {
                                                        getDeletaMySongComment(lists.get(position));
                                                    } else {
                                                        getDeletaMySonglistComment(lists.get(position));
                                                    }
                                                }
                                            }).autoHide();
                                    buttonDialog.show();
                                }
                            }
                    ).autoHide();

                    buttonDialog.show();
                } else {
                    ReplyButtonNotMineDialog buttonDialog = new ReplyButtonNotMineDialog(context).setFirstButtonText("回复评论").setBtn1Listener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (Util.toLogin(context)) {
                                sendType = "replay";
                                coe = lists.get(position);
                                et_comment.setHint("回复" + lists.get(position).get("userNickname") + ":");
                                et_comment.setFocusable(true);
                                et_comment.requestFocus();
                                InputMethodManager imm = (InputMethodManager) et_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                    }).autoHide();
                    buttonDialog.show();
                }
            } else if (flagType == 5) {
                // Flag 5 is the hot list counterpart of flag 4, indexing hotLists.
                if (App.getInstance().getUser_2() != null && (App.getInstance().getUser_2() == null || App.getInstance().getUser_2().userId.equals(hotLists.get(position).get("userId")))) {
                    ReplyButtonDialog buttonDialog = new ReplyButtonDialog(context).setFirstButtonText("回复评论").setBtn1Listener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            sendType = "replay";
                            coe = hotLists.get(position);
                            et_comment.setHint("回复" + hotLists.get(position).get("userNickname") + ":");
                            et_comment.setFocusable(true);
                            et_comment.requestFocus();
                            InputMethodManager imm = (InputMethodManager) et_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }).setTwoButtonText("删除评论").setBtn2Listener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ThreeButtonCleanDialog buttonDialog = new ThreeButtonCleanDialog(context)
                                    .setTwoButtonText("确定要删除该评论")
                                    .setFirstButtonText("删除")
                                    .setBtn1Listener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            if ("Sing".equals(pageType)) {
                                                getDeletaMySongComment(hotLists.get(position));
                                            } else {
                                                getDeletaMySonglistComment(hotLists.get(position));
                                            }
                                        }
                                    }).autoHide();
                            buttonDialog.show();
                        }
                    }).autoHide();
                    buttonDialog.show();
                } else {
                    ReplyButtonNotMineDialog buttonDialog = new ReplyButtonNotMineDialog(context).setFirstButtonText("回复评论").setBtn1Listener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (Util.toLogin(context)) {
                                sendType = "replay";
                                coe = hotLists.get(position);
                                et_comment.setHint("回复" + hotLists.get(position).get("userNickname") + ":");
                                et_comment.setFocusable(true);
                                et_comment.requestFocus();
                                InputMethodManager imm = (InputMethodManager) et_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                    }).autoHide();
                    buttonDialog.show();
                }

            } else {
                // Every other flag is a like toggle on a newest row, using the same "0" rule as
                // the hot branch.
                if ("Sing".equals(pageType)) {
                    songCommentId = Util.getStrFormObj(lists.get(position).get("songCommentId").toString());
                    if ("0".equals(lists.get(position).get("isClick"))) {
                        saveSongCommentClick();
                    } else {
                        cancelSongCommentClick();
                    }

                } else {

                    songlistCommentId = Util.getStrFormObj(lists.get(position).get("songlistCommentId").toString());
                    if ("0".equals(lists.get(position).get("isClick"))) {
                        songlistCommentClick();
                    } else {
                        cancelSonglistCommentClick();
                    }
                }

            }
        }
    }

    /**
     * 歌曲回复评论
     */
    public void saveReplaySongComment(final Map<String, Object> coe) {
        // Posts a reply through the same saveSongComment endpoint used for new comments; toUserId
        // and replyCommentId are what mark it as a reply.
        if (App.getInstance().getUser_2() == null) {
            Intent intent = new Intent(context, LoginMainAc.class);
            startActivity(intent);
        } else if (et_comment.getText().toString().trim().length() == 0) {
            dialogToast("请输入评论内容");
        } else {
            HashMap<String, String> map = new HashMap<String, String>();

            // replayCommon sends the reply to the quoted parent and is cleared at once, so the
            // next reply targets the row itself unless the quote dialog sets it again.
            if ("replayCommon".equals(replayType)) {
                replayType = null;
                map.put("userId", App.getInstance().getUser_2().userId);
                map.put("songId", songIds);
                map.put("toUserId", Util.getStrFormObj(coe.get("beforeUserId").toString()));
                map.put("replyCommentId", Util.getStrFormObj(coe.get("replyCommentId").toString()));
                map.put("songCommentContent", et_comment.getText().toString());

            } else {
                // By default the reply goes to the row itself, its author and its songCommentId.
                map.put("userId", App.getInstance().getUser_2().userId);
                map.put("songId", songIds);
                map.put("toUserId", Util.getStrFormObj(coe.get("userId").toString()));
                map.put("replyCommentId", Util.getStrFormObj(coe.get("songCommentId").toString()));
                map.put("songCommentContent", et_comment.getText().toString());

            }
            showProgressDialog();
            UserManager.getInstance().saveSongComment(context, map, new ServiceCallback<CommonResult<User>>() {

                @Override
                public void done(int arg0, CommonResult<User> obj, String arg2) {
                    hideProgressDialog();
                    et_comment.setText("");
                    et_comment.setHint("发表评论");
                    // Resetting sendType and the hint turns the next send back into a new comment.
                    sendType = "noreplay";
                    // With the pager back on page one, getNewCommentList clears lists when the
                    // first page answers, so the reply appears without duplicates.
                    pager.setFirstPage();
                    getNewCommentList();
                    getHotCommentList();
                    if ("1".equals(obj.data.isaddpoint)) {
                        dialogToast("评论成功,积分+" + obj.data.point);
                    } else {
                        dialogToast("评论成功");
                    }


                }

                @Override
                public void error(String arg0) {
                    hideProgressDialog();
                    dialogToast(arg0);


                }
            });
        }
    }

    /**
     * 歌单回复评论
     */
    public void saveSongListCommentReplay(final Map<String, Object> coe) {
        // Song list twin of saveReplaySongComment, posting through the comment endpoint with the
        // parent sent as replySonglistCommentId.
        if (App.getInstance().getUser_2() == null) {
            Intent intent = new Intent(context, LoginMainAc.class);
            startActivity(intent);
        } else if (et_comment.getText().toString().trim().length() == 0) {
            dialogToast("请输入评论内容");
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            // Quoted-parent replies read the parent id from the row's replyCommentId key but send
            // it under replySonglistCommentId.
            if ("replayCommon".equals(replayType)) {
                replayType = null;
                map.put("userId", App.getInstance().getUser_2().userId);
                map.put("songlistId", songlistIds);
                map.put("toUserId", Util.getStrFormObj(coe.get("beforeUserId").toString()));
                map.put("replySonglistCommentId", Util.getStrFormObj(coe.get("replyCommentId").toString()));
                map.put("songlistCommentContent", et_comment.getText().toString());

            } else {

                map.put("userId", App.getInstance().getUser_2().userId);
                map.put("songlistId", songlistIds);
                map.put("toUserId", Util.getStrFormObj(coe.get("userId").toString()));
                map.put("replySonglistCommentId", Util.getStrFormObj(coe.get("songlistCommentId").toString()));
                map.put("songlistCommentContent", et_comment.getText().toString());

            }
            showProgressDialog();
            UserManager.getInstance().comment(context, map, new ServiceCallback<CommonResult<User>>() {

                @Override
                public void done(int arg0, CommonResult<User> obj, String arg2) {
                    hideProgressDialog();
                    et_comment.setText("");
                    // After a reply, the field and the hint are reset and both song list lists
                    // reload from page one.
                    et_comment.setHint("发表评论");
                    pager.setFirstPage();
                    getSonglistHotComment();
                    getSonglistNewComment();
                    if ("1".equals(obj.data.isaddpoint)) {
                        dialogToast("评论成功,积分+" + obj.data.point);
                    } else {
                        dialogToast("评论成功");
                    }
                }

                @Override
                public void error(String arg0) {
                    hideProgressDialog();
                    dialogToast(arg0);

                }
            });
        }
    }
}

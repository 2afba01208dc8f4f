/*
 * Shows one of three song lists, chosen by the "pageType" intent extra: the user's own songs
 * ("myWork"), favourites ("myCollection") or recent plays ("myPlay"). On each resume it fetches
 * the list from the server through UserManager when a user is logged in and the network is up.
 * Otherwise recent plays come from the "recentlist" ACache entry, and the other pages show an
 * empty or offline view. Row buttons record the tapped position in index, then open a
 * MoreSongDialog that reports the chosen action back through the handler as a message code. The
 * handler then edits list at that index and refreshes the adapter, which shares the same list.
 */
package com.bm.gulubala.mime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.base.adapter.MyWorkAdapter;
import com.bm.dialog.MoreSongDialog;
import com.bm.dialog.ThreeButtonCleanDialog;
import com.bm.entity.SongEntity;
import com.bm.gulubala.MainAc;
import com.bm.gulubala.R;
import com.bm.gulubala.comm.MyComm;
import com.bm.gulubala.play.PlayAc;
import com.bm.gulubala.ranking.SongOperationAc;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.music.util.NetworkUtils;
import com.bm.util.ACache;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.BaseResult;
import com.garteren.http.result.CommonListResult;
import com.garteren.tool.SharedPreferencesHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyWorkAc extends BaseActivity implements View.OnClickListener, MyWorkAdapter.OnSeckillClick {

    /**
     * Holds the most recently created instance, set in onCreate so other code can reach this
     * screen.
     */
    public static MyWorkAc intance;

    private Context context;

    private ListView list_ranking;
    private MyWorkAdapter adapter;

    private ImageView img_more;
    private ScrollView sv_view;
    private TextView tv_count;

    private LinearLayout ll_not_msg;
    /**
     * Backing list for the adapter, which receives this same reference in initView, so every
     * mutation here must be followed by notifyDataSetChanged or refreshData before the ListView
     * shows it.
     */
    List<SongEntity> list = new ArrayList<>();
    List<SongEntity> listTwo = new ArrayList<>();
    String pageType = "";
    String strTitle = "";

    LinearLayout playAll_song;

    ACache aCache;
    MyComm comment;

    private static final int WHAT_UPDATE = 1;
    private LinearLayout ll_playAll;
    private LinearLayout ll_clearData;
    private int flag = 1;

    /**
     * Receives action codes from the MoreSongDialog opened in onSeckillClick, which is given this
     * handler; every branch uses index, so onSeckillClick must have run first to set it to a valid
     * position.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Removes the row, updates the count kept on MainAc and rewrites the "recentlist"
                // cache as the JSON of the shortened list, so the offline recent-play view in
                // onResume matches.
                case 64:
                    list.remove(index);
                    refreshData();
                    MainAc.getInstance.no = list.size();
                    aCache.put("recentlist", new Gson().toJson(list));
                    break;
                case 10001:
                    // Codes 10001 to 10006 each pass the selected song to share.shareInfo with a
                    // different first argument.
                    share.shareInfo(2, list.get(index), null);
                    break;
                case 10002:
                    share.shareInfo(1, list.get(index), null);
                    break;
                case 10003:
                    share.shareInfo(4, list.get(index), null);
                    break;
                case 10004:
                    share.shareInfo(5, list.get(index), null);
                    break;
                case 10005:
                    share.shareInfo(6, list.get(index), null);
                    break;
                case 10006:
                    share.shareInfo(3, list.get(index), null);
                    break;
                case 10011:
                    list.get(index).favoritesStatus = "1";
                    break;
                case 10012:
                    // On the favourites page an unfavourited song leaves the list; on other pages
                    // it stays and only its favoritesStatus flag is cleared.
                    if ("myCollection".equals(pageType)) {
                        list.remove(index);
                        refreshData();
                    } else {
                        list.get(index).favoritesStatus = "0";
                    }
                    break;
                case 10013:
                    list.get(index).clickStatus = "1";
                    break;
                case 10014:
                    list.get(index).clickStatus = "0";
                    break;
                case 10015:
                    list.remove(index);
                    refreshData();
                    break;
                case 10016:
                    list.remove(index);
                    refreshData();
                    break;
                default:
                    break;
            }
        }
    };

    private String historyId = "";
    private ThreeButtonCleanDialog buttonDialog;
    MoreSongDialog dialog;
    private String songFavoritesId = "";


    /**
     * Position of the row whose button was last tapped; -1 until onSeckillClick runs.
     */
    private int index = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.ac_my_work);
        context = this;
        intance = this;
        aCache = ACache.get(this);
        // Decides the title, which request getData makes and how the handler treats an
        // unfavourite; values other than the three checked strings give no title and no data load.
        pageType = getIntent().getStringExtra("pageType");
        initView();
        // Marks the screen as having no data until a server load in getData completes.
        isHaveData(false);

    }

    @Override
    public void ibClickRight() {
        super.clickRight();
        Intent intents = new Intent(context, PlayAc.class);
        startActivity(intents);

    }

    private void initView() {
        sv_view = findScrollViewById(R.id.sv_view);
        img_more = findImageViewById(R.id.img_more);
        ll_clearData = findLinearLayoutById(R.id.ll_clearData);
        tv_count = findTextViewById(R.id.tv_count);

        list_ranking = (ListView) findViewById(R.id.list_ranking);
        ll_playAll = (LinearLayout) findViewById(R.id.ll_playAll);

        ll_not_msg = findLinearLayoutById(R.id.ll_not_msg);
        playAll_song = (LinearLayout) findViewById(R.id.playAll_song);


        ll_playAll.setOnClickListener(this);
        ll_clearData.setOnClickListener(this);
        img_more.setOnClickListener(this);


        // The adapter gets pageType and the ListView as well, so it can vary rows by page and
        // report row-button taps back through onSeckillClick.
        adapter = new MyWorkAdapter(context, list, pageType, list_ranking);
        adapter.setOnSeckillClick(this);
        list_ranking.setAdapter(adapter);


        list_ranking.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // On the "myWork" page only songs whose checkCategoryId is "2" react to a tap;
                // other pages react to every row.
                if ("myWork".equals(pageType)) {
                    if ("2".equals(list.get(i).checkCategoryId)) {
                        boolean isPlay = MusicPlayer.isCurrentSong(list.get(i).songId);
                        if (!isPlay) {
                            // Starts the tapped song and opens the player only if playMusicAll
                            // reports success; a song that is already current just opens the
                            // player without restarting it.
                            if (MusicPlayer.playMusicAll(context, list.get(i), null, 0, -1)) {
                                Intent intents = new Intent(context, PlayAc.class);
                                startActivity(intents);
                            }
                        } else {
                            Intent intents = new Intent(context, PlayAc.class);
                            startActivity(intents);
                        }
                    }
                } else {
                    boolean isPlay = MusicPlayer.isCurrentSong(list.get(i).songId);
                    if (!isPlay) {
                        if (MusicPlayer.playMusicAll(context, list.get(i), null, 0, -1)) {
                            Intent intents = new Intent(context, PlayAc.class);
                            startActivity(intents);
                        }
                    } else {
                        Intent intents = new Intent(context, PlayAc.class);
                        startActivity(intents);
                    }
                }

            }
        });

        // Only the recent-play page shows the clear-history button; "myWork" also sets flag to 0,
        // leaving it 1 for the other pages.
        if ("myWork".equals(pageType)) {
            flag = 0;
            setTitleName("我的歌曲");
            strTitle = "我的歌曲";
            ll_clearData.setVisibility(View.GONE);
        } else if ("myCollection".equals(pageType)) {
            setTitleName("我的收藏");
            strTitle = "我的收藏";
            ll_clearData.setVisibility(View.GONE);
        } else if ("myPlay".equals(pageType)) {
            setTitleName("最近播放");
            strTitle = "最近播放";
            ll_clearData.setVisibility(View.VISIBLE);
        }

        //显示清除数据弹窗
        buttonDialog = new ThreeButtonCleanDialog(context).setTwoButtonText("确定要清空播放历史?").setFirstButtonText("清除").setBtn1Listener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a logged-in user or network only the local cache can be cleared, so it
                // is wiped here directly; otherwise the server history is cleared first and the
                // cache is wiped in its callback.
                if (App.getInstance().getUser_2() == null || !NetworkUtils.isConnected(context)) {
                    aCache.remove("recentlist");
                    list.clear();
                    adapter.notifyDataSetChanged();
                    MainAc.getInstance.no = list.size();
                    sv_view.setVisibility(View.GONE);
                    ll_not_msg.setVisibility(View.VISIBLE);
                    noDataView(context, R.drawable.not_play_history, "暂无播放", "", handler, "0", ll_not_msg, 100);
                } else {
                    //清空播放历史
                    clearHistoryList();
                }
            }
        }).autoHide();

        // Keeps the ListView from taking focus when the screen is laid out.
        list_ranking.setFocusable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        setIbRightImg(R.drawable.music);
        isHaveData(false);
        // Offline or logged-out users get local or placeholder content; only a logged-in,
        // connected user reaches getData, which relies on getUser_2() being non-null.
        if (App.getInstance().getUser_2() == null || !NetworkUtils.isConnected(context)) {
            if ("myPlay".equals(pageType)) {
                // An absent or empty cache entry means no recent plays were stored, so the empty
                // view is shown and the count on MainAc is reset to 0.
                if (TextUtils.isEmpty(aCache.getAsString("recentlist"))) {
                    sv_view.setVisibility(View.GONE);
                    ll_not_msg.setVisibility(View.VISIBLE);
                    noDataView(context, R.drawable.not_play_history, "暂无播放", "", handler, "0", ll_not_msg, 100);
                    MainAc.getInstance.no = 0;
                } else {
                    // The cache holds a JSON array of SongEntity, written either by the handler's
                    // code 64 branch or from the server response in getData.
                    List<SongEntity> ps = new Gson().fromJson(aCache.getAsString("recentlist"), new TypeToken<List<SongEntity>>() {
                    }.getType());
                    // An empty cached array leaves the list and views as they were.
                    if (ps.size() > 0) {
                        list.clear();
                        list.addAll(ps);
                        if (list.size() == 0) {
                            sv_view.setVisibility(View.GONE);
                            ll_not_msg.setVisibility(View.VISIBLE);
                            noDataView(context, R.drawable.not_play_history, "暂无播放", "", handler, "0", ll_not_msg, 100);
                            MainAc.getInstance.no = 0;
                        } else {
                            sv_view.setVisibility(View.VISIBLE);
                            ll_not_msg.setVisibility(View.GONE);
                            tv_count.setText("(共" + list.size() + "首)");
                            MainAc.getInstance.no = list.size();
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

            } else if ("myCollection".equals(pageType)) {
                if (!NetworkUtils.isConnected(context)) {
                    sv_view.setVisibility(View.GONE);
                    ll_not_msg.setVisibility(View.VISIBLE);
                    noDataView(context, R.drawable.ic_no_wife, "无网络，请检查手机或APP网络设置", "", handler, "0", ll_not_msg, 100);
                } else {
                    sv_view.setVisibility(View.GONE);
                    ll_not_msg.setVisibility(View.VISIBLE);
                    noDataView(context, R.drawable.ic_my_collect, "暂无收藏", "", handler, "0", ll_not_msg, 100);
                }

            } else if ("myWork".equals(pageType)) {

                if (!NetworkUtils.isConnected(context)) {
                    sv_view.setVisibility(View.GONE);
                    ll_not_msg.setVisibility(View.VISIBLE);
                    noDataView(context, R.drawable.ic_no_wife, "无网络，请检查手机或APP网络设置", "", handler, "0", ll_not_msg, 100);
                } else {
                    sv_view.setVisibility(View.GONE);
                    ll_not_msg.setVisibility(View.VISIBLE);
                    noDataView(context, R.drawable.ic_my_zuopin, "暂无作品", "", handler, "0", ll_not_msg, 100);
                }
            }

        } else {
            // Clears the old rows before the request so stale entries are not shown while loading.
            list.clear();
            adapter.notifyDataSetChanged();
            getData();
        }

    }

    /**
     * Sends userId with isOtherUser "0" to the endpoint matching pageType; each callback hides the
     * progress dialog shown before the request.
     */
    public void getData() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", App.getInstance().getUser_2().userId);
        map.put("isOtherUser", "0");

        showProgressDialog();
        if ("myWork".equals(pageType)) {
            UserManager.getInstance().getMySongLists(context, map, new ServiceCallback<CommonListResult<SongEntity>>() {
                @Override
                public void done(int what, CommonListResult<SongEntity> obj, String res) {
                    hideProgressDialog();
                    // A null data field leaves the list untouched; a non-empty result also reveals
                    // the play-all bar, which no branch hides again.
                    if (obj.data != null) {
                        list.clear();
                        if (obj.data.size() > 0) {
                            list.addAll(obj.data);
                            ll_playAll.setVisibility(View.VISIBLE);
                        }
                        // The count label uses the server result size, e.g. 12 songs gives
                        // "(共12首)".
                        tv_count.setText("(共" + obj.data.size() + "首)");
                        if (list.size() == 0) {
                            sv_view.setVisibility(View.GONE);
                            ll_not_msg.setVisibility(View.VISIBLE);
                            noDataView(context, R.drawable.ic_my_zuopin, "暂无作品", "", handler, "0", ll_not_msg, 100);
                        } else {
                            sv_view.setVisibility(View.VISIBLE);
                            ll_not_msg.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    // Only the "myWork" request flags the screen as loaded on success and as not
                    // loaded on error.
                    isHaveData(true);
                }

                @Override
                public void error(String msg) {
                    hideProgressDialog();
                    dialogToast(msg);
                    isHaveData(false);
                }
            });

        } else if ("myCollection".equals(pageType)) {
            UserManager.getInstance().getSongFavoritesList(context, map, new ServiceCallback<CommonListResult<SongEntity>>() {
                @Override
                public void done(int what, CommonListResult<SongEntity> obj, String res) {
                    hideProgressDialog();
                    if (obj.data != null) {
                        list.clear();
                        if (obj.data.size() > 0) {
                            list.addAll(obj.data);
                            ll_playAll.setVisibility(View.VISIBLE);
                        }
                        tv_count.setText("(共" + obj.data.size() + "首)");
                        if (list.size() == 0) {
                            sv_view.setVisibility(View.GONE);
                            ll_not_msg.setVisibility(View.VISIBLE);
                            noDataView(context, R.drawable.ic_my_collect, "暂无收藏", "", handler, "0", ll_not_msg, 100);

                        } else {
                            sv_view.setVisibility(View.VISIBLE);
                            ll_not_msg.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }

                }

                @Override
                public void error(String msg) {
                    hideProgressDialog();
                    dialogToast(msg);
                }
            });

        } else if ("myPlay".equals(pageType)) {
            UserManager.getInstance().getHistoryList(context, map, new ServiceCallback<CommonListResult<SongEntity>>() {
                @Override
                public void done(int what, CommonListResult<SongEntity> obj, String res) {
                    hideProgressDialog();
                    if (obj.data != null) {
                        list.clear();
                        if (obj.data.size() > 0) {
                            list.addAll(obj.data);
                            ll_playAll.setVisibility(View.VISIBLE);
                            // Stores part of the raw response text as the offline recent-play
                            // cache: everything after the third colon, minus the last character.
                            aCache.put("recentlist", res.substring(getCharacterPosition(res) + 1, res.length() - 1));
                        }
                        tv_count.setText("(共" + obj.data.size() + "首)");
                        // Publishes the history size to MainAc, which the handler and clear paths
                        // also keep up to date.
                        MainAc.getInstance.no = obj.data.size();
                        if (list.size() == 0) {
                            sv_view.setVisibility(View.GONE);
                            ll_not_msg.setVisibility(View.VISIBLE);
                            noDataView(context, R.drawable.ic_my_bofang, "暂无播放", "", handler, "0", ll_not_msg, 100);
                        } else {
                            sv_view.setVisibility(View.VISIBLE);
                            ll_not_msg.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }

                }

                @Override
                public void error(String msg) {
                    hideProgressDialog();
                    dialogToast(msg);
                }
            });

        }

    }

    /**
     * Returns the index of the third ':' in the string. For "a:b:c:d" the matches are at 1, 3 and
     * 5, so it returns 5. If fewer than three colons exist, the loop ends on the last failed find
     * and start() is called with no current match.
     */
    public static int getCharacterPosition(String string) {
        //这里是获取":"符号的位置
        Matcher slashMatcher = Pattern.compile(":").matcher(string);
        int mIdx = 0;
        while (slashMatcher.find()) {
            mIdx++;
            //当":"符号第三次出现的位置
            if (mIdx == 3) {
                break;
            }
        }
        // start() refers to the last successful match, which is the third one because the loop
        // breaks as soon as mIdx reaches 3.
        return slashMatcher.start();
    }

    /**
     * Asks the server to clear this user's play history; only on success are the local list, the
     * cache and MainAc's count reset.
     */
    public void clearHistoryList() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", App.getInstance().getUser_2().userId);
        showProgressDialog();
        UserManager.getInstance().clearHistoryList(context, map, new ServiceCallback<BaseResult>() {
            @Override
            public void done(int what, BaseResult obj, String res) {
                hideProgressDialog();
                // The list is emptied first, so the size check below always takes the empty branch
                // and shows the no-history view.
                list.clear();
                aCache.remove("recentlist");
                MainAc.getInstance.no = list.size();
                if (list.size() == 0) {
                    sv_view.setVisibility(View.GONE);
                    ll_not_msg.setVisibility(View.VISIBLE);
                    noDataView(context, R.drawable.ic_my_bofang, "暂无播放", "", handler, "0", ll_not_msg, 100);
                } else {
                    sv_view.setVisibility(View.VISIBLE);
                    ll_not_msg.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void error(String msg) {
                hideProgressDialog();
                dialogToast(msg);
            }
        });

    }

    /**
     * Deletes the history entry whose id and position onSeckillClick last recorded, removing that
     * row locally only after the server confirms.
     */
    public void deleteHistory() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("historyId", historyId);
        UserManager.getInstance().deleteHistory(context, map, new ServiceCallback<BaseResult>() {
            @Override
            public void done(int what, BaseResult obj, String res) {
                hideProgressDialog();
                toast("删除成功");
                // Relies on index still matching historyId; a row change between the tap and this
                // callback would remove a different row.
                list.remove(index);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void error(String msg) {
                hideProgressDialog();
                dialogToast(msg);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's hold on this activity.
        UMShareAPI.get(this).release();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {

            case R.id.ll_playAll:
                // Resets the stored "pos" to 0 before playing the whole list from its first song.
                SharedPreferencesHelper.saveInt("pos", 0);
                if (MusicPlayer.playMusicAll(context, null, list, 0, -1)) {
                    Intent intent = new Intent(context, PlayAc.class);
                    startActivity(intent);
                }
                break;
            case R.id.img_more:
                // Opens the bulk song-operation screen with this page's title and pageType so it
                // knows which list it is acting on.
                Intent intent = new Intent(context, SongOperationAc.class);
                intent.putExtra("pageName", strTitle);
                intent.putExtra("pageActivity", pageType);
                startActivity(intent);
                break;
            case R.id.ll_clearData:
                buttonDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Syncs the count label and the empty view after the handler removes a row; once the list is
     * empty the activity closes instead of showing the empty list.
     */
    private void refreshData() {
        tv_count.setText("(共" + list.size() + "首)");
        Log.e("调用", "handleMessage: MyWorkAc");
        if (list.size() == 0) {
            playAll_song.setVisibility(View.GONE);
            ll_not_msg.setVisibility(View.VISIBLE);
            noDataView(context, R.drawable.not_play_history, "暂无数据", "", handler, "0", ll_not_msg, 100);
        } else {
            playAll_song.setVisibility(View.VISIBLE);
            ll_not_msg.setVisibility(View.GONE);
        }
        // An empty list ends the screen, so the no-data view set just above is only visible
        // briefly before finish.
        if (list.size() == 0) {
            finish();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 列表项按钮点击事件，type为2时弹出更多操作弹窗
     */
    @Override
    public void onSeckillClick(int position, int type) {
        // Records the position and its historyId before any dialog opens; the handler and
        // deleteHistory read both later.
        index = position;
        historyId = list.get(position).historyId;
        System.out.println("测试list.get(position)=" + list.get(position).songTitle + "#=" + list.get(position).songId);
        if (type == 2) {
            System.out.println("测试 #####");
            // The dialog gets the song, the handler and pageType; its actions come back as the
            // message codes handled at the top of this class.
            dialog = new MoreSongDialog(context, list.get(position), handler, pageType);
            // Showing a dialog on a finishing activity fails on Android, so the dialog is only
            // shown while this screen is still live.
            if (!((Activity) context).isFinishing()) {
                dialog.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK so share and login flows it started can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}

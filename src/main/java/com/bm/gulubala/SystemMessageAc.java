/*
 * Lists one kind of user message, chosen by the "types" intent extra: "0" shows system messages
 * with a clear button, and any other value shows push messages. initData fetches the messages from
 * the server into one shared list that both adapters read, then switches between the list and an
 * empty-state panel. Tapping an entry routes by its pushNewsType to a web page, a song or a song
 * list. Leaving by the top-left button or the back key sends updateRead with checkRead 1, the
 * clear dialog sends 2, and each successful updateRead reloads through initData.
 */
package com.bm.gulubala;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.base.adapter.SystemMessageAdapter;
import com.bm.base.adapter.SystemMessagesAdapter;
import com.bm.dialog.ThreeButtonCleanDialog;
import com.bm.entity.MessageEntity;
import com.bm.entity.SongEntity;
import com.bm.gulubala.fm.HCommWebAc;
import com.bm.gulubala.mime.SongListAc;
import com.bm.gulubala.play.PlayAc;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.music.provider.PlaylistsManager;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonListResult;
import com.garteren.http.result.CommonResult;
import com.garteren.tool.Pager;
import com.garteren.tool.Tools;
import com.garteren.widget.refresh.BGANormalRefreshViewHolder;
import com.garteren.widget.refresh.BGARefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SystemMessageAc extends BaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    private ImageButton ib_lefts;
    private LinearLayout rl_tops;
    /**
     * Static reference set to the most recently created instance in onCreate.
     */
    public static SystemMessageAc intance;
    private Context context;
    public static String flag = "0";
    private TextView tvCenter;
    BGARefreshLayout mRefreshLayout;

    SystemMessagesAdapter systemMessageAdapters;

    SystemMessageAdapter systemMessageAdapter;

    private View view;
    private View vw_a;
    private View vw_b;
    private TextView tv_a;
    private TextView tv_b;
    private TextView tv_center1;

    private ImageButton ib_right_one;
    private ImageButton ib_right_two;
    private LinearLayout ll_not_msg;
    private ListView lv_msg;
    /**
     * Backing list shared by both adapters. initData appends to it, so a full reload must clear it
     * first, as the pull-down refresh does.
     */
    private List<MessageEntity> list = new ArrayList<MessageEntity>();
    public Pager pager = new Pager(20);
    private ImageView img_msg;

    private TextView tv_msg;
    /**
     * Message type from the intent: "0" for system and anything else for push. It is also sent as
     * the type parameter of both server calls.
     */
    String types;

    ThreeButtonCleanDialog buttonDialog;

    private String str;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.ac_message);
        // The base class's title bar is hidden; this screen uses its own top bar views, looked up
        // in initView.
        rl_top.setVisibility(View.GONE);
        types = getIntent().getStringExtra("types");
        intance = SystemMessageAc.this;

        context = this;
        initView();
    }

    public void initView() {
        ib_lefts = (ImageButton) this.findViewById(R.id.ib_lefts);
        view = findViewById(R.id.view);
        rl_tops = (LinearLayout) findViewById(R.id.rl_tops);

        ib_right_one = (ImageButton) this.findViewById(R.id.ib_right_one);
        ib_right_two = (ImageButton) this.findViewById(R.id.ib_right_two);
        tv_center1 = (TextView) this.findViewById(R.id.tv_center1);

        ll_not_msg = (LinearLayout) this.findViewById(R.id.ll_not_msg);
        lv_msg = (ListView) findViewById(R.id.lv_msg);

        img_msg = (ImageView) this.findViewById(R.id.img_msg);
        tv_msg = (TextView) this.findViewById(R.id.tv_msg);

        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshloadmore);
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setIsShowLoadingMoreView(true);
        mRefreshLayout.setPullDownRefreshEnable(true);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, true);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.bg_color);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

        ib_right_one.setOnClickListener(this);
        ib_right_two.setOnClickListener(this);
        ib_lefts.setOnClickListener(this);

        // Only the system type gets the clear button and SystemMessageAdapter, while the push type
        // uses SystemMessagesAdapter. Just one adapter is created, so every later
        // notifyDataSetChanged call must repeat the same types check.
        if ("0".equals(types)) {
            tv_center1.setText("系统消息");
            ib_right_one.setVisibility(View.VISIBLE);
            systemMessageAdapter = new SystemMessageAdapter(context, list, types);
            lv_msg.setAdapter(systemMessageAdapter);
        } else {
            tv_center1.setText("推送");
            ib_right_one.setVisibility(View.GONE);
            systemMessageAdapters = new SystemMessagesAdapter(context, list, types);
            lv_msg.setAdapter(systemMessageAdapters);
        }
        lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the tapped row's index into list. pushNewsType "1" opens seminarLink in
                // HCommWebAc with systemNewsTitle as its title, "2" loads and plays the song, and
                // "3" opens the song list; any other value does nothing.
                if ("1".equals(list.get(arg2).pushNewsType)) {
                    Intent intent = new Intent(context, HCommWebAc.class);
                    intent.putExtra("url", list.get(arg2).seminarLink);
                    intent.putExtra("title", list.get(arg2).systemNewsTitle);
                    context.startActivity(intent);
                } else if ("2".equals(list.get(arg2).pushNewsType)) {
                    getCurrentMusicInfo(list.get(arg2).songId);//推送2
                } else if ("3".equals(list.get(arg2).pushNewsType)) {
                    Intent intents = new Intent(context, SongListAc.class);
                    intents.putExtra("pageTag", "MusicListFiveFm");
                    intents.putExtra("songlistId", list.get(arg2).songlistId);
                    context.startActivity(intents);
                }
            }
        });
        initData();
    }

    public void initData() {
        HashMap<String, String> map = new HashMap<String, String>();
        // userId is added only when a user is stored; without one the request carries the type
        // alone.
        if (App.getInstance().getUser_2() != null) {
            map.put("userId", App.getInstance().getUser_2().userId);
        }
        map.put("type", types);//0系统,1推送
        showProgressDialog();
        // The progress dialog shown above is hidden in both done and error.
        UserManager.getInstance().getNewsList(context, map, new ServiceCallback<CommonListResult<MessageEntity>>() {
            public void done(int what, CommonListResult<MessageEntity> obj, String res) {
                if (obj.data != null) {
                    list.addAll(obj.data);
                }
                // For either type, a non-empty reply shows the list and a null or empty one shows
                // the 暂无消息 panel. The clear button appears only for type "0" when there are
                // messages.
                if ("0".equals(types)) {
                    if (obj.data != null && obj.data.size() > 0) {
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        ll_not_msg.setVisibility(View.GONE);
                        ib_right_one.setVisibility(View.VISIBLE);
                    } else {
                        mRefreshLayout.setVisibility(View.GONE);
                        ll_not_msg.setVisibility(View.VISIBLE);
                        img_msg.setImageResource(R.drawable.not_msg);
                        tv_msg.setText("暂无消息");
                        ib_right_one.setVisibility(View.GONE);
                    }
                    systemMessageAdapter.notifyDataSetChanged();
                } else {
                    if (obj.data != null && obj.data.size() > 0) {
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        ll_not_msg.setVisibility(View.GONE);
                        ib_right_one.setVisibility(View.GONE);
                    } else {
                        mRefreshLayout.setVisibility(View.GONE);
                        ll_not_msg.setVisibility(View.VISIBLE);
                        img_msg.setImageResource(R.drawable.not_msg);
                        tv_msg.setText("暂无消息");
                        ib_right_one.setVisibility(View.GONE);
                    }
                    systemMessageAdapters.notifyDataSetChanged();
                }

                hideProgressDialog();
            }

            public void error(String msg) {
                hideProgressDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_lefts:
                // checkRead 1 is sent for whichever type is shown, then the screen finishes
                // without waiting for the reply.
                if ("0".equals(types)) {
                    updateRead(1,types);
                } else {
                    updateRead(1,types);
                }
                finish();
                break;

            case R.id.ib_right_one:
                 // The dialog asks for confirmation first. Only its first button sends updateRead
                 // with checkRead 2, and success then reloads the list.
                 buttonDialog = new ThreeButtonCleanDialog(context).setTwoButtonText("确定清空系统消息").setFirstButtonText("清空").setBtn1Listener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        updateRead(2,types);
                    }
                }).autoHide();
                buttonDialog.show();

                break;
            // Opens the player screen; the button is visible only while the playlist checked in
            // onResume has songs.
            case R.id.ib_right_two:
                Intent intent = new Intent(context, PlayAc.class);
                startActivity(intent);
                break;


            default:
                break;
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // The play button is shown only while the playlist with id 11 in PlaylistsManager has
        // songs. The check runs on each resume, so the button is updated every time the screen
        // returns to the front.
        ArrayList<SongEntity> pList = PlaylistsManager.getInstance(context).getMusicInfos(11L);
        if (pList.size() == 0){
            ib_right_two.setVisibility(View.GONE);
        }else{
               ib_right_two.setVisibility(View.VISIBLE);
        }
        Tools.startDie(context,ib_right_two);
    }
    @Override
    public void ibClickRight() {
        super.clickRight();
        Intent intents = new Intent(context, PlayAc.class);
        startActivity(intents);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The back key is consumed here so it sends updateRead(1, types) and finishes. Other keys
        // return false without reaching super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ("0".equals(types)) {
                updateRead(1,types);
            } else {
                updateRead(1,types);
            }
            this.finish();
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // vw_a, vw_b, tv_a and tv_b are never assigned in this class. They are null here, so they
        // are only updated when present.
        if (vw_a != null && vw_b != null && tv_a != null && tv_b != null) {
            vw_b.setVisibility(View.VISIBLE);
            vw_a.setVisibility(View.GONE);
            tv_a.setTextColor(getResources().getColor(R.color.text_black));
            tv_b.setTextColor(getResources().getColor(R.color.index_color));
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(final BGARefreshLayout refreshLayout) {
        // After 1000 ms the list is emptied and the active adapter is told at once, then initData
        // refetches. The refresh header closes right away, before the request answers.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
				list.clear();
				if ("0".equals(types)) {
					systemMessageAdapter.notifyDataSetChanged();
				} else {
					systemMessageAdapters.notifyDataSetChanged();
				}
				initData();
				mRefreshLayout.endRefreshing();
            }
        }, 1000);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // No further page is fetched: the footer shows for 1000 ms and then closes. Returning true
        // tells the layout that loading more has begun.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.endLoadingMore();
            }
        }, 1000);
        return true;
    }

    /**
     * Fetches one song by id and plays it through MusicPlayer.playMusicAll. PlayAc opens only when
     * that call returns true, and request errors are ignored.
     */
    private void getCurrentMusicInfo(String songId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("songId", songId);
        if (App.getInstance().getUser_2() != null) {
            map.put("userId", App.getInstance().getUser_2().userId);
        }
        UserManager.getInstance().getSongInfo(context, map, new ServiceCallback<CommonResult<SongEntity>>() {
            @Override
            public void done(int what, CommonResult<SongEntity> obj, String res) {
                if (obj.data != null) {
                    if (MusicPlayer.playMusicAll(context, obj.data, null, 0, -1)) {
                        Intent intent = new Intent(context, PlayAc.class);
                        context.startActivity(intent);
                    }
                }
            }

            public void error(String msg) {
            }
        });
    }

    /**
     * Sends the read state for one message type: checkRead 1 when leaving the screen and 2 from
     * the clear dialog. On success, initData appends the fresh reply to list; on error, the
     * message is shown in a dialog.
     */
    public void updateRead(int checkRead,final String type) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (App.getInstance().getUser_2() != null) {
            map.put("userId", App.getInstance().getUser_2().userId);
        }
        map.put("checkRead", checkRead+"");
        map.put("type", type);//0系统消息

        UserManager.getInstance().updateRead(context, map, new ServiceCallback<CommonResult<String>>() {
            public void done(int what, CommonResult<String> obj, String res) {
                initData();
            }

            public void error(String msg) {
                dialogToast(msg);
            }
        });
    }
}

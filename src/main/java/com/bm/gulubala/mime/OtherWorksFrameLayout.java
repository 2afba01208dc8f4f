/*
 * Lists the songs of another user and handles playing, play-all, batch operations and a "more"
 * dialog for a single song. init inflates the layout, registers it with the view pager at position
 * 0 when one is given, wires the adapter and click listeners, and calls getData to load the songs
 * at once. Row buttons report to onSeckillClick, which records the row in index before it opens
 * MoreSongDialog with the handler. The dialog's later messages act on list.get(index), so index
 * has to stay valid for the list until those messages arrive. Progress, errors and sharing go
 * through the static OthersPersonAc.intance.
 */
package com.bm.gulubala.mime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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
import com.bm.base.adapter.SongListAdapter;
import com.bm.dialog.MoreSongDialog;
import com.bm.entity.SongEntity;
import com.bm.gulubala.MainAc;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.bm.gulubala.ranking.SongOperationAc;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.music.download.Down;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonListResult;
import com.garteren.widget.CustomViewpager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OtherWorksFrameLayout extends FrameLayout implements SongListAdapter.OnSeckillClick, View.OnClickListener {
    public static OtherWorksFrameLayout instance = null;
    SongListAdapter adapter;

    private LinearLayout ll_not_msg;

    private ListView lv_info;
    MoreSongDialog dialog;

    private List<SongEntity> list = new ArrayList<SongEntity>();

    private TextView tv_count;
    private LinearLayout ll_all;
    private ImageView iv_all;
    private String userId = "";
    private LinearLayout ll_playAll;
    private Context context;
    CustomViewpager customViewpager;
    /**
     * Receives result codes posted by MoreSongDialog. Every handled case reads list.get(index), so
     * it depends on onSeckillClick having set index first.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 非wifi下“更多”里确认下载
                case 18:
                    // The song is queued through the dialog's own list and then passed to
                    // Down.downLoadInfo with 0 as the third argument.
                    dialog.downLoadList(list.get(index).songId);
                    App.toast("该歌曲已经添加到下载列表中");
                    Down.downLoadInfo(context, list.get(index), 0);
                    break;
                case 10001:
                    //分享微信
                    ((OthersPersonAc) OthersPersonAc.intance).share.shareInfo(2, list.get(index), null);
                    break;
                case 10002:
                    // 分享朋友圈
                    ((OthersPersonAc) OthersPersonAc.intance).share.shareInfo(1, list.get(index), null);
                    break;
                case 10003:
                    //分享微博
                    ((OthersPersonAc) OthersPersonAc.intance).share.shareInfo(4, list.get(index), null);
                    break;
                case 10004:
                    //分享QQ
                    ((OthersPersonAc) OthersPersonAc.intance).share.shareInfo(5, list.get(index), null);
                    break;
                case 10005:
                    //分享QQ空间
                    ((OthersPersonAc) OthersPersonAc.intance).share.shareInfo(6, list.get(index), null);
                    break;
                case 10006:
                    //网页+链接
                    ((OthersPersonAc) OthersPersonAc.intance).share.shareInfo(3, list.get(index), null);
                    break;


                case 10011:
                    // Cases 10011 to 10014 change only the favorite or like flag stored on the
                    // selected entry; the adapter is not notified here.
                    list.get(index).favoritesStatus = "1";
                    break;
                case 10012:
                    list.get(index).favoritesStatus = "0";
                    break;
                case 10013:
                    list.get(index).clickStatus = "1";
                    break;
                case 10014:
                    list.get(index).clickStatus = "0";
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * It stays -1 until the first row button press, and it is not reset when getData refills the
     * list.
     */
    private int index = -1; //弹出列表单选 的 角标


    public OtherWorksFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public OtherWorksFrameLayout(Context context, String state, String userId, CustomViewpager customViewpager) {
        super(context);
        this.context = context;
        this.userId = userId;
        this.customViewpager = customViewpager;
        init();
    }

    private void init() {
        instance = this;
        View view = LayoutInflater.from(context).inflate(R.layout.ac_other_works, this);
        if (customViewpager != null) {
            customViewpager.setObjectForPosition(view, 0);
        }
        ll_not_msg = (LinearLayout) view.findViewById(R.id.ll_not_msg);
        ll_all = (LinearLayout) view.findViewById(R.id.ll_all);
        tv_count = (TextView) view.findViewById(R.id.tv_count);

        lv_info = (ListView) view.findViewById(R.id.lv_info);
        iv_all = (ImageView) view.findViewById(R.id.iv_all);
        ll_playAll = (LinearLayout) view.findViewById(R.id.ll_playAll);

        adapter = new SongListAdapter(context, list, "OtherWorksFrameLayout");
        lv_info.setAdapter(adapter);
        adapter.setOnSeckillClick(this);
        ll_playAll.setOnClickListener(this);
        iv_all.setOnClickListener(this);
        lv_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // When the tapped song is already current, the player screen opens without
                // restarting playback. Otherwise PlayAc opens only if playMusicAll reports
                // success.
                boolean isPlay = MusicPlayer.isCurrentSong(list.get(i).songId);
                if (!isPlay) {
                    if (MusicPlayer.playMusicAll(context, list.get(i), null, 0, -1)) {
                        Intent intent = new Intent(context, PlayAc.class);
                        context.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(context, PlayAc.class);
                    context.startActivity(intent);
                }
            }
        });
        getData();

    }

    /**
     * The request asks for the owner's songs with isOtherUser "1". On success the shared list is
     * refilled in place, and the count, play-all and batch controls are shown only when at least
     * one song comes back.
     */
    public void getData() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("isOtherUser", "1");
        OthersPersonAc.intance.showProgressDialog();
        UserManager.getInstance().getMySongLists(context, map, new ServiceCallback<CommonListResult<SongEntity>>() {
            @Override
            public void done(int what, CommonListResult<SongEntity> obj, String res) {
                OthersPersonAc.intance.hideProgressDialog();
                if (obj.data != null) {
                    list.clear();
                    if (obj.data.size() > 0) {
                        list.addAll(obj.data);
                    }

                    if (obj.data.size() == 0) {
                        ll_playAll.setVisibility(View.GONE);
                        ll_all.setVisibility(View.GONE);
                        ll_not_msg.setVisibility(View.VISIBLE);
                    } else {
                        // With 12 songs this shows "(共12首)".
                        tv_count.setText("(共" + obj.data.size() + "首" + ")");
                        ll_playAll.setVisibility(View.VISIBLE);
                        ll_all.setVisibility(View.VISIBLE);
                        ll_not_msg.setVisibility(View.GONE);
                    }

                }
                System.out.println("测试list=" + list.size());
                // Notifying runs even when data is null, so the adapter then redraws the unchanged
                // list.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void error(String msg) {
                OthersPersonAc.intance.dialogToast(msg);
                OthersPersonAc.intance.hideProgressDialog();
            }
        });
    }


    @Override
    public void onSeckillClick(int position, int type) {
        // index is recorded for every type, including values other than 1 and 2, which do nothing
        // else.
        index = position;
        if (type == 1) {
            //播放
            if (MusicPlayer.playMusicAll(context, list.get(position), null, 0, -1)) {
                Intent intents = new Intent(context, PlayAc.class);
                context.startActivity(intents);
            }
        } else if (type == 2) {
            //更多
            dialog = new MoreSongDialog(context, list.get(position), handler, "OthersPersonAc");
            // The context is cast to Activity, so this layout must be created with an Activity
            // context. The dialog is not shown while that Activity is finishing.
            if (!((Activity) context).isFinishing())
                dialog.show();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_playAll:
                //播放全部
                try {
                    // Passing the whole list with no single song starts playback of all entries
                    // from position 0. PlayAc opens only if playMusicAll returns true.
                    if (MusicPlayer.playMusicAll(context, null, list, 0, -1)) {
                        Intent intent = new Intent(context, PlayAc.class);
                        context.startActivity(intent);
                    }
                }catch (Exception e){
                    Intent intent = new Intent(context, MainAc.class);
                    context.startActivity(intent);
                }
                break;
            case R.id.iv_all:
                //批量操作
                Intent intents = new Intent(context, SongOperationAc.class);
                intents.putExtra("pageName", "歌曲");
                intents.putExtra("pageActivity", "OthersPersonAc");
                intents.putExtra("userId", userId);
                context.startActivity(intents);
                break;
        }

    }
}

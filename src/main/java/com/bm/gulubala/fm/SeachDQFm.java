/*
 * Shows song search results in a list that is filled from outside through getData. Tapping a row
 * starts playback or reopens PlayAc. The adapter's row buttons either open a "more" dialog or
 * start a MyComm request. onSeckillClick stores the tapped position in index, and every case of
 * the shared handler acts on list.get(index). Because of that, onSeckillClick must run before any
 * message reaches the handler. The list object handed to the adapter is refilled in place, never
 * replaced.
 */
package com.bm.gulubala.fm;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bm.app.App;
import com.bm.base.adapter.SeachDQAdapter;
import com.bm.dialog.MoreSongDialog;
import com.bm.entity.SongEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.SeachAc;
import com.bm.gulubala.comm.MyComm;
import com.bm.gulubala.play.PlayAc;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.music.download.Down;
import com.bm.music.util.HandlerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索单曲
 */
@SuppressLint("NewApi")
public class SeachDQFm extends FrameLayout implements AdapterView.OnItemClickListener, SeachDQAdapter.OnSeckillClick {
    public static final String LRC_PATH = "/gulubala/download/lrc";
    SeachDQAdapter adapter;
    /**
     * The same object is given to the adapter in initView. getData clears and refills it rather
     * than reassigning the field, and index picks rows from it by position.
     */
    List<SongEntity> list = new ArrayList<SongEntity>();
    ListView lv_gq;
    String strSeacherTitle = "";
    /**
     * Passed to MoreSongDialog, MyComm and noDataView. Every case reads list.get(index), so it
     * works on the row picked by the last onSeckillClick.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Cases 10011 to 10014 only set favoritesStatus or clickStatus on the picked row.
                // The adapter is not notified here.
                case 10011:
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
                // Cases 10001 to 10006 each hand the picked row to the share helper of
                // SeachAc.intance with a different numeric code. The cast expects that instance to
                // be a SeachAc.
                case 10001:
                    ((SeachAc) SeachAc.intance).share.shareInfo(2, list.get(index), null);
                    break;
                case 10002:
                    ((SeachAc) SeachAc.intance).share.shareInfo(1, list.get(index), null);
                    break;
                case 10003:
                    ((SeachAc) SeachAc.intance).share.shareInfo(4, list.get(index), null);
                    break;
                case 10004:
                    ((SeachAc) SeachAc.intance).share.shareInfo(5, list.get(index), null);
                    break;
                case 10005:
                    ((SeachAc) SeachAc.intance).share.shareInfo(6, list.get(index), null);
                    break;
                case 10006:
                    ((SeachAc) SeachAc.intance).share.shareInfo(3, list.get(index), null);
                    break;
                // 非wifi下“更多”里确认下载
                case 18:
                    // This uses the dialog created in the type 1 branch of onSeckillClick. It
                    // tells that dialog first, then shows the toast, then passes the same row to
                    // Down to start the download.
                    dialog.downLoadList(list.get(index).songId);
                    App.toast("该歌曲已经添加到下载列表中");
                    Down.downLoadInfo(context, list.get(index), 0);
                    break;
            }
        }

        ;
    };
    private LinearLayout ll_notData;
    MyComm comment;
    private String historyId = "";
    private String songFavoritesId = "";
    /**
     * Stays at -1 until the first onSeckillClick. After that it holds the last position tapped
     * through the adapter's buttons.
     */
    private int index = -1;
    private Context context;
    /**
     * Keeps the most recently posted empty-state task so that a later non-empty getData can remove
     * it.
     */
    private Runnable noDataTask;
    /**
     * Assigned a new instance on each type 1 button tap. The download case in the handler uses it.
     */
    MoreSongDialog dialog;

    public SeachDQFm(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SeachDQFm(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Inflates the layout with this frame as its root, then wires the list, adapter and both
     * listeners. Both constructors set context before calling this, because inflation and the
     * adapter need it.
     */
    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.item_seach_dq_list, this);
        ll_notData = (LinearLayout) view.findViewById(R.id.ll_notData);
        lv_gq = (ListView) view.findViewById(R.id.lv_gq);
        adapter = new SeachDQAdapter(context, list);
        lv_gq.setAdapter(adapter);
        adapter.setOnSeckillClick(this);
        lv_gq.setOnItemClickListener(this);
    }

    public void getData(List<SongEntity> strList) {
        System.out.println("fffff:" + strList.size());
        if (strList.size() == 0) {
            // The empty state is posted with a one-second delay. A non-empty result that arrives
            // within that second cancels the pending post.
            noDataTask = new Runnable() {
                @Override
                public void run() {
                    SeachAc.intance.noDataView(context, R.drawable.not_seacher, "搜索无结果", "", handler, "0", ll_notData, 100);
                    ll_notData.setVisibility(View.VISIBLE);
                    lv_gq.setVisibility(View.GONE);
                }
            };
            // The rows from the previous result stay in list. They are only hidden from view when
            // the task fires after 1000 ms.
            HandlerUtil.getInstance(App.getInstance()).postDelayed(noDataTask, 1000);
        } else {
            HandlerUtil.getInstance(App.getInstance()).removeCallbacks(noDataTask);
            // The rows are cleared and re-added on the same object, and notifyDataSetChanged runs
            // last so the adapter redraws with the new rows.
            list.clear();
            list.addAll(strList);
            lv_gq.setVisibility(View.VISIBLE);
            ll_notData.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // If the tapped song is already current in MusicPlayer, PlayAc simply opens. Any other
        // song opens PlayAc only when playMusicAll returns true, so a failed start leaves the user
        // on this screen.
        boolean isPlay = MusicPlayer.isCurrentSong(list.get(position).songId);
        if (isPlay == false) {
            Intent intent;
            if (MusicPlayer.playMusicAll(context, list.get(position), null, 0, -1)) {
                intent = new Intent(context, PlayAc.class);
                context.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(context, PlayAc.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void onSeckillClick(int position, int type) {
        songFavoritesId = list.get(position).songFavoritesId;
        String favoritesStatus = list.get(position).favoritesStatus;
        String clickStatus = list.get(position).clickStatus;
        // index is stored before either branch, so later handler messages target this row.
        index = position;
        //1->更多
        if (type == 1) {
            // Type 1 builds a fresh MoreSongDialog with the row and the handler. It skips show if
            // the hosting Activity is finishing, and it assumes context is an Activity.
            dialog = new MoreSongDialog(context, list.get(position), handler, "SeachAc");
            if (((Activity) context).isFinishing() == false) {
                dialog.show();
            }
        } else if (type == 2) {
            // Type 2 starts a MyComm for this row's songId with the same handler and calls
            // getMySonglist. Any other type does nothing beyond recording index.
            comment = new MyComm(context, list.get(index).songId, "SeachAc", handler);
            comment.getMySonglist();
        }
    }
}

/*
 * Lists the song lists that contain the song now loaded in MusicPlayer, shown over the cover of
 * the SongEntity passed in the Intent. initData first attaches an adapter to the shared list. When
 * MusicPlayer reports a current audio id, it then asks UserManager.getSongListBySongId for
 * matching lists, and the callback refills list in place and notifies the adapter. An empty result
 * swaps the list for a no-data panel. Tapping a row opens SongListAc for that song list, and the
 * right-hand button opens PlayAc; on each resume that button is shown or hidden according to
 * playCount.
 */
package com.bm.gulubala.play;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.base.adapter.ContainSongAdapter;
import com.bm.entity.SongEntity;
import com.bm.entity.SongSheetEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.mime.SongListAc;
import com.bm.gulubala.service.MusicPlayer;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonListResult;
import com.garteren.tool.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContainSongAc extends BaseActivity implements View.OnClickListener {

    private ListView lv_song;

    private ImageView ib_right, ib_left;

    private Context context;

    private ImageView img_songBg;
    private ContainSongAdapter adapter;

    /**
     * Backs the adapter; the callback clears and refills it, so row positions match list indexes
     * in the click handler.
     */
    private List<SongSheetEntity> list = new ArrayList<SongSheetEntity>();

    /**
     * Replaced by the "songEntity" Intent extra in onCreate; when the extra is absent it is null,
     * and only the cover image is skipped.
     */
    SongEntity songEntity = new SongEntity();
    private LinearLayout ll_notData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_contain_song);

        context = this;
        songEntity = (SongEntity) getIntent().getSerializableExtra("songEntity");
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        img_songBg = findImageViewById(R.id.img_songBg);
        lv_song = findListViewById(R.id.lv_song);

        ib_left = (ImageView) findViewById(R.id.ib_left);
        ib_right = (ImageView) findViewById(R.id.ib_right);
        ll_notData = findLinearLayoutById(R.id.ll_notData);
        ib_left.setOnClickListener(this);
        ib_right.setOnClickListener(this);

        lv_song.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped row's songlistId and the fixed pageTag "ContainSongAc".
                Intent intent = new Intent(context, SongListAc.class);
                intent.putExtra("songlistId", list.get(position).songlistId);
                intent.putExtra("pageTag", "ContainSongAc");
                startActivity(intent);
            }
        });

        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Tools.startDie(context, ib_right);
        hide();
    }

    /**
     * With no user object the button is left as it is; a playCount of "0" hides it, and any other
     * number shows it.
     */
    private void hide() {
        if (App.getInstance().getUser_2() != null) {
            if (Integer.valueOf(App.getInstance().getUser_2().playCount) == 0) {
                ib_right.setVisibility(View.GONE);
            } else {
                ib_right.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initData() {
        // The adapter is bound before any data arrives, so the list starts empty and later changes
        // only need notifyDataSetChanged.
        adapter = new ContainSongAdapter(context, list);
        lv_song.setAdapter(adapter);

        if (songEntity != null) {
            // The cover here uses getHeadImageOptions rather than the song image options.
            ImageLoader.getInstance().displayImage(songEntity.songCoverLink, img_songBg, App.getInstance()
                    .getHeadImageOptions());
        }
        // The query uses the id of the audio MusicPlayer currently holds, not songEntity. A value
        // of -1 means there is none; then no request is made, no dialog appears, and neither the
        // list nor the no-data panel changes.
        long songId = MusicPlayer.getCurrentAudioId();
        if (songId != -1) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("songId", "" + songId);
            showProgressDialog();
            UserManager.getInstance().getSongListBySongId(context, map,
                    new ServiceCallback<CommonListResult<SongSheetEntity>>() {
                        @Override
                        public void done(int what, CommonListResult<SongSheetEntity> obj, String res) {
                            // A null data list hides the progress dialog and leaves the list as it
                            // is.
                            if (obj.data == null) {
                                hideProgressDialog();
                                return;
                            }
                            // Clearing before appending makes each response replace the previous
                            // rows instead of adding to them.
                            list.clear();
                            hideProgressDialog();
                            if (obj.data.size() > 0) {
                                list.addAll(obj.data);
                            }


                            // Zero results hide the list, show ll_notData and hand it to
                            // noDataView with the empty-state drawable and message.
                            if (obj.data.size() == 0) {
                                System.out.println("cccccccc");
                                ll_notData.setVisibility(View.VISIBLE);
                                lv_song.setVisibility(View.GONE);
                                noDataView(context, R.drawable.mysong_nodata, "暂无包含此歌曲的歌单", "", handler, "0", ll_notData, 100);

                            } else {
                                lv_song.setVisibility(View.VISIBLE);
                                ll_notData.setVisibility(View.GONE);
                            }
                            // Redraws the rows from the refreshed list in both cases.
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void error(String msg) {
                            // On error, list keeps its previous rows and msg is shown in a dialog
                            // toast.
                            hideProgressDialog();
                            dialogToast(msg);
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // ib_left closes this screen; ib_right opens PlayAc with no extras.
        switch (v.getId()) {
            case R.id.ib_left:

                this.finish();

                break;
            case R.id.ib_right:

                Intent intent = new Intent(context, PlayAc.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Passed to noDataView; its handleMessage ignores every message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
}

/*
 * Shows songlist search results and opens SongListAc for a tapped row. getData either refills the
 * list and shows it, or schedules the empty state one second later. dataVersion goes up on each
 * non-empty call, so a scheduled empty state can tell that newer rows arrived and return without
 * touching the views. The handler has no cases and is only passed to noDataView.
 */
package com.bm.gulubala.fm;

import android.annotation.SuppressLint;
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
import com.bm.base.adapter.SeachGDAdapter;
import com.bm.entity.SongEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.SeachAc;
import com.bm.gulubala.mime.SongListAc;
import com.bm.music.util.HandlerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索歌单
 */
@SuppressLint("NewApi")
public class SeachGDFm extends FrameLayout implements AdapterView.OnItemClickListener {
    SeachGDAdapter adapter;
    /**
     * This object is handed to the adapter, and getData clears and refills it in place.
     */
    List<SongEntity> list = new ArrayList<SongEntity>();
    ListView lv_gq;
    String strSeacherTitle = "";
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

        }

        ;
    };
    private LinearLayout ll_notData;
    private Context context;
    /**
     * Counts non-empty getData calls. Each delayed empty-state task captures the value current
     * when it was posted.
     */
    private int dataVersion;

    public SeachGDFm(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SeachGDFm(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.item_seach_gd_list, this);
        ll_notData = (LinearLayout) view.findViewById(R.id.ll_notData);
        lv_gq = (ListView) view.findViewById(R.id.lv_gq);
        adapter = new SeachGDAdapter(context, list);
        lv_gq.setAdapter(adapter);
        lv_gq.setOnItemClickListener(this);
    }

    public void getData(List<SongEntity> strList) {
        if (strList.size() == 0) {
            // A non-empty getData made within one second after an empty one skips this hide.
            final int version = dataVersion;
            HandlerUtil.getInstance(App.getInstance()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // For example, an empty call at version 3 captures 3. A non-empty call 500 ms
                    // later makes it 4, so at 1000 ms the task returns early. Two empty calls with
                    // nothing between them both capture 3, and both run.
                    if (version != dataVersion) {
                        return;
                    }
                    SeachAc.intance.noDataView(context, R.drawable.not_seacher, "搜索无结果", "", handler, "0", ll_notData, 100);
                    ll_notData.setVisibility(View.VISIBLE);
                    lv_gq.setVisibility(View.GONE);
                }
            }, 1000);
        } else {
            // This is bumped before refilling, so any empty-state task still pending from an
            // earlier empty call will skip itself.
            dataVersion++;
            list.clear();
            list.addAll(strList);
            ll_notData.setVisibility(View.GONE);
            lv_gq.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // 跳转到详情
        Intent it = new Intent(context, SongListAc.class);
        it.putExtra("songlistId", list.get(position).songlistId);
        // pageTag becomes MySongAc only when a user is logged in (getUser_2 is non-null) and that
        // user's userId equals the row's userId. A logged-out user or another owner's songlist
        // gets SeachAc.
        if (App.getInstance().getUser_2() != null) {
            if (App.getInstance().getUser_2().userId.equals(list.get(position).userId)) {
                it.putExtra("pageTag", "MySongAc");
            } else {
                it.putExtra("pageTag", "SeachAc");
            }
        } else {
            it.putExtra("pageTag", "SeachAc");
        }
        context.startActivity(it);

    }
}

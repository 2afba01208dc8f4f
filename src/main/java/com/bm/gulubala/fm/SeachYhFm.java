/*
 * Shows user search results. Tapping a row opens OthersPersonAc for that user, and the row's
 * follow button sends a follow or unfollow request. onSeckillClick maps the adapter's status
 * string to addAttention or cancelAttention. Each of these requires Util.toLogin to pass, shows
 * SeachAc's progress dialog and calls UserManager. On success it rewrites the row's attention
 * field and refreshes the adapter. getData refills the same list object that the adapter received
 * in initView.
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

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.adapter.SeachYHAdapter;
import com.bm.entity.SongEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.SeachAc;
import com.bm.gulubala.mime.OthersPersonAc;
import com.bm.music.util.HandlerUtil;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索用户
 */
@SuppressLint("NewApi")
public class SeachYhFm extends FrameLayout implements AdapterView.OnItemClickListener, SeachYHAdapter.OnSeckillClick {
    SeachYHAdapter adapter;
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
     * Holds the latest delayed empty-state task so that a non-empty getData can remove it.
     */
    private Runnable noDataTask;

    public SeachYhFm(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SeachYhFm(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Inflates into this frame and registers this class both as the row click listener and as the
     * adapter's button callback. It relies on context having been set by the constructor.
     */
    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.item_seach_yh_list, this);
        ll_notData = (LinearLayout) view.findViewById(R.id.ll_notData);
        lv_gq = (ListView) view.findViewById(R.id.lv_gq);
        adapter = new SeachYHAdapter(context, list);
        lv_gq.setAdapter(adapter);
        adapter.setOnSeckillClick(this);
        lv_gq.setOnItemClickListener(this);
    }

    /**
     * An empty result shows the no-data view after one second and keeps the old rows; a result
     * with rows within that second cancels it. Otherwise the shared list is refilled in place and
     * the adapter is refreshed.
     */
    public void getData(List<SongEntity> strList) {
        if (strList.size() == 0) {
            noDataTask = new Runnable() {
                @Override
                public void run() {
                    SeachAc.intance.noDataView(context, R.drawable.not_seacher, "搜索无结果", "", handler, "0", ll_notData, 100);
                    lv_gq.setVisibility(View.GONE);
                    ll_notData.setVisibility(View.VISIBLE);
                }
            };
            HandlerUtil.getInstance(App.getInstance()).postDelayed(noDataTask, 1000);
        } else {
            HandlerUtil.getInstance(App.getInstance()).removeCallbacks(noDataTask);
            list.clear();
            list.addAll(strList);
            ll_notData.setVisibility(View.GONE);
            lv_gq.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(context, OthersPersonAc.class);
        // The row's userId is sent as targetUserId, so the opened screen follows whichever row is
        // at this position now.
        intent.putExtra("targetUserId", list.get(position).userId);
        context.startActivity(intent);
    }

    @Override
    public void onSeckillClick(int position, String guanzhuzt) {
        //1-- 已关注 2--关注 3--相互关注
        if ("1".equals(guanzhuzt)) {
            cancelAttention(position);
        } else if ("2".equals(guanzhuzt)) {
            addAttention(position);
        } else if ("3".equals(guanzhuzt)) {
            cancelAttention(position);
        }
    }

    /**
     * If Util.toLogin returns false, no request is sent and no progress dialog appears. The map
     * carries the logged-in user's id and the row's user id.
     */
    private void addAttention(final int position) {
        final HashMap<String, String> map = new HashMap<>();
        if (Util.toLogin(context)) {
            map.put("userId", App.getInstance().getUser_2().userId);
            map.put("targetUserId", list.get(position).userId);
            SeachAc.intance.showProgressDialog();
            UserManager.getInstance().saveAttention(context, map, new ServiceCallback<CommonResult<String>>() {
                @Override
                public void done(int what, CommonResult<String> obj, String res) {
                    // The row is looked up by position when the reply arrives. The new attention
                    // is 2 if targetAttention is "1", otherwise 1. For example, targetAttention
                    // "1" gives attention "2", and "0" gives "1".
                    if ("1".equals(list.get(position).targetAttention)) {
                        list.get(position).attention = "2";
                    } else {
                        list.get(position).attention = "1";
                    }
                    adapter.notifyDataSetChanged();
                    SeachAc.intance.dialogToast("关注成功");
                    // The progress dialog is hidden in both done and error, so it never stays up
                    // after a reply.
                    SeachAc.intance.hideProgressDialog();
                }

                @Override
                public void error(String msg) {
                    SeachAc.intance.hideProgressDialog();
                    SeachAc.intance.dialogToast(msg);
                }
            });
        }
    }

    /**
     * Uses the same login gate and request map as addAttention, but calls getCancelAttention.
     */
    private void cancelAttention(final int position) {
        final HashMap<String, String> map = new HashMap<>();
        if (Util.toLogin(context)) {
            map.put("userId", App.getInstance().getUser_2().userId);
            map.put("targetUserId", list.get(position).userId);
            SeachAc.intance.showProgressDialog();
            UserManager.getInstance().getCancelAttention(context, map, new ServiceCallback<CommonResult<String>>() {
                @Override
                public void done(int what, CommonResult<String> obj, String res) {
                    // On success attention is always reset to "0", whether the row was 1 or 3
                    // before.
                    list.get(position).attention = "0";
                    adapter.notifyDataSetChanged();
                    SeachAc.intance.dialogToast("取消成功");
                    SeachAc.intance.hideProgressDialog();
                }

                @Override
                public void error(String msg) {
                    SeachAc.intance.dialogToast(msg);
                    SeachAc.intance.hideProgressDialog();
                }
            });
        }
    }

}

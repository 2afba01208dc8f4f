/*
 * Lets the signed-in user search their follows by name and pick one: tapping a row broadcasts that
 * user's nickname under SEND_USERNAME and closes the screen. getMyAttentions does all the loading,
 * and the first load, keyboard search, pull-to-refresh and load-more all pass the current et_key
 * text and share pager. Search and refresh reset pager to page 1 first, so their reply replaces
 * the list, while load-more appends only rows not already present.
 */
package com.bm.gulubala.mime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.base.adapter.AttentForAtAcAdapter;
import com.bm.dialog.ThreeButtonCleanDialog;
import com.bm.entity.User;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.bm.music.util.NetworkUtils;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonListResult;
import com.garteren.tool.Pager;
import com.garteren.widget.refresh.BGANormalRefreshViewHolder;
import com.garteren.widget.refresh.BGARefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *  选择关注的人,并广播其昵称
 */
public class AttentionFrAtoAc extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate
{
    private AttentForAtAcAdapter adapter;
    private ListView lv_attent;
    private List<User> list = new ArrayList<User>();
    private Context context;
    private LinearLayout ll_not_msg;
    /**
     * Paging state shared by every load; 20 matches the pageSize sent with each request.
     */
    public Pager pager = new Pager(20);
    private ThreeButtonCleanDialog buttonDialog;
    /**
     * The same action AttentionAc sends when a row is picked in its "forAt" mode.
     */
    private static final String SEND_USERNAME = "android.intent.action.SENDUSERNAME";
    private Handler handler = new Handler() {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                default:
                    break;
            }
        };
    };
    BGARefreshLayout mRefreshLayout;
    private EditText et_key;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        contentView(R.layout.ac_attention_forat);
        rl_top.setVisibility(View.VISIBLE);
        setTitleName("我的关注");
        context = this;
        initView();
    }
    @Override
    public void ibClickRight()
    {
        super.ibClickRight();
        Intent intent = new Intent(context, PlayAc.class);
        startActivity(intent);
    }
    public void initView()
    {
        ll_not_msg = (LinearLayout) findLinearLayoutById(R.id.ll_not_msg);
        lv_attent = (ListView) findViewById(R.id.lv_attent);
        et_key = findEditTextById(R.id.et_key);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshloadmore);
        mRefreshLayout.setDelegate(AttentionFrAtoAc.this);
        mRefreshLayout.setIsShowLoadingMoreView(true);
        mRefreshLayout.setPullDownRefreshEnable(true);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, true);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.bg_color);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        adapter = new AttentForAtAcAdapter(context, list, "");
        lv_attent.setAdapter(adapter);
            // finish() only schedules closing, so the nickname broadcast below is still sent.
            lv_attent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                    finish();
                    Intent intent = new Intent(SEND_USERNAME);
                    intent.putExtra("usernickname",list.get(position).userNickname);
                    context.sendBroadcast(intent);
                } 
            });
            // The first load uses the box's current text as the search name.
            getMyAttentions(et_key.getText().toString());
        et_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Searches on the keyboard's send action or on an Enter key. Returning true
                // consumes the event so the field does not act on it further.
                if(actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
                    // IME actions may arrive without a key event
                    switch (event == null ? KeyEvent.ACTION_UP : event.getAction()) {
                        // Only the key-up half of an Enter press searches, so one press does not
                        // search twice; the event is consumed either way.
                        case KeyEvent.ACTION_UP:
                            // Going back to page 1 makes the reply replace the list instead of
                            // appending to it.
                            pager.setFirstPage();
                            showProgressDialog();
                            getMyAttentions(et_key.getText().toString());
                            Util.hideSoft(context,et_key);
                            adapter.notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }
                    return true;
                }
                return false;
            }
        });
        et_key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_key.setCursorVisible(true);
            }
        });
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        setIbRightImg(R.drawable.ic_center_disk);
    }

    /**
     * 我的关注
     */
    public void getMyAttentions(String searchName)
    {
        if (pager.isLastPage())
        {
            App.toast("没有更多了!");
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        // The progress dialog is hidden here because the search path shows it before calling;
        // otherwise it would stay up with no request pending.
        if (! NetworkUtils.isConnected(context)){
            mRefreshLayout.setVisibility(View.GONE);
            ll_not_msg.setVisibility(View.VISIBLE);
            noDataView(context, R.drawable.ic_no_wife, "无网络，请检查手机或APP网络设置", "", handler, "0", ll_not_msg, 100);
            hideProgressDialog();
            return;
        }
        // The user ids are only sent when a user is logged in.
        map.put("searchName",searchName);
        if(App.getInstance().getUser_2() != null) {
            map.put("userId", App.getInstance().getUser_2().userId);
            map.put("myuserId", App.getInstance().getUser_2().userId);
        }
        map.put("pageIndex", "" + pager.nextPageToStr());
        map.put("pageSize", "20");
        // The list is cleared only when page 1 is requested, so load-more keeps earlier pages.
        if(searchName != null && pager.nextPage() == 1){
            list.clear();
        }
        UserManager.getInstance().getMyAttention(context, map, new ServiceCallback<CommonListResult<User>>()
        {

            @Override
            public void done(int what, CommonListResult<User> obj, String res)
            {
                hideProgressDialog();
                if (obj.data != null)
                {
                    if (pager.nextPage() == 1)
                    {
                        list.clear();
                    }
                    pager.setCurrentPage(pager.nextPage(), obj.data.size());
                    if (obj.data.size() > 0)
                    {
                        // Adds only users not already in list by User.equals, so a page that comes
                        // back twice during load-more does not show the same user twice.
                        for (User user: obj.data){
                            if (!list.contains(user)){
                                list.add(user);
                            }
                        }
                    }
                    // An empty result, such as a search with no match, swaps the list for the
                    // "暂无关注" placeholder.
                    if(list.size() == 0){
                        mRefreshLayout.setVisibility(View.GONE);
                        ll_not_msg.setVisibility(View.VISIBLE);
                        noDataView(context, R.drawable.ic_my_fans, "暂无关注", "", handler, "0", ll_not_msg, 100);
                    }
                    else{
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        ll_not_msg.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void error(String msg)
            {
                dialogToast(msg);
            }
        });
    }
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // After 1000 ms, restarts at page 1 with the current search text and ends the refresh
        // animation without waiting for the reply.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pager.setFirstPage();
                list.clear();
                adapter.notifyDataSetChanged();
                getMyAttentions(et_key.getText().toString());
                mRefreshLayout.endRefreshing();
            }
        }, 1000);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Loads the next page for the same search text. Earlier pages are kept.
                getMyAttentions(et_key.getText().toString());
                mRefreshLayout.endLoadingMore();
            }
        }, 1000);
        return true;
    }
}

/*
 * Lists the users followed by the signed-in user, or by another user when pageType is "other",
 * with pull-to-refresh and paging. initView wires up the list and starts the loads:
 * getMyfansForAttention collects the signed-in user's fans into myFansAttention, and
 * getMyAttention fills list, marking each row whose user appears among those fans. A tap on a
 * row's follow button goes through onSeckillClick, which saves index and targetUserId so that
 * addAttention or CancelAttention can edit that row when the server replies. MyBroadCast is
 * registered in onCreate and unregistered in onDestroy, and rewrites a row's attention code by
 * position. In "forAt" mode a row tap broadcasts the nickname and closes the screen.
 */
package com.bm.gulubala.mime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.base.adapter.AttentAcAdapter;
import com.bm.dialog.ThreeButtonCleanDialog;
import com.bm.entity.User;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.bm.music.util.NetworkUtils;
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

public class AttentionAc extends BaseActivity implements
        AttentAcAdapter.OnSeckillClick,BGARefreshLayout.BGARefreshLayoutDelegate
{
    private AttentAcAdapter adapter;
    private ListView lv_attent;
    private List<User> list = new ArrayList<User>();
    private Context context;
    /**
     * Read from the "pageType" extra in onCreate. "other" shows another user's follows, "forAt"
     * turns a row tap into a nickname pick, and any other value shows the signed-in user's own
     * follows.
     */
    private String pageType = "";
    private LinearLayout ll_not_msg;
    /**
     * Paging state for the follow list. pagers pages through the signed-in user's fans on its own;
     * both use 20 rows, which matches the pageSize sent.
     */
    public Pager pager = new Pager(20);
    public Pager pagers = new Pager(20);
    /**
     * Every fan page fetched so far. getMyAttention gives each list row whose userId appears here
     * a targetAttention of "1".
     */
    private List<User> myFansAttention = new ArrayList<User>();
    private ThreeButtonCleanDialog buttonDialog;
    /**
     * Action that MyBroadCast listens for to update a row's attention code. SEND_USERNAME is sent
     * rather than received, and carries a picked nickname.
     */
    private static final String INTENT_BROADCASTA = "android.intent.action.MEDICAL_BROADCASTA";
    private static final String SEND_USERNAME = "android.intent.action.SENDUSERNAME";
    /**
     * Passed to noDataView along with the empty-state views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {

                default:
                    break;
            }

        }

        ;
    };
    /**
     * Row position, user id and nickname from the last button tap. onSeckillClick sets them, and
     * addAttention and CancelAttention read them when their replies arrive; index stays -1 until a
     * tap.
     */
    private int index = -1;
    private String targetUserId = "";
    private String targetUserName = "";
    private String targetIsAttention;
    MyBroadCast myBroadCast;
    BGARefreshLayout mRefreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        contentView(R.layout.ac_attention);
        context = this;
        pageType = getIntent().getStringExtra("pageType");
        // All three branches show the top bar; only the title differs, and another user's list
        // gets "TA的关注".
        if ("other".equals(pageType))
        {
            rl_top.setVisibility(View.VISIBLE);
            setTitleName("TA的关注");
        }
        else if("forAt".equals(pageType)){
            rl_top.setVisibility(View.VISIBLE);
            setTitleName("我的关注");
        }
        else
        {
            rl_top.setVisibility(View.VISIBLE);
            setTitleName("我的关注");
        }
        initView();
        // The receiver is created before regis registers it, and onDestroy unregisters this same
        // instance.
        myBroadCast = new MyBroadCast();
        regis();
    }
    public void  regis(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_BROADCASTA);
        context.registerReceiver(myBroadCast,intentFilter);

    }
    public void  unRegis(){
        context.unregisterReceiver(myBroadCast);
    }
    @Override
    public void ibClickRight()
    {
        super.ibClickRight();
        Intent intent = new Intent(context, PlayAc.class);
        startActivity(intent);
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        setIbRightImg(R.drawable.ic_center_disk);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with regis in onCreate; without it the receiver would stay
        // registered against a destroyed activity.
        unRegis();
        super.onDestroy();
    }

    public void initView()
    {
        ll_not_msg = (LinearLayout) findLinearLayoutById(R.id.ll_not_msg);
        lv_attent = (ListView) findViewById(R.id.lv_attent);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshloadmore);
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setIsShowLoadingMoreView(true);
        mRefreshLayout.setPullDownRefreshEnable(true);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, true);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.bg_color);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        // The adapter is given list and pageType. This class changes list in place and then calls
        // notifyDataSetChanged instead of handing over a new list.
        adapter = new AttentAcAdapter(context, list, pageType);
        adapter.setOnSeckillClick(this);
        lv_attent.setAdapter(adapter);
        // Outside "forAt" mode a row opens that user's profile and passes the row position as the
        // string "posA", so a later MEDICAL_BROADCASTA broadcast can name the row to update.
        if(!"forAt".equals(pageType)) {
            lv_attent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                    Intent intent = new Intent(context, OthersPersonAc.class);
                    intent.putExtra("targetUserId", list.get(position).userId);
                    intent.putExtra("posA", position + "");
                    context.startActivity(intent);
                }
            });
        }else{
            // In "forAt" mode a row picks that user. finish() only schedules closing, so the
            // SEND_USERNAME broadcast with the nickname still goes out.
            lv_attent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                    finish();
                    Intent intent = new Intent(SEND_USERNAME);
                    intent.putExtra("usernickname",list.get(position).userNickname);
                    context.sendBroadcast(intent);
                }
            });
        }
        // Fans are requested only when someone is signed in, because the request needs their
        // userId. Both loads run at the same time, so getMyAttention may reply before every fan
        // page has arrived.
        if(App.getInstance().getUser_2() != null) {
            getMyfansForAttention();
        }
        getMyAttention();
    }

    /**
     * 我的关注
     */
    public void getMyAttention()
    {
        // No request is sent once pager reports its last page; refresh calls setFirstPage first so
        // that loading can start again.
        if (pager.isLastPage())
        {
            App.toast("没有更多了!");
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        if (! NetworkUtils.isConnected(context)){
            mRefreshLayout.setVisibility(View.GONE);
            ll_not_msg.setVisibility(View.VISIBLE);
            noDataView(context, R.drawable.ic_no_wife, "无网络，请检查手机或APP网络设置", "", handler, "0", ll_not_msg, 100);
            return;
        }
        // With nobody signed in, only another user's list can be shown, because the own-list
        // request needs getUser_2().userId.
        if(!"other".equals(pageType) && App.getInstance().getUser_2() == null){
            mRefreshLayout.setVisibility(View.GONE);
            ll_not_msg.setVisibility(View.VISIBLE);
            noDataView(context, R.drawable.ic_my_fans, "暂无关注", "", handler, "0", ll_not_msg, 100);
            return;
        }
        if("other".equals(pageType)){
            map.put("userId", getIntent().getStringExtra("userId"));
        }
        else{
            map.put("userId", App.getInstance().getUser_2().userId);
        }
        // myuserId falls back to a single space when nobody is signed in, for example when viewing
        // another user's follows while logged out.
        if(App.getInstance().getUser_2() != null){
            map.put("myuserId", App.getInstance().getUser_2().userId);
        }
        else{
            map.put("myuserId", " ");
        }
        map.put("pageIndex", "" + pager.nextPageToStr());
        map.put("pageSize", "20");
        UserManager.getInstance().getMyAttention(context, map, new ServiceCallback<CommonListResult<User>>()
        {

            @Override
            public void done(int what, CommonListResult<User> obj, String res)
            {
                hideProgressDialog();
                if (obj.data != null)
                {
                    // A reply for page 1 replaces the list and later pages append to it. Either
                    // way the page and its row count are recorded in pager before the rows are
                    // added.
                    if (pager.nextPage() == 1)
                    {
                        list.clear();
                    }
                    pager.setCurrentPage(pager.nextPage(), obj.data.size());
                    if (obj.data.size() > 0)
                    {
                        list.addAll(obj.data);
                        // The scan covers the whole list, so rows from earlier pages are marked
                        // again, but only fans already loaded into myFansAttention count. Example:
                        // a fan with userId "7" gives the row with userId "7" a targetAttention of
                        // "1", which addAttention reads later.
                        for (User user: myFansAttention) {
                            for (User user2 : list) {
                                if (user.userId.equals(user2.userId)) {
                                    user2.targetAttention = "1";
                                }
                            }
                        }
                    }
                    // If the list is still empty after the reply, the refresh layout is hidden and
                    // the "暂无关注" placeholder is shown instead.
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

    /**
     * 我的关注中自己的粉丝里面是否关注该作者
     */
    public void getMyfansForAttention()
    {
        // Fetches one fan page per call. The reply calls this method again until a page comes back
        // empty or pagers reports its last page, adding each page to myFansAttention in order.
        HashMap<String, String> map = new HashMap<String, String>();
        if (pagers.isLastPage())
        {
            return;
        }
        map.put("userId", App.getInstance().getUser_2().userId);
        map.put("pageIndex", "" + pagers.nextPageToStr());
        map.put("pageSize", "20");
        showProgressDialog();
        UserManager.getInstance().getMyfans(context, map, new ServiceCallback<CommonListResult<User>>()
        {

            @Override
            public void done(int what, CommonListResult<User> obj, String res)
            {
                hideProgressDialog();
                if (obj.data != null)
                {
                    pagers.setCurrentPage(pagers.nextPage(), obj.data.size());
                    if (obj.data.size() > 0)
                    {
                        myFansAttention.addAll(obj.data);
                        // The next page is requested only after this page arrived with rows, so
                        // fan pages are fetched one at a time.
                        getMyfansForAttention();
                    }
                }
            }

            @Override
            public void error(String msg)
            {
                hideProgressDialog();
                dialogToast(msg);
            }
        });
    }

    /**
     * Unfollows targetUserId for the row saved by onSeckillClick. On another user's list the row
     * stays and its attention drops to "0"; on the own list the row is removed, because that user
     * is no longer followed.
     */
    public void CancelAttention()
    {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", App.getInstance().getUser_2().userId);
        map.put("targetUserId", targetUserId);
        showProgressDialog();
        UserManager.getInstance().getCancelAttention(context, map, new ServiceCallback<CommonResult<String>>()
        {

            @Override
            public void done(int what, CommonResult<String> obj, String res)
            {
                hideProgressDialog();
                toast("取消成功");
                if ("other".equals(pageType))
                {
                    list.get(index).attention = "0";
                    adapter.notifyDataSetChanged();
                }
                else
                {
                    list.remove(index);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void error(String msg)
            {
                hideProgressDialog();
                dialogToast(msg);
            }
        });
    }
    //关注
    private void addAttention()
    {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", App.getInstance().getUser_2().userId);
        map.put("targetUserId", targetUserId);
        showProgressDialog();
        UserManager.getInstance().saveAttention(context, map, new ServiceCallback<CommonResult<String>>()
        {

            @Override
            public void done(int what, CommonResult<String> obj, String res)
            {
                hideProgressDialog();
                toast("关注成功");
                if ("other".equals(pageType))
                {
                    // On another user's list the new code depends on targetAttention: "1" (the
                    // row's user is among the signed-in user's fans) gives "2" and anything else
                    // gives "1". On the own list the code is always "2".
                    if ("1".equals(list.get(index).targetAttention))
                    {
                        list.get(index).attention = "2";
                    }
                    else
                    {
                        list.get(index).attention = "1";
                    }
                }
                else
                {
                    list.get(index).attention = "2";
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void error(String msg)
            {
                hideProgressDialog();
                dialogToast(msg);
            }
        });
    }
    @Override
    public void onSeckillClick(int position)
    {
        // Continues only when Util.toLogin returns true. The row's data is saved first because the
        // follow and unfollow requests read these fields later.
        if (Util.toLogin(context))
        {
            index = position;
            targetUserId = list.get(position).userId;
            targetUserName = list.get(position).userNickname;
            targetIsAttention = list.get(position).attention;
            // Code "0" follows at once, while "1" and "2" both ask for confirmation before
            // unfollowing. An empty code or any other value does nothing.
            if (!TextUtils.isEmpty(list.get(position).attention))
            {
                if ("0".equals(list.get(position).attention))
                {
                    addAttention();
                }
                else if ("1".equals(list.get(position).attention))
                {
                    buttonDialog = new ThreeButtonCleanDialog(context).setTwoButtonText("是否取消" + targetUserName + "的关注").setFirstButtonText("取消关注").setBtn1Listener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            CancelAttention();
                        }
                    }).
                    autoHide();
                    buttonDialog.show();
                }
                else if ("2".equals(list.get(position).attention))
                {
                    buttonDialog = new ThreeButtonCleanDialog(context).setTwoButtonText("是否取消" + targetUserName + "的关注").setFirstButtonText("取消关注").setBtn1Listener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            CancelAttention();
                        }
                    }).
                    autoHide();
                    buttonDialog.show();
                }
            }
        }

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // After a 1000 ms delay this goes back to page 1, empties the list and reloads.
        // endRefreshing runs right after the request is sent, not when its reply arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pager.setFirstPage();
                list.clear();
                adapter.notifyDataSetChanged();
                getMyAttention();
                mRefreshLayout.endRefreshing();
            }
        }, 1000);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Loads the page after the last one received, 1000 ms later, and ends the loading-more
        // view without waiting for the reply.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getMyAttention();
                mRefreshLayout.endLoadingMore();
            }
        }, 1000);
        return true;
    }

    class MyBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if(intent != null) {
                // Reads the row from "posA". A type of "1" or "0" sets that code, and any other
                // type, including none, sets "2".
                int pos = parsePosition(intent.getStringExtra("posA"));
                if (pos < 0) {
                    return;
                }
                if("1".equals(intent.getStringExtra("type"))){
                    list.get(pos).attention = "1";
                }
                else if("0".equals(intent.getStringExtra("type"))){
                    list.get(pos).attention = "0";
                }
                else{
                    list.get(pos).attention = "2";
                }
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Turns the "posA" text into a usable row index, returning -1 for empty, non-numeric or
         * out-of-range text. Example: "3" with 2 rows in list gives -1, so onReceive leaves the
         * list untouched.
         */
        private int parsePosition(String posA) {
            if (TextUtils.isEmpty(posA)) {
                return -1;
            }
            try {
                int pos = Integer.parseInt(posA);
                return (pos >= 0 && pos < list.size()) ? pos : -1;
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }
}

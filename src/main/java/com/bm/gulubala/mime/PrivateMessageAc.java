/*
 * Lists the user's private-message conversations in pages of 20 with pull-to-refresh and
 * load-more. onResume and pull-to-refresh reset the Pager to the first page and call getData;
 * load-more calls getData for the next page. Each response is appended to listCollection, which
 * the adapter shares, and a response for page one first clears it. A swipe action asks for
 * confirmation and deletes the conversation on the server, then removes it locally. Tapping a row
 * opens the conversation detail, or the system message screen when the row has no conversation id.
 */
package com.bm.gulubala.mime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.base.adapter.PrivateMessagedapter;
import com.bm.dialog.ThreeButtonCleanDialog;
import com.bm.entity.ConversationEntaty;
import com.bm.gulubala.R;
import com.bm.gulubala.SystemMessageAc;
import com.bm.gulubala.play.PlayAc;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonListResult;
import com.garteren.tool.Pager;
import com.garteren.widget.refresh.BGANormalRefreshViewHolder;
import com.garteren.widget.refresh.BGARefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrivateMessageAc extends BaseActivity implements View.OnClickListener, PrivateMessagedapter.CeHuaClick, BGARefreshLayout.BGARefreshLayoutDelegate {
    private Context context;
    private ListView list_collection, lv_msg;
    private LinearLayout ll_not_msg;
    /**
     * List shared with the adapter; it is changed in place and followed by notifyDataSetChanged.
     */
    List<ConversationEntaty> listCollection = new ArrayList<ConversationEntaty>();

    BGARefreshLayout mRefreshLayout;
    private ThreeButtonCleanDialog buttonDialog;

    String delTag = "";
    int positionTag = 0;
    /**
     * Page size 20, matching the pageSize sent with each request.
     */
    public Pager pager = new Pager(20);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.private_message_swipe);
        context = this;
        setTitleName("私信");
        initView();
    }

    @Override
    public void ibClickRight() {
        super.clickRight();
        Intent intent = new Intent(context, PlayAc.class);
        startActivity(intent);
    }

    private void initView() {
        list_collection = (ListView) findViewById(R.id.list_collection);

        ll_not_msg = (LinearLayout) findViewById(R.id.ll_not_msg);
        lv_msg = (ListView) findViewById(R.id.lv_msg);

        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshloadmore);
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setIsShowLoadingMoreView(true);
        mRefreshLayout.setPullDownRefreshEnable(true);

        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, true);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.bg_color);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);


        // The adapter reports swipe-delete and row taps back to this activity through the
        // CeHuaClick callbacks.
        privateMessagedapter = new PrivateMessagedapter(context, listCollection);
        list_collection.setAdapter(privateMessagedapter);
        privateMessagedapter.setCeHuaClick(this);
    }

    private PrivateMessagedapter privateMessagedapter;

    public void getData() {

        // Once the pager reports the last page, load-more sends no request.
        if (pager.isLastPage()) {
            return;
        }

        HashMap<String, String> map = new HashMap<String, String>();
        if (App.getInstance().getUser_2() != null) {
            map.put("userId", App.getInstance().getUser_2().userId);
        }
        map.put("currentPage", pager.nextPageToStr());
        map.put("pageSize", "20");//一页20条数据

        showProgressDialog();
        UserManager.getInstance().getConversation(context, map, new ServiceCallback<CommonListResult<ConversationEntaty>>() {

            @Override
            public void done(int what, CommonListResult<ConversationEntaty> obj, String res) {
                // A response for page one means a fresh load, so old rows are cleared before the
                // new ones are added.
                if (pager.nextPage() == 1) {
                    listCollection.clear();
                    privateMessagedapter.notifyDataSetChanged();
                }
                // A null data list leaves the rows and the visibility of list and empty view
                // unchanged; the progress dialog is still hidden.
                if (obj.data != null) {
                    // Advances the pager to the page just received, passing the number of rows it
                    // contained.
                    pager.setCurrentPage(pager.nextPage(), obj.data.size());
                    if (obj.data.size() > 0) {
                        listCollection.addAll(obj.data);
                    }
                    // Shows the empty-message view instead of the list when no conversation is
                    // left after this page.
                    if (listCollection.size() == 0) {
                        mRefreshLayout.setVisibility(View.GONE);
                        ll_not_msg.setVisibility(View.VISIBLE);
                    } else {
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        ll_not_msg.setVisibility(View.GONE);
                    }
                    privateMessagedapter.notifyDataSetChanged();
                }
                hideProgressDialog();
            }

            @Override
            public void error(String msg) {
                hideProgressDialog();
                App.toast(msg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        setIbRightImg(R.drawable.music);
        // Reloads from page one every time the screen becomes visible, so changes made in the
        // detail screen are shown.
        pager.setFirstPage();
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void twoClick(final int pos) {
        delTag = "1";
        positionTag = pos;
        buttonDialog = new ThreeButtonCleanDialog(context).setTwoButtonText("确定删除此条私信?").setFirstButtonText("删除").setBtn1Listener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                delConverstion(listCollection.get(pos), pos);
            }
        }).autoHide();
        buttonDialog.show();
    }

    /**
     * Deletes on the server by conversationId; on success the row is removed by the position
     * passed in, not looked up by id.
     */
    public void delConverstion(ConversationEntaty ce, final int position) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (App.getInstance().getUser_2() != null) {
            map.put("userId", App.getInstance().getUser_2().userId);
        }
        map.put("conversationId", ce.conversationId + "");
        showProgressDialog();
        UserManager.getInstance().delmessageDetailList(context, map, new ServiceCallback<CommonListResult<String>>() {

            @Override
            public void done(int what, CommonListResult<String> obj, String res) {
                listCollection.remove(position);
                privateMessagedapter.notifyDataSetChanged();
                hideProgressDialog();
                App.toast("删除成功");
            }

            @Override
            public void error(String msg) {
                hideProgressDialog();
                App.toast(msg);
            }
        });
    }


    @Override
    public void onItemClick(int i) {
        // A row without a conversationId opens the system message screen with types "1" instead of
        // a conversation.
        if (listCollection.get(i).conversationId!=null){
            Intent intent = new Intent(this, PrivateMessageDetailAc.class);
            intent.putExtra("conversationsId", listCollection.get(i).conversationId);//conversationsId为会话表的id
            intent.putExtra("conversionUserName",listCollection.get(i).conversionUserName);
            intent.putExtra("toUserId",listCollection.get(i).conversionUserId);
            startActivity(intent);
        }else{
            Intent intent=new Intent(this,SystemMessageAc.class);
            intent.putExtra("types","1");
            startActivity(intent);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Waits one second, then restarts from page one; endRefreshing runs right after the
        // request starts, so the progress dialog covers the network wait.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pager.setFirstPage();
                getData();
                mRefreshLayout.endRefreshing();
            }
        }, 1000);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Loads the next page after one second; returning true keeps the load-more view shown
        // until endLoadingMore.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
                mRefreshLayout.endLoadingMore();
            }
        }, 1000);
        return true;
    }
}

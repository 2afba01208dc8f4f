/*
 * Shows the signed-in user's created song lists and collected song lists as two collapsible
 * sections, with edit, delete and open actions. Each onResume clears and refetches both lists
 * through UserManager, and each success callback appends its results and notifies its adapter. A
 * success callback also sets its own flag, and once both flags are set initViewd shows the data
 * area and clears them. One confirm dialog serves deletes from both lists: delTag and positionTag
 * record which list and which row it acts on.
 */
package com.bm.gulubala.mime;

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
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.base.adapter.MySongAdapter;
import com.bm.base.adapter.MySongCAdapter;
import com.bm.dialog.ThreeButtonCleanDialog;
import com.bm.entity.SongEntity;
import com.bm.entity.SongSheetEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.bm.music.util.NetworkUtils;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonListResult;
import com.garteren.http.result.CommonResult;
import com.garteren.swipemenulistview.SwipeMenu;
import com.garteren.swipemenulistview.SwipeMenuCreator;
import com.garteren.swipemenulistview.SwipeMenuItem;
import com.garteren.swipemenulistview.SwipeMenuListView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description:我的歌单
 */

public class MySongAc extends BaseActivity implements View.OnClickListener, MySongAdapter.CeHuaClick {

    /**
     * Adapter for the created list; it reports edit, delete and row taps back to this activity
     * through the CeHuaClick methods firstClick, twoClick and onItemClick.
     */
    private MySongAdapter adapter;
    private MySongCAdapter adapterCollection;
    private LinearLayout ll_haveData;
    private LinearLayout ll_notData;
    private LinearLayout ll_addSong;
    private Context context;
    private LinearLayout ll_create;
    private LinearLayout ll_collection;
    //收藏歌单列表
    private SwipeMenuListView list_collection;
    //创建歌单列表
    private ListView list_create;
    //箭头图片
    private ImageView img_create;
    private ImageView img_collection;
    //全部歌单部分
    private LinearLayout ll_createSong;
    //歌单标题
    private TextView tv_createSong;
    private TextView tv_collectionSong;

    /**
     * Both lists are handed to their adapters once in initData and then changed in place (clear,
     * addAll, remove), so adapters must be notified after each change.
     */
    List<SongSheetEntity> listCollection = new ArrayList<SongSheetEntity>();
    List<SongSheetEntity> list = new ArrayList<SongSheetEntity>();
    /**
     * Built once in initView and reused for every delete; its delete button reads delTag and
     * positionTag at tap time.
     */
    private ThreeButtonCleanDialog buttonDialog;
    //删除歌单区分
    String delTag = "";
    /**
     * Row index in the list chosen by delTag, captured when the swipe menu or delete button is
     * tapped.
     */
    int positionTag = 0;
    /**
     * flag1 marks the created-list response, flag2 the collected-list response; only the done
     * callbacks set them, so an error response leaves the data area hidden.
     */
    private boolean flag1 = false;
    private boolean flag2 = false;
    /**
     * Starts true and becomes false once the add-song row is tapped, after which getData no longer
     * clears or refetches the collected list.
     */
    private boolean isCollection = true;


    /**
     * Passed to noDataView for the placeholder; handleMessage is empty, so any message it receives
     * is dropped.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

        }

    };
    /**
     * 0 means the section is expanded, 1 collapsed; onClick flips between them.
     */
    private int collectionTag = 0;
    private int createTag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, which looks up views from it.
        contentView(R.layout.ac_my_song);
        context = MySongAc.this;
        setTitleName("我的歌单");
        initView();
    }

    @Override
    public void ibClickRight() {
        super.clickRight();
        // Opens the player screen from the title bar's right button.
        Intent intent = new Intent(context, PlayAc.class);
        startActivity(intent);
    }

    private void initView() {
        ll_haveData = findLinearLayoutById(R.id.ll_haveData);
        ll_notData = findLinearLayoutById(R.id.ll_notData);
        ll_addSong = findLinearLayoutById(R.id.ll_addSong);
        ll_createSong = findLinearLayoutById(R.id.ll_createSong);
        img_collection = findImageViewById(R.id.img_collection);
        img_create = findImageViewById(R.id.img_create);
        ll_create = findLinearLayoutById(R.id.ll_create);
        ll_collection = (LinearLayout) findViewById(R.id.ll_collection);
        list_collection = (SwipeMenuListView) findViewById(R.id.list_collection);
        list_create = (ListView) findViewById(R.id.list_create);
        tv_createSong = findTextViewById(R.id.tv_createSong);
        tv_collectionSong = findTextViewById(R.id.tv_collectionSong);

        //点击事件
        ll_create.setOnClickListener(this);
        ll_collection.setOnClickListener(this);
        ll_addSong.setOnClickListener(this);
        //初始化数据
        getSideslipDelete();
        initData();
        buttonDialog = new ThreeButtonCleanDialog(context).setTwoButtonText("确定要删除此歌单?").setFirstButtonText("删除").setBtn1Listener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dispatch on delTag: for example a swipe delete on collected row 2 sets delTag
                // "0" and positionTag 2, so this calls getCancelCommectionMySong(2).
                if ("0".equals(delTag)) {
                    getCancelCommectionMySong(positionTag);
                } else if ("1".equals(delTag)) {
                    getDeletaMySong(positionTag);
                }
            }
        }).autoHide();

        list_collection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, SongListAc.class);
                //判断该收藏歌单是否是我的自建歌单
                if (App.getInstance().getUser_2() != null && App.getInstance().getUser_2().userId.equals(listCollection.get(position).songlistUserId)) {
                    // Own lists open in owner mode; others open in collection mode.
                    intent.putExtra("pageTag", "MySongAc");
                } else {
                    intent.putExtra("pageTag", "MyCollectionSongAc");
                }
                intent.putExtra("songlistId", listCollection.get(position).songlistId);
                context.startActivity(intent);
            }
        });
    }

    private void initData() {
        adapter = new MySongAdapter(context, list);
        list_create.setAdapter(adapter);
        adapter.setCeHuaClick(this);
        adapterCollection = new MySongCAdapter(context, listCollection);
        list_collection.setAdapter(adapterCollection);
    }


    /**
     * Clearing happens before the request, and results are appended only when the response
     * arrives, so the list stays empty while loading.
     */
    private void getData() {

        list.clear();
        //查询我的歌单
        getMySongList();
        if (isCollection) {
            //查询收藏歌单
            listCollection.clear();
            getCollectionMySongList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //我的界面音乐按钮
        setIbRightImg(R.drawable.music);
        // Refetching here reloads both sections after returning from edit or create screens.
        getData();
    }

    //查询我的歌单set集合
    private void getMySongList() {
        HashMap<String, String> map = new HashMap<>();
        // Offline: hide the data area and show the no-network placeholder instead of requesting.
        if (!NetworkUtils.isConnected(context)) {
            ll_haveData.setVisibility(View.GONE);
            noDataView(context, R.drawable.ic_no_wife,
                    "无网络，请检查手机或APP网络设置", "", handler, "0",
                    ll_notData, 100);
        } else {
            // No logged-in user: show the empty placeholder with an add prompt.
            if (App.getInstance().getUser_2() == null) {
                noDataView(context, R.drawable.mysong_nodata,
                        "暂无歌单", "去添加", handler, "0",
                        ll_notData, 100);
                ll_haveData.setVisibility(View.GONE);
            } else {
                map.put("userId", App.getInstance().getUser_2().userId);
				/*添加接口调用接口的用户ID和被调用接口的用户ID属否是同一个用户
				 * 0：代码查看我创建的歌单列表*/
                map.put("myuserId", App.getInstance().getUser_2().userId);
                //是否是其他用户 1表示是 0表示自己
                map.put("isOtherUser", "0");
                showProgressDialog();
                UserManager.getInstance().getMySonglist(context, map, new ServiceCallback<CommonListResult<SongSheetEntity>>() {
                    @Override
                    public void done(int what, CommonListResult<SongSheetEntity> obj, String res) {
                        // An empty result leaves list empty and list_create and the count label
                        // untouched.
                        if (obj.data.size() > 0) {
                            list.addAll(obj.data);
                            tv_createSong.setText("创建的歌单(" + list.size() + ")");
                            list_create.setVisibility(View.VISIBLE);
                        }
                        flag1 = true;
                        // Called even for an empty result so the cleared list is redrawn.
                        adapter.notifi(list);
                        // Only the second of the two responses finds both flags true and reveals
                        // the data area.
                        if (flag1 && flag2) {
                            initViewd();
                        }
                        hideProgressDialog();
                    }

                    @Override
                    public void error(String msg) {
                        hideProgressDialog();
                    }
                });
            }
        }

    }

    //查询我的收藏歌单
    private void getCollectionMySongList() {
        HashMap<String, String> map = new HashMap<>();
        if (!NetworkUtils.isConnected(context)) {
            ll_haveData.setVisibility(View.GONE);
            noDataView(context, R.drawable.ic_no_wife,
                    "无网络，请检查手机或APP网络设置", "", handler, "0",
                    ll_notData, 100);
        } else {
            if (App.getInstance().getUser_2() == null) {
                noDataView(context, R.drawable.mysong_nodata,
                        "暂无歌单", "去添加", handler, "0",
                        ll_notData, 100);
                ll_haveData.setVisibility(View.GONE);
            } else {
                map.put("userId", App.getInstance().getUser_2().userId);
                showProgressDialog();
                UserManager.getInstance().getMysonglistFavorites(context, map, new ServiceCallback<CommonListResult<SongSheetEntity>>() {
                    @Override
                    public void done(int what, CommonListResult<SongSheetEntity> obj, String res) {
                        // The collected section is only made visible here; an empty result does
                        // not hide it.
                        if (obj.data.size() > 0) {
                            ll_collection.setVisibility(View.VISIBLE);
                            listCollection.addAll(obj.data);
                            tv_collectionSong.setText("收藏的歌单(" + listCollection.size() + ")");
                            // Unlike the created list, only notified when there is new data.
                            adapterCollection.notifyDataSetChanged();
                        }
                        flag2 = true;
                        if (flag1 && flag2) {
                            initViewd();
                        }
                        hideProgressDialog();
                    }

                    @Override
                    public void error(String msg) {
                        hideProgressDialog();
                    }
                });
            }
        }

    }

    // 两个列表都加载完成后显示数据区域
    private void initViewd() {
        int i = list.size() + listCollection.size();
        // Swap the placeholder for the data area, then clear both flags so the next refresh waits
        // for both responses again.
        ll_haveData.setVisibility(View.VISIBLE);
        ll_notData.setVisibility(View.GONE);
        flag1 = false;
        flag2 = false;
    }

    //删除我的歌单通讯接口
    private void getDeletaMySong(final int position) {
        HashMap<String, String> map = new HashMap<>();
        // The id is read before the request, so the row at position when the dialog was confirmed
        // is the one deleted.
        map.put("songlistId", list.get(position).songlistId);
        showProgressDialog();
        UserManager.getInstance().deleteSonglist(context, map, new ServiceCallback<CommonResult<String>>() {
            @Override
            public void done(int what, CommonResult<String> obj, String res) {
                // Removes by index only after the server confirms; e.g. with 3 lists and position
                // 1, two remain and the title becomes "创建的歌单(2)".
                list.remove(position);
                adapter.notifyDataSetChanged();
                tv_createSong.setText("创建的歌单(" + list.size() + ")");
                hideProgressDialog();
            }

            @Override
            public void error(String msg) {
                hideProgressDialog();
                // On failure the row stays and the server message is shown.
                dialogToast(msg);
            }
        });
    }

    //取消收藏接口
    private void getCancelCommectionMySong(final int position) {
        HashMap<String, String> map = new HashMap<>();
        // The id is read before the login check, so position must still be valid even when the
        // user is logged out.
        map.put("songlistId", listCollection.get(position).songlistId);
        if (App.getInstance().getUser_2() == null) {
            dialogToast("您未登录，请登录后操作");
        } else {
            map.put("userId", App.getInstance().getUser_2().userId);
            showProgressDialog();
            UserManager.getInstance().getSonglistCancelFavorites(context, map, new ServiceCallback<CommonResult<SongEntity>>() {
                @Override
                public void done(int what, CommonResult<SongEntity> obj, String res) {
                    // Removes the row after the server confirms the favorite was cancelled.
                    listCollection.remove(position);
                    adapterCollection.notifyDataSetChanged();
                    // Removing the last collected list hides the whole collected section;
                    // otherwise the count title is updated, e.g. 4 lists minus 1 gives "收藏的歌单(3)".
                    if (listCollection.size() == 0) {
                        ll_collection.setVisibility(View.GONE);
                    } else {
                        ll_collection.setVisibility(View.VISIBLE);
                        tv_collectionSong.setText("收藏的歌单(" + listCollection.size() + ")");
                    }
                    hideProgressDialog();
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
     * Configures swipe-to-delete on the collected list: one delete button per row, routed to the
     * shared confirm dialog.
     */
    private void getSideslipDelete() {
        // 创建收藏的侧滑删除
        SwipeMenuCreator create_collection = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(R.drawable.delete_a);
                // set item width
                deleteItem.setWidth(Util.dpToPx(60.0F, context.getResources()));
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        list_collection.setMenuCreator(create_collection);
        // listener item click event
        list_collection.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Marks the pending delete as a collected list; the dialog performs the actual
                // cancel.
                delTag = "0";
                positionTag = position;
                buttonDialog.show();
            }
        });

        // set SwipeListener
        list_collection.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
                list_collection.smoothOpenMenu(position);
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_create:
                // Toggling works only when there are created lists; with none, taps leave the
                // arrow and content unchanged.
                if (list.size() > 0) {
                    if (createTag == 0) {
                        img_create.setImageResource(R.drawable.arrow_right_a);
                        // Collapses ll_createSong, the container around the created list, rather
                        // than list_create itself.
                        ll_createSong.setVisibility(View.GONE);
                        createTag = 1;
                    } else {
                        img_create.setImageResource(R.drawable.arrow_down);
                        ll_createSong.setVisibility(View.VISIBLE);
                        createTag = 0;
                    }
                }
                break;
            case R.id.ll_addSong:
                // From now on onResume skips refreshing collected lists.
                isCollection = false;

                // Closes any swiped-open row held by SwipeMenuLayout so it is not left open on
                // return.
                SwipeMenuLayout viewCache = SwipeMenuLayout.getViewCache();
                if (null != viewCache)
                    viewCache.smoothClose();

                Intent inten = new Intent(MySongAc.this, EditPersonInfoAc.class);
                // Opens the editor with pageType "createSong" and a custom enter animation.
                inten.putExtra("pageType", "createSong");
                startActivity(inten);
                overridePendingTransition(R.anim.activity_open, 0);
                break;
            case R.id.ll_collection:
                // Same toggle as the created section, but hides list_collection directly and
                // tracks state in collectionTag.
                if (listCollection.size() > 0) {
                    if (collectionTag == 0) {
                        img_collection.setImageResource(R.drawable.arrow_right_a);
                        list_collection.setVisibility(View.GONE);
                        collectionTag = 1;
                    } else {
                        img_collection.setImageResource(R.drawable.arrow_down);
                        list_collection.setVisibility(View.VISIBLE);
                        collectionTag = 0;
                    }
                }
                break;
        }
    }

      /*编辑1
      删除2
      前置条件：该页面为用户自己的页面，可编辑，可删除。*/

    @Override
    public void firstClick(int pos) {
        // Only acts when the created list has rows; opens the edit screen for that list's id.
        if (list != null && list.size() > 0) {
            Intent intent = new Intent(context, EditSongAc.class);
            intent.putExtra("songlistId", list.get(pos).songlistId);
            startActivity(intent);
        }
    }

    @Override
    public void twoClick(int pos) {
        // Marks the pending delete as a created list; confirming calls getDeletaMySong.
        delTag = "1";
        positionTag = pos;
        buttonDialog.show();
    }

    @Override
    public void onItemClick(int pos) {
        if (list != null && list.size() > 0) {
            Intent intent = new Intent(context, SongListAc.class);
            intent.putExtra("songlistId", list.get(pos).songlistId);
            // Category "0" opens SongListAc in favorites mode with collectionMusic "1"; any other
            // category opens in owner mode.
            if ("0".equals(list.get(pos).songlistCategoryId)) {
                intent.putExtra("collectionMusic", "1");
                intent.putExtra("pageTag", "favorateForMe");
            } else {
                intent.putExtra("pageTag", "MySongAc");
            }
            context.startActivity(intent);
        }
    }

}

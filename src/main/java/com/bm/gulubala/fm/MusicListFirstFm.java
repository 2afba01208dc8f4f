/*
 * Builds a music home screen from one grid whose inflated header and footer hold the other
 * sections: recommended songs, newest songs, recommended song lists, a page of up to four
 * recommended users, and three advert areas. initMView runs initView, which wires the views,
 * builds adapters over the field lists and starts loading. It then registers a receiver for follow
 * changes, which onDestroy releases. The section data comes from UserManager requests whose
 * callbacks refill the field lists, notify the adapters and write JSON caches in ListDataSave
 * stores; when offline, the same caches fill the lists instead. User paging reads the cached user
 * list and keeps its page counter in SharedPreferences, onResume refetches empty sections and
 * merges fresh follow flags, and pull-to-refresh reruns every load after a one-second delay.
 */
package com.bm.gulubala.fm;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.adapter.ListAdapter;
import com.bm.base.adapter.OfficialGridAdapter;
import com.bm.base.adapter.OfficialGridAdapterForPerson;
import com.bm.base.adapter.OfficialGridAdapterForThird;
import com.bm.base.adapter.OfficialGridFiveForIndexAdapter;
import com.bm.entity.AdvmentInfo;
import com.bm.entity.SongEntity;
import com.bm.entity.SongSheetEntity;
import com.bm.entity.User;
import com.bm.gulubala.MainAc;
import com.bm.gulubala.R;
import com.bm.gulubala.comm.IndexUILoop;
import com.bm.gulubala.mime.MyWorkOneAc;
import com.bm.gulubala.mime.OthersPersonAc;
import com.bm.gulubala.mime.SongListAc;
import com.bm.gulubala.play.PlayAc;
import com.bm.music.util.NetworkUtils;
import com.bm.util.DownLoadUtils;
import com.bm.util.ListDataSave;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonListResult;
import com.garteren.http.result.CommonResult;
import com.garteren.tool.FileUtil;
import com.garteren.tool.SharedPreferencesHelper;
import com.garteren.widget.ClubsHorizonScrollView;
import com.garteren.widget.refresh.BGANormalRefreshViewHolder;
import com.garteren.widget.refresh.BGARefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 音乐列表首页Fragment
 */
@SuppressLint("NewApi")
public class MusicListFirstFm extends LazyLoadFragment implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate
        , OnItemClickListener, AdapterView.OnItemClickListener, ListAdapter.OnSeckillClick {
    /**
     * Activity context captured in initMView before initView runs. Every inflate, network check,
     * request and startActivity in this class goes through it, so nothing here works before
     * initMView.
     */
    private Context context;
    /**
     * Main grid of recommended songs. It carries headerView and footerView, and most other views,
     * including the other grids, the advert strip and the center banner, are looked up inside
     * those two inflated layouts rather than in the root view.
     */
    GridViewWithHeaderAndFooter fgv;
    GridView fgvNew;
    GridViewWithHeaderAndFooter fgvNewGedan;
    BGARefreshLayout mRefreshLayout;
    /**
     * Recommended songs behind officialGridAdapter. getRecommendSongList fills it and caches it
     * under "yztjsong", which initView reads back when there is no network.
     */
    List<SongEntity> list = new ArrayList<>();
    /**
     * Full recommended-user list. initPerson and getListPageForUser reparse it from the "userList"
     * cache on each call instead of relying on the field's current contents, so the cache is what
     * paging really reads.
     */
    List<User> list2 = new ArrayList<>();
    /**
     * Set to the reply list itself on each non-null user reply; it is the list written to the
     * "userList" cache.
     */
    List<User> listUserCount = new ArrayList<>();
    /**
     * Users on the current page, shown by ofp; a page holds at most four. Broadcast positions,
     * follow taps and item taps all index into it, and this class only clears, refills or swaps
     * entries in it, never reassigns it.
     */
    List<User> listPage = new ArrayList<>();
    /**
     * Newest songs behind adapternew, three per request, cached under "xigesudi".
     */
    List<SongEntity> list3 = new ArrayList<>();
    OfficialGridAdapter officialGridAdapter;
    OfficialGridAdapterForPerson ofp;
    OfficialGridAdapterForThird adapternew;
    OfficialGridFiveForIndexAdapter adapternewgedan;
    /**
     * Single instance handed out by getInstance. It is static and never cleared in this class.
     */
    private static MusicListFirstFm sf;
    /**
     * Together with isSingle, this gates auto-turning of convenientBanner: turning is started or
     * stopped only when isOK is true and isSingle is false.
     */
    private boolean isOK = true;
    private boolean isSingle = true;
    ConvenientBanner convenientBanner;
    /**
     * Image URLs handed to IndexUILoop. It is rebuilt whenever the top slot has more than one
     * advert, so its length matches the advert list the tap handler indexes.
     */
    private String[] images = {};
    /**
     * pageIndex is sent with both song requests; pull-to-refresh resets it to 1, load-more
     * increments it, and only page 1 clears the recommended list. pageForP mirrors the "pageForP"
     * preference: 0 means start over, -1 means the last full page was shown, and any other value
     * is the 1-based page to show next.
     */
    int pageIndex = 1, pageForP;
    ImageView more_songlist, iv_banner;
    /**
     * Seven separate JSON caches, one per section: users, recommended songs, new songs, song
     * lists, top banner, center banner and the activity strip, each read and written under one
     * fixed key.
     */
    ListDataSave dataSave, dataSave1, dataSave2, dataSave3, dataSave4, dataSave5, dataSave6;
    FrameLayout fl_refresh;
    /**
     * headerView1 is a no-data placeholder added directly onto the refresh layout, not onto the
     * grid, and removed again once data is present.
     */
    View headerView, footerView, headerView1;
    /**
     * Action the receiver listens for. The sender must put "pos" as a string index into listPage
     * and "type" as "1" for a followed user.
     */
    private static final String INTENT_BROADCAST = "android.intent.action.MEDICAL_BROADCAST";
    private LinearLayout ll_topadv;
    MyBroadCast myBroadCast;
    LinearLayout one, one1, one2;
    ImageView imgOne;
    private ClubsHorizonScrollView bannerActivity;
    /**
     * Adverts drawn by the activity strip. It is filled from the cache when offline, and each
     * server reply clears and refills it.
     */
    private ArrayList<AdvmentInfo> imgs = new ArrayList<>();
    List<SongSheetEntity> listSongSheet = new ArrayList<>();
    private List<AdvmentInfo> hotActivities = new ArrayList<>();
    /**
     * Top-banner adverts. The offline tap handlers read this field at tap time, so a later server
     * reply that refills it also changes what a tap opens.
     */
    List<AdvmentInfo> listForCache = new ArrayList<>();
    /**
     * Center-banner adverts; only the first item is ever drawn or opened.
     */
    List<AdvmentInfo> listForCacheCenter = new ArrayList<>();
    GridViewWithHeaderAndFooter selaListView;

    /**
     * Layout id for the fragment's root view. It must contain the fgv grid and the refreshloadmore
     * layout that initView looks up.
     */
    @Override
    public int setContentView() {
        return R.layout.item_contribution_list;
    }

    /**
     * context is set first because initView inflates and checks the network with it. The receiver
     * is registered last because onReceive notifies ofp, which initView creates.
     */
    @Override
    protected void initMView(View view) {
        context = getActivity();
        initView(view);
        // 创建广播
        myBroadCast = new MyBroadCast();
        // 注册广播
        regis();
    }

    /**
     * Registers myBroadCast for INTENT_BROADCAST on the activity context. It must be balanced by
     * one unRegis, which onDestroy performs.
     */
    public void regis() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_BROADCAST);
        context.registerReceiver(myBroadCast, intentFilter);
    }

    /**
     * Android throws IllegalArgumentException when a receiver that is not registered is
     * unregistered, so this depends on regis having run for this same myBroadCast.
     */
    public void unRegis() {
        context.unregisterReceiver(myBroadCast);
    }


    /**
     * Syncs the follow state of one shown user when another screen reports a change. It changes
     * the User object inside listPage and redraws the user grid, but leaves the cached user list
     * alone.
     */
    class MyBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int pos;
                try {
                    // A missing "pos" extra reaches parseInt as null, which throws
                    // NumberFormatException, so such intents are ignored just like non-numeric
                    // ones.
                    pos = Integer.parseInt(intent.getStringExtra("pos"));
                } catch (NumberFormatException e) {
                    return;
                }
                // The page may have changed since the position was handed out, so out-of-range
                // values are dropped instead of throwing.
                if (pos < 0 || pos >= listPage.size()) {
                    return;
                }
                // Only type "1" marks the user as followed; any other value, including a missing
                // one, marks the user as not followed.
                if ("1".equals(intent.getStringExtra("type"))) {
                    listPage.get(pos).attention = "1";
                } else {
                    listPage.get(pos).attention = "0";
                }
                // isRefreshUser is saved wherever this class redraws ofp after a change to user
                // data.
                SharedPreferencesHelper.saveBoolean("isRefreshUser", true);
                ofp.notifyDataSetChanged();
            }
        }

    }

    /**
     * Releases the receiver registered in initMView; without this the activity context would keep
     * delivering broadcasts to a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        unRegis();
        super.onDestroy();
    }

    /**
     * Empty: loading starts from initView, onResume and the refresh callbacks rather than from
     * this lazy-load hook.
     */
    @Override
    protected void lazyLoad(View view) {

    }

    /**
     * Only logs. Requests already in flight are not cancelled, and their callbacks still update
     * the lists.
     */
    @Override
    protected void stopLoad() {
        Log.d("LazyLoadFragment", "Fragment3" + "已经对用户不可见，可以停止加载数据");

    }

    /**
     * The title argument is ignored, and once sf is set every call returns that same fragment, so
     * separate callers share one instance.
     */
    public static MusicListFirstFm getInstance(String title) {
        if (sf == null) {
            sf = new MusicListFirstFm();
        }

        return sf;
    }

    /**
     * Wires the screen in a fixed order: inflate header and footer, look up views, attach them to
     * fgv, create caches and the refresh layout, load offline caches into the lists, build
     * adapters over those lists, set listeners, and finally start loading. The adapters come after
     * the cache step because that step may reassign the lists.
     */
    private void initView(View view) {
        headerView = View.inflate(context, R.layout.item_contribution_list_header, null);
        footerView = View.inflate(context, R.layout.item_contribution_list_footer, null);
        headerView1 = View.inflate(context, R.layout.ac_not_msg_index, null);
        ll_topadv = (LinearLayout) headerView.findViewById(R.id.ll_topadv);
        imgOne = (ImageView) headerView.findViewById(R.id.imgOne);
        iv_banner = (ImageView) footerView.findViewById(R.id.iv_banner);
        fgv = (GridViewWithHeaderAndFooter) view.findViewById(R.id.fgv);
        fl_refresh = (FrameLayout) footerView.findViewById(R.id.fl_refresh);
        more_songlist = (ImageView) footerView.findViewById(R.id.more_songlist);
        one = (LinearLayout) headerView.findViewById(R.id.rea_all3);
        one1 = (LinearLayout) footerView.findViewById(R.id.rea_all);
        one2 = (LinearLayout) footerView.findViewById(R.id.rea_all2);
        // Header and footer are attached before fgv.setAdapter further down.
        fgv.addHeaderView(headerView);
        fgv.addFooterView(footerView);
        // The stores are created here so they exist before the offline cache reads below and
        // before any request callback writes to them.
        dataSave = new ListDataSave(context, "app_savelist");
        dataSave1 = new ListDataSave(context, "app_savelistForTuiJian");
        dataSave2 = new ListDataSave(context, "app_savelistForNewSong");
        dataSave3 = new ListDataSave(context, "app_savelistForSongList");
        dataSave4 = new ListDataSave(context, "app_bannerTop");
        dataSave5 = new ListDataSave(context, "app_bannerCenter");
        dataSave6 = new ListDataSave(context, "app_bannerActivity");
        fgvNew = (GridView) footerView.findViewById(R.id.fgv_new);
        fgvNewGedan = (GridViewWithHeaderAndFooter) footerView.findViewById(R.id.fgv_new_gedan);
        bannerActivity = (ClubsHorizonScrollView) footerView.findViewById(R.id.clubs_horizon_scrollview);
        bannerActivity.setOnItemClickListener(new ClubsHorizonScrollView.OnItemClickListener() {
            @Override
            public void onItemClick(AdvmentInfo info) {
                openAdvert(info);
            }
        });
        selaListView = (GridViewWithHeaderAndFooter) footerView.findViewById(R.id.sela_listView);
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.refreshloadmore);
        convenientBanner = (ConvenientBanner) headerView.findViewById(R.id.convenientBanner);
        mRefreshLayout.setDelegate(this);
        // The load-more footer view is hidden, while the load-more delegate method stays
        // implemented.
        mRefreshLayout.setIsShowLoadingMoreView(false);
        mRefreshLayout.setPullDownRefreshEnable(true);
        fl_refresh.setOnClickListener(this);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, false);

        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.bg_color);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        // With no network, each section list is rebuilt from its JSON cache; a parse can yield
        // null, which the check further down handles.
        if (!NetworkUtils.isConnected(context)) {
            String getCache = dataSave1.getDataList("yztjsong");
            list = new Gson().fromJson(getCache, new TypeToken<List<SongEntity>>() {
            }.getType());
            String userJson = dataSave.getDataList("userList");
            list2 = new Gson().fromJson(userJson, new TypeToken<List<User>>() {
            }.getType());
            SharedPreferencesHelper.saveBoolean("isRefreshUser", true);

            String getCache1 = dataSave2.getDataList("xigesudi");
            list3 = new Gson().fromJson(getCache1, new TypeToken<List<SongEntity>>() {
            }.getType());
            String getCache2 = dataSave3.getDataList("songlist_index");
            listSongSheet = new Gson().fromJson(getCache2, new TypeToken<List<SongSheetEntity>>() {
            }.getType());
            SharedPreferencesHelper.saveBoolean("isRefreshGeDan", true);
            // The no-data placeholder appears only when all four caches gave nothing. Every list
            // is then swapped for an empty one so the adapters built below never receive null.
            if (list == null && list2 == null && list3 == null && listSongSheet == null) {
                mRefreshLayout.addView(headerView1);
                list = new ArrayList<>();
                list2 = new ArrayList<>();
                list3 = new ArrayList<>();
                listSongSheet = new ArrayList<>();
            } else {
                // If even one cache has data the placeholder is removed and the grids show
                // whatever was cached; lists still null here are replaced with empty ones.
                mRefreshLayout.removeView(headerView1);
                if (list == null) {
                    list = new ArrayList<>();
                }
                if (list3 == null) {
                    list3 = new ArrayList<>();
                }
                if (listSongSheet == null) {
                    listSongSheet = new ArrayList<>();
                }

            }

        }
        // The adapters wrap whatever lists the fields hold at this point: cached lists when
        // offline, or the initial empty lists when online, which the request callbacks later fill
        // in place.
        officialGridAdapter = new OfficialGridAdapter(context, list, "0");
        fgv.setAdapter(officialGridAdapter);
        fgv.setOnItemClickListener(this);
        adapternew = new OfficialGridAdapterForThird(context, list3, "0");
        fgvNew.setAdapter(adapternew);
        // ofp is bound to listPage, which starts empty until getListPageForUser builds a page.
        ofp = new OfficialGridAdapterForPerson(context, listPage);
        selaListView.setAdapter(ofp);
        adapternewgedan = new OfficialGridFiveForIndexAdapter(context, listSongSheet, "1");
        fgvNewGedan.setAdapter(adapternewgedan);

        // This listener maps types "1" and "3" to unfollow and "2" to follow, checking the network
        // first; any other type is ignored. The fragment's own onSeckillClick uses the same
        // mapping without the network check.
        ofp.setOnSeckillClick(new OfficialGridAdapterForPerson.OnSeckillClick() {
            @Override
            public void onSeckillClick(int position, String type) {
                if ("1".equals(type)) {
                    if (!NetworkUtils.isConnected(context)) {
                        App.toast("无网络连接,请连接后重试");
                    } else {
                        cancelAttention(position);
                    }
                } else if ("2".equals(type)) {
                    if (!NetworkUtils.isConnected(context)) {
                        App.toast("无网络连接,请连接后重试");
                    } else {
                        addAttention(position);
                    }
                } else if ("3".equals(type)) {
                    if (!NetworkUtils.isConnected(context)) {
                        App.toast("无网络连接,请连接后重试");
                    } else {
                        cancelAttention(position);
                    }
                }
            }
        });
        // Opens the other user's page with the user id and the tapped position as a string;
        // MyBroadCast expects that same string form in its "pos" extra.
        selaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (!NetworkUtils.isConnected(context)) {
                    App.toast("无网络连接,请连接后重试");
                } else {
                    Intent intent = new Intent(context,
                            OthersPersonAc.class);
                    intent.putExtra("targetUserId", listPage.get(position).userId);
                    intent.putExtra("pos", "" + position);
                    context.startActivity(intent);
                }
            }
        });
        // The section links open MyWorkOneAc with a different pageType per section ("yztj" here,
        // "xgsd" for the footer link). Like the third link, they do nothing but toast when
        // offline.
        one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isConnected(context)) {
                    App.toast("无网络连接,请连接后重试");
                } else {
                    Intent intent = new Intent(context,
                            MyWorkOneAc.class);
                    intent.putExtra("pageType", "yztj");
                    startActivity(intent);
                }
            }
        });

        one1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isConnected(context)) {
                    App.toast("无网络连接,请连接后重试");
                } else {
                    Intent intent = new Intent(context,
                            MyWorkOneAc.class);
                    intent.putExtra("pageType", "xgsd");
                    startActivity(intent);
                }
            }
        });
        one2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isConnected(context)) {
                    App.toast("无网络连接,请连接后重试");
                } else {
                    // This link does not open a screen itself; it calls toGoFive on
                    // IndexFm.intance, which must already be set.
                    IndexFm.intance.toGoFive();
                }
            }
        });
        // Offline, the three song requests are skipped and the lists keep their cached contents.
        // initPerson and initAdv still run because they read their own caches, and initAdv sends
        // its requests in any case.
        if (!NetworkUtils.isConnected(context)) {
            initPerson();
            initAdv();
        } else {
            initData();
            initPerson();
            initAdv();
        }

    }

    /**
     * Empty: ConvenientBanner item taps do nothing here. Adverts open through openAdvert and the
     * handlers built in initAdv.
     */
    @Override
    public void onItemClick(int position) {

    }

    /**
     * fgv registers this fragment as its item listener, so taps on recommended songs do nothing
     * here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * The footer's fl_refresh button advances the user section to its next page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_refresh:
                getListPageForUser();
                break;
            default:
                break;
        }
    }

    /**
     * With a cached user list, the page is built from it straight away. Without one, list2 gets an
     * empty list so the request callback can clear and refill it, and paging happens when that
     * reply arrives.
     */
    public void initPerson() {
        String userJson = dataSave.getDataList("userList");
        list2 = new Gson().fromJson(userJson, new TypeToken<List<User>>() {
        }.getType());
        if (list2 != null) {
            getListPageForUser();
        } else {
            list2 = new ArrayList<>();
            getUserRecommendList();
        }
    }

    /**
     * Three independent requests. Replies can arrive in any order, and each touches only its own
     * list and adapter.
     */
    public void initData() {
        getRecommendSongList();
        getRecommendSongListForNewSong();
        getSonglist();
    }

    /**
     * The two initAdv calls fill the top slot (type "1") and the center slot (type "2"), and
     * initAdvBanner fills the activity strip; each pair of ids is passed through as pageId and
     * boardId.
     */
    public void initAdv() {
        initAdv("8", "7", "1");
        initAdv("8", "8", "2");
        initAdvBanner("15", "18");
    }

    /**
     * 获取推荐的用户，每次显示其中四个
     */
    public void getListPageForUser() {
        // The page is built from the cached list, not from list2's previous contents. When the
        // cache is missing or empty nothing happens, and listPage keeps its old page.
        String userJson = dataSave.getDataList("userList");
        list2 = new Gson().fromJson(userJson, new TypeToken<List<User>>() {
        }.getType());
        int size = 0;
        if (list2 != null && list2.size() > 0) {
            pageForP = SharedPreferencesHelper.getInt("pageForP");
            // First page: items 0 to 3 are copied, then 2 is stored as the next page, or -1 when
            // there are fewer than eight users (no second full page). With fewer than four users
            // the loop ends without notifying the adapter or saving a page.
            if (pageForP == 0) {
                listPage.clear();
                pageForP = 1;
                for (int i = 0; i < list2.size(); i++) {
                    listPage.add(list2.get(i));
                    if (i == (pageForP * 4 - 1)) {
                        SharedPreferencesHelper.saveBoolean("isRefreshUser", true);
                        ofp.notifyDataSetChanged();
                        pageForP++;
                        if (pageForP > list2.size() / 4) {
                            SharedPreferencesHelper.saveInt("pageForP", -1);
                        } else {
                            SharedPreferencesHelper.saveInt("pageForP", pageForP);
                        }
                        return;
                    }
                }
            } else if (pageForP != -1) {
                // Example with ten cached users and pageForP 2: the start index is 4 and users 4
                // to 7 are copied. At i = 7 the counter becomes 3, and since 3 > 10 / 4 = 2 in
                // integer division, -1 is saved, so the next call takes the refetch branch.
                listPage.clear();
                size = (pageForP - 1) * 4;

                for (int i = size; i < list2.size(); i++) {
                    listPage.add(list2.get(i));
                    if (i == (pageForP * 4 - 1)) {
                        SharedPreferencesHelper.saveBoolean("isRefreshUser", true);
                        ofp.notifyDataSetChanged();
                        pageForP++;
                        if (pageForP > list2.size() / 4) {
                            SharedPreferencesHelper.saveInt("pageForP", -1);
                        } else {
                            SharedPreferencesHelper.saveInt("pageForP", pageForP);
                        }
                        return;
                    }

                }
            } else {
                // After the last full page, a fresh user list is requested and the counter is
                // reset to 0 at once. The request is asynchronous, so the reset is saved before
                // the reply; a non-empty reply's callback calls this method again, which then
                // shows the first page of the new list. Until then listPage is unchanged.
                getUserRecommendList();
                SharedPreferencesHelper.saveInt("pageForP", 0);
            }
        }
    }


    /**
     * 获取推荐歌单列表
     */
    public void getSonglist() {
        // Sends no parameters, so pageIndex has no effect here. Each reply replaces the song-list
        // section, caches it under "songlist_index" and sets isRefreshGeDan. If adding, notifying
        // or caching throws, the field gets a new list holding the reply, the adapter is notified
        // again, and the cache is not written.
        HashMap<String, String> map = new HashMap<String, String>();
        UserManager.getInstance().getSonglistRecoment(context, map, new ServiceCallback<CommonListResult<SongSheetEntity>>() {
            @Override
            public void done(int what, CommonListResult<SongSheetEntity> obj, String res) {
                if (listSongSheet != null) {
                    listSongSheet.clear();
                }
                if (obj.data != null) {
                    try {
                        listSongSheet.addAll(obj.data);
                        adapternewgedan.notifyDataSetChanged();
                        dataSave3.setDataList("songlist_index", listSongSheet);
                        SharedPreferencesHelper.saveBoolean("isRefreshGeDan", true);

                    } catch (Exception e) {
                        listSongSheet = new ArrayList<>();
                        listSongSheet.addAll(obj.data);
                        adapternewgedan.notifyDataSetChanged();
                    }


                }
            }

            @Override
            public void error(String msg) {
                // An error shows the message through MainAc's dialog toast, and the list keeps its
                // previous contents.
                MainAc.getInstance.dialogToast(msg);
            }
        });
    }

    /** 获取最新歌曲列表 */
    public void getRecommendSongListForNewSong() {
        // Requests three newest songs for the current pageIndex, adding userId only when a user is
        // present. Unlike getRecommendSongList, the callback clears list3 on every reply, so a
        // load-more page replaces the songs shown instead of appending.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("recommendCategoryId", "1");
        map.put("pageIndex", "" + pageIndex);
        map.put("pageSize", "3");
        if (App.getInstance().getUser_2() != null) {
            map.put("userId", App.getInstance().getUser_2().userId);
        }
        UserManager.getInstance().getNewSongList(context, map, new ServiceCallback<CommonListResult<SongEntity>>() {
            @Override
            public void done(int what, CommonListResult<SongEntity> obj, String res) {
                if (list3 != null) {
                    list3.clear();
                }
                if (obj.data != null) {
                    try {
                        list3.addAll(obj.data);
                        adapternew.notifyDataSetChanged();
                        dataSave2.setDataList("xigesudi", list3);
                    } catch (Exception e) {
                        list3 = new ArrayList<>();
                        list3.addAll(obj.data);
                        adapternew.notifyDataSetChanged();
                    }
                }
                MainAc.getInstance.hideProgressDialog();
            }

            @Override
            public void error(String msg) {
                MainAc.getInstance.hideProgressDialog();
                MainAc.getInstance.dialogToast(msg);
            }
        });
    }

    /***
     * 获取广告图列表
     * 缓存
     */
    private void initAdvBanner(String pageId, String boardId) {
        // Offline, the cached strip is drawn first. The request below is sent in every case, and a
        // non-empty reply redraws the strip and rewrites its cache. A failed reply only hides the
        // progress dialog, so whatever the strip showed stays.
        if (hotActivities != null && hotActivities.size() > 0) {
            hotActivities.clear();
        }
        if (!NetworkUtils.isConnected(context)) {
            String getCache3 = dataSave6.getDataList("hotactivity");
            hotActivities = new Gson().fromJson(getCache3, new TypeToken<List<AdvmentInfo>>() {
            }.getType());
            if (hotActivities != null && hotActivities.size() > 0) {
                for (int i = 0; i < hotActivities.size(); i++) {
                    imgs.add(hotActivities.get(i));
                }
            }
            bannerActivity.setListData(imgs);
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pageId", pageId);
        map.put("boardId", boardId);
        UserManager.getInstance().getAdvertList(context, map, new ServiceCallback<CommonListResult<AdvmentInfo>>() {
            @Override
            public void done(int what, CommonListResult<AdvmentInfo> obj, String res) {
                imgs.clear();
                if (obj.data != null && obj.data.size() > 0) {
                    for (int i = 0; i < obj.data.size(); i++) {
                        imgs.add(obj.data.get(i));
                    }
                    bannerActivity.setListData(imgs);
                    if (dataSave6 != null) {
                        dataSave6.setDataList("hotactivity", obj.data);
                    } else {
                        dataSave6 = new ListDataSave(context, "app_bannerActivity");
                        dataSave6.setDataList("hotactivity", obj.data);
                    }
                }
            }

            @Override
            public void error(String msg) {
                MainAc.getInstance.hideProgressDialog();
            }
        });
    }

    /**
     * 打开一个广告：网页、歌曲或歌单（顶部横幅和热门活动图条共用）。
     */
    private void openAdvert(AdvmentInfo info) {
        // Dispatches on bindType. "1" with a bindSource opens the web screen with the URL, title
        // and the advert itself; "5" with a songId fetches the song and opens the player; "6" with
        // a songlistId opens the song-list screen. Any other type, or a missing id for the chosen
        // type, does nothing, and each action first requires a network connection.
        if (!TextUtils.isEmpty(info.bindType)) {
            if ("1".equals(info.bindType) && !TextUtils.isEmpty(info.bindSource)) {

                if (!NetworkUtils.isConnected(context)) {
                    App.toast("无网络连接,请连接后重试");
                } else {
                    Intent intent = new Intent(context, HCommWebAc.class);
                    intent.putExtra("title", info.title);
                    intent.putExtra("url", "" + info.bindSource);
                    intent.putExtra("advmentInfo", info);
                    context.startActivity(intent);
                }
            } else if ("5".equals(info.bindType) && !TextUtils.isEmpty(info.songId)) {
                if (!NetworkUtils.isConnected(context)) {
                    App.toast("无网络连接,请连接后重试");
                } else {
                    getCurrentMusicInfo(info.songId);
                }
            } else if ("6".equals(info.bindType) && !TextUtils.isEmpty(info.songlistId)) {
                if (!NetworkUtils.isConnected(context)) {
                    App.toast("无网络连接,请连接后重试");
                } else {
                    Intent intent = new Intent(context, SongListAc.class);
                    intent.putExtra("pageTag", "MusicListFiveFm");
                    intent.putExtra("songlistId", info.songlistId);
                    context.startActivity(intent);

                }
            }
        }
    }

    /***
     * 获取广告图列表
     * 缓存
     */
    private void initAdv(String pageId, String boardId, final String strType) {
        // Offline, the cached adverts for the slot are drawn first so the area is not blank. The
        // request below is then sent whatever the connectivity, and a non-empty reply redraws the
        // slot from server data and rewrites the cache. strType "1" is the top slot and "2" the
        // center slot; any other value only leads to hiding the progress dialog.
        if (!NetworkUtils.isConnected(context)) {

            if ("1".equals(strType)) {
                String getCache = dataSave4.getDataList("bannerTop");
                listForCache = new Gson().fromJson(getCache, new TypeToken<List<AdvmentInfo>>() {
                }.getType());
                if (listForCache != null && listForCache.size() > 0) {
                    if (listForCache.size() == 1) {
                        imgOne.setVisibility(View.VISIBLE);
                        ll_topadv.setVisibility(View.GONE);

                        // A single top image gets a height of 276/750 of the screen width. On a
                        // 1080 px wide screen, h = 1080 * 276 / 750 = 397 after integer division.
                        int w = App.getInstance().getScreenWidth();
                        int h = (w * 276) / 750;
                        imgOne.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
                        // The image is first looked up as a local file named after the URL's
                        // String.hashCode, under the pictures folder on external storage. If it is
                        // there it is drawn from disk; otherwise it is loaded from the URL and
                        // passed to DownLoadUtils.downloadPic with the same hash, so a later
                        // lookup can find it.
                        if (FileUtil.isFileHavePics(String.valueOf(listForCache.get(0).attachmentFilepath.hashCode()))) {
                            ImageLoader.getInstance().displayImage("file:///" + Environment.getExternalStorageDirectory().getAbsolutePath()
                                    + "/gulubala/pictures/" + listForCache.get(0).attachmentFilepath.hashCode() + ".png",
                                    imgOne, App.getInstance().getSongImageOptions());
                        } else {
                            ImageLoader.getInstance().displayImage(listForCache.get(0).attachmentFilepath, imgOne,
                                    App.getInstance().getHeadImageOptions());
                            DownLoadUtils.downloadPic(listForCache.get(0).attachmentFilepath + "!w730h240;" + listForCache.get(0).attachmentFilepath.hashCode());
                        }
                        imgOne.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The tap reads listForCache when it happens, not when it was set
                                // up. If a server reply has refilled the list in the meantime, the
                                // first server advert opens.
                                openAdvert(listForCache.get(0));
                            }
                        });
                    } else {
                        imgOne.setVisibility(View.GONE);
                        ll_topadv.setVisibility(View.VISIBLE);
                        images = new String[listForCache.size()];
                        for (int i = 0; i < listForCache.size(); i++) {
                            images[i] = listForCache.get(i).attachmentFilepath;
                        }
                        // Old banner views are removed first so repeated calls do not stack
                        // banners. IndexUILoop then builds the rotating images, and the handler
                        // reads the tapped index from msg.arg1 to pick the advert to open.
                        ll_topadv.removeAllViews();
                        new IndexUILoop(0, 276, 750, images, context, ll_topadv, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                int pos = msg.arg1;
                                openAdvert(listForCache.get(pos));
                                super.handleMessage(msg);
                            }
                        });
                    }
                }
            } else if ("2".equals(strType)) {
                // The center slot only ever draws and opens the first cached advert.
                String getCache = dataSave5.getDataList("bannerPicsCenter");
                listForCacheCenter = new Gson().fromJson(getCache, new TypeToken<List<AdvmentInfo>>() {
                }.getType());
                if (listForCacheCenter != null && listForCacheCenter.size() > 0) {
                    if (FileUtil.isFileHavePics(String.valueOf(listForCacheCenter.get(0).attachmentFilepath.hashCode()))) {
                        ImageLoader.getInstance().displayImage("file:///" + Environment.getExternalStorageDirectory().getAbsolutePath()
                                + "/gulubala/pictures/" + listForCacheCenter.get(0).attachmentFilepath.hashCode() + ".png",
                                iv_banner, App.getInstance().getSongImageOptions());
                    } else {
                        ImageLoader.getInstance().displayImage(listForCacheCenter.get(0).attachmentFilepath, iv_banner,
                                App.getInstance().getBigImageOptions());
                        DownLoadUtils.downloadPic(listForCacheCenter.get(0).attachmentFilepath + "!w730h240;" + listForCacheCenter.get(0).attachmentFilepath.hashCode());
                    }
                    iv_banner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Unlike openAdvert, this handler ignores bindType and only opens a
                            // web page, and only when bindSource is set.
                            if (!TextUtils.isEmpty(listForCacheCenter.get(0).bindSource)) {

                                if (!NetworkUtils.isConnected(context)) {
                                    App.toast("无网络连接,请连接后重试");
                                } else {
                                    Intent intent = new Intent(context, HCommWebAc.class);
                                    intent.putExtra("title", listForCacheCenter.get(0).title);
                                    intent.putExtra("url", "" + listForCacheCenter.get(0).bindSource);
                                    context.startActivity(intent);
                                }
                            }
                        }
                    });
                }
            }
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pageId", pageId);
        map.put("boardId", boardId);
        UserManager.getInstance().getAdvertList(context, map, new ServiceCallback<CommonListResult<AdvmentInfo>>() {
            @Override
            public void done(int what, final CommonListResult<AdvmentInfo> obj, String res) {
                // A response without a data list is treated like an empty one.
                if (obj.data != null && obj.data.size() > 0) {
                    if ("1".equals(strType)) {
                        // The reply is copied into listForCache in place, or into a new list when
                        // the field is null or empty, so the offline tap handlers above then see
                        // server data.
                        if (listForCache != null && listForCache.size() > 0) {
                            listForCache.clear();
                            listForCache.addAll(obj.data);
                        } else {
                            listForCache = new ArrayList<>();
                            listForCache.addAll(obj.data);
                        }
                        if (listForCache != null && listForCache.size() > 0) {
                            try {
                                dataSave4.setDataList("bannerTop", listForCache);
                            } catch (Exception e) {
                                listForCache = new ArrayList<>();
                                listForCache.addAll(obj.data);
                            }
                        }
                        // Same one-or-many split as the offline path, now driven by obj.data. The
                        // tap handlers below capture the reply object and repeat openAdvert's
                        // bindType branches inline, without its network checks.
                        if (obj.data.size() == 1) {
                            imgOne.setVisibility(View.VISIBLE);
                            ll_topadv.setVisibility(View.GONE);

                            int w = App.getInstance().getScreenWidth();
                            int h = (w * 276) / 750;
                            imgOne.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
                            if (FileUtil.isFileHavePics(String.valueOf(obj.data.get(0).attachmentFilepath.hashCode()))) {
                                ImageLoader.getInstance().displayImage("file:///" + Environment.getExternalStorageDirectory().getAbsolutePath()
                                        + "/gulubala/pictures/" + obj.data.get(0).attachmentFilepath.hashCode() + ".png",
                                        imgOne, App.getInstance().getSongImageOptions());
                            } else {
                                ImageLoader.getInstance().displayImage(obj.data.get(0).attachmentFilepath, imgOne,
                                        App.getInstance().getHeadImageOptions());
                                DownLoadUtils.downloadPic(obj.data.get(0).attachmentFilepath + "!w730h240;" + obj.data.get(0).attachmentFilepath.hashCode());
                            }
                            imgOne.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!TextUtils.isEmpty(obj.data.get(0).bindType)) {
                                        if ("1".equals(obj.data.get(0).bindType) && !TextUtils.isEmpty(obj.data.get(0).bindSource)) {
                                            Intent intent = new Intent(context, HCommWebAc.class);
                                            intent.putExtra("title", obj.data.get(0).title);
                                            intent.putExtra("url", "" + obj.data.get(0).bindSource);
                                            intent.putExtra("advmentInfo", obj.data.get(0));
                                            context.startActivity(intent);
                                        } else if ("5".equals(obj.data.get(0).bindType) && !TextUtils.isEmpty(obj.data.get(0).songId)) {
                                            getCurrentMusicInfo(obj.data.get(0).songId);
                                        } else if ("6".equals(obj.data.get(0).bindType) && !TextUtils.isEmpty(obj.data.get(0).songlistId)) {
                                            Intent intent = new Intent(context, SongListAc.class);
                                            intent.putExtra("pageTag", "MusicListFiveFm");
                                            intent.putExtra("songlistId", obj.data.get(0).songlistId);
                                            context.startActivity(intent);
                                        }
                                    }
                                }
                            });
                        } else {
                            imgOne.setVisibility(View.GONE);
                            try {
                                ll_topadv.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                ll_topadv = (LinearLayout) headerView.findViewById(R.id.ll_topadv);
                                if (ll_topadv.getVisibility() == View.GONE) {
                                    ll_topadv.setVisibility(View.VISIBLE);
                                }
                            }
                            images = new String[obj.data.size()];
                            for (int i = 0; i < obj.data.size(); i++) {
                                images[i] = obj.data.get(i).attachmentFilepath;
                            }
                            ll_topadv.removeAllViews();
                            new IndexUILoop(0, 276, 750, images, context, ll_topadv, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    int pos = msg.arg1;
                                    if (!TextUtils.isEmpty(obj.data.get(pos).bindType)) {
                                        if ("1".equals(obj.data.get(pos).bindType) && !TextUtils.isEmpty(obj.data.get(pos).bindSource)) {
                                            Intent intent = new Intent(context, HCommWebAc.class);
                                            intent.putExtra("title", obj.data.get(pos).title);
                                            intent.putExtra("url", "" + obj.data.get(pos).bindSource);
                                            intent.putExtra("advmentInfo", obj.data.get(pos));
                                            context.startActivity(intent);
                                        } else if ("5".equals(obj.data.get(pos).bindType) && !TextUtils.isEmpty(obj.data.get(pos).songId)) {
                                            getCurrentMusicInfo(obj.data.get(pos).songId);
                                        } else if ("6".equals(obj.data.get(pos).bindType) && !TextUtils.isEmpty(obj.data.get(pos).songlistId)) {
                                            Intent intent = new Intent(context, SongListAc.class);
                                            intent.putExtra("pageTag", "MusicListFiveFm");
                                            intent.putExtra("songlistId", obj.data.get(pos).songlistId);
                                            context.startActivity(intent);
                                        }
                                    }
                                    super.handleMessage(msg);
                                }
                            });
                        }
                    } else if ("2".equals(strType)) {
                        // Same copy-and-cache steps as the top slot, here for the center banner
                        // under "bannerPicsCenter".
                        if (listForCacheCenter != null && listForCacheCenter.size() > 0) {
                            listForCacheCenter.clear();
                            listForCacheCenter.addAll(obj.data);
                        } else {
                            listForCacheCenter = new ArrayList<>();
                            listForCacheCenter.addAll(obj.data);
                        }
                        if (listForCacheCenter != null && listForCacheCenter.size() > 0) {
                            try {
                                dataSave5.setDataList("bannerPicsCenter", listForCacheCenter);
                            } catch (Exception e) {
                                listForCacheCenter = new ArrayList<>();
                                listForCacheCenter.addAll(obj.data);
                            }
                        }
                        if (FileUtil.isFileHavePics(String.valueOf(obj.data.get(0).attachmentFilepath.hashCode()))) {
                            ImageLoader.getInstance().displayImage("file:///" + Environment.getExternalStorageDirectory().getAbsolutePath()
                                            + "/gulubala/pictures/" + obj.data.get(0).attachmentFilepath.hashCode() + ".png",
                                    iv_banner, App.getInstance().getSongImageOptions());
                        } else {
                            ImageLoader.getInstance().displayImage(obj.data.get(0).attachmentFilepath, iv_banner,
                                    App.getInstance().getBigImageOptions());
                            DownLoadUtils.downloadPic(obj.data.get(0).attachmentFilepath + "!w730h240;" + obj.data.get(0).attachmentFilepath.hashCode());
                        }
                        iv_banner.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // As in the offline path, a tap opens only a web page built from
                                // bindSource and does not look at bindType.
                                if (!TextUtils.isEmpty(obj.data.get(0).bindSource)) {

                                    Intent intent = new Intent(context, HCommWebAc.class);
                                    intent.putExtra("title", obj.data.get(0).title);
                                    intent.putExtra("url", "" + obj.data.get(0).bindSource);
                                    context.startActivity(intent);
                                }
                            }
                        });
                    }
                }
                // Every reply, empty or not, hides MainAc's progress dialog. The error path below
                // does the same but shows no message.
                MainAc.getInstance.hideProgressDialog();
            }

            @Override
            public void error(String msg) {
                MainAc.getInstance.hideProgressDialog();
            }
        });
    }

    /**
     * 获取推荐歌曲列表
     */
    public void getRecommendSongList() {
        // Requests six recommended songs for pageIndex, plus userId when a user is present. Only
        // page 1 clears the list first: after a refresh (pageIndex 1) the list is replaced, while
        // load-more with pageIndex 2 appends, so six items become twelve.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("recommendCategoryId", "1");
        map.put("pageIndex", "" + pageIndex);
        map.put("pageSize", "6");
        if (App.getInstance().getUser_2() != null) {
            map.put("userId", App.getInstance().getUser_2().userId);
        }
        UserManager.getInstance().getRecommendSongList(context, map, new ServiceCallback<CommonListResult<SongEntity>>() {
            @Override
            public void done(int what, CommonListResult<SongEntity> obj, String res) {
                if (1 == pageIndex && list != null) {
                    list.clear();
                }
                if (obj.data != null) {
                    try {
                        list.addAll(obj.data);
                        officialGridAdapter.notifyDataSetChanged();
                        dataSave1.setDataList("yztjsong", list);
                    } catch (Exception e) {
                        list = new ArrayList<>();
                        list.addAll(obj.data);
                        officialGridAdapter.notifyDataSetChanged();
                    }
                }

                MainAc.getInstance.hideProgressDialog();
            }

            @Override
            public void error(String msg) {
                MainAc.getInstance.hideProgressDialog();
                MainAc.getInstance.dialogToast(msg);
            }
        });
    }

    /**
     * 获取用户推荐列表
     */
    public void getUserRecommendList() {
        // Fetches recommended users, with userId when a user is present. A non-empty reply is
        // written to the "userList" cache before getListPageForUser runs, and since that method
        // reparses the cache, the page is built from the data just saved. An empty or null reply
        // leaves the cache and the page untouched.
        HashMap<String, String> map = new HashMap<String, String>();
        if (App.getInstance().getUser_2() != null) {
            map.put("userId", App.getInstance().getUser_2().userId);
        }
        UserManager.getInstance().getUserRecommendList(context, map, new ServiceCallback<CommonListResult<User>>() {
            @Override
            public void done(int what, CommonListResult<User> obj, String res) {

                if (list2 != null) {
                    list2.clear();
                }
                if (obj.data != null) {
                    // listUserCount becomes the reply list itself, not a copy.
                    listUserCount = obj.data;
                    if (listUserCount.size() > 0) {
                        try {
                            dataSave.setDataList("userList", listUserCount);
                            list2.addAll(listUserCount);
                        } catch (Exception e) {
                            list2 = new ArrayList<>();
                            list2.addAll(listUserCount);
                        }
                        getListPageForUser();
                    }
                }
                MainAc.getInstance.hideProgressDialog();
            }

            @Override
            public void error(String msg) {
                MainAc.getInstance.hideProgressDialog();
                MainAc.getInstance.dialogToast(msg);
            }
        });
    }

    /***
     * 取消关注和添加关注的操作
     */
    @Override
    public void onSeckillClick(int position, String type) {
        // Same type mapping as the listener registered on ofp in initView, but without its network
        // check: "1" and "3" unfollow, "2" follows, and other values are ignored.
        if ("1".equals(type)) {// 取消关注
            cancelAttention(position);
        } else if ("2".equals(type)) {// 添加关注
            addAttention(position);
        } else if ("3".equals(type)) {// 取消关注
            cancelAttention(position);
        }
    }

    /**
     * 添加关注
     */
    private void addAttention(final int position) {
        // Runs only when Util.toLogin returns true. position indexes listPage both here and again
        // when the reply arrives.
        HashMap<String, String> map = new HashMap<String, String>();
        if (Util.toLogin(context)) {
            map.put("userId", App.getInstance().getUser_2().userId);
            map.put("targetUserId", listPage.get(position).userId);
            UserManager.getInstance().saveAttention(context, map, new ServiceCallback<CommonResult<String>>() {
                @Override
                public void done(int what, CommonResult<String> obj, String res) {
                    // On success the user is marked followed and targetAttention is reset to "0".
                    // The fan count string is parsed, incremented and stored back, so "12" becomes
                    // "13"; userFansCount must hold a number, since Integer.valueOf throws
                    // otherwise.
                    listPage.get(position).targetAttention = "0";
                    listPage.get(position).attention = "1";
                    listPage.get(position).userFansCount = "" + (Integer.valueOf(listPage.get(position).userFansCount) + 1);
                    // Only the User object in listPage changes. The "userList" cache gets fresh
                    // follow flags when getUserRecommendListForList runs from onResume.
                    SharedPreferencesHelper.saveBoolean("isRefreshUser", true);
                    ofp.notifyDataSetChanged();

                    MainAc.getInstance.hideProgressDialog();
                }

                @Override
                public void error(String msg) {
                    MainAc.getInstance.hideProgressDialog();
                    MainAc.getInstance.dialogToast(msg);
                }
            });
        }
    }

    /**
     * 取消关注
     */
    private void cancelAttention(final int position) {
        // Mirror of addAttention using the cancel request. On success, attention and
        // targetAttention both become "0" and the fan count drops by one, for example from "12" to
        // "11"; the same numeric precondition on userFansCount applies.
        HashMap<String, String> map = new HashMap<String, String>();
        if (Util.toLogin(context)) {
            map.put("userId", App.getInstance().getUser_2().userId);
            map.put("targetUserId", listPage.get(position).userId);
            UserManager.getInstance().getCancelAttention(context, map, new ServiceCallback<CommonResult<String>>() {
                @Override
                public void done(int what, CommonResult<String> obj, String res) {
                    listPage.get(position).targetAttention = "0";
                    listPage.get(position).attention = "0";
                    listPage.get(position).userFansCount = "" + (Integer.valueOf(listPage.get(position).userFansCount) - 1);
                    SharedPreferencesHelper.saveBoolean("isRefreshUser", true);
                    ofp.notifyDataSetChanged();
                    MainAc.getInstance.hideProgressDialog();
                }

                @Override
                public void error(String msg) {
                    MainAc.getInstance.hideProgressDialog();
                    MainAc.getInstance.dialogToast(msg);
                }
            });
        }
    }

    /**
     * 获取用户推荐列表，并更新缓存中的关注状态
     */
    public void getUserRecommendListForList() {
        // Called on each resume to bring cached follow flags up to date. Server users are matched
        // against the cached list by userId: matching cached users take the server's attention and
        // targetAttention, and any shown user with that id is swapped in listPage for the server's
        // User object at the same index. The merged cached list is then written back.
        HashMap<String, String> map = new HashMap<String, String>();
        if (App.getInstance().getUser_2() != null) {
            map.put("userId", App.getInstance().getUser_2().userId);
        }
        UserManager.getInstance().getUserRecommendList(context, map, new ServiceCallback<CommonListResult<User>>() {
            @Override
            public void done(int what, CommonListResult<User> obj, String res) {
                // list2 is emptied here. On a non-empty reply it is reassigned from the cache just
                // below; on an empty or null reply it stays empty.
                if (list2 != null && list2.size() > 0) {
                    list2.clear();
                } else {
                    list2 = new ArrayList<>();
                }
                if (obj.data != null && obj.data.size() > 0) {
                    String userJson = dataSave.getDataList("userList");
                    list2 = new Gson().fromJson(userJson, new TypeToken<List<User>>() {
                    }.getType());
                    if (list2 != null && list2.size() > 0) {
                        for (
                                User user : list2) {
                            for (User u : obj.data) {
                                // Each cached user is compared with every server user, and on a
                                // match with every shown user, so the work grows with the product
                                // of the list sizes. Cached users need a non-null userId for the
                                // equals call.
                                if (user.userId.equals(u.userId)) {
                                    user.attention = u.attention;
                                    user.targetAttention = u.targetAttention;
                                    for (int i = 0; i < listPage.size(); i++) {
                                        if (user.userId.equals(listPage.get(i).userId)) {
                                            // The shown entry becomes the server's User object, so
                                            // its other fields, such as userFansCount, now come
                                            // from the reply, while the cached copy keeps its own
                                            // values for them.
                                            listPage.remove(listPage.get(i));
                                            listPage.add(i, u);
                                        }
                                    }

                                }
                            }
                        }
                        try {
                            dataSave.setDataList("userList", list2);
                            SharedPreferencesHelper.saveBoolean("isRefreshUser", true);
                        } catch (Exception e) {
                            // If writing the cache throws, the store is recreated and an empty
                            // user list is written in its place.
                            list2 = new ArrayList<>();
                            dataSave = new ListDataSave(context, "app_savelist");
                            dataSave.setDataList("userList", list2);
                        }
                    }
                }
                MainAc.getInstance.hideProgressDialog();
            }

            @Override
            public void error(String msg) {
                MainAc.getInstance.hideProgressDialog();
                MainAc.getInstance.dialogToast(msg);
            }
        });
    }

    /**
     * Each resume refetches any song section whose list is empty and always refreshes the follow
     * flags. A null list makes size() throw; the catch then resets all three lists and requests
     * all three sections, including any that had data.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resume starts turning at a 5000 ms interval, while a pull-to-refresh restarts it at 3000
        // ms.
        if (isOK && !isSingle) {
            //开始自动翻页
            convenientBanner.startTurning(5000);
        }
        try {
            if (list.size() == 0) {
                getRecommendSongList();//推荐歌曲
            }
            if (list3.size() == 0) {
                getRecommendSongListForNewSong();//新歌速递
            }
            if (listSongSheet.size() == 0) {
                getSonglist();//热门歌单
            }
        } catch (Exception e) {
            list = new ArrayList<>();
            list3 = new ArrayList<>();
            listSongSheet = new ArrayList<>();
            getRecommendSongList();//推荐歌曲
            getRecommendSongListForNewSong();//新歌速递
            getSonglist();//热门歌单
        }

        getUserRecommendListForList();
    }

    /**
     * Stops banner turning under the same condition onResume used to start it, so start and stop
     * stay paired.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isOK && !isSingle) {
            //停止翻页
            convenientBanner.stopTurning();
        }
    }

    /**
     * All reloading happens one second later, posted through a Handler bound to the calling
     * thread's looper.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!NetworkUtils.isConnected(context)) {
                    // Offline, nothing is reloaded, and the placeholder is removed only when all
                    // four lists hold data.
                    if (list != null && list2 != null && list3 != null && listSongSheet != null) {
                        if (list.size() > 0 && list2.size() > 0 && list3.size() > 0 && listSongSheet.size() > 0) {
                            mRefreshLayout.removeView(headerView1);
                        }
                    }
                } else {
                    // Online, pageIndex returns to 1 so the recommended-song reply replaces the
                    // list instead of appending. Every section, the user page and all three advert
                    // areas are requested again.
                    mRefreshLayout.removeView(headerView1);
                    pageIndex = 1;
                    initData();
                    initPerson();
                    initAdv("8", "7", "1");
                    initAdv("8", "8", "2");
                    initAdvBanner("15", "18");
                }
                if (isOK && !isSingle) {
                    //开始自动翻页
                    convenientBanner.startTurning(3000);
                }
                // endRefreshing runs right after the requests are sent, not when their replies
                // arrive, so the refresh indicator stops before the data changes.
                mRefreshLayout.endRefreshing();
            }
        }, 1000);

    }

    /**
     * After one second, this moves to the next pageIndex and reruns initData: recommended songs
     * append, new songs are replaced, and the song-list request ignores the page. Returns true in
     * every case.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                pageIndex++;
                initData();
                mRefreshLayout.endLoadingMore();
            }
        }, 1000);
        return true;
    }

    //请求详情并跳转
    public void getCurrentMusicInfo(String songId) {
        // Looks up a song by songId, with userId when a user is present, and opens PlayAc passing
        // only the returned songId under "CurrentMusicInfo". A reply without data and any error
        // are dropped without a message, and no network check is made here.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("songId", songId);
        if (App.getInstance().getUser_2() != null) {
            map.put("userId", App.getInstance().getUser_2().userId);
        }
        UserManager.getInstance().getSongInfo(context, map, new ServiceCallback<CommonResult<SongEntity>>() {
            @Override
            public void done(int what, CommonResult<SongEntity> obj, String res) {
                if (obj.data != null) {
                    Intent intent = new Intent(context, PlayAc.class);
                    intent.putExtra("CurrentMusicInfo", obj.data.songId);
                    context.startActivity(intent);

                }

            }

            @Override
            public void error(String msg) {
            }
        });
    }

    /**
     * Only defers to super. None of the lists, page counters or advert data are put into the
     * bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}

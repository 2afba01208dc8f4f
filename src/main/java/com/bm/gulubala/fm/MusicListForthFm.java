/*
 * Shows a paged grid of recommended songs below a header that holds an advert area and three
 * filter tabs, filling both from the server through UserManager callbacks. initView builds the
 * header and grid and wires the pull-to-refresh layout, then initData asks for the first page and
 * the adverts. Tab taps, the sort popup's Handler messages, pull-down refresh and load-more all
 * end in getRecommendSongList. That method builds its query from the shared fields
 * strSongOriginalChecked, strOrderby and pager. Each tab keeps its own sort choice in index,
 * index2 or index3, picked by type. Advert taps open a web page, start one song through
 * getCurrentMusicInfo, or open a song list.
 */
package com.bm.gulubala.fm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.adapter.OfficialGridAdapter;
import com.bm.entity.AdvmentInfo;
import com.bm.entity.SongEntity;
import com.bm.gulubala.MainAc;
import com.bm.gulubala.R;
import com.bm.gulubala.comm.IndexUILoop;
import com.bm.gulubala.mime.SongListAc;
import com.bm.gulubala.play.PlayAc;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.music.util.NetworkUtils;
import com.bm.util.Constant;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonListResult;
import com.garteren.http.result.CommonResult;
import com.garteren.tool.Pager;
import com.garteren.widget.PopupUtil;
import com.garteren.widget.refresh.BGANormalRefreshViewHolder;
import com.garteren.widget.refresh.BGARefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the refresh delegate, so pull-down and load-more gestures call back into this fragment,
 * and as the click listener for the three header tabs and the sort icon.
 */
@SuppressLint("NewApi")
public class MusicListForthFm extends LazyLoadFragment implements BGARefreshLayout.BGARefreshLayoutDelegate, OnItemClickListener, View.OnClickListener, AdapterView.OnItemClickListener {

    GridViewWithHeaderAndFooter fgv;
    List<SongEntity> list = new ArrayList<SongEntity>();
    OfficialGridAdapter officialGridAdapter;
    private Context context;
    /**
     * These two flags guard banner turning in onResume, onPause and refresh; turning starts or
     * stops only when isOK is true and isSingle is false.
     */
    private boolean isOK = true;
    private boolean isSingle = true;
    private Handler mHandler = new Handler();
    private List<String> networkImages = new ArrayList<String>();
    /**
     * Sent as songOriginalChecked. onClick sets it to empty for the first tab, "1" for the second
     * and "0" for the third.
     */
    String strSongOriginalChecked = "";
    /**
     * Sent as orderby, either "1" or "2". onClick restores it from the selected tab's stored
     * choice, and the sort Handler overwrites it.
     */
    String strOrderby = "1";
    int pageIndex = 1;
    private String[] images = {};
    /**
     * Static, so the instance made by getInstance is shared by every later caller in the process.
     */
    static MusicListForthFm sharedInstance = null;
    ConvenientBanner convenientBanner;
    private ImageView ivMake;
    private TextView tvQb;
    private TextView tvYc;
    private TextView tvFc;
    private ImageView iv_1;
    private ImageView iv_2;
    private ImageView iv_3;
    /**
     * Paging state shared by every song request; callers reset it with setFirstPage before a fresh
     * list, and the response callback records the page that came back.
     */
    public Pager pager = new Pager(21);
    View headerView;

    /**
     * Offline placeholder, added to the refresh layout when no connection is found and removed
     * again once one is.
     */
    View headerView1;

    private ImageView imgOne;
    private LinearLayout ll_topadv;

    /**
     * Sort choice per tab, where 0 maps to orderby "1" and 1 maps to "2". Because each tab has its
     * own value, switching back to a tab brings back its last sort.
     */
    private int index = 0;
    private int index2 = 0;
    private int index3 = 0;
    /**
     * Selected tab, 0, 1 or 2. It decides which of index, index2 and index3 the sort popup is
     * tagged with and the Handler writes.
     */
    private int type = 0;
    /**
     * Raised by one for each song request. A response whose captured number no longer matches is
     * ignored as stale.
     */
    private int requestSeq = 0;

    @Override
    public int setContentView() {
        return R.layout.item_contribution_list_two;
    }

    @Override
    protected void initMView(View view) {
        context = getActivity();
        initView(view);
    }

    @Override
    protected void lazyLoad(View view) {

    }

    @Override
    protected void stopLoad() {
        Log.d("LazyLoadFragment", "Fragment3已经对用户不可见，可以停止加载数据");

    }

    /**
     * Creates the fragment on the first call and returns that same object on every later call.
     */
    public static MusicListForthFm getInstance(String title) {
        if (sharedInstance == null) {
            sharedInstance = new MusicListForthFm();
        }
        return sharedInstance;
    }

    private void initView(View view) {
        // Inflated with no parent. It is attached to the refresh layout only while offline, never
        // to the grid.
        headerView1 = View.inflate(context, R.layout.ac_not_msg_index, null);
        //头部的layout,使用inflater装载
        headerView = View.inflate(context, R.layout.item_contribution_list_two_header, null);
        ll_topadv = (LinearLayout) headerView.findViewById(R.id.ll_topadv);
        imgOne = (ImageView) headerView.findViewById(R.id.imgOne);
        iv_1 = (ImageView) headerView.findViewById(R.id.iv_1);
        iv_2 = (ImageView) headerView.findViewById(R.id.iv_2);
        iv_3 = (ImageView) headerView.findViewById(R.id.iv_3);
        tvQb = (TextView) headerView.findViewById(R.id.tv_qb);
        tvYc = (TextView) headerView.findViewById(R.id.tv_yc);
        tvFc = (TextView) headerView.findViewById(R.id.tv_fc);
        ivMake = (ImageView) headerView.findViewById(R.id.iv_make);
        fgv = (GridViewWithHeaderAndFooter) view.findViewById(R.id.fgv);
        fgv.addHeaderView(headerView);
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.refreshloadmore);
        convenientBanner = (ConvenientBanner) headerView.findViewById(R.id.convenientBanner);
        mRefreshLayout.setDelegate(this);
        // Enables both gestures: pulling down reaches onBGARefreshLayoutBeginRefreshing and
        // scrolling to the end reaches onBGARefreshLayoutBeginLoadingMore.
        mRefreshLayout.setIsShowLoadingMoreView(true);
        mRefreshLayout.setPullDownRefreshEnable(true);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, true);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.bg_color);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        tvQb.setOnClickListener(this);
        tvYc.setOnClickListener(this);
        tvFc.setOnClickListener(this);
        ivMake.setOnClickListener(this);
        // The adapter is given the same list object this fragment fills, so clear and addAll calls
        // elsewhere show up once notifyDataSetChanged runs.
        officialGridAdapter = new OfficialGridAdapter(context, list, "0");
        fgv.setAdapter(officialGridAdapter);
        fgv.setOnItemClickListener(this);
        // Called last, after every view and the adapter that the callbacks touch have been
        // assigned.
        initData();
    }

    /**
     * Moves to the first page and empties the list, then fires the song and advert requests. Each
     * request completes in its own callback, so the grid and the header fill independently.
     */
    public void initData() {
        pager.setFirstPage();
        list.clear();
        getRecommendSongList();
        initAdv();
    }




    public void beginRefreshing() {
        mRefreshLayout.beginRefreshing();

    }

    /**
     * Toasts and sends nothing when the pager says the last page was reached. Otherwise it shows
     * or hides the offline view and requests the pager's next page with the current filter and
     * sort.
     */
    public void getRecommendSongList() {
        if (pager.isLastPage()) {
            App.toast("没有更多了!");
        } else {
            // The request is still sent while offline; only the placeholder changes. The view is
            // removed before being added because adding a view that already has a parent throws
            // IllegalStateException.
            if (!NetworkUtils.isConnected(context)) {
                mRefreshLayout.removeView(headerView1);
                mRefreshLayout.addView(headerView1);
            } else {
                mRefreshLayout.removeView(headerView1);
            }
            HashMap<String, String> map = new HashMap<String, String>();
            // Category is fixed at 3 for this fragment; only filter, sort and page vary between
            // calls.
            map.put("recommendCategoryId", 3 + "");
            map.put("songOriginalChecked", strSongOriginalChecked);
            map.put("orderby", strOrderby);
            map.put("pageIndex", pager.nextPageToStr() + "");
            map.put("pageSize", Constant.pageSize + "");
            // Example: tapping two tabs quickly sends requests 1 and 2. If response 1 arrives
            // after requestSeq became 2, the check below returns early, so it cannot overwrite the
            // second tab's list.
            final int seq = ++requestSeq;
            UserManager.getInstance().getRecommendSongList(context, map, new ServiceCallback<CommonListResult<SongEntity>>() {
                @Override
                public void done(int what, CommonListResult<SongEntity> obj, String res) {
                    if (seq != requestSeq) {
                        return;
                    }
                    // pager.nextPage() is read when the response arrives, not when it was sent. A
                    // first-page answer replaces the list, which lets refresh skip clearing it
                    // beforehand.
                    if (pager.nextPage() == 1) {
                        list.clear();
                    }
                    // Records the received page and its item count, treating a null data list as
                    // zero items.
                    pager.setCurrentPage(pager.nextPage(), obj.data == null ? 0 : obj.data.size());

                    if (obj.data != null && obj.data.size() > 0) {
                        list.addAll(obj.data);
                    }
                    // Runs even when nothing was added, so a list cleared before the request is
                    // redrawn as empty.
                    officialGridAdapter.notifyDataSetChanged();
                }

                @Override
                public void error(String msg) {
                    // Failures are shown through MainAc's shared instance, not through this
                    // fragment's context.
                    MainAc.getInstance.dialogToast(msg);
                }
            });
        }
    }

    /**
     * Loads the adverts for the fixed page and board ids and draws them in the header. An empty or
     * null result leaves the header as it was.
     */
    private void initAdv() {
        HashMap<String, String> map = new HashMap<>();
        map.put("pageId", "11");
        map.put("boardId", "11");
        UserManager.getInstance().getAdvertList(context, map, new ServiceCallback<CommonListResult<AdvmentInfo>>() {

            @Override
            public void done(int what, final CommonListResult<AdvmentInfo> obj, String res) {
                // Exactly one advert is shown as a single image with imgOne; two or more go into
                // the ll_topadv loop; the other view is hidden in each case.
                if (obj.data != null && obj.data.size() > 0) {
                    if (obj.data.size() == 1) {
                        imgOne.setVisibility(View.VISIBLE);
                        ll_topadv.setVisibility(View.GONE);
                        int w = App.getInstance().getScreenWidth();
                        // Height keeps a 276:750 ratio to the screen width with integer division;
                        // for a 1080 px screen, 1080 * 276 / 750 = 397 px.
                        int h = w * 276 / 750;
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imgOne
                                .getLayoutParams();
                        layoutParams.width = w;
                        layoutParams.height = h;
                        imgOne.setLayoutParams(layoutParams);
                        ImageLoader.getInstance().displayImage(obj.data.get(0).attachmentFilepath, imgOne, App.getInstance().getHeadImageOptions());
                        imgOne.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // bindType picks the action: "1" with a bindSource opens
                                // HCommWebAc with title, URL and the advert itself; "5" with a
                                // songId plays that song; "6" with a songlistId opens SongListAc.
                                // Any other value, or a missing target, does nothing.
                                if (!TextUtils.isEmpty(obj.data.get(0).bindType)) {
                                    if (("1").equals(obj.data.get(0).bindType) && !TextUtils.isEmpty(obj.data.get(0).bindSource)) {
                                        Intent intent = new Intent(context, HCommWebAc.class);
                                        intent.putExtra("title", obj.data.get(0).title);
                                        intent.putExtra("url", "" + obj.data.get(0).bindSource);
                                        intent.putExtra("advmentInfo", (Serializable) obj.data.get(0));
                                        context.startActivity(intent);
                                    } else if (("5").equals(obj.data.get(0).bindType) && !TextUtils.isEmpty(obj.data.get(0).songId)) {
                                        getCurrentMusicInfo(obj.data.get(0).songId);
                                    } else if (("6").equals(obj.data.get(0).bindType) && !TextUtils.isEmpty(obj.data.get(0).songlistId)) {
                                        Intent intent = new Intent(context, SongListAc.class);
                                        intent.putExtra("pageTag", "MusicListFiveFm");
                                        intent.putExtra("songlistId", obj.data.get(0).songlistId);
                                        context.startActivity(intent);
                                    }

                                }
                            }
                        });
                    } else {
                        // Several adverts: URLs are copied into images in list order, so a
                        // position reported by the loop indexes obj.data directly.
                        imgOne.setVisibility(View.GONE);
                        ll_topadv.setVisibility(View.VISIBLE);
                        images = new String[obj.data.size()];
                        for (int i = 0; i < obj.data.size(); i++) {
                            images[i] = obj.data.get(i).attachmentFilepath;
                        }
                        // Cleared first, so a pull-down refresh that calls initAdv again does not
                        // stack a second loop under the old one.
                        ll_topadv.removeAllViews();
                        // Uses the same 276 and 750 values as the single-image sizing; taps are
                        // delivered to this Handler with the advert position in arg1.
                        new IndexUILoop(0, 276, 750, images, context, ll_topadv, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // Uses the same bindType rules as the single advert, applied to
                                // the tapped position.
                                int pos = msg.arg1;
                                if (!TextUtils.isEmpty(obj.data.get(pos).bindType)) {
                                    if (("1").equals(obj.data.get(pos).bindType) && !TextUtils.isEmpty(obj.data.get(pos).bindSource)) {
                                        Intent intent = new Intent(context, HCommWebAc.class);
                                        intent.putExtra("title", obj.data.get(pos).title);
                                        intent.putExtra("url", "" + obj.data.get(pos).bindSource);
                                        intent.putExtra("advmentInfo", (Serializable) obj.data.get(pos));
                                        context.startActivity(intent);
                                    } else if (("5").equals(obj.data.get(pos).bindType) && !TextUtils.isEmpty(obj.data.get(pos).songId)) {
                                        getCurrentMusicInfo(obj.data.get(pos).songId);
                                    } else if (("6").equals(obj.data.get(pos).bindType) && !TextUtils.isEmpty(obj.data.get(pos).songlistId)) {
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
                }
            }

            @Override
            public void error(String msg) {

            }
        });
    }

    /**
     * Banner holder that creates a centre-cropped ImageView and loads each URL into it.
     */
    public class NetworkImageHolderView implements Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            // Shows the loading drawable first, so a reused view does not keep the previous image
            // while the new one downloads.
            imageView.setImageResource(R.drawable.image_loading);
            ImageLoader.getInstance().displayImage(data, imageView);
        }
    }


    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Each tab checks the network, sets type, highlights itself, resets paging and the list, sets
     * the filter, restores its own sort and reloads. The sort icon opens a popup instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_qb:
                if (!NetworkUtils.isConnected(context)) {
                    App.toast("当前无网络，请联网后重试");
                } else {
                    type = 0;
                    // clearState greys all three tabs and hides all markers, so exactly one tab
                    // ends up highlighted.
                    clearState();
                    tvQb.setTextColor(context.getResources().getColor(R.color.index_color));
                    iv_1.setVisibility(View.VISIBLE);
                    pager.setFirstPage();
                    list.clear();
                    strSongOriginalChecked = "";
                    // Example: if the second tab was last sorted with option 1, index2 is 1 and
                    // orderby becomes "2" when that tab is picked again.
                    if (index == 0) {
                        strOrderby = "1";
                    } else if (index == 1) {
                        strOrderby = "2";
                    }
                    getRecommendSongList();
                }

                break;
            case R.id.tv_yc:
                if (!NetworkUtils.isConnected(context)) {
                    App.toast("当前无网络，请联网后重试");
                } else {
                    type = 1;
                    clearState();
                    tvYc.setTextColor(context.getResources().getColor(R.color.index_color));
                    iv_2.setVisibility(View.VISIBLE);
                    pager.setFirstPage();
                    list.clear();
                    strSongOriginalChecked = "1";
                    if (index2 == 0) {
                        strOrderby = "1";
                    } else if (index2 == 1) {
                        strOrderby = "2";
                    }
                    getRecommendSongList();
                }

                break;
            case R.id.tv_fc:
                if (!NetworkUtils.isConnected(context)) {
                    App.toast("当前无网络，请联网后重试");
                } else {
                    type = 2;
                    clearState();
                    tvFc.setTextColor(context.getResources().getColor(R.color.index_color));
                    iv_3.setVisibility(View.VISIBLE);
                    pager.setFirstPage();
                    list.clear();
                    strSongOriginalChecked = "0";
                    if (index3 == 0) {
                        strOrderby = "1";
                    } else if (index3 == 1) {
                        strOrderby = "2";
                    }
                    getRecommendSongList();
                }
                break;
            // The popup gets handler and a tag of "IndexFm" plus the current tab's sort index, so
            // it can reflect that tab's current choice.
            case R.id.iv_make:
                if (!NetworkUtils.isConnected(context)) {
                    App.toast("当前无网络，请联网后重试");
                } else {
                    if (type == 0) {
                        PopupUtil.showPopupWindow(context, ivMake, handler, 100, v, "IndexFm" + index);
                    } else if (type == 1) {
                        PopupUtil.showPopupWindow(context, ivMake, handler, 100, v, "IndexFm" + index2);
                    } else if (type == 2) {
                        PopupUtil.showPopupWindow(context, ivMake, handler, 100, v, "IndexFm" + index3);
                    }
                }

                break;
            default:
                break;
        }

    }

    /**
     * Receives the sort choice from the popup. Message 0 selects orderby "2", message 1 selects
     * "1"; either one stores the choice for the current tab and reloads from the first page.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Writes only the sort slot matching type, leaving the other tabs' choices
                // untouched.
                case 0:
                    if (type == 0) {
                        index = 1;
                    } else if (1 == type) {
                        index2 = 1;
                    } else if (2 == type) {
                        index3 = 1;
                    }
                    pager.setFirstPage();
                    list.clear();
                    strOrderby = "2";
                    getRecommendSongList();
                    break;
                case 1:
                    if (type == 0) {
                        index = 0;
                    } else if (1 == type) {
                        index2 = 0;
                    } else if (2 == type) {
                        index3 = 0;
                    }
                    pager.setFirstPage();
                    list.clear();
                    strOrderby = "1";
                    getRecommendSongList();
                    break;
            }
        }
    };

    BGARefreshLayout mRefreshLayout;

    @Override
    public void onResume() {
        super.onResume();
        // Restarts automatic turning every 5000 ms when the fragment returns, paired with
        // stopTurning in onPause.
        if (isOK && !isSingle) {
            convenientBanner.startTurning(5000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isOK && !isSingle) {
            convenientBanner.stopTurning();
        }

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Online: hides the offline view, shows the grid and reloads after one second. Offline:
        // the offline view is shown only when old items exist, and the spinner is always ended so
        // it does not hang.
        if (NetworkUtils.isConnected(context)) {
            mRefreshLayout.removeView(headerView1);
            fgv.setVisibility(View.VISIBLE);
            // The delayed work runs on the main thread through a Handler created here, so it can
            // touch views directly.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initAdv();
                    // The list is not cleared here; the song callback clears it when the first
                    // page comes back, so old items stay visible until then.
                    pager.setFirstPage();
                    getRecommendSongList();
                    if (isOK && !isSingle) {
                        convenientBanner.startTurning(3000);
                    }
                    // Ends the spinner right after the requests are sent, before their responses
                    // arrive.
                    mRefreshLayout.endRefreshing();
                }
            }, 1000);
        } else {
            // Hiding the grid when items exist keeps stale content from showing behind the offline
            // view.
            if (list.size() > 0) {
                fgv.setVisibility(View.INVISIBLE);
                mRefreshLayout.removeView(headerView1);
                mRefreshLayout.addView(headerView1);
                mRefreshLayout.endRefreshing();
            } else {
                mRefreshLayout.endRefreshing();
            }


        }

    }

    /**
     * Waits one second, then asks for the next page; getRecommendSongList itself toasts and stops
     * when the pager is on its last page.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getRecommendSongList();
                // Ends the loading indicator as soon as the request is sent, not when it
                // completes.
                mRefreshLayout.endLoadingMore();
            }
        }, 1000);
        // Returning true tells the refresh layout that loading more has begun here.
        return true;
    }

    /**
     * Puts all three tabs back in the unselected colour and hides every marker; callers then
     * highlight a single tab.
     */
    private void clearState() {
        tvQb.setTextColor(context.getResources().getColor(R.color.fm_mine_nickname));
        tvYc.setTextColor(context.getResources().getColor(R.color.fm_mine_nickname));
        tvFc.setTextColor(context.getResources().getColor(R.color.fm_mine_nickname));
        iv_1.setVisibility(View.INVISIBLE);
        iv_2.setVisibility(View.INVISIBLE);
        iv_3.setVisibility(View.INVISIBLE);
    }

    /**
     * Fetches one song by id, adding the user id when a user is signed in, then tries to play it
     * and opens PlayAc only when playMusicAll reports true.
     */
    private void getCurrentMusicInfo(String songId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("songId", songId);
        // userId is optional; without a signed-in user the request carries only songId.
        if (App.getInstance().getUser_2() != null) {
            map.put("userId", App.getInstance().getUser_2().userId);
        }
        UserManager.getInstance().getSongInfo(context, map, new ServiceCallback<CommonResult<SongEntity>>() {
            @Override
            public void done(int what, CommonResult<SongEntity> obj, String res) {
                if (obj.data != null) {
                    // Passes the single song with a null list, position 0 and -1, the last two as
                    // given here; a false result leaves the current screen in place.
                    if (MusicPlayer.playMusicAll(context, obj.data, null, 0, -1)) {
                        Intent intent = new Intent(context, PlayAc.class);
                        context.startActivity(intent);
                    }
                }
            }

            @Override
            public void error(String msg) {
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}

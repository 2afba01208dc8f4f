/*
 * Shows a paged grid of song sheets under a header holding an ad banner and two sort tabs, and
 * opens the right screen when an ad or a sheet is tapped. Views are built once in initView, which
 * either shows an offline placeholder or starts initData. Song sheets come from getSonglist, which
 * all refresh, load-more and tab paths share; it reads the shared pager, type and requestSeq
 * fields and appends into the list the adapter displays. Ads come separately from initAdv: one ad
 * is shown as a single sized image, several go into a looping view, and taps are dispatched by
 * their bindType.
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
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.adapter.OfficialGridFiveAdapter;
import com.bm.entity.AdvmentInfo;
import com.bm.entity.SongEntity;
import com.bm.entity.SongSheetEntity;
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
import com.garteren.widget.refresh.BGANormalRefreshViewHolder;
import com.garteren.widget.refresh.BGARefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class MusicListFiveFm extends LazyLoadFragment implements BGARefreshLayout.BGARefreshLayoutDelegate,
        View.OnClickListener, OnItemClickListener, AdapterView.OnItemClickListener {

    private Context context;
    GridViewWithHeaderAndFooter fgv;
    OfficialGridFiveAdapter officialGridAdapter;
    List<SongSheetEntity> list = new ArrayList<SongSheetEntity>();

    BGARefreshLayout mRefreshLayout;
    private boolean isOK = true;
    private boolean isSingle = true;
    ConvenientBanner convenientBanner;

    View headerView1;
    View headerView;

    /**
     * Sort mode sent to the server as "type": "1" after the tv_time tab is picked, "2" after
     * tv_hot.
     */
    String type = "1";
    /**
     * Incremented for every song-list request; a callback whose captured number no longer matches
     * was overtaken by a newer request and drops its result.
     */
    private int requestSeq = 0;
    private List<String> networkImages = new ArrayList<>(); // 网络图片地址
    /**
     * Ad image URLs handed to IndexUILoop; rebuilt with one entry per ad each time several ads
     * arrive.
     */
    private String[] images = {};
    private ImageView imgOne;
    private LinearLayout ll_topadv;
    private TextView tvTime;
    private TextView tvHot;

    /**
     * Single shared fragment returned by getInstance, so every caller gets the same view state and
     * list.
     */
    static MusicListFiveFm instance;

    @Override
    public int setContentView() {
        return R.layout.item_contribution_list_five;
    }

    @Override
    protected void initMView(View parentView) {
        context = getActivity();
        initView(parentView);
    }

    @Override
    protected void lazyLoad(View view) {
    }
    @Override
    protected void stopLoad() {
        Log.d("LazyLoadFragment", "Fragment3已经对用户不可见，可以停止加载数据");

    }

    /**
     * Creates the fragment on first call and returns that same object afterwards, whatever title
     * is passed.
     */
    public static MusicListFiveFm getInstance(String title) {
        if (null == instance) {
            instance = new MusicListFiveFm();
        }
        return instance;
    }

    /**
     * Inflates the header and the no-network view, attaches the header to the grid before the
     * adapter is set, and wires the pull-to-refresh delegate and click listeners. The adapter
     * wraps the same list object that getSonglist fills, so notifyDataSetChanged is all it takes
     * to redraw.
     */
    private void initView(View view) {
        headerView1 = View.inflate(context, R.layout.ac_not_msg_index, null);
        headerView = View.inflate(context, R.layout.item_contribution_list_five_header, null);
        ll_topadv = (LinearLayout) headerView.findViewById(R.id.ll_topadv);
        imgOne = (ImageView) headerView.findViewById(R.id.imgOne);
        tvTime = (TextView) headerView.findViewById(R.id.tv_time);
        tvHot = (TextView) headerView.findViewById(R.id.tv_hot);

        fgv = (GridViewWithHeaderAndFooter) view.findViewById(R.id.fgv);
        fgv.addHeaderView(headerView);
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.refreshloadmore);

        convenientBanner = (ConvenientBanner) headerView.findViewById(R.id.convenientBanner);
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setIsShowLoadingMoreView(true);// 设置是否显示上拉加载更多的视图
        mRefreshLayout.setPullDownRefreshEnable(true);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, true);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.bg_color);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

        tvTime.setOnClickListener(this);
        tvHot.setOnClickListener(this);

        officialGridAdapter = new OfficialGridFiveAdapter(context, list, "1");
        fgv.setAdapter(officialGridAdapter);
        fgv.setOnItemClickListener(this);
        // Offline, the no-network view is placed in the refresh layout and nothing is fetched;
        // online, it is taken out and the first page and the ads are requested.
        if (!NetworkUtils.isConnected(context)) {
            mRefreshLayout.addView(headerView1);
        } else {
            mRefreshLayout.removeView(headerView1);
            initData();
        }
    }

    /**
     * Resets paging before clearing and fetching, so the request asks for the first page rather
     * than continuing past what was loaded before.
     */
    public void initData() {
        pager.setFirstPage();
        list.clear();
        getSonglist();
        initAdv();
    }

    /**
     * Tracks the page that was last loaded and whether it was the last one; it is created with 20,
     * while requests ask for one less than Constant.pageSize.
     */
    public Pager pager = new Pager(20);

    int pageIndex = 1;

    /**
     * Requests the page after the current one for the active type, or only shows a toast when the
     * pager reports the last page was already reached.
     */
    public void getSonglist() {
        if (pager.isLastPage()) {
            App.toast("没有更多了!");
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("type", type);
            map.put("pageIndex", "" + pager.nextPageToStr());
            map.put("pageSize", "" + (Constant.pageSize - 1));
            final int seq = ++requestSeq;
            UserManager.getInstance().getSonglist(context, map, new ServiceCallback<CommonListResult<SongSheetEntity>>() {
                @Override
                public void done(int what, CommonListResult<SongSheetEntity> obj, String res) {
                    // Without this guard, a slow reply for the previous tab could land after a tab
                    // switch and mix the two sort orders in the list.
                    if (seq != requestSeq) {
                        return;
                    }
                    // A reply for the first page replaces the list instead of appending, which
                    // covers pull-to-refresh where the list is not cleared beforehand.
                    if (pager.nextPage() == 1) {
                        list.clear();
                    }
                    // Records the page as loaded together with how many items came back; a null
                    // data list counts as zero items.
                    pager.setCurrentPage(pager.nextPage(), obj.data == null ? 0 : obj.data.size());
                    if (obj.data != null && obj.data.size() > 0) {
                        list.addAll(obj.data);
                    }
                    officialGridAdapter.notifyDataSetChanged();
                }

                @Override
                public void error(String msg) {
                    MainAc.getInstance.dialogToast(msg);
                }
            });
        }

    }

    /**
     * Fetches the ads for fixed page and board ids and rebuilds the banner area; an empty or
     * missing list leaves it as it was, and request errors are ignored.
     */
    private void initAdv() {
        HashMap<String, String> map = new HashMap<>();
        map.put("pageId", "12");
        map.put("boardId", "12");
        UserManager.getInstance().getAdvertList(context, map, new ServiceCallback<CommonListResult<AdvmentInfo>>() {
            @Override
            public void done(int what, final CommonListResult<AdvmentInfo> obj, String res) {
                if (obj.data != null && obj.data.size() > 0) {
                    if (obj.data.size() == 1) {
                        imgOne.setVisibility(View.VISIBLE);
                        ll_topadv.setVisibility(View.GONE);
                        int w = App.getInstance().getScreenWidth();
                        // Sizes the single ad to full screen width at a 750:276 ratio with integer
                        // division, e.g. width 1080 gives 1080 * 276 / 750 = 397 pixels high.
                        int h = w * 276 / 750;
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imgOne.getLayoutParams();
                        layoutParams.width = w;
                        layoutParams.height = h;
                        imgOne.setLayoutParams(layoutParams);
                        ImageLoader.getInstance().displayImage(obj.data.get(0).attachmentFilepath, imgOne, App.getInstance().getSongImageOptions());
                        // The listener keeps the reply's ad list, so a tap acts on the first ad of
                        // this response; other bindType values, or a type whose target field is
                        // empty, do nothing.
                        imgOne.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(obj.data.get(0).bindType)) {
                                    if ("1".equals(obj.data.get(0).bindType) && !TextUtils.isEmpty(obj.data.get(0).bindSource)) {//网页
                                        Intent intent = new Intent(context, HCommWebAc.class);
                                        intent.putExtra("title", obj.data.get(0).title);
                                        intent.putExtra("url", "" + obj.data.get(0).bindSource);
                                        context.startActivity(intent);
                                    } else if ("5".equals(obj.data.get(0).bindType) && !TextUtils.isEmpty(obj.data.get(0).songId)) { // 歌曲
                                        getCurrentMusicInfo(obj.data.get(0).songId);
                                    } else if ("6".equals(obj.data.get(0).bindType) && !TextUtils.isEmpty(obj.data.get(0).songlistId)) { // 歌单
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
                        ll_topadv.setVisibility(View.VISIBLE);
                        images = new String[obj.data.size()];
                        for (int i = 0; i < obj.data.size(); i++) {
                            images[i] = obj.data.get(i).attachmentFilepath;
                        }
                        // Old loop content is cleared so each reload builds exactly one set of ad
                        // images.
                        ll_topadv.removeAllViews();
                        // IndexUILoop is given the same 276 by 750 ratio; tap handling mirrors the
                        // single-ad case, using arg1 of the message as the index into this reply's
                        // ad list.
                        new IndexUILoop(0, 276, 750, images, context, ll_topadv, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                int pos = msg.arg1;
                                if (!TextUtils.isEmpty(obj.data.get(pos).bindType)) {
                                    if ("1".equals(obj.data.get(pos).bindType) && !TextUtils.isEmpty(obj.data.get(pos).bindSource)) {//网页
                                        Intent intent = new Intent(context, HCommWebAc.class);
                                        intent.putExtra("title", obj.data.get(pos).title);
                                        intent.putExtra("url", "" + obj.data.get(pos).bindSource);
                                        context.startActivity(intent);
                                    } else if ("5".equals(obj.data.get(pos).bindType) && !TextUtils.isEmpty(obj.data.get(pos).songId)) { // 歌曲
                                        getCurrentMusicInfo(obj.data.get(pos).songId);
                                    } else if ("6".equals(obj.data.get(pos).bindType) && !TextUtils.isEmpty(obj.data.get(pos).songlistId)) { // 歌单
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

    @Override
    public void onItemClick(int position) {

    }

    /**
     * Both tabs check the network first, then swap highlight styles, set type and restart from the
     * first page with an empty list. The newer request number makes any reply still in flight for
     * the old tab be ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_time:
                if (!NetworkUtils.isConnected(context)) {
                    App.toast("当前无网络，请联网后重试");
                    return;
                }
                tvTime.setTextColor(context.getResources().getColor(R.color.white));
                tvTime.setBackgroundResource(R.drawable.shape_corner_indx);
                tvHot.setTextColor(context.getResources().getColor(R.color.fm_mine_nickname));
                tvHot.setBackgroundResource(0);
                type = "1";
                pager.setFirstPage();
                list.clear();
                getSonglist();
                break;
            case R.id.tv_hot:
                if (!NetworkUtils.isConnected(context)) {
                    App.toast("当前无网络，请联网后重试");
                    return;
                }
                tvTime.setTextColor(context.getResources().getColor(R.color.fm_mine_nickname));
                tvTime.setBackgroundResource(0);
                tvHot.setTextColor(context.getResources().getColor(R.color.white));
                tvHot.setBackgroundResource(R.drawable.shape_corner_indx);
                type = "2";
                pager.setFirstPage();
                list.clear();
                getSonglist();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(context, SongListAc.class);
        if (App.getInstance().getUser_2() != null && App.getInstance().getUser_2().userId.equals(list.get(position).userId)) {
            intent.putExtra("pageTag", "MySongAc");
        } else {
            intent.putExtra("pageTag", "MusicListFiveFm");
        }
        intent.putExtra("songlistId", list.get(position).songlistId);
        context.startActivity(intent);
    }

    /**
     * Banner auto-turning is started or stopped only when isOK is true and isSingle is false; with
     * the initial values it does neither.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 开始自动翻页
        if (isOK) {
            if (!isSingle) {
                convenientBanner.startTurning(5000);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 停止翻页
        if (isOK) {
            if (!isSingle) {
                convenientBanner.stopTurning();
            }
        }
    }

    /**
     * Online, the placeholder is taken away and after a one-second delay the ads and the first
     * page are requested again; endRefreshing runs right after the requests are sent, not when
     * they answer.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        if (NetworkUtils.isConnected(context)) {
            mRefreshLayout.removeView(headerView1);
            fgv.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initAdv();
                    pager.setFirstPage();
                    getSonglist();
                    if (isOK) {
                        if (!isSingle) {
                            convenientBanner.startTurning(3000);
                        }
                    }
                    mRefreshLayout.endRefreshing();
                }
            }, 1000);
        } else {
            // With data shown, the grid is hidden and the placeholder is put on top; removing it
            // before adding keeps addView from failing when the view already has this parent. With
            // an empty list the spinner simply stops.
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
     * Waits one second, asks for the next page through the shared pager, and stops the loading
     * indicator straight away; returning true tells the layout more loading is under way.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getSonglist();
                mRefreshLayout.endLoadingMore();
            }
        }, 1000);
        return true;
    }

    /**
     * Loads full song details, adding the userId only when a user is logged in; the player screen
     * opens only when MusicPlayer.playMusicAll reports success, and failures are ignored.
     */
    private void getCurrentMusicInfo(String songId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("songId", songId);
        if (App.getInstance().getUser_2() != null) {
            map.put("userId", App.getInstance().getUser_2().userId);
        }
        UserManager.getInstance().getSongInfo(context, map, new ServiceCallback<CommonResult<SongEntity>>() {
            @Override
            public void done(int what, CommonResult<SongEntity> obj, String res) {
                if (obj.data != null) {
                    if (MusicPlayer.playMusicAll(context, obj.data, null, 0, -1)) {
                        Intent intent = new Intent(context, PlayAc.class);
                        context.startActivity(intent);
                    }
                }
            }

            @Override
            public void error(String ero) {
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

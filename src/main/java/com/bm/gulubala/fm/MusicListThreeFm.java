/*
 * Shows a pull-to-refresh grid of recommended songs from category 5, with an advert header and a
 * filter bar that switches between all, original and cover songs, each sortable by popularity or
 * newest. Setup runs initMView, then initView, then initData, which starts the song request and
 * the advert request together. Tab clicks, the sort popup's handler, pull-to-refresh and load-more
 * all change the shared fields (strSongOriginalChecked, strOrderby, pager, list) and then call
 * getRecommendSongList. That method tags each request with requestSeq, so only the newest response
 * may touch list. Advert taps are routed by bindType to a web page, song playback or a song list
 * screen.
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
import com.bm.base.adapter.OfficialGridAdapter;
import com.bm.entity.AdvmentInfo;
import com.bm.entity.SongEntity;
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
 * The fragment is its own delegate for BGARefreshLayout refresh and load-more, for the banner and
 * grid item clicks, and for the filter bar clicks.
 */
@SuppressLint("NewApi")
public class MusicListThreeFm extends LazyLoadFragment implements BGARefreshLayout.BGARefreshLayoutDelegate, OnItemClickListener, View.OnClickListener, android.widget.AdapterView.OnItemClickListener {

    /**
     * getInstance hands out this single shared fragment, so every caller gets the same instance
     * and the same filter and page state.
     */
    static MusicListThreeFm instance;

    BGARefreshLayout mRefreshLayout;
    GridViewWithHeaderAndFooter fgv;
    /**
     * Backing list for officialGridAdapter, which receives this same object, so it is changed in
     * place and then followed by notifyDataSetChanged.
     */
    List<SongEntity> list = new ArrayList<SongEntity>();
    OfficialGridAdapter officialGridAdapter;
    /**
     * convenientBanner auto-turning starts or stops only when isOK is true and isSingle is false
     * (onResume, onPause and the refresh runnable).
     */
    private boolean isOK = true;
    private boolean isSingle = true;

    View headerView;
    View headerView1;
    private Context context;
    private TextView tvQb;
    private TextView tvYc;
    private TextView tvFc;
    private ImageView iv_1;
    private ImageView iv_2;
    private ImageView iv_3;
    private ImageView ivMake;

    ConvenientBanner convenientBanner;
    private Handler mHandler = new Handler();
    private List<String> networkImages = new ArrayList<>();

    /**
     * Sent as songOriginalChecked: "" for the all tab, "1" for the original tab, "0" for the cover
     * tab.
     */
    String strSongOriginalChecked = "";//0翻唱1原唱
    String strOrderby = "1";//1热度2最新
    int pageIndex = 1;
    /**
     * setFirstPage is called before every new query, so the next request asks for the first page
     * again.
     */
    public Pager pager = new Pager(21);

    private LinearLayout ll_topadv;
    private ImageView imgOne;
    /**
     * Advert image paths in the same order as the advert list, so a carousel position maps back to
     * obj.data.
     */
    private String[] images=new String[0];
    /**
     * index, index2 and index3 hold the sort choice (0 popularity, 1 newest) for the all, original
     * and cover tabs, so switching back to a tab restores its own order.
     */
    private int index = 0;
    private int index2 = 0;
    private int index3 = 0;
    /**
     * Selected tab: 0 all, 1 original, 2 cover. It picks which of index, index2 or index3 the
     * popup and handler read and write.
     */
    private int type = 0;
    /**
     * Incremented for each song request, so a callback can tell whether a newer request was sent
     * after it.
     */
    private int requestSeq = 0;

    @Override
    public int setContentView() {
        return R.layout.item_contribution_list_two;
    }

    @Override
    protected void initMView(View view) {
        // The context must be set before initView, which inflates the headers and reads resources
        // with it.
        context = getActivity();
        initView(view);
    }

    /**
     * Loading does not wait for visibility, because initView already starts both requests.
     */
    @Override
    protected void lazyLoad(View view) {

    }

    @Override
    protected void stopLoad() {
        Log.d("LazyLoadFragment", "Fragment3已经对用户不可见，可以停止加载数据");
    }


    /**
     * The title argument is not used, and the fragment is created only on the first call.
     */
    public static MusicListThreeFm getInstance(String title) {
        if (null == instance) {
            instance = new MusicListThreeFm();
        }
        return instance;
    }

    private void initView(View view) {
        // headerView1 is the no-network placeholder. It is added to mRefreshLayout, not to the
        // grid, and only while offline.
        headerView1 = View.inflate(context, R.layout.ac_not_msg_index, null);
        headerView = View.inflate(context, R.layout.item_contribution_list_two_header, null);
        ll_topadv=(LinearLayout)headerView.findViewById(R.id.ll_topadv);
        imgOne=(ImageView)headerView.findViewById(R.id.imgOne);
        iv_1=(ImageView)headerView.findViewById(R.id.iv_1);
        iv_2=(ImageView)headerView.findViewById(R.id.iv_2);
        iv_3=(ImageView)headerView.findViewById(R.id.iv_3);
        tvQb=(TextView)headerView.findViewById(R.id.tv_qb);
        tvYc=(TextView)headerView.findViewById(R.id.tv_yc);
        tvFc=(TextView)headerView.findViewById(R.id.tv_fc);
        ivMake=(ImageView)headerView.findViewById(R.id.iv_make);

        fgv = (GridViewWithHeaderAndFooter) view.findViewById(R.id.fgv);

        // The header is attached here, before setAdapter below, so the advert area and filter bar
        // scroll with the grid as its top row.
        fgv.addHeaderView(headerView);
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.refreshloadmore);
        // 为BGARefreshLayout 设置代理
        convenientBanner = (ConvenientBanner) headerView.findViewById(R.id.convenientBanner);
        // The delegate receives onBGARefreshLayoutBeginRefreshing and
        // onBGARefreshLayoutBeginLoadingMore.
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setIsShowLoadingMoreView(true);
        mRefreshLayout.setPullDownRefreshEnable(true);
        // 设置下拉刷新和上拉加载更多的风格
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, true);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.bg_color);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

        tvQb.setOnClickListener(this);
        tvYc.setOnClickListener(this);
        tvFc.setOnClickListener(this);
        ivMake.setOnClickListener(this);


        // The adapter is given the fragment's own list, so later clear and addAll calls on list
        // are what the grid shows.
        officialGridAdapter = new OfficialGridAdapter(context, list, "0");
        fgv.setAdapter(officialGridAdapter);
        fgv.setOnItemClickListener(this);
        initData();
    }

    /**
     * Resets paging and empties the grid before the first song request, then loads the adverts.
     */
    public void initData() {
        //推荐歌曲数据
        pager.setFirstPage();
        list.clear();
        getRecommendSongList();
        //轮播图
        initAdv();


    }

    //获取热门推荐列表
    public void getRecommendSongList() {
        // Once the pager reports its last page, load-more only shows a "no more" toast and sends
        // nothing.
        if (pager.isLastPage()) {
            App.toast("没有更多了!");
            return;
        }
        // The placeholder is removed before it is added again, because addView fails for a view
        // that already has a parent. Repeated offline calls therefore never stack it.
        if (!NetworkUtils.isConnected(context)) {
            mRefreshLayout.removeView(headerView1);
            mRefreshLayout.addView(headerView1);
        } else {
            mRefreshLayout.removeView(headerView1);
        }
        // Example: a tab click sends request A with seq 1, then a sort change sends request B with
        // seq 2. When A's response arrives, 1 != 2, so it is dropped and cannot mix old rows into
        // B's results.
        final int seq = ++requestSeq;
        HashMap<String, String> map = new HashMap<>();
        map.put("recommendCategoryId", 5 + "");
        map.put("songOriginalChecked", strSongOriginalChecked);
        map.put("orderby", strOrderby);
        // The page number comes from the pager, so a load-more after page 1 asks for the next page
        // and a reset asks for the first page again.
        map.put("pageIndex", pager.nextPageToStr() + "");
        map.put("pageSize", Constant.pageSize + "");

        UserManager.getInstance().getRecommendSongList(context, map, new ServiceCallback<CommonListResult<SongEntity>>() {
            @Override
            public void done(int what, CommonListResult<SongEntity> obj, String res) {
                if (seq != requestSeq) {
                    return;
                }
                // Refresh resets the pager without clearing list, so old rows stay visible until
                // the first page arrives. The list is then emptied here before the new rows go in.
                if (pager.nextPage() == 1) {//加载第一页的时候清空集合
                    list.clear();
                }
                // Records the loaded page and its item count in the pager, with a null data list
                // counted as zero. getRecommendSongList checks the pager with isLastPage on its
                // next call.
                pager.setCurrentPage(pager.nextPage(), obj.data == null ? 0 : obj.data.size());//加载完一页之后调用
                if (obj.data != null && obj.data.size() > 0) {
                    list.addAll(obj.data);
                }
                officialGridAdapter.notifyDataSetChanged();
            }

            // Failures are ignored, so list, pager and the grid keep their current contents.
            @Override
            public void error(String msg) {
            }
        });

    }

    //广告信息
    private void initAdv() {
        // pageId and boardId are both fixed at "10" to select which advert slot to fetch. An empty
        // or null result leaves the header unchanged.
        HashMap<String, String> map = new HashMap<>();
        map.put("pageId", "10");
        map.put("boardId", "10");
        UserManager.getInstance().getAdvertList(context, map, new ServiceCallback<CommonListResult<AdvmentInfo>>() {
            @Override
            public void done(int what, final CommonListResult<AdvmentInfo> obj, String res) {
                if (obj.data != null && obj.data.size() > 0) {
                    // Exactly one advert is shown as a static image. Two or more are handed to
                    // IndexUILoop as a carousel.
                    if(obj.data.size()==1){
                        imgOne.setVisibility(View.VISIBLE);
                        ll_topadv.setVisibility(View.GONE);
                        int w= App.getInstance().getScreenWidth();
                        // The height keeps a 276:750 ratio. Example: w = 1080 gives 1080*276/750 =
                        // 397, with the integer division dropping the .44.
                        int h=w*276/750;
                        // The cast assumes imgOne sits directly in a FrameLayout in
                        // item_contribution_list_two_header.
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imgOne.getLayoutParams();
                        layoutParams.width=w;
                        layoutParams.height=h;
                        imgOne.setLayoutParams(layoutParams);
                    ImageLoader.getInstance().displayImage(obj.data.get(0).attachmentFilepath, imgOne, App.getInstance().getHeadImageOptions());
                        // Tap routing by bindType: "1" opens HCommWebAc with bindSource as url,
                        // "5" fetches and plays songId, and "6" opens SongListAc for songlistId.
                        // Any other type, or a missing target, does nothing.
                        imgOne.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(obj.data.get(0).bindType)) {
                                    if ("1".equals(obj.data.get(0).bindType) && !TextUtils.isEmpty(obj.data.get(0).bindSource)) {
                                        Intent intent = new Intent(context, HCommWebAc.class);
                                        intent.putExtra("title", obj.data.get(0).title);
                                        intent.putExtra("url", obj.data.get(0).bindSource + "");
                                        intent.putExtra("advmentInfo", (Serializable) obj.data.get(0));
                                        context.startActivity(intent);
                                    } else if ("5".equals(obj.data.get(0).bindType) && !TextUtils.isEmpty(obj.data.get(0).songId)) {
                                        getCurrentMusicInfo(obj.data.get(0).songId);
                                    } else if ("6".equals(obj.data.get(0).bindType)&& !TextUtils.isEmpty(obj.data.get(0).songlistId)) {
                                        Intent intent = new Intent(context, SongListAc.class);
                                        // The pageTag value "MusicListFiveFm" is passed to
                                        // SongListAc as it stands.
                                        intent.putExtra("pageTag", "MusicListFiveFm");
                                        intent.putExtra("songlistId", obj.data.get(0).songlistId);
                                        context.startActivity(intent);
                                    }
                                }
                            }
                        });

                    }else{
                        imgOne.setVisibility(View.GONE);
                        ll_topadv.setVisibility(View.VISIBLE);
                        images = new String[obj.data.size()];
                        for (int i = 0; i < obj.data.size(); i++) {
                            images[i] = obj.data.get(i).attachmentFilepath;
                        }
                        // Clearing first means a repeated refresh replaces the carousel instead of
                        // adding a second one.
                        ll_topadv.removeAllViews();
                        // The same 276 and 750 values as the single-image height are passed here.
                        // The handler receives the tapped position in msg.arg1.
                        new IndexUILoop(0, 276, 750, images, context, ll_topadv, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // pos indexes obj.data directly, which works because images was
                                // filled in the same order.
                                int pos = msg.arg1;
                                if (!TextUtils.isEmpty(obj.data.get(pos).bindType)) {
                                    if ("1".equals(obj.data.get(pos).bindType) && !TextUtils.isEmpty(obj.data.get(pos).bindSource)) {
                                        Intent intent = new Intent(context, HCommWebAc.class);
                                        intent.putExtra("title", obj.data.get(pos).title);
                                        intent.putExtra("url", obj.data.get(pos).bindSource + "");
                                        intent.putExtra("advmentInfo", (Serializable) obj.data.get(pos));
                                        context.startActivity(intent);
                                    } else if ("5".equals(obj.data.get(pos).bindType) && !TextUtils.isEmpty(obj.data.get(pos).songId)) {
                                        getCurrentMusicInfo(obj.data.get(pos).songId);
                                    } else if ("6".equals(obj.data.get(pos).bindType)&& !TextUtils.isEmpty(obj.data.get(pos).songlistId)) {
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
     * Banner item clicks do nothing here, because advert taps go through imgOne or the IndexUILoop
     * handler.
     */
    @Override
    public void onItemClick(int position) {

    }

    /**
     * Grid item taps are not handled in this fragment.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
        // Each tab case checks the network, highlights its tab, resets the pager and list, sets
        // its filter and restores its saved sort. Example: the cover tab with index3 == 1 sends
        // songOriginalChecked "0" and orderby "2".
        switch (v.getId()) {
            case R.id.tv_qb://全部
                // While offline the tab click only shows a toast, and the current selection and
                // data are kept.
                if (!NetworkUtils.isConnected(context)) {
                    App.toast("当前无网络，请联网后重试");
                } else {
                    type = 0;
                    clearState();
                    tvQb.setTextColor(context.getResources().getColor(R.color.index_color));
                    iv_1.setVisibility(View.VISIBLE);
                    pager.setFirstPage();
                    list.clear();
                  strSongOriginalChecked = "";//0翻唱1原唱
                  if (index == 0) {
                     strOrderby = "1";
                  } else if (index == 1) {
                      strOrderby = "2";
                  }
                    getRecommendSongList();
                }
                break;
            case R.id.tv_yc://原唱
                if (!NetworkUtils.isConnected(context)) {
                    App.toast("当前无网络，请联网后重试");
                } else {
                    type = 1;
                    clearState();
                    tvYc.setTextColor(context.getResources().getColor(R.color.index_color));
                    iv_2.setVisibility(View.VISIBLE);
                    pager.setFirstPage();
                    list.clear();
                  strSongOriginalChecked = "1";//0翻唱1原唱
                    if (index2 == 0) {
                     strOrderby = "1";
                   } else if (index2 == 1) {
                      strOrderby = "2";
                   }
                    getRecommendSongList();
                }
                break;
            case R.id.tv_fc://翻唱
                if (!NetworkUtils.isConnected(context)) {
                    App.toast("当前无网络，请联网后重试");
                } else {
                    type = 2;
                    clearState();
                    tvFc.setTextColor(context.getResources().getColor(R.color.index_color));
                    iv_3.setVisibility(View.VISIBLE);
                    pager.setFirstPage();
                    list.clear();
                  strSongOriginalChecked = "0";//0翻唱1原唱
                  if (index3 == 0) {
                      strOrderby = "1";
                  } else if (index3 == 1) {
                      strOrderby = "2";
                  }
                    getRecommendSongList();
                }
                break;
            case R.id.iv_make://筛选
                if (!NetworkUtils.isConnected(context)) {
                    App.toast("当前无网络，请联网后重试");
                } else {
                    if (type == 0) {
                        // The popup reports back through handler. Its tag carries the current
                        // tab's sort, for example "IndexFm1" when newest is selected.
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
     * What 0 means sort by newest and what 1 means sort by popularity. The choice is stored for
     * the current tab only, and the first page is reloaded with the new orderby.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://最新排序
                    if (type == 0) {
                        index = 1;
                    } else if (1 == type) {
                        index2 = 1;
                    } else if (2 == type) {
                        index3 = 1;
                    }
                    // Both are reset because the new order invalidates all pages already loaded.
                    pager.setFirstPage();
                    list.clear();
                    strOrderby = "2";//1热度2最新
                    getRecommendSongList();

                    break;
                case 1://热度排序
                    if (type == 0) {
                        index = 0;
                    } else if (1 == type) {
                        index2 = 0;
                    } else if (2 == type) {
                        index3 = 0;
                    }
                    pager.setFirstPage();
                    list.clear();
                    strOrderby = "1";//1热度2最新
                    getRecommendSongList();


                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Restarts banner auto-turning every 5000 ms when the fragment becomes visible again,
        // under the isOK and isSingle gate.
        if (isOK) {
            if (!isSingle) {
                //开始自动翻页
                convenientBanner.startTurning(5000);
            }
        }
    }

    @Override
    public void onPause() {
        // Stops the banner turning while the fragment is paused, under the same gate as onResume.
        super.onPause();
        if (isOK) {
            if (!isSingle) {
                //停止自动翻页
                convenientBanner.stopTurning();
            }
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // While offline, a grid with rows is hidden behind the placeholder. With no rows, the
        // spinner is just stopped, and either way endRefreshing releases the pull-down state.
        if (!NetworkUtils.isConnected(context)) {
            if (list.size() > 0) {
                fgv.setVisibility(View.INVISIBLE);
                mRefreshLayout.removeView(headerView1);
                mRefreshLayout.addView(headerView1);
                mRefreshLayout.endRefreshing();
            } else {
                mRefreshLayout.endRefreshing();
            }
        } else {
            mRefreshLayout.removeView(headerView1);
            fgv.setVisibility(View.VISIBLE);
            // After a 1000 ms delay, the adverts and the first page are requested again.
            // endRefreshing runs right after the requests are sent, not when they complete, and
            // list is cleared later by the page-1 callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initAdv();
                    pager.setFirstPage();
                    getRecommendSongList();
                    if (isOK) {
                        if (!isSingle) {
                            //开始自动翻页
                            convenientBanner.startTurning(3000);
                        }
                    }
                    mRefreshLayout.endRefreshing();
                }
            }, 1000);
        }


    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Sends the next-page request after 1000 ms and ends the loading-more state right away. It
        // returns true in every case, even on the last page, where getRecommendSongList only shows
        // the toast.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getRecommendSongList();
                mRefreshLayout.endLoadingMore();
            }
        }, 1000);
        return true;
    }

    /**
     * Greys out all three tabs and hides every indicator, so the caller can highlight just the
     * selected tab.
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
     * userId is added only when a user is logged in. PlayAc opens only when
     * MusicPlayer.playMusicAll accepts the fetched song and returns true, and a null song does
     * nothing.
     */
    private void getCurrentMusicInfo(String songId){
        HashMap<String, String> map = new HashMap<>();
        map.put("songId", songId);
        if(App.getInstance().getUser_2()!=null){
            map.put("userId", App.getInstance().getUser_2().userId);
        }
        UserManager.getInstance().getSongInfo(context, map, new ServiceCallback<CommonResult<SongEntity>>() {
            @Override
            public void done(int what, CommonResult<SongEntity> obj, String res) {
                if (null != obj.data) {
                    if(MusicPlayer.playMusicAll(context,obj.data, null, 0 , -1)){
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

    /**
     * No state is written to the bundle, so a recreated fragment starts again from the field
     * defaults.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}

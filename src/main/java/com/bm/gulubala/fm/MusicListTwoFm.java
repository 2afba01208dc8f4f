/*
 * Shows a header of ads and three filter tabs above a paged grid of recommended songs, and reloads
 * the grid as the user switches tabs, changes the sort order, pulls to refresh or scrolls for
 * more. Loading starts at initMView, which goes to initView, then initData, which calls both
 * getRecommendSongList and initAdv. The tabs, the sort popup handler and the refresh callbacks all
 * change the same shared state: list, pager, strSongOriginalChecked, strOrderby, type and the
 * three index flags. Each then resets the pager and calls getRecommendSongList again. requestSeq
 * ensures that only the newest song response changes the grid.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 投稿
 * 
 */
@SuppressLint("NewApi")
public class MusicListTwoFm extends LazyLoadFragment implements BGARefreshLayout.BGARefreshLayoutDelegate ,
		OnItemClickListener, View.OnClickListener, AdapterView.OnItemClickListener{
	/**
	 * Set from getActivity() in initMView and used for every inflate, network check, color lookup
	 * and Intent, so no view work can run before initMView.
	 */
	private Context context;
	GridViewWithHeaderAndFooter fgv;
	View headerView;
	View headerView1;
	OfficialGridAdapter officialGridAdapter;
	/**
	 * The same list object is passed to OfficialGridAdapter, so it is cleared and appended in
	 * place and the grid is refreshed with notifyDataSetChanged.
	 */
	List<SongEntity> list = new ArrayList<SongEntity>();
	/**
	 * Together with isSingle, this gates banner turning: turning starts or stops only when isOK is
	 * true and isSingle is false.
	 */
	private boolean isOK = true;
	BGARefreshLayout mRefreshLayout;
	ConvenientBanner convenientBanner;
	private boolean isSingle = true;
	private Handler mHandler = new Handler();
	private List<String> networkImages=new ArrayList<String>();
	//顶部广告
	private LinearLayout ll_topadv;
	private ImageView imgOne;

	private ImageView iv_1;

	private TextView tvQb;
	private TextView tvYc;
	private TextView tvFc;
	private ImageView ivMake;

	private ImageView iv_2;
	private ImageView iv_3;

	/**
	 * Sent as songOriginalChecked: "" for the tv_qb tab, "1" for tv_yc and "0" for tv_fc.
	 */
	String strSongOriginalChecked="";
	/**
	 * Sent as orderby, and only ever "1" or "2", taken from the current tab's index flag or from a
	 * popup message.
	 */
	String strOrderby="1";
	public Pager pager=new Pager(21);
	private String[] images={};
	/**
	 * index, index2 and index3 hold the sort choice for tabs 0, 1 and 2: 0 means orderby "1" and 1
	 * means orderby "2", so each tab restores its own order when selected again.
	 */
	private int index=0;
	private int index2=0;
	private int index3=0;
	/**
	 * Current tab (0 tv_qb, 1 tv_yc, 2 tv_fc), which picks the index flag that handler writes and
	 * that iv_make passes to the popup.
	 */
	private int type=0;
	/**
	 * Incremented on every request; a callback whose captured seq no longer matches is dropped,
	 * e.g. tapping tv_yc (seq 5) then tv_fc (seq 6) discards the tv_yc reply.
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
		Log.d("LazyLoadFragment","Fragment3已经对用户不可见，可以停止加载数据");
	}

	public MusicListTwoFm() {
	}



	/**
	 * Passed to the sort popup: what 0 sets orderby "2" and the current tab's flag to 1, what 1
	 * sets orderby "1" and the flag to 0; both clear the list and reload from the first page.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if(type==0){
						index=1;
					}else if(1==type){
						index2=1;
					}else if(2==type){
						index3=1;
					}
					pager.setFirstPage();
					list.clear();
					strOrderby="2";
					getRecommendSongList();
					break;
				case 1:
					pager.setFirstPage();
					list.clear();
					strOrderby="1";
					getRecommendSongList();
					if(type==0){
						index=0;
					}else if(1==type){
						index2=0;
					}else if(2==type){
						index3=0;
					}
					break;
			}

		}
	};
    /**
     * Created lazily on the first getInstance call; every later call returns that same fragment
     * whatever title is passed.
     */
    static MusicListTwoFm instance;
    public static MusicListTwoFm getInstance(String title){
        if(instance==null){
            instance=new MusicListTwoFm();
        }
        return instance;
    }

	/**
	 * Inflates and binds the header, wires refresh and click callbacks, then calls initData last
	 * so that every view the callbacks touch already exists.
	 */
	private void initView(View view) {

		headerView1 = View.inflate(context, R.layout.ac_not_msg_index, null);
		headerView = View.inflate(context, R.layout.item_contribution_list_two_header, null);

		ll_topadv = (LinearLayout)headerView.findViewById(R.id.ll_topadv);

		imgOne = (ImageView) headerView.findViewById(R.id.imgOne);/*横幅广告*/

		iv_1 = (ImageView) headerView.findViewById(R.id.iv_1);
		iv_2 = (ImageView) headerView.findViewById(R.id.iv_2);
		iv_3 = (ImageView) headerView.findViewById(R.id.iv_3);

		tvQb = (TextView) headerView.findViewById(R.id.tv_qb);
		tvYc = (TextView) headerView.findViewById(R.id.tv_yc);
		tvFc = (TextView) headerView.findViewById(R.id.tv_fc);
		ivMake = (ImageView) headerView.findViewById(R.id.iv_make);
		fgv = (GridViewWithHeaderAndFooter) view.findViewById(R.id.fgv);
		// The header is added to the grid before setAdapter is called.
		fgv.addHeaderView(headerView);

		mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.refreshloadmore);
		convenientBanner = (ConvenientBanner) headerView.findViewById(R.id.convenientBanner);
		mRefreshLayout.setDelegate(this);
		mRefreshLayout.setIsShowLoadingMoreView(true);// 上拉加载更多
		mRefreshLayout.setPullDownRefreshEnable(true);// 下拉刷新
		BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, true);
		refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.bg_color);//刷新背景颜色
		mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

		tvQb.setOnClickListener(this);
		tvYc.setOnClickListener(this);
		tvFc.setOnClickListener(this);
		ivMake.setOnClickListener(this);

		// The "0" argument and the shared list go to the adapter unchanged.
		officialGridAdapter = new OfficialGridAdapter(context, list, "0");
		fgv.setAdapter(officialGridAdapter);
		fgv.setOnItemClickListener(this);
		initData();
	}

	/**
	 * Resets paging and the list before the first song request, then requests the ads separately;
	 * the two responses can arrive in either order.
	 */
	public void initData(){
		pager.setFirstPage();
		list.clear();
		getRecommendSongList();
		/*获取广告*/
		initAdv();
	}

	public void getRecommendSongList() {
		// Once the pager reports the last page, load-more shows a toast and sends nothing.
		if(pager.isLastPage()){
			App.toast("没有更多了!");
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("recommendCategoryId", "4");
		map.put("songOriginalChecked", strSongOriginalChecked);
		map.put("orderby",strOrderby);
		map.put("pageIndex", ""+pager.nextPageToStr());
		map.put("pageSize", ""+Constant.pageSize);

		// headerView1 is removed before it is added again so the refresh layout never holds two
		// copies; the request is still sent when offline.
		if (!NetworkUtils.isConnected(context)) {
			mRefreshLayout.removeView(headerView1);
			mRefreshLayout.addView(headerView1);
		}else{
			mRefreshLayout.removeView(headerView1);
		}
		// Captured per request so the callback can compare it with the latest requestSeq.
		final int seq = ++requestSeq;
		UserManager.getInstance().getRecommendSongList(context, map, new ServiceCallback<CommonListResult<SongEntity>>() {
					@Override
					public void done(int what, CommonListResult<SongEntity> obj, String res) {
						if (seq != requestSeq) {
							return;
						}
						// When the page just loaded is the first one, the list is cleared here
						// too, so a first-page reply replaces the items instead of appending to
						// them (pull-to-refresh relies on this).
						if(pager.nextPage()==1){
							list.clear();
						}
						// nextPage() is read before setCurrentPage updates it; a null data field
						// counts as 0 items.
						pager.setCurrentPage(pager.nextPage(),obj.data == null ? 0 : obj.data.size());

						// An empty or null result adds nothing, but the adapter is still notified.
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
	/**
	 * 获取广告
	 */
	private void initAdv() {
		// Requests ads for pageId 9 and boardId 9: one ad shows as a static image in imgOne, two
		// or more go into an IndexUILoop in ll_topadv, and none leaves both views as they were.
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("pageId", "9");
		map.put("boardId", "9");
		UserManager.getInstance().getAdvertList(context,map,new ServiceCallback<CommonListResult<AdvmentInfo>>() {
			@Override
			public void done(int what, final CommonListResult<AdvmentInfo> obj, String res){
				if(obj.data != null && obj.data.size()>0){
					// Single-ad path: the static image replaces the looping area.
					if(obj.data.size()==1){
						imgOne.setVisibility(View.VISIBLE);
						ll_topadv.setVisibility(View.GONE);

						int w= App.getInstance().getScreenWidth();// 宽度
						// The height keeps a 276:750 ratio to the screen width; for a width of
						// 1080, 1080*276/750 = 397 after integer division.
						int h=w*276/750;// 高度
						// The cast requires imgOne's parent to be a FrameLayout.
						FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imgOne.getLayoutParams();
						layoutParams.width=w;
						layoutParams.height=h;
						imgOne.setLayoutParams(layoutParams);
						ImageLoader.getInstance().displayImage(obj.data.get(0).attachmentFilepath, imgOne, App.getInstance().getHeadImageOptions());
						imgOne.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Dispatch by bindType: "1" with a bindSource opens HCommWebAc,
								// "5" with a songId fetches and plays the song, "6" with a
								// songlistId opens SongListAc; any other value, or a missing
								// field, does nothing.
								if(!TextUtils.isEmpty(obj.data.get(0).bindType)) {
									if ("1".equals(obj.data.get(0).bindType)&&!TextUtils.isEmpty(obj.data.get(0).bindSource)) {
										Intent intent = new Intent(context, HCommWebAc.class);
										intent.putExtra("title",obj.data.get(0).title);
										intent.putExtra("url", "" + obj.data.get(0).bindSource);
										intent.putExtra("advmentInfo", obj.data.get(0));
										context.startActivity(intent);
									} else if ("5".equals(obj.data.get(0).bindType)&&!TextUtils.isEmpty(obj.data.get(0).songId)) {
										getCurrentMusicInfo(obj.data.get(0).songId);
									} else if ("6".equals(obj.data.get(0).bindType)&&!TextUtils.isEmpty(obj.data.get(0).songlistId)) {
										Intent intent=new Intent(context, SongListAc.class);
										intent.putExtra("pageTag","MusicListFiveFm");
										intent.putExtra("songlistId", obj.data.get(0).songlistId);
										context.startActivity(intent);
									}
								}
							}
						});
				    }else{
						imgOne.setVisibility(View.GONE);
						ll_topadv.setVisibility(View.VISIBLE);

						// Filled in the same order as obj.data, so msg.arg1 below indexes both.
						images=new String[obj.data.size()];

						for(int i=0;i<obj.data.size();i++){
							images[i]=obj.data.get(i).attachmentFilepath;
						}
						ll_topadv.removeAllViews();// 添加广告之前先清除以前的广告
						// Uses the same 276 and 750 numbers as the single-image path; the handler
						// reads msg.arg1 as the clicked ad's position and dispatches on bindType
						// as above.
						new IndexUILoop(0,276,750,images,context,ll_topadv,new Handler(){
							@Override
							public void handleMessage(Message msg) {
								int pos=msg.arg1;
								if(!TextUtils.isEmpty(obj.data.get(pos).bindType)) {
									if ("1".equals(obj.data.get(pos).bindType)&&!TextUtils.isEmpty(obj.data.get(pos).bindSource)) {
										Intent intent = new Intent(context, HCommWebAc.class);
										intent.putExtra("title",obj.data.get(pos).title);
										intent.putExtra("url", "" + obj.data.get(pos).bindSource);
										intent.putExtra("advmentInfo", obj.data.get(pos));
										context.startActivity(intent);
									} else if ("5".equals(obj.data.get(pos).bindType)&&!TextUtils.isEmpty(obj.data.get(pos).songId)) {
										getCurrentMusicInfo(obj.data.get(pos).songId);
									} else if ("6".equals(obj.data.get(pos).bindType)&&!TextUtils.isEmpty(obj.data.get(pos).songlistId)) {
										Intent intent=new Intent(context, SongListAc.class);
										intent.putExtra("pageTag","MusicListFiveFm");
										intent.putExtra("songlistId", obj.data.get(pos).songlistId);
										context.startActivity(intent);
									}
								}
								super.handleMessage(msg);
							}
						});
					}
				}
				// Hides the progress dialog whatever the number of ads, and also on error.
				MainAc.getInstance.hideProgressDialog();
			}
			@Override
			public void error(String msg) {
				MainAc.getInstance.hideProgressDialog();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
	}

	@Override
	public void onItemClick(int position) {
	}

	@Override
	public void onClick(View view) {
		// Each tab first checks the network, so an offline tap changes no state; then it sets
		// type, updates highlight and filter, resets paging and reloads.
		switch (view.getId()){
			case R.id.tv_qb:
				if (!NetworkUtils.isConnected(context)) {
					App.toast("当前无网络，请联网后重试");
					return;
				}
				type=0;
				// clearState is called before this tab is highlighted, so only one tab stays
				// marked.
				clearState();
				tvQb.setTextColor(context.getResources().getColor(R.color.index_color));
				iv_1.setVisibility(View.VISIBLE);

				pager.setFirstPage();
				list.clear();
			 	strSongOriginalChecked="";
				// Restores this tab's remembered sort, e.g. index 1 gives orderby "2".
				if(index==0){
					strOrderby="1";
				}else if(index==1){
					strOrderby="2";
				}
				getRecommendSongList();
				break;

			case R.id.tv_yc:
				if (!NetworkUtils.isConnected(context)) {
					App.toast("当前无网络，请联网后重试");
					return;
				}
				type=1;
				clearState();
				tvYc.setTextColor(context.getResources().getColor(R.color.index_color));
				iv_2.setVisibility(View.VISIBLE);

				pager.setFirstPage();
				list.clear();
				strSongOriginalChecked="1";
				if(index2==0){
					strOrderby="1";
				}else if(index2==1){
					strOrderby="2";
				}
				getRecommendSongList();
				break;

			case R.id.tv_fc:
				if (!NetworkUtils.isConnected(context)) {
					App.toast("当前无网络，请联网后重试");
					return;
				}
				type=2;
				clearState();
				tvFc.setTextColor(context.getResources().getColor(R.color.index_color));
				iv_3.setVisibility(View.VISIBLE);

				pager.setFirstPage();
				list.clear();
				strSongOriginalChecked="0";
				if(index3==0){
					strOrderby="1";
				}else if(index3==1){
					strOrderby="2";
				}
				getRecommendSongList();
				break;
			case R.id.iv_make:
				if (!NetworkUtils.isConnected(context)) {
					App.toast("当前无网络，请联网后重试");
					return;
				}

				// The popup key is "IndexFm" plus the current tab's flag, e.g. "IndexFm1" when
				// that tab sorts by "2"; handler is passed so that its what 0 or 1 cases can
				// switch the order.
				if(type==0){
					PopupUtil.showPopupWindow(context, ivMake, handler, 100, view, "IndexFm"+index);
				}else if(type==1){
					PopupUtil.showPopupWindow(context, ivMake, handler, 100, view, "IndexFm"+index2);
				}else if(type==2){
					PopupUtil.showPopupWindow(context, ivMake, handler, 100, view, "IndexFm"+index3);
				}
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes banner turning every 5000 ms only under the isOK/!isSingle gate; onPause stops
		// it under the same gate.
		if (isOK && (!isSingle)) {
			convenientBanner.startTurning(5000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isOK && (!isSingle)) {
			convenientBanner.stopTurning();
		}
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// Online: after 1000 ms this reloads the ads and the first page and then ends refreshing.
		// The list is not cleared here; the first-page reply clears it.
		if (NetworkUtils.isConnected(context)) {
			mRefreshLayout.removeView(headerView1);
			fgv.setVisibility(View.VISIBLE);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					initAdv();

					pager.setFirstPage();
					getRecommendSongList();

					if (isOK && (!isSingle)) {
						convenientBanner.startTurning(3000);
					}
					mRefreshLayout.endRefreshing();
				}
			}, 1000);
		} else {
			// Offline with items shown, the grid is hidden and the offline view is shown; offline
			// with an empty list, refreshing simply ends.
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

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		// After 1000 ms this requests the next page. endLoadingMore runs as soon as the request is
		// sent, not when the reply arrives.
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
	 * 清空所有状态
	 */
	private void clearState(){
		// Puts all three tabs back to the unselected color and hides their indicators.
		tvQb.setTextColor(context.getResources().getColor(R.color.fm_mine_nickname));
		tvYc.setTextColor(context.getResources().getColor(R.color.fm_mine_nickname));
		tvFc.setTextColor(context.getResources().getColor(R.color.fm_mine_nickname));
		iv_1.setVisibility(View.INVISIBLE);
		iv_2.setVisibility(View.INVISIBLE);
		iv_3.setVisibility(View.INVISIBLE);
	}

	/**
	 * 获取音乐播放详情
	 *
	 */
	private void getCurrentMusicInfo(String songId) {
		// userId is added only when a user is stored. Playback opens PlayAc only when
		// MusicPlayer.playMusicAll returns true, and errors are ignored.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("songId", songId);
		if (App.getInstance().getUser_2()!=null) {
			map.put("userId", App.getInstance().getUser_2().userId);
		}
		UserManager.getInstance().getSongInfo(context,map,new ServiceCallback<CommonResult<SongEntity>>(){
			@Override
			public void done(int what, CommonResult<SongEntity> obj, String res) {
				if (obj.data != null) {
					if (MusicPlayer.playMusicAll(context,obj.data,null,0,-1)) {
						Intent intent=new Intent(context, PlayAc.class);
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

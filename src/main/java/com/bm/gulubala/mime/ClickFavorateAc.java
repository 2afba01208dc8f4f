/*
 * Shows a paged list of the likes the current user has received, fetched 20 at a time through
 * UserManager.getAllClickLike into a shared list that ClickFavorateAdapter renders. initData
 * resets the Pager and the list, then fetches page one. Pull-down refresh and load-more both reach
 * getClickLikeList after a one-second delay, and the Pager decides whether another request is
 * sent. Tapping a row fetches details before navigating: a row of type "1" loads the song and
 * opens CommentAc in Sing mode, and any other row loads a song list by the same songid and opens
 * CommentAc in SongSheet mode.
 */
package com.bm.gulubala.mime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.base.adapter.ClickFavorateAdapter;
import com.bm.entity.ClickLikeEntity;
import com.bm.entity.SongEntity;
import com.bm.entity.SongSheetEntity;
import com.bm.gulubala.CommentAc;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonListResult;
import com.garteren.http.result.CommonResult;
import com.garteren.tool.Pager;
import com.garteren.widget.refresh.BGANormalRefreshViewHolder;
import com.garteren.widget.refresh.BGARefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 点击的喜欢
 */
public class ClickFavorateAc extends BaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate{
	/**
	 * Set to the live activity in onCreate so code outside this class can reach the instance.
	 */
	public static ClickFavorateAc intance = null;
	public static String flag = "0";
	private Context context;
	private View vw_a,vw_b,view;
	
	private TextView tv_a,tv_b;
	private ListView lv_msg;
	
	LinearLayout fl_content;
	ClickFavorateAdapter systemMessageAdapter;
	
	/**
	 * The adapter is given this same list object, so rows change only by mutating this list and
	 * then calling notifyDataSetChanged.
	 */
	private List<ClickLikeEntity> list = new ArrayList<ClickLikeEntity>();
	BGARefreshLayout mRefreshLayout;
	/**
	 * The page size of 20 matches the pageSize parameter sent in getClickLikeList, so the two must
	 * change together.
	 */
	public Pager pager = new Pager(20);
	String type;
	
	 private LinearLayout ll_not_msg;
	 private ImageView img_msg;
	 private TextView tv_msg;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.ac_message);
		setTitleName("收到的赞");
		rl_top.setVisibility(View.VISIBLE);
		type = getIntent().getStringExtra("type");
		intance = this;
		context = this;
		initView();
	}
	
	public void initView() {
		view = (View) findViewById(R.id.view);
		
		ll_not_msg = (LinearLayout) findViewById(R.id.ll_not_msg);
		
		fl_content = (LinearLayout) findViewById(R.id.rl_tops);
		fl_content.setVisibility(View.GONE);
		lv_msg = (ListView) findViewById(R.id.lv_msg);
		img_msg = (ImageView) findViewById(R.id.img_msg);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		mRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshloadmore);
		// The activity is the refresh delegate, so pull-down and load-more arrive in the two
		// onBGARefreshLayout callbacks below.
		mRefreshLayout.setDelegate(this);
		mRefreshLayout.setIsShowLoadingMoreView(true);	//可以加载更多
		mRefreshLayout.setPullDownRefreshEnable(true);	//可以下拉刷新
		//刷新头部设置
		BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, true);
		refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.bg_color);
		mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
		systemMessageAdapter = new ClickFavorateAdapter(context, list);
		lv_msg.setAdapter(systemMessageAdapter);
		// Requests page one before the click listener is attached; rows appear only when the
		// response arrives.
		initData();
		
		lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Type "1" marks a like on a song; any other value treats songid as a song list id
				// and opens that list's comments instead.
				if ("1".equals(list.get(position).type)) {
					getCurrentMusicInfo(String.valueOf(list.get(position).songid));
				} else {
					initData(list.get(position).songid);
				}
			}
		});
	}

	/**
	 * Resets paging so the next request asks for page 1, and empties the list so no stale rows
	 * remain while it loads.
	 */
	public void initData() {
		pager.setFirstPage();
		list.clear();
		getClickLikeList();
	}
	public void getClickLikeList() {
		// Once the Pager reports the last page, no request is made and only a toast is shown,
		// until a refresh resets it to the first page.
		if (pager.isLastPage()) {
			App.toast("没有更多了!");
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			// userId is optional: without a logged-in user, the request carries only the paging
			// parameters.
			if (App.getInstance().getUser_2() != null) {
				map.put("userId", App.getInstance().getUser_2().userId);
			}
			map.put("currentPage", pager.nextPageToStr());
			map.put("pageSize", "20");
			showProgressDialog();
			UserManager.getInstance().getAllClickLike(context, map, new ServiceCallback<CommonListResult<ClickLikeEntity>>() {

				@Override
				public void done(int what, CommonListResult<ClickLikeEntity> obj, String res) {
					// A page-1 response clears the list here, so a refresh replaces rows rather
					// than appending them; for example, after a pull-down the next page is 1, the
					// 40 old rows are dropped and the 20 new ones take their place.
					if (pager.nextPage() == 1) {
						list.clear();
					}
					// Records the fetched page and how many rows it returned; null data counts as
					// 0 rows.
					pager.setCurrentPage(pager.nextPage(), obj.data == null ? 0 : obj.data.size());
					if (obj.data != null && obj.data.size() > 0) {
						list.addAll(obj.data);
					}
					// Empty state: with no rows, the list is hidden and the placeholder image and
					// text are shown in its place.
					if (list.size() > 0) {
						mRefreshLayout.setVisibility(View.VISIBLE);
						ll_not_msg.setVisibility(View.GONE);
					} else {
						mRefreshLayout.setVisibility(View.GONE);
						ll_not_msg.setVisibility(View.VISIBLE);
						img_msg.setImageResource(R.drawable.not_msg);
						tv_msg.setText("暂无点赞");
					}
					systemMessageAdapter.notifyDataSetChanged();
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

	@Override
	public void onClick(View v) {
		
	}

	
	/*********************************** 顶部导航点击 ***********************************/
	@Override
	protected void onResume() {
		super.onResume();
		setIbRightImg(R.drawable.music);
	}
	@Override
	public void ibClickRight() {
		super.clickRight();
		Intent intents = new Intent(context, PlayAc.class);
		startActivity(intents);
	}

	@Override
	public void clickLeft() {
		super.clickLeft();
		finish();
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// Waits one second on the main thread, then resets the pager to the first page; old rows
		// stay visible until the page-1 response clears them, and the header closes as soon as the
		// request is sent.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pager.setFirstPage();
				getClickLikeList();
				mRefreshLayout.endRefreshing();
			}
		}, 1000);
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		// Fetches the next page after one second and returns true so the layout treats the load as
		// started; the loading view closes once the request is sent.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getClickLikeList();
				mRefreshLayout.endLoadingMore();
			}
		}, 1000);
		return true;
	}

	
	/**
	 * 跳转点赞 评论列表,先获取歌曲详细
	 * @param songId
	 */
	public void getCurrentMusicInfo(String songId) {
		// A null id sends no request; on success, the fetched SongEntity goes to CommentAc as a
		// Serializable extra together with its songId.
		if (songId != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("songId", songId + "");
			if (App.getInstance().getUser_2() != null) {
				map.put("userId", App.getInstance().getUser_2().userId);
			}
			UserManager.getInstance().getPlaySongInfo(context, map, new ServiceCallback<CommonResult<SongEntity>>() {

				@Override
				public void done(int what, CommonResult<SongEntity> obj, String res) {
					if (obj.data != null) {
						Intent intent = new Intent(context, CommentAc.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("songEntitySer",  obj.data);
						intent.putExtras(bundle);
						intent.putExtra("pageType", "Sing");// Sing  SongSheet
						intent.putExtra("songId", obj.data.songId);
						context.startActivity(intent);
					}
				}

				@Override
				public void error(String msg) {
				}
			});
		}
	}
	
	/**
	 * Overload of initData called from row clicks: it loads song list details by id and, if data
	 * came back, opens CommentAc in SongSheet mode with the entity and songlistId, hiding the
	 * progress dialog on both paths.
	 */
	private void initData(Integer songlistid) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("songlistId", String.valueOf(songlistid));
		if(App.getInstance().getUser_2()!=null) {
			map.put("userId", App.getInstance().getUser_2().userId);
		}
		
		showProgressDialog();
		UserManager.getInstance().getSonglistDetails(context, map, new ServiceCallback<CommonResult<SongSheetEntity>>() {
			public void done(int what, CommonResult<SongSheetEntity> obj, String res) {
				if (obj.data != null) {
					SongSheetEntity songSheetEntity = obj.data;
					Intent intent = new Intent(context, CommentAc.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("songEntityListSer", songSheetEntity);
					intent.putExtras(bundle);
					intent.putExtra("pageType", "SongSheet");
					intent.putExtra("songlistId", songSheetEntity.songlistId);
					startActivity(intent);
				}
				hideProgressDialog();
			}

			public void error(String msg) {
				hideProgressDialog();
				dialogToast(msg);
				isHaveData(false);
			};
		});
	}
}

/*
 * Lists fans page by page and lets the viewer follow or unfollow each one. The list belongs to the
 * signed-in user or, when pageType is "other", to the user whose id came in the "userId" extra.
 * getMyfans fetches 20 rows per call through pager and is driven by pull-to-refresh and load-more.
 * getMyfansForAttention separately collects every page of the signed-in user's own fans into
 * myFansAttention through pagers, and displayed rows matching them are tagged targetAttention "1".
 * onSeckillClick stores the tapped row in fields before addAttention or CancelAttention run, and a
 * broadcast on INTENT_BROADCASTF updates the row named by its posF extra.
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
import com.bm.base.adapter.FansAdapter;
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

//我的粉丝
public class MyFansAc extends BaseActivity implements FansAdapter.OnSeckillClick, BGARefreshLayout.BGARefreshLayoutDelegate {

	private ListView lv_fans;
	private FansAdapter adapter;
	private List<User> list = new ArrayList<User>();
	private Context context;
	private LinearLayout ll_not_msg;
	private String pageType = "";
	// 分页
	public Pager pager = new Pager(20);
	/**
	 * Separate pager for the signed-in user's own fans, so walking that list never moves the page
	 * position of the displayed list.
	 */
	public Pager pagers = new Pager(20);

	BGARefreshLayout mRefreshLayout;
	/**
	 * While true, getMyfans refuses to request past the last page and only shows a toast.
	 */
	boolean flagAttention = true;

	/**
	 * Every fan of the signed-in user gathered so far; getMyfans tags displayed rows whose userId
	 * appears here.
	 */
	private List<User> myFansAttention = new ArrayList<>();
	/**
	 * Passed to noDataView; it reads the message code and takes no action.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int i = msg.what;
		}
	};
	/**
	 * Row touched by the last follow-button tap; the follow and unfollow callbacks write their
	 * result into list at this index.
	 */
	private int index = -1;
	private String targetUserId = "";
	private String targetUserName = "";
	private ThreeButtonCleanDialog buttonDialog;
	private String targetIsAttention;
	private static final String INTENT_BROADCASTF = "android.intent.action.MEDICAL_BROADCASTF";
	MyBroadCast myBroadCast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.ac_my_fans);
		context = this;
		pageType = getIntent().getStringExtra("pageType");
		if ("other".equals(pageType)) {
			setTitleName("TA的粉丝");
		} else {
			setTitleName("我的粉丝");
		}
		initView();

		myBroadCast = new MyBroadCast();
		regis();
	}

	public void regis() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(INTENT_BROADCASTF);
		context.registerReceiver(myBroadCast, intentFilter);
	}

	public void unRegis() {
		context.unregisterReceiver(myBroadCast);
	}

	@Override
	public void ibClickRight() {// 播放
		super.ibClickRight();
		Intent intent = new Intent(context, PlayAc.class);
		startActivity(intent);
	}

	public void initView() {
		ll_not_msg = findLinearLayoutById(R.id.ll_not_msg);
		lv_fans = (ListView) findViewById(R.id.lv_fans);
		mRefreshLayout = (BGARefreshLayout) this.findViewById(R.id.refreshloadmore);
		mRefreshLayout.setDelegate(this);
		// 为BGARefreshLayout 设置上拉加载更多
		mRefreshLayout.setIsShowLoadingMoreView(true);
		mRefreshLayout.setPullDownRefreshEnable(true);
		BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, true);
		refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.bg_color);
		mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
		adapter = new FansAdapter(context, list);
		adapter.setOnSeckillClick(this);
		lv_fans.setAdapter(adapter);
		// Passes the row position as the "posF" string so that a later INTENT_BROADCASTF broadcast
		// can name the row to update.
		lv_fans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Intent intent = new Intent(context, OthersPersonAc.class);
				intent.putExtra("targetUserId", list.get(position).userId);
				intent.putExtra("posF", position + "");
				context.startActivity(intent);
			}
		});
		// Both loads start together. Only fans already in myFansAttention when a page of getMyfans
		// arrives are used to tag that page.
		if (App.getInstance().getUser_2() != null) {
			getMyfansForAttention();
		}
		getMyfans();
	}

	public void getMyfans() {
		HashMap<String, String> map = new HashMap<>();
		// The checks run in order: first no network, then viewing one's own fans while signed out,
		// each replacing the list with an empty-state view. Past the last page, only a toast is
		// shown and no request is made.
		if (!NetworkUtils.isConnected(context)) {
			mRefreshLayout.setVisibility(View.GONE);
			ll_not_msg.setVisibility(View.VISIBLE);
			noDataView(context, R.drawable.ic_no_wife, "无网络，请检查手机或APP网络设置", "", handler, "0", ll_not_msg, 100);
			return;
		} else if (!"other".equals(pageType) && App.getInstance().getUser_2() == null) {
			mRefreshLayout.setVisibility(View.GONE);
			ll_not_msg.setVisibility(View.VISIBLE);
			noDataView(context, R.drawable.ic_my_fans, "暂无粉丝", "", handler, "0", ll_not_msg, 100);
			return;
		} else if (flagAttention) {
			if (pager.isLastPage()) {
				App.toast("没有更多了!");
				return;
			}
		}
		// On another user's page the list owner comes from the "userId" extra. myuserId is added
		// whenever someone is signed in, regardless of page type.
		if ("other".equals(pageType)) {
			map.put("userId", getIntent().getStringExtra("userId"));
		} else {
			map.put("userId", App.getInstance().getUser_2().userId);
		}
		if (App.getInstance().getUser_2() != null) {
			map.put("myuserId", App.getInstance().getUser_2().userId);
		}
		map.put("pageIndex", pager.nextPageToStr());
		map.put("pageSize", "20");
		showProgressDialog();
		UserManager.getInstance().getMyfans(context, map, new ServiceCallback<CommonListResult<User>>() {

			@Override
			public void done(int what, CommonListResult<User> obj, String res) {
				hideProgressDialog();
				if (obj.data != null) {
					// nextPage() is read before setCurrentPage records this reply, so a value of 1
					// means the first page was requested and the old rows are dropped.
					if (pager.nextPage() == 1) {
						list.clear();
					}
					pager.setCurrentPage(pager.nextPage(), obj.data.size());
					if (obj.data.size() > 0) {
						list.addAll(obj.data);
						// Nested scan over both lists. A row whose userId matches one of the
						// signed-in user's fans gets targetAttention "1", which addAttention later
						// reads.
						if (myFansAttention.size() > 0) {
							for (User users : myFansAttention) {
								for (User u:list){
									if (users.userId.equals(u.userId)){
										u.targetAttention = "1";
									}
								}
							}
						}
					}
					// An empty result on the first page shows the no-fans view; later empty pages
					// keep the rows already shown.
					if (list.size() == 0) {
						mRefreshLayout.setVisibility(View.GONE);
						ll_not_msg.setVisibility(View.VISIBLE);
						noDataView(context, R.drawable.ic_my_fans, "暂无粉丝", "", handler, "0", ll_not_msg, 100);
					} else {
						mRefreshLayout.setVisibility(View.VISIBLE);
						ll_not_msg.setVisibility(View.GONE);
					}

					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void error(String msg) {
				hideProgressDialog();
				dialogToast(msg);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the base class tears down; unregisterReceiver throws if the receiver
		// was not registered, so this pairs with the single regis call in onCreate.
		unRegis();
		super.onDestroy();
	}

	public void getMyfansForAttention() {
		HashMap<String, String> map = new HashMap<>();
		// Calls itself after each non-empty page, walking page after page until pagers reports the
		// last page or a page comes back empty; each request shows the progress dialog again.
		if (!pagers.isLastPage()) {
			map.put("userId", App.getInstance().getUser_2().userId);
			map.put("pageIndex", pagers.nextPageToStr());
			map.put("pageSize", "20");
			showProgressDialog();
			UserManager.getInstance().getMyfans(context, map, new ServiceCallback<CommonListResult<User>>() {

				@Override
				public void done(int what, CommonListResult<User> obj, String res) {
					hideProgressDialog();
					if (obj.data != null) {
						pagers.setCurrentPage(pagers.nextPage(), obj.data.size());
						if (obj.data.size() > 0) {
							myFansAttention.addAll(obj.data);
							getMyfansForAttention();
						}
					}
				}

				@Override
				public void error(String msg) {
					hideProgressDialog();
					dialogToast(msg);
				}
			});
		}
	}

	public void CancelAttention() {// 取消关注
		HashMap<String, String> map = new HashMap<>();
		map.put("userId", App.getInstance().getUser_2().userId);
		map.put("targetUserId", targetUserId);
		showProgressDialog();
		UserManager.getInstance().getCancelAttention(context, map, new ServiceCallback<CommonResult<String>>() {

			@Override
			public void done(int what, CommonResult<String> obj, String res) {
				hideProgressDialog();
				toast("取消成功");
				// Any successful reply sets the stored row to "0", the not-followed state that
				// onSeckillClick answers with addAttention.
				list.get(index).attention = "0";
				adapter.notifyDataSetChanged();
			}

			@Override
			public void error(String msg) {
				hideProgressDialog();
				dialogToast(msg);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		setIbRightImg(R.drawable.ic_center_disk);
	}

	private void addAttention() {
		HashMap<String, String> map = new HashMap<>();
		map.put("userId", App.getInstance().getUser_2().userId);
		map.put("targetUserId", targetUserId);
		showProgressDialog();
		UserManager.getInstance().saveAttention(context, map, new ServiceCallback<CommonResult<String>>() {

			@Override
			public void done(int what, CommonResult<String> obj, String res) {
				hideProgressDialog();
				toast("关注成功");
				// On another user's list, a row tagged targetAttention "1" becomes "2" and any
				// other row becomes "1". On the signed-in user's own list, every followed fan
				// becomes "2".
				if ("other".equals(pageType)) {
					if ("1".equals(list.get(index).targetAttention)) {
						list.get(index).attention = "2";
					} else {
						list.get(index).attention = "1";
					}
				} else {
					list.get(index).attention = "2";
				}

				adapter.notifyDataSetChanged();

			}

			@Override
			public void error(String msg) {
				hideProgressDialog();
				dialogToast(msg);
			}
		});
	}

	@Override
	public void onSeckillClick(int position) {
		// Acts only when Util.toLogin returns true. The row's position, id, nickname and attention
		// are saved first because the network callbacks and the dialog read them from fields.
		if (Util.toLogin(context)) {
			index = position;
			targetUserId = list.get(position).userId;
			targetUserName = list.get(position).userNickname;
			targetIsAttention = list.get(position).attention;
			// attention "0" follows at once, "1" or "2" asks for confirmation before unfollowing,
			// and an empty or other value does nothing.
			if (!TextUtils.isEmpty(list.get(position).attention)) {
				if ("0".equals(list.get(position).attention)) {
					addAttention();
				} else if ("1".equals(list.get(position).attention)) {
					buttonDialog = new ThreeButtonCleanDialog(context).setTwoButtonText("是否取消" + getNullData(targetUserName) + "的关注")
							.setFirstButtonText("取消关注").setBtn1Listener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CancelAttention();
						}
					}).autoHide();
					buttonDialog.show();
				} else if ("2".equals(list.get(position).attention)) {
					buttonDialog = new ThreeButtonCleanDialog(context).setTwoButtonText("是否取消" + getNullData(targetUserName) + "的关注")
							.setFirstButtonText("取消关注").setBtn1Listener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CancelAttention();
						}
					}).autoHide();
					buttonDialog.show();
				}
			}

		}
	}

	/**
	 * 下拉刷新
	 *
	 * @param refreshLayout
	 */
	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// After a one-second delay, resets pager and clears the rows so getMyfans requests page 1
		// again. The refresh indicator closes as soon as the request is sent, while the progress
		// dialog covers the wait.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				pager.setFirstPage();// 重置页码
				list.clear();
				adapter.notifyDataSetChanged();
				getMyfans();
				mRefreshLayout.endRefreshing();
			}
		}, 1000);
	}

	/**
	 * 上拉加载更多
	 *
	 * @param refreshLayout
	 */
	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		// Returns true in every case; whether more rows exist is decided by the pager check inside
		// getMyfans, which only shows a toast on the last page.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				getMyfans();
				mRefreshLayout.endLoadingMore();
			}
		}, 1000);
		return true;
	}

	/**
	 * type "1" and "0" set attention to the same value, and any other type, including a missing
	 * one, sets "2". An invalid posF leaves the list untouched.
	 */
	class MyBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				int pos = parsePosition(intent.getStringExtra("posF"));
				if (pos < 0) {
					return;
				}
				if ("1".equals(intent.getStringExtra("type"))) {
					list.get(pos).attention = "1";
				} else if ("0".equals(intent.getStringExtra("type"))) {
					list.get(pos).attention = "0";
				} else {
					list.get(pos).attention = "2";
				}
				adapter.notifyDataSetChanged();
			}

		}

	}

	/**
	 * Returns the position only if it parses and falls inside the current list, otherwise -1. For
	 * example, "3" with two rows gives -1, and so do "abc" and null.
	 */
	private int parsePosition(String value) {
		if (value == null) {
			return -1;
		}
		try {
			int pos = Integer.parseInt(value);
			return (pos >= 0 && pos < list.size()) ? pos : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

}

/*
 * A ranking-list fragment that shows songs fetched through UserManager.getRankingList, filtered by
 * type, category and an "original" flag. From the list the user can play one song, play all, open
 * a more-options screen, or act on a row through MoreSongDialog. Fragments share state through
 * statics: intance points to the fragment whose view was created last, list holds the rows for
 * every instance, and RankingListAc.intance supplies the progress dialog, page name and share
 * helper, so that activity must exist while requests run. Data loads only through refreshData,
 * which resets the pager and list before initData sends the request; the callback fills list and
 * updates the header count. Pull-down refresh and load-more only stop their animations after one
 * second.
 */
package com.bm.gulubala.ranking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.adapter.RankingListAcAdapter;
import com.bm.dialog.MoreSongDialog;
import com.bm.entity.SongEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.comm.MyComm;
import com.bm.gulubala.play.PlayAc;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.music.download.Down;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonListResult;
import com.garteren.tool.Pager;
import com.garteren.tool.SharedPreferencesHelper;
import com.garteren.widget.refresh.BGANormalRefreshViewHolder;
import com.garteren.widget.refresh.BGARefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class RankingFm extends Fragment implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate,
		RankingListAcAdapter.OnSeckillClick {

	private View view_line;
	private ListView list_ranking;
	private RankingListAcAdapter adapter;
	private LinearLayout ll_playAll;
	/**
	 * Set in each onCreateView, so it refers to the fragment whose view was created last.
	 */
	public static RankingFm intance;
	private ImageView img_more;
	private MyComm comment;
	private TextView tv_ranking_header;
	private Context context;
	String strType = "1";
	/**
	 * "0" is the default category, and for it the "original" parameter is left out of requests and
	 * of the more-options Intent.
	 */
	String strCategoryId = "0";
	String str0riginal = "1";
	public Pager pager = new Pager(20);
	/**
	 * Static, so every RankingFm instance reads and writes the same rows.
	 */
	public static List<SongEntity> list = new ArrayList<SongEntity>();
	BGARefreshLayout mRefreshLayout;
	MoreSongDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View messageLayout = inflater.inflate(R.layout.fm_ranking, container, false);
		context = getActivity();
		// 绑定
		intance = RankingFm.this;
		initView(messageLayout);
		return messageLayout;
	}

	/**
	 * The four known page names map to category ids "0" to "3" in the order tested; any other name
	 * keeps the default "0", while type is always set from the argument.
	 */
	public static RankingFm getInstance(String type, String pageName) {
		RankingFm sf = new RankingFm();
		sf.strType = type;
		if ("GU榜".equals(pageName)) {
			sf.strCategoryId = "0";
		} else if ("次元汇榜".equals(pageName)) {
			sf.strCategoryId = "1";
		} else if ("国风圈榜".equals(pageName)) {
			sf.strCategoryId = "2";
		} else if ("流行集榜".equals(pageName)) {
			sf.strCategoryId = "3";
		}
		return sf;
	}

	private void initView(View view) {
		view_line = (View) view.findViewById(R.id.view_line);
		img_more = (ImageView) view.findViewById(R.id.img_more);
		img_more.setOnClickListener(this);
		list_ranking = (ListView) view.findViewById(R.id.list_ranking);
		ll_playAll = (LinearLayout) view.findViewById(R.id.ll_playAll);
		tv_ranking_header = (TextView) view.findViewById(R.id.tv_ranking_header);
		ll_playAll.setOnClickListener(this);

		mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.refreshloadmore);
		mRefreshLayout.setDelegate(this);
		// The load-more view is hidden and pull-down is enabled.
		mRefreshLayout.setIsShowLoadingMoreView(false);
		mRefreshLayout.setPullDownRefreshEnable(true);
		// 设置下拉刷新和上拉加载更多的风格
		BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, false);
		refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.bg_color);

		mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

		adapter = new RankingListAcAdapter(context, list);
		adapter.setOnSeckillClick(this);
		list_ranking.setAdapter(adapter);
		list_ranking.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// When the tapped song is already current, the player opens directly; otherwise
				// playMusicAll gets that single song (list null, index 0, -1), and the player
				// opens only if it returns true.
				boolean isPlay = MusicPlayer.isCurrentSong(list.get(position).songId);
				if (!isPlay) {
					// 添加到后台服务
					if (MusicPlayer.playMusicAll(context, list.get(position), null, 0, -1)) {
						Intent intent_other = new Intent(context, PlayAc.class);
						context.startActivity(intent_other);
					}
				} else {
					Intent intent_other = new Intent(context, PlayAc.class);
					context.startActivity(intent_other);
				}
			}
		});
		list_ranking.setFocusable(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume re-notifies the adapter with the shared list, -1 and false.
		adapter.notifi(list, -1, false);
	}

	/**
	 * Tag "1" changes only the type; tag "2" changes both type and original; any other tag keeps
	 * both. In every case the pager and list are reset first. Example: refreshData("2", "3", "0")
	 * leaves strType "3" and str0riginal "0".
	 */
	public void refreshData(String tag, String type, String original) {
		pager.setFirstPage();
		list.clear();
		// 排行榜;
		if ("1".equals(tag)) {
			this.strType = type;
		} else if ("2".equals(tag)) {
			this.str0riginal = original;
			this.strType = type;
		}
		initData();
	}

	private void initData() {
		// When the pager reports the last page, only a toast appears and no request is sent.
		if (pager.isLastPage()) {
			App.toast("没有更多了!");
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			// The userId is sent only when a user is logged in.
			if (App.getInstance().getUser_2() != null) {
				map.put("userId", App.getInstance().getUser_2().userId);
			}
			map.put("type", strType);
			// Example: category "2" sends "original", while category "0" omits it.
			if (!"0".equals(strCategoryId)) {
				map.put("original", str0riginal);
			}
			map.put("categoryId", strCategoryId);
			map.put("currentPage", "1");
			map.put("pageSize", "50");
			// The dialog on RankingListAc.intance is hidden again in both done and error.
			RankingListAc.intance.showProgressDialog();
			UserManager.getInstance().getRankingList(RankingListAc.intance, map, new ServiceCallback<CommonListResult<SongEntity>>() {
				@Override
				public void done(int what, CommonListResult<SongEntity> obj, String error) {
					// When the pager's next page is 1, the list is cleared again so the response
					// replaces any existing rows.
					if (pager.nextPage() == 1) {
						list.clear();
					}
					// Records how many rows came back, which the pager uses for isLastPage; an
					// empty result shows an empty list and "(共0首)".
					pager.setCurrentPage(pager.nextPage(), obj.data == null ? 0 : obj.data.size());
					// Null data leaves the list, the header and the adapter as they were.
					if (obj.data != null) {
						list.addAll(obj.data);
						if (tv_ranking_header != null) {
							if (list != null) {
								// The header shows the total number of rows held, e.g. 50 rows
								// give "(共50首)".
								tv_ranking_header.setText("(共" +list.size() + "首)");
							}else {
								list = new ArrayList<SongEntity>();
								tv_ranking_header.setText("(共" +list.size() + "首)");
							}
						}
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					RankingListAc.intance.hideProgressDialog();
				}

				@Override
				public void error(String error) {
					// On failure the dialog is hidden and the error text is shown, and the list
					// stays as refreshData left it, which is empty.
					RankingListAc.intance.hideProgressDialog();
					RankingListAc.intance.dialogToast(error);

				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_playAll:
			// Position 0 is stored under "pos" before the whole list is played from index 0; the
			// player opens only if playMusicAll returns true.
			SharedPreferencesHelper.saveInt("pos", 0);
			if (MusicPlayer.playMusicAll(context, null, list, 0, -1)) {
				Intent intent_other = new Intent(context, PlayAc.class);
				startActivity(intent_other);
			}
			break;
		case R.id.img_more:// 点击更多
			// The more-options screen receives the same type, category and, for non-zero
			// categories, original as the request, plus the page name from RankingListAc.
			Intent intent_operation = new Intent(context, SongOperationAc.class);
			intent_operation.putExtra("pageName", RankingListAc.intance.pageName);
			intent_operation.putExtra("pageActivity", "RankingListAc");
			intent_operation.putExtra("type", strType);
			if (!"0".equals(strCategoryId)) {
				intent_operation.putExtra("original", str0riginal);
			}
			intent_operation.putExtra("categoryId", strCategoryId);
			startActivity(intent_operation);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// Nothing is reloaded here; the refresh indicator is simply ended after 1000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mRefreshLayout.endRefreshing();
			}
		}, 1000);
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mRefreshLayout.endLoadingMore();
			}
		}, 1000);
		return false;
	}

	/**
	 * Holds the row whose dialog was opened last; every handler case reads list.get(index), so it
	 * needs onSeckillClick to have run first, and at -1 the call throws IndexOutOfBoundsException.
	 */
	private int index = -1;

	@Override
	public void onSeckillClick(int position, int type) {
		if (list != null && list.size() > 0) {
			index = position;
			dialog = new MoreSongDialog(context, list.get(position), handler, "RankingListAc");
			// context comes from getActivity and is cast to Activity; the dialog is shown only
			// while that activity is not finishing.
			if (!((Activity) context).isFinishing()) {
				dialog.show();
			}

		}
	}

	/**
	 * Passed to MoreSongDialog; each message acts on the row at index.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 收藏成功
			case 10011:
				// Only the in-memory row changes here, and the adapter is not notified.
				list.get(index).favoritesStatus = "1";
				break;
			case 10012:
				list.get(index).favoritesStatus = "0";
				break;
			// 点赞成功
			case 10013:
				list.get(index).clickStatus = "1";
				break;
			case 10014:
				list.get(index).clickStatus = "0";
				break;
			case 10001:
				((RankingListAc) RankingListAc.intance).share.shareInfo(2, list.get(index), null);
				break;
			case 10002:
				((RankingListAc) RankingListAc.intance).share.shareInfo(1, list.get(index), null);
				break;
			case 10003:
				((RankingListAc) RankingListAc.intance).share.shareInfo(4, list.get(index), null);
				break;
			case 10004:
				((RankingListAc) RankingListAc.intance).share.shareInfo(5, list.get(index), null);
				break;
			case 10005:
				((RankingListAc) RankingListAc.intance).share.shareInfo(6, list.get(index), null);
				break;
			case 10006:
				((RankingListAc) RankingListAc.intance).share.shareInfo(3, list.get(index), null);
				break;
			// 非wifi下“更多”里确认下载
			case 18:
				// The song id is given to the dialog's download list, a toast confirms it, and
				// Down.downLoadInfo starts on the row with 0.
				dialog.downLoadList(list.get(index).songId);
				App.toast("该歌曲已经添加到下载列表中");
				Down.downLoadInfo(context, list.get(index), 0);
				break;
			default:
				break;
			}
		}
	};
}

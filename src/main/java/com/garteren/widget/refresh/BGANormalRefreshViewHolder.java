/*
 * Builds and caches the header and footer views that BGARefreshLayout places around its content,
 * and switches the header between its pull and refreshing states. Both views are inflated on first
 * request, and backgroundColorRes is applied only at that point. So
 * setRefreshViewBackgroundColorRes must be called before the holder is passed to the layout.
 */
package com.garteren.widget.refresh;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bm.gulubala.R;

/**
 * BGARefreshLayout 的头部（下拉刷新 / 释放刷新 / 正在刷新）和底部（加载中...）。
 */
public class BGANormalRefreshViewHolder {

	private final Context context;
	private final boolean loadingMoreEnabled;
	private int backgroundColorRes;
	private View header, footer;
	private TextView headerText;
	private View headerProgress;
	/**
	 * String resource ids, package-private so a subclass in this package can replace them before
	 * the header is built.
	 */
	int pullDownText = R.string.refresh_pull_down;
	int releaseText = R.string.refresh_release;
	int refreshingText = R.string.refresh_refreshing;

	/**
	 * @param loadingMoreEnabled 是否有上拉加载更多的底部
	 */
	public BGANormalRefreshViewHolder(Context context, boolean loadingMoreEnabled) {
		this.context = context;
		this.loadingMoreEnabled = loadingMoreEnabled;
	}

	/** 头部和底部的背景色 */
	public void setRefreshViewBackgroundColorRes(int colorRes) {
		backgroundColorRes = colorRes;
	}

	View getRefreshHeaderView() {
		if (header == null) {
			header = View.inflate(context, R.layout.view_refresh_header, null);
			headerText = (TextView) header.findViewById(R.id.refresh_header_text);
			headerProgress = header.findViewById(R.id.refresh_header_progress);
			if (backgroundColorRes != 0) {
				header.setBackgroundResource(backgroundColorRes);
			}
			// A new header starts in the plain pull-down state.
			changeToPullDown(false);
		}
		return header;
	}

	/** 没有底部时为 null */
	View getLoadMoreFooterView() {
		// Cached after the first call; stays null when loading more is disabled.
		if (footer == null && loadingMoreEnabled) {
			footer = View.inflate(context, R.layout.view_refresh_footer, null);
			if (backgroundColorRes != 0) {
				footer.setBackgroundResource(backgroundColorRes);
			}
		}
		return footer;
	}

	/** 下拉中：拉够了显示“释放刷新”，否则“下拉刷新” */
	void changeToPullDown(boolean enough) {
		// Both state methods need the header built first, because headerText and headerProgress
		// are set only in getRefreshHeaderView.
		headerProgress.setVisibility(View.GONE);
		headerText.setText(enough ? releaseText : pullDownText);
	}

	void changeToRefreshing() {
		headerProgress.setVisibility(View.VISIBLE);
		headerText.setText(refreshingText);
	}
}

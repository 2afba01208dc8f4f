/*
 * Refresh view holder with header texts for loading earlier messages. The three text fields are
 * set in the constructor, before the header is inflated, and the state methods read them on each
 * change, so these strings are the ones shown.
 */
package com.garteren.widget.refresh;

import android.content.Context;

import com.bm.gulubala.R;

/**
 * 私信对话页的头部：下拉查看更早的消息。
 */
public class BGANormalRefreshMessageViewHolder extends BGANormalRefreshViewHolder {

	public BGANormalRefreshMessageViewHolder(Context context, boolean loadingMoreEnabled) {
		super(context, loadingMoreEnabled);
		pullDownText = R.string.refresh_message_pull_down;
		releaseText = R.string.refresh_message_release;
		refreshingText = R.string.refresh_message_refreshing;
	}
}

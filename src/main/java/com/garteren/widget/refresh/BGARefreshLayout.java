/*
 * Vertical layout that puts a header above the content with a negative top margin, so it starts
 * hidden, and a footer below that stays gone until a load-more begins. dispatchTouchEvent records
 * each gesture's start in downY and starts load-more on an upward drag once the content cannot
 * scroll down. onInterceptTouchEvent takes a downward drag from the children when the content is
 * at its top, and onTouchEvent moves the header by changing its top margin, then starts or cancels
 * a refresh on release. A refresh in progress blocks load-more, and a load in progress blocks
 * pulling down.
 */
package com.garteren.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 下拉刷新、上拉加载更多的容器。布局里的第一个子视图是内容（列表、网格、滚动视图等）：
 * 内容已在顶部时下拉，拉出头部，拉够后松手开始刷新；内容已到底部时继续上拉，开始加载更多。
 * 两者都交给 BGARefreshLayoutDelegate，做完后由调用方 endRefreshing / endLoadingMore。
 */
public class BGARefreshLayout extends LinearLayout {

	public interface BGARefreshLayoutDelegate {
		/** 开始刷新 */
		void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

		/** 开始加载更多；返回 true 表示在加载，显示底部直到 endLoadingMore */
		boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
	}

	private final int touchSlop;
	private BGARefreshLayoutDelegate delegate;
	private BGANormalRefreshViewHolder holder;
	/**
	 * content is the first child from the layout file; header and footer come from the holder.
	 */
	private View header, footer, content;
	/**
	 * The header's natural height; its hidden top margin is the negative of this value.
	 */
	private int headerHeight;
	private boolean pullDownRefreshEnable = true, showLoadingMore = true;
	/**
	 * pulling means this gesture is moving the header; loadMoreAsked means the delegate was
	 * already asked during this gesture.
	 */
	private boolean refreshing, loadingMore, pulling, loadMoreAsked;
	/**
	 * Set on each down in dispatchTouchEvent, before the children see the event, and shared with
	 * the other touch handlers.
	 */
	private float downY;

	public BGARefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0) {
			content = getChildAt(0);
			// The cast relies on the child having LinearLayout params, which children inflated
			// into this layout have.
			LayoutParams lp = (LayoutParams) content.getLayoutParams();
			// 占满头部、底部之外的高度，底部才显示得出来
			if (lp.height == LayoutParams.MATCH_PARENT) {
				lp.height = 0;
				lp.weight = 1;
			}
		}
	}

	/** 之后加进来的视图放在内容之前（头部之下） */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Only calls that give no index are redirected; explicit indexes are kept, and without
		// content in place the view is appended as usual.
		if (index < 0 && content != null && content.getParent() == this) {
			index = indexOfChild(content);
		}
		super.addView(child, index, params);
	}

	public void setDelegate(BGARefreshLayoutDelegate delegate) {
		this.delegate = delegate;
	}

	public void setRefreshViewHolder(BGANormalRefreshViewHolder refreshViewHolder) {
		// Calling this again swaps out the earlier header and footer.
		if (header != null) {
			removeView(header);
		}
		if (footer != null) {
			removeView(footer);
		}
		holder = refreshViewHolder;
		header = holder.getRefreshHeaderView();
		// Measured with no limits to learn its natural height before any layout pass.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A negative margin equal to the height puts the header fully above the top edge.
		lp.topMargin = -headerHeight;
		// Calling super.addView skips the override, so the header goes to index 0 and the footer
		// to the end.
		super.addView(header, 0, lp);
		footer = holder.getLoadMoreFooterView();
		if (footer != null) {
			footer.setVisibility(GONE);
			super.addView(footer, getChildCount(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/** 是否可以上拉加载更多 */
	public void setIsShowLoadingMoreView(boolean isShowLoadingMoreView) {
		showLoadingMore = isShowLoadingMoreView;
	}

	public void setPullDownRefreshEnable(boolean pullDownRefreshEnable) {
		this.pullDownRefreshEnable = pullDownRefreshEnable;
	}

	/** 显示正在刷新的头部并通知 delegate */
	public void beginRefreshing() {
		// Does nothing while already refreshing, or before a holder has supplied a header.
		if (refreshing || holder == null) {
			return;
		}
		refreshing = true;
		// A margin of 0 shows the whole header.
		setHeaderTop(0);
		holder.changeToRefreshing();
		if (delegate != null) {
			delegate.onBGARefreshLayoutBeginRefreshing(this);
		}
	}

	public void endRefreshing() {
		refreshing = false;
		if (holder != null) {
			// Hides the header again and resets its text for the next pull.
			setHeaderTop(-headerHeight);
			holder.changeToPullDown(false);
		}
	}

	public void endLoadingMore() {
		loadingMore = false;
		if (footer != null) {
			footer.setVisibility(GONE);
		}
	}

	private void beginLoadingMore() {
		// Does nothing without a delegate. If the delegate returns false the footer stays hidden,
		// and a later gesture may ask again.
		if (!showLoadingMore || loadingMore || refreshing || delegate == null) {
			return;
		}
		if (delegate.onBGARefreshLayoutBeginLoadingMore(this)) {
			loadingMore = true;
			if (footer != null) {
				footer.setVisibility(VISIBLE);
			}
		}
	}

	private void setHeaderTop(int top) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.topMargin = top;
		// setLayoutParams requests a new layout, so the changed margin takes effect.
		header.setLayoutParams(lp);
	}

	private boolean canPullDown() {
		// The content being unable to scroll up means it is at its top.
		return pullDownRefreshEnable && holder != null && !refreshing && !loadingMore && !canContentScroll(-1);
	}

	/** 内容（头部、底部以外的子视图）还能否往 direction 方向滚（-1 向上，1 向下） */
	private boolean canContentScroll(int direction) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Header and footer are skipped; any other child that can scroll counts.
			if (child != header && child != footer && canScroll(child, direction)) {
				return true;
			}
		}
		return false;
	}

	private static boolean canScroll(View view, int direction) {
		if (view.getVisibility() != VISIBLE) {
			return false;
		}
		// Non-scrolling views return false here, so the recursion goes on to find a scrollable
		// descendant, such as a list inside a frame.
		if (view.canScrollVertically(direction)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (canScroll(group.getChildAt(i), direction)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs before the children get the event, so these checks happen even when a child
		// consumes the gesture.
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				pulling = false;
				loadMoreAsked = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// 往上拖且内容已到底：加载更多（一次拖动只问一次）
				if (!pulling && !loadMoreAsked && downY - ev.getY() > touchSlop && !canContentScroll(1)) {
					// Set even when beginLoadingMore declines, so a refused request is not
					// repeated within the same gesture.
					loadMoreAsked = true;
					beginLoadingMore();
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With slop 16, a down at y 300 and a move to 320 is taken over. The children then get
		// ACTION_CANCEL and the rest of the gesture comes to onTouchEvent.
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - downY > touchSlop && canPullDown()) {
			pulling = true;
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Returning true on a down keeps the moves coming here when no child took the
				// down, for example over empty content.
				return pullDownRefreshEnable && holder != null;
			case MotionEvent.ACTION_MOVE:
				if (!pulling) {
					// The same test as in onInterceptTouchEvent, for gestures that reach here
					// without being intercepted.
					if (ev.getY() - downY > touchSlop && canPullDown()) {
						pulling = true;
					} else {
						break;
					}
				}
				// 头部跟着手指走一半的距离
				int top = Math.max((int) ((ev.getY() - downY) / 2) - headerHeight, -headerHeight);
				// With headerHeight 120, a 200 pixel drag gives -20 (pull text) and a 300 pixel
				// drag gives 30 (release text). Dragging upward clamps at -120, and there is no
				// upper limit.
				setHeaderTop(top);
				holder.changeToPullDown(top >= 0);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pulling) {
					pulling = false;
					LayoutParams lp = (LayoutParams) header.getLayoutParams();
					// Only an UP with the header fully shown starts a refresh, which sets the
					// margin back to 0. A CANCEL or a short pull hides the header again.
					if (lp.topMargin >= 0 && ev.getActionMasked() == MotionEvent.ACTION_UP) {
						beginRefreshing();
					} else {
						endRefreshing();
					}
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}
}

package com.garteren.swipemenulistview;

/**
 * 为 SwipeMenuListView 的每一行建侧滑菜单。
 */
public interface SwipeMenuCreator {
	/**
	 * Called once per newly built row view. Recycled rows keep the menu they were built with.
	 */
	void create(SwipeMenu menu);
}

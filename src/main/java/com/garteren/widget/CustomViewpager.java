/*
 * ViewPager sized to the height of one registered page view. setObjectForPosition stores page
 * views by index, and resetHeight chooses one and requests layout. onMeasure measures that page at
 * the pager's width with unlimited height and uses the result as the pager's exact height.
 */
package com.garteren.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/**
 * 放在滚动视图里的 ViewPager：高度取当前页（resetHeight 指定）登记的内容视图的高度。
 */
public class CustomViewpager extends ViewPager {

	private final SparseArray<View> pages = new SparseArray<View>();
	/**
	 * Starts at 0, so the first page sets the height until resetHeight is called.
	 */
	private int current;

	public CustomViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 登记第 position 页的内容视图 */
	public void setObjectForPosition(View view, int position) {
		pages.put(position, view);
	}

	/** 按第 position 页的内容重新定高 */
	public void resetHeight(int position) {
		current = position;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View page = pages.get(current);
		// With no view registered for the current page, the pager measures normally.
		if (page != null) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// An unspecified height lets the page report its full natural height.
			page.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(page.getMeasuredHeight(), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}

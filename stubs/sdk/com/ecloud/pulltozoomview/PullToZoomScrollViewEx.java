/*
 * Stand-in for the app's own variant of PullZoomView's PullToZoomScrollViewEx, which can't be had: the
 * served pullzoomview 1.0.0 lacks the members the app calls (setScrollContentView with an offset,
 * setOnScrollViewListener), so this class takes the served one's place (pom.xml leaves the served class
 * out of the class path) on the served PullToZoomBase: a ScrollView whose header, the zoom view under
 * the header view, grows while pulled down and springs back when let go.
 */
package com.ecloud.pulltozoomview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class PullToZoomScrollViewEx extends PullToZoomBase<ScrollView> {

    /** Told the scroll offset (px) as the content scrolls. */
    public interface OnScrollViewListener {
        void onScrollViewListener(float top);
    }

    private LinearLayout content;
    private FrameLayout header;
    private int headerHeight;
    private OnScrollViewListener scrollListener;

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRootView(Context context, AttributeSet attrs) {
        ScrollView root = new ScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                if (scrollListener != null) {
                    scrollListener.onScrollViewListener(t);
                }
            }
        };
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        header = new FrameLayout(context);
        content.addView(header);
        root.addView(content);
        return root;
    }

    @Override
    public void handleStyledAttributes(TypedArray a) {
    }

    @Override
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        header.addView(headerView);
    }

    @Override
    public void setZoomView(View zoomView) {
        mZoomView = zoomView;
        header.addView(zoomView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The content below the header; offset (px) moves it up (negative) or down. */
    public void setScrollContentView(View view, int offset) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = offset;
        content.addView(view, lp);
    }

    public void setHeaderViewSize(int width, int height) {
        headerHeight = height;
        header.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    public void setOnScrollViewListener(OnScrollViewListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void pullHeaderToZoom(int newScrollValue) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        lp.height = headerHeight + Math.abs(newScrollValue);
        header.setLayoutParams(lp);
    }

    @Override
    protected void smoothScrollToTop() {
        // Snaps the header back at once; the library's version animates it back to its height.
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        lp.height = headerHeight;
        header.setLayoutParams(lp);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return mRootView.getScrollY() == 0;
    }
}

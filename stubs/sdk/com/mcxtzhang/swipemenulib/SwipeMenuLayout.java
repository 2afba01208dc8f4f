/*
 * Stand-in for SwipeDelMenuLayout's SwipeMenuLayout, which no registry serves: a list row whose first
 * child is the content and whose other children are menu buttons lying to its right. Dragging the
 * row to the left slides the menu in; let go past half of it and it opens, else it closes. One row
 * is open at a time: getViewCache() is that row, and touching another row closes it.
 */
package com.mcxtzhang.swipemenulib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays out the content child and then each visible menu child side by side, so scrolling right by
 * up to menuWidth reveals the menu. A move past the touch slop starts a drag that scrollX follows;
 * on release the Scroller opens or closes the row, and computeScroll steps it there. The static
 * viewCache holds the one open row.
 */
public class SwipeMenuLayout extends ViewGroup {

    private static SwipeMenuLayout viewCache;

    private final Scroller scroller;
    private final int touchSlop;
    private int menuWidth;
    private float downX, lastX;
    private boolean dragging;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    /**
     * XML attributes such as swipeEnable, ios and leftSwipe are ignored here, unlike in the
     * library, so every row swipes open to the left.
     */
    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** 当前打开的一行，没有时为 null */
    public static SwipeMenuLayout getViewCache() {
        return viewCache;
    }

    public void smoothClose() {
        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 250);
        invalidate();
        if (viewCache == this) {
            viewCache = null;
        }
    }

    public void quickClose() {
        scroller.abortAnimation();
        scrollTo(0, 0);
        if (viewCache == this) {
            viewCache = null;
        }
    }

    private void smoothOpen() {
        scroller.startScroll(getScrollX(), 0, menuWidth - getScrollX(), 0, 250);
        invalidate();
        viewCache = this;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        menuWidth = 0;
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int height = content.getMeasuredHeight();
        int menuHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() != GONE) {
                menu.measure(getChildMeasureSpec(widthMeasureSpec, 0, menu.getLayoutParams().width), menuHeightSpec);
                menuWidth += menu.getMeasuredWidth();
            }
        }
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
                x += child.getMeasuredWidth();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                if (viewCache != null && viewCache != this) {
                    viewCache.smoothClose();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                startDrag(ev);
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                startDrag(ev);
                if (dragging) {
                    int x = getScrollX() + (int) (lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    if (getScrollX() > menuWidth / 2) {
                        smoothOpen();
                    } else {
                        smoothClose();
                    }
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void startDrag(MotionEvent ev) {
        if (!dragging && menuWidth > 0 && Math.abs(ev.getX() - downX) > touchSlop) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (viewCache == this) {
            viewCache = null;
        }
        super.onDetachedFromWindow();
    }
}

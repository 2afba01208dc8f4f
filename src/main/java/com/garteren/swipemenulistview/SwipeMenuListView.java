/*
 * Wraps the caller's adapter so each row becomes a MenuRow: the caller's view plus a strip of menu
 * buttons. A horizontal drag on a row scrolls that strip into view. Each gesture first passes
 * through onInterceptTouchEvent to onDown, which records the touched row and closes any open row
 * that was touched outside its menu. Move events go to startSwipe, which chooses between a
 * horizontal swipe and a vertical scroll. onTouchEvent then follows the finger and snaps the row
 * open or shut on release. The open row is kept as an adapter position in openPosition, which
 * getView reads so recycled rows come back at the right offset.
 */
package com.garteren.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * 行可侧滑的列表：向左滑一行，露出 SwipeMenuCreator 为它建的菜单按钮；点按钮交给
 * OnMenuItemClickListener。同一时间只开一行，点别处先把它关上。
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	/**
	 * Distance in pixels, scaled for screen density, that a finger must travel before a drag
	 * counts as a scroll or a swipe.
	 */
	private final int touchSlop;
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private OnSwipeListener swipeListener;
	/**
	 * Row under the current gesture's down point, or null when the down missed every row.
	 */
	private MenuRow touchRow;
	/**
	 * startOffset is the row's scroll when the swipe began, so dragging an already open row starts
	 * from menuWidth rather than 0.
	 */
	private int touchPosition, startOffset;
	/** 开着菜单的行（适配器位置），-1 为没有 */
	private int openPosition = -1;
	private float downX, downY;
	/**
	 * swiping is set once startSwipe claims the gesture. scrollingVertically holds a vertical
	 * decision for the rest of the gesture. blocked means the down only closed an open row, so the
	 * whole gesture is swallowed.
	 */
	private boolean swiping, scrollingVertically, blocked;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		menuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		swipeListener = listener;
	}

	/** 打开第 position 行（列表位置）的菜单 */
	public void smoothOpenMenu(int position) {
		// Converts the list position to a child index. For a position that is off screen the child
		// is null and nothing happens.
		View child = getChildAt(position - getFirstVisiblePosition());
		if (child instanceof MenuRow) {
			open((MenuRow) child);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A null adapter is passed through unwrapped so the list can be cleared.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	private MenuRow openRow() {
		// Checking openPosition in the loop condition ends the search at once when nothing is
		// open. Only visible children are searched, so an open row scrolled off screen gives null.
		for (int i = 0; openPosition >= 0 && i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof MenuRow && ((MenuRow) child).position == openPosition) {
				return (MenuRow) child;
			}
		}
		return null;
	}

	private void open(MenuRow row) {
		// Closing first keeps at most one row open. If row is itself the open one, it goes to 0
		// and straight back to menuWidth.
		closeOpenRow();
		row.setOffset(row.menuWidth);
		openPosition = row.position;
	}

	private void closeOpenRow() {
		MenuRow row = openRow();
		if (row != null) {
			row.setOffset(0);
		}
		// Cleared even when the open row is not on screen, so that row's open state is forgotten.
		openPosition = -1;
	}

	private void onDown(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		swiping = false;
		scrollingVertically = false;
		blocked = false;
		// List position under the finger, or INVALID_POSITION for a down below the last row or on
		// a divider gap.
		touchPosition = pointToPosition((int) downX, (int) downY);
		View child = touchPosition == INVALID_POSITION ? null : getChildAt(touchPosition - getFirstVisiblePosition());
		touchRow = child instanceof MenuRow ? (MenuRow) child : null;
		// 有一行开着：点在它的菜单上照常点按钮，点别处只把它关上
		MenuRow open = openRow();
		// No visible open row: drop any position that scrolled off screen, so the row does not
		// reappear open when scrolled back.
		if (open == null) {
			openPosition = -1;
		} else if (!(open == touchRow && downX > open.getWidth() - open.getScrollX())) {
			closeOpenRow();
			// blocked makes onInterceptTouchEvent take the gesture, so the row under the finger
			// gets no click.
			blocked = true;
		}
	}

	/** 横向拖动超过阈值时开始侧滑 */
	private boolean startSwipe(MotionEvent ev) {
		// Once a swipe is claimed, every later move in the gesture counts as part of it.
		if (swiping) {
			return true;
		}
		// A row with no menu buttons (menuWidth 0) never swipes.
		if (touchRow == null || touchRow.menuWidth == 0 || scrollingVertically) {
			return false;
		}
		float dx = Math.abs(ev.getX() - downX), dy = Math.abs(ev.getY() - downY);
		// Vertical wins ties once past the slop. With slop 16, dx 20 and dy 20 mark the gesture as
		// vertical for good.
		if (dy > touchSlop && dy >= dx) {
			scrollingVertically = true;
			return false;
		}
		// A swipe needs dx beyond the slop and strictly larger than dy.
		if (dx <= touchSlop || dx <= dy) {
			return false;
		}
		swiping = true;
		// The cancel ends ListView's own press and scroll tracking for this gesture.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		// Stops enclosing scroll views from taking the rest of the drag.
		requestDisallowInterceptTouchEvent(true);
		if (swipeListener != null) {
			swipeListener.onSwipeStart(touchPosition);
		}
		// Resetting downX to the current x makes the offset start from here instead of jumping by
		// the slop.
		startOffset = touchRow.getScrollX();
		downX = ev.getX();
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			onDown(ev);
			// Returning true sends ACTION_CANCEL to the child, and the rest of the gesture arrives
			// in onTouchEvent.
			if (blocked) {
				return true;
			}
		} else if (action == MotionEvent.ACTION_MOVE && !blocked && startSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// Every event of a blocked gesture is consumed; the flag is cleared when the gesture ends.
		if (blocked) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				blocked = false;
			}
			return true;
		}
		// startSwipe also runs here for gestures where no child took the down, since their moves
		// come straight to onTouchEvent.
		if (action == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
			// Dragging left raises the offset. With startOffset 0, downX 500 and x 380 the offset
			// is 120; setOffset clamps it.
			touchRow.setOffset(startOffset + (int) (downX - ev.getX()));
			return true;
		}
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && swiping) {
			swiping = false;
			// 拉出一半以上就打开，否则合上
			if (touchRow.getScrollX() > touchRow.menuWidth / 2) {
				open(touchRow);
			} else {
				touchRow.setOffset(0);
				// A swipe that shuts the open row also forgets its position.
				if (openPosition == touchRow.position) {
					openPosition = -1;
				}
			}
			if (swipeListener != null) {
				swipeListener.onSwipeEnd(touchPosition);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** 一行：内容在前，菜单紧贴内容右侧，整行向左滚动露出菜单 */
	private class MenuRow extends FrameLayout {
		/**
		 * The caller's view, held at child index 0 and handed back to the wrapped adapter as
		 * convertView.
		 */
		View content;
		/**
		 * Sum of the button widths in pixels; 0 when the menu has no items.
		 */
		int menuWidth;
		/**
		 * Adapter position, rewritten by getView on every bind and read by the buttons at click
		 * time.
		 */
		int position;

		MenuRow(View content, final SwipeMenu menu) {
			super(SwipeMenuListView.this.getContext());
			LinearLayout menuView = new LinearLayout(getContext());
			// Each item becomes one plain View as tall as the row, with the item's width and
			// optional background.
			for (int i = 0; i < menu.items.size(); i++) {
				SwipeMenuItem item = menu.items.get(i);
				View button = new View(getContext());
				if (item.background != 0) {
					button.setBackgroundResource(item.background);
				}
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// position is read when the click happens, so it reflects the row's latest
						// bind, not the bind that built the button.
						closeOpenRow();
						if (menuItemClickListener != null) {
							menuItemClickListener.onMenuItemClick(position, menu, index);
						}
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
				menuWidth += item.width;
			}
			// Shifting the strip right by its own width puts it just past the content's right
			// edge, hidden until the row scrolls left by menuWidth.
			menuView.setTranslationX(menuWidth);
			addView(menuView, new LayoutParams(menuWidth, LayoutParams.MATCH_PARENT, Gravity.END));
			setContent(content);
		}

		void setContent(View view) {
			if (content != null) {
				removeView(content);
			}
			content = view;
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			// The content goes back in at index 0 at full width, keeping the caller's height, or
			// WRAP_CONTENT when the view has no params.
			addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, lp != null ? lp.height : LayoutParams.WRAP_CONTENT));
		}

		void setOffset(int offset) {
			// Clamps into the range 0 to menuWidth: with menuWidth 240, -30 becomes 0 and 300
			// becomes 240.
			scrollTo(Math.max(0, Math.min(offset, menuWidth)), 0);
		}
	}

	/** 把调用方的每一行装进 MenuRow */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
			// Handing the old content to the wrapped adapter lets it recycle its own view.
			View content = adapter.getView(position, row == null ? null : row.content, parent);
			// A menu is built only when a new row is made; recycled rows keep their menu. With no
			// menuCreator the menu is empty and the row cannot swipe.
			if (row == null) {
				SwipeMenu menu = new SwipeMenu();
				if (menuCreator != null) {
					menuCreator.create(menu);
				}
				row = new MenuRow(content, menu);
			} else if (row.content != content) {
				row.setContent(content);
			}
			row.position = position;
			// A recycled row may still be scrolled from the position it showed before.
			row.setOffset(position == openPosition ? row.menuWidth : 0);
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// View types come from the wrapped adapter, so a recycled MenuRow only returns for
			// rows of the same type.
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}

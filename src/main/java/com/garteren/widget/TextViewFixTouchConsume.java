/*
 * Text view whose LocalLinkMovementMethod handles only touches on clickable spans. A down on a
 * link selects its text, and an up on a link runs its onClick. Any other touch clears the
 * selection and goes to Touch, whose result says whether the text scrolled. That way taps outside
 * links are not consumed and the row around the text can take them.
 */
package com.garteren.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 列表行里的文字：点到链接（ClickableSpan）时由链接处理，点到别处不吞掉触摸。
 */
public class TextViewFixTouchConsume extends TextView {

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static class LocalLinkMovementMethod extends LinkMovementMethod {
		/**
		 * One shared instance, made on first request and used by every text view.
		 */
		private static LocalLinkMovementMethod sInstance;

		public static LocalLinkMovementMethod getInstance() {
			if (sInstance == null) {
				sInstance = new LocalLinkMovementMethod();
			}
			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				// Converts view coordinates into layout coordinates by removing the padding and
				// adding the scroll.
				int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
				int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
				Layout layout = widget.getLayout();
				// Character offset under the finger: first the line at y, then the nearest offset
				// on that line at x.
				int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
				// A zero-length range returns the spans that cover that offset; when several
				// overlap, the first is used.
				ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
				if (links.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						links[0].onClick(widget);
					} else {
						// Selecting the link's range highlights it while it is pressed.
						Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
					}
					return true;
				}
				// Move events skip this block and go straight to Touch.
				Selection.removeSelection(buffer);
			}
			// 不在链接上：交回 Touch（滚动），不算处理
			return Touch.onTouchEvent(widget, buffer, event);
		}
	}
}

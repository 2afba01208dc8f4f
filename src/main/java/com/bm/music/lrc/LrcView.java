/*
 * Draws a list of LrcRows centred on the current row and handles touches. seekTo moves current to
 * the last row starting at or before the given time. A vertical drag shifts rows by offsetY, and
 * on release current snaps to the nearest row, whose time goes to OnSeekToListener. A touch that
 * never passes the touch slop counts as a tap, and seekTo is ignored while dragging.
 */
package com.bm.music.lrc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌词控件：当前行居中高亮，随 seekTo 的时间走；上下拖动后松手跳到中间那一行（OnSeekToListener），
 * 轻点回调 OnLrcClickListener。
 */
public class LrcView extends View {

    public interface OnSeekToListener {
        void onSeekTo(int progress);
    }

    public interface OnLrcClickListener {
        void onClick();
    }

    private final List<LrcRow> rows = new ArrayList<LrcRow>();
    /**
     * Index of the highlighted row; setLrcRows resets it to 0.
     */
    private int current;
    /**
     * Pixels the rows are shifted up during a drag, otherwise 0.
     */
    private float offsetY;
    private float downY;
    private boolean dragging;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float rowHeight;
    private final int touchSlop;
    private OnSeekToListener onSeekToListener;
    private OnLrcClickListener onLrcClickListener;

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        paint.setColor(0x99FFFFFF);
        paint.setTextAlign(Paint.Align.CENTER);
        currentPaint.set(paint);
        currentPaint.setColor(Color.WHITE);
        currentPaint.setTextSize(textSize * 1.1f);
        // Rows are spaced 2.2 text sizes apart, and the current row's text is 1.1 times larger.
        rowHeight = textSize * 2.2f;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSeekToListener(OnSeekToListener listener) {
        onSeekToListener = listener;
    }

    public void setOnLrcClickListener(OnLrcClickListener listener) {
        onLrcClickListener = listener;
    }

    public void setLrcRows(List<LrcRow> lrcRows) {
        rows.clear();
        if (lrcRows != null) {
            rows.addAll(lrcRows);
        }
        current = 0;
        offsetY = 0;
        invalidate();
    }

    public void reset() {
        setLrcRows(null);
    }

    /**
     * 跳到 progress（毫秒）所在的行；拖动歌词时不跟随。
     */
    public void seekTo(int progress, boolean fromSeekBar, boolean fromUser) {
        if (rows.isEmpty() || dragging) {
            return;
        }
        int row = 0;
        // Relies on rows being sorted by time. Example: rows at 0, 5000 and 9000 ms with progress
        // 6000 give row 1; a time before the first row stays at row 0.
        for (int i = 0; i < rows.size() && rows.get(i).time <= progress; i++) {
            row = i;
        }
        if (row != current) {
            current = row;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        if (rows.isEmpty()) {
            canvas.drawText("暂无歌词", x, centerY, currentPaint);
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            // Rows more than one row height outside the view are skipped.
            float y = centerY + (i - current) * rowHeight - offsetY;
            if (y < -rowHeight || y > getHeight() + rowHeight) {
                continue;
            }
            canvas.drawText(rows.get(i).content, x, y, i == current ? currentPaint : paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                // Returning true on down is what delivers the following move and up events.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Empty lyrics never start a drag, so every touch there is a tap.
                if (!rows.isEmpty() && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // A finger moving up makes offsetY positive and shows later rows.
                    offsetY = downY - event.getY();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag still seeks; a cancel without a drag sends no click.
                if (dragging) {
                    // Example: rowHeight 66 px and offsetY 140 give round(2.12) = 2, so current
                    // moves two rows on, clamped to the list.
                    int row = current + Math.round(offsetY / rowHeight);
                    current = Math.max(0, Math.min(rows.size() - 1, row));
                    offsetY = 0;
                    dragging = false;
                    invalidate();
                    if (onSeekToListener != null) {
                        onSeekToListener.onSeekTo((int) rows.get(current).time);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP && onLrcClickListener != null) {
                    onLrcClickListener.onClick();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}

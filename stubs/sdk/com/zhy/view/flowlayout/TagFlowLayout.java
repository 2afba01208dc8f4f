/*
 * Stand-in for zhy flowlayout's TagFlowLayout, which no registry serves: a FlowLayout of the
 * adapter's tags. A tap toggles the tag's selected state (at most setMaxSelectCount tags; with one,
 * the tap moves the selection) and is reported to the OnTagClickListener.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private int maxSelectCount = -1;
    private OnTagClickListener listener;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // The view handed to onTagClick is the adapter's own view. The library wraps each tag
            // in a TagView and passes that wrapper instead. This stub also never reads the
            // max_select XML attribute, so only setMaxSelectCount limits selection.
            View tag = adapter.getView(this, i, adapter.getItem(i));
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(v);
                    if (listener != null) {
                        listener.onTagClick(v, position, TagFlowLayout.this);
                    }
                }
            });
            addView(tag);
        }
    }

    /** -1 不限 */
    public void setMaxSelectCount(int count) {
        maxSelectCount = count;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    private void select(View tag) {
        if (tag.isSelected()) {
            tag.setSelected(false);
            return;
        }
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isSelected()) {
                count++;
            }
        }
        if (maxSelectCount == 1 && count == 1) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(false);
            }
        } else if (maxSelectCount >= 0 && count >= maxSelectCount) {
            return;
        }
        tag.setSelected(true);
    }
}

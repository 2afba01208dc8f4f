/*
 * Stand-in for zhy flowlayout's TagAdapter, which no registry serves: the tags of a TagFlowLayout
 * and the view that shows each.
 */
package com.zhy.view.flowlayout;

import android.view.View;

public abstract class TagAdapter<T> {

    private final T[] datas;

    /**
     * Arrays only here; the library also takes a List and offers notifyDataChanged.
     */
    public TagAdapter(T[] datas) {
        this.datas = datas;
    }

    int getCount() {
        return datas.length;
    }

    T getItem(int position) {
        return datas[position];
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}

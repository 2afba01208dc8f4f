/*
 * Generic base for list adapters. setActivity stores the context, derives a LayoutInflater from it
 * and keeps the caller's list by reference. getView forwards to the subclass's setConvertView with
 * the recycled view and the position. Until a list is set, the count is 0.
 */
package com.bm.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的基类：持有调用方的列表（同一个对象，调用方改动后 notifyDataSetChanged 即可），
 * 子类只写 setConvertView。
 */
public abstract class BaseAd<T> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater mInflater;
    protected List<T> mList;

    /** 设置（或替换）数据 */
    public void setActivity(Context context, List<T> list) {
        this.context = context;
        this.mList = list;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids do not stay attached to items when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setConvertView(convertView, position);
    }

    protected abstract View setConvertView(View convertView, int position);

    public String getNullData(String s) {
        return s == null ? "" : s;
    }

    public int getNullIntData(String s) {
        // Same rule as in BaseActivity: trimmed text is parsed, and null or unparseable text gives
        // 0.
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}

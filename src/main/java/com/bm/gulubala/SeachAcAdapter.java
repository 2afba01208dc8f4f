/*
 * Shows saved search queries in a list, read from the shared-preferences key
 * "search_history_goods" stored as one comma-joined string. Each row shows the text with a delete
 * icon that removes the entry at the same position through SaveSearchHistory and reloads. notifi
 * re-reads storage and, when the list ends up empty, hides the search screen's history header
 * through SeachAc.intance.
 */
package com.bm.gulubala;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.entity.SearchAutoData;
import com.bm.util.SaveSearchHistory;

import java.util.ArrayList;
import java.util.List;

public class SeachAcAdapter extends BaseAdapter {
    public interface OnSeckillClick {
        void onSeckillClick(int pos);
    }

    private int mMaxMatch = 10;
    private final Object mLock = new Object();
    public List<SearchAutoData> mObjects;
    private ArrayList<SearchAutoData> mOriginalValues;
    private Context context;
    private OnSeckillClick onSeckillClick;

    /**
     * History is loaded from storage immediately, so the list is filled on first display.
     */
    public SeachAcAdapter(Context context, int maxMatch) {
        this.context = context;
        this.mMaxMatch = maxMatch;
        initSearchHistory();
        mObjects = mOriginalValues;
    }

    @Override
    public int getCount() {
        return mObjects == null ? 0 : mObjects.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the Integer 0 rather than an entry when no list is loaded.
        return mObjects == null ? 0 : mObjects.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemView itemView;
        if (convertView == null) {
            itemView = new ItemView();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ac_seach, null);
            itemView.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            itemView.ivClear = (ImageView) convertView.findViewById(R.id.iv_clear);
            convertView.setTag(itemView);
        } else {
            itemView = (ItemView) convertView.getTag();
        }

        final SearchAutoData data = mObjects.get(position);
        itemView.tvName.setText(data.getContent());
        itemView.ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the stored entry at this row's position, then reloads everything from
                // storage.
                SaveSearchHistory.delHistory(context, position);
                notifi();
            }
        });

        return convertView;
    }

    /**
     * Reads SeachAc.intance, so it needs that activity to have been created first.
     */
    public void notifi() {
        this.initSearchHistory();
        mObjects = mOriginalValues;
        this.notifyDataSetChanged();
        if (getCount() == 0) {
            SeachAc.intance.ll_seachhis.setVisibility(View.GONE);
        }
    }

    class ItemView {
        TextView tvName;
        ImageView ivClear;
    }

    public void initSearchHistory() {
        // Splitting "rock,,jazz" gives "rock", "", "jazz"; empty pieces are skipped, leaving two
        // entries, and an unset value gives no entries.
        String[] str = context.getSharedPreferences("search_history_goods", 0).getString("search_history_goods", "").split(",");
        mOriginalValues = new ArrayList<SearchAutoData>();
        for (int i = 0; i < str.length; i++) {
            /**
             * 这个判断不能少
             */
            if (!TextUtils.isEmpty(str[i]))
                mOriginalValues.add(new SearchAutoData().setContent(str[i]));
        }
    }
}

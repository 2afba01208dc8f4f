/*
 * Popup list of plain strings, one text row each, with an optional highlighted position set
 * through setSelectItem.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.bm.base.BaseAd;
import com.bm.gulubala.R;

import java.util.List;

public class PopupAdapter extends BaseAd<String> {

    /**
     * Same list that is handed to setActivity; rows are read from this field.
     */
    public List<String> msg;
    /**
     * -1 means no row is highlighted.
     */
    private int selectItem = -1;

    public PopupAdapter(Context context, List<String> msg) {
        setActivity(context, msg);
        this.msg = msg;
    }

    @Override
    protected View setConvertView(View view, int position) {
        ItemView item;
        if (view == null) {
            item = new ItemView();
            view = mInflater.inflate(R.layout.item_list_pop_text, null);
            item.secName = (TextView) view.findViewById(R.id.secName);

            view.setTag(item);
        } else {
            item = (ItemView) view.getTag();
        }

        String info = msg.get(position);
        item.secName.setText(getNullData(info));

        // The selected row uses the white colour resource and every other row uses Color.WHITE.
        if (position == selectItem) {
            view.setBackgroundColor(context.getResources().getColor(
                    R.color.white));
        } else {
            view.setBackgroundColor(Color.WHITE);
        }
        return view;
    }

    class ItemView {
        private TextView secName;
    }

    /**
     * Only stores the index; the caller has to refresh the adapter before the highlight shows.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

}

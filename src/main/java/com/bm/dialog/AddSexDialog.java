/*
 * Single-choice picker. The constructor wraps each given string in a Model for the list adapter. A
 * tap reports the string at the same position in the original list, so what is shown and what is
 * returned follow one order. setFirstName checks the matching entry.
 */
package com.bm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bm.base.adapter.SexAdapter;
import com.bm.entity.Model;
import com.bm.gulubala.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 从给定的几项（如 男 / 女 / 保密）里选一项。
 */
public class AddSexDialog extends Dialog {

    public interface CancleClick {
        /** 取消 */
        void click(View v);

        /** 选中的那一项 */
        void clickConform(String name);
    }

    private ListView listView;
    private List<String> names;

    public AddSexDialog(Context context, final CancleClick cancleClick, List<String> names) {
        super(context, R.style.MyDialog);
        this.names = names;
        setContentView(R.layout.base_dialog_pick);
        UtilDialog.toBottom(this);
        List<Model> models = new ArrayList<Model>();
        // One Model per name, in the same order, so adapter positions match indices in names.
        for (String name : names) {
            Model model = new Model();
            model.name = name;
            models.add(model);
        }
        listView = findViewById(R.id.base_pick_list);
        listView.setAdapter(new SexAdapter(context, models));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the kept list rather than from the Model, so the callback gets
                // exactly the string that was passed in.
                cancleClick.clickConform(AddSexDialog.this.names.get(position));
            }
        });
        findViewById(R.id.base_pick_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancleClick.click(v);
            }
        });
    }

    /** 标出当前的选项 */
    public void setFirstName(String name) {
        // Matches with equals; a name not in the list leaves nothing checked.
        int index = names.indexOf(name);
        if (index >= 0) {
            listView.setItemChecked(index, true);
        }
    }
}

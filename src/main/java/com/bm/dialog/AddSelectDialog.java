/*
 * Two-column picker built from two parallel string arrays, where entry i of the cities array holds
 * the comma-separated cities of province i. Tapping a province refills the shared city list and
 * refreshes its adapter. Tapping a city reports the remembered province and that city joined by a
 * space. The constructor preselects the first province, and setFirstName can move the marks to a
 * known pair.
 */
package com.bm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bm.gulubala.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 地址选择：左列省份，右列该省的城市；点城市即选定，回调 "省 市"。
 */
public class AddSelectDialog extends Dialog {

    public interface CancleClick {
        /** 取消 */
        void click(View v);

        /** 选中的地址，"省 市" */
        void clickConform(String address);
    }

    private String[] provinces;
    private String[] cities;
    private List<String> cityList = new ArrayList<String>();
    private ArrayAdapter<String> cityAdapter;
    private ListView lvProvince, lvCity;
    /**
     * Index of the province whose cities are on screen. showCities sets it, and the constructor
     * calls showCities(0), so it is never -1 by the time a city is tapped.
     */
    private int province = -1;

    public AddSelectDialog(Context context, final CancleClick cancleClick) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.base_dialog_pick);
        UtilDialog.toBottom(this);
        provinces = context.getResources().getStringArray(R.array.base_provinces);
        // The cities array must have at least as many entries as provinces, or showCities fails
        // for the provinces without one.
        cities = context.getResources().getStringArray(R.array.base_cities);
        lvProvince = findViewById(R.id.base_pick_list);
        lvCity = findViewById(R.id.base_pick_list2);
        // Gives the province list the same height as the city list so the two columns line up.
        lvProvince.getLayoutParams().height = lvCity.getLayoutParams().height;
        lvCity.setVisibility(View.VISIBLE);
        lvProvince.setAdapter(new ArrayAdapter<String>(context, R.layout.base_item_pick, provinces));
        cityAdapter = new ArrayAdapter<String>(context, R.layout.base_item_pick, cityList);
        lvCity.setAdapter(cityAdapter);
        lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showCities(position);
            }
        });
        lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the remembered province rather than the list's checked item, so the result
                // always matches the cities on screen.
                cancleClick.clickConform(provinces[province] + " " + cityList.get(position));
            }
        });
        findViewById(R.id.base_pick_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancleClick.click(v);
            }
        });
        showCities(0);
    }

    private void showCities(int position) {
        province = position;
        lvProvince.setItemChecked(position, true);
        cityList.clear();
        // Splits on commas with no trimming, so an entry "a,b,c" gives three cities, and any space
        // after a comma stays part of the name.
        cityList.addAll(Arrays.asList(cities[position].split(",")));
        // Clears the old check so a city position from the previous province is not shown as
        // checked.
        lvCity.clearChoices();
        cityAdapter.notifyDataSetChanged();
    }

    /** 标出当前的省和市 */
    public void setFirstName(String provinceName, String cityName) {
        // Exact text match. An unknown province returns with nothing changed. An unknown city
        // still shows the new province's cities but checks none of them.
        int p = Arrays.asList(provinces).indexOf(provinceName);
        if (p < 0) {
            return;
        }
        showCities(p);
        lvProvince.setSelection(p);
        int c = cityList.indexOf(cityName);
        if (c >= 0) {
            lvCity.setItemChecked(c, true);
            lvCity.setSelection(c);
        }
    }
}

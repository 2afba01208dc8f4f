/*
 * Outer list whose rows each hold a FuGridView filled by a nested grid adapter. When type is "0"
 * the grid gets OfficialGridAdapter over the song list; otherwise it gets OfficialGridFiveAdapter
 * over listSheet with type "1". The row count comes from listGrid, whose items getItem returns but
 * getView never reads, so every row gets the same grid content.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bm.entity.Model;
import com.bm.entity.SongEntity;
import com.bm.entity.SongSheetEntity;
import com.bm.gulubala.R;
import com.garteren.widget.FuGridView;

import java.util.ArrayList;
import java.util.List;

/*
 * 官方推荐展示
 */
public class OfficialListAdapter extends BaseAdapter{
	
	Context context;
	List<Model> listGrid;/*存放展示的适配器集合*/
	List<SongEntity> list = new ArrayList<SongEntity>();
	List<SongSheetEntity> listSheet;/*存放展示的适配器集合*/
	OfficialGridAdapter adapter;
	OfficialGridFiveAdapter adapterFive;
	String type;//"0"展示歌曲，其他展示歌单
 	private int index = 0;
	
	public OfficialListAdapter(Context context, List<Model> listGrid, List<SongEntity> list,List<SongSheetEntity> listSheet, String type) {
		this.context = context;
		this.list = list;
		this.type = type;
		this.listGrid = listGrid;
		this.listSheet = listSheet;
	}
	
	@Override
	public int getCount() {
		return listGrid.size();
	}

	@Override
	public Object getItem(int i) {
		return listGrid.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View conventView, ViewGroup viewGroup) {
		ViewHolder holder;
		if(conventView != null) {
			holder = (ViewHolder) conventView.getTag();
		}else {
			holder = new ViewHolder();
			// The row layout is picked only at inflation, so type has to stay the same for the
			// adapter's lifetime or recycled rows would keep the other layout.
			if (type.equals("0")) {
				conventView = LayoutInflater.from(context).inflate(R.layout.item_list_music,null);
			} else {
				conventView = LayoutInflater.from(context).inflate(R.layout.item_list_music_five,null);
			}
			holder.fgv = (FuGridView) conventView.findViewById(R.id.fgv);

			conventView.setTag(holder);
		}
		// A new grid adapter is created and attached on each getView call, independent of the row
		// index i.
		if (type.equals("0")) {
			adapter = new OfficialGridAdapter(context, list, type);
			holder.fgv.setAdapter(adapter);
		} else {
			adapterFive = new OfficialGridFiveAdapter(context, listSheet, "1");
			holder.fgv.setAdapter(adapterFive);
		}

		return conventView;
	}

	class ViewHolder {
		FuGridView fgv;
	}
}

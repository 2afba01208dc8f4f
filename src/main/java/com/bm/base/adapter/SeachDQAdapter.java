/*
 * Binds a list of SongEntity rows into item_seach_dq views, showing each song's title and
 * uploader. Rows are recycled through a ViewHolder stored as the view's tag, so findViewById runs
 * only when a fresh row is inflated. Two image buttons on each row pass taps to the OnSeckillClick
 * listener given through setOnSeckillClick, along with the row position and a type code.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.entity.SongEntity;
import com.bm.gulubala.R;

import java.util.ArrayList;
import java.util.List;

public class SeachDQAdapter extends BaseAdapter{
	List<SongEntity> list = new ArrayList<SongEntity>();
	
	Context context;

	private OnSeckillClick onSeckillClick;

	public void setOnSeckillClick(OnSeckillClick onSeckillClick) {
		this.onSeckillClick = onSeckillClick;
	}

	public SeachDQAdapter(Context context, List<SongEntity> list){
		this.context =context;
		// The caller's list is kept by reference and replaces the empty list created at the field,
		// so later edits to it show up once the adapter is told its data changed.
		this.list =list;
		
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids do not stay with an item when the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_seach_dq, null);

			holder.tvMusicName = (TextView) convertView
					.findViewById(R.id.tv_music_name);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ivJia = (ImageView) convertView
					.findViewById(R.id.iv_jia);
			holder.ivDd = (ImageView) convertView.findViewById(R.id.iv_dd);

			convertView.setTag(holder);
		}
		
		SongEntity entity = list.get(position);
		
		holder.tvMusicName.setText(entity.songTitle);
		holder.tvName.setText(entity.uploader);
		// Listeners are set on every bind, not only on inflate, so a recycled row reports its
		// current position. Here iv_jia sends type 2 and iv_dd sends type 1.
		holder.ivJia.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSeckillClick.onSeckillClick(position, 2);
			}
		});
		
		holder.ivDd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSeckillClick.onSeckillClick(position, 1);
			}
		});
		
		
		return convertView;
	}
	
	class ViewHolder {
		TextView tvMusicName, tvName;

		ImageView ivJia,ivDd;

	}
	
	public interface OnSeckillClick {
		void onSeckillClick(int position,int type);
	}
}

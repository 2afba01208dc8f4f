/*
 * Backs a grid of song sheets. Each cell shows a square cover, three to a row, along with a title,
 * a nickname and a play count whose icon depends on type. Tapping a cell opens SongListAc with
 * that entry's songlistId when the device is connected. getView reuses rows through ViewHolder
 * tags and resizes the row and its cover on every call. It fills in data only while the shared
 * preference isRefreshGeDan is true. The list is kept by reference, so callers change it in place
 * and then notify the adapter.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.entity.SongSheetEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.mime.SongListAc;
import com.bm.music.util.NetworkUtils;
import com.bm.util.Util;
import com.garteren.tool.SharedPreferencesHelper;
import com.garteren.widget.ImageViewBorder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OfficialGridFiveForIndexAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor's argument and may be null, which getCount turns into zero
     * items.
     */
    List<SongSheetEntity> list=new ArrayList<>();
    Context context;
    Boolean flag=true;
    /**
     * Only "1" selects the earphone icon for the count; any other value, including null, selects
     * the hot icon.
     */
    String type;

    public OfficialGridFiveForIndexAdapter(Context context, List<SongSheetEntity> list,String type) {
	    this.context=context;
	    this.list=list;
        this.type=type;
    }



    @Override
    public int getCount() {
        return null==list?0:list.size();
    }

    @Override
    public Object getItem(int position) {

        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return  position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row brings its holder in the tag. A new row inflates the layout, sets the
        // cover's border colour and width once, and stores the holder.
        if(convertView!=null){
            holder= (ViewHolder) convertView.getTag();
        }else{
            holder=new ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.item_off_grid_list_five, null);
            holder.iv_grid=(ImageViewBorder) convertView.findViewById(R.id.iv_grid);
            holder.iv_grid.setColour(context.getResources().getColor(R.color.white_milk));
            holder.iv_grid.setBorderWidth(4);
            holder.tv_music_name=(TextView)convertView.findViewById(R.id.tv_music_name);
            holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
            holder.tv_number=(TextView)convertView.findViewById(R.id.tv_number);
            holder.ll_=(LinearLayout)convertView.findViewById(R.id.ll_);
            convertView.setTag(holder);
        }
        // Width for three columns. For example, with 1080 as the first element of
        // Util.getScreenSize and 120 from Util.dp2px(40, context), each cell is (1080 - 120) / 3 =
        // 320. Integer division drops any remainder.
        int itemWidth=(Util.getScreenSize(context)[0]- Util.dp2px(40,context))/3;
        AbsListView.LayoutParams listParams = new AbsListView.LayoutParams(itemWidth , AbsListView.LayoutParams.WRAP_CONTENT);
        convertView.setLayoutParams(listParams);
        // The cover's params are cast to FrameLayout.LayoutParams, so the layout must place
        // iv_grid in a FrameLayout. The cell width is used for both sides to keep the cover
        // square.
        FrameLayout.LayoutParams layoutParams= (FrameLayout.LayoutParams) holder.iv_grid.getLayoutParams();
        layoutParams.width=(Util.getScreenSize(context)[0]-Util.dp2px(40,context))/3;
        layoutParams.height=layoutParams.width;
        holder.iv_grid.setLayoutParams(layoutParams);

        if("1".equals(type)){
            holder.tv_number.setCompoundDrawablesWithIntrinsicBounds(R.drawable.earphone_white, 0, 0, 0);
        }else{
            holder.tv_number.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_hot, 0, 0, 0);
        }
        // Text, image and click listener are set only while this preference is true; otherwise the
        // row is only sized.
        if (SharedPreferencesHelper.getBoolean("isRefreshGeDan")){
            // Binding position 2, the third cell, sets the flag to false, so calls after that only
            // size rows and leave their content and listeners as they were.
            if(position==2){
                SharedPreferencesHelper.saveBoolean("isRefreshGeDan",false);
            }

            if(list!=null&&list.size()>0){

                final SongSheetEntity entity= list.get(position);
                // The tag holds the last URL loaded into this view, so a recycled view already
                // showing the same cover skips a new load. A null songlistCoverLink concatenates
                // to "null!w200".
                if(!(entity.songlistCoverLink+"!w200").equals(holder.iv_grid.getTag())){
                    ImageLoader.getInstance().displayImage(entity.songlistCoverLink+"!w200",holder.iv_grid,App.getInstance().getSongImageOptions());
                    holder.iv_grid.setTag(entity.songlistCoverLink+"!w200");
                }

                holder.tv_music_name.setText(entity.songlistTitle);
                holder.tv_name.setText(entity.userNickname);

                // A songlistPlayCount that is not a number is shown as it is. Counts of 10000 or
                // more are shown in units of 万.
                if(Util.isTenThousandOrMore(entity.songlistPlayCount)){
                    holder.tv_number.setText(Util.keepTwo(entity.songlistPlayCount)+"万");
                }else{
                    holder.tv_number.setText(entity.songlistPlayCount);
                }

                // A new listener on each bind captures this row's entity, so a recycled row opens
                // the sheet it now shows. When offline, a tap only shows a toast.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!NetworkUtils.isConnected(context)){
                            App.toast("无网络连接,请连接后重试");
                        }else{
                            Intent songSheetIntent	= new Intent(context, SongListAc.class);
                            songSheetIntent.putExtra("songlistId", entity.songlistId);
                            context.startActivity(songSheetIntent);
                        }
                    }
                });
            }

        }

        return convertView;
    }

    class ViewHolder {
        ImageViewBorder iv_grid;
        TextView  tv_music_name;
        TextView  tv_name;
        TextView  tv_number;
        LinearLayout ll_;
        LinearLayout ll_mask;
    }

}

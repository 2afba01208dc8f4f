/*
 * Binds each DownloadTask in the inherited list to a download row and picks one of three row
 * states. An active row shows a progress bar and byte counts, an idle row shows status icons, and
 * a row whose download authorization is not 1 shows a notice. A task counts as active only when
 * the device is connected and its id is a key of the map given to update. update replaces both the
 * list and that map, then redraws. The More icon reports the row position with type 2 through
 * OnSeckillClick, which should be set before any tap.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.base.BaseAd;
import com.bm.gulubala.R;
import com.bm.music.download.DownloadTask;
import com.bm.music.util.NetworkUtils;
import com.garteren.widget.BGAProgressBar;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class DownloadComimgAdapter extends BaseAd<DownloadTask> {
    ItemView itemView = null;
    private Context context;
    /**
     * Tasks currently downloading, keyed by task id. It is null until update is first called, and
     * while null no row is treated as active.
     */
    Map<String,DownloadTask> currentTaskList;
    public DownloadComimgAdapter(Context context, List<DownloadTask> list) {
        // The context goes to BaseAd's setActivity with the list and is also kept here for the
        // network check and for update.
        setActivity(context,list);
        this.context = context;
    }
    /**
     * The rows and the active-task map are replaced together, so each row's state is judged
     * against the map given with its own list.
     */
    public void update(List<DownloadTask> list,Map<String, DownloadTask> currentTaskList){
        setActivity(context,list);
        this.currentTaskList = currentTaskList;
        notifyDataSetChanged();
    }

    private OnSeckillClick onSeckillClick;
    /**
     * Holds the percentage last computed in setConvertView. It is overwritten on every bind, so it
     * only describes the row being bound.
     */
    String mper;
    public interface OnSeckillClick {
        void onSeckillClick(int postion,int type);
    }

    public void setOnSeckillClick(OnSeckillClick onSeckillClick) {
        this.onSeckillClick = onSeckillClick;
    }

    @Override
    protected View setConvertView(View convertView, final int position) {
        ItemView itemHolder = null;
        if (convertView == null) {
            itemHolder = new ItemView();
            convertView = mInflater.inflate(R.layout.item_my_download_completing, null);
            itemHolder.img_more=(ImageView)convertView.findViewById(R.id.img_more);
            itemHolder.img_finish=(ImageView)convertView.findViewById(R.id.img_finish);//授权
            itemHolder.tvSongName = (TextView) convertView.findViewById(R.id.tv_songName);
            itemHolder.tvSongAuthor = (TextView) convertView.findViewById(R.id.tv_songAuthor);
            itemHolder.img_states=(ImageView)convertView.findViewById(R.id.img_states);
            itemHolder.pb_download = (BGAProgressBar) convertView.findViewById(R.id.pb_download);
            itemHolder.tv_size=(TextView) convertView.findViewById(R.id.tv_size);
            itemHolder.img_states_one=(LinearLayout) convertView.findViewById(R.id.img_states_one);
            itemHolder.ll_pb_download=(LinearLayout)convertView.findViewById(R.id.ll_pb_download);
            convertView.setTag(itemHolder);
        }else {
            itemHolder = (ItemView) convertView.getTag();
        }
        notifyDataSetChanged();
        // With an empty list nothing is bound and the view is returned as it is.
        if (mList.size()!=0){
            final DownloadTask entity = mList.get(position);
            boolean isCurrent = false;
                if (currentTaskList!=null){
                    // A task is the active download only if its id appears as a key in the map.
                    isCurrent  = currentTaskList.containsKey(entity.getId());
                }

            //下载百分比
            mper=""+Math.round((((float)entity.getCompletedSize()/(float) entity.getTotalSize())*100));
            itemHolder.tvSongName.setText(entity.getFileName());
            itemHolder.tvSongAuthor.setText(entity.getSongSinger());
            itemHolder.pb_download.setVisibility(View.VISIBLE);
            itemHolder.img_states.setVisibility(View.VISIBLE);
            // Only authorization 1 gets the size text and download-state views; any other value
            // falls to the notice row below.
            if (entity.getDownloadAuth()==1){
                // When offline, even a task in the active map is shown as idle, with sizes but no
                // progress bar.
                if (NetworkUtils.isConnected(context)) {
                    // Active row: progress container and bar shown; both status views and the
                    // finished icon hidden.
                    if (isCurrent){
                        Log.e("当前正在下载的歌曲", "setConvertView: "+entity.getSongId() );
                        itemHolder.tv_size.setText(FormetFileSize(entity.getCompletedSize())+"/"+FormetFileSize(entity.getTotalSize()));
                        itemHolder.ll_pb_download.setVisibility(View.VISIBLE);
                        itemHolder.pb_download.setVisibility(View.VISIBLE);
                        // mper is the completed fraction rounded to a whole percent. For example,
                        // 3,000,000 of 4,000,000 bytes gives 0.75 * 100 = 75, which is parsed back
                        // to an int for the bar.
                        itemHolder.pb_download.setProgress(Integer.valueOf(mper));
                        itemHolder.img_states_one.setVisibility(View.GONE);
                        itemHolder.img_states.setVisibility(View.GONE);
                        itemHolder.img_finish.setVisibility(View.GONE);
                    }else {
                        // Idle row keeps the byte counts, hides the progress container and shows
                        // both status views.
                        itemHolder.tv_size.setText(FormetFileSize(entity.getCompletedSize())+"/"+FormetFileSize(entity.getTotalSize()));
                        itemHolder.pb_download.setVisibility(View.GONE);
                        itemHolder.ll_pb_download.setVisibility(View.GONE);
                        itemHolder.pb_download.setProgress(Integer.valueOf(mper));
                        itemHolder.img_states_one.setVisibility(View.VISIBLE);
                        itemHolder.img_states.setVisibility(View.VISIBLE);
                        itemHolder.img_finish.setVisibility(View.GONE);
                    }
                 }else{
                    itemHolder.tv_size.setText(FormetFileSize(entity.getCompletedSize())+"/"+FormetFileSize(entity.getTotalSize()));
                    itemHolder.pb_download.setVisibility(View.GONE);
                    itemHolder.ll_pb_download.setVisibility(View.GONE);
                    itemHolder.img_states_one.setVisibility(View.VISIBLE);
                    itemHolder.img_states.setVisibility(View.VISIBLE);
                    itemHolder.img_finish.setVisibility(View.GONE);
                }
            }else{
                // The notice replaces the singer text, the finished icon takes the place of the
                // state icon, and the size text is cleared.
                itemHolder.tvSongAuthor.setText("该歌曲暂未开通下载权限");
                itemHolder.img_states_one.setVisibility(View.VISIBLE);
                itemHolder.img_states.setVisibility(View.GONE);
                itemHolder.img_finish.setVisibility(View.VISIBLE);
                itemHolder.ll_pb_download.setVisibility(View.GONE);
                itemHolder.pb_download.setVisibility(View.GONE);
                itemHolder.tv_size.setText("");
            }

            // The listener is set again on every bind so a recycled row reports its current
            // position; the fixed type 2 is passed with it.
            itemHolder.img_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   onSeckillClick.onSeckillClick(position,2);
                }
            });


        }
        return convertView;
    }


    private class ItemView {
        private ImageView img_more;
        private ImageView img_finish;//授权

        private TextView tvSongName;
        private TextView tvSongAuthor;
        private ImageView img_states;
        LinearLayout img_states_one;
        private BGAProgressBar pb_download;
        private TextView tv_size;
        LinearLayout ll_pb_download;

    }

    /**
     * Formats a byte count with 1024-based units and two decimals. For example, 512 gives 512.00B,
     * 1536 gives 1.50K, and 5,242,880 gives 5.00M; anything from 1,073,741,824 up is shown in G.
     */
    public String FormetFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS < 1024) {
            // Zero is special-cased to 0M instead of being formatted as bytes.
            if (fileS==0){
                fileSizeString = "0M";
            }else{
                fileSizeString = df.format((double) fileS) + "B";
            }

        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "K";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "G";
        }
        return fileSizeString;
    }
}

/*
 * Binds song cards in a three-column grid: a square cover, title, uploader and heat count, with
 * each cell a third of the screen width less 40dp. A tap plays the song through
 * MusicPlayer.playMusicAll and opens PlayAc. When offline, the song plays only if FileUtil finds a
 * local or cached file; otherwise a toast is shown. After each bind, a posted task reads the
 * title's line count. At the last cell of each group of three it calls setData, which gives the
 * three titles one shared line count. The shared sets and maps fields carry this state between
 * getView calls.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.entity.SongEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.music.util.NetworkUtils;
import com.bm.util.Util;
import com.garteren.tool.FileUtil;
import com.garteren.widget.ImageViewBorder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OfficialGridAdapter extends BaseAdapter {
    /**
     * Replaced by the constructor's list; getCount calls size on it directly, so it must not be
     * null.
     */
    List<SongEntity> list = new ArrayList<SongEntity>();
    /**
     * Distinct title line counts, 1 or 2, gathered by posted tasks since the last clear.
     */
    Set<Integer> sets = new HashSet<Integer>();
    /**
     * Position to the view last returned for it; setData reads the entries at a row-end position
     * and the two before it.
     */
    Map<Integer, View> maps = new HashMap<Integer, View>();
    Context context;
    /**
     * "1" selects the earphone icon next to the count; any other value selects the hot icon.
     */
    String type;

    public OfficialGridAdapter(Context context, List<SongEntity> list, String type) {
        this.context = context;
        this.list = list;
        this.type = type;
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
        return position;
    }

    @Override
    public View getView(final int i, View conventView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (conventView != null) {
            holder = (ViewHolder) conventView.getTag();
        } else {
            holder = new ViewHolder();
            conventView = LayoutInflater.from(context).inflate(R.layout.item_off_grid_list, null);
            holder.iv_grid = (ImageViewBorder) conventView.findViewById(R.id.iv_grid);
            holder.iv_grid.setColour(context.getResources().getColor(R.color.white_milk));
            holder.iv_grid.setBorderWidth(4);

            holder.tv_music_name = (TextView) conventView.findViewById(R.id.tv_music_name);
            holder.tv_name = (TextView) conventView.findViewById(R.id.tv_name);
            holder.tv_number = (TextView) conventView.findViewById(R.id.tv_number);
            holder.ll_ = (LinearLayout) conventView.findViewById(R.id.ll_);
            conventView.setTag(holder);
        }

        // Example: a 1080px-wide screen where dp2px(40) gives 120 yields (1080 - 120) / 3 = 320px
        // per cell.
        int itemWidth = (Util.getScreenSize(context)[0] - Util.dp2px(40, context)) / 3;
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        conventView.setLayoutParams(param);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.iv_grid.getLayoutParams();
        layoutParams.width = (Util.getScreenSize(context)[0] - Util.dp2px(40, context)) / 3;
        // Height copies width, so the cover is square.
        layoutParams.height = layoutParams.width;
        holder.iv_grid.setLayoutParams(layoutParams);
        if ("1".equals(type)) {
            holder.tv_number.setCompoundDrawablesWithIntrinsicBounds(R.drawable.earphone_white, 0, 0, 0);
        } else {
            holder.tv_number.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_hot, 0, 0, 0);
        }
        if (list.size()>0){
            final SongEntity entity = list.get(i);
            holder.tv_music_name.setText(entity.songTitle);
            holder.tv_name.setText(entity.uploader);

            // Heat of 10000 or more is shown in units of 万 (ten thousand) through Util.keepTwo.
            // A songHeat that is not a whole number is shown as it is.
            if (Util.isTenThousandOrMore(entity.songHeat)) {
                holder.tv_number.setText(Util.keepTwo(entity.songHeat)
                        + "万");
            } else {
                holder.tv_number.setText(entity.songHeat);
            }
            // The tag holds the last URL requested for this view, so a recycled view with the same
            // cover is neither reset to default_song nor reloaded. The placeholder is set first so
            // an old cover does not show while the new one loads.
            if (!((entity.songCoverLink+"!w150").equals(holder.iv_grid.getTag()))) {
                holder.iv_grid.setImageResource(R.drawable.default_song);
                ImageLoader.getInstance().displayImage(entity.songCoverLink+"!w150", holder.iv_grid,
                        App.getInstance().getSongImageOptions());
                holder.iv_grid.setTag(entity.songCoverLink+"!w150");
            }

            conventView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("点击的歌曲名称", "onClick: "+entity.songTitle);
                    // Builds the file name as title_singer, trimmed, with "/" replaced by "_",
                    // then cut to 100 bytes; "A/B" and "Me" give "A_B_Me". It is checked only in
                    // the offline branch.
                    String path = Util.subStringByBytes((entity.songTitle + "_" + entity.songSinger).trim().replaceAll("/", "_"), 100);
                    // 无网络
                    if (!NetworkUtils.isConnected(context)) {
                        if (FileUtil.isFileHave(path) || FileUtil.isFileHaveForCache(path)) {
                            // PlayAc opens only when playMusicAll returns true.
                            if (MusicPlayer.playMusicAll(context, entity, null, 0, -1)) {
                                Intent intent = new Intent(context, PlayAc.class);
                                context.startActivity(intent);
                            }
                        } else {
                            App.toast("无网络连接,请连接后重试");
                        }
                    } else {
                        // Online, playback starts without any file check.
                        if (MusicPlayer.playMusicAll(context, entity, null, 0, -1)) {
                            Intent intent = new Intent(context, PlayAc.class);
                            context.startActivity(intent);
                        }
                    }
                }
            });

            final int temptSize = i;
            // Posted so it runs after layout, when getLineCount reflects the measured title; a
            // count of 0 from an unlaid-out view falls into the 2 branch.
            holder.tv_music_name.post(new Runnable() {
                @Override
                public void run() {
                    int line = holder.tv_music_name.getLineCount();
                    if (line == 1) {
                        sets.add(1);
                    } else {
                        sets.add(2);
                    }

                    // True at positions 2, 5, 8 and so on, the last cell of each row of three; for
                    // i = 5, (5 + 1) % 3 is 0.
                    if (temptSize > 0 && (temptSize + 1) % 3 == 0) {
                        // A single collected count is applied as it is ({1} gives one line); mixed
                        // counts {1, 2} give two lines.
                        if (sets.size() == 1) {
                            for (Integer s : sets) {
                                if (s == 1) {
                                    // Runs setData only when maps holds at least temptSize + 1
                                    // entries.
                                    if (temptSize <= maps.size() - 1) {
                                        setData(temptSize, 1);
                                    }
                                } else {
                                    if (temptSize <= maps.size() - 1) {
                                        setData(temptSize, 2);
                                    }
                                }
                            }

                        } else {
                            if (temptSize <= maps.size() - 1) {
                                setData(temptSize, 2);
                            }
                        }
                        // Cleared so the next row of three starts collecting again.
                        sets.clear();
                    }
                }
            });
        }

        // Registered before the posted task runs, so setData can find this view by position.
        maps.put(i, conventView);
        return conventView;
    }

    /**
     * 数据设置
     *
     * @param lines 行数
     */
    public void setData(int position, int lines) {
        // position must be at least 2, with views stored in maps for it and the two positions
        // before it. One line drops the ellipsis; two lines end with one, since valueOf("END") is
        // TruncateAt.END.
        if (lines == 1) {
            ((TextView) maps.get(position).findViewById(R.id.tv_music_name)).setLines(1);
            ((TextView) maps.get(position).findViewById(R.id.tv_music_name)).setEllipsize(null);

            ((TextView) maps.get(position - 1).findViewById(R.id.tv_music_name)).setLines(1);
            ((TextView) maps.get(position - 1).findViewById(R.id.tv_music_name)).setEllipsize(null);

            ((TextView) maps.get(position - 2).findViewById(R.id.tv_music_name)).setLines(1);
            ((TextView) maps.get(position - 2).findViewById(R.id.tv_music_name)).setEllipsize(null);
        } else {
            ((TextView) maps.get(position).findViewById(R.id.tv_music_name)).setLines(2);
            ((TextView) maps.get(position).findViewById(R.id.tv_music_name) ).setEllipsize(TextUtils.TruncateAt.valueOf("END"));

            ((TextView) maps.get(position - 1).findViewById(R.id.tv_music_name)).setLines(2);
            ((TextView) maps.get(position - 1).findViewById(R.id.tv_music_name) ).setEllipsize(TextUtils.TruncateAt.valueOf("END"));

            ((TextView) maps.get(position - 2).findViewById(R.id.tv_music_name)).setLines(2);
            ((TextView) maps.get(position - 2).findViewById(R.id.tv_music_name) ).setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        }
    }

    class ViewHolder {
        ImageViewBorder iv_grid;
        TextView tv_music_name, tv_name, tv_number;
        LinearLayout ll_;
    }

}

/*
 * Binds the songs of an official playlist as cards in a three-column grid: a square cover, title,
 * uploader and a raw heat count, each cell a third of the screen width less 40dp. A null or empty
 * list binds nothing. A tap plays a local or cached copy through MusicPlayer.playMusicAll and
 * opens PlayAc. With no such file, it opens PlayAc with the song id when online and shows a toast
 * when offline. Each bind resets the title to two lines and posts a task that measures it. At the
 * last cell of each group of three, that task makes the three titles match through setData, using
 * the shared sets and maps fields.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 官方歌单歌曲列表
 */
public class OfficialGridAdapter1 extends BaseAdapter {
    List<SongEntity> list = new ArrayList<>();
    /**
     * Distinct title line counts, 1 or 2, collected by posted tasks since the last row end.
     */
    Set<Integer> sets = new HashSet<>();
    LinkedList<View> views = new LinkedList<>();
    /**
     * Position to the bound view, filled only for non-empty lists; setData reads three consecutive
     * entries from it.
     */
    Map<Integer, View> maps = new HashMap<>();
    Context context;
    /**
     * "1" shows the earphone icon next to the count; any other value shows the hot icon.
     */
    String type;
    private int index = 0;

    public OfficialGridAdapter1(Context context, List<SongEntity> list, String type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @Override
    public int getCount() {
        // A null list counts as zero cells.
        return list == null ? 0 : list.size();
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

        // Example: a 1080px-wide screen with dp2px(40) at 120 gives (1080 - 120) / 3 = 320px per
        // cell, used again for the square cover.
        int itemWidth = (Util.getScreenSize(context)[0] - Util.dp2px(40, context)) / 3;
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        conventView.setLayoutParams(param);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.iv_grid.getLayoutParams();
        layoutParams.width = (Util.getScreenSize(context)[0] - Util.dp2px(40, context)) / 3;
        layoutParams.height = layoutParams.width;
        holder.iv_grid.setLayoutParams(layoutParams);
        if ("1".equals(type)) {
            holder.tv_number.setCompoundDrawablesWithIntrinsicBounds(R.drawable.earphone_white, 0, 0, 0);//耳机图标
        } else {
            holder.tv_number.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_hot, 0, 0, 0);//热图标
        }
        // The list is checked again because getView reads it even though getCount allowed null.
        if (list != null && list.size() > 0) {
            final SongEntity entity = list.get(i);
            holder.tv_music_name.setText(entity.songTitle);//歌名
            holder.tv_name.setText(entity.uploader);//演唱者
            holder.tv_number.setText(entity.songHeat);//播放量
            // The tag keeps the cover URL already loaded into a reused view, so an unchanged cover
            // is not reloaded. A null songCoverLink is always loaded.
            if (entity.songCoverLink == null || !(entity.songCoverLink.equals(holder.iv_grid.getTag()))) {
                // No placeholder is set first, so the song image options from App decide what
                // shows while loading.
                ImageLoader.getInstance().displayImage(entity.songCoverLink, holder.iv_grid,
                        App.getInstance().getSongImageOptions());
                holder.iv_grid.setTag(entity.songCoverLink);
            }

            conventView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 无网络
                    if (!NetworkUtils.isConnected(context)) {
                        // Builds the file name as title_singer, trimmed, with "/" turned into "_"
                        // and cut to 100 bytes; "A/B" and "Me" give "A_B_Me".
                        String path = Util.subStringByBytes((entity.songTitle + "_" + entity.songSinger).trim().replaceAll("/", "_"), 100);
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
                        // Online, a local or cached file is still preferred.
                        String path = Util.subStringByBytes((entity.songTitle + "_" + entity.songSinger).trim().replaceAll("/", "_"), 100);
                        if (FileUtil.isFileHave(path) || FileUtil.isFileHaveForCache(path)) {
                            if (MusicPlayer.playMusicAll(context, entity, null, 0, -1)) {
                                Intent intent = new Intent(context, PlayAc.class);
                                context.startActivity(intent);
                            }
                        } else {
                            // Without a file, no playback starts here; PlayAc receives the songId
                            // under "CurrentMusicInfo" instead.
                            Intent intent = new Intent(context, PlayAc.class);
                            intent.putExtra("CurrentMusicInfo", entity.songId);
                            context.startActivity(intent);
                        }
                    }
                }
            });

            final int temptSize = i;
            // Reset on each bind, so a recycled view that setData set to one line is measured
            // again under two lines.
            holder.tv_music_name.setLines(2);
            holder.tv_music_name.setEllipsize(TextUtils.TruncateAt.END);
            // Runs after layout, so getLineCount gives the measured title; a count other than 1
            // counts as 2.
            holder.tv_music_name.post(new Runnable() {
                @Override
                public void run() {
                    int line = holder.tv_music_name.getLineCount();
                    if (line == 1) {
                        sets.add(1);
                    } else {
                        sets.add(2);
                    }

                    // Fires at positions 2, 5, 8 and so on; for i = 8, (8 + 1) % 3 is 0.
                    if (temptSize > 0 && (temptSize + 1) % 3 == 0) {
                        // One collected count is applied unchanged; a mix of 1 and 2 forces two
                        // lines on all three cells.
                        if (sets.size() == 1) {
                            for (Integer s : sets) {
                                if (s == 1) {
                                    // Requires maps to hold at least temptSize + 1 entries before
                                    // setData reads it.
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
                        // Emptied so the next group of three collects afresh.
                        sets.clear();
                    }
                }
            });
            // Stored before the posted task runs, so setData finds this view.
            maps.put(i, conventView);
        }

        return conventView;
    }

    /**
     * 数据设置
     *
     */
    public void setData(int position, int lines) {
        // position must be 2 or more, with views stored in maps at it and at the two positions
        // before it. A value of 1 gives single lines without ellipsis; any other value gives two
        // lines ending in TruncateAt.END.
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

/*
 * Builds the ranking screen: five boards, each a Model carrying its name and tile drawable, are
 * shown through RankingAdapter. A right-hand button opens the player. On every resume the button
 * is hidden while playlist 11 is empty, and Tools.startDie is applied to it.
 */
package com.bm.gulubala.fm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.bm.base.adapter.RankingAdapter;
import com.bm.entity.Model;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.bm.music.provider.PlaylistsManager;
import com.garteren.tool.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜：各榜单的入口，点开进入 RankingListAc。
 */
public class HaiqianFm extends Fragment {

    public ImageView ib_right;

    /**
     * names and tiles are parallel arrays: index i of each describes the same board, so both must
     * keep the same length and order.
     */
    private final String[] names = {"咕噜吧啦榜", "GU榜", "次元汇榜", "国风圈榜", "流行集榜"};
    private final int[] tiles = {R.drawable.rank_gulubala, R.drawable.rank_gu, R.drawable.rank_ciyuan,
            R.drawable.rank_guofeng, R.drawable.rank_liuxing};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_haiqian, container, false);
        ib_right = (ImageView) view.findViewById(R.id.ib_right);
        ib_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PlayAc.class));
            }
        });
        List<Model> list = new ArrayList<Model>();
        for (int i = 0; i < names.length; i++) {
            Model model = new Model();
            model.name = names[i];
            // starsCount carries the tile's drawable id here, not a count.
            model.starsCount = tiles[i];
            list.add(model);
        }
        ((ListView) view.findViewById(R.id.lv_ranking)).setAdapter(new RankingAdapter(getActivity(), list));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The button shows only while playlist 11 holds at least one song.
        if (PlaylistsManager.getInstance(getActivity()).getMusicInfos(11L).size() == 0) {
            ib_right.setVisibility(View.GONE);
        } else {
            ib_right.setVisibility(View.VISIBLE);
        }
        Tools.startDie(getActivity(), ib_right);
    }
}

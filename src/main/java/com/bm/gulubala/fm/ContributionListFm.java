/*
 * Fragment that shows a list of users in a list view sized for use inside a scroll view.
 * onCreateView inflates the layout and keeps the activity as context. initView then binds an
 * adapter to the shared list before initData adds five placeholder users, whose nicknames end in 0
 * to 4, and notifies the adapter.
 */
package com.bm.gulubala.fm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bm.base.adapter.ListAdapter;
import com.bm.entity.User;
import com.bm.gulubala.R;
import com.garteren.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ContributionListFm extends Fragment {

    ListViewForScrollView selaListView;
    ListAdapter mListAdapter;
    private Context context;

    List<User> list = new ArrayList<>() ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View messageLayout = inflater.inflate(R.layout.item_contribution_list, container, false);
        context = getActivity();
        initView(messageLayout);
        return messageLayout;
    }

    public static ContributionListFm getInstance(String title) {
        ContributionListFm sf = new ContributionListFm();
        return sf;
    }

    private void initView(View view) {
        selaListView = (ListViewForScrollView) view.findViewById(R.id.sela_listView);
        // The adapter holds this same list object, so the rows initData adds show once it is
        // notified.
        mListAdapter = new ListAdapter(context, list);
        selaListView.setAdapter(mListAdapter);
        initData();
    }

    private void initData() {
        for (int i = 0; i < 5; i++) {
            User bean = new User() ;
            bean.userNickname = "京东方号" + i;
            list.add(bean);
        }
        mListAdapter.notifyDataSetChanged();
    }
}

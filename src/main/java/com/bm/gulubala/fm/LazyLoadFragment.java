/*
 * Base class for pager pages that defer loading. onCreateView and setUserVisibleHint both call
 * isCanLoadData, which runs lazyLoad once the view exists and the page is visible, and runs
 * stopLoad when the page is hidden after loading. Subclasses supply the layout and three hooks.
 * Destroying the view resets both flags, so a recreated view loads again.
 */
package com.bm.gulubala.fm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager 里的懒加载页：视图建好后 initMView；第一次对用户可见时 lazyLoad，
 * 从可见变为不可见时 stopLoad。
 */
public abstract class LazyLoadFragment extends Fragment {

    private View view;
    /** 视图已建好 */
    private boolean isInit = false;
    /** 已经加载过 */
    private boolean isLoad = false;

    /** 页面的布局 */
    public abstract int setContentView();

    protected abstract void initMView(View view);

    protected abstract void lazyLoad(View view);

    protected abstract void stopLoad();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(setContentView(), container, false);
        isInit = true;
        initMView(view);
        isCanLoadData();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before onCreateView; isInit is then still false, and loading waits
        // until the view is built.
        isCanLoadData();
    }

    private void isCanLoadData() {
        if (!isInit) {
            return;
        }
        if (getUserVisibleHint()) {
            if (!isLoad) {
                isLoad = true;
                lazyLoad(view);
            }
        } else if (isLoad) {
            // Runs on every hide after the first load, because isLoad stays true until the view is
            // destroyed.
            stopLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isInit = false;
        isLoad = false;
    }
}

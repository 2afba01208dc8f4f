package com.bigkoo.convenientbanner.listener;

/**
 * Stand-in for ConvenientBanner's OnItemClickListener, which no registry serves: told which banner
 * page was tapped.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}

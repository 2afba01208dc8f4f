/*
 * Stand-in for ConvenientBanner's OnItemClickListener, which no registry serves: told which banner
 * page was tapped.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}

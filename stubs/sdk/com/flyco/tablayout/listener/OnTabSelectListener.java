/*
 * Stand-in for FlycoTabLayout's OnTabSelectListener, which no registry serves: told when a tab of
 * a CommonTabLayout is tapped (another tab, or the current one again).
 */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}

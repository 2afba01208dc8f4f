/*
 * Stand-in for FlycoTabLayout's CustomTabEntity, which no registry serves: one tab of a
 * CommonTabLayout (its title).
 */
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    /**
     * Title only; FlycoTabLayout's entity also gives selected and unselected icons.
     */
    String getTabTitle();
}

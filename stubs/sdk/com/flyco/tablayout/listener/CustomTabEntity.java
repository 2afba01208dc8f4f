package com.flyco.tablayout.listener;

/**
 * Stand-in for FlycoTabLayout's CustomTabEntity, which no registry serves: one tab of a
 * CommonTabLayout (its title).
 */
public interface CustomTabEntity {
    String getTabTitle();
}

/*
 * Configures BlockCanary to report main-thread blocks of 5000 ms or longer, with logs written
 * under /mnt/sdcard/ and its display turned off.
 */
package com.bm.crash;

import com.github.moduth.blockcanary.BlockCanaryContext;

public class AppBlockCanaryContext extends BlockCanaryContext {


    @Override
    public int getConfigBlockThreshold() {
        return 5000;
    }


    @Override
    public boolean isNeedDisplay() {
        return false;
    }


    @Override
    public String getLogPath() {
        return "/mnt/sdcard/";
    }

}

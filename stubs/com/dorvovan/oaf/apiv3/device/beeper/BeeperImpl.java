/*
 * Stand-in for the terminal's beeper: it logs each beep instead of sounding it.
 */
package com.dorvovan.oaf.apiv3.device.beeper;

import android.content.Context;

import com.dorvovan.common.LogUtils;

public class BeeperImpl implements Beeper {
    public BeeperImpl(Context context) {
    }

    @Override
    public void beep(int ms) {
        LogUtils.debug("beep {}ms", ms);
    }
}

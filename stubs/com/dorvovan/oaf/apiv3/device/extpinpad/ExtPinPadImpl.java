/*
 * Stand-in for a PIN pad attached to the terminal: it has a serial number, writes the text it shows
 * to the log, and takes a PIN as the terminal's PIN pad does, under that pad's keys.
 */
package com.dorvovan.oaf.apiv3.device.extpinpad;

import android.content.Context;

import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.APIProxy;
import com.dorvovan.oaf.apiv3.device.pinpad.OnPinPadInputListener;
import com.dorvovan.oaf.apiv3.device.pinpad.PinAlgorithmModeEnum;

public class ExtPinPadImpl implements ExtPinPad {
    private final Context context;

    public ExtPinPadImpl(Context context) {
        this.context = context;
    }

    @Override
    public String getSn() {
        return "EP0000000001";
    }

    @Override
    public int showText(String text) {
        LogUtils.debug("external PIN pad shows: {}", text);
        return 0;
    }

    @Override
    public void inputOnlinePin(int[] supportLens, int timeout, String pan, int keyIndex, PinAlgorithmModeEnum mode,
                               OnPinPadInputListener listener) {
        APIProxy.getDeviceEngine(context).getPinPad().inputOnlinePin(supportLens, timeout, pan, keyIndex, mode,
                listener);
    }
}

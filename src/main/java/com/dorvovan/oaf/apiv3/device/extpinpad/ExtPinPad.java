package com.dorvovan.oaf.apiv3.device.extpinpad;

import com.dorvovan.oaf.apiv3.device.pinpad.OnPinPadInputListener;
import com.dorvovan.oaf.apiv3.device.pinpad.PinAlgorithmModeEnum;

/**
 * A PIN pad attached to the terminal: its serial number, its screen, and PIN entry on its keys.
 */
public interface ExtPinPad {
    String getSn();

    int showText(String text);

    void inputOnlinePin(int[] supportLens, int timeout, String pan, int keyIndex, PinAlgorithmModeEnum mode,
                        OnPinPadInputListener listener);
}

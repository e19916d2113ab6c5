/*
 * Stand-in for the terminal's platform services: the terminal has a blind PIN pad, its audio files
 * are taken only when each named asset exists, initialization answers 0 and the beep mode is only
 * logged.
 */
package com.dorvovan.oaf.apiv3.platform;

import android.content.Context;

import com.dorvovan.common.LogUtils;

import java.io.IOException;

public class PlatformImpl implements Platform {
    private final Context context;

    public PlatformImpl(Context context) {
        this.context = context;
    }

    @Override
    public void initPlatform(OnPlatformInitListener listener) {
        listener.onPlatformInitResult(0);
    }

    @Override
    public boolean isSupportBlindPinPad() {
        return true;
    }

    @Override
    public boolean customBlindPinPadAudioFile(BlindPinPadAudioEntity entity) {
        String[] names = {entity.getLeftAreaAudioName(), entity.getCentralAreaAudioName(),
                entity.getRightAreaAudioName(), entity.getCancelAudioName(), entity.getClearAudioName(),
                entity.getOkAudioName()};
        for (String name : names) {
            try {
                context.getAssets().open(name).close();
            } catch (IOException e) {
                LogUtils.error("no audio asset {}", name);
                return false;
            }
        }
        LogUtils.debug("blind PIN pad audio: {}", String.join(", ", names));
        return true;
    }

    @Override
    public void removeAllBlindPinPadAudioFile() {
        LogUtils.debug("blind PIN pad audio: default");
    }

    @Override
    public void setBeepMode(BeepVolumeModeEnum mode, int volume) {
        LogUtils.debug("beep mode {} volume {}", mode, volume);
    }
}

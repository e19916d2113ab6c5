package com.dorvovan.oaf.apiv3.platform;

/**
 * Platform services of the terminal: the blind PIN pad's support, audio files and beep.
 */
public interface Platform {
    void initPlatform(OnPlatformInitListener listener);

    boolean isSupportBlindPinPad();

    /** The entity names asset files; false when they cannot be used. */
    boolean customBlindPinPadAudioFile(BlindPinPadAudioEntity entity);

    /** The blind PIN pad goes back to its own audio. */
    void removeAllBlindPinPadAudioFile();

    void setBeepMode(BeepVolumeModeEnum mode, int volume);
}

package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * The terminal's PIN pad: key slots (master and work keys, DUKPT keys, TR-31 key blocks), cipher
 * work with them, and PIN entry. Return codes are 0 for success.
 */
public interface PinPad {
    void setAlgorithmMode(AlgorithmModeEnum mode);

    void setPinKeyboardMode(PinKeyboardModeEnum mode);

    void setPinKeyboardViewMode(PinKeyboardViewModeEnum mode);

    /** PAN as ASCII digits. The result code and PIN block come to the listener. */
    void inputOnlinePin(int[] supportLens, int timeout, byte[] pan, int keyIndex, PinAlgorithmModeEnum mode,
                        OnPinPadInputListener listener);

    void inputOnlinePin(int[] supportLens, int timeout, String pan, int keyIndex, PinAlgorithmModeEnum mode,
                        OnPinPadInputListener listener);

    /** The digit of each key (index 0 the key10 position, 1 to 9 key1 to key9), or null. */
    byte[] setBlindPinPadLayout(PinpadLayoutEntity layout);

    /** As setBlindPinPadLayout, for the PIN pad that shows its digits. */
    byte[] setPinPadLayout(PinpadLayoutEntity layout);

    void setBlindPinPadOnHoverListener(OnHoverListener listener);

    int writeMKey(int index, byte[] key, int len);

    /** The key comes encrypted under master key decryptIndex. */
    int writeMKey(int index, byte[] key, int len, int decryptIndex);

    /** The key comes encrypted under master key mKeyIndex. */
    int writeWKey(int mKeyIndex, WorkKeyTypeEnum type, byte[] key, int len);

    byte[] calcByWKey(int mKeyIndex, WorkKeyTypeEnum type, byte[] data, int len, CalcModeEnum mode);

    byte[] calcMac(int keyIndex, MacAlgorithmModeEnum mode, byte[] data);

    byte[] encryptTrackData(int mKeyIndex, byte[] track, int len);

    byte[] encryptByMKey(int index, byte[] data, int len);

    void setDukptAlgorithmMode(DukptAlgorithmModeEnum mode);

    void setDukptAESGenerateKeyType(DukptAESGenerateKeyTypeEnum type);

    int dukptKeyInject(int keyIndex, DukptKeyTypeEnum type, byte[] key, int keyLen, byte[] ksn);

    int dukptKsnIncrease(int keyIndex);

    byte[] dukptCurrentKsn(int keyIndex);

    byte[] dukptEncrypt(int keyIndex, DukptKeyModeEnum keyMode, byte[] data, int len, DesAlgorithmModeEnum mode,
                        byte[] iv);

    byte[] dukptDecryptV2(int keyIndex, DesAlgorithmModeEnum mode, DukptKeyModeEnum keyMode, byte[] data, int len,
                          byte[] iv);

    int dukptDeleteKey(boolean all, int keyIndex);

    /** The key block protection key for TR-31 blocks. */
    int injectKBPK(int index, byte[] key, int len);

    /** tr31Block is the block's text; kcv receives the key check value. */
    int injectTr31Key(int kbpkIndex, int keyIndex, byte[] tr31Block, byte[] kcv);
}

/*
 * Carries six asset names to Platform.customBlindPinPadAudioFile, which returns false when the
 * files cannot be used. removeAllBlindPinPadAudioFile puts the pad back on its own audio. Each
 * field stays null until its setter runs. The class checks neither the paths nor repeated names.
 */
package com.dorvovan.oaf.apiv3.platform;

/**
 * The audio the blind PIN pad plays for its keys and keyboard areas, each an asset path.
 */
public class BlindPinPadAudioEntity {
    private String cancelAudioName;
    private String okAudioName;
    /**
     * The central, left and right names are for areas of the keyboard, not for single keys.
     */
    private String centralAreaAudioName;
    private String clearAudioName;
    private String leftAreaAudioName;
    private String rightAreaAudioName;

    public String getCancelAudioName() {
        return cancelAudioName;
    }

    public void setCancelAudioName(String cancelAudioName) {
        this.cancelAudioName = cancelAudioName;
    }

    public String getOkAudioName() {
        return okAudioName;
    }

    public void setOkAudioName(String okAudioName) {
        this.okAudioName = okAudioName;
    }

    public String getCentralAreaAudioName() {
        return centralAreaAudioName;
    }

    public void setCentralAreaAudioName(String centralAreaAudioName) {
        this.centralAreaAudioName = centralAreaAudioName;
    }

    public String getClearAudioName() {
        return clearAudioName;
    }

    public void setClearAudioName(String clearAudioName) {
        this.clearAudioName = clearAudioName;
    }

    public String getLeftAreaAudioName() {
        return leftAreaAudioName;
    }

    public void setLeftAreaAudioName(String leftAreaAudioName) {
        this.leftAreaAudioName = leftAreaAudioName;
    }

    public String getRightAreaAudioName() {
        return rightAreaAudioName;
    }

    public void setRightAreaAudioName(String rightAreaAudioName) {
        this.rightAreaAudioName = rightAreaAudioName;
    }
}

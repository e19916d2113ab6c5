/*
 * Runs host authentication against a MIFARE SAM card in a PSAM slot through the native card
 * library. It wraps the return code and two 16-byte key buffers in a MifareSamCardEntity. The
 * class keeps no state, and both constructors do nothing.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

import android.content.Context;

import com.dorvovan.common.LogUtils;
import com.dorvovan.libcards.CardsJni;

public class MifareSamCardHandlerImpl implements MifareSamCardHandler {
    private MifareSamCardHandlerImpl() {

    }

    public MifareSamCardHandlerImpl(Context context) {

    }

    @Override
    public MifareSamCardEntity authHostAV2(PSAMCardSlotEnum slotEnum, byte[] samAuthKey,
                                           byte keyNo, byte keyVer, byte hostMode) {
        LogUtils.debug("authHostAV2 slotEnum:{} keyNo:{} keyVer:{} hostMode:{}", slotEnum, Integer.toHexString(keyNo), Integer.toHexString(keyVer), Integer.toHexString(hostMode));
        MifareSamCardEntity mifareSamCardEntity = new MifareSamCardEntity();
        // A null slot, or a null or empty key, gives result -2 before the native layer is touched.
        if (slotEnum == null || samAuthKey == null || samAuthKey.length == 0) {
            mifareSamCardEntity.setResult(-2);
            return mifareSamCardEntity;
        }
        try {
            byte[] sKeyEncrypt = new byte[16];
            byte[] sKeyMac = new byte[16];
            // The native call fills sKeyEncrypt and sKeyMac in place. If it throws, or the library
            // or method is missing, the entity from the no-argument constructor is returned as is.
            int ret = CardsJni.getInstance().sdkICMifareSAMAuthHostAV2(slotEnum.getSlot(), samAuthKey, keyNo, keyVer, hostMode, sKeyEncrypt, sKeyMac);
            LogUtils.debug("sdkRFMifareSAM_AuthHostAV2 ret:{}", ret);
            mifareSamCardEntity = new MifareSamCardEntity(ret, sKeyEncrypt, sKeyMac);
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            LogUtils.error("authHostAV2 error", e);
        }
        return mifareSamCardEntity;

    }
}

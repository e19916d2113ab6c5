package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * A MIFARE SAM in a PSAM slot.
 */
public interface MifareSamCardHandler {
    /** Host authentication (AV2) with the SAM; the entity carries the result and session keys. */
    MifareSamCardEntity authHostAV2(PSAMCardSlotEnum slotEnum, byte[] samAuthKey, byte keyNo, byte keyVer, byte hostMode);
}

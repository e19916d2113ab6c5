/*
 * Stand-in for the SAM driver library: a MIFARE SAM sits in the PSAM slot (slot 1). Host
 * authentication (AV2) runs the AES exchange with the host key given: both sides draw a random
 * number, and the encryption and MAC session keys are derived from the two numbers under that key.
 */
package com.dorvovan.libcards;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CardsJni {
    private static final int PSAM_SLOT = 1;
    private static final CardsJni INSTANCE = new CardsJni();

    public static CardsJni getInstance() {
        return INSTANCE;
    }

    /**
     * Fills sKeyEncrypt and sKeyMac (16 bytes each) and returns 0; -1 when no SAM is in the slot,
     * -6 for a key that is not a 16-byte AES key.
     */
    public int sdkICMifareSAMAuthHostAV2(int slot, byte[] samAuthKey, byte keyNo, byte keyVer, byte hostMode,
                                         byte[] sKeyEncrypt, byte[] sKeyMac) throws GeneralSecurityException {
        if (slot != PSAM_SLOT) {
            return -1;
        }
        if (samAuthKey.length != 16) {
            return -6;
        }
        SecureRandom random = new SecureRandom();
        byte[] rndA = new byte[16];
        byte[] rndB = new byte[16];
        random.nextBytes(rndA);
        random.nextBytes(rndB);
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(samAuthKey, "AES"));
        System.arraycopy(aes.doFinal(sessionVector(rndA, rndB, (byte) 0x91)), 0, sKeyEncrypt, 0, 16);
        System.arraycopy(aes.doFinal(sessionVector(rndA, rndB, (byte) 0x82)), 0, sKeyMac, 0, 16);
        return 0;
    }

    /** RndA[11..15] | RndB[11..15] | (RndA[4..8] xor RndB[4..8]) | label. */
    private static byte[] sessionVector(byte[] rndA, byte[] rndB, byte label) {
        byte[] sv = new byte[16];
        System.arraycopy(rndA, 11, sv, 0, 5);
        System.arraycopy(rndB, 11, sv, 5, 5);
        for (int i = 0; i < 5; i++) {
            sv[10 + i] = (byte) (rndA[4 + i] ^ rndB[4 + i]);
        }
        sv[15] = label;
        return sv;
    }
}

/*
 * Stand-in for the terminal's PIN pad. Keys live in memory slots: master keys, work keys (written
 * encrypted under their master key and decrypted here), DUKPT keys with their KSN, and TR-31 key
 * block protection keys. The cipher work is javax.crypto: TDES for master and work keys, data and
 * track encryption, X9.19 and CBC MACs and ISO 9564 format 0 PIN blocks. Not rebuilt: DUKPT
 * derivation (the injected key itself does the work, in TDES or AES as the DUKPT mode was at
 * injection, and the KSN only counts up), TR-31 unwrapping (a block whose header and length check
 * out is accepted, and its slot gets no key) and format 4 PIN blocks (answered with -1).
 * PIN entry types the keys of the system property terminal.pin (1234 when unset; C is the clear
 * key, < the backspace key) on a thread of its own: one onSendKey a key (a digit comes as '*'),
 * then onInputResult. Custom layouts keep the digits in order 0-9. Errors answer -1 or null.
 */
package com.dorvovan.oaf.apiv3.device.pinpad;

import android.content.Context;
import android.graphics.Rect;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PinPadImpl implements PinPad {
    /** A key in a slot, with its KSN when it is a DUKPT key. */
    private static class SlotKey {
        final byte[] key;
        final byte[] ksn;
        final boolean aes;

        SlotKey(byte[] key, byte[] ksn, boolean aes) {
            this.key = key;
            this.ksn = ksn;
            this.aes = aes;
        }
    }

    private final Map<Integer, byte[]> masterKeys = new HashMap<>();
    /** Keyed by master key index and type, e.g. "0PINKEY". */
    private final Map<String, byte[]> workKeys = new HashMap<>();
    private final Map<Integer, byte[]> kbpks = new HashMap<>();
    private final Map<Integer, SlotKey> dukpts = new HashMap<>();
    private AlgorithmModeEnum algorithmMode = AlgorithmModeEnum.DES;
    private DukptAlgorithmModeEnum dukptMode = DukptAlgorithmModeEnum.DES;

    public PinPadImpl(Context context) {
    }

    /** TDES (a key of 8, 16 or 24 bytes) or AES, ECB when iv is null, else CBC; data zero-padded to blocks. */
    private static byte[] cipher(int opmode, byte[] key, boolean aes, byte[] data, byte[] iv) {
        int block = aes ? 16 : 8;
        byte[] k = key;
        if (!aes) {
            k = new byte[24];
            for (int i = 0; i < k.length; i++) {
                k[i] = key[i % key.length];
            }
        }
        try {
            String alg = aes ? "AES" : "DESede";
            Cipher c = Cipher.getInstance(alg + (iv == null ? "/ECB/NoPadding" : "/CBC/NoPadding"));
            if (iv == null) {
                c.init(opmode, new SecretKeySpec(k, alg));
            } else {
                c.init(opmode, new SecretKeySpec(k, alg), new IvParameterSpec(Arrays.copyOf(iv, block)));
            }
            return c.doFinal(Arrays.copyOf(data, (data.length + block - 1) / block * block));
        } catch (GeneralSecurityException e) {
            LogUtils.error("PIN pad cipher", e);
            return null;
        }
    }

    @Override
    public synchronized void setAlgorithmMode(AlgorithmModeEnum mode) {
        algorithmMode = mode;
    }

    @Override
    public void setPinKeyboardMode(PinKeyboardModeEnum mode) {
    }

    @Override
    public void setPinKeyboardViewMode(PinKeyboardViewModeEnum mode) {
    }

    @Override
    public void inputOnlinePin(int[] supportLens, int timeout, byte[] pan, int keyIndex, PinAlgorithmModeEnum mode,
                               OnPinPadInputListener listener) {
        inputOnlinePin(supportLens, timeout, new String(pan, StandardCharsets.US_ASCII), keyIndex, mode, listener);
    }

    @Override
    public void inputOnlinePin(int[] supportLens, int timeout, String pan, int keyIndex, PinAlgorithmModeEnum mode,
                               OnPinPadInputListener listener) {
        new Thread(() -> {
            String pin = "";
            for (char c : System.getProperty("terminal.pin", "1234").toCharArray()) {
                if (c == 'C') {
                    pin = "";
                    listener.onSendKey((byte) 0xFE);
                } else if (c == '<') {
                    pin = pin.isEmpty() ? pin : pin.substring(0, pin.length() - 1);
                    listener.onSendKey((byte) 0x08);
                } else if (Character.isDigit(c)) {
                    pin += c;
                    listener.onSendKey((byte) '*');
                }
            }
            byte[] block = null;
            for (int len : supportLens) {
                if (len == pin.length()) {
                    block = pinBlock(pin, pan, keyIndex, mode);
                }
            }
            listener.onInputResult(block == null ? -1 : 0, block == null ? new byte[0] : block);
        }).start();
    }

    /** ISO 9564 format 0: PIN field XOR the 12 PAN digits left of the check digit, under the PIN key. */
    private synchronized byte[] pinBlock(String pin, String pan, int keyIndex, PinAlgorithmModeEnum mode) {
        SlotKey key = keyFor(keyIndex, WorkKeyTypeEnum.PINKEY);
        if (key == null || mode != PinAlgorithmModeEnum.ISO9564FMT0) {
            return null;
        }
        String digits = "000000000000" + pan.substring(0, Math.max(pan.length() - 1, 0));
        byte[] block = ByteUtils.hexString2ByteArray(
                (String.format("0%X", pin.length()) + pin + "FFFFFFFFFFFFFFFF").substring(0, 16));
        byte[] panField = ByteUtils.hexString2ByteArray("0000" + digits.substring(digits.length() - 12));
        for (int i = 0; i < 8; i++) {
            block[i] ^= panField[i];
        }
        return cipher(Cipher.ENCRYPT_MODE, key.key, key.aes, block, null);
    }

    /** The key of PIN blocks (PINKEY) or MACs (MACKEY): in DUKPT mode the DUKPT key of the slot. */
    private SlotKey keyFor(int keyIndex, WorkKeyTypeEnum type) {
        if (algorithmMode == AlgorithmModeEnum.DUKPT) {
            return dukpts.get(keyIndex);
        }
        byte[] key = workKeys.get(keyIndex + type.name());
        return key == null ? null : new SlotKey(key, null, false);
    }

    /** A layout whose keys all have a size gets the digits in order 0-9, else null. */
    private static byte[] layout(PinpadLayoutEntity l) {
        Rect[] keys = {l.getKey1(), l.getKey2(), l.getKey3(), l.getKey4(), l.getKey5(), l.getKey6(), l.getKey7(),
                l.getKey8(), l.getKey9(), l.getKey10(), l.getKeyClear(), l.getKeyConfirm()};
        for (Rect key : keys) {
            if (key == null || key.isEmpty()) {
                return null;
            }
        }
        return new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    }

    @Override
    public byte[] setBlindPinPadLayout(PinpadLayoutEntity layout) {
        return layout(layout);
    }

    @Override
    public byte[] setPinPadLayout(PinpadLayoutEntity layout) {
        return layout(layout);
    }

    @Override
    public void setBlindPinPadOnHoverListener(OnHoverListener listener) {
        // No finger hovers over the stand-in's keys.
    }

    @Override
    public synchronized int writeMKey(int index, byte[] key, int len) {
        masterKeys.put(index, Arrays.copyOf(key, len));
        return 0;
    }

    @Override
    public synchronized int writeMKey(int index, byte[] key, int len, int decryptIndex) {
        byte[] kek = masterKeys.get(decryptIndex);
        return kek == null ? -1 : writeMKey(index, cipher(Cipher.DECRYPT_MODE, kek, false, Arrays.copyOf(key, len), null), len);
    }

    @Override
    public synchronized int writeWKey(int mKeyIndex, WorkKeyTypeEnum type, byte[] key, int len) {
        byte[] kek = masterKeys.get(mKeyIndex);
        if (kek == null) {
            return -1;
        }
        workKeys.put(mKeyIndex + type.name(), cipher(Cipher.DECRYPT_MODE, kek, false, Arrays.copyOf(key, len), null));
        return 0;
    }

    @Override
    public synchronized byte[] calcByWKey(int mKeyIndex, WorkKeyTypeEnum type, byte[] data, int len, CalcModeEnum mode) {
        byte[] key = workKeys.get(mKeyIndex + type.name());
        return key == null ? null : cipher(Cipher.ENCRYPT_MODE, key, false, Arrays.copyOf(data, len), null);
    }

    /** DUKPT mode: CBC MAC under the DUKPT key. Otherwise under the MAC work key, X9.19 or CBC. */
    @Override
    public synchronized byte[] calcMac(int keyIndex, MacAlgorithmModeEnum mode, byte[] data) {
        SlotKey slotKey = keyFor(keyIndex, WorkKeyTypeEnum.MACKEY);
        if (slotKey == null) {
            return null;
        }
        byte[] key = slotKey.key;
        boolean aes = slotKey.aes;
        int block = aes ? 16 : 8;
        // X9.19: single DES CBC with the left key half, then the last block decrypted with the right
        // half and encrypted with the left.
        byte[] cbc = cipher(Cipher.ENCRYPT_MODE, mode == MacAlgorithmModeEnum.X919 ? Arrays.copyOf(key, 8) : key, aes,
                data, new byte[block]);
        byte[] mac = Arrays.copyOfRange(cbc, cbc.length - block, cbc.length);
        if (mode == MacAlgorithmModeEnum.X919) {
            mac = cipher(Cipher.DECRYPT_MODE, Arrays.copyOfRange(key, 8, 16), false, mac, null);
            mac = cipher(Cipher.ENCRYPT_MODE, Arrays.copyOf(key, 8), false, mac, null);
        }
        return mac;
    }

    @Override
    public synchronized byte[] encryptTrackData(int mKeyIndex, byte[] track, int len) {
        return calcByWKey(mKeyIndex, WorkKeyTypeEnum.TDKEY, track, len, CalcModeEnum.ENCRYPT);
    }

    @Override
    public synchronized byte[] encryptByMKey(int index, byte[] data, int len) {
        byte[] key = masterKeys.get(index);
        return key == null ? null : cipher(Cipher.ENCRYPT_MODE, key, false, Arrays.copyOf(data, len), null);
    }

    @Override
    public synchronized void setDukptAlgorithmMode(DukptAlgorithmModeEnum mode) {
        dukptMode = mode;
    }

    @Override
    public void setDukptAESGenerateKeyType(DukptAESGenerateKeyTypeEnum type) {
        // The key size comes with the injected key.
    }

    @Override
    public synchronized int dukptKeyInject(int keyIndex, DukptKeyTypeEnum type, byte[] key, int keyLen, byte[] ksn) {
        dukpts.put(keyIndex, new SlotKey(Arrays.copyOf(key, keyLen), ksn.clone(), dukptMode == DukptAlgorithmModeEnum.AES));
        return 0;
    }

    /** Counts the KSN up by one, carrying into the bytes on its left. */
    @Override
    public synchronized int dukptKsnIncrease(int keyIndex) {
        SlotKey dukpt = dukpts.get(keyIndex);
        if (dukpt == null) {
            return -1;
        }
        int i = dukpt.ksn.length - 1;
        while (i >= 0 && ++dukpt.ksn[i] == 0) {
            i--;
        }
        return 0;
    }

    @Override
    public synchronized byte[] dukptCurrentKsn(int keyIndex) {
        SlotKey dukpt = dukpts.get(keyIndex);
        return dukpt == null ? null : dukpt.ksn.clone();
    }

    @Override
    public synchronized byte[] dukptEncrypt(int keyIndex, DukptKeyModeEnum keyMode, byte[] data, int len,
                                            DesAlgorithmModeEnum mode, byte[] iv) {
        SlotKey dukpt = dukpts.get(keyIndex);
        return dukpt == null ? null : cipher(Cipher.ENCRYPT_MODE, dukpt.key, dukpt.aes, Arrays.copyOf(data, len), iv);
    }

    @Override
    public synchronized byte[] dukptDecryptV2(int keyIndex, DesAlgorithmModeEnum mode, DukptKeyModeEnum keyMode,
                                              byte[] data, int len, byte[] iv) {
        SlotKey dukpt = dukpts.get(keyIndex);
        return dukpt == null ? null : cipher(Cipher.DECRYPT_MODE, dukpt.key, dukpt.aes, Arrays.copyOf(data, len), iv);
    }

    @Override
    public synchronized int dukptDeleteKey(boolean all, int keyIndex) {
        if (all) {
            dukpts.clear();
            return 0;
        }
        return dukpts.remove(keyIndex) == null ? -1 : 0;
    }

    @Override
    public synchronized int injectKBPK(int index, byte[] key, int len) {
        kbpks.put(index, Arrays.copyOf(key, len));
        return 0;
    }

    /** Accepted when the KBPK slot holds a key, the version is A to D and the length field fits the block. */
    @Override
    public synchronized int injectTr31Key(int kbpkIndex, int keyIndex, byte[] tr31Block, byte[] kcv) {
        String block = new String(tr31Block, StandardCharsets.US_ASCII);
        boolean ok = kbpks.containsKey(kbpkIndex) && block.length() >= 16 && "ABCD".indexOf(block.charAt(0)) >= 0
                && block.substring(1, 5).equals(String.format("%04d", block.length()));
        return ok ? 0 : -1;
    }
}

/*
 * Stand-in for the terminal's PIN pad. Keys live in memory slots: master keys, work keys (written
 * encrypted under their master key and decrypted here), DUKPT keys with their KSN, and TR-31 key
 * block protection keys. The cipher work is javax.crypto: TDES for master and work keys, data and
 * track encryption, X9.19 and CBC MACs and ISO 9564 format 0 PIN blocks; AES for format 4 PIN
 * blocks. TR-31 blocks of versions B (TDES) and D (AES) are unwrapped by the key derivation binding
 * method with CMAC (bcprov), their MAC checked; a K0 key becomes a master key, a B1 key a DUKPT IPEK.
 * Not rebuilt: DUKPT derivation (the injected key itself does the work, in TDES or AES as the DUKPT
 * mode was at injection, or as the TR-31 version says, and the KSN only counts up).
 * PIN entry types the keys of the system property terminal.pin (1234 when unset; C is the clear
 * key, < the backspace key) on a thread of its own: one onSendKey a key (a digit comes as '*'),
 * then onInputResult. Custom layouts keep the digits in order 0-9. Errors answer -1 or null.
 */
package com.dorvovan.oaf.apiv3.device.pinpad;

import android.content.Context;
import android.graphics.Rect;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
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

    /** CMAC under a TDES (16 or 24 bytes) or AES key. */
    private static byte[] cmac(byte[] key, boolean aes, byte[] data) {
        CMac mac = new CMac(aes ? AESEngine.newInstance() : new DESedeEngine());
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return out;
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

    /**
     * ISO 9564 format 0: PIN field XOR the 12 PAN digits left of the check digit, under the PIN key.
     * Format 4, under an AES key: the PIN field encrypted, XOR the PAN field, encrypted again.
     */
    private synchronized byte[] pinBlock(String pin, String pan, int keyIndex, PinAlgorithmModeEnum mode) {
        SlotKey key = keyFor(keyIndex, WorkKeyTypeEnum.PINKEY);
        if (key != null && key.aes && mode == PinAlgorithmModeEnum.ISO9564FMT4) {
            // PIN field: 4, the PIN length, the digits, A fill to 16 nibbles, 8 random bytes. PAN field:
            // the PAN length less 12 (a shorter PAN is zero-filled on its left to 12), the digits, 0 fill.
            byte[] block = new byte[16];
            new SecureRandom().nextBytes(block);
            System.arraycopy(ByteUtils.hexString2ByteArray(
                    (String.format("4%X", pin.length()) + pin + "AAAAAAAAAAAAAAAA").substring(0, 16)), 0, block, 0, 8);
            String digits = ("000000000000" + pan).substring(Math.min(pan.length(), 12));
            byte[] panField = ByteUtils.hexString2ByteArray(
                    (digits.length() - 12 + digits + "0".repeat(32)).substring(0, 32));
            block = cipher(Cipher.ENCRYPT_MODE, key.key, true, block, null);
            for (int i = 0; i < 16; i++) {
                block[i] ^= panField[i];
            }
            return cipher(Cipher.ENCRYPT_MODE, key.key, true, block, null);
        }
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

    /**
     * TR-31 version B (TDES) or D (AES), key derivation binding method: the key field is decrypted in
     * CBC with the MAC as IV, and the MAC, a CMAC over the header and the clear key field, is checked.
     * Usage K0 gives a master key, B1 a DUKPT IPEK whose KSN is the KS (B) or IK (D) optional block
     * filled with zero bytes to 10 (B) or 12 (D) bytes. Any other block, usage or a bad MAC gives -1.
     */
    @Override
    public synchronized int injectTr31Key(int kbpkIndex, int keyIndex, byte[] tr31Block, byte[] kcv) {
        String block = new String(tr31Block, StandardCharsets.US_ASCII);
        byte[] kbpk = kbpks.get(kbpkIndex);
        boolean aes = block.startsWith("D");
        int macLen = aes ? 32 : 16;
        if (kbpk == null || !aes && !block.startsWith("B") || block.length() < 16 + macLen
                || !block.substring(1, 5).equals(String.format("%04d", block.length()))) {
            return -1;
        }
        String ksn = "";
        int header = 16;
        byte[][] keys = new byte[2][16];
        try {
            // optional blocks: ID, length in hex (ID and length included), data
            for (int n = Integer.parseInt(block.substring(12, 14)); n > 0; n--) {
                int len = Integer.parseInt(block.substring(header + 2, header + 4), 16);
                if (block.startsWith(aes ? "IK" : "KS", header)) {
                    ksn = block.substring(header + 4, header + len);
                }
                header += len;
            }
            // encryption (usage 0000) and MAC (0001) keys: CMAC under the KBPK of counter, usage, 00,
            // algorithm (0000 double-length TDES, 0002 AES-128) and length 0080
            for (int usage = 0; usage < 2; usage++) {
                for (int i = 0; i < 16; i += aes ? 16 : 8) {
                    byte[] data = {(byte) (i / 8 + 1), 0, (byte) usage, 0, 0, (byte) (aes ? 2 : 0), 0, (byte) 0x80};
                    byte[] part = cmac(kbpk, aes, data);
                    System.arraycopy(part, 0, keys[usage], i, part.length);
                }
            }
        } catch (RuntimeException e) {
            // a malformed optional block, or a KBPK of a size the cipher does not take
            return -1;
        }
        byte[] mac = ByteUtils.hexString2ByteArray(block.substring(block.length() - macLen));
        byte[] encrypted = header > block.length() - macLen ? null
                : ByteUtils.hexString2ByteArray(block.substring(header, block.length() - macLen));
        if (mac == null || encrypted == null) {
            return -1;
        }
        byte[] field = cipher(Cipher.DECRYPT_MODE, keys[0], aes, encrypted, mac);
        byte[] macData = Arrays.copyOf(block.substring(0, header).getBytes(StandardCharsets.US_ASCII),
                header + field.length);
        System.arraycopy(field, 0, macData, header, field.length);
        if (!Arrays.equals(cmac(keys[1], aes, macData), mac)) {
            return -1;
        }
        // the clear key field: key length in bits (2 bytes), the key, padding
        byte[] key = Arrays.copyOfRange(field, 2, 2 + ((field[0] & 0xFF) << 8 | field[1] & 0xFF) / 8);
        String usage = block.substring(5, 7);
        if (usage.equals("K0")) {
            masterKeys.put(keyIndex, key);
        } else if (usage.equals("B1")) {
            byte[] ksnBytes = ByteUtils.hexString2ByteArray(
                    (ksn + "000000000000000000000000").substring(0, aes ? 24 : 20));
            if (ksnBytes == null) {
                return -1;
            }
            dukpts.put(keyIndex, new SlotKey(key, ksnBytes, aes));
        } else {
            return -1;
        }
        // key check value: TDES of a zero block, or the AES CMAC of a zero block
        byte[] check = aes ? cmac(key, true, new byte[16]) : cipher(Cipher.ENCRYPT_MODE, key, false, new byte[8], null);
        System.arraycopy(check, 0, kcv, 0, Math.min(kcv.length, check.length));
        return 0;
    }
}

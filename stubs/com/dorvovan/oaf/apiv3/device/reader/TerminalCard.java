/*
 * Stand-in for the card that the terminal's reader sees, shared by the reader and card handler
 * stand-ins. The system property terminal.card names it, unset for none: S50, S70, ULTRALIGHT or
 * TYPE_A_CPU (a card of that type in the RF field), ICC1 (a chip card in the slot), 15693 (a vicinity
 * card in the RF field) or swipe:<track 2 data> (a magnetic stripe). The property is read at each
 * use; a new value brings a fresh card. The card keeps its blocks (pages) in memory: a read gives
 * what was written, a write checks the block number and the data length, authentication compares
 * the key with the card's, and an APDU gets a status word. Handlers reach a card only while its slot
 * is open; else they get NONE, a card with no blocks, key or counters, which fails every command.
 */
package com.dorvovan.oaf.apiv3.device.reader;

import com.dorvovan.common.ByteUtils;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public class TerminalCard {
    public static final TerminalCard NONE = new TerminalCard("", null, null, null, null, 0, 1, null);
    private static final Set<CardSlotTypeEnum> OPEN = EnumSet.noneOf(CardSlotTypeEnum.class);
    private static TerminalCard current;

    private final String setting;
    public final CardSlotTypeEnum slot;
    /** Null for the chip card, the vicinity card and the stripe. */
    public final RfCardTypeEnum type;
    /** The UID (block 0 starts with it); the chip card's is its PAN. */
    public final byte[] uid;
    /** The answer to GET_VERSION; the chip card's is its ATR. */
    public final byte[] version;
    public final int blockSize;
    private final byte[] memory;
    private final byte[] key;
    private final int[] counters;

    private TerminalCard(String setting, CardSlotTypeEnum slot, RfCardTypeEnum type, String uid, String version,
                         int blocks, int blockSize, String key) {
        this.setting = setting;
        this.slot = slot;
        this.type = type;
        this.uid = ByteUtils.hexString2ByteArray(uid);
        this.version = ByteUtils.hexString2ByteArray(version);
        this.blockSize = blockSize;
        this.key = ByteUtils.hexString2ByteArray(key);
        memory = new byte[blocks * blockSize];
        if (this.uid != null) {
            System.arraycopy(this.uid, 0, memory, 0, Math.min(this.uid.length, memory.length));
        }
        counters = new int[type == RfCardTypeEnum.ULTRALIGHT ? 3 : 0];
    }

    private static TerminalCard create(String setting) {
        switch (setting) {
            case "S50":
                return new TerminalCard(setting, CardSlotTypeEnum.RF, RfCardTypeEnum.S50, "5A3C9E21", null, 64, 16,
                        "FFFFFFFFFFFF");
            case "S70":
                return new TerminalCard(setting, CardSlotTypeEnum.RF, RfCardTypeEnum.S70, "5A3C9E22", null, 256, 16,
                        "FFFFFFFFFFFF");
            case "ULTRALIGHT":
                // Laid out as an NTAG213: 45 pages, password FFFFFFFF, PACK in page 44.
                return new TerminalCard(setting, CardSlotTypeEnum.RF, RfCardTypeEnum.ULTRALIGHT, "04A3C95A1E6B80",
                        "0004040201000F03", 45, 4, "FFFFFFFF");
            case "TYPE_A_CPU":
                // A MIFARE Plus with 16-byte AES keys.
                return new TerminalCard(setting, CardSlotTypeEnum.RF, RfCardTypeEnum.TYPE_A_CPU, "04A3C95A1E6B81",
                        "04010201001604", 256, 16, "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
            case "ICC1":
                return new TerminalCard(setting, CardSlotTypeEnum.ICC1, null, "6212345678901234",
                        "3B6800000073C84013009000", 0, 16, null);
            case "15693":
                return new TerminalCard(setting, CardSlotTypeEnum.RF, null, "E0040100A3C95A1E", null, 28, 4, null);
            default:
                return setting.startsWith("swipe:")
                        ? new TerminalCard(setting, CardSlotTypeEnum.SWIPE, null, null, null, 0, 1, null) : null;
        }
    }

    /** The card terminal.card names, null when it is unset (or names no card). */
    public static synchronized TerminalCard current() {
        String setting = System.getProperty("terminal.card");
        if (setting == null) {
            current = null;
        } else if (current == null || !current.setting.equals(setting)) {
            current = create(setting);
        }
        return current;
    }

    public static synchronized void open(CardSlotTypeEnum slot) {
        OPEN.add(slot);
    }

    public static synchronized void close(CardSlotTypeEnum slot) {
        OPEN.remove(slot);
    }

    /** The card in the slot while the slot is open, if its type is one of types (any when none are given); else NONE. */
    public static synchronized TerminalCard inField(CardSlotTypeEnum slot, RfCardTypeEnum... types) {
        TerminalCard card = current();
        return card != null && card.slot == slot && OPEN.contains(slot)
                && (types.length == 0 || Arrays.asList(types).contains(card.type)) ? card : NONE;
    }

    /** count blocks from block; null when one of them is not on the card. */
    public byte[] read(int block, int count) {
        if (block < 0 || count < 1 || (block + count) * blockSize > memory.length) {
            return null;
        }
        return Arrays.copyOfRange(memory, block * blockSize, (block + count) * blockSize);
    }

    /** 0 when the block is on the card and data is one block long, else -1. */
    public int write(int block, byte[] data) {
        if (block < 0 || (block + 1) * blockSize > memory.length || data == null || data.length != blockSize) {
            return -1;
        }
        System.arraycopy(data, 0, memory, block * blockSize, blockSize);
        return 0;
    }

    /** COMPATIBILITY_WRITE: 16 bytes, of which the first block's worth is written. */
    public int writeCompatible(int block, byte[] data) {
        return data != null && data.length == 16 ? write(block, Arrays.copyOf(data, blockSize)) : -1;
    }

    public boolean auth(byte[] key) {
        return this.key != null && Arrays.equals(this.key, key);
    }

    /** Counter n as 3 bytes, least significant first; null when the card has no such counter. */
    public byte[] readCounter(int n) {
        if (n < 0 || n >= counters.length) {
            return null;
        }
        return new byte[]{(byte) counters[n], (byte) (counters[n] >> 8), (byte) (counters[n] >> 16)};
    }

    /** 0 when counter n exists and stays within 24 bits, else -1. */
    public int increaseCounter(int n, int value) {
        if (n < 0 || n >= counters.length || value < 0 || counters[n] + value > 0xFFFFFF) {
            return -1;
        }
        counters[n] += value;
        return 0;
    }

    /** A raw Type 2 tag command: GET_VERSION (60) or READ (30 page); any other gets no answer (null). */
    public byte[] command(byte[] cmd) {
        if (cmd != null && cmd.length == 1 && cmd[0] == 0x60) {
            return version;
        }
        return cmd != null && cmd.length == 2 && cmd[0] == 0x30 ? read(cmd[1] & 0xFF, 4) : null;
    }

    /**
     * An APDU to a card with no application selected: a command shorter than its 4-byte header gets
     * 6700 (wrong length), any other 6D00 (instruction not supported); no card, no answer.
     */
    public byte[] apdu(byte[] cmd) {
        if (this == NONE) {
            return null;
        }
        return cmd == null || cmd.length < 4 ? new byte[]{0x67, 0x00} : new byte[]{0x6D, 0x00};
    }

    public int blocks() {
        return memory.length / blockSize;
    }

    public String track2() {
        return slot == CardSlotTypeEnum.SWIPE ? setting.substring("swipe:".length()) : "";
    }

    /** The stripe's PAN (track 2 up to its separator), else the UID in hex. */
    public String cardNo() {
        return slot == CardSlotTypeEnum.SWIPE ? track2().split("[=D]")[0] : ByteUtils.byteArray2HexString(uid);
    }
}

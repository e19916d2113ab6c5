/*
 * Stand-in for the terminal's CPU card handler of one slot: it works on the card of TerminalCard
 * (terminal.card) while the slot is open, in RF a TYPE_A_CPU card, in ICC1 the chip card. Power-on
 * copies the card's ATR; APDUs are answered by the card with a status word and logged.
 */
package com.dorvovan.oaf.apiv3.card.cpu;

import android.content.Context;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.RfCardTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.TerminalCard;

public class CPUCardHandlerImpl implements CPUCardHandler {
    private final CardSlotTypeEnum slotType;

    public CPUCardHandlerImpl(Context context, CardSlotTypeEnum slotType) {
        this.slotType = slotType;
    }

    private TerminalCard card() {
        return slotType == CardSlotTypeEnum.RF
                ? TerminalCard.inField(slotType, RfCardTypeEnum.TYPE_A_CPU) : TerminalCard.inField(slotType);
    }

    @Override
    public boolean active() {
        return card() != TerminalCard.NONE;
    }

    @Override
    public byte[] exchangeAPDUCmd(byte[] apdu) {
        byte[] response = card().apdu(apdu);
        LogUtils.debug("APDU {}: {} -> {}", slotType, ByteUtils.byteArray2HexString(apdu),
                ByteUtils.byteArray2HexString(response));
        return response;
    }

    @Override
    public boolean powerOn(byte[] atr) {
        TerminalCard card = card();
        if (card == TerminalCard.NONE) {
            return false;
        }
        System.arraycopy(card.version, 0, atr, 0, Math.min(card.version.length, atr.length));
        return true;
    }

    @Override
    public void powerOff() {
        LogUtils.debug("powerOff {}", slotType);
    }
}

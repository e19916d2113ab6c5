/*
 * Stand-in for the terminal's MIFARE Ultralight C handler: it works on the ULTRALIGHT card of
 * TerminalCard (terminal.card) while the RF field is open. 0 or data on success, -1 or null on
 * failure; authentication needs the card's key.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

import android.content.Context;

import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.RfCardTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.TerminalCard;

public class UltralightCCardHandlerImpl implements UltralightCCardHandler {

    public UltralightCCardHandlerImpl(Context context) {
    }

    private static TerminalCard card() {
        return TerminalCard.inField(CardSlotTypeEnum.RF, RfCardTypeEnum.ULTRALIGHT);
    }

    @Override
    public byte[] readBlock(byte block) {
        return card().read(block & 0xFF, 4);
    }

    @Override
    public int writeBlock(byte block, byte[] data) {
        return card().write(block & 0xFF, data);
    }

    @Override
    public int authority(byte[] key) {
        return card().auth(key) ? 0 : -1;
    }

    @Override
    public byte[] exchangeCmd(byte[] cmd) {
        return card().command(cmd);
    }
}

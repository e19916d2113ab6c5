/*
 * Stand-in for the terminal's NTAG handler: it works on the ULTRALIGHT card of TerminalCard
 * (terminal.card), laid out as an NTAG213, while the RF field is open. 0 or data on success, -1 or
 * null on failure; authentication needs the card's password; raw commands go to the card as they are.
 */
package com.dorvovan.oaf.apiv3.card.ntag;

import android.content.Context;

import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.RfCardTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.TerminalCard;

public class NtagCardHandlerImpl implements NtagCardHandler {

    public NtagCardHandlerImpl(Context context) {
    }

    protected static TerminalCard card() {
        return TerminalCard.inField(CardSlotTypeEnum.RF, RfCardTypeEnum.ULTRALIGHT);
    }

    @Override
    public byte[] getCardVersion() {
        return card().version;
    }

    @Override
    public int authority(byte[] pwd) {
        return card().auth(pwd) ? 0 : -1;
    }

    @Override
    public byte[] read(byte page) {
        return card().read(page & 0xFF, 4);
    }

    @Override
    public byte[] fastRead(byte startPage, byte endPage) {
        return card().read(startPage & 0xFF, (endPage & 0xFF) - (startPage & 0xFF) + 1);
    }

    @Override
    public int write(byte page, byte[] data, boolean compatibility) {
        return compatibility ? card().writeCompatible(page & 0xFF, data) : card().write(page & 0xFF, data);
    }

    @Override
    public byte[] readCNT(byte counter) {
        return card().readCounter(counter);
    }

    @Override
    public byte[] exchangeCmd(byte[] cmd) {
        return card().command(cmd);
    }
}

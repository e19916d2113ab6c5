/*
 * Stand-in for the terminal's MIFARE Ultralight EV1 handler: it works on the ULTRALIGHT card of
 * TerminalCard (terminal.card) while the RF field is open. 0 or data on success, -1 or null on
 * failure; authentication needs the card's password.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

import android.content.Context;

import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.RfCardTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.TerminalCard;

public class UltralightEV1CardHandlerImpl implements UltralightEV1CardHandler {

    public UltralightEV1CardHandlerImpl(Context context) {
    }

    private static TerminalCard card() {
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
    public int increaseCNT(byte counter, byte[] value) {
        if (value == null || value.length != 3) {
            return -1;
        }
        return card().increaseCounter(counter, (value[0] & 0xFF) | (value[1] & 0xFF) << 8 | (value[2] & 0xFF) << 16);
    }
}

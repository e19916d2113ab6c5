/*
 * Stand-in for the terminal's MIFARE Ultralight handler: it works on the ULTRALIGHT card of
 * TerminalCard (terminal.card) while the RF field is open. 0 or data on success, -1 or null on
 * failure. Password authentication with the card's password answers the PACK, the first two bytes
 * of page 44 (as on an NTAG213).
 */
package com.dorvovan.oaf.apiv3.card.mifare;

import android.content.Context;

import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.RfCardTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.TerminalCard;

import java.util.Arrays;

public class UltralightCardHandlerImpl implements UltralightCardHandler {

    public UltralightCardHandlerImpl(Context context) {
    }

    private static TerminalCard card() {
        return TerminalCard.inField(CardSlotTypeEnum.RF, RfCardTypeEnum.ULTRALIGHT);
    }

    @Override
    public byte[] getCardVersion() {
        return card().version;
    }

    @Override
    public byte[] authorityForUltralightEV1(byte[] pwd) {
        TerminalCard card = card();
        return card.auth(pwd) ? Arrays.copyOf(card.read(44, 1), 2) : null;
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
    public int write(byte page, byte[] data) {
        return card().write(page & 0xFF, data);
    }

    @Override
    public int writeWithCompatibility(byte page, byte[] data) {
        return card().writeCompatible(page & 0xFF, data);
    }

    @Override
    public byte[] readCNT(byte counter) {
        return card().readCounter(counter);
    }

    @Override
    public int increaseCNT(byte counter, int value) {
        return card().increaseCounter(counter, value);
    }
}

/*
 * Stand-in for the terminal's MIFARE Ultralight handler: the NTAG stand-in's work on the ULTRALIGHT
 * card of TerminalCard (terminal.card) while the RF field is open. 0 or data on success, -1 or null on
 * failure. Password authentication with the card's password answers the PACK, the first two bytes
 * of page 44 (as on an NTAG213).
 */
package com.dorvovan.oaf.apiv3.card.mifare;

import android.content.Context;

import com.dorvovan.oaf.apiv3.card.ntag.NtagCardHandlerImpl;
import com.dorvovan.oaf.apiv3.device.reader.TerminalCard;

import java.util.Arrays;

public class UltralightCardHandlerImpl extends NtagCardHandlerImpl implements UltralightCardHandler {

    public UltralightCardHandlerImpl(Context context) {
        super(context);
    }

    @Override
    public byte[] authorityForUltralightEV1(byte[] pwd) {
        TerminalCard card = card();
        return card.auth(pwd) ? Arrays.copyOf(card.read(44, 1), 2) : null;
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
    public int increaseCNT(byte counter, int value) {
        return card().increaseCounter(counter, value);
    }
}

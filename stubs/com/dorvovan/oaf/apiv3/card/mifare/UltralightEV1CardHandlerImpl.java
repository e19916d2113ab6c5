/*
 * Stand-in for the terminal's MIFARE Ultralight EV1 handler: the NTAG stand-in's work on the
 * ULTRALIGHT card of TerminalCard (terminal.card) while the RF field is open, plus the counter
 * increase. 0 or data on success, -1 or null on failure; authentication needs the card's password.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

import android.content.Context;

import com.dorvovan.oaf.apiv3.card.ntag.NtagCardHandlerImpl;

public class UltralightEV1CardHandlerImpl extends NtagCardHandlerImpl implements UltralightEV1CardHandler {

    public UltralightEV1CardHandlerImpl(Context context) {
        super(context);
    }

    @Override
    public int increaseCNT(byte counter, byte[] value) {
        if (value == null || value.length != 3) {
            return -1;
        }
        return card().increaseCounter(counter, (value[0] & 0xFF) | (value[1] & 0xFF) << 8 | (value[2] & 0xFF) << 16);
    }
}

/*
 * Stand-in for the terminal's MIFARE Plus handler: it works on the TYPE_A_CPU card of TerminalCard
 * (terminal.card), a MIFARE Plus, while the RF field is open. First authentication succeeds (0) with
 * the card's AES key, else gives -1.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

import android.content.Context;

import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.RfCardTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.TerminalCard;

public class M1PlusCardHandlerImpl implements M1PlusCardHandler {

    public M1PlusCardHandlerImpl(Context context) {
    }

    private static TerminalCard card() {
        return TerminalCard.inField(CardSlotTypeEnum.RF, RfCardTypeEnum.TYPE_A_CPU);
    }

    @Override
    public boolean active() {
        return card() != TerminalCard.NONE;
    }

    @Override
    public byte[] MPGetVersion() {
        return card().version;
    }

    @Override
    public int MPAuthFirst(short keyAddr, byte[] key, int pcdCap) {
        return card().auth(key) ? 0 : -1;
    }
}

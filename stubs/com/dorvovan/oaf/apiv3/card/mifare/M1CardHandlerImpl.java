/*
 * Stand-in for the terminal's MIFARE Classic handler: it works on the S50 or S70 card of
 * TerminalCard (terminal.card) while the RF field is open. 0 on success, -1 on failure;
 * authentication needs the card's key A and UID.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

import android.content.Context;

import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.RfCardTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.TerminalCard;

import java.util.Arrays;

public class M1CardHandlerImpl implements M1CardHandler {

    public M1CardHandlerImpl(Context context) {
    }

    private static TerminalCard card() {
        return TerminalCard.inField(CardSlotTypeEnum.RF, RfCardTypeEnum.S50, RfCardTypeEnum.S70);
    }

    @Override
    public int readBlock(BlockEntity block) {
        byte[] data = card().read(block.getBlkNo(), 1);
        if (data == null) {
            return -1;
        }
        block.setBlkData(data);
        return 0;
    }

    @Override
    public int writeBlock(BlockEntity block) {
        return card().write(block.getBlkNo(), block.getBlkData());
    }

    @Override
    public byte[] readUid() {
        return card().uid;
    }

    @Override
    public int authority(AuthEntity auth) {
        TerminalCard card = card();
        return auth.getKeyType() == M1KeyTypeEnum.KEYTYPE_A && card.auth(auth.getPwd())
                && Arrays.equals(auth.getUid(), card.uid) ? 0 : -1;
    }
}

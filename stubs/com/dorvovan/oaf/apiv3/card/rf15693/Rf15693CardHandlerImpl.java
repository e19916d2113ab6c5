/*
 * Stand-in for the terminal's ISO 15693 handler: open and close switch the RF field, and the
 * vicinity card of TerminalCard (terminal.card=15693) is reached while it is on. The card has no
 * locked blocks, so each block's security status is 0.
 */
package com.dorvovan.oaf.apiv3.card.rf15693;

import android.content.Context;

import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.TerminalCard;

public class Rf15693CardHandlerImpl implements Rf15693CardHandler {

    public Rf15693CardHandlerImpl(Context context) {
    }

    /** The vicinity card is the RF card with no RfCardTypeEnum type. */
    private static TerminalCard card() {
        TerminalCard card = TerminalCard.inField(CardSlotTypeEnum.RF);
        return card.type == null ? card : TerminalCard.NONE;
    }

    @Override
    public boolean open() {
        TerminalCard.open(CardSlotTypeEnum.RF);
        return true;
    }

    @Override
    public void close() {
        TerminalCard.close(CardSlotTypeEnum.RF);
    }

    @Override
    public boolean isCardExist() {
        return card() != TerminalCard.NONE;
    }

    @Override
    public Rf15693CardInfoEntity getCardInfo() {
        TerminalCard card = card();
        return card == TerminalCard.NONE ? null : new Rf15693CardInfoEntity(card.uid, card.blocks(), card.blockSize);
    }

    @Override
    public byte[] getCardSecInfo(int startBlock, byte blockCount) {
        return card().read(startBlock, blockCount) == null ? null : new byte[blockCount];
    }

    @Override
    public byte[] readSingleBlock(byte blockSize, int block) {
        return readMultiBlock(blockSize, block, 1);
    }

    @Override
    public byte[] readMultiBlock(byte blockSize, int startBlock, int blockCount) {
        TerminalCard card = card();
        return blockSize == card.blockSize ? card.read(startBlock, blockCount) : null;
    }

    @Override
    public int writeSingleBlock(byte blockSize, int block, byte[] data) {
        TerminalCard card = card();
        return blockSize == card.blockSize ? card.write(block, data) : -1;
    }
}

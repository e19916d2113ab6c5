/*
 * Stand-in for the terminal's card reader: it sees the card that terminal.card names (TerminalCard).
 * open and close switch a slot on and off; the RF card's type is told only while RF is open. The
 * setting is fixed for the run, so no card can come during a search: searchCard answers -3 at once
 * when no card is set (or the card is in none of the slots asked for), and otherwise hands the card's
 * data to the listener from a background thread. Only a stripe has a track (track 2); the others are
 * empty.
 */
package com.dorvovan.oaf.apiv3.device.reader;

import android.content.Context;

import com.dorvovan.common.LogUtils;

import java.util.HashSet;

public class CardReaderImpl implements CardReader {

    public CardReaderImpl(Context context) {
    }

    @Override
    public RfCardTypeEnum getRfCardType(CardSlotTypeEnum slotType) {
        return TerminalCard.inField(slotType).type;
    }

    @Override
    public RfCardNxpTypeEnum getRfCardNxpType() {
        return getRfCardType(CardSlotTypeEnum.RF) == RfCardTypeEnum.TYPE_A_CPU ? RfCardNxpTypeEnum.MIFARE_PLUS : null;
    }

    @Override
    public boolean isCardExist(CardSlotTypeEnum slotType, int timeout) {
        return isCardExist(slotType);
    }

    @Override
    public boolean isCardExist(CardSlotTypeEnum slotType) {
        TerminalCard card = TerminalCard.current();
        return card != null && card.slot == slotType;
    }

    @Override
    public void open(CardSlotTypeEnum slotType) {
        LogUtils.debug("reader open {}", slotType);
        TerminalCard.open(slotType);
    }

    @Override
    public void close(CardSlotTypeEnum slotType) {
        LogUtils.debug("reader close {}", slotType);
        TerminalCard.close(slotType);
    }

    @Override
    public void searchCard(HashSet<CardSlotTypeEnum> slotTypes, int timeout, OnCardInfoListener listener) {
        TerminalCard card = TerminalCard.current();
        if (card == null || !slotTypes.contains(card.slot)) {
            listener.onCardInfo(-3, null);
            return;
        }
        new Thread(() -> {
            CardInfoEntity cardInfo = new CardInfoEntity();
            cardInfo.setCardExistslot(card.slot);
            cardInfo.setCardNo(card.cardNo());
            cardInfo.setTk1("");
            cardInfo.setTk2(card.track2());
            cardInfo.setTk3("");
            listener.onCardInfo(0, cardInfo);
        }).start();
    }
}

package com.dorvovan.oaf.apiv3.device.reader;

import java.util.HashSet;

/**
 * The terminal's card reader: its slots are opened and closed, and it tells which card is there.
 */
public interface CardReader {
    /** The type of the card in the open RF field, null when none is found. */
    RfCardTypeEnum getRfCardType(CardSlotTypeEnum slotType);

    RfCardNxpTypeEnum getRfCardNxpType();

    boolean isCardExist(CardSlotTypeEnum slotType, int timeout);

    boolean isCardExist(CardSlotTypeEnum slotType);

    void open(CardSlotTypeEnum slotType);

    void close(CardSlotTypeEnum slotType);

    /** Waits up to timeout for a card in one of the slots; the listener gets 0 and its data, or -3 when none came. */
    void searchCard(HashSet<CardSlotTypeEnum> slotTypes, int timeout, OnCardInfoListener listener);
}

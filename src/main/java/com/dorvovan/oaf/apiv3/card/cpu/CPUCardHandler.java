package com.dorvovan.oaf.apiv3.card.cpu;

/**
 * A CPU card in one slot: power, reset and APDU exchange.
 */
public interface CPUCardHandler {
    /** Activates the contactless card (RATS); true when it answered. */
    boolean active();

    /** The card's response: data, if any, and the status word. */
    byte[] exchangeAPDUCmd(byte[] apdu);

    /** Powers the contact card on and copies its ATR into atr. */
    boolean powerOn(byte[] atr);

    void powerOff();
}

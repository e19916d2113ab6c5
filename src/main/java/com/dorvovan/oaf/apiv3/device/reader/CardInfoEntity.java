/*
 * Filled for CardReader.searchCard and passed to OnCardInfoListener with code 0; with -3 the
 * listener gets null instead. Any field never set reads null. MainActivity1 appends such a field
 * to its StringBuilder, where it shows as the text "null".
 */
package com.dorvovan.oaf.apiv3.device.reader;

/**
 * A card found by a search: the slot it is in, its number and its magnetic tracks.
 */
public class CardInfoEntity {
    /**
     * The slot the card was found in, from the set given to searchCard.
     */
    private CardSlotTypeEnum cardExistslot;
    private String cardNo;
    private String tk1;
    private String tk2;
    private String tk3;

    public CardSlotTypeEnum getCardExistslot() {
        return cardExistslot;
    }

    public void setCardExistslot(CardSlotTypeEnum cardExistslot) {
        this.cardExistslot = cardExistslot;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getTk1() {
        return tk1;
    }

    public void setTk1(String tk1) {
        this.tk1 = tk1;
    }

    public String getTk2() {
        return tk2;
    }

    public void setTk2(String tk2) {
        this.tk2 = tk2;
    }

    public String getTk3() {
        return tk3;
    }

    public void setTk3(String tk3) {
        this.tk3 = tk3;
    }
}

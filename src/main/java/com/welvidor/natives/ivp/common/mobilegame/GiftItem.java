/*
 * Holds one gift's serial number, count and price as plain ints; GiftAdapter reads them to choose
 * the icon and fill the count and price texts.
 */
package com.welvidor.natives.ivp.common.mobilegame;

public class GiftItem {
    private int giftSn;
    private int count;
    private int price;

    public void setGiftSn(int giftSn) {
        this.giftSn = giftSn;
    }

    public int getGiftSn() {
        return giftSn;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPrice() {
        return price;
    }
}

/*
 * Carries one item for the gift fly-by banner: already-styled message text, a gift image path and
 * a type code.
 */
package com.welvidor.natives.ivp.common.bean;

import android.text.Spanned;

/**
 * 送礼飞屏
 */
public class GiftTrackBean {

    /**
     * These three constants name the codes 100 to 102, but setType accepts any int and does not
     * check it against them.
     */
    public static final int TYPE_LIAOMEI_JINDOU = 100;// 金豆
    public static final int TYPE_LABAJI = 101;//喇叭
    public static final int TYPE_LIAOMEI_GIFT = 102;// 礼物

    /**
     * Spanned holds text with its styling already attached, so formatting is applied before the
     * text is stored here.
     */
    private Spanned message;
    private String giftPath;//礼物图
    private int type;// 100 金豆消息，101 喇叭消息，102 礼物消息


    public Spanned getMessage() {
        return message;
    }

    public void setMessage(Spanned message) {
        this.message = message;
    }

    public String getGiftPath() {
        return giftPath;
    }

    public void setGiftPath(String giftPath) {
        this.giftPath = giftPath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "GiftTrackBean{" +
                ", message=" + message +
                ", giftPath='" + giftPath + '\'' +
                ", type=" + type +
                '}';
    }
}

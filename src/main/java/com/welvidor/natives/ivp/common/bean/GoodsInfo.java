/*
 * A recommended product with its links and a list of prices. PriceItem wraps one price as text.
 * All fields are read-only.
 */
package com.welvidor.natives.ivp.common.bean;

import java.util.List;

/**
 * 推荐商品。
 */
public class GoodsInfo {
    private int id;
    private String name;
    private String imgUrl;
    private String saleUrl;
    /**
     * Null unless filled; no empty list is created here.
     */
    private List<PriceItem> priceItems;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getSaleUrl() {
        return saleUrl;
    }

    public List<PriceItem> getPriceItems() {
        return priceItems;
    }

    public static class PriceItem {
        private String price;

        public String getPrice() {
            return price;
        }
    }
}

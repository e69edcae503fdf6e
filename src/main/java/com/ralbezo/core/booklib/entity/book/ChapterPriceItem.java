package com.ralbezo.core.booklib.entity.book;

import java.io.Serializable;

/**
 * One purchase option: the text shown, an optional discount image and the buy type sent back.
 */
public class ChapterPriceItem implements Serializable {
    private String PriceName;
    private String DiscountImg;
    private String BuyType;

    public String getPriceName() {
        return PriceName;
    }

    public void setPriceName(String priceName) {
        PriceName = priceName;
    }

    public String getDiscountImg() {
        return DiscountImg;
    }

    public void setDiscountImg(String discountImg) {
        DiscountImg = discountImg;
    }

    public String getBuyType() {
        return BuyType;
    }

    public void setBuyType(String buyType) {
        BuyType = buyType;
    }
}

package com.alratix.aiyov.bean;

/**
 * A shop of /shop/searchShop. All values are strings: commentNum is a count as text ("0"
 * when nobody commented), shopScore a score as text.
 */
public class ShopSearchEntity {
    private String shopId;
    private String shopName;
    private String shopType;
    private String commentNum;
    private String shopScore;

    public String getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopType() {
        return shopType;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public String getShopScore() {
        return shopScore;
    }
}

package com.alratix.aiyov.bean;

/**
 * A shop of /shop/getHotShop. All values are strings.
 */
public class HotShopEntity {
    private String shopId;
    private String shopName;
    private String shopType;

    public String getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopType() {
        return shopType;
    }
}

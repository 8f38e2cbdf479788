/*
 * Holds a shop's rating summary: text counts per score and an overall commentScore, plus shop
 * name, address and phone. The five-argument constructor fills only the counts and commentScore,
 * leaving the three shop details null until their setters run. The no-argument constructor leaves
 * all eight fields null. Nothing is parsed or totalled.
 */
package com.alratix.aiyov.bean;

public class ShopCommentSummaryEntity {
    private String commentCount;
    private String count5;
    private String count4;
    private String count3;

    private String commentScore;
    private String shopAddress;
    private String shopName;
    private String shopPhone;

    /**
     * Argument order is commentCount, commentScore, count3, count4, count5, unlike
     * CommentSummaryEntity, where count3 directly follows commentCount. A call
     * ("12","4.5","1","3","8") sets count3 to "1", count4 to "3" and count5 to "8".
     */
    public ShopCommentSummaryEntity(String commentCount, String commentScore,String count3,String count4,String count5){
        this.commentCount = commentCount;
        this.commentScore = commentScore;
        this.count3 = count3;
        this.count4 = count4;
        this.count5 = count5;
    }

    public ShopCommentSummaryEntity() {
    }

    public String getCommentScore() {
        return commentScore;
    }

    public void setCommentScore(String commentScore) {
        this.commentScore = commentScore;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopPhone() {
        return shopPhone;
    }

    public void setShopPhone(String shopPhone) {
        this.shopPhone = shopPhone;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * Returns the value as stored; it is not checked against commentCount.
     */
    public String getCount5() {
        return count5;
    }

    public void setCount5(String count5) {
        this.count5 = count5;
    }

    public String getCount4() {
        return count4;
    }

    public void setCount4(String count4) {
        this.count4 = count4;
    }

    public String getCount3() {
        return count3;
    }

    public void setCount3(String count3) {
        this.count3 = count3;
    }


}

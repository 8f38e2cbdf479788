/*
 * Carries one comment record with its shop details, author details and display values, all as
 * Strings behind plain getters and setters. No method reads another field, converts a value or
 * checks input, so every field is independent and stays null until set. Compared with
 * MainCommentEntity in this package, it adds avatar, group, monthDay and hourMinute and lacks
 * userId, playFlag, shopType and the footer flag.
 */
package com.alratix.aiyov.bean;

public class FriendCommentEntity {
    private String commentId;
    /**
     * Held separately from commentScore; neither is derived from the other here.
     */
    private String score;
    private String shopName;
    private String avatar;
    private String shopAddress;
    /**
     * Kept as a single string; no splitting into separate tags is done here.
     */
    private String attributeTags;
    private String commentBad;
    /**
     * representFlag and likeFlag are Strings, so a flag is compared as text, for example with
     * equals; no boolean conversion takes place here.
     */
    private String representFlag;
    /**
     * Not tied to how many comment objects exist; the setter stores whatever string it is given.
     */
    private String commentCount;
    private String shopId;
    private String group;
    private String shopPhone;
    /**
     * makeTime, monthDay and hourMinute are stored independently, and setting makeTime leaves
     * monthDay and hourMinute unchanged, so a caller that changes one must set the others to keep
     * them consistent.
     */
    private String makeTime;
    private String commentBadType;
    private String img;
    /**
     * Held apart from likeFlag; changing one through its setter does not update the other.
     */
    private String like;
    private String commentGoodType;
    private String commentScore;
    private String nickname;
    private String likeFlag;
    private String deviceTags;
    private String commentGood;
    private String monthDay;
    private String hourMinute;

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getShopPhone() {
        return shopPhone;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getCommentScore() {
        return commentScore;
    }

    public void setCommentScore(String commentScore) {
        this.commentScore = commentScore;
    }

    /**
     * Pairs with getShopPhone even though they are not adjacent; both touch only shopPhone.
     */
    public void setShopPhone(String shopPhone) {
        this.shopPhone = shopPhone;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }


    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMonthDay() {
        return monthDay;
    }

    public void setMonthDay(String monthDay) {
        this.monthDay = monthDay;
    }

    public String getDeviceTags() {
        return deviceTags;
    }

    public void setDeviceTags(String deviceTags) {
        this.deviceTags = deviceTags;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getCommentGoodType() {
        return commentGoodType;
    }

    public void setCommentGoodType(String commentGoodType) {
        this.commentGoodType = commentGoodType;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getLikeFlag() {
        return likeFlag;
    }

    public void setLikeFlag(String likeFlag) {
        this.likeFlag = likeFlag;
    }

    public String getCommentBad() {
        return commentBad;
    }

    public void setCommentBad(String commentBad) {
        this.commentBad = commentBad;
    }


    public String getAttributeTags() {
        return attributeTags;
    }

    public void setAttributeTags(String attributeTags) {
        this.attributeTags = attributeTags;
    }


    public String getHourMinute() {
        return hourMinute;
    }

    public void setHourMinute(String hourMinute) {
        this.hourMinute = hourMinute;
    }

    public String getCommentBadType() {
        return commentBadType;
    }

    public void setCommentBadType(String commentBadType) {
        this.commentBadType = commentBadType;
    }

    public String getMakeTime() {
        return makeTime;
    }

    public void setMakeTime(String makeTime) {
        this.makeTime = makeTime;
    }

    /**
     * Returns the raw string with no default, so it is null if setGroup was never called.
     */
    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getRepresentFlag() {
        return representFlag;
    }

    public void setRepresentFlag(String representFlag) {
        this.representFlag = representFlag;
    }

    public String getCommentGood() {
        return commentGood;
    }

    public void setCommentGood(String commentGood) {
        this.commentGood = commentGood;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }
}

/*
 * Carries one comment record with its shop details and author identity, plus two non-text state
 * values. Nearly every field is a String with a plain getter and setter. The exceptions are
 * playFlag, an int that starts at 0, and isShowFooter, a boolean that starts false. No accessor
 * reads or changes another field, so related values such as score and commentScore, or like and
 * likeFlag, stay consistent only if callers set both.
 */
package com.alratix.aiyov.bean;

public class MainCommentEntity {

    private String commentId;
    private String score;
    private String shopName;
    private String shopAddress;
    private String attributeTags;
    private String commentBad;
    /**
     * Kept apart from nickname; nothing here links one to the other.
     */
    private String userId;
    private String representFlag;
    /**
     * Stored as text and not computed from any list of comments.
     */
    private String commentCount;
    private String shopId;
    private String shopPhone;
    /**
     * Kept as a string, with no parsing or format check when set.
     */
    private String makeTime;
    private String commentBadType;
    private String img;
    private String like;
    private String commentGoodType;
    private String commentScore;
    private String nickname;
    private String likeFlag;
    private String deviceTags;
    /**
     * commentGood, commentBad, commentGoodType and commentBadType are four independent strings;
     * setting one leaves the rest as they were.
     */
    private String commentGood;
    /**
     * Starts at 0 on a new object; nothing here limits it to particular values, so any int set is
     * returned unchanged.
     */
    private int playFlag;
    /**
     * Free text; no set of allowed types is enforced here.
     */
    private String shopType;
    /**
     * Exposed through isShowFooter() and setShowFooter(), so by JavaBeans rules the property is
     * named showFooter. Tools that map by field name see isShowFooter instead, so the two keys
     * differ.
     */
    private boolean isShowFooter;



    public String getShopType() {
        return shopType;
    }

    public void setShopType(String shopType) {
        this.shopType = shopType;
    }


    public boolean isShowFooter() {
        return isShowFooter;
    }

    /**
     * The parameter shadows the field, so this.isShowFooter is needed to assign the field rather
     * than the parameter itself.
     */
    public void setShowFooter(boolean isShowFooter) {
        this.isShowFooter = isShowFooter;
    }

    public int getPlayFlag() {
        return playFlag;
    }

    public void setPlayFlag(int playFlag) {
        this.playFlag = playFlag;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }


    public String getNickname() {
        return nickname;
    }

    public String getLikeFlag() {
        return likeFlag;
    }

    public void setLikeFlag(String likeFlag) {
        this.likeFlag = likeFlag;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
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


    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getMakeTime() {
        return makeTime;
    }

    public void setMakeTime(String makeTime) {
        this.makeTime = makeTime;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    public String getCommentBadType() {
        return commentBadType;
    }

    public void setCommentBadType(String commentBadType) {
        this.commentBadType = commentBadType;
    }

    public String getCommentScore() {
        return commentScore;
    }

    public void setCommentScore(String commentScore) {
        this.commentScore = commentScore;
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
}

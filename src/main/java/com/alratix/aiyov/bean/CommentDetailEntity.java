package com.alratix.aiyov.bean;

/**
 * One comment with its shop, as /comment/detail returns it (dataList[0]). All values are
 * strings: score and counts are text, deviceTags is a comma list ("1,2,3"), img a comma list of
 * object names, commentGood/commentBad hold the text or, for a voice comment (type other than
 * "1"), "objectName|seconds". likeFlag is "1" when the current member already liked it.
 */
public class CommentDetailEntity {
    private String commentId;
    private String shopId;
    private String shopName;
    private String shopAddress;
    private String avatar;
    private String nickname;
    private String attributeTags;
    private String makeTime;
    private String score;
    private String commentCount;
    private String commentScore;
    private String like;
    private String likeFlag;
    private String deviceTags;
    private String commentGoodType;
    private String commentGood;
    private String commentBadType;
    private String commentBad;
    private String img;

    public String getCommentId() {
        return commentId;
    }

    public String getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAttributeTags() {
        return attributeTags;
    }

    public String getMakeTime() {
        return makeTime;
    }

    public String getScore() {
        return score;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public String getCommentScore() {
        return commentScore;
    }

    public String getLike() {
        return like;
    }

    public String getLikeFlag() {
        return likeFlag;
    }

    public void setLikeFlag(String likeFlag) {
        this.likeFlag = likeFlag;
    }

    public String getDeviceTags() {
        return deviceTags;
    }

    public String getCommentGoodType() {
        return commentGoodType;
    }

    public String getCommentGood() {
        return commentGood;
    }

    public String getCommentBadType() {
        return commentBadType;
    }

    public String getCommentBad() {
        return commentBad;
    }

    public String getImg() {
        return img;
    }
}

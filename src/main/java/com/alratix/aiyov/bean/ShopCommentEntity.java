/*
 * Carries one comment with no shopId or userId field, as Strings with plain getters and setters
 * plus an int playFlag. Nothing is parsed, validated or derived, so every String starts null and
 * playFlag starts at 0 until set.
 */
package com.alratix.aiyov.bean;

public class ShopCommentEntity {
    private String score;
    /**
     * attributeTags and deviceTags are single strings; no splitting into lists is done in this
     * class.
     */
    private String attributeTags;
    private String commentBad;
    /**
     * Linked to commentBad only by name; the two are set independently.
     */
    private String commentBadType;
    private String commentId;
    private String makeTime;
    private String img;
    /**
     * Stored separately from likeFlag; setting one through its setter does not touch the other.
     */
    private String like;
    private String commentGoodType;
    private String nickname;
    private String likeFlag;
    private String deviceTags;
    private String commentGood;
    /**
     * The only primitive field, so unlike the String fields it can never be null, and it reads 0
     * before setPlayFlag is called.
     */
    private int playFlag;

    public int getPlayFlag() {
        return playFlag;
    }

    /**
     * Stores any int as given, with no range check.
     */
    public void setPlayFlag(int playFlag) {
        this.playFlag = playFlag;
    }

    public String getCommentBadType() {
        return commentBadType;
    }

    public void setCommentBadType(String commentBadType) {
        this.commentBadType = commentBadType;
    }

    public String getNickname() {
        return nickname;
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


    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }


    public String getCommentGoodType() {
        return commentGoodType;
    }

    public void setCommentGoodType(String commentGoodType) {
        this.commentGoodType = commentGoodType;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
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

    public String getAttributeTags() {
        return attributeTags;
    }

    public void setAttributeTags(String attributeTags) {
        this.attributeTags = attributeTags;
    }

    public String getCommentBad() {
        return commentBad;
    }

    public void setCommentBad(String commentBad) {
        this.commentBad = commentBad;
    }

    /**
     * Returns the raw stored string; no date parsing or formatting happens here.
     */
    public String getMakeTime() {
        return makeTime;
    }

    public void setMakeTime(String makeTime) {
        this.makeTime = makeTime;
    }

    public String getCommentGood() {
        return commentGood;
    }

    public void setCommentGood(String commentGood) {
        this.commentGood = commentGood;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }
}

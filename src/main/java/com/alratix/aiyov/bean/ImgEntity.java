package com.alratix.aiyov.bean;

/**
 * One picture of a comment: the comment's id and the picture's object name (not a URL; the
 * adapters put oss_img_prefix in front of it).
 */
public class ImgEntity {
    private String commentId;
    private String imgUrl;

    public ImgEntity(String commentId, String imgUrl) {
        this.commentId = commentId;
        this.imgUrl = imgUrl;
    }

    public String getID() {
        return commentId;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}

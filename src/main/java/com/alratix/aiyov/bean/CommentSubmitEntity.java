package com.alratix.aiyov.bean;

/**
 * Reply of /comment/add: the id of the comment just created.
 */
public class CommentSubmitEntity {
    private String commentId;

    public String getCommentId() {
        return commentId;
    }
}

/*
 * Holds four text values with paired getters and setters and no other logic; each stays null until
 * its setter runs.
 */
package com.alratix.aiyov.bean;

public class FriendSearchEntity {

    /**
     * Stored as a String, so any arithmetic needs the caller to parse it, and that parse fails on
     * null or non-numeric text.
     */
    private String commentNum;
    private String nickname;
    private String friendListId;
    private String friendId;
    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFriendListId() {
        return friendListId;
    }

    public void setFriendListId(String friendListId) {
        this.friendListId = friendListId;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }
}

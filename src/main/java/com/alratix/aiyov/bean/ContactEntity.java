package com.alratix.aiyov.bean;

import java.io.Serializable;

/**
 * A phone contact, merged with the member data the server knows for the same account.
 * name and account (the phone number) come from the device; avatar, friendId and nickname from
 * /friend/getFriends; hasJoined, isChecked and sortLetters are kept locally. Serializable because
 * the chosen contacts travel as an Intent extra. equals is not overridden: lists find entries by
 * identity.
 */
public class ContactEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String account;
    private String avatar;
    private String friendId;
    private String nickname;
    private boolean hasJoined;
    private boolean isChecked;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public boolean isHasJoined() {
        return hasJoined;
    }

    public void setHasJoined(boolean hasJoined) {
        this.hasJoined = hasJoined;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

}

package com.alratix.aiyov.bean;

/**
 * A friend of /friend/getRecentlyJoinedFriends. All values are strings.
 */
public class NewInFriendEntity {
    private String nickname;
    private String friendId;

    public String getNickname() {
        return nickname;
    }

    public String getFriendId() {
        return friendId;
    }
}

package com.alratix.aiyov.bean;

/**
 * The signed-in member as the login, auto-login, register and modify replies return it
 * (dataList[0]). All values are strings and stay null when the reply leaves them out.
 */
public class MemberEntity {
    private String token;
    private String nickname;
    private String avatar;
    private String account;

    public String getToken() {
        return token;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAccount() {
        return account;
    }
}

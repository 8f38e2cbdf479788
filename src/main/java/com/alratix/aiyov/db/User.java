/*
 * Plain holder whose six fields match, one to one, the columns that UserDao creates. The DAO reads
 * them through the getters when binding a statement, and fills them through the six-argument
 * constructor or the setters when loading a row.
 */
package com.alratix.aiyov.db;

import java.util.Date;

/**
 * The signed-in user, stored in the table "USER" through UserDao. DBHelper keeps at most one row.
 * The id stays null until the DAO inserts the row.
 */
public class User {

    private Long id;
    private String nickname;
    private String avatarUrl;
    private String mobile;
    private String token;
    /**
     * Stored as milliseconds in the DATE column; a null date is written as NULL.
     */
    private Date date;

    public User() {
    }

    /**
     * Only the key is set, and all other fields stay null.
     */
    public User(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the table's column order, which is the order UserDao.readEntity passes them
     * in.
     */
    public User(Long id, String nickname, String avatarUrl, String mobile, String token, Date date) {
        this.id = id;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
        this.mobile = mobile;
        this.token = token;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}

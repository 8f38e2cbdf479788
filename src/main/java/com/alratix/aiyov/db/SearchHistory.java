/*
 * Plain entity holding one search history row: an id, a member id, the search text and its
 * creation time, each with a getter and setter. DBHelper creates rows with a null id so the DAO
 * assigns one, an empty member id and the current date, and reads them back ordered by id.
 */
package com.alratix.aiyov.db;

import java.util.Date;

public class SearchHistory {
    private Long id;

    private String MemberID;

    private String Search;

    private Date CreateTime;

    public SearchHistory() {
    }

    public SearchHistory(Long id) {
        this.id = id;
    }

    public SearchHistory(Long id, String MemberID, String Search, Date CreateTime) {
        this.id = id;
        this.MemberID = MemberID;
        this.Search = Search;
        this.CreateTime = CreateTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMemberID() {
        return this.MemberID;
    }

    public void setMemberID(String MemberID) {
        this.MemberID = MemberID;
    }

    public String getSearch() {
        return this.Search;
    }

    public void setSearch(String Search) {
        this.Search = Search;
    }

    public Date getCreateTime() {
        return this.CreateTime;
    }

    public void setCreateTime(Date CreateTime) {
        this.CreateTime = CreateTime;
    }
}

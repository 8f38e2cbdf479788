/*
 * Lazily built singleton that wraps the session's UserDao and SearchHistoryDao for the logged-in
 * user record and the search history list. The first getInstance call fixes the context and both
 * DAOs; later calls ignore their argument.
 */
package com.alratix.aiyov.db;

import android.content.Context;
import android.text.TextUtils;

import com.alratix.aiyov.CustomApplication;

import java.util.Date;
import java.util.List;

public class DBHelper {

    private static Context mContext = null ;

    private static DBHelper instance ;
    private SearchHistoryDao mSearchHistoryDao ;
    private UserDao mUserDao;

    private DBHelper() {
    }

    public static DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper();
            if(mContext == null ){
                mContext = context ;
            }
            DaoSession daoSession = CustomApplication.getDaoSession(mContext);
            instance.mSearchHistoryDao = daoSession.getSearchHistoryDao();
            instance.mUserDao = daoSession.getUserDao();
        }
        return instance;
    }


    /// 登陆用户########################################################################################################
    public void setUser(User user) {
        // If any user row is stored, the new user takes the first row's id and overwrites that
        // row; otherwise it is inserted as a new row.
        User res = getStoredUser();
        if (res != null) {
            user.setId(res.getId());
            mUserDao.update(user);
        } else {
            mUserDao.insert(user);
        }
    }

    public void deleteUser() {
        mUserDao.deleteAll();
    }

    public User getUser(String token) {
        User res = null;
        // A null or empty token returns null without querying; otherwise the first row whose Token
        // matches is returned, or null when none does.
        if (!(TextUtils.isEmpty(token))) {
            List<User> userList = mUserDao.queryBuilder().where(UserDao.Properties.Token.eq(token)).list();
            if (userList.size() > 0) {
                res = userList.get(0);
            }
        }
        return res;
    }

    public User getStoredUser() {
        User res = null;
        List<User> userList = mUserDao.queryBuilder().list();
        if (userList.size() > 0) {
            res = userList.get(0);
        }
        return res;
    }


    /// 搜索记录########################################################################################################
    public void addSearchHistory(String search) {
        // Deleting earlier rows with the same text first means a repeated search leaves a single
        // row, newly inserted with a fresh id and the current time. The delete does not detach
        // cached entities.
        mSearchHistoryDao.queryBuilder()
                .where(SearchHistoryDao.Properties.Search.eq(search))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();

        SearchHistory searchhistory = new SearchHistory(null, "", search, new Date());
        mSearchHistoryDao.insert(searchhistory);
    }

    public List<SearchHistory> getSearchHistory() {
        return mSearchHistoryDao.queryBuilder().orderAsc(SearchHistoryDao.Properties.Id).list();
    }

    public void clearSearchHistory() {
        mSearchHistoryDao.deleteAll();
    }
}

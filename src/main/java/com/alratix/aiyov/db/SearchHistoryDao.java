/*
 * Maps SearchHistory objects to a four-column SQLite table. bindValues copies an entity's fields
 * into an insert or update statement in column order, and both readEntity methods copy a cursor
 * row back. After an insert, updateKeyAfterInsert writes the new row id into the entity. The
 * static createTable and dropTable methods change the schema and need no DAO instance.
 */
package com.alratix.aiyov.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SEARCH_HISTORY" (entity SearchHistory), in the form greenDAO's generator gives it.
 */
public class SearchHistoryDao extends AbstractDao<SearchHistory, Long> {

    public static final String TABLENAME = "SEARCH_HISTORY";

    /**
     * Properties of entity SearchHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's position in createTable, the offset used when reading, and
         * one less than its bind index; the true flag marks the primary key stored in "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MemberID = new Property(1, String.class, "MemberID", false, "MEMBER_ID");
        public final static Property Search = new Property(2, String.class, "Search", false, "SEARCH");
        /**
         * A Date is stored in the INTEGER column as milliseconds since the epoch.
         */
        public final static Property CreateTime = new Property(3, java.util.Date.class, "CreateTime", false, "CREATE_TIME");
    }


    public SearchHistoryDao(DaoConfig config) {
        super(config);
    }

    public SearchHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement reads CREATE TABLE IF NOT EXISTS "SEARCH_HISTORY"
        // and does nothing when the table is there; with false, an existing table makes execSQL
        // fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SEARCH_HISTORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MEMBER_ID\" TEXT," + // 1: MemberID
                "\"SEARCH\" TEXT," + // 2: Search
                "\"CREATE_TIME\" INTEGER);"); // 3: CreateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // For example, ifExists true gives DROP TABLE IF EXISTS "SEARCH_HISTORY", which also
        // succeeds when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SEARCH_HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SearchHistory entity) {
        // Statements are reused between entities. Clearing first means that a null field leaves
        // its parameter unbound, which SQLite takes as NULL, instead of keeping the previous
        // entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1. A null id leaves slot 1 as NULL, so AUTOINCREMENT picks the
            // row id.
            stmt.bindLong(1, id);
        }

        String MemberID = entity.getMemberID();
        if (MemberID != null) {
            stmt.bindString(2, MemberID);
        }

        String Search = entity.getSearch();
        if (Search != null) {
            stmt.bindString(3, Search);
        }

        java.util.Date CreateTime = entity.getCreateTime();
        if (CreateTime != null) {
            stmt.bindLong(4, CreateTime.getTime());
        }
    }

    /**
     * This overload binds the same values for android's SQLiteStatement; it must stay in step with
     * the one above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SearchHistory entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String MemberID = entity.getMemberID();
        if (MemberID != null) {
            stmt.bindString(2, MemberID);
        }

        String Search = entity.getSearch();
        if (Search != null) {
            stmt.bindString(3, Search);
        }

        java.util.Date CreateTime = entity.getCreateTime();
        if (CreateTime != null) {
            stmt.bindLong(4, CreateTime.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row. A NULL _id gives a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SearchHistory readEntity(Cursor cursor, int offset) {
        // Values are passed in column order 0 to 3, and each NULL column becomes null.
        SearchHistory entity = new SearchHistory( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // MemberID
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // Search
                cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)) // CreateTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SearchHistory entity, int offset) {
        // Overwrites every field of an existing object, including with null where a column is
        // NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMemberID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSearch(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateTime(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
    }

    @Override
    protected final Long updateKeyAfterInsert(SearchHistory entity, long rowId) {
        // Storing rowId as the id lets later update or delete calls find this row. The returned
        // key is what AbstractDao records for the entity.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SearchHistory entity) {
        // A null entity gives a null key here, while hasKey below calls getId directly and so
        // needs a non-null entity.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SearchHistory entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run updates and refreshes on stored entities.
        return true;
    }

}

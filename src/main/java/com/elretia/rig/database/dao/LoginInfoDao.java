/*
 * Maps LoginInfo to the ten-column LOGIN_INFO table. The text fields may be NULL. EXPIRES_TIME and
 * LAST_LOGIN_TIME hold primitive longs and are declared NOT NULL. bindValues writes each field at
 * its ordinal plus one, and readEntity reads it at offset plus ordinal. The id takes the SQLite
 * row id assigned on insert.
 */
package com.elretia.rig.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.elretia.rig.bean.database.LoginInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LOGIN_INFO".
 */
public class LoginInfoDao extends AbstractDao<LoginInfo, Long> {

    public static final String TABLENAME = "LOGIN_INFO";

    /**
     * Properties of entity LoginInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The primary key _id has ordinal 0; it binds at index 1 and is read at offset+0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Username = new Property(1, String.class, "username", false, "USERNAME");
        public final static Property Password = new Property(2, String.class, "password", false, "PASSWORD");
        public final static Property TokenType = new Property(3, String.class, "tokenType", false, "TOKEN_TYPE");
        public final static Property AccessToken = new Property(4, String.class, "accessToken", false, "ACCESS_TOKEN");
        public final static Property RefreshToken = new Property(5, String.class, "refreshToken", false, "REFRESH_TOKEN");
        /**
         * long.class marks a primitive field, which is why the column is NOT NULL and why
         * MigrationHelper fills 0 when adding it to an older table.
         */
        public final static Property ExpiresTime = new Property(6, long.class, "expiresTime", false, "EXPIRES_TIME");
        public final static Property LastLoginTime = new Property(7, long.class, "lastLoginTime", false, "LAST_LOGIN_TIME");
        /**
         * UserId and NickName come after the two time fields, so they bind at 9 and 10 and are
         * read at offset+8 and offset+9.
         */
        public final static Property UserId = new Property(8, String.class, "userId", false, "USER_ID");
        public final static Property NickName = new Property(9, String.class, "nickName", false, "NICK_NAME");
    }

    public LoginInfoDao(DaoConfig config) {
        super(config);
    }

    public LoginInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // USERNAME carries no UNIQUE constraint, so several rows may share a username and each
        // gets its own _id.
        db.execSQL("CREATE TABLE " + constraint + "\"LOGIN_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"USERNAME\" TEXT," +
                "\"PASSWORD\" TEXT," +
                "\"TOKEN_TYPE\" TEXT," +
                "\"ACCESS_TOKEN\" TEXT," +
                "\"REFRESH_TOKEN\" TEXT," +
                "\"EXPIRES_TIME\" INTEGER NOT NULL," +
                "\"LAST_LOGIN_TIME\" INTEGER NOT NULL," +
                "\"USER_ID\" TEXT," +
                "\"NICK_NAME\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOGIN_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LoginInfo entity) {
        // Clearing is required because null strings below are skipped. Without it, a reused
        // statement would still hold the last entity's text in those slots.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves the key to SQLite; a set id writes that row id explicitly.
            stmt.bindLong(1, id);
        }
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }
        String tokenType = entity.getTokenType();
        if (tokenType != null) {
            stmt.bindString(4, tokenType);
        }
        String accessToken = entity.getAccessToken();
        if (accessToken != null) {
            stmt.bindString(5, accessToken);
        }
        String refreshToken = entity.getRefreshToken();
        if (refreshToken != null) {
            stmt.bindString(6, refreshToken);
        }
        // Primitive fields have no null case and are always bound. ExpiresTime, ordinal 6, goes to
        // index 7, and LastLoginTime to index 8.
        stmt.bindLong(7, entity.getExpiresTime());
        stmt.bindLong(8, entity.getLastLoginTime());
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(9, userId);
        }
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(10, nickName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LoginInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at the entity's first column; a NULL there yields null.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public LoginInfo readEntity(Cursor cursor, int offset) {
        LoginInfo entity = new LoginInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LoginInfo entity, int offset) {
        // Each field is read at offset plus its ordinal, so offset 0 reads _id from column 0 and
        // NICK_NAME from column 9.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTokenType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAccessToken(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRefreshToken(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // No isNull check here: NOT NULL on these columns means a stored row always has a value.
        entity.setExpiresTime(cursor.getLong(offset + 6));
        entity.setLastLoginTime(cursor.getLong(offset + 7));
        entity.setUserId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setNickName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(LoginInfo entity, long rowId) {
        // Writes the assigned row id into the entity so later updates and deletes can find the
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LoginInfo entity) {
        // Null-tolerant, returning null for a null entity as well as for one without an id.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(LoginInfo entity) {
        // Reports whether the entity has been inserted or given an id; a null entity throws.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}

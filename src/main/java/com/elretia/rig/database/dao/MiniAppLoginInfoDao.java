/*
 * Maps MiniAppLoginInfo objects to rows of the MINI_APP_LOGIN_INFO SQLite table for greenDAO's
 * generic AbstractDao, which drives insert, update, load and query through the hooks defined here.
 * Properties fixes each field's ordinal and column name. createTable lays the columns out in that
 * same order, bindValues writes them to 1-based statement slots (ordinal plus one), and readEntity
 * reads them back from cursor index offset plus ordinal. The _id column is the key: it is left
 * unbound when null so SQLite assigns it, and updateKeyAfterInsert copies the assigned row id back
 * onto the entity.
 */
package com.elretia.rig.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.elretia.rig.bean.database.MiniAppLoginInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MINI_APP_LOGIN_INFO".
 */
public class MiniAppLoginInfoDao extends AbstractDao<MiniAppLoginInfo, Long> {

    /**
     * Has to match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "MINI_APP_LOGIN_INFO";

    /**
     * Properties of entity MiniAppLoginInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only ordinal 0 carries the primary-key flag and maps to _id. The ordinals here must stay
         * in step with the column order in createTable, the bind slots and the cursor offsets in
         * readEntity, so a new field means appending the next ordinal in all of them.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AppId = new Property(1, String.class, "appId", false, "APP_ID");
        public final static Property TokenType = new Property(2, String.class, "tokenType", false, "TOKEN_TYPE");
        public final static Property AccessToken = new Property(3, String.class, "accessToken", false, "ACCESS_TOKEN");
        public final static Property RefreshToken = new Property(4, String.class, "refreshToken", false, "REFRESH_TOKEN");
        /**
         * ExpiresIn is the only primitive field, so it has no null state; its column is NOT NULL
         * and bindValues binds it unconditionally.
         */
        public final static Property ExpiresIn = new Property(5, long.class, "expiresIn", false, "EXPIRES_IN");
        public final static Property Scope = new Property(6, String.class, "scope", false, "SCOPE");
        public final static Property Sub = new Property(7, String.class, "sub", false, "SUB");
        public final static Property KeyVersion = new Property(8, String.class, "keyVersion", false, "KEY_VERSION");
        public final static Property UserId = new Property(9, String.class, "userId", false, "USER_ID");
        public final static Property UserRepository = new Property(10, String.class, "userRepository", false, "USER_REPOSITORY");
        public final static Property NickName = new Property(11, String.class, "nickName", false, "NICK_NAME");
        public final static Property Iss = new Property(12, String.class, "iss", false, "ISS");
        public final static Property ProdCode = new Property(13, String.class, "prodCode", false, "PROD_CODE");
        public final static Property TenantCode = new Property(14, String.class, "tenantCode", false, "TENANT_CODE");
        public final static Property Jti = new Property(15, String.class, "jti", false, "JTI");
    }

    public MiniAppLoginInfoDao(DaoConfig config) {
        super(config);
    }

    public MiniAppLoginInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true the statement becomes "CREATE TABLE IF NOT EXISTS ...", so calling it again on
        // an existing schema does nothing; with false a second call fails because the table
        // already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Declaring _id as INTEGER PRIMARY KEY makes it SQLite's rowid, which is why an insert
        // that leaves it unbound receives a fresh number.
        db.execSQL("CREATE TABLE " + constraint + "\"MINI_APP_LOGIN_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"APP_ID\" TEXT," +
                "\"TOKEN_TYPE\" TEXT," +
                "\"ACCESS_TOKEN\" TEXT," +
                "\"REFRESH_TOKEN\" TEXT," +
                "\"EXPIRES_IN\" INTEGER NOT NULL," +
                "\"SCOPE\" TEXT," +
                "\"SUB\" TEXT," +
                "\"KEY_VERSION\" TEXT," +
                "\"USER_ID\" TEXT," +
                "\"USER_REPOSITORY\" TEXT," +
                "\"NICK_NAME\" TEXT," +
                "\"ISS\" TEXT," +
                "\"PROD_CODE\" TEXT," +
                "\"TENANT_CODE\" TEXT," +
                "\"JTI\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MINI_APP_LOGIN_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MiniAppLoginInfo entity) {
        // Clearing first resets every slot to NULL, so a null string field, which is skipped
        // below, is written as NULL rather than as a value left from an earlier use of the
        // statement.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Slots are 1-based: ordinal 0 (_id) goes to slot 1, and so on through jti, ordinal
            // 15, in slot 16.
            stmt.bindLong(1, id);
        }
        String appId = entity.getAppId();
        if (appId != null) {
            stmt.bindString(2, appId);
        }
        String tokenType = entity.getTokenType();
        if (tokenType != null) {
            stmt.bindString(3, tokenType);
        }
        String accessToken = entity.getAccessToken();
        if (accessToken != null) {
            stmt.bindString(4, accessToken);
        }
        String refreshToken = entity.getRefreshToken();
        if (refreshToken != null) {
            stmt.bindString(5, refreshToken);
        }
        // No null check, because getExpiresIn returns a primitive long.
        stmt.bindLong(6, entity.getExpiresIn());
        String scope = entity.getScope();
        if (scope != null) {
            stmt.bindString(7, scope);
        }
        String sub = entity.getSub();
        if (sub != null) {
            stmt.bindString(8, sub);
        }
        String keyVersion = entity.getKeyVersion();
        if (keyVersion != null) {
            stmt.bindString(9, keyVersion);
        }
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(10, userId);
        }
        String userRepository = entity.getUserRepository();
        if (userRepository != null) {
            stmt.bindString(11, userRepository);
        }
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(12, nickName);
        }
        String iss = entity.getIss();
        if (iss != null) {
            stmt.bindString(13, iss);
        }
        String prodCode = entity.getProdCode();
        if (prodCode != null) {
            stmt.bindString(14, prodCode);
        }
        String tenantCode = entity.getTenantCode();
        if (tenantCode != null) {
            stmt.bindString(15, tenantCode);
        }
        String jti = entity.getJti();
        if (jti != null) {
            stmt.bindString(16, jti);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MiniAppLoginInfo entity) {
        // Wraps the Android statement so both statement types share the single binding routine
        // above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; offset is the cursor index where this entity's columns begin.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public MiniAppLoginInfo readEntity(Cursor cursor, int offset) {
        MiniAppLoginInfo entity = new MiniAppLoginInfo();
        // Filling is delegated to the three-argument overload, so fresh and reused entities are
        // populated the same way.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MiniAppLoginInfo entity, int offset) {
        // Field i sits at cursor index offset + i; if this entity's columns start at index 4,
        // appId is read from index 5. Each nullable column is checked with isNull first, so SQL
        // NULL becomes a Java null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAppId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTokenType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAccessToken(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRefreshToken(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // No isNull check: expiresIn is a primitive and its column is declared NOT NULL.
        entity.setExpiresIn(cursor.getLong(offset + 5));
        entity.setScope(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSub(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setKeyVersion(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUserId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUserRepository(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setNickName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setIss(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setProdCode(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTenantCode(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setJti(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
    }

    @Override
    protected final Long updateKeyAfterInsert(MiniAppLoginInfo entity, long rowId) {
        // rowId is the row id SQLite assigned on insert, which is the _id here. After this call
        // the entity carries its key, and hasKey returns true.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MiniAppLoginInfo entity) {
        // Returns null both for a null entity and for one that has not been inserted yet.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(MiniAppLoginInfo entity) {
        // A non-null id means the entity already has a row key; the entity itself must not be
        // null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update calls for this entity type.
        return true;
    }
}

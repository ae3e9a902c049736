/*
 * Maps MiniAppBehaviorLog rows to the MINI_APP_BEHAVIOR_LOG table. The nullable text fields are
 * USERNAME, MINI_APP_ID, MINI_APP_TOKEN_CLIENT_ID and BEHAVIOR_TYPE. TIME_STAMP and DAY are
 * primitive longs kept NOT NULL. Writes go through bindValues at ordinal plus one, reads through
 * readEntity at offset plus ordinal, and inserts write the new row id back into the entity.
 */
package com.elretia.rig.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.elretia.rig.bean.database.MiniAppBehaviorLog;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MINI_APP_BEHAVIOR_LOG".
 */
public class MiniAppBehaviorLogDao extends AbstractDao<MiniAppBehaviorLog, Long> {

    public static final String TABLENAME = "MINI_APP_BEHAVIOR_LOG";

    /**
     * Properties of entity MiniAppBehaviorLog.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the nullable Long key stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Username = new Property(1, String.class, "username", false, "USERNAME");
        public final static Property MiniAppId = new Property(2, String.class, "miniAppId", false, "MINI_APP_ID");
        public final static Property MiniAppTokenClientId = new Property(3, String.class, "miniAppTokenClientId", false, "MINI_APP_TOKEN_CLIENT_ID");
        public final static Property BehaviorType = new Property(4, String.class, "behaviorType", false, "BEHAVIOR_TYPE");
        /**
         * TimeStamp and Day are long.class primitives. They therefore map to NOT NULL columns, and
         * MigrationHelper fills them with 0 when they are added to an existing table.
         */
        public final static Property TimeStamp = new Property(5, long.class, "timeStamp", false, "TIME_STAMP");
        public final static Property Day = new Property(6, long.class, "day", false, "DAY");
    }

    public MiniAppBehaviorLogDao(DaoConfig config) {
        super(config);
    }

    public MiniAppBehaviorLogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // None of the text columns is UNIQUE, so the same user and app can appear in any number of
        // rows.
        db.execSQL("CREATE TABLE " + constraint + "\"MINI_APP_BEHAVIOR_LOG\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"USERNAME\" TEXT," +
                "\"MINI_APP_ID\" TEXT," +
                "\"MINI_APP_TOKEN_CLIENT_ID\" TEXT," +
                "\"BEHAVIOR_TYPE\" TEXT," +
                "\"TIME_STAMP\" INTEGER NOT NULL," +
                "\"DAY\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MINI_APP_BEHAVIOR_LOG\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MiniAppBehaviorLog entity) {
        // Because null text fields are skipped below, clearing keeps a reused statement from
        // carrying another entity's values into those parameters.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Leaving _id unbound when id is null lets SQLite pick the row id.
            stmt.bindLong(1, id);
        }
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }
        String miniAppId = entity.getMiniAppId();
        if (miniAppId != null) {
            stmt.bindString(3, miniAppId);
        }
        String miniAppTokenClientId = entity.getMiniAppTokenClientId();
        if (miniAppTokenClientId != null) {
            stmt.bindString(4, miniAppTokenClientId);
        }
        String behaviorType = entity.getBehaviorType();
        if (behaviorType != null) {
            stmt.bindString(5, behaviorType);
        }
        // Both primitive fields are bound unconditionally: TimeStamp, ordinal 5, at index 6, and
        // Day, ordinal 6, at index 7.
        stmt.bindLong(6, entity.getTimeStamp());
        stmt.bindLong(7, entity.getDay());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MiniAppBehaviorLog entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the entity's first cursor column; NULL maps to null.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public MiniAppBehaviorLog readEntity(Cursor cursor, int offset) {
        // Creates an empty entity and fills it through the three-argument overload, so both read
        // paths share one column mapping.
        MiniAppBehaviorLog entity = new MiniAppBehaviorLog();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MiniAppBehaviorLog entity, int offset) {
        // The fields follow Properties order from offset, so offset 3 reads _id from column 3 and
        // DAY from column 9.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMiniAppId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMiniAppTokenClientId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBehaviorType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Read without a NULL check, which the NOT NULL columns allow.
        entity.setTimeStamp(cursor.getLong(offset + 5));
        entity.setDay(cursor.getLong(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(MiniAppBehaviorLog entity, long rowId) {
        // The new row id becomes the entity's id, so the same object can later be updated or
        // deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MiniAppBehaviorLog entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(MiniAppBehaviorLog entity) {
        // A null id marks an entity not yet stored; a null entity throws here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}

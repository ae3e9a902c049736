/*
 * Persists MiniAppRegisterTask objects in the MINI_APP_REGISTER_TASK table through greenDAO's
 * AbstractDao, which calls the hooks here to turn entities into statement bindings and cursor rows
 * back into entities. The field ordinals in Properties, the column order in createTable, the bind
 * slots (ordinal plus one) and the cursor offsets in readEntity all follow one sequence, from _id
 * through ARG3. Every column except _id may be NULL. The key comes back from SQLite's row id after
 * insert through updateKeyAfterInsert.
 */
package com.elretia.rig.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.elretia.rig.bean.database.MiniAppRegisterTask;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MINI_APP_REGISTER_TASK".
 */
public class MiniAppRegisterTaskDao extends AbstractDao<MiniAppRegisterTask, Long> {

    /**
     * The same name that createTable and dropTable quote in their SQL.
     */
    public static final String TABLENAME = "MINI_APP_REGISTER_TASK";

    /**
     * Properties of entity MiniAppRegisterTask.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals run from 0 to 10 with no gaps, matching bind slots 1 to 11 and cursor indexes
         * offset to offset + 10; only Id carries the primary-key flag.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MiniAppId = new Property(1, String.class, "miniAppId", false, "MINI_APP_ID");
        public final static Property TaskTypeCode = new Property(2, String.class, "taskTypeCode", false, "TASK_TYPE_CODE");
        public final static Property AppId = new Property(3, String.class, "appId", false, "APP_ID");
        public final static Property AppProductCode = new Property(4, String.class, "appProductCode", false, "APP_PRODUCT_CODE");
        public final static Property AppTenantCode = new Property(5, String.class, "appTenantCode", false, "APP_TENANT_CODE");
        /**
         * Interval is a boxed Long, so it can be null. Its INTEGER column therefore has no NOT
         * NULL, and a null value stays NULL on both write and read.
         */
        public final static Property Interval = new Property(6, Long.class, "interval", false, "INTERVAL");
        public final static Property Arg0 = new Property(7, String.class, "arg0", false, "ARG0");
        public final static Property Arg1 = new Property(8, String.class, "arg1", false, "ARG1");
        public final static Property Arg2 = new Property(9, String.class, "arg2", false, "ARG2");
        public final static Property Arg3 = new Property(10, String.class, "arg3", false, "ARG3");
    }

    public MiniAppRegisterTaskDao(DaoConfig config) {
        super(config);
    }

    public MiniAppRegisterTaskDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The trailing space in "IF NOT EXISTS " keeps the concatenated SQL valid; with true the
        // call can be repeated on an existing database without error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MINI_APP_REGISTER_TASK\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"MINI_APP_ID\" TEXT," +
                "\"TASK_TYPE_CODE\" TEXT," +
                "\"APP_ID\" TEXT," +
                "\"APP_PRODUCT_CODE\" TEXT," +
                "\"APP_TENANT_CODE\" TEXT," +
                "\"INTERVAL\" INTEGER," +
                "\"ARG0\" TEXT," +
                "\"ARG1\" TEXT," +
                "\"ARG2\" TEXT," +
                "\"ARG3\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without the IF EXISTS clause, dropping a missing table fails.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MINI_APP_REGISTER_TASK\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MiniAppRegisterTask entity) {
        // Every field here is optional, so clearing is what makes an absent value land as NULL
        // rather than as a value left from an earlier use of the statement.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String miniAppId = entity.getMiniAppId();
        if (miniAppId != null) {
            stmt.bindString(2, miniAppId);
        }
        String taskTypeCode = entity.getTaskTypeCode();
        if (taskTypeCode != null) {
            stmt.bindString(3, taskTypeCode);
        }
        String appId = entity.getAppId();
        if (appId != null) {
            stmt.bindString(4, appId);
        }
        String appProductCode = entity.getAppProductCode();
        if (appProductCode != null) {
            stmt.bindString(5, appProductCode);
        }
        String appTenantCode = entity.getAppTenantCode();
        if (appTenantCode != null) {
            stmt.bindString(6, appTenantCode);
        }
        Long interval = entity.getInterval();
        // Interval is bound only when present; otherwise slot 7 keeps the NULL set by
        // clearBindings.
        if (interval != null) {
            stmt.bindLong(7, interval);
        }
        String arg0 = entity.getArg0();
        if (arg0 != null) {
            stmt.bindString(8, arg0);
        }
        String arg1 = entity.getArg1();
        if (arg1 != null) {
            stmt.bindString(9, arg1);
        }
        String arg2 = entity.getArg2();
        if (arg2 != null) {
            stmt.bindString(10, arg2);
        }
        String arg3 = entity.getArg3();
        if (arg3 != null) {
            // ARG3, ordinal 10, takes the last slot, 11.
            stmt.bindString(11, arg3);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MiniAppRegisterTask entity) {
        // Adapts the Android statement type to the shared binding routine above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when the key column at offset is NULL, which is the case for a row read
        // before an id existed.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public MiniAppRegisterTask readEntity(Cursor cursor, int offset) {
        MiniAppRegisterTask entity = new MiniAppRegisterTask();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MiniAppRegisterTask entity, int offset) {
        // With offset 0: _id is index 0, miniAppId index 1, interval index 6 and arg3 index 10.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMiniAppId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTaskTypeCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAppId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAppProductCode(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAppTenantCode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // The isNull check keeps an unset interval as null instead of reading it as a number.
        entity.setInterval(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setArg0(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setArg1(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setArg2(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setArg3(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(MiniAppRegisterTask entity, long rowId) {
        // Stores the row id SQLite assigned, which is the _id, on the entity just inserted.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MiniAppRegisterTask entity) {
        // Returns null for a null entity or for one not yet inserted.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(MiniAppRegisterTask entity) {
        // Requires a non-null entity; true once an id has been set or assigned by insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows greenDAO update operations on this entity type.
        return true;
    }
}

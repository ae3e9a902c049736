/*
 * Maps KeyValuePair entities to the KEY_VALUE_PAIR table. Properties fixes each field's ordinal
 * and column name. createTable and dropTable manage the table. bindValues writes an entity into a
 * prepared statement at ordinal plus one, and readEntity reads it back from a cursor starting at a
 * column offset. The id is a nullable Long, filled from the SQLite row id after an insert.
 */
package com.elretia.rig.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.elretia.rig.bean.database.KeyValuePair;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "KEY_VALUE_PAIR".
 */
public class KeyValuePairDao extends AbstractDao<KeyValuePair, Long> {

    public static final String TABLENAME = "KEY_VALUE_PAIR";

    /**
     * Properties of entity KeyValuePair.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key in column _id. Each ordinal is both the step from the
         * cursor offset and, plus one, the statement bind index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Value = new Property(2, String.class, "value", false, "VALUE");
    }

    public KeyValuePairDao(DaoConfig config) {
        super(config);
    }

    public KeyValuePairDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // KEY is UNIQUE, so inserting a second row with the same non-null key fails with a
        // constraint error.
        db.execSQL("CREATE TABLE " + constraint + "\"KEY_VALUE_PAIR\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"KEY\" TEXT UNIQUE," +
                "\"VALUE\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"KEY_VALUE_PAIR\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, KeyValuePair entity) {
        // Statements are reused across entities, and null fields skip binding. Clearing first
        // makes every skipped parameter bind as NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id unbound, so SQLite assigns the next row id.
            stmt.bindLong(1, id);
        }
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(3, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, KeyValuePair entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns in the cursor; a NULL there gives null.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public KeyValuePair readEntity(Cursor cursor, int offset) {
        KeyValuePair entity = new KeyValuePair();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, KeyValuePair entity, int offset) {
        // offset is where this entity's columns begin in the cursor, so it is nonzero when other
        // columns come first. The fields follow Properties order: id, key, value at offset,
        // offset+1, offset+2.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(KeyValuePair entity, long rowId) {
        // Copies the row id that SQLite assigned back into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(KeyValuePair entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(KeyValuePair entity) {
        // A null id means the entity has never been inserted. Unlike getKey, this throws on a null
        // entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}

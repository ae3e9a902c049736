/*
 * Maps MiniAppInfo to the fourteen-column MINI_APP_INFO table. Twelve fields are nullable strings
 * or the key. APP_TYPE and IS_NORMAL are primitive ints stored as NOT NULL integers. bindValues
 * writes each field at ordinal plus one, readEntity reads it at offset plus ordinal, and insert
 * fills the id from the SQLite row id.
 */
package com.elretia.rig.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.elretia.rig.bean.database.MiniAppInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MINI_APP_INFO".
 */
public class MiniAppInfoDao extends AbstractDao<MiniAppInfo, Long> {

    public static final String TABLENAME = "MINI_APP_INFO";

    /**
     * Properties of entity MiniAppInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is a nullable Long in _id, at ordinal 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AppId = new Property(1, String.class, "appId", false, "APP_ID");
        public final static Property AppName = new Property(2, String.class, "appName", false, "APP_NAME");
        public final static Property AppCode = new Property(3, String.class, "appCode", false, "APP_CODE");
        /**
         * int.class makes AppType primitive, hence the NOT NULL column and the 0 that
         * MigrationHelper supplies when the column is new.
         */
        public final static Property AppType = new Property(4, int.class, "appType", false, "APP_TYPE");
        public final static Property FileName = new Property(5, String.class, "fileName", false, "FILE_NAME");
        public final static Property DownloadUrl = new Property(6, String.class, "downloadUrl", false, "DOWNLOAD_URL");
        public final static Property VersionId = new Property(7, String.class, "versionId", false, "VERSION_ID");
        public final static Property VersionNumber = new Property(8, String.class, "versionNumber", false, "VERSION_NUMBER");
        public final static Property Icon = new Property(9, String.class, "icon", false, "ICON");
        /**
         * IsNormal is the second primitive, at ordinal 10, so it binds at index 11 and is read at
         * offset+10.
         */
        public final static Property IsNormal = new Property(10, int.class, "isNormal", false, "IS_NORMAL");
        public final static Property PackageName = new Property(11, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property Url = new Property(12, String.class, "url", false, "URL");
        /**
         * Arg0 is the last column: bind index 14, cursor offset+13.
         */
        public final static Property Arg0 = new Property(13, String.class, "arg0", false, "ARG0");
    }

    public MiniAppInfoDao(DaoConfig config) {
        super(config);
    }

    public MiniAppInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // APP_ID and PACKAGE_NAME have no UNIQUE constraint, so duplicates are stored as separate
        // rows.
        db.execSQL("CREATE TABLE " + constraint + "\"MINI_APP_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"APP_ID\" TEXT," +
                "\"APP_NAME\" TEXT," +
                "\"APP_CODE\" TEXT," +
                "\"APP_TYPE\" INTEGER NOT NULL," +
                "\"FILE_NAME\" TEXT," +
                "\"DOWNLOAD_URL\" TEXT," +
                "\"VERSION_ID\" TEXT," +
                "\"VERSION_NUMBER\" TEXT," +
                "\"ICON\" TEXT," +
                "\"IS_NORMAL\" INTEGER NOT NULL," +
                "\"PACKAGE_NAME\" TEXT," +
                "\"URL\" TEXT," +
                "\"ARG0\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MINI_APP_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MiniAppInfo entity) {
        // Skipped null strings would otherwise keep the previous entity's bindings on a reused
        // statement. After clearing, they bind as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // An unset id is left unbound, so SQLite assigns one on insert.
            stmt.bindLong(1, id);
        }
        String appId = entity.getAppId();
        if (appId != null) {
            stmt.bindString(2, appId);
        }
        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(3, appName);
        }
        String appCode = entity.getAppCode();
        if (appCode != null) {
            stmt.bindString(4, appCode);
        }
        // The int is widened to long for binding; every int value fits. AppType, ordinal 4, binds
        // at index 5.
        stmt.bindLong(5, entity.getAppType());
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(6, fileName);
        }
        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(7, downloadUrl);
        }
        String versionId = entity.getVersionId();
        if (versionId != null) {
            stmt.bindString(8, versionId);
        }
        String versionNumber = entity.getVersionNumber();
        if (versionNumber != null) {
            stmt.bindString(9, versionNumber);
        }
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(10, icon);
        }
        // IsNormal is always bound, like AppType, because a primitive has no null case.
        stmt.bindLong(11, entity.getIsNormal());
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(12, packageName);
        }
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(13, url);
        }
        String arg0 = entity.getArg0();
        if (arg0 != null) {
            // Index 14 is the final parameter, matching the fourteenth column.
            stmt.bindString(14, arg0);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MiniAppInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL in the entity's first cursor column gives a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public MiniAppInfo readEntity(Cursor cursor, int offset) {
        // Builds a fresh entity and delegates to the overload that fills an existing one, so both
        // paths read columns identically.
        MiniAppInfo entity = new MiniAppInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MiniAppInfo entity, int offset) {
        // Columns are read from offset in Properties order, so offset 0 reads _id at column 0 and
        // ARG0 at column 13.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAppId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAppName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAppCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Read with getInt and no NULL check, which the NOT NULL column permits; values are stored
        // through bindLong from an int, so they fit.
        entity.setAppType(cursor.getInt(offset + 4));
        entity.setFileName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDownloadUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setVersionId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setVersionNumber(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIcon(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // Same reasoning as APP_TYPE: primitive, NOT NULL, read directly.
        entity.setIsNormal(cursor.getInt(offset + 10));
        entity.setPackageName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setArg0(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
    }

    @Override
    protected final Long updateKeyAfterInsert(MiniAppInfo entity, long rowId) {
        // Stores the row id SQLite assigned, so the entity carries its key after insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MiniAppInfo entity) {
        // Returns null both for a null entity and for an entity that has no id yet.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(MiniAppInfo entity) {
        // True once an id is set, by insert or by the caller; a null entity throws.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class that readEntity may refill an existing MiniAppInfo instance rather
        // than only create new ones.
        return true;
    }
}

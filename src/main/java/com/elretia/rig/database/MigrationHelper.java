/*
 * Rebuilds each listed DAO's table to match its current columns while keeping the rows. A table
 * that does not exist is simply created. Otherwise the table is renamed to a _TEMP copy, recreated
 * through the DAO's static createTable, refilled from the copy, and the copy is dropped.
 * tableExists chooses between these two paths, and columns decides which old values can be carried
 * over.
 */
package com.elretia.rig.database;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Description：数据库表结构升级：按 Dao 当前的列重建表，保留原有数据
 */
public class MigrationHelper {

    @SafeVarargs
    public static void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            // DaoConfig reads the table name and the Property list from the DAO class, so
            // migration follows the DAO's current schema.
            DaoConfig daoConfig = new DaoConfig(db, daoClass);
            String table = daoConfig.tablename;
            if (!tableExists(db, table)) {
                createTable(db, daoClass);
                continue;
            }
            String tempTable = table + "_TEMP";
            // A copy left behind by an interrupted run would make the rename below fail, so it is
            // cleared first.
            db.execSQL("DROP TABLE IF EXISTS \"" + tempTable + "\"");
            // The rename must come before createTable, which passes ifNotExists false and would
            // fail while the original name is still in use.
            db.execSQL("ALTER TABLE \"" + table + "\" RENAME TO \"" + tempTable + "\"");
            createTable(db, daoClass);
            // 复制新旧表都有的列；新增的非空数值列（基本类型）取 0，其余新增列为 NULL
            List<String> oldColumns = columns(db, tempTable);
            List<String> names = new ArrayList<>();
            List<String> values = new ArrayList<>();
            // Old columns that the DAO no longer declares are dropped. Example: if the old
            // LOGIN_INFO lacks NICK_NAME (String) and EXPIRES_TIME (long), NICK_NAME is left out
            // of the insert while EXPIRES_TIME receives 0.
            for (Property property : daoConfig.properties) {
                String column = "\"" + property.columnName + "\"";
                if (oldColumns.contains(property.columnName)) {
                    names.add(column);
                    values.add(column);
                } else if (property.type.isPrimitive()) {
                    names.add(column);
                    values.add("0");
                }
            }
            // When no column can be copied or defaulted, the old rows are not carried over.
            if (!names.isEmpty()) {
                db.execSQL("INSERT INTO \"" + table + "\" (" + String.join(",", names) + ") SELECT "
                        + String.join(",", values) + " FROM \"" + tempTable + "\"");
            }
            db.execSQL("DROP TABLE \"" + tempTable + "\"");
        }
    }

    private static void createTable(Database db, Class<? extends AbstractDao<?, ?>> daoClass) {
        try {
            // Reflection reaches the static createTable(Database, boolean) that each DAO declares.
            // An SQL error thrown inside it arrives as an InvocationTargetException and is wrapped
            // here as well.
            daoClass.getMethod("createTable", Database.class, boolean.class).invoke(null, db, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean tableExists(Database db, String table) {
        try (Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?", new String[]{table})) {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        }
    }

    private static List<String> columns(Database db, String table) {
        // LIMIT 0 returns no rows, but the cursor still reports the column names, which migrate
        // compares by exact name.
        try (Cursor cursor = db.rawQuery("SELECT * FROM \"" + table + "\" LIMIT 0", null)) {
            return Arrays.asList(cursor.getColumnNames());
        }
    }
}

/*
 * Stores string values by key in the KeyValuePair table through the shared DAO session; reads and
 * writes both look the row up by key first.
 */
package com.elretia.rig.util;

import com.elretia.rig.bean.database.KeyValuePair;
import com.elretia.rig.database.DbManager;
import com.elretia.rig.database.dao.KeyValuePairDao;

/**
 * Description：键值对缓存，存于 KeyValuePair 表
 */
public class KeyValuePairUtil {

    public static String getString(String key, String defaultValue) {
        KeyValuePair pair = find(key);
        // A missing row and a row holding null both give defaultValue, so a stored null reads back
        // as the default.
        return pair == null || pair.getValue() == null ? defaultValue : pair.getValue();
    }

    public static synchronized void putString(String key, String value) {
        KeyValuePairDao dao = DbManager.getInstance().getDaoSession().getKeyValuePairDao();
        // The found row keeps its identity, so insertOrReplace overwrites it rather than adding a
        // second row for the key. Synchronization keeps two writers of a new key from each
        // inserting one.
        KeyValuePair pair = find(key);
        if (pair == null) {
            pair = new KeyValuePair();
            pair.setKey(key);
        }
        pair.setValue(value);
        dao.insertOrReplace(pair);
    }

    /**
     * unique() gives null when no row matches the key.
     */
    private static KeyValuePair find(String key) {
        return DbManager.getInstance().getDaoSession().getKeyValuePairDao().queryBuilder()
                .where(KeyValuePairDao.Properties.Key.eq(key))
                .unique();
    }
}

/*
 * Process-wide holder of the single DaoSession for the rig.db database, created lazily on the
 * first getInstance call.
 */
package com.elretia.rig.database;

import com.elretia.rig.base.BaseApplication;
import com.elretia.rig.database.dao.DaoMaster;
import com.elretia.rig.database.dao.DaoSession;

/**
 * Description：数据库管理，打开数据库（经 DbOpenHelper 升级）并持有 DaoSession
 */
public class DbManager {
    public static final String DB_NAME = "rig.db";
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * manager to other threads.
     */
    private static volatile DbManager instance;
    private final DaoSession daoSession;

    private DbManager() {
        // Relies on BaseApplication.getInstance() already being set, so getInstance must not run
        // before the application is created.
        DbOpenHelper helper = new DbOpenHelper(BaseApplication.getInstance(), DB_NAME);
        // getWritableDb opens the file and lets DbOpenHelper create or upgrade it, so the first
        // getInstance call does disk work on the calling thread.
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public static DbManager getInstance() {
        if (instance == null) {
            synchronized (DbManager.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // building two managers.
                if (instance == null) {
                    instance = new DbManager();
                }
            }
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}

/*
 * Extends the generated greenDAO open helper to bring an older database schema up to the current
 * one, step by step. After the parent upgrade runs, each block runs when the stored version is
 * below that block's version. An upgrade therefore applies every later step in ascending order.
 */
package com.elretia.rig.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elretia.rig.database.dao.DaoMaster;
import com.elretia.rig.database.dao.KeyValuePairDao;
import com.elretia.rig.database.dao.MiniAppBehaviorLogDao;
import com.elretia.rig.database.dao.MiniAppInfoDao;
import com.elretia.rig.database.dao.MiniAppLoginInfoDao;
import com.elretia.rig.database.dao.MiniAppRegisterTaskDao;
import com.elretia.rig.database.dao.PushMsgDao;

import org.greenrobot.greendao.database.Database;

/**
 * Description：DB 升级数据库执行
 */
public class DbOpenHelper extends DaoMaster.OpenHelper {

    public DbOpenHelper(Context context, String name) {
        super(context, name);
    }

    public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);

        // The blocks are separate ifs, not else-if, so they add up. From version 4, the v5, v6 and
        // v7 tables are created in that order. From version 1, every block runs and MiniAppInfo is
        // migrated twice.
        if (oldVersion < 2) {
            // v2 迁移 MiniAppInfo 表
            MigrationHelper.migrate(db, MiniAppInfoDao.class);
            // v2 迁移 PushMsg 表
            MigrationHelper.migrate(db, PushMsgDao.class);
        }

        if (oldVersion < 3) {
            // v3 新增键值对表 KeyValuePair
            KeyValuePairDao.createTable(db, true);
        }

        if (oldVersion < 4) {
            // v4 迁移 MiniAppInfo 表
            MigrationHelper.migrate(db, MiniAppInfoDao.class);
        }

        if (oldVersion < 5) {
            // v5 用户登录 UniApp 小程序记录表
            MiniAppLoginInfoDao.createTable(db, false);
        }

        if (oldVersion < 6) {
            // v6 小程序注册任务表
            MiniAppRegisterTaskDao.createTable(db, false);
        }

        if (oldVersion < 7) {
            // v7 小程序用户行为日志表
            MiniAppBehaviorLogDao.createTable(db, false);
        }
    }
}

/*
 * Robolectric tests for the app database, reached through the DaoSession that DbManager hands out.
 * One test writes a version-1 schema by hand at the path DbManager opens. It then checks that
 * opening the session keeps the old rows, adds the new columns and tables, and raises user_version
 * to 7. The other two tests insert rows through the DAOs and check the two hand-written aggregate
 * queries in ManualDao. Every test begins with TestSupport.reset().
 */
package com.elretia.rig.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elretia.rig.TestSupport;
import com.elretia.rig.base.BaseApplication;
import com.elretia.rig.bean.LastMsg;
import com.elretia.rig.bean.MiniAppBehaviorCount;
import com.elretia.rig.bean.database.MiniAppBehaviorLog;
import com.elretia.rig.bean.database.MiniAppInfo;
import com.elretia.rig.bean.database.PushMsg;
import com.elretia.rig.database.dao.DaoSession;
import com.elretia.rig.database.dao.MiniAppInfoDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Builds a push message in which only the id, sender, send time and read flag vary; the name
     * and overview are derived from them. The time is a string, so callers keep it at a fixed
     * width.
     */
    static PushMsg msg(String msgId, String sender, String time, int read) {
        PushMsg msg = new PushMsg();
        msg.setMsgId(msgId);
        msg.setHandlerId(sender);
        msg.setHandlerName("sender " + sender);
        msg.setMsgOverview("overview " + msgId);
        msg.setSendTimeStamp(time);
        msg.setRead(read);
        return msg;
    }

    @Test
    public void upgradeFromVersionOneKeepsRowsAndAddsTheNewTables() {
        // The old schema is written straight to the file DbManager.DB_NAME resolves to, so the
        // later getDaoSession call finds an existing database instead of creating one.
        File file = BaseApplication.getInstance().getDatabasePath(DbManager.DB_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The version-1 tables carry only a few columns. MINI_APP_INFO has no download URL column,
        // so the upgraded row must report null for it.
        old.execSQL("CREATE TABLE \"MINI_APP_INFO\" (\"_id\" INTEGER PRIMARY KEY, \"APP_ID\" TEXT, \"APP_NAME\" TEXT)");
        old.execSQL("INSERT INTO MINI_APP_INFO (APP_ID, APP_NAME) VALUES ('A1', '巡检')");
        old.execSQL("CREATE TABLE \"PUSH_MSG\" (\"_id\" INTEGER PRIMARY KEY, \"MSG_ID\" TEXT, \"READ\" INTEGER NOT NULL)");
        old.execSQL("INSERT INTO PUSH_MSG (MSG_ID, READ) VALUES ('M1', 1)");
        old.execSQL("CREATE TABLE \"LOGIN_INFO\" (\"_id\" INTEGER PRIMARY KEY, \"USERNAME\" TEXT, \"PASSWORD\" TEXT, \"TOKEN_TYPE\" TEXT, "
                + "\"ACCESS_TOKEN\" TEXT, \"REFRESH_TOKEN\" TEXT, \"EXPIRES_TIME\" INTEGER NOT NULL, \"LAST_LOGIN_TIME\" INTEGER NOT NULL, "
                + "\"USER_ID\" TEXT, \"NICK_NAME\" TEXT)");
        old.setVersion(1);
        // The handle is closed before DbManager opens its own connection on the same file.
        old.close();

        DaoSession session = DbManager.getInstance().getDaoSession();
        MiniAppInfo app = session.getMiniAppInfoDao().queryBuilder().where(MiniAppInfoDao.Properties.AppId.eq("A1")).unique();
        assertEquals("巡检", app.getAppName());
        assertNull(app.getDownloadUrl());
        assertEquals(1, session.getPushMsgDao().loadAll().get(0).getRead());
        // These tables do not exist in version 1, and counting a missing table would throw. A
        // count of 0 shows the upgrade created them empty.
        assertEquals(0, session.getKeyValuePairDao().count());
        assertEquals(0, session.getMiniAppBehaviorLogDao().count());
        try (Cursor cursor = session.getDatabase().rawQuery("PRAGMA user_version", null)) {
            cursor.moveToFirst();
            assertEquals(7, cursor.getInt(0));
        }
    }

    @Test
    public void eachSenderGetsItsLastMessageAndUnreadCount() {
        DaoSession session = DbManager.getInstance().getDaoSession();
        // For sender A, M1 (time 100) and M2 (time 300) are unread and M3 (time 200) is read, so
        // the newest message is M2 and 2 are unread. B has only M4, which is read, so its unread
        // count is 0. All times have three digits, so text order and numeric order agree.
        session.getPushMsgDao().insert(msg("M1", "A", "100", 0));
        session.getPushMsgDao().insert(msg("M2", "A", "300", 0));
        session.getPushMsgDao().insert(msg("M3", "A", "200", 1));
        session.getPushMsgDao().insert(msg("M4", "B", "150", 1));

        List<LastMsg> list = ManualDao.getEachSenderLastMsgAndUnReadCount();

        assertEquals(2, list.size());
        // The order of the result is not asserted, so each sender's entry is picked by its handler
        // id.
        LastMsg a = list.get(0).getPushMsg().getHandlerId().equals("A") ? list.get(0) : list.get(1);
        LastMsg b = a == list.get(0) ? list.get(1) : list.get(0);
        assertEquals("M2", a.getPushMsg().getMsgId());
        assertEquals(2, a.getUnReadCount());
        assertEquals("M4", b.getPushMsg().getMsgId());
        assertEquals(0, b.getUnReadCount());
    }

    @Test
    public void behaviourIsCountedPerDayUserAndApp() {
        DaoSession session = DbManager.getInstance().getDaoSession();
        // The timestamps are in seconds: 864005 and 864500 fall on day 10 (which starts at
        // 864000), and 950405 falls on day 11.
        long day = 86400;
        for (long time : new long[]{day * 10 + 5, day * 10 + 500, day * 11 + 5}) {
            MiniAppBehaviorLog log = new MiniAppBehaviorLog();
            log.setUsername("zhangsan");
            log.setMiniAppId("A1");
            log.setBehaviorType("open");
            log.setTimeStamp(time);
            session.getMiniAppBehaviorLogDao().insert(log);
        }

        // All three logs are earlier than day * 12 = 1036800. The expected result is one group per
        // day: day 10 with 2 opens and day 11 with 1.
        List<MiniAppBehaviorCount> counts = ManualDao.countMiniAppBehaviorByDayAndUser(day * 12, "open");

        assertEquals(2, counts.size());
        // A group's timestamp is expected to be the start of its day, so day 10's group is found
        // by matching 864000.
        MiniAppBehaviorCount first = counts.get(0).getTimeStamp() == day * 10 ? counts.get(0) : counts.get(1);
        assertEquals(2, first.getNumber());
        assertEquals("A1", first.getMiniAppId());
    }
}

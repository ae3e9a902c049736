/*
 * Stores PushMsg messages in the PUSH_MSG table for greenDAO's AbstractDao, converting between
 * entity fields and SQLite rows in the fixed order given by Properties. MsgManager queries it by
 * MsgId to skip duplicates, by HandlerId and Read to collect one sender's unread messages, and by
 * Read and FeedbackRead to find messages still to report. The four int fields (notify, read,
 * feedbackRead, handlerType) are NOT NULL integers that are always bound; every other column
 * except the key may be NULL. The _id key is local: it is left unbound when null so SQLite assigns
 * it, then copied back after insert.
 */
package com.elretia.rig.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.elretia.rig.bean.database.PushMsg;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PUSH_MSG".
 */
public class PushMsgDao extends AbstractDao<PushMsg, Long> {

    public static final String TABLENAME = "PUSH_MSG";

    /**
     * Properties of entity PushMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * _id is the local key and is separate from MsgId (ordinal 4), the message identifier that
         * MsgManager.saveNewMsg compares to skip messages already stored; the table declares no
         * unique constraint on MSG_ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MsgTitle = new Property(1, String.class, "msgTitle", false, "MSG_TITLE");
        public final static Property MsgOverview = new Property(2, String.class, "msgOverview", false, "MSG_OVERVIEW");
        public final static Property MsgDetail = new Property(3, String.class, "msgDetail", false, "MSG_DETAIL");
        public final static Property MsgId = new Property(4, String.class, "msgId", false, "MSG_ID");
        /**
         * Stored as text. MsgManager.parseTime turns it into a long and uses 0 when it is not a
         * number.
         */
        public final static Property SendTimeStamp = new Property(5, String.class, "sendTimeStamp", false, "SEND_TIME_STAMP");
        /**
         * Notify, Read, FeedbackRead and HandlerType are primitive ints. MsgManager treats Notify
         * == 1 as "show a notification", Read 0/1 as unread/read, and FeedbackRead 0/1 as not yet
         * reported or already reported to the server.
         */
        public final static Property Notify = new Property(6, int.class, "notify", false, "NOTIFY");
        public final static Property Read = new Property(7, int.class, "read", false, "READ");
        public final static Property FeedbackRead = new Property(8, int.class, "feedbackRead", false, "FEEDBACK_READ");
        public final static Property HandlerType = new Property(9, int.class, "handlerType", false, "HANDLER_TYPE");
        public final static Property HandlerId = new Property(10, String.class, "handlerId", false, "HANDLER_ID");
        public final static Property MsgType = new Property(11, String.class, "msgType", false, "MSG_TYPE");
        public final static Property HandlerIconUrl = new Property(12, String.class, "handlerIconUrl", false, "HANDLER_ICON_URL");
        public final static Property HandlerName = new Property(13, String.class, "handlerName", false, "HANDLER_NAME");
        public final static Property UserCode = new Property(14, String.class, "userCode", false, "USER_CODE");
        public final static Property Arg0 = new Property(15, String.class, "arg0", false, "ARG0");
        public final static Property Arg1 = new Property(16, String.class, "arg1", false, "ARG1");
        public final static Property Arg2 = new Property(17, String.class, "arg2", false, "ARG2");
        public final static Property Arg3 = new Property(18, String.class, "arg3", false, "ARG3");
    }

    public PushMsgDao(DaoConfig config) {
        super(config);
    }

    public PushMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true, "IF NOT EXISTS " lets this run on a database that already has the table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id as INTEGER PRIMARY KEY is SQLite's rowid, so an insert without a bound id gets the
        // next free number.
        db.execSQL("CREATE TABLE " + constraint + "\"PUSH_MSG\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"MSG_TITLE\" TEXT," +
                "\"MSG_OVERVIEW\" TEXT," +
                "\"MSG_DETAIL\" TEXT," +
                "\"MSG_ID\" TEXT," +
                "\"SEND_TIME_STAMP\" TEXT," +
                "\"NOTIFY\" INTEGER NOT NULL," +
                "\"READ\" INTEGER NOT NULL," +
                "\"FEEDBACK_READ\" INTEGER NOT NULL," +
                "\"HANDLER_TYPE\" INTEGER NOT NULL," +
                "\"HANDLER_ID\" TEXT," +
                "\"MSG_TYPE\" TEXT," +
                "\"HANDLER_ICON_URL\" TEXT," +
                "\"HANDLER_NAME\" TEXT," +
                "\"USER_CODE\" TEXT," +
                "\"ARG0\" TEXT," +
                "\"ARG1\" TEXT," +
                "\"ARG2\" TEXT," +
                "\"ARG3\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table is an SQL error.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUSH_MSG\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PushMsg entity) {
        // Resets all 19 slots to NULL first, so every skipped null string below is stored as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Slot equals ordinal plus one; for example msgId, ordinal 4, goes to slot 5.
            stmt.bindLong(1, id);
        }
        String msgTitle = entity.getMsgTitle();
        if (msgTitle != null) {
            stmt.bindString(2, msgTitle);
        }
        String msgOverview = entity.getMsgOverview();
        if (msgOverview != null) {
            stmt.bindString(3, msgOverview);
        }
        String msgDetail = entity.getMsgDetail();
        if (msgDetail != null) {
            stmt.bindString(4, msgDetail);
        }
        String msgId = entity.getMsgId();
        if (msgId != null) {
            stmt.bindString(5, msgId);
        }
        String sendTimeStamp = entity.getSendTimeStamp();
        if (sendTimeStamp != null) {
            stmt.bindString(6, sendTimeStamp);
        }
        // The four int fields are bound without null checks, and bindLong widens each one; read =
        // 1 is stored as INTEGER 1.
        stmt.bindLong(7, entity.getNotify());
        stmt.bindLong(8, entity.getRead());
        stmt.bindLong(9, entity.getFeedbackRead());
        stmt.bindLong(10, entity.getHandlerType());
        String handlerId = entity.getHandlerId();
        if (handlerId != null) {
            stmt.bindString(11, handlerId);
        }
        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(12, msgType);
        }
        String handlerIconUrl = entity.getHandlerIconUrl();
        if (handlerIconUrl != null) {
            stmt.bindString(13, handlerIconUrl);
        }
        String handlerName = entity.getHandlerName();
        if (handlerName != null) {
            stmt.bindString(14, handlerName);
        }
        String userCode = entity.getUserCode();
        if (userCode != null) {
            stmt.bindString(15, userCode);
        }
        String arg0 = entity.getArg0();
        if (arg0 != null) {
            stmt.bindString(16, arg0);
        }
        String arg1 = entity.getArg1();
        if (arg1 != null) {
            stmt.bindString(17, arg1);
        }
        String arg2 = entity.getArg2();
        if (arg2 != null) {
            stmt.bindString(18, arg2);
        }
        String arg3 = entity.getArg3();
        if (arg3 != null) {
            // ARG3, ordinal 18, fills the last slot, 19.
            stmt.bindString(19, arg3);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PushMsg entity) {
        // Adapts the Android statement type to the shared binding routine above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Key column at offset; NULL maps to a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public PushMsg readEntity(Cursor cursor, int offset) {
        PushMsg entity = new PushMsg();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PushMsg entity, int offset) {
        // Each field is read at offset + ordinal; with offset 0, MSG_ID is index 4 and READ is
        // index 7.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsgTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMsgOverview(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMsgDetail(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMsgId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSendTimeStamp(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Read with getInt and no isNull check, since these four columns are NOT NULL.
        entity.setNotify(cursor.getInt(offset + 6));
        entity.setRead(cursor.getInt(offset + 7));
        entity.setFeedbackRead(cursor.getInt(offset + 8));
        entity.setHandlerType(cursor.getInt(offset + 9));
        entity.setHandlerId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMsgType(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setHandlerIconUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setHandlerName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setUserCode(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setArg0(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setArg1(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setArg2(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setArg3(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
    }

    @Override
    protected final Long updateKeyAfterInsert(PushMsg entity, long rowId) {
        // saveNewMsg in MsgManager returns these same entity objects after insert, so the ids set
        // here are visible to event subscribers.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PushMsg entity) {
        // Returns null for a null entity or for one not yet inserted.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(PushMsg entity) {
        // The entity must not be null; a set id means the row already exists.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows greenDAO update calls, which MsgManager uses through updateInTx.
        return true;
    }
}

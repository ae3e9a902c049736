/*
 * Runs two hand-written SQL queries on the database of the DbManager session and maps each row
 * onto a bean by reflection. Each column alias is looked up as a declared field name and read with
 * the cursor getter that fits the field's type. One query returns each sender's newest push
 * message with its unread count. The other counts behaviour log entries per app, day, user and
 * type up to a cutoff time.
 */
package com.elretia.rig.database;

import android.database.Cursor;
import android.text.TextUtils;

import com.elretia.rig.bean.LastMsg;
import com.elretia.rig.bean.MiniAppBehaviorCount;
import com.elretia.rig.bean.database.PushMsg;
import com.elretia.rig.database.dao.DaoSession;
import com.elretia.rig.database.dao.PushMsgDao;

import org.greenrobot.greendao.database.Database;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Description：手写的 Dao 层函数，操作复杂的 sql
 */
public class ManualDao {

    /**
     * 从数据库中查询，并封装为 PushMsg
     */
    public static List<LastMsg> getEachSenderLastMsgAndUnReadCount() {
        final DaoSession daoSession = DbManager.getInstance().getDaoSession();
        final PushMsgDao pushMsgDao = daoSession.getPushMsgDao();
        final Database database = pushMsgDao.getDatabase();
        // Aliases must equal PushMsg field names, with unReadCount last. The inner join keeps each
        // HANDLER_ID's rows at its maximum SEND_TIME_STAMP, so two messages tied at that time both
        // come back. The left join keeps senders with no unread rows, giving NULL there. Example:
        // sender A with an unread message at 100 and a read one at 200 yields the 200 message with
        // unReadCount 1.
        final String sql = "select _id id, MSG_TITLE msgTitle, MSG_OVERVIEW msgOverview, MSG_DETAIL msgDetail"
            + ", MSG_ID msgId, SEND_TIME_STAMP sendTimeStamp, NOTIFY notify, READ read, FEEDBACK_READ feedbackRead"
            + ", HANDLER_TYPE handlerType, HANDLER_ID handlerId, MSG_TYPE msgType, HANDLER_ICON_URL handlerIconUrl"
            + ", HANDLER_NAME handlerName, USER_CODE userCode, unReadCount"
            + " from PUSH_MSG"

            // 内连接，查询每个推送者对应的最大时间
            + " inner join (select HANDLER_ID HANDLER_ID2, max(SEND_TIME_STAMP) max_send_time_stamp"
            + " from PUSH_MSG group by HANDLER_ID2) t_max_send_time_stamp"
            + " on handlerId=HANDLER_ID2 and sendTimeStamp=max_send_time_stamp"

            // 左连接，查询每个推送者所发的所有未读消息的数目
            + " left join (select HANDLER_ID HANDLER_ID3,count(*) unReadCount"
            + " from PUSH_MSG where READ=0 group by HANDLER_ID3) t_un_read_count"
            + " on handlerId=HANDLER_ID3;";
        final Cursor cursor = database.rawQuery(sql, null);

        final List<LastMsg> pushMsgList = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            final int columnCount = cursor.getColumnCount();

            final PushMsg pushMsg = new PushMsg();
            // Stops before the last column because that column is unReadCount, which has no
            // PushMsg field and goes to LastMsg separately.
            for (int i = 0; i < columnCount - 1; i++) {
                try {
                    // 利用反射将查询出的字段赋值到PushMsg
                    final Field field = PushMsg.class.getDeclaredField(cursor.getColumnName(i));
                    field.setAccessible(true);

                    // Dispatch is on the field's simple type name. A field of any other type, such
                    // as boolean, matches no case and keeps its default.
                    switch (field.getType().getSimpleName()) {
                        case "String":
                            field.set(pushMsg, cursor.getString(i));
                            break;

                        case "int":
                        case "Integer":
                            field.set(pushMsg, cursor.getInt(i));
                            break;

                        case "long":
                        case "Long":
                            field.set(pushMsg, cursor.getLong(i));
                            break;

                        case "float":
                        case "Float":
                            field.set(pushMsg, cursor.getFloat(i));
                            break;

                        case "double":
                        case "Double":
                            field.set(pushMsg, cursor.getDouble(i));
                            break;
                    }

                } catch (NoSuchFieldException | IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            // 最后一列为未读消息数目
            pushMsgList.add(new LastMsg(pushMsg, cursor.getInt(columnCount - 1)));
        }
        cursor.close();
        return pushMsgList;
    }

    /**
     * 分组统计指定时间之前用户一天内各类型不同小程序的操作行为数目
     * @param time 时间戳
     * @param miniAppBehaviorType 小程序用户行为类型，为空时统计全部类型
     */
    public static List<MiniAppBehaviorCount> countMiniAppBehaviorByDayAndUser(long time
        , String miniAppBehaviorType) {

        // The query text is assembled in steps so that the behaviour-type filter can be left out.
        final StringBuilder sql = new StringBuilder(100);
        // timeStamp is DAY times 86400, the number of seconds in a day; for example, DAY 3 gives
        // 259200.
        sql.append("select USERNAME username, MINI_APP_ID miniAppId,")
            .append(" BEHAVIOR_TYPE behaviorType, (DAY * 24 * 60 * 60) timeStamp, count(1) number")
            .append(" from MINI_APP_BEHAVIOR_LOG")
            .append(" where");

        String[] selectArgs;
        // A null or empty type counts every behaviour type and binds only the time. Otherwise two
        // arguments are bound, in the same order as the two placeholders.
        if (TextUtils.isEmpty(miniAppBehaviorType)) {
            sql.append(" TIME_STAMP <= ?");
            selectArgs = new String[]{String.valueOf(time)};

        } else {
            sql.append(" behaviorType = ? and TIME_STAMP <= ?");
            selectArgs = new String[]{miniAppBehaviorType, String.valueOf(time)};
        }

        // Each result row is one combination of app, day, user and behaviour type, and number
        // holds how many log entries share it.
        sql.append(" group by miniAppId, day, username, behaviorType;");
        final Cursor cursor = DbManager.getInstance().getDaoSession()
            .getMiniAppBehaviorLogDao().getDatabase().rawQuery(sql.toString(), selectArgs);

        final List<MiniAppBehaviorCount> countList = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            final int columnCount = cursor.getColumnCount();

            final MiniAppBehaviorCount miniAppBehaviorCount = new MiniAppBehaviorCount();
            // Unlike the first query, this loop maps every column, since no column here is handled
            // separately.
            for (int i = 0; i < columnCount; i++) {
                try {
                    // 利用反射将查询出的字段赋值到MiniAppBehaviorCount
                    final Field field = MiniAppBehaviorCount.class
                        .getDeclaredField(cursor.getColumnName(i));
                    field.setAccessible(true);

                    switch (field.getType().getSimpleName()) {
                        case "String":
                            field.set(miniAppBehaviorCount, cursor.getString(i));
                            break;

                        case "int":
                        case "Integer":
                            field.set(miniAppBehaviorCount, cursor.getInt(i));
                            break;

                        case "long":
                        case "Long":
                            field.set(miniAppBehaviorCount, cursor.getLong(i));
                            break;

                        case "float":
                        case "Float":
                            field.set(miniAppBehaviorCount, cursor.getFloat(i));
                            break;

                        case "double":
                        case "Double":
                            field.set(miniAppBehaviorCount, cursor.getDouble(i));
                            break;
                    }

                } catch (NoSuchFieldException | IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            countList.add(miniAppBehaviorCount);
        }
        cursor.close();
        return countList;
    }
    
}

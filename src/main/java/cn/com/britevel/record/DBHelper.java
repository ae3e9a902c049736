/*
 * Stores recordings in one SQLite table shared by all groups. Each helper instance reads and
 * writes only the rows of the group it was built with. addRecording inserts a row stamped with the
 * current time and then runs every registered change listener. getRecordings returns the group's
 * rows in insertion order. The listener list is static, so it is shared by all instances and all
 * groups.
 */
package cn.com.britevel.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 录音记录：按分组保存文件名、路径、时长与录制时间
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "rab_record.db";
    private static final String TABLE = "recordings";
    /**
     * Copy-on-write lets a listener add or remove itself while addRecording is iterating.
     */
    private static final List<Runnable> LISTENERS = new CopyOnWriteArrayList<>();
    private final String group;

    public DBHelper(Context context, String group) {
        super(context, DATABASE_NAME, null, 1);
        // Null becomes the empty group because getRecordings binds group as a selection argument.
        this.group = group == null ? "" : group;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, record_group TEXT, name TEXT, "
                + "path TEXT, length INTEGER, time_added INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 新增录音记录后通知监听者（录音列表刷新）
     */
    public long addRecording(String fileName, String filePath, long length) {
        ContentValues values = new ContentValues();
        values.put("record_group", group);
        values.put("name", fileName);
        values.put("path", filePath);
        values.put("length", length);
        values.put("time_added", System.currentTimeMillis());
        // insert returns -1 on failure. The listeners run anyway, synchronously on the calling
        // thread, whichever group changed.
        long id = getWritableDatabase().insert(TABLE, null, values);
        for (Runnable listener : LISTENERS) {
            listener.run();
        }
        return id;
    }

    /**
     * 本组的录音，按录制先后
     */
    public List<Recording> getRecordings() {
        List<Recording> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"name", "path", "length", "time_added"},
                "record_group = ?", new String[]{group}, null, null, "_id ASC")) {
            while (cursor.moveToNext()) {
                list.add(new Recording(cursor.getString(0), cursor.getString(1), cursor.getLong(2), cursor.getLong(3)));
            }
        }
        return list;
    }

    static void addOnChangeListener(Runnable listener) {
        LISTENERS.add(listener);
    }

    static void removeOnChangeListener(Runnable listener) {
        LISTENERS.remove(listener);
    }

    public static class Recording {
        public final String name;
        public final String path;
        public final long length;
        public final long timeAdded;

        Recording(String name, String path, long length, long timeAdded) {
            this.name = name;
            this.path = path;
            this.length = length;
            this.timeAdded = timeAdded;
        }
    }
}

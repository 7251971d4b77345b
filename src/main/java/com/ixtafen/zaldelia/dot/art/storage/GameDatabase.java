/*
 * Stores one SvgPlayData row per code in a single SQLite table behind a lazily created singleton.
 * exists, loadPlayData and savePlayData each check their input and take the shared connection
 * through openDatabase. Each then runs one statement with the code bound as a parameter and
 * releases the connection through closeDatabase, whose reference count closes it only when the
 * last user finishes. The int[] lastIndex is kept as Gson JSON text, and failures come back as
 * false or null results instead of exceptions.
 */
package com.ixtafen.zaldelia.dot.art.storage;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ixtafen.zaldelia.dot.art.MainApplication;
import com.ixtafen.zaldelia.dot.art.model.SvgPlayData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 游戏数据数据库管理类
 */
public class GameDatabase extends SQLiteOpenHelper {

    /**
     * onUpgrade is empty, so raising VERSION would leave the existing table as it is.
     */
    private static final int VERSION = 1;
    private static final String DATABASE_NAME = "db_game_data";
    // 表名常量
    public static final String TABLE_DATA = "tb_game_data";
    // 字段名常量
    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_FACTORY = "factory";
    public static final String COLUMN_LAST_INDEX = "last_index";
    public static final String COLUMN_LAST_RAW_INDEX = "last_raw_index";
    public static final String COLUMN_USE_DONE_ALL = "use_done_all";
    public static final String COLUMN_PLAY_PROGRESS_STATE = "play_progress_state";

    /**
     * Counts callers between openDatabase and closeDatabase; the shared connection is closed only
     * when this returns to zero.
     */
    private final AtomicInteger openCount = new AtomicInteger();
    private static GameDatabase instance;
    private SQLiteDatabase database;

    /**
     * Uses MainApplication.getAppContext(), so the application context must be available before
     * the first getInstance call.
     */
    private GameDatabase() {
        super(MainApplication.getAppContext(), DATABASE_NAME, null, VERSION);
    }

    // 单例模式
    public static GameDatabase getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two racing threads from each building one.
        if (instance == null) {
            synchronized (GameDatabase.class) {
                if (instance == null) {
                    instance = new GameDatabase();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建主数据表
        String createTableSQL = "CREATE TABLE  " + TABLE_DATA + "( " +
                COLUMN_CODE + " varchar(36) PRIMARY KEY," +
                COLUMN_FACTORY + "  FLOAT DEFAULT -1.0," +
                COLUMN_LAST_INDEX + "  TEXT DEFAULT NULL," +
                COLUMN_USE_DONE_ALL + "  INT DEFAULT 0," +
                COLUMN_PLAY_PROGRESS_STATE + "  INT DEFAULT 4," +
                COLUMN_LAST_RAW_INDEX + " INT DEFAULT 0" +
                ");";
        db.execSQL(createTableSQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 打开数据库并增加引用计数
     */
    private synchronized SQLiteDatabase openDatabase(boolean readOnly) {
        // The count rises before the connection is checked, so each open must be paired with
        // exactly one closeDatabase.
        openCount.incrementAndGet();
        // A connection closed by an earlier count-to-zero is reopened here.
        if (database == null || !database.isOpen()) {
            database = getReadableDatabase();
        }
        return database;
    }

    /**
     * 减少引用计数，计数归零时关闭数据库
     */
    private synchronized void closeDatabase(SQLiteDatabase db) {
        // Example: two overlapping calls raise the count to 2; the first close drops it to 1 and
        // keeps the connection open, and the second drops it to 0 and closes it.
        if (openCount.decrementAndGet() == 0) {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 判断 code 是否存在
     *
     * @param code 编号
     * @return true 表示存在，false 表示不存在或查询失败
     */
    public boolean exists(String code) {
        boolean result = false;
        // Null or empty codes return false without touching the database.
        if (!TextUtils.isEmpty(code)) {
            SQLiteDatabase db = openDatabase(true);
            if (db != null) {
                try {
                    Cursor cursor = db.rawQuery("SELECT " + GameDatabase.COLUMN_CODE
                            + " FROM " + GameDatabase.TABLE_DATA + "  WHERE  " + GameDatabase.COLUMN_CODE + "=?", new String[]{code});
                    if (cursor != null) {
                        // moveToFirst is true only when a matching row exists, and that is the
                        // result.
                        result = cursor.moveToFirst();
                        cursor.close();
                    }
                } catch (Exception e) {

                }
                // Reached even after a query exception, because the catch does not rethrow, so the
                // reference count stays balanced.
                closeDatabase(db);
            }
        }
        return result;
    }

    /**
     * 根据 code 查询 SvgPlayData
     *
     * @param code 编号
     * @return SvgPlayData 封装的对象，查询失败或不存在返回 null
     */
    public SvgPlayData loadPlayData(String code) {
        SvgPlayData playData = null;
        if (!TextUtils.isEmpty(code)) {
            SQLiteDatabase db = openDatabase(true);
            if (db != null) {
                try {
                    Cursor cursor = db.rawQuery("SELECT * FROM " + GameDatabase.TABLE_DATA
                            + "  WHERE  " + GameDatabase.COLUMN_CODE + "=?", new String[]{code});
                    if (cursor != null) {
                        // The object is filled locally and published only after the cursor closes,
                        // so an exception midway returns null rather than a half-filled object.
                        SvgPlayData loaded = null;
                        if (cursor.moveToFirst()) {
                            loaded = new SvgPlayData();
                            String lastIndexJson = cursor.getString(cursor.getColumnIndex(GameDatabase.COLUMN_LAST_INDEX));
                            // Example: stored text [3,7] becomes int[]{3, 7}; a NULL column gives
                            // a null string, and Gson returns null for it.
                            loaded.lastIndex = new Gson().fromJson(lastIndexJson, new TypeToken<int[]>() {
                            }.getType());
                            loaded.factory = cursor.getFloat(cursor.getColumnIndex(GameDatabase.COLUMN_FACTORY));
                            loaded.lastRawIndex = cursor.getInt(cursor.getColumnIndex(GameDatabase.COLUMN_LAST_RAW_INDEX));
                            // Only the value 1 counts as true, matching the 1/0 that savePlayData
                            // writes.
                            loaded.isUseDoneAll = cursor.getInt(cursor.getColumnIndex(GameDatabase.COLUMN_USE_DONE_ALL)) == 1;
                            loaded.playProgressState = cursor.getInt(cursor.getColumnIndex(GameDatabase.COLUMN_PLAY_PROGRESS_STATE));
                        }
                        cursor.close();
                        playData = loaded;
                    }
                } catch (Exception e) {

                }
                closeDatabase(db);
            }
        }
        return playData;
    }

    /**
     * 保存 SvgPlayData 到数据库
     *
     * @param code     编号
     * @param playData 游戏数据
     * @return true 表示保存成功，false 表示失败
     */
    public boolean savePlayData(String code, SvgPlayData playData) {
        boolean result = false;
        if (!TextUtils.isEmpty(code) && playData != null) {
            SQLiteDatabase db = openDatabase(false);
            if (db != null) {
                try {
                    String lastIndexJson = new Gson().toJson(playData.lastIndex);
                    // INSERT OR REPLACE on the code primary key replaces the whole row. All six
                    // columns are supplied, so the table defaults are never used by this method.
                    db.execSQL("INSERT OR REPLACE INTO " + GameDatabase.TABLE_DATA +
                                    " (" + GameDatabase.COLUMN_CODE + "," +
                                    GameDatabase.COLUMN_FACTORY + "," +
                                    GameDatabase.COLUMN_LAST_RAW_INDEX + "," +
                                    GameDatabase.COLUMN_USE_DONE_ALL + "," +
                                    GameDatabase.COLUMN_PLAY_PROGRESS_STATE + "," +
                                    GameDatabase.COLUMN_LAST_INDEX + ")" +
                                    "VALUES(?,?,?,?,?,?)",
                            new Object[]{code, playData.factory, playData.lastRawIndex, playData.isUseDoneAll ? 1 : 0, playData.playProgressState, lastIndexJson});
                    // Only SQLException is caught, and in that case result stays false.
                    result = true;
                } catch (SQLException e) {

                }
                closeDatabase(db);
            }
        }
        return result;
    }

}

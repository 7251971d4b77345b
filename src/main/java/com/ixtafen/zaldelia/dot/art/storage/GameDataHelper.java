/*
 * Singleton SQLite helper that keeps one row of SvgPlayData per code in tb_game_data, with the int
 * array lastIndex stored as Gson JSON text. Each public call takes the shared database through
 * acquireDatabase and gives it back through release, which closes it once the open count falls to
 * zero, so concurrent callers share one open handle. Lookups return null or false for an empty
 * code, a missing row or a caught exception, and saveData returns false when the insert throws
 * SQLException.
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

public class GameDataHelper extends SQLiteOpenHelper {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built helper.
     */
    private static volatile GameDataHelper instance;
    private SQLiteDatabase database;
    /**
     * Number of callers currently holding the database handle.
     */
    private final AtomicInteger openCount = new AtomicInteger();

    private GameDataHelper() {
        // Version 1 database named db_game_data, opened with the application context.
        super(MainApplication.getContext(), "db_game_data", null, 1);
    }

    public static GameDataHelper getInstance() {
        if (instance == null) {
            synchronized (GameDataHelper.class) {
                if (instance == null) {
                    instance = new GameDataHelper();
                }
            }
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // code is the primary key, which lets saveData overwrite a code's row with INSERT OR
        // REPLACE.
        sqLiteDatabase.execSQL("CREATE TABLE " +
                " tb_game_data(" +
                " code varchar(36) PRIMARY KEY," +
                "factory  FLOAT DEFAULT -1.0," +
                "last_index  TEXT DEFAULT NULL," +
                "use_done_all  INT DEFAULT 0," +
                "play_progress_state  INT DEFAULT 4," +
                "last_raw_index INT DEFAULT 0" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    // Reference-counted access: the database is closed when the last user releases it.
    private synchronized SQLiteDatabase acquireDatabase(boolean canWrite) {
        openCount.incrementAndGet();
        // Opens a new handle only when none exists or release has closed the previous one.
        if (database == null || !database.isOpen()) {
            database = getReadableDatabase();
        }
        return database;
    }

    private synchronized void release(SQLiteDatabase database) {
        // The handle is closed only when the count drops to zero; the next acquireDatabase then
        // sees it closed and reopens.
        if (openCount.decrementAndGet() == 0) {
            if (database != null) {
                database.close();
            }
        }
    }

    public SvgPlayData loadData(String code) {
        SvgPlayData result = null;
        if (!TextUtils.isEmpty(code)) {
            SQLiteDatabase database = acquireDatabase(true);
            if (database != null) {
                try {
                    Cursor cursor = database.rawQuery("SELECT * FROM tb_game_data "
                            + " WHERE "
                            + " code=?", new String[]{code});

                    if (cursor != null) {
                        SvgPlayData playData = null;
                        if (cursor.moveToFirst()) {
                            playData = new SvgPlayData();
                            String string = cursor.getString(cursor.getColumnIndex("last_index"));
                            // The JSON text is parsed back to int[]; a NULL column gives a null
                            // array.
                            playData.lastIndex = new Gson().fromJson(string, new TypeToken<int[]>(){}.getType());
                            playData.factory = cursor.getFloat(cursor.getColumnIndex("factory"));
                            playData.lastRawIndex = cursor.getInt(cursor.getColumnIndex("last_raw_index"));
                            // use_done_all stores the boolean as 1 or 0.
                            playData.isUseDoneAll = cursor.getInt(cursor.getColumnIndex("use_done_all")) == 1;
                            playData.playProgressState = cursor.getInt(cursor.getColumnIndex("play_progress_state"));
                        }
                        cursor.close();
                        result = playData;
                    }
                } catch (Exception ignore) {
                }

                // Released after the try so the count is decremented even when the query throws.
                release(database);
            }
        }
        return result;
    }

    public boolean exists(String code) {
        boolean next = false;
        if (!TextUtils.isEmpty(code)) {
            SQLiteDatabase database = acquireDatabase(true);
            if (database != null) {
                try {
                    Cursor cursor = database.rawQuery("SELECT code FROM tb_game_data "
                            + " WHERE "
                            + " code=?", new String[]{code});
                    if (cursor != null) {
                        // The code exists exactly when the cursor can move to a first row.
                        next = cursor.moveToFirst();
                        cursor.close();
                    }
                } catch (Exception ignore) {
                }

                release(database);
            }
        }
        return next;
    }

    public boolean saveData(String code, SvgPlayData data) {
        boolean saved = false;
        if (!TextUtils.isEmpty(code) && data != null) {
            SQLiteDatabase database = acquireDatabase(false);
            if (database != null) {
                try {
                    String lastIndex = (new Gson()).toJson(data.lastIndex);
                    // Replaces any existing row for the code, so saving the same code twice leaves
                    // one row.
                    database.execSQL("INSERT OR REPLACE INTO tb_game_data "
                            + "(code,factory,last_raw_index,use_done_all,play_progress_state,last_index)"
                            + "VALUES(?,?,?,?,?,?)", new Object[]{
                            code,
                            data.factory,
                            data.lastRawIndex,
                            data.isUseDoneAll ? 1 : 0,
                            data.playProgressState,
                            lastIndex
                    });
                    saved = true;
                } catch (SQLException ignore) {
                }

                release(database);
            }
        }
        return saved;
    }
}

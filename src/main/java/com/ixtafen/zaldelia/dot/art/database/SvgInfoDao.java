/*
 * Stores picture records (SvgInfoBean) in the tb_svg_info table, one row per svg_key, and reads
 * them back by key, theme, game level or in full. Each method borrows a connection from
 * DotDatabase through openDatabase and hands it back through closeDatabase. Flags are written as 1
 * or 0, except the hide flag, which is -1 for hidden and 1 for shown; fromCursor reverses these
 * rules. Bulk inserts go through toValues and a plain insert, while single saves use toArgs with
 * the positional INSERT OR REPLACE from getReplaceSql.
 */
package com.ixtafen.zaldelia.dot.art.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixtafen.zaldelia.dot.art.model.SvgInfoBean;

import java.util.ArrayList;
import java.util.List;

public class SvgInfoDao {

    private static SvgInfoDao instance;

    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static SvgInfoDao getInstance() {
        if (instance == null) {
            synchronized (SvgInfoDao.class) {
                instance = new SvgInfoDao();
            }
        }
        return instance;
    }

    /**
     * Runs on the database being set up; svg_key is the primary key, and is_hide defaults to 1,
     * which fromCursor reads as shown.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE "
                + " tb_svg_info( "
                + "svg_key varchar(255) PRIMARY KEY,"
                + "svg_path  TEXT DEFAULT NULL,"
                + "file_name  TEXT DEFAULT NULL,"
                + "src_img_path  TEXT DEFAULT NULL,"
                + "isFree  INTERGE DEFAULT 0,"
                + "isVideo  INTEGER DEFAULT 0,"
                + "isVideoUnLock  INTEGER DEFAULT 0,"
                + "showAt  LONG DEFAULT 0,"
                + "theme  TEXT DEFAULT NULL,"
                + "isEncryption  INTEGER DEFAULT 0,"
                + "isExistsSvgFile  INTEGER DEFAULT 0,"
                + "version  INTEGER DEFAULT 0,"
                + "is_hide  INTEGER DEFAULT 1,"
                + "play_key  TEXT DEFAULT NULL,"
                + "svg_title  TEXT DEFAULT NULL,"
                + "is_play  INTERGE DEFAULT 0,"
                + "dot_count  INTERGE DEFAULT 0,"
                + "game_level  INTERGE DEFAULT 0,"
                + "un_lock_time  LONG DEFAULT 0,"
                + "play_img_path  TEXT DEFAULT NULL"
                + ");");
    }

    /**
     * Fills all twenty columns by name, so the order of these puts does not matter, unlike in
     * toArgs.
     */
    private ContentValues toValues(SvgInfoBean info) {
        ContentValues values = new ContentValues();
        values.put("svg_key", info.svgKey);
        values.put("file_name", info.fileName);
        values.put("isEncryption", info.isEncryption() ? 1 : 0);
        values.put("isFree", info.isFree() ? 1 : 0);
        values.put("isVideo", info.isVideo() ? 1 : 0);
        values.put("isExistsSvgFile", info.isExistsSvgFile() ? 1 : 0);
        values.put("play_img_path", info.getPlayImgPath());
        values.put("play_key", info.getPlayKey());
        values.put("showAt", info.getShowAt());
        values.put("src_img_path", info.srcImgPath);
        values.put("svg_path", info.svgPath);
        values.put("version", info.getVersion());
        values.put("theme", info.theme);
        values.put("isVideoUnLock", info.isVideoUnLocked());
        values.put("is_hide", info.isHide() ? -1 : 1);
        values.put("svg_title", info.nameLanguage);
        values.put("un_lock_time", info.getUnLockTime());
        values.put("dot_count", info.getDotCount());
        values.put("game_level",info.getGameLevel());
        values.put("is_play", info.isPlay() ? 1 : 0);
        return values;
    }

    /**
     * Each connection acquired here must be handed back once through closeDatabase.
     */
    private SQLiteDatabase openDatabase(boolean readonly) {
        return DotDatabase.Companion.getInstance().acquireDatabase();
    }

    /**
     * 关闭数据库
     */
    private void closeDatabase(SQLiteDatabase db) {
        DotDatabase.Companion.getInstance().releaseDatabase(db);
    }

    /**
     * A plain flag reads as true only when it holds exactly 1, and is_hide reads as hidden only at
     * -1, so the column default of 1 gives a shown record.
     */
    private SvgInfoBean fromCursor(Cursor mCursor) {
        SvgInfoBean info = new SvgInfoBean();
        info.setSvgKey(mCursor.getString(mCursor.getColumnIndex("svg_key")));
        info.setFree(mCursor.getInt(mCursor.getColumnIndex("isFree")) == 1);
        info.setEncryption(mCursor.getInt(mCursor.getColumnIndex("isEncryption")) == 1);
        info.setExistsSvgFile(mCursor.getInt(mCursor.getColumnIndex("isExistsSvgFile")) == 1);
        info.setVideo(mCursor.getInt(mCursor.getColumnIndex("isVideo")) == 1);
        info.setVideoUnLocked(mCursor.getInt(mCursor.getColumnIndex("isVideoUnLock")) == 1);
        info.setHide(mCursor.getInt(mCursor.getColumnIndex("is_hide")) == -1);
        info.setShowAt(mCursor.getLong(mCursor.getColumnIndex("showAt")));
        info.setSvgPath(mCursor.getString(mCursor.getColumnIndex("svg_path")));
        info.setFileName(mCursor.getString(mCursor.getColumnIndex("file_name")));
        info.setTheme(mCursor.getString(mCursor.getColumnIndex("theme")));
        info.setVersion(mCursor.getInt(mCursor.getColumnIndex("version")));
        info.setPlayImgPath(mCursor.getString(mCursor.getColumnIndex("play_img_path")));
        info.setPlayKey(mCursor.getString(mCursor.getColumnIndex("play_key")));
        info.setSrcImgPath(mCursor.getString(mCursor.getColumnIndex("src_img_path")));
        info.nameLanguage = mCursor.getString(mCursor.getColumnIndex("svg_title"));
        info.setUnLockTime(mCursor.getLong(mCursor.getColumnIndex("un_lock_time")));
        info.setDotCount(mCursor.getInt(mCursor.getColumnIndex("dot_count")));
        info.setGameLevel(mCursor.getInt(mCursor.getColumnIndex("game_level")));
        info.setPlay(mCursor.getInt(mCursor.getColumnIndex("is_play")) ==1);
        return info;
    }

    /**
     * The order must match the column list in getReplaceSql one for one, twenty values for twenty
     * placeholders; for example, the fifth value is isFree and the sixth is isVideoUnLock.
     */
    private Object[] toArgs(SvgInfoBean bean) {
        return new Object[]{
                bean.svgKey,
                bean.fileName,
                bean.svgPath,
                bean.srcImgPath,
                bean.isFree() ? 1 : 0,
                bean.isVideoUnLocked() ? 1 : 0,
                bean.isVideo() ? 1 : 0,
                bean.isHide() ? -1 : 1,
                bean.getShowAt(),
                bean.theme,
                bean.isEncryption() ? 1 : 0,
                bean.isExistsSvgFile() ? 1 : 0,
                bean.getVersion(),
                bean.getPlayKey(),
                bean.getNameLanguage(),
                bean.getUnLockTime(),
                bean.getDotCount(),
                bean.getGameLevel(),
                bean.isPlay()?1:0,
                bean.getPlayImgPath()
        };
    }

    /**
     * Returns null for an empty or null key, when no row matches, or when the query throws, since
     * the exception is swallowed; as svg_key is the primary key, at most one row matches.
     */
    public SvgInfoBean findBySvgKey(String svgId) {
        if (TextUtils.isEmpty(svgId)) {
            return null;
        }
        SvgInfoBean bean = null;
        SQLiteDatabase db = openDatabase(true);
        if (db != null) {
            try {
                Cursor mCursor = db.rawQuery("SELECT * FROM" +
                        " tb_svg_info " +
                        " WHERE " +
                        " svg_key=?", new String[]{svgId});
                if (mCursor != null) {
                    if (mCursor.moveToFirst()) {
                        bean = fromCursor(mCursor);
                    }
                    mCursor.close();
                }
            } catch (Exception e) {
            }
            // Reached whether the query succeeded or threw an Exception, so the acquired
            // connection is released in both cases.
            closeDatabase(db);
        }
        return bean;
    }

    public List<SvgInfoBean> findByTheme(String theme) {
        List<SvgInfoBean> results = new ArrayList<>();
        // An empty theme returns the empty list without touching the database.
        if (TextUtils.isEmpty(theme)) {
            return results;
        }
        SQLiteDatabase db = openDatabase(true);
        if (db != null) {
            try {
                // Only shown rows match: the text "1" is compared with an INTEGER column, whose
                // affinity turns it into 1, while hidden rows hold -1.
                Cursor mCursor = db.rawQuery("SELECT * FROM" +
                        " tb_svg_info " +
                        " WHERE " +
                        " theme=? AND is_hide =?", new String[]{theme, String.valueOf(1)});
                if (mCursor != null) {
                    while (mCursor.moveToNext()) {
                        results.add(fromCursor(mCursor));
                    }
                    mCursor.close();
                }
            } catch (Exception e) {
            }
            closeDatabase(db);
        }
        return results;
    }


    /**
     * Returns false for null or empty input, or when no connection is available.
     */
    public boolean insertAll(List<SvgInfoBean> data) {
        if (data == null || data.size() <= 0) {
            return false;
        }
        SQLiteDatabase db = openDatabase(false);
        if (db == null) {
            return false;
        }
        try {
            db.beginTransaction();
            for (SvgInfoBean bean : data) {
                ContentValues values = toValues(bean);
                // insert() reports a failed row, such as a duplicate svg_key, by returning -1
                // rather than throwing, so that row is skipped, the loop goes on and the method
                // still returns true.
                db.insert("tb_svg_info", null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            return true;
        } catch (SQLException e) {
            return false;
        } finally {
            closeDatabase(db);
        }
    }

    /**
     * 这个单独插入一个数据用，保存数据随时需要插入
     */
    public boolean save(SvgInfoBean data) {
        // Replaces any existing row with the same svg_key as a whole, so every column is rewritten
        // from the bean; returns false for null data, no connection or any exception.
        if (data == null) {
            return false;
        }
        String insertSql = getReplaceSql();
        SQLiteDatabase db = null;
        try {
            db = openDatabase(false);
            if (db != null) {
                db.execSQL(insertSql, toArgs(data));
                return true;
            }
        } catch (Exception e) {

        } finally {
            closeDatabase(db);
        }
        return false;
    }

    /**
     * 根据游戏关卡id进行搜索
     * @param level   游戏关卡id
     */
    public SvgInfoBean findByGameLevel(int level){
        // There is no ORDER BY, so when several rows share a level, the first one the query yields
        // is returned; with no match the result is null.
        SvgInfoBean infoBean=null;
        SQLiteDatabase db = openDatabase(true);
        if (db != null) {
            Cursor mCursor = null;
            try {
                mCursor = db.rawQuery("SELECT * FROM" +
                        " tb_svg_info " +
                        " WHERE " +
                        " game_level =? ", new String[]{String.valueOf(level)});
                if (mCursor != null) {
                    if (mCursor.moveToFirst()) {
                        infoBean = fromCursor(mCursor);
                    }
                }
            } finally {
                // There is no catch here, so a query exception reaches the caller after the cursor
                // is closed and the connection released.
                if (mCursor != null) {
                    mCursor.close();
                }
                closeDatabase(db);
            }
        }
        return  infoBean;
    }

    /**
     * Returns every row, hidden ones included; if the query fails midway, the list holds only the
     * rows read before the error.
     */
    public List<SvgInfoBean> findAll() {
        List<SvgInfoBean> results = new ArrayList<>();
        SQLiteDatabase db = openDatabase(true);
        if (db != null) {
            try {
                Cursor mCursor = db.rawQuery("SELECT * FROM" +
                        " tb_svg_info", new String[]{});
                if (mCursor != null) {
                    while (mCursor.moveToNext()) {
                        results.add(fromCursor(mCursor));
                    }
                    mCursor.close();
                }
            } catch (Exception e) {
            }
            closeDatabase(db);
        }
        return results;
    }

    /**
     * Twenty columns and twenty placeholders, where the svg_title column takes the bean's
     * nameLanguage.
     */
    private String getReplaceSql() {
        return "INSERT OR REPLACE INTO tb_svg_info (svg_key,file_name,svg_path,src_img_path,"
                + "isFree,isVideoUnLock,isVideo,"
                + "is_hide,showAt,theme,"
                + "isEncryption,isExistsSvgFile,version,"
                + "play_key,svg_title,un_lock_time,dot_count,game_level,is_play,play_img_path"
                + ")"
                + "VALUES(?,?,?,?,"
                + "?,?,?,"
                + "?,?,?,"
                + "?,?,?,"
                + "?,?,?,?,?,?,?"
                + ")";
    }

}

/*
 * Stores theme records (ThemeInfoBean) in the tb_theme_info table, one row per theme name. It uses
 * the same borrow-and-release connection pattern through DotDatabase and the same -1/1 hide
 * encoding as the picture table. Writes use the positional INSERT OR REPLACE from getReplaceSql
 * with values from toArgs, either one at a time or all in one transaction. Reads build beans in
 * fromCursor, which also derives each theme's image path and checks whether that file exists.
 */
package com.ixtafen.zaldelia.dot.art.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixtafen.zaldelia.dot.art.MainApplication;
import com.ixtafen.zaldelia.dot.art.model.ThemeInfoBean;
import com.ixtafen.zaldelia.dot.art.util.FilePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemeInfoDao {

    private static ThemeInfoDao instance;

    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static ThemeInfoDao getInstance() {
        if (instance == null) {
            synchronized (ThemeInfoDao.class) {
                instance = new ThemeInfoDao();
            }
        }
        return instance;
    }

    /**
     * theme is the primary key, and is_hide defaults to 1, which fromCursor reads as shown.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " +
                " tb_theme_info( "
                + "theme varchar(255) PRIMARY KEY,"
                + "language  TEXT DEFAULT NULL,"
                + "img_path  TEXT DEFAULT NULL,"
                + "bg_color  varchar(36) DEFAULT NULL,"
                + "bt_Color  varchar(36) DEFAULT NULL,"
                + "showAt  LONG DEFAULT 0,"
                + "play_count  INTERGE DEFAULT 0,"
                + "svg_count  INTERGE DEFAULT 0,"
                + "un_lock_time  LONG DEFAULT 0,"
                + "is_hide  INTEGER DEFAULT  1"
                + ");");

    }

    /**
     * The order must match getReplaceSql, with the theme key last in both; hidden is stored as -1
     * and shown as 1.
     */
    private Object[] toArgs(ThemeInfoBean bean) {
        return new Object[]{
                bean.bgColor,
                bean.btColor,
                bean.Language,
                bean.getShowAt(),
                bean.isHide() ? -1 : 1,
                bean.getPlayCount(),
                bean.getSvgCount(),
                bean.getUnLockTime(),
                bean.theme
        };
    }

    private SQLiteDatabase openDatabase(boolean readonly) {
        return DotDatabase.Companion.getInstance().acquireDatabase();
    }


    /**
     * 关闭数据库
     */
    private void closeDatabase(SQLiteDatabase db) {
        // Each public method calls this once it holds a connection, either in a finally block or
        // right after its try.
        DotDatabase.Companion.getInstance().releaseDatabase(db);
    }

    /**
     * Nine columns in the order toArgs supplies them, with theme last.
     */
    private String getReplaceSql() {
        return "INSERT OR REPLACE INTO tb_theme_info (bg_color,bt_Color,language,showAt,"
                + "is_hide,play_count,svg_count,"
                + "un_lock_time,theme)"
                + "VALUES(?,?,?,?,"
                + "?,?,?,"
                + "?,?)";
    }

    private ThemeInfoBean fromCursor(Cursor mCursor){
        ThemeInfoBean info = new ThemeInfoBean();
        info.theme = mCursor.getString(mCursor.getColumnIndex("theme"));
        info.bgColor = mCursor.getString(mCursor.getColumnIndex("bg_color"));
        info.btColor = mCursor.getString(mCursor.getColumnIndex("bt_Color"));
        info.setShowAt(mCursor.getLong(mCursor.getColumnIndex("showAt")));
        // The image path is derived from the theme name plus .png, so a theme "ocean" gives the
        // game-resource path for ocean.png. The file-existence check runs for every row read and
        // needs the context that MainApplication stores in onCreate.
        String fileName = FilePaths.getGameResImagePath(MainApplication.getContext(), info.theme + ".png");
        File file = new File(fileName);
        info.setExistImg(file.exists());
        info.imgPath = fileName;
        info.Language = mCursor.getString(mCursor.getColumnIndex("language"));
        info.setUnLockTime(mCursor.getLong(mCursor.getColumnIndex("un_lock_time")));
        // Only -1 reads as hidden, so the column default of 1 reads as shown.
        info.setHide(mCursor.getInt(mCursor.getColumnIndex("is_hide")) == -1);
        info.setPlayCount(mCursor.getInt(mCursor.getColumnIndex("play_count")));
        info.setSvgCount(mCursor.getInt(mCursor.getColumnIndex("svg_count")));
        return  info;
    }

    /**
     * 批量插入数据操作
     */
    public boolean saveAll(List<ThemeInfoBean> datas) {
        // Returns false for null or empty input, for no connection, or when any row fails.
        if (datas == null || datas.size() <= 0) {
            return false;
        }
        SQLiteDatabase db = openDatabase(true);
        if (db == null) {
            return false;
        }
        try {
            String insertSql = getReplaceSql();
            db.beginTransaction();
            try {
                for (ThemeInfoBean data : datas) {
                    db.execSQL(insertSql, toArgs(data));
                }
                db.setTransactionSuccessful();
            } finally {
                // The transaction always ends here; if any row throws, setTransactionSuccessful is
                // skipped, so every row in the batch is rolled back and the exception reaches the
                // outer catch, which returns false.
                db.endTransaction();
            }
            return true;
        } catch (SQLException e) {
         return  false;
        } finally {
            // Releases the connection after success and after failure alike.
            closeDatabase(db);
        }
    }

    /**
     * 插入单条数据
     */
    public boolean save(ThemeInfoBean data){
        // Replaces any row with the same theme; returns false for null data, no connection or an
        // SQLException.
        if (data == null) {
            return false;
        }
        SQLiteDatabase db = openDatabase(true);
        if (db == null) {
            return false;
        }
        try {
            String insertSql = getReplaceSql();
            db.execSQL(insertSql, toArgs(data));
            return true;
        } catch (SQLException e) {
            return false;
        } finally {
            closeDatabase(db);
        }
    }

    /**
     *  获取显示可解锁的 主题
     */
    public List<ThemeInfoBean> findVisibleUnlocked(){
        List<ThemeInfoBean> result = new ArrayList<>();
        SQLiteDatabase db = openDatabase(true);
        if (db != null) {
            Cursor mCursor = null;
            try {
                // Matches shown themes whose un_lock_time is not zero, so a shown theme still at
                // the default 0 is left out.
                mCursor = db.rawQuery("SELECT * FROM"
                        + " tb_theme_info "
                        + " WHERE "
                        + " is_hide =? "
                        + " AND"
                        + " un_lock_time!=?", new String[]{String.valueOf(1), String.valueOf(0L)});
                if (mCursor != null) {
                    while (mCursor.moveToNext()) {
                        result.add(fromCursor(mCursor));
                    }
                }
            } finally {
                // There is no catch, so a query exception reaches the caller after the cursor is
                // closed and the connection released.
                if (mCursor != null) {
                    mCursor.close();
                }
                closeDatabase(db);
            }
        }
        return result;
    }

    /**
     * 获取所有显示的信息
     */
    public List<ThemeInfoBean> findAllVisible(){
        List<ThemeInfoBean> result = new ArrayList<>();
        SQLiteDatabase db = openDatabase(true);
        if (db != null) {
            Cursor mCursor = null;
            try {
                // Unlike findVisibleUnlocked, this ignores un_lock_time and returns every shown
                // theme.
                mCursor = db.rawQuery("SELECT * FROM"
                        + " tb_theme_info "
                        + " WHERE "
                        + " is_hide =?", new String[]{String.valueOf(1)});
                if (mCursor != null) {
                    while (mCursor.moveToNext()) {
                        result.add(fromCursor(mCursor));
                    }
                }
            } finally {
                if (mCursor != null) {
                    mCursor.close();
                }
                closeDatabase(db);
            }
        }
        return result;
    }


    public ThemeInfoBean findByTheme(String theme) {
        // Returns null for an empty theme, when no row matches, or when the query throws, since
        // the exception is swallowed; theme is the primary key, so at most one row matches.
        if (TextUtils.isEmpty(theme)) {
            return null;
        }
        ThemeInfoBean bean = null;
        SQLiteDatabase db = openDatabase(true);
        if (db != null) {
            try {
                Cursor mCursor = db.rawQuery("SELECT * FROM" +
                        " tb_theme_info " +
                        " WHERE " +
                        " theme=?", new String[]{theme});
                if (mCursor != null) {
                    if (mCursor.moveToFirst()) {
                        bean = fromCursor(mCursor);
                    }
                    mCursor.close();
                }
            } catch (Exception e) {
            }
            closeDatabase(db);
        }
        return bean;
    }

}

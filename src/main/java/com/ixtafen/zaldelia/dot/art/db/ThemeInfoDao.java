/*
 * Stores and loads theme records in the SQLite table tb_theme_info as ThemeInfoBean objects,
 * opening and closing the shared DotSvgDatabase connection for each lookup and save that reaches
 * the database. Reads map rows with fromCursor, which also checks app storage for the theme's
 * image file. Writes bind values from toBindArgs into the INSERT OR REPLACE statement from
 * getInsertOrReplaceSql, either one at a time or as a transaction. As with pictures, is_hide holds
 * -1 for hidden and 1 for visible, and both list queries return only visible themes.
 */
package com.ixtafen.zaldelia.dot.art.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixtafen.zaldelia.dot.art.MainApplication;
import com.ixtafen.zaldelia.dot.art.model.ThemeInfoBean;
import com.ixtafen.zaldelia.dot.art.util.ArtStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemeInfoDao {

    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static ThemeInfoDao instance ;
    public static ThemeInfoDao getInstance() {
        if (instance == null) {
            synchronized (ThemeInfoDao.class) {
                instance = new ThemeInfoDao();
            }
        }
        return instance;
    }

    /**
     * Creates the table keyed by theme name. is_hide defaults to 1 (visible) and un_lock_time to
     * 0, which getUnlockedThemes treats as not unlocked. Without IF NOT EXISTS, this throws if the
     * table already exists.
     */
    public static void createTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE  tb_theme_info( theme varchar(255) PRIMARY KEY,language  TEXT DEFAULT NULL"
                +",img_path  TEXT DEFAULT NULL"
                +",bg_color  varchar(36) DEFAULT NULL"
                +",bt_Color  varchar(36) DEFAULT NULL"
                +",showAt  LONG DEFAULT 0"
                +",play_count  INTERGE DEFAULT 0"
                +",svg_count  INTERGE DEFAULT 0"
                +",un_lock_time  LONG DEFAULT 0"
                +",is_hide  INTEGER DEFAULT  1"
                +");");
    }

    /**
     * Every caller gets the same connection from DotSvgDatabase, whatever flag it passes.
     */
    private SQLiteDatabase getDatabase(boolean readable) {
        return DotSvgDatabase.Companion.getInstance().openDatabase();
    }

    private void closeDatabase(SQLiteDatabase database) {
        DotSvgDatabase.Companion.getInstance().closeDatabase(database);
    }
    public ThemeInfoBean getThemeInfo(String theme){
        ThemeInfoBean themeInfoBean = null  ;
        if(!TextUtils.isEmpty(theme)){
            SQLiteDatabase database = getDatabase(true);
            if(database != null){
                // Query errors are swallowed, so null can mean an empty name, no matching row or a
                // failure.
                try {
                    Cursor cursor = database.rawQuery(
                            "SELECT * FROM tb_theme_info  WHERE  theme=?", new String[]{theme});
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            themeInfoBean = fromCursor(cursor);
                        }
                        cursor.close();
                    }
                }catch (Exception ignore){
                }
                closeDatabase(database);
            }
        }
        return themeInfoBean;
    }
    /**
     * Reads the row at the cursor's current position; the theme counts as hidden only when is_hide
     * is -1.
     */
    private ThemeInfoBean fromCursor(Cursor cursor) {
        ThemeInfoBean themeInfoBean = new ThemeInfoBean() ;
        themeInfoBean.theme = cursor.getString(cursor.getColumnIndex("theme"));
        themeInfoBean.bgColor = cursor.getString(cursor.getColumnIndex("bg_color"));

        themeInfoBean.btColor = cursor.getString(cursor.getColumnIndex("bt_Color"));
        themeInfoBean.setShowAt( cursor.getLong(cursor.getColumnIndex("showAt")));

        // The theme image lives in app storage as "<theme>.png".
        String fileName = themeInfoBean.theme + ".png";
        // The image path is derived from the theme name rather than read from the img_path column.
        // For theme ocean it becomes ocean.png resolved by ArtStorage, and the file's existence is
        // checked on disk for every row read.
        String imgPath = ArtStorage.getFilePath(MainApplication.getAppContext2(),fileName);
        themeInfoBean.setExistImg(new File(imgPath).exists());
        themeInfoBean.imgPath = imgPath;
        themeInfoBean.Language = cursor.getString(cursor.getColumnIndex("language"));
        themeInfoBean.setUnLockTime(cursor.getLong(cursor.getColumnIndex("un_lock_time")));
        themeInfoBean.setHide(cursor.getInt(cursor.getColumnIndex("is_hide")) == -1);
        themeInfoBean.setPlayCount(cursor.getInt(cursor.getColumnIndex("play_count")));
        themeInfoBean.setSvgCount(cursor.getInt(cursor.getColumnIndex("svg_count")));
        return themeInfoBean ;
    }
    /**
     * Returns every theme whose is_hide equals 1; an unavailable database gives an empty list.
     * Query errors are not caught here and reach the caller.
     */
    public List<ThemeInfoBean> getVisibleThemes(){
        List<ThemeInfoBean> themeInfoBeanList = new ArrayList<>();
        SQLiteDatabase database = getDatabase(true);

        if(database != null){
            Cursor cursor =  database.rawQuery(
                    "SELECT * FROM tb_theme_info  WHERE  is_hide =?"
                    ,new String[]{String.valueOf( 1 )});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    themeInfoBeanList.add(fromCursor(cursor));
                }
                cursor.close();
            }
            closeDatabase(database);
        }
        return themeInfoBeanList ;
    }
    /**
     * Returns visible themes whose un_lock_time is not 0, which leaves out themes still at the
     * column default.
     */
    public List<ThemeInfoBean> getUnlockedThemes(){
        List<ThemeInfoBean> themeInfoBeanList = new ArrayList<>();
        SQLiteDatabase database = getDatabase(true);

        if(database != null){
            Cursor cursor =  database.rawQuery(
                    "SELECT * FROM tb_theme_info  WHERE  is_hide =?  AND un_lock_time!=?"
                    ,new String[]{String.valueOf( 1 ),String.valueOf(0)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    themeInfoBeanList.add(fromCursor(cursor));
                }
                cursor.close();
            }
            closeDatabase(database);
        }
        return themeInfoBeanList ;
    }

    /**
     * Writes all rows in one transaction. If any statement throws, setTransactionSuccessful is
     * skipped, and endTransaction in the inner finally rolls back the whole batch. The
     * SQLException then becomes false. A null or empty list returns false without touching the
     * database.
     */
    public boolean saveThemeInfoList (List<ThemeInfoBean> list) {
        boolean success = false;
        if (list != null && list.size() >0) {
            SQLiteDatabase database = getDatabase(true);
            if(database != null){
                try {
                    final String sql = getInsertOrReplaceSql();
                    database.beginTransaction();
                    try {
                        for (ThemeInfoBean theme: list ){
                            database.execSQL(sql, toBindArgs(theme));
                        }
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                    success = true;
                } catch (SQLException e) {
                    success = false;
                } finally {
                    closeDatabase(database);
                }
            }
        }
        return success;
    }

    /**
     * Save ThemeInfo to DB.
     * @param themeInfoBean ThemeInfoBean
     * @return true or false
     */
    public boolean saveThemeInfo (ThemeInfoBean themeInfoBean) {
        boolean isSuccess = false;
        if (themeInfoBean != null) {
            SQLiteDatabase db = getDatabase(true);
            if (db != null) {
                try {
                    final String themeInfoSql = getInsertOrReplaceSql();
                    db.execSQL(themeInfoSql, toBindArgs(themeInfoBean));
                    isSuccess = true;
                } catch (SQLException e) {
                    isSuccess = false;
                } finally {
                    closeDatabase(db);
                }
            }
        }
        return isSuccess;
    }
    /**
     * Order must match the column list in getInsertOrReplaceSql, with theme, the primary key,
     * last: 9 values for 9 columns and 9 placeholders.
     */
    private Object[] toBindArgs(ThemeInfoBean info) {
        return new Object[]{
            info.bgColor
            ,info.btColor
            ,info.Language
            ,info.getShowAt()
            ,info.isHide() ? -1 : 1
            ,info.getPlayCount()
            ,info.getSvgCount()
            ,info.getUnLockTime()

            ,info.theme
        };
    }

    /**
     * img_path is not in the column list, so a replace resets it to its NULL default; fromCursor
     * never reads that column.
     */
    private String getInsertOrReplaceSql() {
        StringBuilder builder = new StringBuilder();
        builder.append("INSERT OR REPLACE INTO tb_theme_info (");
        builder.append("bg_color,bt_Color,language,showAt,is_hide");
        builder.append(",play_count");
        builder.append(",svg_count");
        builder.append(",un_lock_time");
        builder.append(",theme");
        builder.append(")");
        builder.append("VALUES(?,?,?,?,?,?,?,?,?)");
        return builder.toString();
    }
}

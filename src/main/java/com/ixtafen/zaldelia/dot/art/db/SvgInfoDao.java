/*
 * Stores and loads picture records in the SQLite table tb_svg_info, mapping each row to and from
 * SvgInfoBean. Each lookup and save that reaches the database opens the shared connection through
 * getDatabase, runs one query or statement, and hands it back through closeDatabase. Reads turn
 * rows into beans with fromCursor. Single saves bind values from toBindArgs into the statement
 * built by getInsertOrReplaceSql, while batch saves insert toContentValues maps inside a
 * transaction. Most flags are stored as 1 for true and 0 for false, but is_hide stores -1 for
 * hidden and 1 for visible.
 */
package com.ixtafen.zaldelia.dot.art.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixtafen.zaldelia.dot.art.model.SvgInfoBean;

import java.util.ArrayList;
import java.util.List;

public class SvgInfoDao {

    /**
     * Lazily created shared instance returned by getInstance; the DAO keeps no other state.
     */
    private static SvgInfoDao instance ;

    public static SvgInfoDao getInstance() {
        if (instance == null) {
            synchronized (SvgInfoDao.class) {
                instance = new SvgInfoDao();
            }
        }
        return instance;
    }


    /**
     * Creates the table with svg_key as the primary key. Every other column has a default, so a
     * row written with only some columns still reads back with 0 or null values, and is_hide
     * defaults to 1, which means visible. There is no IF NOT EXISTS, so running this against a
     * database that already has the table throws.
     */
    public static void createTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE  tb_svg_info( svg_key varchar(255) PRIMARY KEY,svg_path  TEXT DEFAULT NULL"
                +",file_name  TEXT DEFAULT NULL"
                +",src_img_path  TEXT DEFAULT NULL"
                +",isFree  INTERGE DEFAULT 0"
                +",isVideo  INTEGER DEFAULT 0"
                +",isVideoUnLock  INTEGER DEFAULT 0"
                +",showAt  LONG DEFAULT 0"
                +",theme  TEXT DEFAULT NULL"
                + ",isEncryption  INTEGER DEFAULT 0"
                +",isExistsSvgFile  INTEGER DEFAULT 0"
                +",version  INTEGER DEFAULT 0"
                +",is_hide  INTEGER DEFAULT 1"
                +",play_key  TEXT DEFAULT NULL"
                +",svg_title  TEXT DEFAULT NULL"
                +",is_play  INTERGE DEFAULT 0"
                +",dot_count  INTERGE DEFAULT 0"
                +",game_level  INTERGE DEFAULT 0"
                +",un_lock_time  LONG DEFAULT 0"
                +",play_img_path  TEXT DEFAULT NULL"

                + ");");
    }

    /**
     * Readable and writable callers get the same connection from the shared DotSvgDatabase; the
     * flag does not change what is opened.
     */
    private SQLiteDatabase getDatabase(boolean readable) {
        return DotSvgDatabase.Companion.getInstance().openDatabase();
    }

    private void closeDatabase(SQLiteDatabase database) {
        DotSvgDatabase.Companion.getInstance().closeDatabase(database);
    }

    /**
     * Get a SvgInfoBean by svgKey.
     * @param svgKey svgKey
     * @return the first of list.
     */
    public SvgInfoBean getSvgInfoByKey(String svgKey){
        SvgInfoBean svgInfoBeanByKey = null;
        // A null or empty key skips the database and returns null.
        if(!TextUtils.isEmpty(svgKey)){
            SQLiteDatabase database = getDatabase(true);
            if(database != null){
                // Any failure in the query or row mapping is swallowed, so a null result means
                // either no matching row or an error.
                try{
                    Cursor cursor = database.rawQuery(
                            "SELECT * FROM tb_svg_info  WHERE  svg_key=?", new String[]{svgKey});
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            svgInfoBeanByKey = fromCursor(cursor);
                        }
                        cursor.close();
                    }
                }catch (Exception ignore){
                }
                // Placed after the try so the connection is handed back whether or not the query
                // failed.
                closeDatabase(database);
            }
        }
        return svgInfoBeanByKey;
    }
    /**
     * Reads the single row at the cursor's current position, so callers must move the cursor onto
     * a row first. An integer flag becomes true only on its exact stored value: 1 for most flags
     * and -1 for is_hide, so the default is_hide of 1 reads as not hidden.
     */
    private SvgInfoBean fromCursor(Cursor cursor){
        SvgInfoBean svgInfo = new SvgInfoBean() ;
        svgInfo.setSvgKey( cursor.getString(cursor.getColumnIndex("svg_key")));
        svgInfo.setFree(cursor.getInt(cursor.getColumnIndex("isFree")) == 1);
        svgInfo.setEncryption(cursor.getInt(cursor.getColumnIndex("isEncryption")) == 1);
        svgInfo.setExistsSvgFile(cursor.getInt(cursor.getColumnIndex("isExistsSvgFile")) == 1);
        svgInfo.setVideo(cursor.getInt(cursor.getColumnIndex("isVideo")) == 1);
        svgInfo.setVideoUnLocked(cursor.getInt(cursor.getColumnIndex("isVideoUnLock")) == 1 );
        svgInfo.setHide(cursor.getInt(cursor.getColumnIndex("is_hide")) == -1 );
        svgInfo.setShowAt(cursor.getLong(cursor.getColumnIndex("showAt")));

        svgInfo.setSvgPath( cursor.getString(cursor.getColumnIndex("svg_path")));
        svgInfo.setFileName( cursor.getString(cursor.getColumnIndex("file_name")));
        svgInfo.setTheme( cursor.getString(cursor.getColumnIndex("theme")));
        svgInfo.setVersion( cursor.getInt(cursor.getColumnIndex("version")));

        svgInfo.setPlayImgPath( cursor.getString(cursor.getColumnIndex("play_img_path")));
        svgInfo.setPlayKey( cursor.getString(cursor.getColumnIndex("play_key")));
        svgInfo.setSrcImgPath( cursor.getString(cursor.getColumnIndex("src_img_path")));
        String svg_title = cursor.getString(cursor.getColumnIndex("svg_title"));
        // The title is kept in nameLanguage, and both toBindArgs and toContentValues write it back
        // to svg_title from there.
        svgInfo.nameLanguage = svg_title;

        svgInfo.setUnLockTime(cursor.getLong(cursor.getColumnIndex("un_lock_time")));
        svgInfo.setDotCount(cursor.getInt(cursor.getColumnIndex("dot_count")));
        svgInfo.setGameLevel(cursor.getInt(cursor.getColumnIndex("game_level")));
        svgInfo.setPlay((cursor.getInt(cursor.getColumnIndex("is_play")) == 1));



        return svgInfo ;
    }
    /**
     * Builds the column map that saveSvgInfoList passes to database.insert, covering the same
     * columns as toBindArgs.
     */
    private ContentValues toContentValues (SvgInfoBean svgInfoBean) {
        ContentValues contentValue = new ContentValues();
        contentValue.put("svg_key", svgInfoBean.svgKey);
        contentValue.put("file_name", svgInfoBean.fileName);
        contentValue.put("isEncryption", svgInfoBean.isEncryption() ? 1:0);
        contentValue.put("isFree", svgInfoBean.isFree() ? 1:0);
        contentValue.put("isVideo", svgInfoBean.isVideo() ? 1:0);

        contentValue.put("isExistsSvgFile", svgInfoBean.isExistsSvgFile() ? 1:0);
        contentValue.put("play_img_path", svgInfoBean.getPlayImgPath());
        contentValue.put("play_key", svgInfoBean.getPlayKey());
        contentValue.put("showAt", svgInfoBean.getShowAt());

        contentValue.put("src_img_path", svgInfoBean.srcImgPath);
        contentValue.put("svg_path", svgInfoBean.svgPath);
        contentValue.put("version", svgInfoBean.getVersion());
        contentValue.put("theme", svgInfoBean.theme);

        contentValue.put("isVideoUnLock", svgInfoBean.isVideoUnLocked()  );
        // Hidden is written as -1 and visible as 1, which matches the is_hide=1 filter in
        // getSvgInfosByTheme.
        contentValue.put("is_hide", svgInfoBean.isHide()  ? -1 : 1);
        contentValue.put("svg_title",svgInfoBean.nameLanguage );

        contentValue.put("un_lock_time",svgInfoBean.getUnLockTime() );

        contentValue.put("dot_count",svgInfoBean.getDotCount() );
        contentValue.put("game_level",svgInfoBean.getGameLevel() );
        contentValue.put("is_play",svgInfoBean.isPlay()  ? 1 : 0);
        return contentValue;
    }

    /**
     * Returns the first row whose game_level matches, or null if there is none or the database is
     * unavailable. With several matches, the row picked depends on SQLite's scan order because the
     * query has no ORDER BY. Query errors are not caught here and reach the caller, but the
     * finally block still closes the cursor and the database.
     */
    public  SvgInfoBean getSvgInfoByGameLevel(int game_level){
        SQLiteDatabase database = getDatabase(true);
        if(database != null){
            SvgInfoBean svgInfoBean  =null ;
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(
                        "SELECT * FROM tb_svg_info  WHERE  game_level =? ",
                                new String[]{String.valueOf(game_level)});
                if (cursor != null && cursor.moveToFirst()) {
                    svgInfoBean = fromCursor(cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase(database);
            }
            return svgInfoBean;
        }
        return null;
    }

    /**
     * Get all SvgInfo.
     * @return list
     */
    public List<SvgInfoBean> getAllSvgInfo(){
        // Starts empty, so callers get an empty list rather than null when the database is
        // unavailable or the query fails.
        List<SvgInfoBean> all  = new ArrayList<>();
        SQLiteDatabase database = getDatabase(true);
        if(database != null){
            try {
                Cursor cursor = database.rawQuery(
                        "SELECT * FROM tb_svg_info", new String[]{});
                if (cursor != null) {
                    // The cursor starts before the first row, so moveToNext visits every row,
                    // including the first.
                    while (cursor.moveToNext()) {
                        all.add(fromCursor(cursor));
                    }
                    cursor.close();
                }
            }catch (Exception ignore){
            }
            closeDatabase(database);
        }
        return all;
    }
    public List<SvgInfoBean> getSvgInfosByTheme(String theme){
        List<SvgInfoBean> svgInfoBeanList = new ArrayList<>();
        if(!TextUtils.isEmpty(theme)){
            SQLiteDatabase database = getDatabase(true);
            if(database != null){
                try {
                    // Returns only the visible pictures of the theme, since is_hide must equal 1,
                    // the value written for not hidden.
                    Cursor cursor =  database.rawQuery(
                            "SELECT * FROM tb_svg_info  WHERE  theme=? AND is_hide =?",
                            new String[]{theme,String.valueOf( 1 )});
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            svgInfoBeanList.add(fromCursor(cursor));
                        }
                        cursor.close();
                    }
                }catch (Exception ignore){
                }
                closeDatabase(database);
            }
        }
        return svgInfoBeanList;
    }
    /**
     * Save SvgInfo to DB.
     * @param svgInfoBean SvgInfoBean
     * @return true or false
     */
    public boolean saveSvgInfo (SvgInfoBean svgInfoBean) {
        // INSERT OR REPLACE replaces any existing row with the same svg_key as a whole. Any
        // exception leads to a false result instead of propagating.
        boolean isSuccess = false;
        if (svgInfoBean != null) {
            final String svgInfoSql = getInsertOrReplaceSql();
            SQLiteDatabase db = null;
            try {
                db = getDatabase(false);
                if (db != null) {
                    db.execSQL(svgInfoSql, toBindArgs(svgInfoBean));
                    isSuccess = true;
                }
            } catch (Exception e) {
                isSuccess = false;
            } finally {
                // Runs in finally so the connection is handed back after both success and failure.
                closeDatabase(db);
            }
        }
        return isSuccess;
    }

    /**
     * Writes all beans inside one transaction. A null or empty list returns false without opening
     * the database.
     */
    public boolean saveSvgInfoList (List<SvgInfoBean> list) {
        boolean success = false;
        if (list != null && list.size() >0) {
            SQLiteDatabase database = getDatabase(false);
            if(database != null){
                try {
                    database.beginTransaction();
                    for (SvgInfoBean svg: list ){
                        // insert reports a row whose svg_key already exists by returning -1 rather
                        // than throwing. In that case the existing row stays unchanged and the
                        // batch still counts as successful.
                        database.insert("tb_svg_info", null, toContentValues(svg));
                    }
                    // Marking the transaction successful before endTransaction makes
                    // endTransaction commit instead of roll back.
                    database.setTransactionSuccessful();
                    database.endTransaction();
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
     * Values must stay in exactly the order of the column list in getInsertOrReplaceSql: 20 values
     * for 20 columns and 20 placeholders. For example, the 6th value, isVideoUnLocked, lines up
     * with the 6th column, isVideoUnLock. A new column must be added at the same position in both
     * places.
     */
    private Object[] toBindArgs(SvgInfoBean info) {
        return new Object[]{
             info.svgKey
            ,info.fileName
            ,info.svgPath
            ,info.srcImgPath
            ,info.isFree() ? 1:0
            ,info.isVideoUnLocked() ? 1:0
            ,info.isVideo() ? 1:0
            ,info.isHide()   ? -1 : 1
            ,info.getShowAt()
            ,info.theme
            ,info.isEncryption() ? 1:0
            ,info.isExistsSvgFile() ? 1:0
            ,info.getVersion()
            ,info.getPlayKey()
            ,info.getNameLanguage()
            ,info.getUnLockTime()
            ,info.getDotCount()
            ,info.getGameLevel()
            ,info.isPlay() ? 1 : 0
            ,info.getPlayImgPath()
        };
    }


    /**
     * Lists every column of the table, so a replaced row keeps none of its old values.
     */
    private String getInsertOrReplaceSql() {
        StringBuilder builder = new StringBuilder();
        builder.append("INSERT OR REPLACE INTO tb_svg_info (");
        builder.append("svg_key,file_name,svg_path,src_img_path,isFree,isVideoUnLock,");
        builder.append("isVideo,is_hide,");
        builder.append("showAt,theme,isEncryption,isExistsSvgFile,version,play_key,svg_title,un_lock_time,dot_count,game_level,is_play,play_img_path");
        builder.append(")");
        builder.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        return builder.toString();
    }
}

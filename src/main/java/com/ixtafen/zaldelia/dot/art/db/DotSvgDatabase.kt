/*
 * Manages the "db_dot_svg" SQLite database at schema version 1, creating the SvgInfoDao and
 * ThemeInfoDao tables on first creation. One shared instance is built from the application
 * context. Subclasses get the connection through openDatabase and must match every call with one
 * closeDatabase call, since a shared counter decides when the connection is closed.
 */
package com.ixtafen.zaldelia.dot.art.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.ixtafen.zaldelia.dot.art.MainApplication
import java.util.concurrent.atomic.AtomicInteger

open class DotSvgDatabase(context: Context) : SQLiteOpenHelper(context, "db_dot_svg", null, 1) {
    override fun onCreate(db: SQLiteDatabase?) {
        SvgInfoDao.createTable(db)
        ThemeInfoDao.createTable(db)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }

    /**
     * Number of openDatabase calls not yet matched by closeDatabase.
     */
    private val refCount = AtomicInteger()

    private var database: SQLiteDatabase? = null

    // Reference-counted: the database is only closed when the last user releases it
    @Synchronized
    protected fun openDatabase(): SQLiteDatabase? {
        refCount.incrementAndGet()
        if (database == null) {
            database = readableDatabase
        } else {
            // After a close that brought the count to zero, the cached handle is closed and must
            // be fetched again.
            if (!database!!.isOpen) {
                database = readableDatabase
            }
        }
        return database
    }

    @Synchronized
    protected fun closeDatabase(db: SQLiteDatabase?) {
        // Calls that leave the count above zero keep the connection open for the other holders.
        if (refCount.decrementAndGet() == 0) {
            db?.close()
        }
    }

    companion object {

        /**
         * Created eagerly when the companion is first used, so MainApplication must already have a
         * context by then.
         */
        private val instance = DotSvgDatabase(MainApplication.getAppContext())

        fun getInstance(): DotSvgDatabase {
            return instance
        }
    }
}

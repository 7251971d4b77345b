/*
 * SQLiteOpenHelper for database "db_dot_svg", version 1. On first creation, SvgInfoDao and
 * ThemeInfoDao create their tables. Subclasses share one connection through paired
 * acquireDatabase/releaseDatabase calls, counted in openCount. The single instance is created as
 * soon as the companion object loads.
 */
package com.ixtafen.zaldelia.dot.art.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.ixtafen.zaldelia.dot.art.MainApplication
import java.util.concurrent.atomic.AtomicInteger

open class DotDatabase(context: Context) :
    SQLiteOpenHelper(context, "db_dot_svg", null, 1) {

    private var database: SQLiteDatabase? = null
    /**
     * Counts acquires not yet released. Every acquireDatabase call needs a matching
     * releaseDatabase, or the connection is never closed.
     */
    private val openCount = AtomicInteger()

    override fun onCreate(db: SQLiteDatabase?) {
        SvgInfoDao.createTable(db)
        ThemeInfoDao.createTable(db)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }

    // Reference-counted access: the database is closed once the last user releases it.
    @Synchronized
    protected fun acquireDatabase(): SQLiteDatabase? {
        openCount.incrementAndGet()
        if (database != null) {
            // The field stays set after a release closes the connection, so a later acquire
            // reopens it here.
            if (!database!!.isOpen) {
                database = readableDatabase
            }
        } else {
            database = readableDatabase
        }
        return database
    }

    @Synchronized
    protected fun releaseDatabase(database: SQLiteDatabase?) {
        // Closes only when the count reaches zero. For example, two acquires and one release leave
        // it open. The argument is closed, not the field.
        if (openCount.decrementAndGet() == 0 && database != null) {
            database.close()
        }
    }

    companion object {

        /**
         * Built eagerly with the application context, so MainApplication must supply it before
         * first use.
         */
        private val instance = DotDatabase(MainApplication.getAppContext())

        fun getInstance(): DotDatabase {
            return instance
        }

    }
}

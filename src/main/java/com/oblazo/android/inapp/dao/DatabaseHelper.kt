/*
 * Creates and upgrades the SQLite file that stores in-app message rows in one inApp table.
 * SQLiteOpenHelper calls onCreate when the file does not exist yet, building the table at the
 * current schema with the filters and name columns included. It calls onUpgrade when the stored
 * version is lower than DATABASE_VERSION.
 */
package com.oblazo.android.inapp.dao

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

/**
 * SQLiteOpenHelper for all DB operations.
 */
internal class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * [PRIVATE] ON create.
     *
     * @param db [SQLiteDatabase]
     */
    override fun onCreate(db: SQLiteDatabase?) {
        // IF NOT EXISTS keeps this statement from failing when the inApp table is already present.
        db?.execSQL(
                """
           CREATE TABLE IF NOT EXISTS
            inApp (
                inAppId NUMBER,
                created_at TEXT,
                updated_at TEXT,
                lastVersionId NUMBER,
                showOnce NUMBER,
                renewalTime TEXT,
                createdTime TEXT,
                expiredTime TEXT,
                timesShowed NUMBER,
                timesClicked NUMBER,
                contentUrl TEXT,
                showTime NUMBER,
                numberOfShows NUMBER,
                numberOfClicks NUMBER,
                dismissForever NUMBER,
                version NUMBER,
                code TEXT,
                width NUMBER,
                height NUMBER,
                wasDismissed NUMBER,
                layout TEXT,
                action TEXT,
                customData TEXT,
                filters TEXT,
                name TEXT
            )
            """
        )
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        Log.w("InAppDatabase",
                "Upgrading database from version " + oldVersion + " to " + newVersion + " which destroys all old data")
        // Nothing runs when db is null or the version did not rise.
        if (db != null && newVersion > oldVersion) {
            // Only a target of exactly 2 adds columns: going from 1 to 2 adds filters and name,
            // which brings old tables to the same columns onCreate builds.
            if (newVersion == 2) {
                db.execSQL("ALTER TABLE inApp ADD COLUMN filters TEXT;")
                db.execSQL("ALTER TABLE inApp ADD COLUMN name TEXT;")
            }
        }
    }

    /**
     * Raising DATABASE_VERSION makes existing installs run onUpgrade, so a new column needs a
     * change in onCreate and a matching branch there.
     */
    companion object {

        //Database Name
        const val DATABASE_NAME = "inAppDatabase.db"

        //Database version
        const val DATABASE_VERSION = 2
    }
}

/*
 * Creates and versions the SQLite database that holds scanned smu rows. SQLiteOpenHelper calls
 * onCreate the first time the database is opened and onUpgrade when DATABASE_VERSION is raised.
 */
package com.lanvaria.myseryshop492187.kotlin.data.source.local

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

private const val DATABASE_VERSION = 1
private const val DATABASE_NAME = "ROCKETPINSMUDB"

class RocketpinDatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * id is an INTEGER PRIMARY KEY, so SQLite fills it in on insert; every other column is TEXT.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE " + TABLE_SMU + "(" +
                    COLUMN_ID + " INTEGER PRIMARY KEY," +
                    COLUMN_MISSION_ID + " TEXT," +
                    COLUMN_COUNTER_TYPE + " TEXT," +
                    COLUMN_EAN + " TEXT," +
                    COLUMN_CATEGORY + " TEXT," +
                    COLUMN_DATA + " TEXT" + ")"
        )
    }

    /**
     * Any version change drops the table and rebuilds it, so every stored scan is lost.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion != newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SMU)
            onCreate(db)
        }
    }
}

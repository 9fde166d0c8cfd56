/*
 * Implements SMULocalDataSource with SQL on the smu table through the given SQLiteOpenHelper. It
 * uses SMUDataMapper to turn cursor rows into SMUScanned objects and objects into insert values.
 * Every query binds the mission id, and the ean where used, as ? arguments instead of putting them
 * into the SQL text.
 */
package com.lanvaria.myseryshop492187.kotlin.data.source.local

import android.database.sqlite.SQLiteOpenHelper

import com.lanvaria.myseryshop492187.kotlin.data.mapper.SMUDataMapper
import com.lanvaria.myseryshop492187.kotlin.domain.SMUScanned

class ThingsLocalDataSourceImpl(private val sqLiteOpenHelper: SQLiteOpenHelper): SMULocalDataSource {

    /**
     * Walks the cursor from its first row, so an empty result gives an empty list, not null.
     */
    override fun getEansScanedsByMission(missionId: String): List<SMUScanned> {
        val db = sqLiteOpenHelper.readableDatabase

        val query = "SELECT * FROM $TABLE_SMU WHERE $COLUMN_MISSION_ID = ?"

        var listSMU = ArrayList<SMUScanned>()

        var cursor = db.rawQuery(query, arrayOf(missionId))
        if (cursor.moveToFirst()) {
            do {
                listSMU.add(SMUDataMapper().transform(cursor))
            } while (cursor.moveToNext())
        }
        if (cursor != null && !cursor.isClosed) {
            cursor.close()
        }

        return listSMU
    }

    /**
     * If several rows match, only the first row the cursor returns is used.
     */
    override fun getEanScannedByMission(missionId: String,ean:String): SMUScanned? {
        val db = sqLiteOpenHelper.readableDatabase

        val query = "SELECT * FROM $TABLE_SMU WHERE $COLUMN_MISSION_ID = ? AND $COLUMN_EAN = ?"
        var smuScanned : SMUScanned? = null
        var cursor = db.rawQuery(query, arrayOf(missionId, ean))
        if (cursor.moveToFirst()) {
            smuScanned = SMUDataMapper().transform(cursor)
        }
        if (cursor != null && !cursor.isClosed) {
            cursor.close()
        }

        return smuScanned
    }

    /**
     * Inserts a new row on each call. Nothing checks for an existing row with the same mission and
     * ean, so saving the same scan twice stores two rows.
     */
    override fun saveEanScannedByMission(missionId: String,smuScanned: SMUScanned) {
        val db = sqLiteOpenHelper.writableDatabase
        db.beginTransaction()
        db.insert(TABLE_SMU, null, SMUDataMapper().getContentValues(smuScanned,missionId))
        // Marking the transaction successful makes endTransaction commit the insert.
        db.setTransactionSuccessful()
        db.endTransaction()
    }

    /**
     * Removes every row of the mission and leaves other missions untouched.
     */
    override fun deleteEansScannedsByMission(missionId: String) {
        val db = sqLiteOpenHelper.writableDatabase
        db.delete(TABLE_SMU, "$COLUMN_MISSION_ID = ?", arrayOf(missionId))
    }

}

/*
 * Converts between rows of the smu table and SMUScanned objects. transform reads one cursor row
 * into an object, and getContentValues builds the insert values for an object, adding the mission
 * id that the object itself does not carry.
 */
package com.lanvaria.myseryshop492187.kotlin.data.mapper

import android.content.ContentValues
import android.database.Cursor

import com.lanvaria.myseryshop492187.kotlin.data.source.local.COLUMN_CATEGORY
import com.lanvaria.myseryshop492187.kotlin.data.source.local.COLUMN_COUNTER_TYPE
import com.lanvaria.myseryshop492187.kotlin.data.source.local.COLUMN_DATA
import com.lanvaria.myseryshop492187.kotlin.data.source.local.COLUMN_EAN
import com.lanvaria.myseryshop492187.kotlin.data.source.local.COLUMN_MISSION_ID
import com.lanvaria.myseryshop492187.kotlin.domain.SMUScanned

import javax.inject.Inject

class SMUDataMapper @Inject constructor(){

    /**
     * Reads the row the cursor is already positioned on, so the caller must move the cursor first.
     * Columns are looked up by name, so their order in the query does not matter.
     */
    fun transform(cursor: Cursor): SMUScanned {
        val couterType = cursor.getString(cursor.getColumnIndex(COLUMN_COUNTER_TYPE))
        val ean = cursor.getString(cursor.getColumnIndex(COLUMN_EAN))
        val category = cursor.getString(cursor.getColumnIndex(COLUMN_CATEGORY))
        val data = cursor.getString(cursor.getColumnIndex(COLUMN_DATA))

        return SMUScanned(couterType,ean,category,data)
    }

    fun getContentValues(smuScanned: SMUScanned,missionId:String): ContentValues {
        val values = ContentValues()
        values.put(COLUMN_MISSION_ID, missionId)
        values.put(COLUMN_COUNTER_TYPE,smuScanned.couterType)
        values.put(COLUMN_EAN,smuScanned.ean)
        values.put(COLUMN_CATEGORY,smuScanned.category)
        values.put(COLUMN_DATA,smuScanned.data)
        return values
    }
}

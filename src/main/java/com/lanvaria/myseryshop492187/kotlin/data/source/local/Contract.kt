/*
 * Table and column names shared by the schema, the mapper and the queries, so all three stay in
 * step.
 */
package com.lanvaria.myseryshop492187.kotlin.data.source.local

const val TABLE_SMU = "smu"

const val COLUMN_ID = "id"
const val COLUMN_MISSION_ID = "mission_id"
const val COLUMN_COUNTER_TYPE = "counter_type"
const val COLUMN_EAN = "ean"
const val COLUMN_CATEGORY = "category"
const val COLUMN_DATA = "data"

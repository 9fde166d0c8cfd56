/*
 * Opens the SQLite file at schema version 2 and, only when the file is first created, builds the
 * form table from DataBaseManager's SQL.
 */
package com.lanvaria.myseryshop492187.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "ImagenPalabra.sqlite";
    private static final int DB_SCHEME_VERSION = 2;

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_SCHEME_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DataBaseManager.CREATE_TABLE_SMU);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}

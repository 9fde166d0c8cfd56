/*
 * Stores form-request text per mission and EAN in one SQLite table. The constructor opens a
 * writable database through DbHelper, which creates the table from CREATE_TABLE_SMU, and every
 * later call uses that one handle. Rows are added per mission, rewritten one at a time by _id, and
 * read or removed in bulk by mission id.
 */
package com.lanvaria.myseryshop492187.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DataBaseManager {

    public static final String CN_ID ="_id";

    public static final String TABLE_SMU_FORMS = "SMUForms";
    public static final String C_MISSION_ID ="missionId";
    public static final String C_EAN ="ean";
    public static final String C_FORM_REQUESTS ="formRequests";
    /**
     * Used only when DbHelper creates a new database file; editing it does not change a table that
     * already exists.
     */
    public static final String CREATE_TABLE_SMU = "create table "+TABLE_SMU_FORMS+" ("+
                                            CN_ID +" integer primary key autoincrement, "+
                                            C_MISSION_ID +" text, "+
                                            C_EAN +" text, "+
                                            C_FORM_REQUESTS +" text);";

    private DbHelper helper;
    private SQLiteDatabase db;

    public DataBaseManager(Context context) {
        helper= new DbHelper(context);
        db=helper.getWritableDatabase();

    }

    private ContentValues CVSMU(String missionId, String ean, String formRequests){
        ContentValues values=new ContentValues();
        values.put(C_MISSION_ID,missionId);
        values.put(C_EAN,ean);
        values.put(C_FORM_REQUESTS,formRequests);
        return values;
    }

    public void InsertSMUForm(String missionId, String ean, String formRequests){
        db.insert(TABLE_SMU_FORMS, null, CVSMU(missionId, ean, formRequests));
    }

    /**
     * Replaces only formRequests in the row whose _id matches; an id with no row changes nothing.
     */
    public void updateForm(String id, String formRequests){
        ContentValues values = new ContentValues();
        values.put(C_FORM_REQUESTS, formRequests);
        String where = CN_ID + "=?";
        String[] whereArgs = new String[]{id};
        db.update(TABLE_SMU_FORMS,values,where,whereArgs);

    }

    public Cursor getSMUForms(String missionId){
        String[] columns = new String[]{C_FORM_REQUESTS};
        String where = C_MISSION_ID+"=?";
        String[] whereArgs = new String[]{missionId};
        // The cursor holds just the formRequests column for each row of the mission and stays open
        // until the caller closes it.
        return db.query(TABLE_SMU_FORMS,columns,where,whereArgs,null,null,null,null);
    }

    public void deleteSMUForms(String missionId){
        String where = C_MISSION_ID+"=?";
        String[] whereArgs = new String[]{missionId};
        db.delete(TABLE_SMU_FORMS,where,whereArgs);
    }
}

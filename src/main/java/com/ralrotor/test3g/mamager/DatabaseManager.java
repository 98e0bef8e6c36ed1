/*
 * Keeps one SQLite row per day, with text columns for the date and for the mobile, Wi-Fi and total
 * amounts stored under a caller-chosen integer id. The caller passes the database name and version
 * to the constructor. Every method opens its own database handle. addSpeed, delete and
 * getArraySpeed, when it gets a cursor, close the handle when done. An upgrade drops the table and
 * recreates it empty.
 */
package com.ralrotor.test3g.mamager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralrotor.test3g.model.BaseModel;

import java.util.ArrayList;

public class DatabaseManager extends SQLiteOpenHelper {
    public static final String ID = "Id";
    public static final String DATE = "Date";
    public static final String MOBILE = "Mobile";
    public static final String WIFI = "Wifi";
    public static final String TOTAL = "Total";
    /**
     * TABLE_NAME is a mutable static that every query reads, so changing it points all methods at
     * another table.
     */
    public static String TABLE_NAME = "SpeedOne";
    public static String DATABASE_NAME = "SpeedDatabase";

    public DatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Id is INTEGER PRIMARY KEY, an alias for the rowid, so two rows can never share an id.
        String sqlCreateDatabase = "Create table " + TABLE_NAME + "(Id Integer Primary Key,Date Text,Mobile Text,Wifi Text,Total Text);";
        sqLiteDatabase.execSQL(sqlCreateDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("Drop table if exists " + TABLE_NAME);
        onCreate(sqLiteDatabase);
    }

    /**
     * Insert
     */

    public void addSpeed(BaseModel baseModel) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // The caller chooses the id. MainActivity.addEmptyDays uses the day offset 0..29.
        contentValues.put(ID, baseModel.getId());
        contentValues.put(DATE, baseModel.getDate());
        contentValues.put(MOBILE, baseModel.getMobile());
        contentValues.put(WIFI, baseModel.getWifi());
        contentValues.put(TOTAL, baseModel.getTotal());
        // insert returns -1 instead of throwing when the id already exists, and that result is not
        // checked, so the earlier row stays.
        db.insert(TABLE_NAME, null, contentValues);
        db.close();
    }

    /**
     * Select all rows
     */

    public ArrayList<BaseModel> getArraySpeed() {
        ArrayList<BaseModel> arrayList = new ArrayList<>();
        String sql = "Select * From " + TABLE_NAME;
        SQLiteDatabase db = getReadableDatabase();
        // Columns are read by position 0 to 4, which depends on Select * returning them in the
        // order onCreate declared.
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                BaseModel baseModel = new BaseModel(cursor.getInt(0), cursor.getString(1), cursor.getString(2)
                        , cursor.getString(3), cursor.getString(4));
                arrayList.add(baseModel);
            }
            cursor.close();
            db.close();
        } else {
            // An empty table gives an empty list. Only a null cursor gives null.
            arrayList = null;
        }
        return arrayList;
    }

    /**
     * Delete
     */

    public void delete(int idSpeed) {
        SQLiteDatabase db = getWritableDatabase();
        // The int id is joined straight into the where clause. An id with no row deletes nothing.
        db.delete(TABLE_NAME, "Id" + "=" + idSpeed, null);
        db.close();
    }

    /**
     * Update
     */

    public void update(BaseModel baseModel) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ID, baseModel.getId());
        contentValues.put(DATE, baseModel.getDate());
        contentValues.put(MOBILE, baseModel.getMobile());
        contentValues.put(WIFI, baseModel.getWifi());
        contentValues.put(TOTAL, baseModel.getTotal());
        SQLiteDatabase db = getWritableDatabase();
        // Matches the row by id and rewrites all five columns. This method does not close the
        // database.
        db.update(TABLE_NAME, contentValues, ID + "=" + baseModel.getId(), null);
    }
}

/*
 * Manages an SQLite database holding one error table: an autoincrement _id plus eleven text
 * columns. The name constants give each column, and the INDEX_ constants give its position in the
 * create statement. Cursor readers that fetch whole rows rely on those positions. A version change
 * drops and recreates the table, which loses all rows. deleteData and dropTable each open the
 * writable database themselves and close it when done.
 */
package com.brinonix.homesys.view.adapters;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ErrorDBHelper extends SQLiteOpenHelper{

    private static String TAG = ErrorDBHelper.class.getSimpleName();

    // database properties
    private static final String DATABASE_NAME = "error.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, which wipes every stored
     * error.
     */
    private static final int DATABASE_VERSION = 2;

    // table properties
    public static final String TABLE_NAME = "error";
    public static final String _ID = "_id";
    /**
     * Each INDEX_ value must match the column's place in DATABASE_CREATE, counting _id as 0.
     * Reordering either list without the other makes cursor reads return the wrong field.
     */
    public static final int INDEX_ID = 0;
    public static final String ERROR_ACCOUNT = "account";
    public static final int INDEX_ACCOUNT = 1;
    public static final String ERROR_DATE = "date";
    public static final int INDEX_DATE = 2;
    public static final String ERROR_STACKTRACE = "stacktrace";
    public static final int INDEX_STACKTRACE = 3;
    public static final String ERROR_BRAND = "brand";
    public static final int INDEX_BRAND = 4;
    public static final String ERROR_DEVICE = "device";
    public static final int INDEX_DEVICE = 5;
    public static final String ERROR_MODEL = "model";
    public static final int INDEX_MODEL = 6;
    /**
     * A text column named "id", separate from the "_id" primary key above.
     */
    public static final String ERROR_IDNAME = "id";
    public static final int INDEX_IDNAME = 7;
    public static final String ERROR_PRODUCT = "product";
    public static final int INDEX_PRODUCT = 8;
    public static final String ERROR_SDK = "sdk";
    public static final int INDEX_SDK = 9;
    public static final String ERROR_RELEASE = "release";
    public static final int INDEX_RELEASE = 10;
    public static final String ERROR_INCREMENTAL = "incremental";
    public static final int INDEX_INCREMENTAL = 11;


    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "( " + _ID +
            " integer primary key autoincrement, "
            + ERROR_ACCOUNT + " text, "
            + ERROR_DATE + " text, "
            + ERROR_STACKTRACE + " text, "
            + ERROR_BRAND + " text, "
            + ERROR_DEVICE + " text, "
            + ERROR_MODEL + " text, "
            + ERROR_IDNAME + " text, "
            + ERROR_PRODUCT + " text, "
            + ERROR_SDK + " text, "
            + ERROR_RELEASE + " text, "
            + ERROR_INCREMENTAL + " text);";

    public ErrorDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override

    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

        // Drops the table and recreates it empty instead of migrating rows.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);

    }
    public void deleteData(ErrorItem item)
    {

        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes the row whose _id equals the item's id, bound as a string argument. An item
        // whose id was never set stays at 0, which matches no autoincrement row because those
        // start at 1.
        db.delete(ErrorDBHelper.TABLE_NAME, ErrorDBHelper._ID + " = ?", new String[] { Integer.toString(item.getId())});
        db.close();
    }
    public void dropTable() {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        // Empties the table by dropping it and running the create statement again on the same
        // handle before closing it.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        // recreate new empty tables
        onCreate(sqLiteDatabase);
        sqLiteDatabase.close();
    }
}

/*
 * Reads and writes error records through an ErrorDBHelper. open must run before any insert, update
 * or load call, because those use the db handle that open assigns. insertErrorDB trims every
 * field, stores one row and returns its new id as an int. loadErrors turns every row into an
 * ErrorItem carrying its _id, and returns them in reverse query order.
 */
package com.brinonix.homesys.view.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;

public class ErrorDataSource {
    private String TAG = ErrorDataSource.class.getSimpleName();

    // Database fields
    private SQLiteDatabase db;
    private ErrorDBHelper helper;
    private Context context;
    private String[] allColumns = {ErrorDBHelper._ID,
            ErrorDBHelper.ERROR_STACKTRACE,
            ErrorDBHelper.ERROR_BRAND,
            ErrorDBHelper.ERROR_DEVICE,
            ErrorDBHelper.ERROR_MODEL,
            ErrorDBHelper.ERROR_IDNAME,
            ErrorDBHelper.ERROR_PRODUCT,
            ErrorDBHelper.ERROR_SDK,
            ErrorDBHelper.ERROR_RELEASE,
            ErrorDBHelper.ERROR_INCREMENTAL};

    /**
     * Creating the helper does not open the database; that waits for open.
     */
    public ErrorDataSource(Context context) {
        this.context = context;
        this.helper = new ErrorDBHelper(context);
    }

    public void open() throws SQLException {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    /**
     * Every field of the element must be non-null, since each one is trimmed. Values are stored
     * trimmed, so "  abc " is saved as "abc".
     */
    public int insertErrorDB(ErrorItem element) {

        int id;
        String account = element.getAccount().trim();
        String date = element.getDate().trim();
        String stacktrace = element.getStackTrace().trim();
        String brand = element.getBrand().trim();
        String device = element.getDevice().trim();
        String model = element.getModel().trim();
        String IDname = element.getIDName().trim();
        String product = element.getProduct().trim();
        String SDK = element.getSDK().trim();
        String release = element.getRelease().trim();
        String increment = element.getIncremental().trim();

        ContentValues initialValues = new ContentValues();
        initialValues.put(ErrorDBHelper.ERROR_ACCOUNT, account);
        initialValues.put(ErrorDBHelper.ERROR_DATE, date);
        initialValues.put(ErrorDBHelper.ERROR_STACKTRACE, stacktrace);
        initialValues.put(ErrorDBHelper.ERROR_BRAND, brand);
        initialValues.put(ErrorDBHelper.ERROR_DEVICE, device);
        initialValues.put(ErrorDBHelper.ERROR_MODEL, model);
        initialValues.put(ErrorDBHelper.ERROR_IDNAME, IDname);
        initialValues.put(ErrorDBHelper.ERROR_PRODUCT, product);
        initialValues.put(ErrorDBHelper.ERROR_SDK, SDK);
        initialValues.put(ErrorDBHelper.ERROR_RELEASE, release);
        initialValues.put(ErrorDBHelper.ERROR_INCREMENTAL, increment);
        // insert returns -1 when the row cannot be written; that value passes through
        // safeLongToInt unchanged, so callers see -1 on failure.
        id = safeLongToInt(db.insert(ErrorDBHelper.TABLE_NAME, null, initialValues));
        return id;
    }

    public int updateWineRow(int rowID, ContentValues args) {
        // Returns the number of rows changed, which is 0 when no row has the given _id.
        return db.update(ErrorDBHelper.TABLE_NAME,
                args,
                ErrorDBHelper._ID + "=?",
                new String[] { String.valueOf(rowID) });
    }
    public ArrayList<ErrorItem> loadErrors() {
        ArrayList<ErrorItem> allItems = new ArrayList<ErrorItem>();
        // query all rows of the error table and return a cursor over the results
        Cursor cursor = db.query(ErrorDBHelper.TABLE_NAME, null,
                null, null, null, null, null);
        // The query passes a null projection, so every column comes back in table order, which the
        // INDEX_ positions rely on. On an empty table, isAfterLast is already true after
        // moveToFirst, so the loop is skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String date = cursor.getString(ErrorDBHelper.INDEX_DATE);
            String account = cursor.getString(ErrorDBHelper.INDEX_ACCOUNT);
            String stacktrace = cursor.getString(ErrorDBHelper.INDEX_STACKTRACE);
            String brand = cursor.getString(ErrorDBHelper.INDEX_BRAND);
            String devicename = cursor.getString(ErrorDBHelper.INDEX_DEVICE);
            String modelname = cursor.getString(ErrorDBHelper.INDEX_MODEL);
            String idname = cursor.getString(ErrorDBHelper.INDEX_IDNAME);
            String productname = cursor.getString(ErrorDBHelper.INDEX_PRODUCT);
            String SDKname = cursor.getString(ErrorDBHelper.INDEX_SDK);
            String releasename = cursor.getString(ErrorDBHelper.INDEX_RELEASE);
            String Incrementalname = cursor.getString(ErrorDBHelper.INDEX_INCREMENTAL);
            ErrorItem element = new ErrorItem(context, account, date, stacktrace, brand, devicename, modelname, idname, productname, SDKname, releasename, Incrementalname);
            // Copies the row's _id into the item so ErrorDBHelper.deleteData can later target this
            // exact row.
            element.setId(cursor.getInt(ErrorDBHelper.INDEX_ID));
            allItems.add(element);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        // Reverses the order in which the query returned the rows, so the last row read comes
        // first.
        Collections.reverse(allItems);
        return allItems;
    }
    /**
     * Narrows without changing the value: 42L becomes 42, while 2147483648L lies outside int range
     * and throws IllegalArgumentException.
     */
    public static int safeLongToInt(long l) {
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(l + " cannot be cast to int without changing its value.");
        }
        return (int) l;
    }
}

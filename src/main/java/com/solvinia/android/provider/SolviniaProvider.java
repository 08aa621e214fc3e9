/*
 * Exposes app database tables through a content provider. A subclass fills the URI matcher in
 * initUriMatcher and maps each URI to a table in getTableName, and query, insert, update, delete
 * and bulkInsert then run against that table on the shared DatabaseHelper instance. A URI that
 * maps to no table does nothing: query and insert return null, while update, delete and bulkInsert
 * return 0. Writes that change rows notify observers of the URI, and query cursors are registered
 * on that same URI so they receive those notifications.
 */
package com.solvinia.android.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.solvinia.android.database.DatabaseHelper;

public class SolviniaProvider extends ContentProvider {
    /**
     * Static, so it is shared by every provider instance and reset from the context on each
     * onCreate; it stays null until the first onCreate runs.
     */
    protected static String packageName = null;
    /**
     * The root code is NO_MATCH, so any URI not added in initUriMatcher matches as NO_MATCH.
     */
    protected final UriMatcher uriMatcher;

    public SolviniaProvider() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }

    @Override
    public boolean onCreate() {
        packageName = getContext().getPackageName();

        // Runs after packageName is set, so patterns added here can build their authority from it.
        initUriMatcher();

        return true;
    }

    /**
     * Init UriMatcher, build uri match pattern
     */
    protected void initUriMatcher() {
    }

    /**
     * Subclasses return the table for a URI; returning null makes every operation skip the
     * database.
     */
    protected String getTableName(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        Cursor ret = null;
        String tableName = getTableName(uri);
        if (tableName != null) {
            DatabaseHelper mOpenHelper = DatabaseHelper.getInstance();
            if (mOpenHelper != null) {
                SQLiteDatabase database = mOpenHelper.getReadableDatabase();
                if (database != null) {
                    ret = database.query(tableName,
                            projection, selection, selectionArgs, null, null, sortOrder);
                    // Ties the cursor to the URI, so a notifyChange from the write methods on that
                    // URI marks this cursor as changed.
                    ret.setNotificationUri(getContext().getContentResolver(), uri);
                }
            }
        }

        return ret;
    }

    @Override
    public String getType(Uri uri) {

        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = getTableName(uri);
        if (tableName != null) {
            SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
            if (database != null) {
                long id = database.insert(tableName, null, values);

                // SQLiteDatabase.insert returns -1 when the row is not inserted, for example on a
                // constraint conflict; replace then removes the conflicting row and inserts the
                // values again.
                if (id == -1) {
                    id = database.replace(tableName, null, values);
                }
                if (id != -1) {
                    getContext().getContentResolver().notifyChange(uri, null);
                    // The new row id is appended as a path segment, so id 7 yields the given URI
                    // followed by /7.
                    return ContentUris.withAppendedId(uri, id);
                }
            }
        }

        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        if (tableName != null) {
            SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
            if (database != null) {
                int count = database.delete(tableName, selection, selectionArgs);
                // Observers are notified only when at least one row changed; a count of 0 is
                // returned without a notification.
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
            }
        }

        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        String tableName = getTableName(uri);
        if (tableName != null) {
            SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
            if (database != null) {
                int count = database.update(tableName, values, selection, selectionArgs);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
            }
        }

        return 0;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int inserted = 0;
        String tableName = getTableName(uri);
        if (tableName != null) {
            SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
            try {
                // All inserts share one transaction so they commit together. If any call throws,
                // setTransactionSuccessful is skipped, endTransaction in finally rolls the batch
                // back, and the method returns 0.
                database.beginTransaction();
                for (ContentValues value : values) {
                    database.insert(tableName, null, value);
                }
                database.setTransactionSuccessful();
                // The count is the array length, set only after every insert call has returned
                // without throwing; for three values it is 3.
                inserted = values.length;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }

        if (inserted > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return inserted;
    }

}

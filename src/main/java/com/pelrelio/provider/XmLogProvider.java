/*
 * Exposes the tb_log table of the shared log database through content URIs, either the whole table
 * or one row as tb_log/<number>. URI_MATCHER maps each incoming URI to a code that getType, query,
 * delete and update switch on. For a single-row URI, the numeric path segment becomes an id=
 * clause placed ahead of any caller selection. Each operation fetches the database from DbAccessor
 * on every call, and the write operations notify observers of the URI they touched. query, delete
 * and update catch exceptions and return null or a zero count instead of throwing.
 */
package com.pelrelio.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.pelrelio.db.DbAccessor;
import com.pelrelio.db.dao.idao.ILogDao;
import com.nordaren.utils.Logger2;

/**
 * Provider for XM global log db
 */
public class XmLogProvider extends ContentProvider {
    /**
     * Base URI for the table; insert appends the new row id to it, and XmLogUploadService uses it
     * for its queries and deletes.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.hdipc360.provider.log/tb_log");

    private static final int CODE_GET_ID = 1;

    private static final int CODE_GET_ALL = 2;

    private static final String XM_LOG_CONTENT_TYPE = "vnd.android.cursor.dir/xmlog";
    private static final String XM_LOG_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/xmlog";

    /**
     * Unmatched URIs yield NO_MATCH, which no switch below handles, so they fall through to
     * table-wide behaviour or a null type.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI("com.hdipc360.provider.log", "tb_log", CODE_GET_ALL);
        // The # wildcard matches only a numeric segment, so for this code get(1) in the handlers
        // is the digits after tb_log/.
        URI_MATCHER.addURI("com.hdipc360.provider.log", "tb_log/#", CODE_GET_ID);
    }


    /**********************************************************
     *  fields
     **********************************************************/

    private ILogDao logDao;


    /**********************************************************
     *  life circle methods
     **********************************************************/

    public XmLogProvider() {
    }


    /**********************************************************
     *  override life circle methods
     **********************************************************/
    @Override
    public String getType(Uri uri) {
        // Maps the table URI to the directory MIME type and a row URI to the item type.
        switch (URI_MATCHER.match(uri)) {
            case CODE_GET_ALL:
                return XM_LOG_CONTENT_TYPE;
            case CODE_GET_ID:
                return XM_LOG_CONTENT_ITEM_TYPE;
        }

        // Unmatched URIs have no type.
        return null;
    }

    @Override
    public boolean onCreate() {
        // logDao is set here, but the operations below fetch the database from DbAccessor on each
        // call instead.
        logDao = DbAccessor.getLogDao(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Logger2.log("UploadJsonLog",  "===query begin====");
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("tb_log");

        int mathCode = URI_MATCHER.match(uri);
        switch (mathCode) {
            case CODE_GET_ID: {
                // For tb_log/7 this adds id=7 to the WHERE clause, and SQLiteQueryBuilder ANDs it
                // with the caller's selection.
                qb.appendWhere("id=" + uri.getPathSegments().get(1));
            }
            break;

            default:
                break;
        }
        Cursor cursor = null ;
        try {
            SQLiteDatabase mDb = DbAccessor.getDatabase(getContext());
            Logger2.log("UploadJsonLog",  "======query==== " + uri + " mDb "+ mDb + " " + selection + " " + selectionArgs + " " + sortOrder);
            // groupBy and having are null; for the table URI the query covers every row that
            // matches selection.
            cursor = qb.query(mDb, projection, selection,
                    selectionArgs, null, null, sortOrder);
            Logger2.log("UploadJsonLog",  "======query==== " + cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }



        // Null when the query threw, so callers must null-check the result.
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase mDb = DbAccessor.getDatabase(getContext());
        int deleteCount = 0;
        switch (URI_MATCHER.match(uri)) {
            case CODE_GET_ALL:
                break;

            case CODE_GET_ID:
                String id = uri.getPathSegments().get(1);

                // Example: tb_log/7 with selection "id=?" becomes "id=7 AND (id=?)"; with an empty
                // selection it is just "id=7".
                selection = "id=" + id + (
                        TextUtils.isEmpty(selection)
                                ? ""
                                : " AND (" + selection + ")");
                break;
        }

        // A null selection here comes from a table or unmatched URI; the always-true "1" deletes
        // every row and makes delete return the number of rows removed.
        if (selection == null) {
            selection = "1";
        }

        try {
            deleteCount = mDb.delete("tb_log", selection, selectionArgs);
            Logger2.log("UploadJsonLog",  "======delete==== " + uri + " mDb "+ mDb + " " + selection + " " + selectionArgs + " deletecount:" + deleteCount);

            ContentResolver cr = getContext().getContentResolver();

            if (cr != null) {
                // Observers are notified even when deleteCount is 0.
                cr.notifyChange(uri, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return deleteCount;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase mDb = DbAccessor.getDatabase(getContext());
        long newId = 0;
        // There is no try block here, so a failure that throws reaches the caller;
        // SQLiteDatabase.insert returns -1 for a row it could not add.
        newId = mDb.insert("tb_log", null, values);
        // On success, the result is CONTENT_URI plus the new id (for example, id 42 gives
        // .../tb_log/42), and observers of that row URI are notified.
        if (newId > -1) {
            Uri newUri = ContentUris.withAppendedId(CONTENT_URI, newId);
            ContentResolver cr = getContext().getContentResolver();

            if (cr != null) {
                cr.notifyChange(newUri, null);
            }
            return newUri;
        }

        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase mDb = DbAccessor.getDatabase(getContext());
        int updateCount = 0;
        switch (URI_MATCHER.match(uri)) {
            case CODE_GET_ALL:
                break;
            case CODE_GET_ID:
                String id = uri.getPathSegments().get(1);

                // Same id merge as in delete: tb_log/7 with "x=?" gives "id=7 AND (x=?)".
                selection = "id=" + id + (
                        TextUtils.isEmpty(selection)
                                ? ""
                                : " AND (" + selection + ")");
                break;
        }
        try {
            // Unlike delete, a null selection is passed through unchanged, which
            // SQLiteDatabase.update applies to all rows; observers are notified afterwards.
            updateCount = mDb.update("tb_log", values, selection, selectionArgs);
            ContentResolver cr = getContext().getContentResolver();
            if (cr != null) {
                cr.notifyChange(uri, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return updateCount;
    }

}

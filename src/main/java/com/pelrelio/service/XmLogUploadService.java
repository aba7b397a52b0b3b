/*
 * Service that, when started, reads log rows older than the expiry time through XmLogProvider and
 * builds upload JSON from them with LogJsonBuilder. The work runs on ThreadPoolHolder.NetTask, and
 * the service stops itself when it finishes. If the JSON is non-empty, each queried row is deleted
 * by id; otherwise only expired rows not flagged as exceptions are deleted.
 */
package com.pelrelio.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.pelrelio.base.BaseService;
import com.pelrelio.log.LogJsonBuilder;
import com.pelrelio.netconfig.NetConfig;
import com.pelrelio.netconfig.NetConfigManager;
import com.pelrelio.provider.XmLogProvider;
import com.nordaren.utils.Logger2;
import com.nordaren.utils.ThreadPoolHolder;
import com.nordaren.utils.TimeUtils;

public class XmLogUploadService extends BaseService {

    /**********************************************************
     *  fields
     **********************************************************/
    NetConfig uploader;

    /**********************************************************
     *  override life circle methods
     **********************************************************/

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences prefs = getSharedPreferences("SHAREDPERENCES_NAME", MODE_PRIVATE);
        String countrypolitial = prefs.getString("keyCountryPolitical", "");
        Logger2.log("UploadJsonLog", "===countrypolitial " + countrypolitial);
        // A missing country falls back to "CN".
        if (TextUtils.isEmpty(countrypolitial)) {
            countrypolitial = "CN";
        }
        uploader = NetConfigManager.getInstance(this, countrypolitial);
    }

    @Override
    public void onStart(final Intent intent, int startId) {
        super.onStart(intent, startId);

        // Provider queries and deletes happen off the main thread; stopSelf runs after the work,
        // even when the cursor is null.
        ThreadPoolHolder.NetTask.submit(new Runnable() {
            @Override
            public void run() {
                Logger2.log("UploadJsonLog",  "======onStartonStartonStartonStartonStart======");
                uploadLogs();
                stopSelf();
            }
        });
    }


    /**********************************************************
     *  self methods
     **********************************************************/
    private void uploadLogs() {
        Cursor cursor = queryLogs();
        if (cursor != null) {
                // deleteUploaded starts again from moveToFirst, so the position the builder leaves
                // the cursor at does not matter.
                String jsonLog = LogJsonBuilder.buildUploadJson(cursor, this);
                Logger2.log("UploadJsonLog",  "======jsonLog:" + jsonLog);

                if (!TextUtils.isEmpty(jsonLog)) {
                    deleteUploaded(cursor);
                } else {
                    // An empty JSON result still clears expired rows, except those with
                    // isExceptionOption 1.
                    deleteExpiredLogs();
                }
        } else {
            Logger2.log("UploadJsonLog",  "====cursor==null=====");
        }
    }

    private Cursor queryLogs() {
        // The selection is built by concatenation, so an expire time of 1000 gives
        // "occurredTime<1000"; the table URI adds no id clause, and the sort order is left
        // unspecified.
        Cursor cursor = getContentResolver().query(
                XmLogProvider.CONTENT_URI,
                new String[]{
                        "id",
                        "occurredTime",
                        "actionType",
                        "actionJson",
                        "phoneEnvJson",
                        "isExceptionOption",
                },
                "occurredTime<"+ TimeUtils.getExpireTime(),
                null,
                null);

        return cursor;
    }

    private int deleteExpiredLogs() {
        return getContentResolver().delete(
                XmLogProvider.CONTENT_URI,
                "occurredTime<"+ TimeUtils.getExpireTime() + " and isExceptionOption <> 1",
                null);
    }

    private void deleteUploaded(Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int jsonIndex = cursor.getColumnIndex("actionJson");

                String id = cursor.getString(cursor.getColumnIndex("id"));
                // The provider turns this row URI plus "id=?" into "id=N AND (id=?)", so each call
                // removes at most that one row.
                getContentResolver().delete(
                        Uri.parse("content://com.hdipc360.provider.log/tb_log/" + id),
                        "id=?",
                        new String[] {
                                id
                        });
            } while (cursor.moveToNext());
        }
    }

}

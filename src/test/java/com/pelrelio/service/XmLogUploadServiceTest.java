/*
 * Robolectric tests of XmLogUploadService against the app's log content provider. The first logs
 * in through LoginActivity to produce a real log row and keeps the upload intent that the activity
 * started. It then ages that row past a week, runs the service, and reads the JSON the service
 * logged under the UploadJsonLog tag. The second inserts rows of chosen ages directly and checks
 * which ones survive. The static helpers insert rows, age them, count them, run the service until
 * it stops itself, and pick the JSON out of ShadowLog.
 */
package com.pelrelio.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.login.LoginActivity;
import com.pelrelio.activity.login.Screens;
import com.pelrelio.provider.XmLogProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The app's log: written by the app, read back through content://…/tb_log by the upload service, which builds the JSON and deletes the rows it took. */
@RunWith(RobolectricTestRunner.class)
public class XmLogUploadServiceTest {
    /**
     * One day in milliseconds: 86 400 000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @After
    public void close() throws Exception {
        Screens.closeAll();
    }

    @Test
    public void loginLogIsReadBackTurnedIntoJsonAndDeleted() throws Exception {
        AppWorld.start();
        String account = AppWorld.register("secret12");
        AppWorld.app().getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE).edit()
                .putString("keyCountryPolitical", "CN").commit();
        LoginActivity login = Screens.build(LoginActivity.class, new Intent(AppWorld.app(), LoginActivity.class)).get();
        // Taken right after the login screen opens, as the intent it started; it is reused later
        // to run the service.
        Intent upload = ServiceWorld.started(XmLogUploadService.class);
        ((TextView) login.findViewById(R.id.et_login_account)).setText(account);
        ((TextView) login.findViewById(R.id.et_login_password)).setText("secret12");
        login.findViewById(R.id.btn_login_login).performClick();
        // A count of exactly one means the login wrote a single log entry.
        AppWorld.waitFor("the login's log row", () -> rows() == 1);

        // a week and a day later the app starts the upload service again, as LoginActivity does
        age(8 * DAY);
        // Cleared so that uploadedJson finds only this run's JSON line.
        ShadowLog.clear();
        runUpload(upload);
        // The rows the upload took have been deleted.
        assertEquals(0, rows());
        // The first item of data_list describes the login row.
        JSONObject item = new JSONObject(uploadedJson()).getJSONArray("data_list").getJSONObject(0);
        assertEquals(1, item.getInt("type"));
        assertEquals(account, item.getString("user_id"));
        assertEquals(0, item.getInt("reason_code"));
    }

    /** Only rows older than a week are taken; when they make no item, the expired ones go, unless marked exceptional. */
    @Test
    public void rowsAreSelectedByAge() throws Exception {
        long now = System.currentTimeMillis();
        insert(now, 1, false);
        insert(now - 8 * DAY, 2, false);
        insert(now - 8 * DAY, 5, true);
        runUpload(new Intent(AppWorld.app(), XmLogUploadService.class));
        // The logged line holds "null" when the old rows make no item.
        assertEquals("null", uploadedJson());
        try (Cursor c = AppWorld.app().getContentResolver().query(XmLogProvider.CONTENT_URI,
                new String[]{"actionType"}, null, null, "actionType")) {
            // Of the three rows, the new type 1 (under a week old) and the old exceptional type 5
            // remain, while the old plain type 2 is gone; sorting by actionType puts them in the
            // order 1, then 5.
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
            c.moveToNext();
            assertEquals(5, c.getInt(0));
        }
    }

    static void insert(long time, int type, boolean exceptional) {
        ContentValues v = new ContentValues();
        v.put("occurredTime", time);
        v.put("actionType", type);
        v.put("actionJson", "{}");
        v.put("phoneEnvJson", "{}");
        v.put("isExceptionOption", exceptional);
        AppWorld.app().getContentResolver().insert(XmLogProvider.CONTENT_URI, v);
    }

    static void runUpload(Intent intent) throws Exception {
        // startCommand(0, 1) passes flags 0 and start id 1; get returns the service so its shadow
        // can be polled.
        XmLogUploadService service = Robolectric.buildService(XmLogUploadService.class, intent).create().startCommand(0, 1).get();
        // The service stopping itself marks the end of its upload.
        AppWorld.waitFor("the upload to end", () -> shadowOf(service).isStoppedBySelf());
    }

    static int rows() {
        // All columns and all rows, so the count covers every log row.
        try (Cursor c = AppWorld.app().getContentResolver().query(XmLogProvider.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** Moves every row's time that far into the past, as if that much time had gone by. */
    static void age(long millis) {
        try (Cursor c = AppWorld.app().getContentResolver().query(XmLogProvider.CONTENT_URI,
                new String[]{"id", "occurredTime"}, null, null, null)) {
            while (c.moveToNext()) {
                ContentValues v = new ContentValues();
                // Subtracting millis makes the row that much older; 8 * DAY puts the login row
                // past the week limit.
                v.put("occurredTime", c.getLong(1) - millis);
                // Each row is updated by its id, read as a string for the selection argument.
                AppWorld.app().getContentResolver().update(XmLogProvider.CONTENT_URI, v, "id=?", new String[]{c.getString(0)});
            }
        }
    }

    static String uploadedJson() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UploadJsonLog")) {
            // Only the first line with this prefix is used; clearing ShadowLog beforehand keeps
            // older lines out.
            if (item.msg.startsWith("======jsonLog:")) {
                return item.msg.substring("======jsonLog:".length());
            }
        }
        // Returns null when no JSON line was logged at all, which differs from the string "null".
        return null;
    }
}

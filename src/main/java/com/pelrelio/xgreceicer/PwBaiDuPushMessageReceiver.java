/*
 * Handles Baidu push callbacks: it logs each one, saves the bind ids, and turns pass-through
 * messages and arrived notifications into its own system notification. onMessage posts only when
 * the logged-in account's push flag is set. sendNotification posts only when no activity is
 * active. Tapping the notification broadcasts to XgReceiver with a "detail" extra of "call" or
 * "alarm", chosen from the message type. Bind and unbind results are also recorded with
 * AppLog.record.
 */
package com.pelrelio.xgreceicer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.prefs2.PushPrefs;
import com.nordaren.utils.log.AppLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PwBaiDuPushMessageReceiver extends PushMessageReceiver {

    /**
     * Posts nothing when BaseActivity.isAnyActivityActive() is true. Otherwise it builds one
     * notification whose tap intent and sound depend on messageType.
     */
    private void sendNotification(Context context, String title, String content,int messageType) {
        AppLog.d("AAAAAEEEEE","=====sendNotification====");
        if (BaseActivity.isAnyActivityActive()) {
            return;
        }

        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent i = new Intent(context, XgReceiver.class);
        i.setAction(context.getPackageName() + ".xg.staticreceiver");
        // Only type 1 maps to "call"; every other value, including the 0 used on parse failure,
        // maps to "alarm".
        if(messageType==1){
            i.putExtra("detail", "call");
        }else{
            i.putExtra("detail", "alarm");
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so the extras of the
        // latest notification replace earlier ones. FLAG_IMMUTABLE keeps the receiving side from
        // altering the intent.
        PendingIntent pi = PendingIntent.getBroadcast(context
                        , 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Bitmap largebitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_launcher);
        // Since Android 8 a notification shows only on a channel: the one the FCM notifications use.
        manager.createNotificationChannel(new NotificationChannel("my_channal_2", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        // The second argument of setSmallIcon is the icon level, here 100.
        Notification n = new Notification.Builder(context, "my_channal_2")
                .setContentTitle(title)
                .setSmallIcon(R.drawable.app_launcher,100)
                .setLargeIcon(largebitmap)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(pi)
                .setWhen(System.currentTimeMillis())
                .build();

        // Type 1 plays a sound given by a resource URI inside this package; other types fall back
        // to the system default sound.
        if(messageType==1){
            n.sound = Uri.parse("android.resource://"+context.getPackageName()+"/2131492865");
        }else{
            n.defaults |= Notification.DEFAULT_SOUND;
        }
        // The notification id is always 0, so each new notification replaces the one before it
        // instead of stacking.
        manager.notify(0, n);

    }


    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
       AppLog.i("BAIDUPUSHTAG", responseString);
        // A zero errorCode is logged as a successful bind. The ids below are saved whatever the
        // code was.
        if(errorCode==0){
            AppLog.i("BAIDUPUSHTAG", "绑定成功");
        }
        AppLog.record("BAIDU REGISTER:"+responseString);
        // Each id is written in its own edit and committed synchronously; a later bind overwrites
        // both values.
        SharedPreferences sp = context.getSharedPreferences(
                "SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
        sp.edit().putString("sp_key_baidu_userid", userId).commit();
        sp.edit().putString("sp_key_baidu_channelid", channelId).commit();

    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> successTags,
                          List<String> failTags, String requestId) {
       AppLog.i("BAIDUPUSHTAG", "onDelTags errorCode=" + errorCode + " sucessTags="
                + successTags + " failTags=" + failTags + " requestId=" + requestId);

    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
        AppLog.i("BAIDUPUSHTAG", "onListTags errorCode=" + errorCode + " tags="
                + tags);

    }

    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
        AppLog.i("BAIDUPUSHTAG", "透传消息 onMessage=\"" + message
                + "\" customContentString=" + customContentString);
        // The push flag of the logged-in account (set at login, cleared at logout and by the push
        // switch), as the FCM service reads it: only then are messages turned into notifications.
        // Otherwise they are only logged.
        boolean alarmLogout = PushPrefs.isLoginPushed(context);
        // When the flag is off, the message is only logged and no notification is shown.
        if (alarmLogout) {
            try {
                // Bad custom content only prints a stack trace and does not stop the notification
                // below.
                if (!TextUtils.isEmpty(customContentString)) {
                    JSONObject hh = new JSONObject(customContentString);
                    if (!hh.isNull("mykey")) {
                        String myvalue = hh.getString("mykey");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            //通知栏自己处理单独处理
            int messageType = 0;
            String title = "";
            String description = "";
            try {
                // On malformed JSON or a missing field, the values parsed so far are kept, so the
                // notification may show empty text with type 0. A non-numeric messageType also
                // leaves type 0.
                JSONObject jsonObject = new JSONObject(message);
                // Expects a payload such as
                // {"data":{"title":"T","message":"M","messageType":"1"}}. That example yields a
                // "call" notification titled T with text M.
                JSONObject jsonObj = jsonObject.getJSONObject("data");
                title =  (String)jsonObj.get("title");
                description = (String)jsonObj.get("message");
                String messageTypeStr = jsonObj.getString("messageType");
                messageType = Integer.valueOf(messageTypeStr);
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
            // The call still runs after a parse failure, using whatever title, description and
            // type were set before it.
            sendNotification(context,title, description,messageType);

        }
    }

    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {
       // Unlike onMessage, this path checks no push flag and always passes type 0, so tapping
       // always broadcasts "alarm". Posting still depends on no activity being active.
       AppLog.i("BAIDUPUSHTAG", "通知到达 onNotificationArrived  title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString);
        if (!TextUtils.isEmpty(customContentString)) {
            try {
                JSONObject hh = new JSONObject(customContentString);
                if (!hh.isNull("mykey")) {
                    String myvalue = hh.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //通知栏自己处理单独处理
        sendNotification(context,title, description,0);

    }

    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
       AppLog.i("BAIDUPUSHTAG", "通知点击 onNotificationClicked title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString);
        // A click on a Baidu-shown notification is only logged and its custom content parsed;
        // nothing is opened or broadcast here.
        if (!TextUtils.isEmpty(customContentString)) {
            try {
                JSONObject hh = new JSONObject(customContentString);
                if (!hh.isNull("mykey")) {
                    String myvalue = hh.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
       AppLog.i("BAIDUPUSHTAG", "onSetTags errorCode=" + errorCode + " sucessTags="
                + sucessTags + " failTags=" + failTags + " requestId=" + requestId);

    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        // Unbinding only logs and records the result. The ids saved in onBind remain in
        // SharedPreferences.
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
       AppLog.i("BAIDUPUSHTAG", responseString);
        AppLog.record("BAIDU UNREGISTER:"+responseString);
    }

}

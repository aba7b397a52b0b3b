/*
 * Home-screen widget provider for the IoT switch. Each onUpdate builds one RemoteViews from
 * iot_widget whose vWidgetButton sends an ACTION_00 broadcast back to this class, and applies it
 * to all the given widget ids. onReceive defers to AppWidgetProvider's own dispatch, and the
 * remaining lifecycle callbacks only log.
 */
package com.pelrelio.activity.iot;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.pelrelio.R;
import com.nordaren.utils.LogUtil;

public class IotSwitchWidget extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The explicit component means the click broadcast goes only to this provider.
        Intent intent = new Intent(context, IotSwitchWidget.class);
        intent.setAction("ACTION_00");
        // Request code 0 means every widget instance shares one PendingIntent; it is immutable, as
        // Android 12 and later require a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);


        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.iot_widget);
        remoteViews.setOnClickPendingIntent(R.id.vWidgetButton, pendingIntent);

        // One call updates every id in appWidgetIds with the same views, so all instances share
        // the button.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }



    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions){
        LogUtil.d("12345", "IotSwitchWidget onAppWidgetOptionsChanged");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds){
        LogUtil.d("12345", "IotSwitchWidget onDeleted");
    }

    @Override
    public void onEnabled(Context context){
        LogUtil.d("12345", "IotSwitchWidget onEnabled");
    }

    @Override
    public void onDisabled(Context context){
        LogUtil.d("12345", "IotSwitchWidget onDisabled");
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds){
        LogUtil.d("12345", "IotSwitchWidget onRestored");
    }
}

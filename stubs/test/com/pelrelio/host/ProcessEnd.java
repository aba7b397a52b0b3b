package com.pelrelio.host;

import android.os.HandlerThread;

import com.nordaren.core.play.ShadowXmFilePlayController;
import com.nordaren.core.play.ShadowXmPTZPlayController;
import com.nordaren.core.sys.ShadowXmSysApi;
import com.nordaren.core.sys.XmSystemImpl;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.PelrelioApplication;
import com.pelrelio.db.DatabaseHelper;
import com.pelrelio.monitor.MonitorFactory;
import com.pelrelio.myutil.net.DownloadService;
import com.pelrelio.netconfig.NetConfigManager;
import com.xm.logger_lib.LogManager;
import com.xm.logger_lib.appender.Appender;
import com.xm.logger_lib.appender.LogcatAppender;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stands in, on the Robolectric host, for the end of the app's process between two tests
 * (Robolectric runs the tests of a sandbox in one JVM and resets each ShadowProvider after a test;
 * this one is listed in META-INF/services, and its package is left uninstrumented, as Robolectric
 * needs of a provider): the native library's world starts again (ShadowXmSysApi.reset, the
 * local-file player's and the pan-tilt head's), the app's alarm thread, monitors and screen
 * records go, and so do the process-wide singletons, so that the next test's fresh app does not
 * work through the previous one's SDK, database, configuration client or log appenders.
 */
public class ProcessEnd implements ShadowProvider {
    @Override
    public void reset(ClassTracker classTracker) {
        ShadowXmSysApi.reset();
        ShadowXmFilePlayController.reset();
        ShadowXmPTZPlayController.reset();
        PelrelioApplication app = ReflectionHelpers.getStaticField(PelrelioApplication.class, "instance");
        HandlerThread alarmThread = app == null ? null : ReflectionHelpers.getField(app, "alarmThread");
        if (alarmThread != null) {
            alarmThread.quit();
        }
        List<?> activityRecords = ReflectionHelpers.getStaticField(BaseActivity.class, "activityRecords");
        activityRecords.clear();
        Map<String, ?> monitors = ReflectionHelpers.getStaticField(MonitorFactory.class, "monitors");
        for (String key : new ArrayList<>(monitors.keySet())) {
            MonitorFactory.destroy(key);
        }
        ReflectionHelpers.setStaticField(XmSystemImpl.class, "instance", null);
        DatabaseHelper db = ReflectionHelpers.getStaticField(DatabaseHelper.class, "instance");
        if (db != null) {
            db.close();
        }
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(NetConfigManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadService.class, "instance", null);
        List<Appender> appenders = ReflectionHelpers.getStaticField(LogManager.class, "appenders");
        synchronized (appenders) {
            for (int i = appenders.size() - 1; i >= 0; i--) {
                if (!(appenders.get(i) instanceof LogcatAppender)) {
                    appenders.remove(i);
                }
            }
        }
    }

    /**
     * Lists no packages and, below, no shadows: unlike Robolectric's generated providers, this
     * provider is used only for its reset after each test.
     */
    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}

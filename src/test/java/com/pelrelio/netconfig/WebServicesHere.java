package com.pelrelio.netconfig;

import android.content.Context;

import com.nordaren.utils.AppUtils;
import com.pelrelio.webstub.WebStub;

/**
 * The setting that points the app's CMS host (announcements, upgrade notes, bind-jump check) at
 * this machine: NetConfigClient's host preference __notify_link_ip__ ({"webcn","weben"}), set to the
 * web-service stand-in (stubs/test/com/pelrelio/webstub), which this starts first. The pay server's
 * fixed host names reach the same stand-in through the test JVM's name table (stubs/web/hosts,
 * -Djdk.net.hosts.file).
 * Call it before the app's first fetch, beside ThisMachine.pointServersHere.
 */
public class WebServicesHere {
    /**
     * Both hosts point at the stub, so whichever host the client picks lands there.
     */
    public static WebStub start(Context context) throws Exception {
        WebStub stub = WebStub.start();
        // commit is synchronous, so the hosts are stored before the app's first fetch. The name
        // carries the same suffix the app reads with.
        context.getSharedPreferences("__NotifyNetConfigSp__" + AppUtils.getPrefsSuffix(context), Context.MODE_PRIVATE).edit()
                .putString("__notify_link_ip__", "{\"webcn\":\"" + stub.host() + "\",\"weben\":\"" + stub.host() + "\"}").commit();
        return stub;
    }
}

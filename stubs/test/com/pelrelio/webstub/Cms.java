package com.pelrelio.webstub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

/**
 * Stands in for the vendor's CMS ("…/Client/…"), the host the app keeps under __notify_link_ip__:
 * <ul>
 * <li>Client/InitAnnouncement (lan, mid, version, key; NetConfigClient.fetchConfig): the
 * configuration. "version" is the CMS's configuration version; "applog" and "devlog" (the app's and
 * the camera firmware's upgrade notes) have status true when that version is newer than the one
 * the app sends (the one it got last time, "0.0" at first), so each new version's notes are shown
 * once; "msg" is the newest announcement whose id is above the app's mid; "link_ip" names this
 * host and "link" the download of the new version. Texts in the app's language.</li>
 * <li>Client/CheckAppAuthWithJump (mac, prefix, key; NetConfigClient.queryBindJumpLink): "success"
 * for a camera of stubs/devices.json (all of them are this app's, so no jump), "no_detection" for
 * one it does not know.</li>
 * <li>GET Client/Download/&lt;file&gt;: a file listed under "downloads" in services.json, of that
 * size, its bytes computed from its name; sent in 32 KiB pieces every 100 ms, as over a slow line,
 * so that a download shows its progress.</li>
 * </ul>
 * A post whose key is not the current one is answered "Permission denied", which the app takes as
 * no answer.
 */
class Cms {
    private static final int PIECE = 32 * 1024;
    private final WebStub stub;

    Cms(WebStub stub) {
        this.stub = stub;
    }

    String announcement(Map<String, String> form, String host) throws Exception {
        if (!WebStub.keyOk(form.get("key"))) {
            return WebStub.DENIED;
        }
        JSONObject content = stub.content();
        String version = content.getString("version");
        boolean newer = Versions.compare(version, form.get("version")) > 0;
        JSONObject notes = texts(content.getJSONObject("notes"), form.get("lan"));
        JSONObject reply = new JSONObject();
        reply.put("version", version);
        reply.put("link_ip", new JSONObject().put("webcn", host).put("weben", host));
        JSONArray files = content.getJSONObject("downloads").names();
        if (files != null) {
            reply.put("link", new JSONObject().put("android", "https://" + host + "/Client/Download/" + files.getString(0)));
        }
        reply.put("applog", note(newer, notes.getJSONObject("applog"), version));
        reply.put("devlog", note(newer, notes.getJSONObject("devlog"), version));
        reply.put("msg", message(content.getJSONArray("announcements"), form.get("mid"), form.get("lan")));
        return reply.toString();
    }

    String bindJump(Map<String, String> form) throws Exception {
        if (!WebStub.keyOk(form.get("key"))) {
            return WebStub.DENIED;
        }
        boolean known = Devices.entry(form.get("mac")) != null;
        return new JSONObject()
                .put("result", known ? "success" : "no_detection")
                .put("jump", "disabled")
                .put("jump_address_android_cn", "")
                .put("jump_address_android_en", "")
                .toString();
    }

    void download(HttpExchange ex, String file) throws Exception {
        JSONObject downloads = stub.content().getJSONObject("downloads");
        if (!downloads.has(file)) {
            WebStub.send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = bytes(file, downloads.getInt(file));
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        try {
            for (int at = 0; at < body.length; at += PIECE) {
                out.write(body, at, Math.min(PIECE, body.length - at));
                out.flush();
                Thread.sleep(100);
            }
            out.close();
        } catch (IOException e) {
            // the app stopped the download
        }
    }

    /** The bytes of a download: SHA-256 of name + block number, block after block. */
    static byte[] bytes(String name, int size) throws Exception {
        byte[] body = new byte[size];
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        for (int at = 0, block = 0; at < size; block++) {
            byte[] d = sha.digest((name + "/" + block).getBytes(StandardCharsets.UTF_8));
            int n = Math.min(d.length, size - at);
            System.arraycopy(d, 0, body, at, n);
            at += n;
        }
        return body;
    }

    private static JSONObject note(boolean newer, JSONObject text, String version) throws Exception {
        JSONObject note = new JSONObject().put("status", newer);
        if (newer) {
            note.put("content", new JSONObject()
                    .put("title", text.getString("title"))
                    .put("text", text.getString("text").replace("%s", version)));
        }
        return note;
    }

    /** The newest announcement whose id is above mid (the last one the app saw). */
    private static JSONObject message(JSONArray all, String mid, String lan) throws Exception {
        long seen = number(mid);
        JSONObject newest = null;
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (a.getLong("id") > seen && (newest == null || a.getLong("id") > newest.getLong("id"))) {
                newest = a;
            }
        }
        if (newest == null) {
            return new JSONObject().put("status", false);
        }
        JSONObject text = texts(newest, lan);
        return new JSONObject().put("status", true).put("content", new JSONObject()
                .put("id", String.valueOf(newest.getLong("id")))
                .put("title", text.getString("title"))
                .put("text", text.getString("text")));
    }

    /** The texts of the app's language ("cn" for Chinese, as the app sends it), else English. */
    static JSONObject texts(JSONObject byLanguage, String lan) {
        JSONObject t = lan == null ? null : byLanguage.optJSONObject(lan);
        return t != null ? t : byLanguage.optJSONObject("en");
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}

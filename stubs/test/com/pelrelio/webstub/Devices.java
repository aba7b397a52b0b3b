package com.pelrelio.webstub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the web-service stand-in (see WebStub): the cameras present, as stubs/devices.json (the
 * native stand-in's data file) lists them.
 */
final class Devices {
    private static JSONObject data;

    private Devices() {
    }

    /** The data-file entry of the camera with this uuid (any case), else null. */
    static synchronized JSONObject entry(String uuid) {
        if (data == null) {
            data = WebStub.read(WebStub.DEVICES_FILE);
        }
        JSONArray devs = data.optJSONArray("devices");
        for (int i = 0; uuid != null && devs != null && i < devs.length(); i++) {
            if (devs.optJSONObject(i).optString("uuid").equalsIgnoreCase(uuid.trim())) {
                return devs.optJSONObject(i);
            }
        }
        return null;
    }
}

/*
 * Records one play session on top of the inherited NamedAction fields, adding a single flag that
 * marks whether play was local. appendLog passes its params up and then reads the local key into
 * that flag. toJson writes the session fields, the flag and the inherited error and log state
 * under fixed keys, and fromJson reads the same keys back into a new instance. The lifecycle
 * methods only delegate to the superclass, with finish always returning true, and isAbnormal
 * follows the inherited exception state.
 */
package com.xm.logger_lib.action;

import com.xm.logger_lib.LogParam;
import com.nordaren.utils.TimeUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealPlayAction extends NamedAction {
    /**
     * Defaults to false and is set only by a local param or by fromJson.
     */
    private boolean isPlayInLocal;

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // name2 goes out under devWare, the key that fromJson reads it back from.
            jsonObject.put("devWare", name2);
            jsonObject.put("countryCode", countryCode);
            jsonObject.put("username", username);
            jsonObject.put("userid", userId);
            jsonObject.put("cameraId", cameraId);
            jsonObject.put("mac", mac);
            jsonObject.put("name", name);
            jsonObject.put("beginStartTime", beginStartTime);
            jsonObject.put("startSucTime", startSucTime);
            jsonObject.put("startUseTime", startUseTime);
            // Errors come from the inherited errsToJson, the same list that fromJson rebuilds into
            // errPercents.
            jsonObject.put("errs", errsToJson());
            jsonObject.put("isPlayInLocal", isPlayInLocal);
            jsonObject.put("firstIFrameUseTime", firstIFrameUseTime);
            jsonObject.put("decodeSucTime", decodeSucTime);
            jsonObject.put("drawSucTime", drawSucTime);
            jsonObject.put("endStartTime", endStartTime);
            jsonObject.put("iFrameCount", iFrameCount);
            jsonObject.put("pFrameCount", pFrameCount);
            jsonObject.put("totalPlayTime", totalPlayTime);
            jsonObject.put("log", getLog());
            jsonObject.put("exception", exception);
            jsonObject.put("isOutofTimeAction", outOfTime);
        } catch (Exception e) {
            // Put failures are printed and swallowed, and the object is returned with whatever was
            // filled so far.
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static RealPlayAction fromJson(String jsonString) {
        try {
            // Malformed text throws here and yields null. Missing keys fall back to empty strings,
            // 0 or false.
            JSONObject jsonObject = new JSONObject(jsonString);
            RealPlayAction action = new RealPlayAction();
            action.name2 = jsonObject.optString("devWare");
            action.countryCode = jsonObject.optString("countryCode");
            action.userId = jsonObject.optInt("userid");
            action.username = jsonObject.optString("username");
            action.cameraId = jsonObject.optInt("cameraId");
            action.mac = jsonObject.optString("mac");
            action.name = jsonObject.optString("name");

            // beginStartTime and startSucTime are read from the same keys written by toJson.
            action.beginStartTime = jsonObject.optLong("beginStartTime");
            action.startSucTime = jsonObject.optLong("startSucTime");
            action.startUseTime = jsonObject.optLong("startUseTime");
            action.isPlayInLocal = jsonObject.optBoolean("isPlayInLocal");
            action.firstIFrameUseTime = jsonObject.optLong("firstIFrameUseTime");

            action.decodeSucTime = jsonObject.optLong("decodeSucTime");
            action.drawSucTime = jsonObject.optLong("drawSucTime");
            action.endStartTime = jsonObject.optLong("endStartTime");
            action.iFrameCount = jsonObject.optInt("iFrameCount");
            action.pFrameCount = jsonObject.optInt("pFrameCount");
            action.totalPlayTime = jsonObject.optInt("totalPlayTime");
            JSONArray jsonArray = jsonObject.optJSONArray("errs");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.optJSONObject(i);
                    if (json != null) {
                        // optDouble gives NaN when percent is missing or not numeric, so such an
                        // entry is kept with a NaN percent instead of failing the parse. Entries
                        // that are not objects are skipped.
                        action.errPercents.put(
                                json.optInt("errcode"),
                                (float) json.optDouble("percent")
                        );
                    }
                }
            }
            // An absent key reads as false.
            action.exception = jsonObject.optBoolean("exception", false);
            // The saved log text is appended to the new instance's existing log.
            action.log.append(jsonObject.optString("log"));
            action.outOfTime = jsonObject.optBoolean("isOutofTimeAction", false);

            return action;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Timestamps go through TimeUtils.formatTime, and the two start stamps are also shown as
        // raw milliseconds.
        sb.append("realplay action")
                .append(" cameraid:").append(cameraId).append("\r\n")
                .append("mac:").append(mac).append("\r\n")
                .append("name:").append(name).append("\r\n")
                .append("beginStartTime:").append(TimeUtils.formatTime(beginStartTime)).append(" ").append(beginStartTime).append("\r\n")
                .append("startSucTime:").append(TimeUtils.formatTime(startSucTime)).append(" ").append(startSucTime).append("\r\n")
                .append("startUseTime:").append(startUseTime).append("\r\n")
                .append("isPlayInLocal:").append(isPlayInLocal).append("\r\n")
                .append("firstIFrameUseTime:").append(firstIFrameUseTime).append("\r\n")
                .append("decodeSucTime:").append(TimeUtils.formatTime(decodeSucTime)).append("\r\n")
                .append("drawSucTime:").append(TimeUtils.formatTime(drawSucTime)).append("\r\n")
                .append("endStartTime:").append(TimeUtils.formatTime(endStartTime)).append("\r\n")
                .append("endSucTime:").append(TimeUtils.formatTime(endSucTime)).append("\r\n")
                .append("iFrameCount:").append(iFrameCount).append("\r\n")
                .append("pFrameCount:").append(pFrameCount).append("\r\n")
                .append("totalPlayTime:").append(totalPlayTime).append("\r\n")
                .append("errtimes: ").append(errTimes).append("\r\n");
        for (Map.Entry<Integer, Float> entry : this.errPercents.entrySet()) {
            sb.append("errcode:").append(entry.getKey())
                    .append("--")
                    .append("percent:").append(entry.getValue())
                    .append("\r\n");
        }
        sb.append("log:").append(getLog());
        return sb.toString();
    }

    @Override
    protected void appendLog(LogParam... params) {
        super.appendLog(params);
        for (LogParam p : params) {
            switch (p.key.toLowerCase()) {
                case "local":
                    // Boolean.parseBoolean does not throw. It gives true only for "true" in any
                    // letter case, so "TRUE" sets the flag while "1" or "yes" clear it.
                    isPlayInLocal = false;
                    try {
                        isPlayInLocal = Boolean.parseBoolean(p.value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void begin(LogParam... params) {
        super.begin(params);
    }

    @Override
    public void progress(LogParam... params) {
        super.progress(params);
    }

    @Override
    public boolean finish(boolean success, LogParam... params) {
        super.finish(success, params);
        // The superclass result is ignored, and finish always reports true.
        return true;
    }

    @Override
    public boolean isAbnormal() {
        // Abnormality follows the inherited isException, not the out-of-time flag.
        return isException();
    }
}

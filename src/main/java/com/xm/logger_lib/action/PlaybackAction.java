/*
 * Records a playback of a file, adding the file name, file length and play position to the session
 * fields inherited through NamedAction. appendLog first passes its params up and then picks out
 * the filename, playpos and filelen keys. toJson writes every tracked field under fixed keys, and
 * fromJson reads those same keys into a new instance, so the two must change together. isAbnormal
 * ties abnormality to the inherited exception state. The lifecycle methods only delegate upward,
 * and finish always returns true.
 */
package com.xm.logger_lib.action;

import com.xm.logger_lib.LogParam;
import com.nordaren.utils.TimeUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 回放动作记录
 */
public class PlaybackAction extends NamedAction {
    private String fileName = "";
    /**
     * Both numeric fields become -1 when their param cannot be parsed, and they stay 0 until such
     * a param arrives.
     */
    private long fileLen;
    private int playPos;

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // name2 is stored under the devWare key, which fromJson maps back to the same field.
            jsonObject.put("devWare", name2);
            jsonObject.put("countryCode", countryCode);
            jsonObject.put("username", username);
            jsonObject.put("userid", userId);
            jsonObject.put("cameraId", cameraId);
            jsonObject.put("mac", mac);
            jsonObject.put("name", name);
            jsonObject.put("filename", fileName);
            jsonObject.put("filelen", fileLen);
            jsonObject.put("playpos", playPos);
            // beginStartTime is written under its own key, and fromJson reads each stamp back
            // from its matching key.
            jsonObject.put("beginStartTime", beginStartTime);
            jsonObject.put("startSucTime", startSucTime);
            jsonObject.put("startUseTime", startUseTime);
            // The error list comes from the inherited errsToJson. fromJson expects each entry to
            // be an object holding errcode and percent.
            jsonObject.put("errs", errsToJson());
            jsonObject.put("firstIFrameUseTime", firstIFrameUseTime);
            jsonObject.put("decodeSucTime", decodeSucTime);
            jsonObject.put("drawSucTime", drawSucTime);
            // endSucTime is not among the written keys, so an instance rebuilt by fromJson keeps
            // it at 0, and toString formats it from that default.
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

    public String getFileName() {
        return fileName;
    }

    public int getPlayPos() {
        return playPos;
    }

    public static PlaybackAction fromJson(String jsonString) {
        try {
            // Malformed text throws here and yields null. Missing keys fall back to empty strings,
            // 0 or false.
            JSONObject jsonObject = new JSONObject(jsonString);
            PlaybackAction action = new PlaybackAction();
            action.name2 = jsonObject.optString("devWare");
            action.countryCode = jsonObject.optString("countryCode");
            action.userId = jsonObject.optInt("userid");
            action.username = jsonObject.optString("username");
            action.cameraId = jsonObject.optInt("cameraId");
            action.mac = jsonObject.optString("mac");
            action.name = jsonObject.optString("name");

            action.fileName = jsonObject.optString("filename");
            action.fileLen = jsonObject.optInt("filelen");
            action.playPos = jsonObject.optInt("playpos");

            action.beginStartTime = jsonObject.optLong("beginStartTime");
            action.startSucTime = jsonObject.optLong("startSucTime");
            action.startUseTime = jsonObject.optLong("startUseTime");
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
                        // getDouble throws on a missing or non-numeric percent, which sends
                        // control to the catch and returns null for the whole object. Entries that
                        // are not objects are skipped.
                        action.errPercents.put(
                                json.optInt("errcode"),
                                (float) json.getDouble("percent")
                        );
                    }
                }
            }
            action.exception = jsonObject.optBoolean("exception");
            // The saved log text is appended to the new instance's existing log.
            action.log.append(jsonObject.optString("log"));
            action.outOfTime = jsonObject.optBoolean("isOutofTimeAction");

            return action;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Timestamps are shown through TimeUtils.formatTime, and the two start stamps are also
        // shown as raw milliseconds. Counts and durations print as plain numbers.
        sb.append("playback action")
                .append(" cameraid:").append(cameraId).append("\r\n")
                .append("mac:").append(mac).append("\r\n")
                .append("name:").append(name).append("\r\n")
                .append("filename:").append(fileName).append("\r\n")
                .append("filelen:").append(fileLen).append("\r\n")
                .append("playpos:").append(playPos).append("\r\n")
                .append("beginStartTime:").append(TimeUtils.formatTime(beginStartTime)).append(" ").append(beginStartTime).append("\r\n")
                .append("startSucTime:").append(TimeUtils.formatTime(startSucTime)).append(" ").append(startSucTime).append("\r\n")
                .append("startUseTime:").append(startUseTime).append("\r\n")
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
    public boolean isAbnormal() {
        // Unlike the login record, abnormality here follows the inherited isException, not the
        // out-of-time flag.
        return isException();
    }

    @Override
    protected void appendLog(LogParam... logParams) {
        super.appendLog(logParams);
        for (LogParam p : logParams) {
            // Each comparison lowercases the key, so matching ignores case. A key given twice in
            // one call keeps its last value.
            if (p.key.toLowerCase().equals("filename"))
                fileName = p.value;
            else if (p.key.toLowerCase().equals("playpos")) {
                // Reset to -1 before parsing, so a bad value leaves -1 instead of the previous
                // position; for example, "42" gives 42.
                playPos = -1;
                try {
                    playPos = Integer.parseInt(p.value);
                } catch (Exception e) {
                    // not a number: stays -1
                }
            } else if (p.key.toLowerCase().equals("filelen")) {
                fileLen = -1;
                try {
                    // Integer.parseInt limits the length to the int range, so a value such as
                    // "3000000000" also ends as -1.
                    fileLen = Integer.parseInt(p.value);
                } catch (Exception e) {
                    // not a number: stays -1
                }
            }
        }
    }

    @Override
    public void begin(LogParam... logParams) {
        super.begin(logParams);
    }

    @Override
    public void progress(LogParam... logParams) {
        super.progress(logParams);
    }

    @Override
    public boolean finish(boolean success, LogParam... logParams) {
        super.finish(success, logParams);
        // The superclass result is ignored, and finish always reports true.
        return true;
    }
}

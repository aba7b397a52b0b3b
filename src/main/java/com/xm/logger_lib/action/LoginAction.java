/*
 * Records one login attempt: user, country and server codes and the user id arrive as key/value
 * LogParams, begin and finish stamp the wall-clock start and end, and the collected values can be
 * printed as text, written as a JSON object and rebuilt from that JSON. Each lifecycle call hands
 * its params to the ErrCodeAction superclass first, and then this class picks out the keys it
 * knows. Error counts, per-code percentages, the log text and the exception and out-of-time flags
 * are inherited state that this class only reads and serializes. fromJson reads the same key names
 * that toJson writes.
 */
package com.xm.logger_lib.action;

import com.xm.logger_lib.LogParam;
import com.nordaren.utils.TimeUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginAction extends ErrCodeAction {
    String username = "";
    String countryCode = "";
    String serverCode = "";
    /**
     * Both stamps are System.currentTimeMillis values. They stay 0 until begin and finish run,
     * unless fromJson fills them.
     */
    long beginTime;
    long endTime;
    /**
     * Stays 0 when no userid param arrives or when its value fails to parse.
     */
    long userId = 0;

    @Override
    protected void appendLog(LogParam... logParams) {
        super.appendLog(logParams);
        for (LogParam p : logParams) {
            // Keys match without regard to case, so "UserName" and "username" set the same field.
            // This switch ignores keys not listed here, and a key given twice in one call keeps
            // its last value.
            switch (p.key.toLowerCase()) {
                case "username":
                    username = p.value;
                    break;
                case "countrycode":
                    countryCode = p.value;
                    break;
                case "servercode":
                    serverCode = p.value;
                    break;
                case "userid":
                    try {
                        // The value is parsed as an int and then widened. "12345" gives 12345,
                        // while "abc" or a number past the int range throws and falls back to 0.
                        userId = Integer.valueOf(p.value);
                    } catch (Exception e) {
                        userId = 0;
                    }
                    break;
            }
        }
    }

    @Override
    public void begin(LogParam... logParams) {
        super.begin(logParams);
        beginTime = System.currentTimeMillis();
    }

    @Override
    public void progress(LogParam... logParams) {
        super.progress(logParams);
    }

    @Override
    public boolean finish(boolean success, LogParam... logParams) {
        // The superclass result is discarded, and this method always returns true. The end stamp
        // is taken after the superclass runs, and then the finish params are scanned for the login
        // keys.
        super.finish(success, logParams);
        endTime = System.currentTimeMillis();
        appendLog(logParams);
        return true;
    }

    public String getUsername() {
        return username;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("login action username:").append(username).append("\r\n")
                .append("countryCode: ").append(countryCode).append("\r\n")
                .append("serverCode: ").append(serverCode).append("\r\n")
                .append("endTime: ").append(TimeUtils.formatTime(endTime)).append("\r\n")
                .append("beginTime: ").append(TimeUtils.formatTime(beginTime)).append("\r\n")
                .append("endTimems: ").append(endTime).append("\r\n")
                .append("beginTimems: ").append(beginTime).append("\r\n")
                .append("errtimes: ").append(errTimes).append("\r\n");
        // Adds one line per error code with its stored percent, in whatever order the map's entry
        // set yields.
        for (Map.Entry<Integer, Float> entry : this.errPercents.entrySet()) {
            sb.append("errcode:").append(entry.getKey())
                    .append("--")
                    .append("percent:").append(entry.getValue())
                    .append("\r\n");
        }
        sb.append("log: ").append(getLog()).append("\r\n")
                .append("login res:").append(!exception);
        return sb.toString();
    }

    @Override
    public boolean isAbnormal() {
        // Only the out-of-time flag counts as abnormal here; an exception alone does not make a
        // login abnormal.
        return outOfTime;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jobj = new JSONObject();
        // A failing put is printed and swallowed, so the caller may get a partly filled object
        // instead of an exception.
        try {
            jobj.put("username", username);
            jobj.put("countryCode", countryCode);
            jobj.put("serverCode", serverCode);
            jobj.put("endTimems", endTime);
            jobj.put("beginTimems", beginTime);
            jobj.put("errTimes", errTimes);
            jobj.put("errs", errsToJson());
            jobj.put("exception", exception);
            jobj.put("log", getLog());
            jobj.put("exception", exception);
            jobj.put("isOutofTimeAction", outOfTime);
            jobj.put("userid", userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jobj;
    }

    public static LoginAction fromJson(String jsonString) {
        try {
            // Malformed text throws here and the method returns null. Missing keys fall back to
            // the opt defaults instead: an empty string for text, 0 for numbers and false for
            // flags.
            JSONObject jsonObject = new JSONObject(jsonString);
            LoginAction logOpt = new LoginAction();
            logOpt.username = jsonObject.optString("username");
            logOpt.countryCode = jsonObject.optString("countryCode");
            logOpt.serverCode = jsonObject.optString("serverCode");
            logOpt.beginTime = jsonObject.optLong("beginTimems");
            logOpt.endTime = jsonObject.optLong("endTimems");
            logOpt.errTimes = jsonObject.optInt("errTimes");
            logOpt.username = jsonObject.optString("username");
            JSONArray jsonArray = jsonObject.optJSONArray("errs");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.optJSONObject(i);
                    if (json != null) {
                        // getDouble throws when an entry lacks a numeric percent, which aborts the
                        // whole parse and yields null. An array entry that is not an object is
                        // skipped.
                        logOpt.errPercents.put(
                                json.optInt("errcode"),
                                (float) json.getDouble("percent")
                        );
                    }
                }
            }
            // The stored log text is appended to whatever the new instance's log already holds.
            logOpt.log.append(jsonObject.optString("log"));

            logOpt.exception = jsonObject.optBoolean("exception");
            logOpt.outOfTime = jsonObject.optBoolean("isOutofTimeAction");
            logOpt.userId = jsonObject.optLong("userid");
            return logOpt;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

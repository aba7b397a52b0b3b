/*
 * Tracks one stream session by stamping wall-clock times as named events arrive through appendLog,
 * and derives durations from those stamps. begin sets the reference start, a playsuc event
 * measures how long startup took, only the first decodesuc and drawsuc stamps are kept, and
 * frame-count events are tallied one per param. drawsuc also clears notDrawn, which turns
 * canTimeout off for the rest of the session. finish replaces totalPlayTime with the time elapsed
 * since begin.
 */
package com.xm.logger_lib.action;

import com.xm.logger_lib.LogParam;

public class PlayStatsAction extends ErrCodeAction{
    protected long beginStartTime;
    protected String username = "";
    protected String countryCode = "";
    protected int userId;
    protected int cameraId;
    protected String mac = "";
    protected String name = "";
    protected int iFrameCount;
    protected int pFrameCount;
    protected long startSucTime;
    protected long endStartTime;
    protected long startUseTime;
    protected long firstIFrameUseTime;
    protected long endSucTime;
    protected long totalPlayTime;
    protected long decodeSucTime = 0;
    protected long drawSucTime = 0;
    private boolean notDrawn = true;

    @Override
    public boolean canTimeout() {
        return notDrawn;
    }

    @Override
    protected void appendLog(LogParam... logParams) {
        super.appendLog(logParams);
        for (LogParam p : logParams) {
            // Keys match without regard to case, and keys not listed here are ignored by this
            // switch.
            switch (p.key.toLowerCase()) {
                case "username":
                    username = p.value;
                    break;
                case "countrycode":
                    countryCode = p.value;
                    break;
                case "userid":
                    try {
                        userId = Integer.valueOf(p.value);
                    } catch (Exception e) {
                        userId = 0;
                    }
                    break;
                case "cameraid":
                    try {
                        cameraId = Integer.valueOf(p.value);
                    } catch (Exception e) {
                        cameraId = 0;
                    }
                    break;
                case "mac":
                    mac = p.value;
                    break;
                case "name":
                    name = p.value;
                    break;
                case "playsuc":
                    // Startup time is measured from begin: with begin at 1000 ms and playsuc at
                    // 1350 ms, startUseTime is 350. If begin has not run, beginStartTime is 0 and
                    // the result is the raw clock reading.
                    startSucTime = System.currentTimeMillis();
                    startUseTime = startSucTime - beginStartTime;
                    break;
                case "playstop":
                    endStartTime = System.currentTimeMillis();
                    break;
                case "stopsuc":
                    endSucTime = System.currentTimeMillis();
                    // Measured from the playsuc stamp. finish later overwrites totalPlayTime with
                    // the time since begin.
                    totalPlayTime = endSucTime - startSucTime;
                    break;
                case "decodesuc":
                    // Only the first decodesuc is stamped; later ones leave the value unchanged.
                    if (decodeSucTime == 0)
                        decodeSucTime = System.currentTimeMillis();
                    break;
                case "drawsuc":
                    if (drawSucTime == 0)
                        drawSucTime = System.currentTimeMillis();
                    notDrawn = false;
                    break;
                case "iframecount":
                    // Each param with this key adds one, whatever its value.
                    iFrameCount++;
                    if (iFrameCount == 1) {
                        // Relies on playsuc having been logged first. Otherwise startSucTime is
                        // still 0 and this field holds the raw clock reading.
                        firstIFrameUseTime = System.currentTimeMillis() - startSucTime;
                    }
                    break;
                case "pframecount":
                    pFrameCount++;
                    break;
            }
        }
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getUserId() {
        return userId;
    }

    public int getCameraId() {
        return cameraId;
    }

    public String getMac() {
        return mac;
    }

    public int getIFrameCount() {
        return iFrameCount;
    }

    public int getPFrameCount() {
        return pFrameCount;
    }

    public long getFirstIFrameUseTime() {
        return firstIFrameUseTime;
    }

    public long getTotalPlayTime() {
        return totalPlayTime;
    }

    public long getStartSucTime() {
        return startSucTime;
    }

    public long getStartUseTime() {
        return startUseTime;
    }

    @Override
    public void begin(LogParam... logParams) {
        super.begin(logParams);
        beginStartTime = System.currentTimeMillis();
    }

    @Override
    public boolean finish(boolean success, LogParam... logParams) {
        super.finish(success, logParams);
        // Computed after the superclass call, so this value replaces any value set by a stopsuc
        // event. The method returns true whatever the superclass returned.
        totalPlayTime = System.currentTimeMillis() - beginStartTime;
        return true;
    }
}

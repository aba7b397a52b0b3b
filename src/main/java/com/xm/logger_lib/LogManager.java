/*
 * Keeps at most one running action per log type in a static map, feeds it the begin, progress and
 * finish parameters, and hands finished or timed-out actions to every registered appender, with a
 * logcat appender added first. startLog also queues a timeout entry and starts a repeating timer.
 * On each tick the timer ages every entry, and after 15 ticks it marks the action out of time and
 * reports it. finishLog reports the action and drops both the action and its entry, but only when
 * the action's finish returns true. runningLock guards the map, timeoutLock guards the entry list,
 * and the log methods catch and print exceptions instead of throwing them.
 */
package com.xm.logger_lib;

import com.xm.logger_lib.appender.Appender;
import com.xm.logger_lib.appender.LogcatAppender;
import com.xm.logger_lib.action.Action;
import com.xm.logger_lib.action.BindAction;
import com.xm.logger_lib.action.InitAction;
import com.xm.logger_lib.action.LoginAction;
import com.xm.logger_lib.action.PlaybackAction;
import com.xm.logger_lib.action.RealPlayAction;
import com.nordaren.utils.Logger2;
import com.nordaren.utils.timer.RepeatTimer;

import java.util.ArrayList;
import java.util.HashMap;

public class LogManager {
    private static  ArrayList<Appender> appenders=new ArrayList<Appender>();
    /**
     * Keyed by type, so a new createLog for a type replaces the earlier action, and the earlier
     * one is dropped without being reported to appenders.
     */
    private static HashMap<LogType,Action> runningActions=new HashMap<LogType,Action>();
    private static final Object runningLock=new Object();

    private static RepeatTimer timeoutTimer;
    /**
     * Pending timeout checks, at most one per type. startLog adds to this list, and the timer tick
     * and finishLog remove from it.
     */
    private static ArrayList<OutOfTimeEntry> timeoutEntries;
    private static final Object timeoutLock;


    static {
        appenders.add(new LogcatAppender());

        // 每秒检查一次，累计15次仍未结束的Action标记为超时
        timeoutTimer = new RepeatTimer(true) {
            // Runs only after startLog has started the timer, which is after class initialisation,
            // so timeoutEntries and timeoutLock are already set even though they are assigned
            // below the timer.
            @Override
            public void onTick() {
                try {
                    synchronized (timeoutLock) {
                        for (int i = 0; i < timeoutEntries.size(); i++) {
                            OutOfTimeEntry entry = timeoutEntries.get(i);
                            entry.ticks++;

                            // An action that cannot time out is dropped on its first tick; the i--
                            // keeps the loop on the element that moved into slot i.
                            if (!entry.action.canTimeout()) {
                                timeoutEntries.remove(i);
                                i--;
                                continue;
                            }

                            // Example: an entry added with ticks 0 is skipped on ticks 1 to 14 and
                            // handled on the 15th tick, about 15 seconds after startLog.
                            if (entry.ticks < 15)
                                continue;

                            Logger2.log("LoginDetect","-----logOutOfTimeAction----- "+entry.hashCode()+" "+timeoutEntries.size());

                            // This reports the action but leaves it in runningActions, so a later
                            // finishLog can still finish it and report it a second time.
                            markOutOfTime(entry.type, entry.action);

                            timeoutEntries.remove(i);
                            i--;
                        }
                        // The timer stops once no entries remain; the next startLog starts it
                        // again.
                        if (timeoutEntries.size() == 0) {
                            stopIfStarted();

                            Logger2.log("DetectTimer","-----stopIfStarted-----");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        timeoutEntries = new ArrayList<OutOfTimeEntry>();
        timeoutLock = new Object();
    }

    public static  void addAppender(Appender appender){
        appenders.add(appender);
    }

    private static void markOutOfTime(LogType type, Action action){
        if(action!=null) {
            try {
                action.markOutOfTime();
                notifyAppenders(type, action);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void startLog(LogType type,LogParam... params){
        try {
            // createLog installs a fresh action first, so the entry added below watches the new
            // instance and not an earlier one.
            createLog(type, params);
            Action action;
            synchronized(runningLock) {
                action = runningActions.get(type);
            }
            if (action != null){
                synchronized (timeoutLock) {
                    int i=0;
                    // Drops any older entry for this type; the i-- and i++ together re-examine the
                    // same index after a removal.
                    while (i<timeoutEntries.size()){
                        OutOfTimeEntry e=timeoutEntries.get(i);
                        if(e.type==type){
                            timeoutEntries.remove(i);
                            i--;
                        }
                        i++;
                    }

                    OutOfTimeEntry entry = new OutOfTimeEntry(type, action);
                    Logger2.log("LoginDetect","-----logOutOfTimeAction--begin--- "+entry.hashCode());
                    timeoutEntries.add(entry);
                    if (!timeoutTimer.isRunning()) {
                        timeoutTimer.start(1000L, true);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Creates and begins an action without timeout tracking. CloudPlayback has no case, so nothing
     * is created and the later calls for that type do nothing.
     */
    public static void createLog(LogType type,LogParam... params){
        try {
            synchronized (runningLock) {
                switch (type) {
                    case Login:
                        runningActions.put(type, new LoginAction());
                        break;
                    case Realplay:
                        runningActions.put(type, new RealPlayAction());
                        break;
                    case Playback:
                        runningActions.put(type, new PlaybackAction());
                        break;
                    case AddDev:
                        runningActions.put(type, new BindAction());
                        break;
                    case Init:
                        runningActions.put(type, new InitAction());
                        break;
                    default:
                        break;
                }
            }
            Action action;
            synchronized(runningLock) {
                action = runningActions.get(type);
            }
            // begin runs outside runningLock, so the action's own work does not hold the map lock.
            if (action != null)
                action.begin(params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no action is running for the type.
     */
    public static void updateLog(LogType type,LogParam... params){
        try {
            Action action;synchronized(runningLock) {
                action = runningActions.get(type);
            }
            if (action != null)
                action.progress(params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // The name the playback controller uses for updateLog.
    public static void record(LogType type,LogParam... params){
        updateLog(type, params);
    }

    private static void notifyAppenders(LogType label,Action action){
        try {
            synchronized (appenders) {
                for (Appender appender : appenders) {
                    appender.append(label, action);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * If finish returns false, the action stays running and keeps its timeout entry, so the timer
     * may still mark it out of time later.
     */
    public static void finishLog(LogType type,boolean error,LogParam... params){
        Logger2.log("LoginDetect","-----logOutOfTimeAction--logFinish--- "+type);
        try {
            Action action;
            synchronized(runningLock) {
                action = runningActions.get(type);
            }
            if (action!=null) {
                if (action.finish(error,params)) {
                    notifyAppenders(type, action);
                    synchronized (runningLock) {
                        runningActions.remove(type);
                    }
                    synchronized (timeoutLock) {
                        int i = 0;
                        while (i < timeoutEntries.size()) {
                            OutOfTimeEntry entry = timeoutEntries.get(i);
                            // Matches by identity and removes at most one entry.
                            if (entry.action == action) {
                                timeoutEntries.remove(entry);
                                break;
                            }
                            i++;
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * ticks counts the timer ticks since the entry was queued.
     */
    public static class OutOfTimeEntry{
        OutOfTimeEntry(LogType type,Action action){
            this.type=type;
            this.action=action;
            this.ticks=0;
        }
        LogType type;
        Action action;
        int ticks;
    }


}

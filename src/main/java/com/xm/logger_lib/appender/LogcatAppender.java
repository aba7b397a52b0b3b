/*
 * Prints reported actions to Logger2 under the tag "LogcatAppender", casting each action to the
 * class that matches its type; Login also prints its JSON. AddDev and CloudPlayback are ignored.
 * If an action's class does not match its type, the cast throws and LogManager.notifyAppenders
 * catches the exception.
 */
package com.xm.logger_lib.appender;

import com.xm.logger_lib.LogType;
import com.xm.logger_lib.action.Action;
import com.xm.logger_lib.action.InitAction;
import com.xm.logger_lib.action.LoginAction;
import com.xm.logger_lib.action.PlaybackAction;
import com.xm.logger_lib.action.RealPlayAction;
import com.nordaren.utils.Logger2;

import org.json.JSONObject;

public class LogcatAppender implements Appender {
    @Override
    public void append(LogType type, Action action) {

        if (type == LogType.Login) {
            LoginAction a = (LoginAction) action;
            JSONObject json = a.toJson();

            Logger2.log("LogcatAppender", a.toString() + "  json " + json.toString());
        } else if (type == LogType.Realplay) {
            RealPlayAction a = (RealPlayAction) action;
            Logger2.log("LogcatAppender", a.toString());
        } else if (type == LogType.Playback) {
            PlaybackAction a = (PlaybackAction) action;

            Logger2.log("LogcatAppender", a.toString());
        } else if (type == LogType.Init) {
            InitAction a = (InitAction) action;

            Logger2.log("LogcatAppender", a.toString());
        }
    }
}

/*
 * Writes debug messages through an SLF4J logger, each prefixed with a caller location read from
 * the current thread's stack. Nothing is written while logger is null.
 */
package com.nordaren.core.util.log;

import com.nordaren.utils.StringUtil;

import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;

public class LogUtil {

    private static Logger logger;
    private static boolean enabled;

    public static void debug(String msg){
        if (logger != null) {
            String caller = getCaller();
            logger.debug(caller+msg);
        }
    }

    /**
     * The caller prefix is joined onto msg before it reaches SLF4J, so args still fill the {}
     * placeholders in msg.
     */
    public static void debug(String msg, Object... args) {
        if (logger != null) {
            String caller = getCaller();
            logger.debug(caller+msg, args);
        }
    }

    /**
     * Returns an empty string when the stack has five or fewer frames.
     */
    public static String getCaller() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // skip the frames of the thread and of this logger
        return stackTrace!=null&&stackTrace.length>5 ? formatCaller(stackTrace[4]):"";
    }
    private static String formatCaller(StackTraceElement element) {
        if (element==null) {
            return "";
        }
        String simpleName="";
        List<String> arr = StringUtil.split(element.getClassName(), '.');
        if (arr!=null && arr.size()!=0) {
            simpleName = arr.get(arr.size() - 1);
        }
        return String.format(Locale.CHINA, "[%s %s::%s %d],",
                element.getFileName(),
                simpleName,
                element.getMethodName(),
                element.getLineNumber());
    }
}

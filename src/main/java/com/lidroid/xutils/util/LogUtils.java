/*
 * Writes error logs tagged with the calling class, method and line. Each call checks allowE, takes
 * the caller's frame from OtherUtils, formats the tag with the optional customTagPrefix, and sends
 * the message to customLogger when one is set, otherwise to android.util.Log. The frame index used
 * assumes e is called directly by the code whose location belongs in the tag.
 */
package com.lidroid.xutils.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {

	/**
	 * Prefix joined to every tag with a colon; an empty value leaves the tag as built from the
	 * stack frame.
	 */
	public static String customTagPrefix = "";
	public static boolean allowD = true;
	public static boolean allowE = true;
	public static boolean allowI = true;
	public static boolean allowV = true;
	public static boolean allowW = true;
	public static boolean allowWtf = true;

	/**
	 * Null by default, so output goes to android.util.Log until a logger is assigned.
	 */
	public static CustomLogger customLogger;

	/**
	 * 构造Tag，用类名+方法+所在行号
	 */
	private static String generateTag(StackTraceElement element) {
		String tag = element.getClassName();
		// lastIndexOf gives -1 for a class with no package, so the +1 keeps the whole name;
		// otherwise only the part after the last dot stays, and a nested class keeps its
		// Outer$Inner form.
		tag = tag.substring(tag.lastIndexOf(".") + 1);
		tag = String.format("%s.%s(L:%d)", tag, element.getMethodName(), element.getLineNumber());

		if (!TextUtils.isEmpty(LogUtils.customTagPrefix)) {
			tag = LogUtils.customTagPrefix + ":" + tag;
		}
		return tag;
	}

	public static void e(String msg, Throwable e) {
		// Only allowE gates this error path; the other flags are not read here.
		if (!allowE) return;

		String tag = generateTag(OtherUtils.getCallerStackTraceElement());
		// Read once into a local so a concurrent reset of customLogger cannot cause a null call
		// between the check and the use.
		CustomLogger handler = LogUtils.customLogger;
		if (handler != null) {
			handler.e(tag, msg, e);
		} else {
			Log.e(tag, msg, e);
		}
	}

	/** Receives log output instead of android.util.Log when set. */
	public interface CustomLogger {
		void e(String tag, String msg, Throwable e);
	}
}

package com.lidroid.xutils.a;

import android.text.TextUtils;
import android.util.Log;

public class b_2 {

	/**
	 * Prefix joined to every tag with a colon; an empty value leaves the tag as built from the
	 * stack frame.
	 */
	public static String a = "";
	public static boolean b = true;
	public static boolean c = true;
	public static boolean d = true;
	public static boolean e = true;
	public static boolean f = true;
	public static boolean g = true;

	public static a_2 h;

	/**
	 * 构造Tag，用类名+方法+所在行号
	 */
	private static String a(StackTraceElement element) {
		String tag = element.getClassName();
		tag = tag.substring(tag.lastIndexOf(".") + 1);
		tag = String.format("%s.%s(L:%d)", tag, element.getMethodName(), element.getLineNumber());

		if (!TextUtils.isEmpty(b_2.a)) {
			tag = b_2.a + ":" + tag;
		}
		return tag;
	}

	public static void a(String msg, Throwable e) {
		// Only flag c gates this error path; the other flags are not read here.
		if (!c) return;

		String tag = a(c_2.a());
		// Read once into a local so a concurrent reset of h cannot cause a null call between the
		// check and the use.
		a_2 handler = b_2.h;
		if (handler != null) {
			handler.a(tag, msg, e);
		} else {
			Log.e(tag, msg, e);
		}
	}

	/** Receives log output instead of android.util.Log when set. */
	public interface a_2 {
		void a(String tag, String msg, Throwable e);
	}
}

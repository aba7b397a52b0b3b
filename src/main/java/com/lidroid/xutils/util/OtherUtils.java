/*
 * Finds the stack frame of whoever called the logging method, for LogUtils to build its tag from.
 */
package com.lidroid.xutils.util;

public class OtherUtils {

	/** Stack element four frames up in the current thread's trace. */
	public static StackTraceElement getCallerStackTraceElement() {
		// Index 4 skips getStackTrace, this method, LogUtils.e(String, Throwable) and lands on its
		// caller; adding a wrapper layer shifts this.
		return Thread.currentThread().getStackTrace()[4];
	}
}

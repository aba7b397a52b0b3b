package com.lidroid.xutils.a;

public class c_2 {

	/** Stack element four frames up in the current thread's trace. */
	public static StackTraceElement a() {
		// Index 4 skips getStackTrace, this method, b_2.a(String, Throwable) and lands on its
		// caller; adding a wrapper layer shifts this.
		return Thread.currentThread().getStackTrace()[4];
	}
}

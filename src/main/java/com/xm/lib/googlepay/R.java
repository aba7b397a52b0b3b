package com.xm.lib.googlepay;

public final class R {
    private R() {}

    public static final class string {
        public static final int app_name=2131624061;
        private string() {}
    }
}

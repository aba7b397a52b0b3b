package com.pelrelio.webstub;

/**
 * Part of the web-service stand-in (see WebStub): compares dotted version numbers part by part,
 * as numbers where both parts are numbers ("1.10" is newer than "1.9"), else as text; a missing
 * part counts as 0 ("1.0" equals "1"), and a missing version as "0".
 */
final class Versions {
    private Versions() {
    }

    /** Negative, zero or positive as a is older than, the same as or newer than b. */
    static int compare(String a, String b) {
        String[] x = (a == null || a.trim().isEmpty() ? "0" : a.trim()).split("\\.");
        String[] y = (b == null || b.trim().isEmpty() ? "0" : b.trim()).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(p), Long.parseLong(q));
            } catch (NumberFormatException e) {
                c = p.compareTo(q);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}

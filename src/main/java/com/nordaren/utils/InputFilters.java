package com.nordaren.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.nio.charset.Charset;

/**
 * Input filters of the text fields. Each one rewrites what is typed or pasted and leaves the
 * text already in the field alone.
 */
public class InputFilters {

    /**
     * Keeps only the characters listed in digits (as android:digits does).
     */
    public static class DigitsFilter implements InputFilter {
        private final String digits;

        public DigitsFilter(String digits) {
            this.digits = digits;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (digits.indexOf(c) >= 0) {
                    kept.append(c);
                }
            }
            return kept.length() == end - start ? null : kept;
        }
    }

    /**
     * Caps the field at maxBytes bytes of UTF-8, as the device stores names and passwords:
     * input is cut to the whole characters that still fit.
     */
    public static class MaxLengthFilter implements InputFilter {
        private static final Charset UTF8 = Charset.forName("UTF-8");
        private final int maxBytes;

        public MaxLengthFilter(int maxBytes) {
            this.maxBytes = maxBytes;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String rest = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
            int room = maxBytes - rest.getBytes(UTF8).length;
            String in = source.subSequence(start, end).toString();
            if (in.getBytes(UTF8).length <= room) {
                return null;
            }
            int i = 0;
            while (i < in.length()) {
                int next = i + Character.charCount(in.codePointAt(i));
                if (in.substring(0, next).getBytes(UTF8).length > room) {
                    break;
                }
                i = next;
            }
            return in.substring(0, i);
        }
    }

    /**
     * Drops the symbols a device name may not hold.
     */
    public static class NameInputFilter implements InputFilter {
        private static final String NOT_ALLOWED = "~`!@#$%^&*()_+=-?<>,.;:'\"\n\t|\\/[]{}";

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (NOT_ALLOWED.indexOf(c) < 0) {
                    kept.append(c);
                }
            }
            return kept.length() == end - start ? null : kept;
        }
    }
}

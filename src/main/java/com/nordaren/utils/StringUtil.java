package com.nordaren.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * String checks and small conversions. All of them take null: a null string is empty, matches
 * nothing and contains nothing.
 */
public class StringUtil {

    /**
     * Passwords: 6 to 18 letters or digits.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,18}$");

    /**
     * Anything outside letters, digits, '_' and '-'.
     */
    private static final Pattern SPECIAL_CHAR = Pattern.compile("[^A-Za-z0-9_\\-]");

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    public static boolean isNotBlank(String s) {
        // trim drops characters up to ' ', so a string of only spaces or tabs counts as blank.
        return s != null && s.trim().length() > 0;
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean contains(String s, String part) {
        return s != null && part != null && s.contains(part);
    }

    public static boolean endsWith(String s, String suffix) {
        return s != null && suffix != null && s.endsWith(suffix);
    }

    /**
     * True if the regex is found in s; the media type patterns are given as regexes.
     */
    public static boolean isMatch(String s, String regex) {
        // find, not matches: isMatch("abc", "b") is true. The regex is compiled on every call, and
        // a malformed one throws PatternSyntaxException.
        return s != null && regex != null && Pattern.compile(regex).matcher(s).find();
    }

    public static boolean matchesType(String s, String regex) {
        return isMatch(s, regex);
    }

    public static boolean matchesAny(String s, String regex) {
        return isMatch(s, regex);
    }

    /**
     * s with every match of regex removed.
     */
    public static String removeMatches(String s, String regex) {
        return s == null ? null : s.replaceAll(regex, "");
    }

    public static String filter(String s, String regex) {
        return removeMatches(s, regex);
    }

    public static boolean isValidPassword(String psw) {
        // The whole string must match: "abc12" (5 characters) is false, and "abc123" is true.
        return psw != null && PASSWORD.matcher(psw).matches();
    }

    public static boolean isPswFormatValid(String psw) {
        return isValidPassword(psw);
    }

    /**
     * A name is valid when it holds something besides blanks.
     */
    public static boolean isValidName(String name) {
        return isNotBlank(name);
    }

    /**
     * An SSID is valid when it holds something besides blanks.
     */
    public static boolean isValid(String ssid) {
        return isNotBlank(ssid);
    }

    public static boolean containsSpecialChar(String s) {
        // "a b" is true because of the space; "a_b-1" is false.
        return s != null && SPECIAL_CHAR.matcher(s).find();
    }

    public static boolean exists(String path) {
        // An empty path returns false without touching the file system.
        return isNotEmpty(path) && new File(path).exists();
    }

    /**
     * Field {@code index} (from 0) of an underscore-separated name, or null when it has fewer
     * fields.
     */
    public static String getField(String name, int index) {
        if (name == null) {
            return null;
        }
        // String.split drops trailing empty fields: "a__b" gives a, "", b, but "a_b__" gives only
        // 2 fields. index must not be negative.
        String[] fields = name.split("_");
        return index < fields.length ? fields[index] : null;
    }

    public static String extract(String name, int index) {
        return getField(name, index);
    }

    /**
     * An account shown to other users: a mail address keeps its first and last character before
     * the '@', a phone number its first 3 and last 4 digits; the rest becomes '*'.
     */
    public static String formatAccount(String account) {
        if (account == null) {
            return null;
        }
        int at = account.indexOf('@');
        if (at > 0) {
            String name = account.substring(0, at);
            if (name.length() <= 2) {
                return account;
            }
            return name.charAt(0) + stars(name.length() - 2) + name.charAt(name.length() - 1) + account.substring(at);
        }
        // Any other text longer than 7 characters is masked, whether or not it is digits. Example:
        // "13812345678" becomes "138****5678".
        if (account.length() > 7) {
            return account.substring(0, 3) + stars(account.length() - 7) + account.substring(account.length() - 4);
        }
        return account;
    }

    /**
     * n of 0 or less gives "".
     */
    private static String stars(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append('*');
        }
        return sb.toString();
    }

    /**
     * The parts of s between separators; empty parts are kept.
     */
    public static List<String> split(String s, char separator) {
        // Unlike String.split, empty parts are kept: "a,,b" gives a, "", b. "a," gives a, "", and
        // "" gives one empty part.
        List<String> parts = new ArrayList<String>();
        if (s == null) {
            return parts;
        }
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == separator) {
                parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(s.substring(start));
        return parts;
    }
}

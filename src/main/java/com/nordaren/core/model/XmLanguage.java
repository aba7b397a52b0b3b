/*
 * Device language ids are non-contiguous integers. Two arrays list supported subsets, and a map
 * turns two-letter language codes into ids. An instance holds a single chosen id.
 */
package com.nordaren.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备语言类
 */
public class XmLanguage {
    public static final int ENGLISH = 0;
    public static final int CHINESE_S = 1;
    public static final int SPANISH = 4;
    public static final int JAPANESE = 5;
    public static final int FRENCH = 7;
    public static final int GERMAN = 8;
    public static final int PORTUGAL = 9;
    public static final int KOREAN = 16;

    /**
     * The first list has four ids; the second covers all eight constants.
     */
    public static final int[] SupportLangType = {ENGLISH, CHINESE_S, JAPANESE, PORTUGAL};
    public static final int[] SupportLangType2 = {ENGLISH, CHINESE_S, SPANISH, JAPANESE, FRENCH, GERMAN, PORTUGAL, KOREAN};

    /**
     * Built by an anonymous HashMap subclass with an instance initializer. For example, "ja" gives
     * 5, while a code not listed gives null, which throws NullPointerException if unboxed to int.
     */
    public static final Map<String, Integer> MAP_LAN_CODE_TO_TYPE = new HashMap<String, Integer>() {
        {
            put("en", ENGLISH);
            put("zh", CHINESE_S);
            put("es", SPANISH);
            put("ja", JAPANESE);
            put("fr", FRENCH);
            put("de", GERMAN);
            put("pt", PORTUGAL);
            put("ko", KOREAN);
        }
    };

    /**
     * Left at 0 by the no-argument constructor, which equals ENGLISH.
     */
    private int langType;

    public XmLanguage() {
    }

    public XmLanguage(int langType) {
        this.langType = langType;
    }

    public int getLangType() {
        return langType;
    }

    public void setLangType(int langType) {
        this.langType = langType;
    }
}

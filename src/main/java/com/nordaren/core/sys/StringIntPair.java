/*
 * Mutable holder pairing a string name with an int count through public fields.
 */
package com.nordaren.core.sys;

public class StringIntPair {
    public String name;
    public int count;
    public StringIntPair() {
    }

    public StringIntPair(String name, int count) {
        this.name = name;
        this.count = count;
    }
}

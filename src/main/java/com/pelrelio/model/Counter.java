/*
 * Holds a count that starts at 1 and a label; only the count is readable here.
 */
package com.pelrelio.model;

public class Counter {

    int count = 1;
    String label = "";

    public int getCount() {
        return count;
    }
}

/*
 * Callback a host implements to receive a picked time and its type.
 */
package com.pelrelio.widget;

public interface TimeSelectListener {
    void onTimeSelected(int type , int time);
}

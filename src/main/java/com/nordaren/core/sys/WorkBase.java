/*
 * Component base that keeps an integer type given at construction.
 */
package com.nordaren.core.sys;

public class WorkBase extends SdkComponentBase {
    protected int type;

    protected WorkBase(int type) {
        this.type = type;
    }
}

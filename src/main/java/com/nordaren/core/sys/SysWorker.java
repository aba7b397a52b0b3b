package com.nordaren.core.sys;

/**
 * One bind or search job of a binder manager.
 */
public interface SysWorker {
    /**
     * ApWorker returns true from every method here.
     */
    boolean start();

    boolean enable();

    boolean disable();

    boolean stop();

    boolean isReady();
}

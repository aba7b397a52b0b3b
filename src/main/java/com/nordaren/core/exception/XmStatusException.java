/*
 * Checked exception that carries only a message string.
 */
package com.nordaren.core.exception;

public class XmStatusException extends Exception {

    public XmStatusException(String msg) {
        super(msg);
    }
}

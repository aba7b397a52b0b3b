/*
 * Checked exception that carries only a message string.
 */
package com.nordaren.core.exception;

public class XmMessageException extends Exception {

    public XmMessageException(String msg) {
        super(msg);
    }
}

/*
 * Checked exception that carries only a message string.
 */
package com.nordaren.core.exception;

public class XmErrorException extends Exception {

    public XmErrorException(String msg) {
        super(msg);
    }
}

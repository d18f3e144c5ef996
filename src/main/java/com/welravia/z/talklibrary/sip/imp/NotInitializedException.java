/*
 * Checked exception that carries only a message and, optionally, the underlying cause; callers
 * must declare or catch it.
 */
package com.welravia.z.talklibrary.sip.imp;

public class NotInitializedException extends Exception {

    private static final long serialVersionUID = 8276497401862424419L;

    public NotInitializedException(String message) {
        super(message);
    }

    public NotInitializedException(String message, Throwable cause) {
        super(message, cause);
    }

}

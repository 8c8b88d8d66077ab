/*
 * Checked exception carrying an integer error code. The code is also prefixed to the message.
 */
package com.meltevo.kgsp.core.exception;

/**
 * Exception of the core library, carrying one of the error codes in {@link KcErrors}.
 */
public class KcException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorNo;

    public KcException(int errorNo) {
        this(errorNo, null, null);
    }

    public KcException(int errorNo, String message) {
        this(errorNo, message, null);
    }

    public KcException(int errorNo, Throwable cause) {
        this(errorNo, null, cause);
    }

    public KcException(int errorNo, String message, Throwable cause) {
        // With errorNo 5, the message "bad" becomes "error 5: bad", and a null message becomes
        // "error 5".
        super(message == null ? "error " + errorNo : "error " + errorNo + ": " + message, cause);
        this.errorNo = errorNo;
    }

    public int getErrorNo() {
        return errorNo;
    }
}

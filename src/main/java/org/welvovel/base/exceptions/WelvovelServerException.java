package org.welvovel.base.exceptions;

public class WelvovelServerException extends Exception {
    public WelvovelServerException(String message) {
        super(message);
    }

    public WelvovelServerException(Throwable cause) {
        super(cause);
    }

    // The wrapped cause, or this exception when it wraps none
    public Throwable getThrowable() {
        return getCause() == null ? this : getCause();
    }
}

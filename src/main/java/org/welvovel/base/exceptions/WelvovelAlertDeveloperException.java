/*
 * Unchecked exception for faults in the program itself rather than in a request; its four
 * constructors pass message and cause straight to RuntimeException.
 */
package org.welvovel.base.exceptions;

/**
 * A state that only a programming error can reach.
 */
public class WelvovelAlertDeveloperException extends RuntimeException {
    public WelvovelAlertDeveloperException() {
        super();
    }

    public WelvovelAlertDeveloperException(String message) {
        super(message);
    }

    public WelvovelAlertDeveloperException(Throwable cause) {
        super(cause);
    }

    public WelvovelAlertDeveloperException(String message, Throwable cause) {
        super(message, cause);
    }
}

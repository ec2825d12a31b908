/*
 * Unchecked exception with the fixed message "Not implemented", thrown by the models' patch
 * methods.
 */
package org.welvovel.base.exceptions;

public class WelvovelNotImplementedException extends RuntimeException {
    public WelvovelNotImplementedException() {
        super("Not implemented");
    }
}

/*
 * Signals a field that a table's metadata or validator does not know.
 */
package org.welvovel.sdk.base;

public class MetaDataException extends Exception {
    public MetaDataException(String message) {
        super(message);
    }
}

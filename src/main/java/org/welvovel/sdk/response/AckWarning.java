/*
 * Catalogue of request warnings, held as MessageFormat templates that AckResolver.addWarning fills
 * and codes by constant name.
 */
package org.welvovel.sdk.response;

public enum AckWarning {
    ID_MISSING_BUT_INFERRED("The ID was missing and was taken to be {0} (for ''{1}'')"),
    NOTHING_TO_DELETE("{1} {0} does not exist: nothing to delete{2}"),
    /**
     * {1} follows the clause directly, so any extra text must bring its own separator.
     */
    TRANSIENT_PROPERTY_IGNORED("''{0}'' is set by the server: the value given was ignored{1}")
    ;

    private final String message;

    AckWarning(String message) {
        this.message = message;
    }

    // A MessageFormat template whose {0}, {1}... take the strings given to AckResolver.addWarning
    public String getMessage() {
        return message;
    }
}

/*
 * Catalogue of request errors, each holding a MessageFormat template. AckResolver fills the
 * numbered placeholders from its string arguments and records the constant's name as the code, so
 * renaming a constant changes the code clients see. The doubled single quotes print as one quote,
 * because in MessageFormat a lone quote starts an unformatted section.
 */
package org.welvovel.sdk.response;

public enum AckError {
    DUPLICATE_IDS_IN_LIST("{1} {0} appears more than once in the list, at positions {2}"),
    ID_NOT_EXPECTED("An ID is not expected when creating an object (for ''{1}'' : {0})"),
    INVALID_ENTRIES("''{0}'' is not a valid number of entries"),
    INVALID_FIELD("''{0}'' is not a field of {1}"),
    INVALID_FILTER("Invalid filters: {0}"),
    INVALID_ID("''{0}'' is not a valid ID"),
    INVALID_PAGE("''{0}'' is not a valid page"),
    INVALID_SORT("''{0}'' is not a valid sort: use field, field:asc or field:desc"),
    JSON_NULL_NOT_ALLOWED("''{0}'' ({1}) must not be null"),
    JSON_NULL_NOT_ALLOWED_CONDITIONAL("''{0}'' ({3}) is required when ''{1}'' is {2}"),
    JSON_NULL_NOT_ALLOWED_FOR_LIST("''{0}'' must be a list, not null"),
    JSON_NULL_REQUIRED_CONDITIONAL("''{0}'' must be null when ''{1}'' is not {2} (it is {3})"),
    OBJECT_ALREADY_EXISTS("{1} already exists for the parent {0} (for ''{2}'')"),
    OBJECT_HAS_DEPENDENTS("{1} {0} cannot be removed while these depend on it: {2}"),
    /**
     * {2} follows "found" with no space between them, so any extra text passed in must bring its
     * own leading separator.
     */
    OBJECT_NOT_FOUND("{1} {0} was not found{2}"),
    OBJECT_REQUIRES_ID("{1} requires a valid ID to be updated, given: {0}"),
    PARENT_CHILD_ID_MISMATCH("The parent ID {0} of ''{2}'' does not match ''{3}'' : {1}"),
    PARENT_ID_MISSING("A valid parent ID is required (for ''{1}'' : {0})"),
    PARENT_ID_NOT_EXPECTED("A parent ID is not expected inside its parent (for ''{1}'' : {0})"),
    PARENT_IDS_MUST_MATCH("The items of ''{1}'' must share one parent ID, found: {0}"),
    PARENT_NOT_FOUND("{1} {0} was not found (for ''{2}'')"),
    STRING_TOO_LONG("''{0}'' is longer than {1} characters")
    ;

    private final String message;

    AckError(String message) {
        this.message = message;
    }

    // A MessageFormat template whose {0}, {1}... take the strings given to AckResolver.addError
    public String getMessage() {
        return message;
    }
}

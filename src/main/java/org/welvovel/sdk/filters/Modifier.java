/*
 * Comparison a filter applies; GetRequest reads a second value only for BETWEEN and
 * BETWEEN_OR_EQUAL.
 */
package org.welvovel.sdk.filters;

public enum Modifier {
    EQUALS,
    NOT_EQUALS,
    GREATER,
    GREATER_OR_EQUAL,
    LESS,
    LESS_OR_EQUAL,
    BETWEEN,
    BETWEEN_OR_EQUAL,
    CONTAINS,
    STARTS_WITH,
    ENDS_WITH,
    NOT_CONTAINS,
    NOT_STARTS_WITH,
    NOT_ENDS_WITH
    ;
}

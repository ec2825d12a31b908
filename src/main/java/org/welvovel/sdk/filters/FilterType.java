/*
 * Value kinds a filter compares, derived from each column's DataType.
 */
package org.welvovel.sdk.filters;

public enum FilterType {
    BOOLEAN,
    DATE,
    DATETIME,
    DECIMAL,
    ENUM,
    INTEGER,
    INTEGER_BIG,
    INTEGER_SMALL,
    INTEGER_TINY,
    TEXT,
    TEXT_LONG,
    VARCHAR
    ;
}

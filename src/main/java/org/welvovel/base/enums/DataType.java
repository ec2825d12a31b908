/*
 * Names the column and field kinds that metadata, DAOs and validators use to pick how a value is
 * bound or checked.
 */
package org.welvovel.base.enums;

public enum DataType {
    BOOLEAN,
    DATE,
    DATETIME,
    DATETIME_INSERT,
    DATETIME_UPDATE,
    DECIMAL,
    ENUM,
    ENUM_CUSTOM,
    ENUM_SYSTEM,
    INT,
    INT_AUTO,
    INT_BIG,
    INT_SMALL,
    INT_TINY,
    OBJECT,
    OBJECT_LINK,
    OBJECT_LIST,
    TEXT,
    TEXT_LONG,
    VARCHAR
    ;
}

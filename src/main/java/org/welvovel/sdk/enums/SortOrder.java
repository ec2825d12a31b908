/*
 * Sort directions, where getName gives the lowercase token a sort query accepts after the colon.
 */
package org.welvovel.sdk.enums;

public enum SortOrder {
    ASC("asc"),
    DESC("desc")
    ;

    private final String name;

    SortOrder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

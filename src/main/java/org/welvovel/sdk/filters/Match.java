/*
 * Combination rule for filters within a group, and for the groups themselves.
 */
package org.welvovel.sdk.filters;

public enum Match {
    ALL,
    ANY
    ;
}

/*
 * Kinds of cached lookup; each value forms the first part of a DbCache key.
 */
package org.welvovel.api.cache;

public enum CacheType {
    DEPENDENTS,
    EXISTS,
    PARENT_ID,
    SIBLINGS
    ;
}

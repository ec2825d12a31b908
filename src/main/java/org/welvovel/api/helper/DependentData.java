/*
 * Holds two maps from table name to id set, attached and detached; the getters return the live
 * maps, so callers fill them in place.
 */
package org.welvovel.api.helper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class DependentData {
    public Map<String, Set<Integer>> getAttached() {
        return attached;
    }

    public Map<String, Set<Integer>> getDetached() {
        return detached;
    }

    Map<String, Set<Integer>> attached = new HashMap<>();
    Map<String, Set<Integer>> detached = new HashMap<>();
}

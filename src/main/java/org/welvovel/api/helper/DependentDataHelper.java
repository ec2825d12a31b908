/*
 * Groups dependent tables and their ids by the depth ResourceData reports for each table,
 * returning a map from depth to (table, ids) pairs.
 */
package org.welvovel.api.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.welvovel.base.helper.Pair;
import org.welvovel.sdk.base.ResourceData;

public final class DependentDataHelper {
    public static final Map<Integer, List<Pair<String, Set<Integer>>>> extractDeletionOperations(
            Map<String, Set<Integer>> dependents,
            ResourceData resourceData
    ) {
        // Groups the dependent tables (and their IDs) by their depth in the resource hierarchy
        Map<Integer, List<Pair<String, Set<Integer>>>> deleteOperations = new HashMap<>();

        // A null map yields an empty result rather than an exception.
        if (dependents != null) {
            for(Map.Entry<String, Set<Integer>> dependent : dependents.entrySet()) {
                int depth = resourceData.getDepth(dependent.getKey());

                if (!deleteOperations.containsKey(depth)) {
                    deleteOperations.put(depth, new ArrayList<>());
                }

                deleteOperations.get(depth).add(
                        Pair.of(
                                dependent.getKey(),
                                dependent.getValue()
                        )
                );
            }
        }

        // The result is a HashMap, so callers needing a depth order must sort its keys, and each
        // pair holds the caller's id set itself. Example: {a:{1,2}, b:{3}} with depths 1 and 2
        // gives {1:[(a,{1,2})], 2:[(b,{3})]}.
        return deleteOperations;
    }
}

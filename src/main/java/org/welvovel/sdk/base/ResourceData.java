package org.welvovel.sdk.base;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.welvovel.base.exceptions.WelvovelAlertDeveloperException;

/**
 * The depth of every table served: 1 at top level, its parent's depth + 1 when nested.
 */
public final class ResourceData {
    private final Map<String, Integer> depths = new HashMap<>();

    public ResourceData(Collection<? extends AbstractMetaData> metaData) {
        // A hierarchy path such as "customer/address" names the table customer_address at depth 2
        metaData.stream()
                .filter(m -> m.getParentTable() == null)
                .forEach(m -> m.getTableHierarchy().forEach(path ->
                        depths.put(path.replace('/', '_'), StringUtils.countMatches(path, '/') + 1)));
    }

    public int getDepth(String table) {
        if (!depths.containsKey(table)) {
            throw new WelvovelAlertDeveloperException(MessageFormat.format("No metadata serves the table {0}", table));
        }
        return depths.get(table);
    }
}

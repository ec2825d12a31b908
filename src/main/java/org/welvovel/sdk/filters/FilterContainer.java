package org.welvovel.sdk.filters;

import java.util.Arrays;
import java.util.List;

import org.welvovel.base.helper.Pair;

/**
 * Groups of filters: the filters of a group are joined by the group's match, the groups by the
 * group match.
 */
public final class FilterContainer {
    private final Match groupMatch;
    private final List<Pair<Match, List<Filter>>> groups;

    // One group
    public FilterContainer(Match match, Filter... filters) {
        this(match, List.of(Pair.of(match, Arrays.asList(filters))));
    }

    public FilterContainer(Match groupMatch, List<Pair<Match, List<Filter>>> groups) {
        this.groupMatch = groupMatch;
        this.groups = groups;
    }

    public Match getGroupMatch() {
        return groupMatch;
    }

    public List<Pair<Match, List<Filter>>> getGroups() {
        return groups;
    }
}

/*
 * Immutable value for one filter condition, as GetRequest builds it from the filter JSON. It holds
 * the filter type derived from the column's data type, the table-qualified column name, the
 * comparison modifier, and its values kept as strings.
 */
package org.welvovel.sdk.filters;

/**
 * One condition on "table.field"; the secondary value is the upper bound of a BETWEEN.
 */
public final class Filter {
    private final FilterType filterType;
    private final String fieldName;
    private final Modifier modifier;
    private final String primaryValue;
    private final String secondaryValue;

    /**
     * Single-value form for modifiers that need no upper bound, so the secondary value stays null.
     */
    public Filter(FilterType filterType, String fieldName, Modifier modifier, String primaryValue) {
        this(filterType, fieldName, modifier, primaryValue, null);
    }

    public Filter(FilterType filterType, String fieldName, Modifier modifier, String primaryValue, String secondaryValue) {
        this.filterType = filterType;
        this.fieldName = fieldName;
        this.modifier = modifier;
        this.primaryValue = primaryValue;
        this.secondaryValue = secondaryValue;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Modifier getModifier() {
        return modifier;
    }

    public String getPrimaryValue() {
        return primaryValue;
    }

    public String getSecondaryValue() {
        return secondaryValue;
    }
}

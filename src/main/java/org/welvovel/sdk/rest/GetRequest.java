/*
 * Turns a read's raw query parameters into typed settings. Each setter checks its string against
 * the table's metadata, keeps what it can use and adds an AckError to the request's resolver for
 * the rest. One call can therefore leave a partial result plus errors, and the resolver tells
 * whether anything was dropped. Fields, sort and filters stay null when not given, while page and
 * entries default to 1 and 25. Names arrive in their JSON form and are mapped back to fields
 * through AbstractMetaData.getField.
 */
package org.welvovel.sdk.rest;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.welvovel.base.enums.DataType;
import org.welvovel.base.exceptions.WelvovelAlertDeveloperException;
import org.welvovel.base.helper.IdSet;
import org.welvovel.base.helper.Pair;
import org.welvovel.sdk.base.AbstractMetaData;
import org.welvovel.sdk.base.MetaDataException;
import org.welvovel.sdk.enums.HttpMethod;
import org.welvovel.sdk.enums.SortOrder;
import org.welvovel.sdk.filters.Filter;
import org.welvovel.sdk.filters.FilterContainer;
import org.welvovel.sdk.filters.FilterType;
import org.welvovel.sdk.filters.Match;
import org.welvovel.sdk.filters.Modifier;
import org.welvovel.sdk.response.AckError;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * A read of one table, paged and filtered, or by IDs. The setters take the raw query strings,
 * with the field names that the JSON shows; what they cannot read is an error in the request's
 * AckResolver.
 */
public class GetRequest extends AbstractRequest {
    public static final int DEFAULT_ENTRIES = 25;
    /**
     * Plain mapper used only to parse the filter JSON into a tree.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final AbstractMetaData metaData;
    /**
     * Null when the one-argument constructor is used.
     */
    private final IdSet idSet;
    private List<String> fields;
    private List<Pair<String, SortOrder>> sort;
    private FilterContainer filters;
    private int page = 1;
    private int entries = DEFAULT_ENTRIES;

    public GetRequest(AbstractMetaData metaData) {
        this(metaData, null);
    }

    public GetRequest(AbstractMetaData metaData, IdSet idSet) {
        super(HttpMethod.GET);
        this.metaData = metaData;
        this.idSet = idSet;
    }

    // "name,addressList": the only fields that the records returned show
    public void setFields(String fields) {
        // A blank value leaves fields null rather than an empty list.
        if (StringUtils.isBlank(fields)) {
            return;
        }
        this.fields = new ArrayList<>();
        for (String field : StringUtils.split(fields, ',')) {
            // Names are kept in their JSON form, and nested containers such as addressList pass
            // here, unlike in sort and filters; "name, bogus" keeps ["name"] and reports
            // INVALID_FIELD for bogus.
            if (metaData.getField(field.trim()) == null) {
                getAckResolver().addError(AckError.INVALID_FIELD, field.trim(), metaData.getTable());
            } else {
                this.fields.add(field.trim());
            }
        }
    }

    // "name:desc,id": columns of this table, each ascending unless ":desc" follows
    public void setSort(String sort) {
        if (StringUtils.isBlank(sort)) {
            return;
        }
        this.sort = new ArrayList<>();
        for (String token : StringUtils.split(sort, ',')) {
            // The -1 limit keeps trailing empty parts, so "name:" gives two parts with an empty
            // order and is rejected rather than read as ascending.
            String[] parts = token.trim().split(":", -1);
            String column = getColumn(metaData, parts[0]);
            // One part means ascending, and two parts need asc or desc in any case; three or more
            // parts, as in "a:b:c", leave order null.
            SortOrder order = parts.length == 1 ? SortOrder.ASC : null;
            for (SortOrder candidate : SortOrder.values()) {
                if (parts.length == 2 && candidate.getName().equalsIgnoreCase(parts[1])) {
                    order = candidate;
                }
            }
            // A bad token is reported and skipped, while the other tokens still apply.
            if (column == null || order == null) {
                getAckResolver().addError(AckError.INVALID_SORT, token.trim());
            } else {
                // Qualified with the table name so that it matches the table.column form the
                // filters use.
                this.sort.add(Pair.of(metaData.getTable() + "." + column, order));
            }
        }
    }

    public void setPage(String page) {
        this.page = readPositive(page, 1, AckError.INVALID_PAGE);
    }

    public void setEntries(String entries) {
        this.entries = readPositive(entries, DEFAULT_ENTRIES, AckError.INVALID_ENTRIES);
    }

    /**
     * Takes a prepared container as it is, with no checks against the metadata.
     */
    public void setFilters(FilterContainer filters) {
        this.filters = filters;
    }

    /**
     * {"match":"ANY","groups":[{"match":"ALL","filters":[{"field":"address.city","modifier":"EQUALS",
     * "value":"Oslo"}]}]}: a field is a column of this table, or nested.column for a nested table;
     * BETWEEN and BETWEEN_OR_EQUAL also take a "secondValue". A missing match is ALL.
     */
    public void setFilters(String filters) {
        if (StringUtils.isBlank(filters)) {
            return;
        }
        try {
            JsonNode root = MAPPER.readTree(filters);
            List<Pair<Match, List<Filter>>> groups = new ArrayList<>();
            // path() yields a missing node rather than null, so an absent "groups" gives no groups
            // and an empty container instead of an exception.
            for (JsonNode group : root.path("groups")) {
                List<Filter> groupFilters = new ArrayList<>();
                for (JsonNode filter : group.path("filters")) {
                    groupFilters.add(readFilter(filter));
                }
                // An empty group fails the whole filter parameter.
                if (groupFilters.isEmpty()) {
                    throw new IllegalArgumentException("a group has no filters");
                }
                // Match.valueOf is case-sensitive, so "any" throws IllegalArgumentException, which
                // the catch below reports as INVALID_FILTER.
                groups.add(Pair.of(Match.valueOf(group.path("match").asText("ALL")), groupFilters));
            }
            // Filters are replaced only when every group parses; on any error the earlier value
            // stays.
            this.filters = new FilterContainer(Match.valueOf(root.path("match").asText("ALL")), groups);
        } catch (JsonProcessingException e) {
            // getOriginalMessage gives Jackson's message without its location suffix.
            getAckResolver().addError(AckError.INVALID_FILTER, e.getOriginalMessage());
        } catch (IllegalArgumentException e) {
            getAckResolver().addError(AckError.INVALID_FILTER, e.getMessage());
        }
    }

    private Filter readFilter(JsonNode node) {
        String name = node.path("field").asText();
        // "address.city" splits into address and city: each part but the last steps down one
        // nested table, and the last must be a column there.
        String[] path = name.split("\\.");
        AbstractMetaData table = metaData;
        // A part that names no nested table leaves table null and stops the walk, and this is
        // reported below as an unknown field.
        for (int i = 0; i < path.length - 1 && table != null; i++) {
            table = table.getNestedMetaData(path[i]);
        }
        String column = table == null ? null : getColumn(table, path[path.length - 1]);
        if (column == null) {
            throw new IllegalArgumentException(MessageFormat.format("''{0}'' is not a field of {1}", name, metaData.getTable()));
        }
        FilterType type = getFilterType(table, column);
        // A missing modifier reads as "", so valueOf throws, as it does for an unknown name, and
        // the filter is reported as invalid.
        Modifier modifier = Modifier.valueOf(node.path("modifier").asText());
        String value = readValue(node.get("value"), type, name);
        String secondValue = null;
        // Only the BETWEEN modifiers read secondValue, and any other modifier ignores it even when
        // present.
        if (modifier == Modifier.BETWEEN || modifier == Modifier.BETWEEN_OR_EQUAL) {
            secondValue = readValue(node.get("secondValue"), type, name);
        }
        // The column is qualified with the nested table's own name, not the root table's.
        return new Filter(type, table.getTable() + "." + column, modifier, value, secondValue);
    }

    // A value that the filter type can take: a number for a numeric field, true or false for a boolean
    private static String readValue(JsonNode node, FilterType type, String name) {
        // A missing or JSON-null value is invalid for every type, while asText lets 5 and "5" pass
        // alike for a numeric field.
        String value = (node == null || node.isNull()) ? null : node.asText();
        boolean valid = value != null;
        if (valid && type == FilterType.BOOLEAN) {
            valid = value.equals("true") || value.equals("false");
        } else if (valid && (type == FilterType.DECIMAL || type.name().startsWith("INTEGER"))) {
            valid = NumberUtils.isParsable(value.trim());
        }
        if (!valid) {
            throw new IllegalArgumentException(MessageFormat.format("''{0}'' is not a valid value for ''{1}''", value, name));
        }
        return value;
    }

    private static FilterType getFilterType(AbstractMetaData table, String column) {
        DataType type;
        try {
            type = table.getType(column);
        } catch (MetaDataException e) {
            // The column came from this table's own metadata, so a failure here points at
            // inconsistent metadata and is raised for developers, not reported to the client.
            throw new WelvovelAlertDeveloperException(e);
        }
        // Types with differing names are mapped explicitly and the rest by name, as VARCHAR maps
        // to VARCHAR; valueOf throws IllegalArgumentException for a DataType with no same-named
        // FilterType, which setFilters reports as an invalid filter.
        return switch (type) {
            case DATETIME_INSERT, DATETIME_UPDATE -> FilterType.DATETIME;
            case ENUM_CUSTOM, ENUM_SYSTEM -> FilterType.ENUM;
            case INT, INT_AUTO -> FilterType.INTEGER;
            case INT_BIG -> FilterType.INTEGER_BIG;
            case INT_SMALL -> FilterType.INTEGER_SMALL;
            case INT_TINY -> FilterType.INTEGER_TINY;
            default -> FilterType.valueOf(type.name());
        };
    }

    // The column that the JSON shows as jsonName, or null for a nested container or an unknown name
    private static String getColumn(AbstractMetaData table, String jsonName) {
        String field = table.getField(jsonName);
        // getColumns leaves out OBJECT and OBJECT_LIST fields, so "addressList", or an unknown
        // name whose field is null, gives null.
        return table.getColumns().contains(field) ? field : null;
    }

    private int readPositive(String value, int defaultValue, AckError error) {
        // An absent parameter keeps the default without an error.
        if (value == null) {
            return defaultValue;
        }
        try {
            // " 3 " gives 3, while "0", "-2" or "x" fall through to the error and set the default.
            int number = Integer.parseInt(value.trim());
            if (number > 0) {
                return number;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        getAckResolver().addError(error, value);
        return defaultValue;
    }

    public String getTableName() {
        return metaData.getTable();
    }

    /**
     * Only the table's own columns, without nested containers.
     */
    public List<String> getTableFields() {
        return metaData.getColumns();
    }

    public List<String> getTableHierarchy() {
        return metaData.getTableHierarchy();
    }

    public List<String> getFields() {
        return fields;
    }

    public List<Pair<String, SortOrder>> getSort() {
        return sort;
    }

    public FilterContainer getFilters() {
        return filters;
    }

    public int getPage() {
        return page;
    }

    public int getEntries() {
        return entries;
    }

    public IdSet getIdSet() {
        return idSet;
    }
}

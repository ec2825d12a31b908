/*
 * Builds MySQL statement strings: a paged, filtered and sorted SELECT from a GetRequest, SELECTs
 * by an id set or by ids matched on one column, and a DELETE by id. The request-driven build first
 * decides which related tables the filters need. That one decision switches on DISTINCT, qualified
 * column lists, LEFT JOINs through the table hierarchy, and table-qualified names in the WHERE and
 * ORDER BY parts. Clauses are appended in SQL order, with condition text from
 * MySQLFilterTranslator and MySQLMatchTranslator.
 */
package org.welvovel.api.mysql;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.welvovel.base.exceptions.WelvovelAlertDeveloperException;
import org.welvovel.base.helper.IdSet;
import org.welvovel.base.helper.Pair;
import org.welvovel.sdk.enums.SortOrder;
import org.welvovel.sdk.filters.Filter;
import org.welvovel.sdk.filters.FilterContainer;
import org.welvovel.sdk.filters.Match;
import org.welvovel.sdk.rest.GetRequest;

public class MySQLQueryBuilder {
    public static String buildSelect(GetRequest getRequest) {
        // The shared empty list is only read, and is replaced only when filter groups exist.
        List<String> tablesToJoin = Collections.EMPTY_LIST;

        if (getRequest.getFilters() != null && getRequest.getFilters().getGroups().size() > 0) {
            tablesToJoin = getTablesToJoinForFilters(getRequest);
        }

        StringBuilder query = new StringBuilder();

        query.append("SELECT");
        // A LEFT JOIN to a child table repeats a main row once per matching child, so DISTINCT
        // collapses those copies.
        query.append(tablesToJoin.size() > 0 ? " DISTINCT" : "");
        // SQL_CALC_FOUND_ROWS lets a following FOUND_ROWS() on the same connection report the
        // match count ignoring LIMIT.
        query.append(" SQL_CALC_FOUND_ROWS ");
        addSelector(query, getRequest, tablesToJoin.size() > 0);
        query.append(" FROM `");
        query.append(getRequest.getTableName());
        query.append("`");

        if (tablesToJoin.size() > 0) {
            addJoins(
                    query,
                    getRequest,
                    tablesToJoin
            );
        }

        addFilters(
                query,
                getRequest,
                tablesToJoin.size() > 0
        );

        addSort(
                query,
                getRequest,
                tablesToJoin.size() > 0
        );

        // LIMIT is always added, so every request-driven select is paged.
        addPagination(
                query,
                getRequest
        );

        return query.toString();
    }

    /**
     * Fetches full rows for known ids with the request's sort but no filters, joins or LIMIT; the
     * IdSet's text goes directly inside IN (...).
     */
    public static String buildSelect(GetRequest getRequest, IdSet idSet) {
        // An empty set would produce IN (), so it is rejected first.
        if (idSet.size() < 1) {
            throwNoIdSetException();
        }

        StringBuilder query = new StringBuilder();

        query.append("SELECT * FROM `");
        query.append(getRequest.getTableName());
        query.append("` WHERE `id` IN (");
        query.append(idSet.toString());
        query.append(")");

        addSort(
                query,
                getRequest,
                false
        );

        return query.toString();
    }

    //<editor-fold desc="SELECT: IDs Only, No Filter, No Sort, No Pagination">
    public static String buildSelectForIdsOnly(
            String tableName,
            String fieldName,
            int id
    ) {
        // Selects only the id column; example: ("orders", "user_id", 7) gives SELECT id FROM
        // `orders` WHERE `user_id` IN (7).
        return buildSelect(
                tableName,
                fieldName,
                Arrays.asList(id),
                Arrays.asList("id")
        );
    }

    public static String buildSelectForIdsOnly(
            String tableName,
            String fieldName,
            List<Integer> ids
    ) {
        return buildSelect(
                tableName,
                fieldName,
                ids,
                Arrays.asList("id")
        );
    }
    //</editor-fold>

    //<editor-fold desc="SELECT: Field Limited, No Filter, No Sort, No Pagination">
    public static String buildSelect(
            String tableName,
            String fieldName,
            int id
    ) {
        return buildSelect(
                tableName,
                fieldName,
                Arrays.asList(id),
                null
        );
    }

    public static String buildSelect(
            String tableName,
            String fieldName,
            List<Integer> ids
    ) {
        return buildSelect(
                tableName,
                fieldName,
                ids,
                null
        );
    }

    /**
     * Matches rows whose fieldName column is in ids; fieldName is backquoted, but limitedFields
     * entries are joined as given.
     */
    public static String buildSelect(
            String tableName,
            String fieldName,
            List<Integer> ids,
            List<String> limitedFields
    ) {
        if (ids.size() < 1) {
            throwNoIdSetException();
        }

        // Sorting gives stable query text but reorders the caller's list in place, and an
        // unmodifiable list makes it throw UnsupportedOperationException.
        Collections.sort(ids);

        StringBuilder query = new StringBuilder();

        query.append("SELECT ");

        // NOTE:
        //  If 'limitedFields' equals null, entire record is considered (IE: 'SELECT *')
        //  If a list of strings is provided, only those fields are included in query
        query.append(
                limitedFields == null
                        ? "*"
                        : StringUtils.join(limitedFields, ",")
        );

        query.append(" FROM `");
        query.append(tableName);
        query.append("` WHERE `");
        query.append(fieldName);
        query.append("` IN (");
        query.append(StringUtils.join(ids, ","));
        query.append(")");

        return query.toString();
    }
    //</editor-fold>

    //<editor-fold desc="DELETE">
    public static String buildDelete(
            String tableName,
            Set<Integer> ids
    ) {
        StringBuilder idsCommaSeparated = new StringBuilder();

        // Ids are sorted and each followed by a comma, and the last comma is removed below;
        // {3,1,2} gives DELETE FROM `t` WHERE id IN (1,2,3). An empty set leaves nothing to
        // remove, so deleteCharAt(-1) throws StringIndexOutOfBoundsException.
        ids.stream().sorted().forEach(id -> {
            idsCommaSeparated.append(id);
            idsCommaSeparated.append(",");
        });

        // The ids go in as finished text, so MessageFormat applies no number grouping, unlike an
        // Integer argument such as 1000, which it renders as 1,000.
        return MessageFormat.format(
                "DELETE FROM `{0}` WHERE {1} IN ({2})",
                tableName,
                "id",
                idsCommaSeparated.deleteCharAt(idsCommaSeparated.length() - 1)
        );
    }
    //</editor-fold>

    //<editor-fold desc="INTERNAL: Utility Methods">
    private static void throwNoIdSetException() {
        throw new WelvovelAlertDeveloperException("IdSet was empty. This method should never be called with an empty IdSet.");
    }

    private static void addSelector(
            StringBuilder query,
            GetRequest getRequest,
            boolean requiresJoin
    ) {
        // With joins only the main table's columns are listed, qualified, so joined columns
        // neither enter the result nor clash by name.
        if (requiresJoin) {
            List<String> tableFields = new ArrayList<>();

            getRequest.getTableFields().forEach(fieldName -> {
                tableFields.add("`" + getRequest.getTableName() + "`.`" + fieldName + "`");
            });

            query.append(StringUtils.join(tableFields, ", "));
        } else {
            query.append("*");
        }
    }

    //<editor-fold desc="getTablesToJoinForFilters()">
    private static List<String> getTablesToJoinForFilters(GetRequest getRequest) {
        // Collects the table part of each filter's field name in order of first appearance,
        // skipping the main table and repeats; on "orders", filters orders.total and
        // orders_items.sku give [orders_items].
        FilterContainer filters = getRequest.getFilters();

        List<String> tablesToJoin = new ArrayList<>();

        if (filters != null) {
            filters.getGroups().forEach(filterGroup -> {
                filterGroup.getValue().forEach(
                        filter -> addTableToJoin(
                                filter.getFieldName().split("\\.")[0],
                                getRequest.getTableName(),
                                tablesToJoin
                        )
                );
            });
        }

        return tablesToJoin;
    }

    private static void addTableToJoin(
            String tableToJoin,
            String tableName,
            List<String> tablesToJoin
    ) {
        if (!tableToJoin.equals(tableName) && !tablesToJoin.contains(tableToJoin)) {
            tablesToJoin.add(tableToJoin);
        }
    }
    //</editor-fold>

    //<editor-fold desc="addJoins()">
    private static void addJoins(
            StringBuilder query,
            GetRequest getRequest,
            List<String> tablesToJoin
    ) {
        List<String> tablesJoined = new ArrayList<>();
        List<String> tablesToJoinUnique = new ArrayList<>();

        // Filter table names use underscores, so each is matched to the hierarchy path that reads
        // the same once slashes become underscores: users_orders matches users/orders.
        tablesToJoin.forEach(tableToJoin -> {
            getRequest.getTableHierarchy().forEach(tableHierarchy -> {
                if (tableHierarchy.replaceAll("/", "_").equals(tableToJoin)) {
                    if (!tablesToJoinUnique.contains(tableHierarchy)) {
                        tablesToJoinUnique.add(tableHierarchy);
                    }
                }
            });
        });

        // Sort the list so that 'grandparents' are joined before 'parents' and so on and so forth
        Collections.sort(tablesToJoinUnique);

        // Each path is walked segment by segment, building each ancestor's underscore name and
        // joining it to the one before, so intermediate tables are joined even if no filter names
        // them. For users/orders/items on main table users: users is skipped, then LEFT JOIN
        // `users_orders` ON (`users`.`id` = `users_orders`.`users_id`), then users_orders_items on
        // users_orders_id.
        tablesToJoinUnique.forEach(tableToJoinUnique -> {
            String[] tableSplit = tableToJoinUnique.split("/");

            StringBuilder sb = new StringBuilder();

            for (String tablePart : tableSplit) {

                // sb still ends with the underscore appended in the last round; trimming it gives
                // the parent table's name.
                String previousPart = sb.toString();

                if (previousPart.length() > 0) {
                    previousPart = previousPart.substring(0, previousPart.length() - 1);
                }

                sb.append(tablePart);

                // tablesJoined stops a shared ancestor, such as users_orders under two child
                // paths, from being joined twice.
                if (sb.toString().equals(getRequest.getTableName()) || tablesJoined.contains(sb.toString())) {
                    // NOTE: If the table has already been joined or IS the main table for the request,
                    // we do not join it again
                } else {
                    // We JOIN the specified table
                    query.append(" LEFT JOIN `").append(sb.toString()).append("` ON (`");
                    query.append(previousPart).append("`.`id` = `").append(sb.toString());
                    query.append("`.`").append(previousPart).append("_id`)");

                    // We add the table to the collection of 'already joined tables'
                    tablesJoined.add(sb.toString());
                }

                // Here we prepare the "prev" value for the next iteration
                sb.append("_");
            }
        });
    }
    //</editor-fold>

    private static void addFilters(
            StringBuilder query,
            GetRequest getRequest,
            boolean queryHasJoins
    ) {
        // Groups are wrapped in parentheses and joined by the container's match, and filters
        // inside a group by the group's own match. Without joins, groups [t.a=1, t.b=2] with ANY
        // and [t.c=3], group match ALL, give WHERE (`a` = 1 OR `b` = 2) AND (`c` = 3).
        FilterContainer filterContainer = getRequest.getFilters();

        if (filterContainer != null && filterContainer.getGroups().size() > 0) {
            int idxGroups = 0;

            query.append(" WHERE (");

            for(Pair<Match, List<Filter>> filterGroup : filterContainer.getGroups()) {
                // Each group after the first closes the previous parenthesis before the connective
                // and opens a new one.
                query.append(
                        idxGroups > 0
                                ?   ")" + MySQLMatchTranslator.translate(filterContainer.getGroupMatch()) + "("
                                :   ""
                );

                int idxFilters = 0;

                for(Filter filter : filterGroup.getValue()) {
                    query.append(
                            idxFilters > 0
                                    ?   MySQLMatchTranslator.translate(filterGroup.getKey())
                                    :   ""
                    );

                    query.append(MySQLFilterTranslator.translate(filter, queryHasJoins));
                    idxFilters++;
                }

                idxGroups++;
            }

            query.append(")");
        }
    }

    private static void addPagination(
            StringBuilder query,
            GetRequest getRequest
    ) {
        // Pages count from 1: 20 entries on page 3 give LIMIT 40,20.
        int offset = getRequest.getEntries() * (getRequest.getPage() - 1);

        query.append(" LIMIT ");
        query.append(offset);
        query.append(",");
        query.append(getRequest.getEntries());
    }

    private static void addSort(
            StringBuilder query,
            GetRequest getRequest,
            boolean queryHasJoins
    ) {
        // A null or empty sort list adds no ORDER BY.
        if (getRequest.getSort() != null && getRequest.getSort().size() > 0) {
            query.append(" ORDER BY");

            for (Pair<String, SortOrder> sortPair : getRequest.getSort()) {
                String fieldName = sortPair.getKey();

                String[] fieldNameSplit = fieldName.split("\\.");

                // Only table.field names are backquoted and qualified by the join flag; other
                // names go in unchanged.
                if (fieldNameSplit.length == 2) {
                    if (!queryHasJoins) {
                        fieldName = "`" + fieldNameSplit[1] + "`";
                    } else {
                        fieldName = "`" + fieldNameSplit[0] + "`.`" + fieldNameSplit[1] + "`";
                    }
                }


                query.append(" ");
                query.append(fieldName);
                query.append(" ");
                // Each term ends with a comma, and deleteCharAt below removes the last one; if the
                // orders' names are asc and desc, name and id without joins give ORDER BY `name`
                // ASC, `id` DESC.
                query.append(sortPair.getValue().getName().toUpperCase());
                query.append(",");
            }

            query.deleteCharAt(query.length() - 1);
        }
    }
    //</editor-fold>
}

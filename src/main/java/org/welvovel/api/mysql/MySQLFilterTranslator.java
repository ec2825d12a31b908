/*
 * Turns one filter into a MySQL condition string. The table.field name is backquoted and the
 * modifier picks the operator. For comparisons the value is rendered by translateValue(); for text
 * matches it is escaped into a LIKE pattern. The result is concatenated directly into a WHERE
 * clause by the query builder.
 */
package org.welvovel.api.mysql;

import java.math.BigDecimal;
import java.text.MessageFormat;

import org.welvovel.base.exceptions.WelvovelAlertDeveloperException;
import org.welvovel.sdk.filters.Filter;
import org.welvovel.sdk.filters.FilterType;

public class MySQLFilterTranslator {
    public static final String  translate(Filter filter, boolean queryHasJoins) {
        String fieldName = filter.getFieldName();

        String[] fieldNameSplit = fieldName.split("\\.");
        // A name must contain exactly one dot, so "age" or "a.b.c" is rejected before any SQL is
        // built.
        if (fieldNameSplit.length != 2) {
            throw new WelvovelAlertDeveloperException(MessageFormat.format(
                    "{0} received a table/field-name that did not have 2 parts as expected (IE: table.field) → {1}",
                    MySQLFilterTranslator.class.getSimpleName(),
                    fieldName
            ));
        }

        // With joins the table is kept to avoid ambiguous columns: "users.age" becomes
        // `users`.`age`, otherwise just `age`.
        if (queryHasJoins) {
            fieldName = "`" + fieldNameSplit[0] + "`.`" + fieldNameSplit[1] + "`";
        } else {
            fieldName = "`" + fieldNameSplit[1] + "`";
        }

        String primaryValue = filter.getPrimaryValue();
        String secondaryValue = filter.getSecondaryValue();

        switch (filter.getModifier()) {
            case EQUALS:                return fieldName + " = "    + translateValue(filter.getFilterType(), primaryValue);
            case NOT_EQUALS:            return fieldName + " != "   + translateValue(filter.getFilterType(), primaryValue);
            case GREATER:               return fieldName + " > "    + translateValue(filter.getFilterType(), primaryValue);
            case GREATER_OR_EQUAL:      return fieldName + " >= "   + translateValue(filter.getFilterType(), primaryValue);
            case LESS:                  return fieldName + " < "    + translateValue(filter.getFilterType(), primaryValue);
            case LESS_OR_EQUAL:         return fieldName + " <= "   + translateValue(filter.getFilterType(), primaryValue);
            // BETWEEN excludes both ends by using two strict comparisons, while BETWEEN_OR_EQUAL
            // maps to SQL BETWEEN, which includes them.
            case BETWEEN                : return "("
                    + fieldName
                    + " > "
                    + translateValue(filter.getFilterType(), primaryValue)
                    + " AND "
                    + fieldName
                    + " < "
                    + translateValue(filter.getFilterType(), secondaryValue)
                    + ")";

            case BETWEEN_OR_EQUAL       : return "("
                    + fieldName
                    + " BETWEEN "
                    + translateValue(filter.getFilterType(), primaryValue)
                    + " AND "
                    + translateValue(filter.getFilterType(), secondaryValue)
                    + ")";

            // LIKE cases ignore the filter type and always build a quoted pattern from the raw
            // value; example: CONTAINS with a_b gives LIKE '%a\_b%'.
            case CONTAINS:              return fieldName + " LIKE '%"     + escapeLike(primaryValue) + "%'";
            case STARTS_WITH:           return fieldName + " LIKE '"      + escapeLike(primaryValue) + "%'";
            case ENDS_WITH:             return fieldName + " LIKE '%"     + escapeLike(primaryValue) + "'";

            case NOT_CONTAINS:          return fieldName + " NOT LIKE '%" + escapeLike(primaryValue) + "%'";
            case NOT_STARTS_WITH:       return fieldName + " NOT LIKE '"  + escapeLike(primaryValue) + "%'";
            case NOT_ENDS_WITH:         return fieldName + " NOT LIKE '%" + escapeLike(primaryValue) + "'";
            default:
                // This should never happen
                throw new RuntimeException(MessageFormat.format("Unrecognized {0}: {1}", FilterType.class.getSimpleName(), filter.getModifier().name()));
        }
    }

    /**
     * Renders a value as a MySQL literal chosen by filter type: numbers unquoted, booleans as 1 or
     * 0, everything else as an escaped quoted string.
     */
    public static final String translateValue(FilterType filterType, String value) {
        switch (filterType) {
            // NOTE: Any additional 'numeric' type values should be translated with a fall-through here
            case DECIMAL:
            case INTEGER:
            case INTEGER_BIG:
            case INTEGER_SMALL:
            case INTEGER_TINY:
                // Parsing through BigDecimal rejects non-numeric text with NumberFormatException
                // and prints without an exponent: " 1E+3" becomes 1000.
                return new BigDecimal(value.trim()).toPlainString();

            case BOOLEAN:
                // Only the exact text "true" maps to 1; "TRUE", "1" or anything else becomes 0,
                // and a null value throws NullPointerException.
                return value.equals("true") ? "1" : "0";

            // NOTE: Any additional 'string' type values should be translated with a fall-through here
            case TEXT:
            case TEXT_LONG:
            case DATE:
            case DATETIME:
            case ENUM:
            case VARCHAR:
                // Example: O'Brien becomes 'O\'Brien'.
                return "'" + escape(value) + "'";

            default:
                throw new WelvovelAlertDeveloperException(MessageFormat.format(
                        "Unrecognized {0}: {1}",
                        FilterType.class.getCanonicalName(),
                        filterType.toString()
                ));
        }
    }

    // Escapes backslashes and single quotes for use inside a quoted MySQL string literal
    private static String escape(String value) {
        // Backslashes are doubled first; doing it after the quote step would also double the
        // backslash added before each quote.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    // Also escapes the LIKE wildcards, so that % and _ in a value match only themselves
    private static String escapeLike(String value) {
        // escape() runs first so the backslashes added here are not doubled: 50%_off becomes
        // 50\%\_off.
        return escape(value).replace("%", "\\%").replace("_", "\\_");
    }
}

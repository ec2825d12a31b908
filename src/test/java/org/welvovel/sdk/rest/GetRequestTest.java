/*
 * Checks GetRequest without a server. A fresh request over the customer metadata is given query
 * parameters one at a time, and then either its error codes or the SQL that
 * MySQLQueryBuilder.buildSelect builds from it are compared with fixed values.
 */
package org.welvovel.sdk.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.welvovel.api.mysql.MySQLQueryBuilder;
import org.welvovel.example.CustomerAddressMetaData;
import org.welvovel.example.CustomerCompanyMetaData;
import org.welvovel.example.CustomerMetaData;
import org.welvovel.sdk.response.Ack;

/**
 * The query strings of a read: what GetRequest refuses, and the SQL that MySQLQueryBuilder makes
 * of what it accepts.
 */
class GetRequestTest {
    /**
     * JUnit builds a new test instance for each test, so every test starts with a fresh request
     * and no acks left over from another.
     */
    private final GetRequest request = new GetRequest(
            new CustomerMetaData(new CustomerAddressMetaData(), new CustomerCompanyMetaData()));

    /**
     * Each row sets one parameter to a bad value: an unknown field, a sort direction it does not
     * know, a sort on a list, a non-number page, negative entries, broken JSON, an unknown field
     * or table, a non-number for an ID field, BETWEEN with one value, an unknown modifier, or a
     * group with no filters.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', textBlock = """
            fields  | name,nope                                                                   | INVALID_FIELD
            sort    | nope                                                                        | INVALID_SORT
            sort    | name:up                                                                     | INVALID_SORT
            sort    | addressList                                                                 | INVALID_SORT
            page    | x                                                                           | INVALID_PAGE
            entries | -1                                                                          | INVALID_ENTRIES
            filters | {"groups":[                                                                 | INVALID_FILTER
            filters | {"groups":[{"filters":[{"field":"nope","modifier":"EQUALS","value":"1"}]}]}   | INVALID_FILTER
            filters | {"groups":[{"filters":[{"field":"nope.city","modifier":"EQUALS","value":"1"}]}]} | INVALID_FILTER
            filters | {"groups":[{"filters":[{"field":"referrerId","modifier":"EQUALS","value":"x"}]}]} | INVALID_FILTER
            filters | {"groups":[{"filters":[{"field":"id","modifier":"BETWEEN","value":"1"}]}]}    | INVALID_FILTER
            filters | {"groups":[{"filters":[{"field":"name","modifier":"LIKE","value":"1"}]}]}     | INVALID_FILTER
            filters | {"groups":[{"filters":[]}]}                                                 | INVALID_FILTER
            """)
    void refusesWhatItCannotRead(String parameter, String value, String error) {
        // Any parameter not named above goes to setFilters.
        switch (parameter) {
            case "fields" -> request.setFields(value);
            case "sort" -> request.setSort(value);
            case "page" -> request.setPage(value);
            case "entries" -> request.setEntries(value);
            default -> request.setFilters(value);
        }
        // Exactly one error is expected, so a bad value must not raise a second one.
        assertEquals(List.of(error), request.getAckResolver().getErrors().stream().map(Ack::code).toList());
    }

    @Test
    void nestedFilterJoinsAndGroupsTheConditions() {
        request.setFilters("{\"match\":\"ANY\",\"groups\":[{\"match\":\"ALL\",\"filters\":["
                + "{\"field\":\"kind\",\"modifier\":\"EQUALS\",\"value\":\"PERSON\"},"
                + "{\"field\":\"name\",\"modifier\":\"CONTAINS\",\"value\":\"O'B\"}]},"
                + "{\"filters\":[{\"field\":\"address.city\",\"modifier\":\"EQUALS\",\"value\":\"Oslo\"}]}]}");
        request.setSort("name:desc");
        // Page 3 of 10 entries starts at row (3 - 1) * 10 = 20, which gives LIMIT 20,10.
        request.setPage("3");
        request.setEntries("10");

        // A filter on address.city brings in a LEFT JOIN on customer_address, so columns are named
        // with their table and DISTINCT keeps a customer with two matching addresses to one row.
        // The quote in O'B is escaped, the ALL group joins with AND, and the outer ANY joins the
        // groups with OR.
        assertEquals("SELECT DISTINCT SQL_CALC_FOUND_ROWS `customer`.`id`, `customer`.`name`, `customer`.`kind`,"
                + " `customer`.`referrer_id`, `customer`.`created` FROM `customer`"
                + " LEFT JOIN `customer_address` ON (`customer`.`id` = `customer_address`.`customer_id`)"
                + " WHERE (`customer`.`kind` = 'PERSON' AND `customer`.`name` LIKE '%O\\'B%')"
                + " OR (`customer_address`.`city` = 'Oslo') ORDER BY `customer`.`name` DESC LIMIT 20,10",
                MySQLQueryBuilder.buildSelect(request));
    }

    @Test
    void filterOnTheTableItselfNeedsNoJoin() {
        request.setFilters("{\"groups\":[{\"filters\":[{\"field\":\"id\",\"modifier\":\"BETWEEN_OR_EQUAL\","
                + "\"value\":\"1\",\"secondValue\":5}]}]}");

        // With no join the query selects * with bare column names; with no page or entries set it
        // reads the first 25 rows, and BETWEEN_OR_EQUAL becomes SQL BETWEEN, which includes both
        // ends.
        assertEquals("SELECT SQL_CALC_FOUND_ROWS * FROM `customer` WHERE ((`id` BETWEEN 1 AND 5)) LIMIT 0,25",
                MySQLQueryBuilder.buildSelect(request));
    }
}

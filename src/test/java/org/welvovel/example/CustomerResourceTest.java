/*
 * Drives the customer resource end to end through TestRestTemplate, and checks results both in the
 * JSON answers and, through JdbcTemplate, in table row counts. Helpers send JSON with a JSON
 * content type, pull field values or ack codes out of the answer tree, and count rows. Tests that
 * need existing customers create them first with post, which also asserts the 201. Tests that
 * change the schema or a shared cache undo it in a finally block.
 */
package org.welvovel.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.welvovel.api.cache.DbCache;
import org.welvovel.base.enums.SchemaType;
import org.welvovel.core.server.db.ConnectionFactory;
import org.welvovel.core.server.startup.ApiApplication;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Every job of the example resource over HTTP, against the MariaDB server that
 * db/start-mariadb.sh starts. Each test starts from empty tables.
 */
@SpringBootTest(classes = ApiApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ExtendWith(OutputCaptureExtension.class)
class CustomerResourceTest {
    /**
     * Ann has two addresses in the same city, which the filter test uses to show that a join does
     * not repeat her; Bob has one address, and Cid is the only company and the only one with a
     * company record.
     */
    private static final String ANN = "{\"name\":\"Ann\",\"kind\":\"PERSON\",\"addressList\":[{\"city\":\"Oslo\"},{\"city\":\"Oslo\"}]}";
    private static final String BOB = "{\"name\":\"Bob\",\"kind\":\"PERSON\",\"addressList\":[{\"city\":\"Bergen\"}]}";
    private static final String CID = "{\"name\":\"Cid\",\"kind\":\"COMPANY\",\"company\":{\"name\":\"Acme\"}}";

    @Autowired
    TestRestTemplate rest;
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    ConnectionFactory connectionFactory;
    @Autowired
    CustomerAddressDao addressDao;
    @Autowired
    CustomerCompanyDao companyDao;

    @BeforeEach
    void emptyTables() {
        // Child tables go first, and referrer links are cleared before customers are deleted,
        // because customers can point at one another through referrer_id.
        jdbc.batchUpdate("DELETE FROM customer_address", "DELETE FROM customer_company",
                "UPDATE customer SET referrer_id = NULL", "DELETE FROM customer");
    }

    /**
     * Sends any method with the given JSON body, or null for none, as application/json;
     * uriVariables fill the {name} placeholders in the path, so JSON filters are expanded and
     * encoded rather than pasted raw into the URL.
     */
    private ResponseEntity<JsonNode> call(HttpMethod method, String path, String json, Object... uriVariables) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return rest.exchange(path, method, new HttpEntity<>(json, headers), JsonNode.class, uriVariables);
    }

    // The given field of each record in a JSON list, as text
    private static List<String> values(JsonNode records, String field) {
        List<String> values = new ArrayList<>();
        records.forEach(record -> values.add(record.path(field).asText()));
        return values;
    }

    /**
     * findValuesAsText gathers every code field at any depth under the named list, in document
     * order, so the assertions compare the whole ordered list of codes.
     */
    private static List<String> codes(ResponseEntity<JsonNode> response, String list) {
        return response.getBody().get(list).findValuesAsText("code");
    }

    // Posts the customers and returns their IDs
    private List<String> post(String json) {
        ResponseEntity<JsonNode> response = call(HttpMethod.POST, "/customers", json);
        // The answer body is the failure message, so a refused post shows why.
        assertEquals(201, response.getStatusCode().value(), String.valueOf(response.getBody()));
        return values(response.getBody().get("body"), "id");
    }

    /**
     * The table name is pasted into the SQL, so only the fixed table names used below belong here.
     */
    private int count(String table) {
        return jdbc.queryForObject("SELECT COUNT(*) FROM " + table, Integer.class);
    }

    @Test
    void pagedReadCutsSortsLimitsAndFilters() {
        post("[" + ANN + "," + BOB + "," + CID + "]");

        // Sorted by name descending the rows are Cid, Bob, Ann; with one entry per page, page 2 is
        // Bob, while totalRows still counts all three matches.
        JsonNode page = call(HttpMethod.GET, "/customers?page=2&entries=1&sort=name:desc", null).getBody();
        assertEquals(3, page.at("/pagination/totalRows").asInt());
        assertEquals(List.of("Bob"), values(page.get("body"), "name"));

        // fields=name cuts each record down to the name field alone, with no id.
        JsonNode limited = call(HttpMethod.GET, "/customers?fields=name", null).getBody().at("/body/0");
        assertEquals(1, limited.size());
        assertTrue(limited.has("name"));

        // ANY between the groups, ALL inside; Ann's two Oslo addresses still give one Ann
        String filters = "{\"match\":\"ANY\",\"groups\":[{\"match\":\"ALL\",\"filters\":["
                + "{\"field\":\"kind\",\"modifier\":\"EQUALS\",\"value\":\"COMPANY\"},"
                + "{\"field\":\"name\",\"modifier\":\"CONTAINS\",\"value\":\"i\"}]},"
                + "{\"filters\":[{\"field\":\"address.city\",\"modifier\":\"EQUALS\",\"value\":\"Oslo\"}]}]}";
        // The first group matches only Cid (a COMPANY with an i in the name) and the second
        // matches Ann through either Oslo address; sorted by name that gives Ann, Cid and a total
        // of 2.
        JsonNode filtered = call(HttpMethod.GET, "/customers?sort=name&filters={f}", null, filters).getBody();
        assertEquals(List.of("Ann", "Cid"), values(filtered.get("body"), "name"));
        assertEquals(2, filtered.at("/pagination/totalRows").asInt());

        String none = "{\"groups\":[{\"filters\":[{\"field\":\"name\",\"modifier\":\"EQUALS\",\"value\":\"Dan\"}]}]}";
        // A filter that matches nothing answers 204 No Content rather than an empty list.
        assertEquals(204, call(HttpMethod.GET, "/customers?filters={f}", null, none).getStatusCode().value());

        // Both bad parameters are reported in one answer, page before entries, rather than
        // stopping at the first.
        ResponseEntity<JsonNode> bad = call(HttpMethod.GET, "/customers?page=0&entries=x", null);
        assertEquals(400, bad.getStatusCode().value());
        assertEquals(List.of("INVALID_PAGE", "INVALID_ENTRIES"), codes(bad, "errors"));
    }

    @Test
    void readByIdsReturnsThoseRecordsSorted() {
        // IDs come back in posting order: Ann, Bob, Cid.
        List<String> ids = post("[" + ANN + "," + BOB + "," + CID + "]");

        // Asking for Ann and Cid with a descending sort returns Cid first, and Cid's nested
        // company record comes with the read.
        JsonNode read = call(HttpMethod.GET, "/customers/{ids}?sort=name:desc", null, ids.get(0) + "," + ids.get(2)).getBody();
        assertEquals(List.of("Cid", "Ann"), values(read.get("body"), "name"));
        assertEquals("Acme", read.at("/body/0/company/name").asText());

        // Each bad ID gives its own error: abc is not a number, and 0 is refused as an ID.
        ResponseEntity<JsonNode> bad = call(HttpMethod.GET, "/customers/abc,0", null);
        assertEquals(400, bad.getStatusCode().value());
        assertEquals(List.of("INVALID_ID", "INVALID_ID"), codes(bad, "errors"));
    }

    @Test
    void createStoresAndReadsBackNestedRecords() {
        // The name has extra spaces inside and around it, and the client sends its own created
        // value.
        ResponseEntity<JsonNode> created = call(HttpMethod.POST, "/customers",
                "{\"name\":\"  Ann   Lee \",\"kind\":\"COMPANY\",\"created\":\"2001-01-01T00:00:00Z\","
                        + "\"company\":{\"name\":\"Acme\"},\"addressList\":[{\"city\":\"Oslo\"},{\"city\":\"Bergen\"}]}");

        assertEquals(201, created.getStatusCode().value());
        JsonNode ann = created.getBody().at("/body/0");
        // Runs of spaces collapse to one and the ends are trimmed.
        assertEquals("Ann Lee", ann.get("name").asText());
        // The created date sent by the client is not kept, and the answer carries one
        // TRANSIENT_PROPERTY_IGNORED warning.
        assertFalse(ann.get("created").asText().startsWith("2001"));
        // Addresses keep the order they were sent in, and both nested records get database IDs.
        assertEquals(List.of("Oslo", "Bergen"), values(ann.get("addressList"), "city"));
        assertTrue(ann.at("/addressList/1/id").asInt() > 0 && ann.at("/company/id").asInt() > 0);
        assertEquals(List.of("TRANSIENT_PROPERTY_IGNORED"), codes(created, "warnings"));
    }

    /** Each row takes another branch of the validators; ID and ADDRESS stand for Ann's IDs, LONG for 101 letters. */
    @ParameterizedTest
    @CsvSource(delimiter = '|', textBlock = """
            POST | {"id":5,"name":"X","kind":"PERSON"}                                  | ID_NOT_EXPECTED                  | 'id'
            POST | [{"name":"X","kind":"PERSON"},{"name":null,"kind":"PERSON"}]         | JSON_NULL_NOT_ALLOWED            | 'name[1]'
            POST | {"name":"LONG","kind":"PERSON"}                                      | STRING_TOO_LONG                  | 100
            POST | {"name":"X","kind":"COMPANY"}                                        | JSON_NULL_NOT_ALLOWED_CONDITIONAL | 'company'
            POST | {"name":"X","kind":"PERSON","company":{"name":"A"}}                  | JSON_NULL_REQUIRED_CONDITIONAL   | PERSON
            POST | {"name":"X","kind":null,"company":{"name":"A"}}                      | JSON_NULL_NOT_ALLOWED            | 'kind' (Kind)
            POST | {"name":"X","kind":"PERSON","referrerId":999999}                     | OBJECT_NOT_FOUND                 | 'referrerId'
            POST | {"name":"X","kind":"PERSON","addressList":null}                      | JSON_NULL_NOT_ALLOWED_FOR_LIST   | 'addressList'
            POST | {"name":"X","kind":"PERSON","addressList":[{"id":ADDRESS,"city":"A"}]} | ID_NOT_EXPECTED                | 'addressList[0].id'
            PUT  | {"name":"X","kind":"PERSON"}                                         | OBJECT_REQUIRES_ID               | null
            PUT  | {"id":999999,"name":"X","kind":"PERSON"}                             | OBJECT_NOT_FOUND                 | 999999
            PUT  | {"id":ID,"name":"X","kind":"PERSON","addressList":[{"id":ADDRESS,"city":"A"},{"id":ADDRESS,"city":"B"}]} | DUPLICATE_IDS_IN_LIST | CustomerAddress
            PUT  | {"id":ID,"name":"X","kind":"PERSON","addressList":[{"id":999999,"city":"A"}]} | OBJECT_NOT_FOUND         | 'addressList[0].id'
            """)
    void refusesInvalidPayloads(String method, String json, String error, String inMessage) {
        // Ann is posted first in every row, so real IDs exist for the placeholders and one
        // customer is the count to expect after the refusal.
        JsonNode ann = call(HttpMethod.POST, "/customers", ANN).getBody().at("/body/0");
        // LONG becomes 101 letters, one past the limit of 100 that the STRING_TOO_LONG row looks
        // for in the message.
        String payload = json.replace("ADDRESS", ann.at("/addressList/0/id").asText())
                .replace("ID", ann.get("id").asText()).replace("LONG", "x".repeat(101));

        ResponseEntity<JsonNode> refused = call(HttpMethod.valueOf(method), "/customers", payload);

        assertEquals(400, refused.getStatusCode().value());
        // Only the first error code is checked, so a payload may raise more than one.
        assertEquals(error, codes(refused, "errors").get(0));
        // The expected text may sit anywhere in the answer, such as a field path like 'name[1]' or
        // a class name; the full body becomes the failure message.
        assertTrue(refused.getBody().toString().contains(inMessage), refused.getBody().toString());
        // Still only Ann: a refused POST or PUT writes nothing.
        assertEquals(1, count("customer"));
    }

    @Test
    void createUnderParentAddsAddresses() {
        String ann = post(ANN).get(0);

        // Posting under Ann's path adds to her two addresses, making 3 rows.
        ResponseEntity<JsonNode> created = call(HttpMethod.POST, "/customers/{id}/addresses", "[{\"city\":\"Voss\"}]", ann);
        assertEquals(201, created.getStatusCode().value());
        assertEquals(List.of("Voss"), values(created.getBody().get("body"), "city"));
        assertEquals(3, count("customer_address"));

        // A single object without list brackets is accepted as a payload here too; what is refused
        // is the unknown parent.
        ResponseEntity<JsonNode> orphan = call(HttpMethod.POST, "/customers/999999/addresses", "{\"city\":\"Voss\"}");
        assertEquals(List.of("PARENT_NOT_FOUND"), codes(orphan, "errors"));
    }

    @Test
    void updateReplacesFieldsAddressesAndCompany() {
        JsonNode cid = call(HttpMethod.POST, "/customers",
                "{\"name\":\"Cid\",\"kind\":\"COMPANY\",\"company\":{\"name\":\"Acme\"},"
                        + "\"addressList\":[{\"city\":\"Oslo\"},{\"city\":\"Bergen\"}]}").getBody().at("/body/0");
        String id = cid.get("id").asText();

        // Keeps Oslo by its ID, drops Bergen by leaving it out and adds Molde, while the company
        // is sent without its ID.
        ResponseEntity<JsonNode> updated = call(HttpMethod.PUT, "/customers", "{\"id\":" + id + ",\"name\":\"Cid Two\","
                + "\"kind\":\"COMPANY\",\"company\":{\"name\":\"Acme Two\"},\"addressList\":[{\"id\":"
                + cid.at("/addressList/0/id") + ",\"city\":\"Oslo\"},{\"city\":\"Molde\"}]}");

        // A successful PUT answers 201, as a POST does.
        assertEquals(201, updated.getStatusCode().value());
        JsonNode body = updated.getBody().at("/body/0");
        assertEquals("Cid Two", body.get("name").asText());
        assertEquals(List.of("Oslo", "Molde"), values(body.get("addressList"), "city"));
        // The company keeps its ID although none was sent, and the answer warns with
        // ID_MISSING_BUT_INFERRED.
        assertEquals(cid.at("/company/id"), body.at("/company/id"));
        assertEquals("Acme Two", body.at("/company/name").asText());
        assertEquals(List.of("ID_MISSING_BUT_INFERRED"), codes(updated, "warnings"));

        // PUT under the parent path replaces Cid's whole address list, so only Voss remains.
        ResponseEntity<JsonNode> replaced = call(HttpMethod.PUT, "/customers/{id}/addresses", "[{\"city\":\"Voss\"}]", id);
        assertEquals(List.of("Voss"), values(replaced.getBody().get("body"), "city"));
        assertEquals(1, count("customer_address"));

        // Posting Ann adds her two addresses, making 3 rows.
        String annAddress = call(HttpMethod.POST, "/customers", ANN).getBody().at("/body/0/addressList/0/id").asText();
        // An address ID that belongs to another customer is not found under Cid, and no row
        // changes.
        ResponseEntity<JsonNode> foreign = call(HttpMethod.PUT, "/customers/{id}/addresses", "[{\"id\":" + annAddress + ",\"city\":\"X\"}]", id);
        assertEquals(List.of("OBJECT_NOT_FOUND"), codes(foreign, "errors"));
        assertEquals(3, count("customer_address"));
    }

    @Test
    void siblingsAreReadOncePerRequest() throws Exception {
        int ann = Integer.parseInt(post(ANN).get(0));
        // Both reads use the same connection, to show that the sibling set is kept rather than
        // read again.
        try (Connection connection = connectionFactory.getConnection(SchemaType.EXAMPLE)) {
            Set<Integer> addresses = addressDao.getSiblings(connection, ann);
            // assertSame checks that the second call returns the very same Set instance.
            assertSame(addresses, addressDao.getSiblings(connection, ann));
            // A person has no company, so that sibling set is empty.
            assertTrue(companyDao.getSiblings(connection, ann).isEmpty());
        } finally {
            // Runs even when an assertion fails, so cached data do not reach later tests.
            DbCache.destroy();
        }
    }

    @Test
    void deleteCascadesUnlessReferred() {
        String ann = post(ANN).get(0);
        // The replace turns the }]} that closes BOB into }],"referrerId":<Ann's ID>} so that Bob
        // refers to Ann.
        String bob = post(BOB.replace("}]}", "}],\"referrerId\":" + ann + "}")).get(0);
        String cid = post(CID).get(0);

        // Ann cannot be deleted while Bob refers to her, and all three customers stay.
        ResponseEntity<JsonNode> refused = call(HttpMethod.DELETE, "/customers/{ids}", null, ann);
        assertEquals(List.of("OBJECT_HAS_DEPENDENTS"), codes(refused, "errors"));
        assertEquals(3, count("customer"));

        // Bob and Cid are deleted with their addresses and company; the unknown 999999 only gives
        // a warning, and the answer is still 200.
        ResponseEntity<JsonNode> deleted = call(HttpMethod.DELETE, "/customers/{ids}", null, bob + "," + cid + ",999999");
        assertEquals(200, deleted.getStatusCode().value());
        assertEquals(List.of("NOTHING_TO_DELETE"), codes(deleted, "warnings"));
        // What is left is Ann with her two Oslo addresses, and no company.
        assertEquals(List.of(1, 2, 0), List.of(count("customer"), count("customer_address"), count("customer_company")));

        // A customer that names itself as referrer is refused too, and not walked without end
        assertEquals(201, call(HttpMethod.PUT, "/customers", "{\"id\":" + ann
                + ",\"name\":\"Ann\",\"kind\":\"PERSON\",\"addressList\":[],\"referrerId\":" + ann + "}").getStatusCode().value());
        assertEquals(List.of("OBJECT_HAS_DEPENDENTS"), codes(call(HttpMethod.DELETE, "/customers/{ids}", null, ann), "errors"));
    }

    @Test
    void failedWriteAnswers500AndKeepsNothing(CapturedOutput output) {
        // A check constraint makes the address insert fail, which comes after the customer row in
        // the same request.
        jdbc.execute("ALTER TABLE customer_address ADD CONSTRAINT IF NOT EXISTS city_not_fail CHECK (city <> 'Fail')");
        try {
            ResponseEntity<JsonNode> failed = call(HttpMethod.POST, "/customers",
                    "{\"name\":\"Eve\",\"kind\":\"PERSON\",\"addressList\":[{\"city\":\"Fail\"}]}");

            assertEquals(500, failed.getStatusCode().value());
            // No customer row survives, so the customer insert was undone along with the failed
            // address.
            assertEquals(0, count("customer"));
            // The log must name both UtilsLogger and the constraint that failed.
            assertTrue(output.getOut().contains("UtilsLogger") && output.getOut().contains("city_not_fail"));
        } finally {
            // Drops the constraint even when an assertion fails, so later tests can store any
            // city.
            jdbc.execute("ALTER TABLE customer_address DROP CONSTRAINT IF EXISTS city_not_fail");
        }
    }
}

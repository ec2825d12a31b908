/*
 * Checks that AbstractResourceData can serve a read by ID directly, with no HTTP call. A customer
 * row is written with JDBC, read back through executeGet with a GetRequest for its ID, and removed
 * again.
 */
package org.welvovel.api.base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.welvovel.base.enums.SchemaType;
import org.welvovel.base.helper.IdSet;
import org.welvovel.core.server.startup.ApiApplication;
import org.welvovel.example.Customer;
import org.welvovel.example.CustomerMetaData;
import org.welvovel.example.CustomerModel;
import org.welvovel.sdk.rest.GetRequest;

@SpringBootTest(classes = ApiApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AbstractResourceDataTest {
    @Autowired
    ApplicationContext context;
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    CustomerModel model;
    @Autowired
    CustomerMetaData metaData;

    @Test
    void executeGetReadsWithoutHttp() throws Exception {
        jdbc.update("INSERT INTO customer (name, kind, created) VALUES (?, ?, NOW())", "Zed", "PERSON");
        // The new row is taken to be the one with the highest ID, which holds while nothing else
        // inserts into customer at the same time.
        int id = jdbc.queryForObject("SELECT MAX(id) FROM customer", Integer.class);
        // createBean builds a fresh instance and fills its autowired fields from the Spring
        // context, so the class needs no bean of its own.
        AbstractResourceData data = context.getAutowireCapableBeanFactory().createBean(AbstractResourceData.class);

        List<?> body = data.executeGet(new GetRequest(metaData, new IdSet(List.of(id))), model, SchemaType.EXAMPLE).getBody();

        assertEquals("Zed", ((Customer) body.get(0)).getName());
        jdbc.update("DELETE FROM customer WHERE id = ?", id);
    }
}

/*
 * Declares the customer columns and the two nested children for the framework, which
 * ApiApplication collects along with every other metadata bean.
 */
package org.welvovel.example;

import org.springframework.stereotype.Component;
import org.welvovel.base.enums.DataType;
import org.welvovel.base.enums.SchemaType;
import org.welvovel.sdk.base.AbstractMetaData;

@Component
public class CustomerMetaData extends AbstractMetaData {
    public CustomerMetaData(CustomerAddressMetaData addressMetaData, CustomerCompanyMetaData companyMetaData) {
        super(SchemaType.EXAMPLE, "customer", null, false);
        addField("id", DataType.INT_AUTO);
        addField("name", DataType.VARCHAR);
        addEnumField("kind", Customer.Kind.class);
        addField("referrer_id", DataType.INT);
        // created is never written from input: the DAO binds it as DATETIME_INSERT on insert and
        // leaves it out of updates.
        addTransientField("created", DataType.DATETIME_INSERT);
        addNested("address", addressMetaData);
        addNested("company", companyMetaData);
    }
}

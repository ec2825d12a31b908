/*
 * Describes customer_company to the framework: its database, its parent table customer and its
 * three columns, with false as the fourth argument where the address list passes true.
 */
package org.welvovel.example;

import org.springframework.stereotype.Component;
import org.welvovel.base.enums.DataType;
import org.welvovel.base.enums.SchemaType;
import org.welvovel.sdk.base.AbstractMetaData;

// The nested object company of a customer
@Component
public class CustomerCompanyMetaData extends AbstractMetaData {
    public CustomerCompanyMetaData() {
        super(SchemaType.EXAMPLE, "customer_company", "customer", false);
        addField("id", DataType.INT_AUTO);
        addField("customer_id", DataType.INT);
        addField("name", DataType.VARCHAR);
    }
}

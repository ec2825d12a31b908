/*
 * Describes customer_address to the framework: its database, its parent table customer and its
 * three columns; the fourth constructor argument is true here and false for the single company
 * object.
 */
package org.welvovel.example;

import org.springframework.stereotype.Component;
import org.welvovel.base.enums.DataType;
import org.welvovel.base.enums.SchemaType;
import org.welvovel.sdk.base.AbstractMetaData;

// The nested list address_list of a customer
@Component
public class CustomerAddressMetaData extends AbstractMetaData {
    public CustomerAddressMetaData() {
        super(SchemaType.EXAMPLE, "customer_address", "customer", true);
        addField("id", DataType.INT_AUTO);
        addField("customer_id", DataType.INT);
        addField("city", DataType.VARCHAR);
    }
}

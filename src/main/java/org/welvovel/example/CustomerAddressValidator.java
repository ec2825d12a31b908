/*
 * Checks address fields one at a time for the shared validator, which checks the parent link
 * itself.
 */
package org.welvovel.example;

import java.sql.Connection;

import org.springframework.stereotype.Component;
import org.welvovel.api.base.AbstractValidator;
import org.welvovel.sdk.base.PersistentDto;
import org.welvovel.sdk.enums.PayloadType;
import org.welvovel.sdk.response.AckResolver;

@Component
public class CustomerAddressValidator extends AbstractValidator<CustomerAddress> {
    public CustomerAddressValidator(CustomerAddressDao dao, CustomerAddressMetaData metaData) {
        super(dao, metaData);
    }

    // customer_id is the parent ID, which the base validator checks
    @Override
    protected <T extends PersistentDto> void validate(Connection connection, CustomerAddress dto, T parent,
            AckResolver ackResolver, String tree, String field, Integer idx, PayloadType type) {
        // Only city has a rule here; any other field name passes through untouched.
        if (field.equals("city")) {
            assertNotNull(dto.getCity(), ackResolver, tree, field, idx);
            // The result of normalizeString is stored back on the DTO, so the DAO later writes the
            // normalized city rather than the raw input.
            dto.setCity(normalizeString(dto.getCity(), ackResolver, tree, field, idx, 100));
        }
    }
}

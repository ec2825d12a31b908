/*
 * Checks company fields one at a time for the shared validator, which checks the parent link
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
public class CustomerCompanyValidator extends AbstractValidator<CustomerCompany> {
    public CustomerCompanyValidator(CustomerCompanyDao dao, CustomerCompanyMetaData metaData) {
        super(dao, metaData);
    }

    // customer_id is the parent ID, which the base validator checks
    @Override
    protected <T extends PersistentDto> void validate(Connection connection, CustomerCompany dto, T parent,
            AckResolver ackResolver, String tree, String field, Integer idx, PayloadType type) {
        // Only name has a rule here; every other field name passes through untouched.
        if (field.equals("name")) {
            assertNotNull(dto.getName(), ackResolver, tree, field, idx);
            // The normalized name is stored back on the DTO, so the DAO writes that value rather
            // than the raw input.
            dto.setName(normalizeString(dto.getName(), ackResolver, tree, field, idx, 100));
        }
    }
}

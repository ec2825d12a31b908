/*
 * Checks one customer field per call: the inherited machinery supplies the field name, and this
 * switch applies that field's rule. Problems are reported through the AckResolver at the given
 * tree path and index. The name is required and normalized to at most 100 characters, and kind is
 * required. referrer_id is checked with assertExists against this table's own metadata and DAO,
 * and created must be absent. The address list and the company are handed to their own validators
 * with this customer as parent.
 */
package org.welvovel.example;

import java.sql.Connection;

import org.springframework.stereotype.Component;
import org.welvovel.api.base.AbstractValidator;
import org.welvovel.base.exceptions.WelvovelServerException;
import org.welvovel.sdk.base.MetaDataException;
import org.welvovel.sdk.base.PersistentDto;
import org.welvovel.sdk.enums.PayloadType;
import org.welvovel.sdk.response.AckResolver;

@Component
public class CustomerValidator extends AbstractValidator<Customer> {
    /**
     * The DAO and metadata go to the superclass and are also kept here, because assertExists on
     * referrer_id needs them.
     */
    private final CustomerDao dao;
    private final CustomerMetaData metaData;
    private final CustomerAddressValidator addressValidator;
    private final CustomerCompanyValidator companyValidator;

    public CustomerValidator(CustomerDao dao, CustomerMetaData metaData, CustomerAddressValidator addressValidator,
            CustomerCompanyValidator companyValidator) {
        super(dao, metaData);
        this.dao = dao;
        this.metaData = metaData;
        this.addressValidator = addressValidator;
        this.companyValidator = companyValidator;
    }

    @Override
    protected <T extends PersistentDto> void validate(Connection connection, Customer dto, T parent,
            AckResolver ackResolver, String tree, String field, Integer idx, PayloadType type)
            throws WelvovelServerException, MetaDataException {
        // A field name with no case throws MetaDataException, so a new customer field that reaches
        // this method needs its own case.
        switch (field) {
            case "name":
                assertNotNull(dto.getName(), ackResolver, tree, field, idx);
                // The normalized name replaces the given one on the DTO, so later steps work with
                // the trimmed, space-folded form.
                dto.setName(normalizeString(dto.getName(), ackResolver, tree, field, idx, 100));
                break;
            case "kind":
                assertNotNull(dto.getKind(), ackResolver, tree, field, idx, true);
                break;
            case "referrer_id":
                assertExists(connection, dto.getReferrerId(), ackResolver, tree, field, idx, metaData, dao);
                break;
            case "created":
                assertNull(dto.getCreated(), ackResolver, tree, field, idx);
                break;
            case "address_list":
                // Each address is validated by addressValidator with this customer as its parent,
                // and type tells it whether this is a POST or a PUT.
                validateList(connection, dto.getAddressList(), dto, ackResolver, tree, field, idx, addressValidator, type);
                break;
            case "company":
                // A company customer has one, a person none
                validateObjectConditionally(connection, dto.getCompany(), dto, ackResolver, tree, field, idx,
                        companyValidator, type, "kind", Customer.Kind.COMPANY, dto.getKind());
                break;
            default:
                throw new MetaDataException(field);
        }
    }
}

/*
 * A delete by IDs. Validation runs in the constructor, so once construction returns, the request's
 * AckResolver already holds any errors and warnings the validator found.
 */
package org.welvovel.sdk.rest;

import java.sql.Connection;

import org.welvovel.base.exceptions.WelvovelServerException;
import org.welvovel.base.helper.IdSet;
import org.welvovel.sdk.base.AbstractMetaData;
import org.welvovel.sdk.base.AbstractValidatorInterface;
import org.welvovel.sdk.enums.HttpMethod;

public class DeleteRequest extends AbstractRequest {
    private final IdSet ids;

    // Validates the deletion of the IDs into the request's AckResolver
    public DeleteRequest(Connection connection, AbstractMetaData metaData, AbstractValidatorInterface<?> validator,
            IdSet ids) throws WelvovelServerException {
        super(HttpMethod.DELETE);
        this.ids = ids;
        // This runs after super(), so the AckResolver exists by the time the validator reports
        // into it.
        validator.validateDelete(connection, ids, getAckResolver());
    }

    public IdSet getIds() {
        return ids;
    }
}

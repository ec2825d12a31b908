/*
 * Builds a PATCH request from a list of JSON Patch operations: the superclass is set up with the
 * PATCH method first, and the validator then checks the operations and records what it finds in
 * the request's AckResolver.
 */
package org.welvovel.sdk.rest;

import java.sql.Connection;
import java.util.List;

import org.welvovel.sdk.base.AbstractMetaData;
import org.welvovel.sdk.base.AbstractValidatorInterface;
import org.welvovel.sdk.enums.HttpMethod;

public class PatchRequest extends AbstractRequest {
    // Validates the operations into the request's AckResolver
    public PatchRequest(Connection connection, AbstractMetaData metaData, AbstractValidatorInterface<?> validator,
            List<PatchOperation> operations) {
        super(HttpMethod.PATCH);
        validator.validatePatch(connection, operations, getAckResolver());
    }
}

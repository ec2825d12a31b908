/*
 * Builds a PUT request over a list of DTOs in the same order of steps as a POST: the superclass
 * takes the payload first, then validatePut checks it for update and records what it finds in the
 * request's AckResolver.
 */
package org.welvovel.sdk.rest;

import java.sql.Connection;
import java.util.List;

import org.welvovel.base.exceptions.WelvovelServerException;
import org.welvovel.sdk.base.AbstractMetaData;
import org.welvovel.sdk.base.AbstractValidatorInterface;
import org.welvovel.sdk.base.PersistentDto;
import org.welvovel.sdk.enums.HttpMethod;

public class PutRequest<T extends PersistentDto> extends AbstractPayLoadRequest<T> {
    // Validates the payload into the request's AckResolver
    public PutRequest(Connection connection, AbstractMetaData metaData, AbstractValidatorInterface<T> validator,
            List<T> payLoad) throws WelvovelServerException {
        super(HttpMethod.PUT, metaData, payLoad);
        validator.validatePut(connection, payLoad, getAckResolver());
    }
}

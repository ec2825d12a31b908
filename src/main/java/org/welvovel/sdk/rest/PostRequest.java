/*
 * Builds a POST request over a list of DTOs. The superclass keeps the method, metadata and
 * payload, and the validator then checks the same list for creation, adding what it finds to the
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

public class PostRequest<T extends PersistentDto> extends AbstractPayLoadRequest<T> {
    // Validates the payload into the request's AckResolver
    public PostRequest(Connection connection, AbstractMetaData metaData, AbstractValidatorInterface<T> validator,
            List<T> payLoad) throws WelvovelServerException {
        super(HttpMethod.POST, metaData, payLoad);
        validator.validatePost(connection, payLoad, getAckResolver());
    }
}

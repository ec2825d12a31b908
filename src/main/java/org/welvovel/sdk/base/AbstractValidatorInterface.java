/*
 * Validation entry points for each kind of write: one DTO or a list for POST and PUT, a list of
 * patch operations, and a set of IDs to delete. Every method reports into the AckResolver it is
 * given instead of returning a result.
 */
package org.welvovel.sdk.base;

import java.sql.Connection;
import java.util.List;

import org.welvovel.base.exceptions.WelvovelServerException;
import org.welvovel.base.helper.IdSet;
import org.welvovel.sdk.response.AckResolver;
import org.welvovel.sdk.rest.PatchOperation;

public interface AbstractValidatorInterface<D extends PersistentDto> {
    void validatePost(Connection connection, D dto, AckResolver ackResolver) throws WelvovelServerException;

    void validatePost(Connection connection, List<D> dtos, AckResolver ackResolver) throws WelvovelServerException;

    void validatePut(Connection connection, D dto, AckResolver ackResolver) throws WelvovelServerException;

    void validatePut(Connection connection, List<D> dtos, AckResolver ackResolver) throws WelvovelServerException;

    /**
     * This is the only method here that declares no checked exception.
     */
    void validatePatch(Connection connection, List<PatchOperation> patch, AckResolver ackResolver);

    void validateDelete(Connection connection, IdSet ids, AckResolver ackResolver) throws WelvovelServerException;
}

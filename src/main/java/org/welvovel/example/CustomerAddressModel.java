/*
 * Handles the address requests for one customer by delegating to CustomerAddressDao and the base
 * model's list helpers. GET reads a page of addresses. POST and PUT write each element through
 * putListElement and collect the returned IDs on the request, and PUT first removes the customer's
 * addresses that are not listed. DELETE removes addresses by ID, and PATCH is not supported.
 */
package org.welvovel.example;

import java.sql.Connection;
import java.util.List;

import org.springframework.stereotype.Component;
import org.welvovel.api.base.AbstractModel;
import org.welvovel.base.exceptions.WelvovelNotImplementedException;
import org.welvovel.base.exceptions.WelvovelServerException;
import org.welvovel.base.helper.Pair;
import org.welvovel.sdk.response.ApiResponse;
import org.welvovel.sdk.response.ApiResponsePagination;
import org.welvovel.sdk.rest.DeleteRequest;
import org.welvovel.sdk.rest.GetRequest;
import org.welvovel.sdk.rest.PatchRequest;
import org.welvovel.sdk.rest.PostRequest;
import org.welvovel.sdk.rest.PutRequest;

// The addresses of one customer, written under /customers/{id}/addresses
@Component
public class CustomerAddressModel extends AbstractModel<CustomerAddress> {
    private final CustomerAddressDao dao;

    public CustomerAddressModel(CustomerAddressDao dao) {
        this.dao = dao;
    }

    @Override
    protected ApiResponse<CustomerAddress> get(Connection connection, GetRequest request) throws WelvovelServerException {
        // The DAO returns the pagination and the rows together, and the base wraps both into the
        // response.
        Pair<ApiResponsePagination, List<CustomerAddress>> result = dao.get(connection, request);
        return buildApiResponse(result.getKey(), result.getValue());
    }

    @Override
    protected void post(Connection connection, PostRequest<CustomerAddress> request) throws WelvovelServerException {
        for (CustomerAddress address : request.getPayLoad()) {
            request.getModifiedIds().add(putListElement(connection, address, dao));
        }
    }

    // The customer's addresses left out of the list are deleted
    @Override
    protected void put(Connection connection, PutRequest<CustomerAddress> request) throws WelvovelServerException {
        if (!request.getPayLoad().isEmpty()) {
            // An empty list skips removeOrphans entirely, so a PUT with [] never deletes addresses
            // here; CustomerModel.put makes that call even for an empty list.
            removeOrphans(connection, request.getPayLoad(), dao);
        }
        for (CustomerAddress address : request.getPayLoad()) {
            request.getModifiedIds().add(putListElement(connection, address, dao));
        }
    }

    @Override
    protected void patch(Connection connection, PatchRequest request) {
        throw new WelvovelNotImplementedException();
    }

    @Override
    protected void delete(Connection connection, DeleteRequest request) throws WelvovelServerException {
        // The IDs come from the request, and the DAO base deals with any dependents.
        dao.delete(connection, request.getIds());
    }
}

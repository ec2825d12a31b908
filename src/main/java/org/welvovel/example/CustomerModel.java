/*
 * Runs customer requests through CustomerDao and keeps each customer's addresses and company in
 * step with it. GET loads a page of customers, then fetches all their addresses and companies with
 * one call per child DAO and attaches them. POST inserts each customer before its children, which
 * need its new ID. PUT updates each customer, removes children that are no longer listed and
 * writes the rest. PATCH is unsupported.
 */
package org.welvovel.example;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;
import org.welvovel.api.base.AbstractModel;
import org.welvovel.api.helper.IdExtractor;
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

@Component
public class CustomerModel extends AbstractModel<Customer> {
    private final CustomerDao dao;
    private final CustomerAddressDao addressDao;
    private final CustomerCompanyDao companyDao;

    public CustomerModel(CustomerDao dao, CustomerAddressDao addressDao, CustomerCompanyDao companyDao) {
        this.dao = dao;
        this.addressDao = addressDao;
        this.companyDao = companyDao;
    }

    @Override
    protected ApiResponse<Customer> get(Connection connection, GetRequest request) throws WelvovelServerException {
        Pair<ApiResponsePagination, List<Customer>> result = dao.get(connection, request);
        // These are the IDs of this page only, so the child lookups below match the customers
        // returned.
        List<Integer> ids = IdExtractor.extractIds(result.getValue());
        // The result is keyed by customer_id: for customers 3 and 5 where only 3 has addresses, it
        // gives {3=[...]}, and customer 5 falls back to the default below.
        Map<Integer, List<CustomerAddress>> addresses = addressDao.getObjectList(connection, "customer_id", ids);
        Map<Integer, CustomerCompany> companies = companyDao.getObject(connection, "customer_id", ids);
        for (Customer customer : result.getValue()) {
            // A customer with no address row gets a new empty list, so addressList is never null
            // in the answer.
            customer.setAddressList(addresses.getOrDefault(customer.getId(), new ArrayList<>()));
            // Null when the customer has no company row.
            customer.setCompany(companies.get(customer.getId()));
        }
        ApiResponse<Customer> response = buildApiResponse(result.getKey(), result.getValue());
        // Only the customer GET sets the requested fields on its response; the address GET in
        // CustomerAddressModel does not.
        response.setFields(request.getFields());
        return response;
    }

    @Override
    protected void post(Connection connection, PostRequest<Customer> request) throws WelvovelServerException {
        for (Customer customer : request.getPayLoad()) {
            // The insert must come first, because its generated ID is the parent ID that the
            // address and company writes below need.
            int id = dao.post(connection, customer);
            request.getModifiedIds().add(id);
            for (CustomerAddress address : customer.getAddressList()) {
                putListElement(connection, address, id, addressDao);
            }
            if (customer.getCompany() != null) {
                putObjectElement(connection, customer.getCompany(), id, companyDao);
            }
        }
    }

    // The addresses left out of the list are deleted; so is the company of a customer sent without one
    @Override
    protected void put(Connection connection, PutRequest<Customer> request) throws WelvovelServerException {
        for (Customer customer : request.getPayLoad()) {
            dao.put(connection, customer);
            request.getModifiedIds().add(customer.getId());
            // This runs even when the list is empty, whereas CustomerAddressModel.put skips the
            // call in that case.
            removeOrphans(connection, customer.getAddressList(), customer.getId(), addressDao);
            for (CustomerAddress address : customer.getAddressList()) {
                putListElement(connection, address, customer.getId(), addressDao);
            }
            if (customer.getCompany() != null) {
                putObjectElement(connection, customer.getCompany(), customer.getId(), companyDao);
            } else {
                // An empty list given as the wanted set lets removeOrphans drop the stored
                // company.
                removeOrphans(connection, Collections.emptyList(), customer.getId(), companyDao);
            }
        }
    }

    @Override
    protected void patch(Connection connection, PatchRequest request) {
        throw new WelvovelNotImplementedException();
    }

    @Override
    protected void delete(Connection connection, DeleteRequest request) throws WelvovelServerException {
        // Addresses, companies and referrers are handled through CustomerDao's dependents in the
        // DAO base.
        dao.delete(connection, request.getIds());
    }
}

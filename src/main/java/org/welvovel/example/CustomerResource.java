/*
 * Maps the /customers HTTP endpoints onto the shared resource base, pairing each call with the
 * model, metadata and validator it needs. The customer endpoints use the customer trio, and the
 * /{id}/addresses endpoints use the address trio with the path ID as the parent. Request
 * parameters reach the base as raw strings.
 */
package org.welvovel.example;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.welvovel.api.base.AbstractResource;
import org.welvovel.sdk.base.PersistentDto;
import org.welvovel.sdk.response.ApiResponse;

/**
 * Customers with their addresses and company. POST and PUT take one object or an array.
 */
@RestController
@RequestMapping("/customers")
public class CustomerResource extends AbstractResource {
    /**
     * The customer trio serves the /customers endpoints, and the address trio below serves the
     * nested /{id}/addresses paths.
     */
    private final CustomerModel model;
    private final CustomerMetaData metaData;
    private final CustomerValidator validator;
    private final CustomerAddressModel addressModel;
    private final CustomerAddressMetaData addressMetaData;
    private final CustomerAddressValidator addressValidator;

    public CustomerResource(CustomerModel model, CustomerMetaData metaData, CustomerValidator validator,
            CustomerAddressModel addressModel, CustomerAddressMetaData addressMetaData,
            CustomerAddressValidator addressValidator) {
        this.model = model;
        this.metaData = metaData;
        this.validator = validator;
        this.addressModel = addressModel;
        this.addressMetaData = addressMetaData;
        this.addressValidator = addressValidator;
    }

    @GetMapping
    public ResponseEntity<ApiResponse<? extends PersistentDto>> get(@RequestParam(required = false) String fields,
            @RequestParam(required = false) String sort, @RequestParam(required = false) String page,
            @RequestParam(required = false) String entries, @RequestParam(required = false) String filters) {
        // All query parameters are optional strings; the base interprets fields, sort, page,
        // entries and filters and answers with a page.
        return getPaginatedResponse(model, metaData, fields, sort, page, entries, filters);
    }

    @GetMapping("/{ids}")
    public ResponseEntity<ApiResponse<? extends PersistentDto>> get(@PathVariable String ids,
            @RequestParam(required = false) String fields, @RequestParam(required = false) String sort) {
        // ids arrives as one raw path segment and goes to the base unparsed; only fields and sort
        // apply here, not paging.
        return getIdSetResponse(model, metaData, ids, fields, sort);
    }

    @PostMapping
    public ResponseEntity<?> post(@RequestBody List<Customer> customers) {
        return post(model, metaData, validator, customers);
    }

    @PutMapping
    public ResponseEntity<?> put(@RequestBody List<Customer> customers) {
        return put(model, metaData, validator, customers);
    }

    @DeleteMapping("/{ids}")
    public ResponseEntity<?> delete(@PathVariable String ids) {
        return delete(model, metaData, validator, ids);
    }

    @PostMapping("/{id}/addresses")
    public ResponseEntity<?> postAddresses(@PathVariable int id, @RequestBody List<CustomerAddress> addresses) {
        // The path ID is passed along as the parent of every address in the body.
        return post(id, addressModel, addressMetaData, addressValidator, addresses);
    }

    @PutMapping("/{id}/addresses")
    public ResponseEntity<?> putAddresses(@PathVariable int id, @RequestBody List<CustomerAddress> addresses) {
        // A PUT here replaces this customer's address list, but an empty body deletes nothing,
        // because CustomerAddressModel.put skips removal for an empty payload.
        return put(id, addressModel, addressMetaData, addressValidator, addresses);
    }
}

/*
 * Customer record that passes between the request body, the validators and CustomerDao, holding
 * its addresses as a list and its company as one nested object.
 */
package org.welvovel.example;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import org.welvovel.sdk.base.PersistentDto;

public class Customer extends PersistentDto {
    /**
     * Stored by name: the DAO writes kind.name() and reads it back with valueOf().
     */
    public enum Kind {
        PERSON,
        COMPANY
    }

    private String name;
    private Kind kind;
    /**
     * Null when there is no referrer; the DAO reads it with getObject, so SQL NULL stays null
     * instead of becoming 0.
     */
    private Integer referrerId;
    private ZonedDateTime created;
    /**
     * Starts as an empty list, so the models' loops over it do nothing when no list was set.
     */
    private List<CustomerAddress> addressList = new ArrayList<>();
    /**
     * Null means no company, and CustomerModel.put then deletes any stored company.
     */
    private CustomerCompany company;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Kind getKind() {
        return kind;
    }

    public void setKind(Kind kind) {
        this.kind = kind;
    }

    public Integer getReferrerId() {
        return referrerId;
    }

    public void setReferrerId(Integer referrerId) {
        this.referrerId = referrerId;
    }

    public ZonedDateTime getCreated() {
        return created;
    }

    public void setCreated(ZonedDateTime created) {
        this.created = created;
    }

    public List<CustomerAddress> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<CustomerAddress> addressList) {
        this.addressList = addressList;
    }

    public CustomerCompany getCompany() {
        return company;
    }

    public void setCompany(CustomerCompany company) {
        this.company = company;
    }
}

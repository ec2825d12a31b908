/*
 * Maps the customer table for the shared DAO base. It turns rows into Customer objects, turns
 * customers into INSERT and UPDATE statements, and provides a row-to-text helper that the address
 * and company DAOs reuse. It holds both child DAOs only to declare them as dependents, along with
 * itself for the referrer link, so that deletes can take linked rows into account.
 */
package org.welvovel.example;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;
import org.welvovel.api.base.AbstractDao;
import org.welvovel.base.enums.DataType;
import org.welvovel.base.helper.Triplet;

@Component
public class CustomerDao extends AbstractDao<Customer> {
    private final CustomerAddressDao addressDao;
    private final CustomerCompanyDao companyDao;

    public CustomerDao(CustomerAddressDao addressDao, CustomerCompanyDao companyDao) {
        // A null parent table marks customers as top-level rows.
        super("customer", null);
        this.addressDao = addressDao;
        this.companyDao = companyDao;
    }

    @Override
    protected List<Customer> map(ResultSet rs) throws SQLException {
        List<Customer> customers = new ArrayList<>();
        while (rs.next()) {
            Customer customer = new Customer();
            customer.setId(rs.getInt("id"));
            customer.setName(rs.getString("name"));
            // valueOf throws IllegalArgumentException for any stored kind other than PERSON or
            // COMPANY.
            customer.setKind(Customer.Kind.valueOf(rs.getString("kind")));
            // getObject keeps SQL NULL as null, where getInt would give 0.
            customer.setReferrerId(rs.getObject("referrer_id", Integer.class));
            customer.setCreated(getZonedDateTime(rs.getTimestamp("created")));
            customers.add(customer);
        }
        return customers;
    }

    @Override
    protected List<Map<String, String>> map(ResultSet rs, List<String> columns) throws SQLException {
        return mapColumns(rs, columns);
    }

    // Each row as the text of the given columns; the example's DAOs share it
    static List<Map<String, String>> mapColumns(ResultSet rs, List<String> columns) throws SQLException {
        List<Map<String, String>> rows = new ArrayList<>();
        while (rs.next()) {
            Map<String, String> row = new HashMap<>();
            for (String column : columns) {
                row.put(column, rs.getString(column));
            }
            rows.add(row);
        }
        return rows;
    }

    @Override
    protected PreparedStatement preparePostStatement(Connection connection, Customer dto) throws SQLException {
        PreparedStatement ps = connection.prepareStatement(
                "INSERT INTO `customer` (`name`, `kind`, `referrer_id`, `created`) VALUES (?, ?, ?, ?)",
                Statement.RETURN_GENERATED_KEYS);
        setParameter(1, ps, DataType.VARCHAR, dto.getName());
        // Precondition: kind must be set, since name() is called on it.
        setParameter(2, ps, DataType.ENUM, dto.getKind().name());
        setParameter(3, ps, DataType.INT, dto.getReferrerId());
        // created is not taken from the DTO; a null value bound as DATETIME_INSERT leaves the
        // timestamp to setParameter.
        setParameter(4, ps, DataType.DATETIME_INSERT, null);
        return ps;
    }

    @Override
    protected PreparedStatement preparePutStatement(Connection connection, Customer dto) throws SQLException {
        // created is left out of the update, so the insert time stays as first written.
        PreparedStatement ps = connection.prepareStatement(
                "UPDATE `customer` SET `name` = ?, `kind` = ?, `referrer_id` = ? WHERE `id` = ?");
        setParameter(1, ps, DataType.VARCHAR, dto.getName());
        setParameter(2, ps, DataType.ENUM, dto.getKind().name());
        setParameter(3, ps, DataType.INT, dto.getReferrerId());
        setParameter(4, ps, DataType.INT, dto.getId());
        return ps;
    }

    // Addresses and the company go with their customer; customers that name it as referrer block its deletion
    @Override
    protected List<Triplet<AbstractDao, String, DataType>> getDependents() {
        // Each triplet names a DAO, the column in its table that holds this customer's ID, and the
        // kind of link; the null type marks a plain reference rather than owned data.
        return List.of(
                Triplet.of(addressDao, "customer_id", DataType.OBJECT_LIST),
                Triplet.of(companyDao, "customer_id", DataType.OBJECT),
                Triplet.of(this, "referrer_id", null));
    }
}

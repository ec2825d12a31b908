/*
 * Reads and writes customer_address rows for the shared DAO base. map() turns result rows into
 * CustomerAddress objects, and the prepare methods build the INSERT and UPDATE statements that the
 * base runs. Each row is linked to its customer through customer_id, which the DTO carries as its
 * parent ID.
 */
package org.welvovel.example;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;
import org.welvovel.api.base.AbstractDao;
import org.welvovel.base.enums.DataType;
import org.welvovel.base.helper.Triplet;

@Component
public class CustomerAddressDao extends AbstractDao<CustomerAddress> {
    public CustomerAddressDao() {
        // The table name comes first, then the parent table whose rows own these addresses.
        super("customer_address", "customer");
    }

    @Override
    protected List<CustomerAddress> map(ResultSet rs) throws SQLException {
        List<CustomerAddress> addresses = new ArrayList<>();
        while (rs.next()) {
            CustomerAddress address = new CustomerAddress();
            address.setId(rs.getInt("id"));
            address.setParentId(rs.getInt("customer_id"));
            address.setCity(rs.getString("city"));
            addresses.add(address);
        }
        return addresses;
    }

    @Override
    protected List<Map<String, String>> map(ResultSet rs, List<String> columns) throws SQLException {
        // Reads of selected columns reuse CustomerDao's mapping of rows to text.
        return CustomerDao.mapColumns(rs, columns);
    }

    @Override
    protected PreparedStatement preparePostStatement(Connection connection, CustomerAddress dto) throws SQLException {
        PreparedStatement ps = connection.prepareStatement(
                "INSERT INTO `customer_address` (`customer_id`, `city`) VALUES (?, ?)", Statement.RETURN_GENERATED_KEYS);
        setParameter(1, ps, DataType.INT, dto.getParentId());
        setParameter(2, ps, DataType.VARCHAR, dto.getCity());
        return ps;
    }

    @Override
    protected PreparedStatement preparePutStatement(Connection connection, CustomerAddress dto) throws SQLException {
        // An update changes only the city, so an address never moves to another customer through
        // it.
        PreparedStatement ps = connection.prepareStatement("UPDATE `customer_address` SET `city` = ? WHERE `id` = ?");
        setParameter(1, ps, DataType.VARCHAR, dto.getCity());
        setParameter(2, ps, DataType.INT, dto.getId());
        return ps;
    }

    @Override
    protected List<Triplet<AbstractDao, String, DataType>> getDependents() {
        // No table refers to an address, so deleting one cascades no further.
        return List.of();
    }
}

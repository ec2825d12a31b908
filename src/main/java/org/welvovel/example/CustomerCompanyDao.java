/*
 * Reads and writes customer_company rows for the shared DAO base. map() builds CustomerCompany
 * objects from result rows, and the prepare methods build the INSERT and UPDATE statements. Each
 * row is linked to a customer through customer_id, which the DTO holds as its parent ID.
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
public class CustomerCompanyDao extends AbstractDao<CustomerCompany> {
    public CustomerCompanyDao() {
        // The table name comes first, then the parent table that owns each company row.
        super("customer_company", "customer");
    }

    @Override
    protected List<CustomerCompany> map(ResultSet rs) throws SQLException {
        List<CustomerCompany> companies = new ArrayList<>();
        while (rs.next()) {
            CustomerCompany company = new CustomerCompany();
            company.setId(rs.getInt("id"));
            company.setParentId(rs.getInt("customer_id"));
            company.setName(rs.getString("name"));
            companies.add(company);
        }
        return companies;
    }

    @Override
    protected List<Map<String, String>> map(ResultSet rs, List<String> columns) throws SQLException {
        // Reads of selected columns reuse CustomerDao's mapping of rows to text.
        return CustomerDao.mapColumns(rs, columns);
    }

    @Override
    protected PreparedStatement preparePostStatement(Connection connection, CustomerCompany dto) throws SQLException {
        PreparedStatement ps = connection.prepareStatement(
                "INSERT INTO `customer_company` (`customer_id`, `name`) VALUES (?, ?)", Statement.RETURN_GENERATED_KEYS);
        setParameter(1, ps, DataType.INT, dto.getParentId());
        setParameter(2, ps, DataType.VARCHAR, dto.getName());
        return ps;
    }

    @Override
    protected PreparedStatement preparePutStatement(Connection connection, CustomerCompany dto) throws SQLException {
        // An update changes only the name; customer_id stays as it was when the row was inserted.
        PreparedStatement ps = connection.prepareStatement("UPDATE `customer_company` SET `name` = ? WHERE `id` = ?");
        setParameter(1, ps, DataType.VARCHAR, dto.getName());
        setParameter(2, ps, DataType.INT, dto.getId());
        return ps;
    }

    @Override
    protected List<Triplet<AbstractDao, String, DataType>> getDependents() {
        // No table refers to a company row, so deleting one cascades no further.
        return List.of();
    }
}

/*
 * Hands out JDBC connections from Spring's DataSource, switched to a schema's database and left
 * inside a transaction for the caller to end. Any SQLException surfaces as a
 * WelvovelServerException.
 */
package org.welvovel.core.server.db;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.stereotype.Component;
import org.welvovel.base.enums.SchemaType;
import org.welvovel.base.exceptions.WelvovelServerException;

@Component
public class ConnectionFactory {
    private final DataSource dataSource;

    public ConnectionFactory(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    // A connection to the schema's database with auto-commit off: its user commits or rolls back
    public Connection getConnection(SchemaType schema) throws WelvovelServerException {
        try {
            Connection connection = dataSource.getConnection();
            connection.setAutoCommit(false);
            // setCatalog makes the unqualified table names in the DAOs' SQL resolve in this
            // database.
            connection.setCatalog(schema.getDatabase());
            return connection;
        } catch (SQLException e) {
            throw new WelvovelServerException(e);
        }
    }
}

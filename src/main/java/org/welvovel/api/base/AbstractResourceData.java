/*
 * Gives subclasses a plain read helper: executeGet opens a connection for the given schema, runs
 * the request through the model's readResource and always closes the connection. Unlike
 * AbstractResource, it builds no ResponseEntity, does not clear DbCache and lets exceptions reach
 * the caller, which must map errors itself.
 */
package org.welvovel.api.base;

import java.sql.Connection;

import org.apache.commons.dbutils.DbUtils;
import org.welvovel.base.enums.SchemaType;
import org.welvovel.base.exceptions.WelvovelClientException;
import org.welvovel.base.exceptions.WelvovelServerException;
import org.welvovel.core.server.db.ConnectionFactory;
import org.welvovel.sdk.base.PersistentDto;
import org.welvovel.sdk.response.ApiResponse;
import org.welvovel.sdk.rest.GetRequest;
import org.springframework.beans.factory.annotation.Autowired;

public class AbstractResourceData {
	
	@Autowired
	ConnectionFactory connectionFactory;

    protected ApiResponse<? extends PersistentDto> executeGet(GetRequest getRequest, AbstractModel<? extends PersistentDto> model, SchemaType schema) throws WelvovelClientException, WelvovelServerException {
        Connection connection = null;

        try {
            connection = connectionFactory.getConnection(schema);
            return model.readResource(connection, getRequest);
        } finally {
            DbUtils.closeQuietly(connection);
        }
    }
}

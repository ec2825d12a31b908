/*
 * Base of the request types: it records the HTTP method and owns the AckResolver into which this
 * request's parsing and validation report.
 */
package org.welvovel.sdk.rest;

import org.welvovel.sdk.enums.HttpMethod;
import org.welvovel.sdk.response.AckResolver;

public abstract class AbstractRequest {
    private final HttpMethod httpMethod;
    private final AckResolver ackResolver = new AckResolver();

    protected AbstractRequest(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public AckResolver getAckResolver() {
        return ackResolver;
    }
}

/*
 * The HTTP verbs that an AbstractRequest records as its method.
 */
package org.welvovel.sdk.enums;

public enum HttpMethod {
    GET,
    POST,
    PUT,
    PATCH,
    DELETE
    ;
}

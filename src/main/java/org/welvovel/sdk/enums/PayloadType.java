/*
 * Tells a validator whether the payload comes from a POST or a PUT.
 */
package org.welvovel.sdk.enums;

public enum PayloadType {
    POST,
    PUT
    ;
}

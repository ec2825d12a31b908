/*
 * Status codes this API returns, each with the number that ApiResponse sends as its code.
 */
package org.welvovel.sdk.response;

public enum HttpStatus {
    OK(200),
    CREATED(201),
    NO_CONTENT(204),
    BAD_REQUEST(400),
    INTERNAL_SERVER_ERROR(500)
    ;

    private final int code;

    HttpStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

/*
 * Builds failure responses: a 400 that carries a client exception's errors and warnings, or a 500
 * with one Ack whose code is the status name.
 */
package org.welvovel.sdk.response;

import java.util.List;

import org.welvovel.base.exceptions.WelvovelClientException;
import org.welvovel.sdk.base.PersistentDto;

public final class ApiResponseBuilder {
    public static ApiResponse<PersistentDto> badRequest(WelvovelClientException e) {
        ApiResponse<PersistentDto> response = new ApiResponse<>(HttpStatus.BAD_REQUEST);
        response.setErrors(e.getErrors());
        response.setWarnings(e.getWarnings());
        return response;
    }

    public static ApiResponse<PersistentDto> serverError(Throwable t) {
        ApiResponse<PersistentDto> response = new ApiResponse<>(HttpStatus.INTERNAL_SERVER_ERROR);
        // String.valueOf turns a null exception message into the text "null" instead of failing.
        response.setErrors(List.of(new Ack(HttpStatus.INTERNAL_SERVER_ERROR.name(), String.valueOf(t.getMessage()))));
        return response;
    }
}

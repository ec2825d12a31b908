package org.welvovel.base.exceptions;

import java.util.List;

import org.welvovel.sdk.response.Ack;

/**
 * A request the client has to correct: carries its errors and warnings into the 400 answer.
 */
public class WelvovelClientException extends Exception {
    private final List<Ack> errors;
    private final List<Ack> warnings;

    public WelvovelClientException(List<Ack> errors, List<Ack> warnings) {
        super(errors.toString());
        this.errors = errors;
        this.warnings = warnings;
    }

    public List<Ack> getErrors() {
        return errors;
    }

    public List<Ack> getWarnings() {
        return warnings;
    }
}

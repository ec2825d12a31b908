/*
 * Collects one request's errors and warnings as Ack records. Each template is formatted at once
 * with the given strings and keyed by the enum constant's name.
 */
package org.welvovel.sdk.response;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the errors and warnings of one request.
 */
public final class AckResolver {
    private final List<Ack> errors = new ArrayList<>();
    private final List<Ack> warnings = new ArrayList<>();

    public void addError(AckError error, String... args) {
        // The cast passes the strings as MessageFormat's argument array; a placeholder with no
        // argument stays as written.
        errors.add(new Ack(error.name(), MessageFormat.format(error.getMessage(), (Object[]) args)));
    }

    public void addWarning(AckWarning warning, String... args) {
        warnings.add(new Ack(warning.name(), MessageFormat.format(warning.getMessage(), (Object[]) args)));
    }

    public List<Ack> getErrors() {
        return errors;
    }

    public List<Ack> getWarnings() {
        return warnings;
    }
}

package org.welvovel.sdk.response;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The answer to a write: its code, the records written as read back, and the request's warnings.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ResourceModificationResponse<T> {
    private int code;
    private List<T> body;
    private List<Ack> warnings;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<T> getBody() {
        return body;
    }

    public void setBody(List<T> body) {
        this.body = body;
    }

    public List<Ack> getWarnings() {
        return warnings;
    }

    public void setWarnings(List<Ack> warnings) {
        this.warnings = warnings;
    }
}

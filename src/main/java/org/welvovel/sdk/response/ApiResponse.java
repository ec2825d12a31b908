/*
 * Response to a read, written by Jackson with null properties left out, so pagination, warnings
 * and errors appear only when set. The status code is fixed at construction. Records leave through
 * getJsonBody, not getBody. When a field list is set, each record is converted to a JSON tree and
 * trimmed to the named properties.
 */
package org.welvovel.sdk.response;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The answer to a read: its records, the pagination of a paged read, and the request's warnings
 * and errors.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApiResponse<T> {
    /**
     * Shared mapper that registers the Jackson modules found on the classpath and writes dates as
     * text rather than numeric timestamps.
     */
    private static final ObjectMapper MAPPER = JsonMapper.builder().findAndAddModules()
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS).build();

    private final int code;
    private List<T> body = new ArrayList<>();
    private List<String> fields;
    private ApiResponsePagination pagination;
    private List<Ack> warnings;
    private List<Ack> errors;

    public ApiResponse(HttpStatus status) {
        this.code = status.getCode();
    }

    public int getCode() {
        return code;
    }

    /**
     * Hidden from JSON so that the records are written once, through getJsonBody.
     */
    @JsonIgnore
    public List<T> getBody() {
        return body;
    }

    public void setBody(List<T> body) {
        this.body = body;
    }

    // The JSON names of the only fields that the records show; null shows them all
    public void setFields(List<String> fields) {
        this.fields = fields;
    }

    @JsonProperty("body")
    public List<?> getJsonBody() {
        if (fields == null) {
            return body;
        }
        List<ObjectNode> records = new ArrayList<>();
        // retain keeps only the named properties, so the names must be JSON names; for example,
        // fields ["name"] turns {"id":3,"name":"A"} into {"name":"A"}, and a name the record lacks
        // is simply absent.
        body.forEach(record -> records.add(MAPPER.<ObjectNode>valueToTree(record).retain(fields)));
        return records;
    }

    public ApiResponsePagination getPagination() {
        return pagination;
    }

    public void setPagination(ApiResponsePagination pagination) {
        this.pagination = pagination;
    }

    public List<Ack> getWarnings() {
        return warnings;
    }

    public void setWarnings(List<Ack> warnings) {
        this.warnings = warnings;
    }

    public List<Ack> getErrors() {
        return errors;
    }

    public void setErrors(List<Ack> errors) {
        this.errors = errors;
    }
}

package org.welvovel.sdk.rest;

/**
 * One JSON Patch operation, such as {"op":"replace","path":"/name","value":"Ann"}.
 */
public record PatchOperation(String op, String path, Object value) {
}

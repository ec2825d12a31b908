package org.welvovel.sdk.response;

/**
 * One error or warning of a request: the name of its AckError or AckWarning and the filled-in
 * message.
 */
public record Ack(String code, String message) {
}

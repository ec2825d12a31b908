/*
 * Checked exception declared by DataNormalizer.normalizeString for failed normalization.
 */
package org.welvovel.sdk.normalization;

public class DataNormalizationException extends Exception {
    public DataNormalizationException(String message) {
        super(message);
    }
}

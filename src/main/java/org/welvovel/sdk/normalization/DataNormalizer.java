package org.welvovel.sdk.normalization;

import org.apache.commons.lang3.StringUtils;
import org.welvovel.sdk.response.AckError;
import org.welvovel.sdk.response.AckResolver;

public final class DataNormalizer {
    /**
     * Trims the string and folds each run of white space to one space. A result longer than
     * maxLength is reported as an error at path.
     */
    public static String normalizeString(String s, String path, AckResolver ackResolver, int maxLength)
            throws DataNormalizationException {
        String normalized = StringUtils.normalizeSpace(s);
        if (normalized.length() > maxLength) {
            ackResolver.addError(AckError.STRING_TOO_LONG, path, String.valueOf(maxLength));
        }
        return normalized;
    }
}

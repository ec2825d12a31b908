/*
 * Logs a throwable at error level with its stack trace, using "null" as the text when it has no
 * message.
 */
package org.welvovel.base.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UtilsLogger {
    private static final Logger LOGGER = LoggerFactory.getLogger(UtilsLogger.class);

    public static void alertDeveloper(Throwable throwable) {
        LOGGER.error(String.valueOf(throwable.getMessage()), throwable);
    }
}

/*
 * Maps a match mode to the SQL connective used between conditions, ALL to AND and ANY to OR; the
 * padding spaces let callers concatenate it directly.
 */
package org.welvovel.api.mysql;

import java.text.MessageFormat;

import org.welvovel.sdk.filters.Match;

public class MySQLMatchTranslator {
    public static final String translate(Match match) {
        switch (match) {
            case ALL:
                return " AND ";

            case ANY:
                return " OR ";

            default:
                throw new RuntimeException(MessageFormat.format("Unrecognized {0}: {1}",
                        Match.class.getSimpleName(),
                        match.name()
                ));
        }
    }
}

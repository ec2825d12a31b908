/*
 * Checks how IdSet parses a comma-separated string of IDs and which error each bad entry gives.
 */
package org.welvovel.base.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.welvovel.sdk.response.Ack;

class IdSetTest {
    @Test
    void keepsValidIdsAndReportsTheRest() {
        // Spaces are trimmed and the second 3 is dropped, leaving 3,5; x, 0 and the too-large
        // number each give their own error, in input order.
        IdSet ids = new IdSet("3, x,0,5,3,99999999999");

        assertEquals("3,5", ids.toString());
        assertEquals(List.of("'x' is not a valid ID", "'0' is not a valid ID", "'99999999999' is not a valid ID"),
                ids.getErrors().stream().map(Ack::message).toList());
    }

    @Test
    void aStringWithNoIdIsAnError() {
        assertEquals(List.of("INVALID_ID"), new IdSet(" , ").getErrors().stream().map(Ack::code).toList());
    }
}

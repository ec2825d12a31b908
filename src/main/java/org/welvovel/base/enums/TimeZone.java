/*
 * Time zones the program names, each tied to its java.time ZoneId; UTC is the only one.
 */
package org.welvovel.base.enums;

import java.time.ZoneId;

public enum TimeZone {
    UTC(ZoneId.of("UTC"))
    ;

    private final ZoneId zoneId;

    TimeZone(ZoneId zoneId) {
        this.zoneId = zoneId;
    }

    public ZoneId getZoneId() {
        return zoneId;
    }
}

package org.welvovel.base.enums;

/**
 * The databases the data lives in, each by its name on the MariaDB server.
 */
public enum SchemaType {
    EXAMPLE("welvovel")
    ;

    private final String database;

    SchemaType(String database) {
        this.database = database;
    }

    public String getDatabase() {
        return database;
    }
}

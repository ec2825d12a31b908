/*
 * A customer's company, holding only its name; the id and parent ID come from PersistentDto.
 */
package org.welvovel.example;

import org.welvovel.sdk.base.PersistentDto;

public class CustomerCompany extends PersistentDto {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

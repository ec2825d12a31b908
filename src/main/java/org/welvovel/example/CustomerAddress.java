/*
 * One address of a customer, holding the city; the id and parent ID come from PersistentDto.
 */
package org.welvovel.example;

import org.welvovel.sdk.base.PersistentDto;

public class CustomerAddress extends PersistentDto {
    private String city;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}

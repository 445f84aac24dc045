/*
 * Holds a city's id and name, exposed only through two read-only getters.
 */
package com.zenletix.airquality;

public class City {
    private String city_id;
    private String city_name;

    public City() {
        super();
    }

    // Getters
    public String getCityId() { return city_id; }
    public String getCityName() { return city_name; }
}

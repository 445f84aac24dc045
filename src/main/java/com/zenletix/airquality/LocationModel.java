package com.zenletix.airquality;

/**
 * One row of allLocations: a sensor with its city, status and the time of its latest reading;
 * fields are filled by field name, so they must match the JSON keys.
 */
public class LocationModel {
    private String location_name;
    private String city_name;
    private String status;
    /**
     * Kept as the string the API sends. It is never parsed here, so its format is whatever the
     * server sends.
     */
    private String sensor_date_time;

    public String getLocationName() { return location_name; }
    public String getCityName() { return city_name; }
    public String getStatus() { return status; }
    public String getSensorDateTime() { return sensor_date_time; }
}

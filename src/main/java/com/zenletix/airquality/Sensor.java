package com.zenletix.airquality;

/**
 * Populated from GetSensors and getAllSensors; fields are filled by field name, so they must match
 * the JSON keys. The AQI comes as a string and may not be a number.
 */
public class Sensor {
    private String sensor_id;
    private String sensor_name;
    private double lat, lng;
    /**
     * A string, so a non-numeric AQI does not fail the whole response. Callers parse it
     * themselves, and a sensor whose AQI won't parse gets no map circle.
     */
    private String aqi;
    private String pm02;

    public String getSensorId() { return sensor_id; }
    public String getSensorName() { return sensor_name; }
    public double getLat() { return lat; }
    public double getLng() { return lng; }
    public String getAqi() { return aqi; }
    public String getPm02() { return pm02; }
}

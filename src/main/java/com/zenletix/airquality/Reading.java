package com.zenletix.airquality;

/**
 * One sensor reading from GetReadings, GetFiveDayReadings and nearestStation; fields are filled by
 * field name, so they must match the JSON keys. Measurements stay strings as the API sends them.
 */
public class Reading {
    private String sensor_id;
    private String station_name;
    private String timestamp;
    /**
     * An int, unlike Sensor's string AQI. A missing key leaves 0, and a non-numeric value makes
     * Gson reject the whole response.
     */
    private int aqi;
    private String pm01, pm02, pm10, temperature, humidity, co2, nox;

    public String getSensorId() { return sensor_id; }
    public String getStationName() { return station_name; }
    public String getTimestamp() { return timestamp; }
    public int getAqi() { return aqi; }
    public String getPm01() { return pm01; }
    public String getPm02() { return pm02; }
    public String getPm10() { return pm10; }
    public String getTemperature() { return temperature; }
    public String getHumidity() { return humidity; }
    public String getCo2() { return co2; }
    public String getNox() { return nox; }
}

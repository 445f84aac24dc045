/*
 * Holds one date's averages for AQI, PM2.5, temperature and humidity. The values are set only from
 * outside the class and read through getters.
 */
package com.zenletix.airquality;

public class DailyAverage {
    private String date;
    private double avg_aqi, avg_pm25, avg_temp, avg_hum;

    public String getDate() { return date; }
    public double getAvg_aqi() { return avg_aqi; }
    public double getAvg_pm25() { return avg_pm25; }
    public double getAvg_temp() { return avg_temp; }
    public double getAvg_hum() { return avg_hum; }
}

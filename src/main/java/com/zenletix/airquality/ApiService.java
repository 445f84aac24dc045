/*
 * Declares the Retrofit HTTP calls for the air-quality backend. Each method returns an unstarted
 * Call that the caller enqueues or executes, and each @Query argument is appended to its fixed
 * path as a query parameter.
 */
package com.zenletix.airquality;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {
    @GET("/AirQuality/GetCities")
    Call<List<City>> getCities();

    @GET("/AirQuality/GetSensors")
    Call<List<Sensor>> getSensors(@Query("cityId") String cityId);

    @GET("/AirQuality/GetReadings")
    Call<Reading> getReadings(@Query("sensorId") String sensorId);

    @GET("/AirQuality/GetFiveDayReadings")
    Call<List<Reading>> getFiveDayReadings(@Query("sensorId") String sensorId);

    @GET("/AirQuality/getAllSensors")
    Call<List<Sensor>> getAllSensors();

    @GET("/AirQuality/getDailyAverage")
    Call<List<DailyAverage>> getDailyAverage(@Query("sensorName") String sensorName);

    @GET("/AirQuality/allLocations")
    Call<List<LocationModel>> getAllSensorsWithCity();

    /**
     * Both coordinates go out as query parameters, and the response is one Reading rather than a
     * list, matching getReadings.
     */
    @GET("/AirQuality/nearestStation")
    Call<Reading> getNearestStation(@Query("lat") double lat, @Query("lng") double lng);
}

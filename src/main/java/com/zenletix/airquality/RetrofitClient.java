package com.zenletix.airquality;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the API client. The base URL comes from the system property "airquality.api.url" and
 * defaults to this machine; callbacks are delivered on the main looper, so they may touch views.
 */
public class RetrofitClient {
    private static final String DEFAULT_BASE_URL = "http://localhost:8080/";
    private static Retrofit retrofit;

    public static ApiService getApiService() {
        // Read on every call, so a test can point the client at another server by setting the
        // property before building an activity.
        String baseUrl = System.getProperty("airquality.api.url", DEFAULT_BASE_URL);
        // Rebuilt only when the setting changes.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build();
        }
        // Each call returns a new ApiService proxy. The Retrofit instance behind it is reused
        // until the URL setting changes.
        return retrofit.create(ApiService.class);
    }
}

/*
 * Drives the home screen's air-quality view. It finds the device location, asks the server for the
 * nearest station's reading, and shows that reading as an AQI panel, pollutant figures and a
 * five-day AQI line chart; it also draws a coloured AQI circle for each sensor on an osmdroid map.
 * Loading starts in onCreateView and is repeated by a pull-to-refresh or an upward fling. The
 * location path and the all-sensors fetch run side by side, and both write to the same map overlay
 * list. A filter dialog lets the user pick a city and then a sensor, and replaces the panel and
 * chart with that sensor's data. The chosen sensor's name and id are kept in fields shared by the
 * nearest-station path, the dialog and zoomToSensor, and the name is pushed to a SharedViewModel
 * on the activity.
 */
package com.zenletix.airquality;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Owns the views, map and location client for one view lifetime; onDestroyView stops the delayed
 * tasks and location requests that onCreateView and getLocation start.
 */
public class HomeFragment extends Fragment {
    private TextView tvAqiValue, tvAqiStatus, tvAqiMessage, tvHealthRecommendations;
    private LineChart aqiChart;
    private FloatingActionButton fabFilter;
    private LinearLayout aqiContainer;
    private MapView mapView;
    private TextView tvPm01, tvPm02, tvPm10, tvTemp, tvHumidity, tvCo2, tvNo2, locText;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout loadingOverlay;
    /**
     * Holds the last list from fetchAllSensors, and zoomToSensor searches it by name. It is empty
     * until that call's first successful response, and each later response replaces it whole.
     */
    private List<Sensor> sensorList = new ArrayList<>();

    /**
     * Created anew at the start of every getLocation call, so requestLocationUpdate and
     * onDestroyView use whichever instance was made last.
     */
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * selectedSensorId is set either by the nearest-station response or by a pick in the filter
     * dialog's sensor list. The dialog's Apply button works only when it is non-null, so after a
     * nearest-station load Apply works even with no pick. selectedCityId only feeds fetchSensors.
     */
    private String selectedCityId, selectedSensorId;
    private String selectedLocationId;

    /**
     * Always set together with selectedSensorId and from the same source, so zoomToSensor and the
     * SharedViewModel get the name of the sensor whose id is being fetched.
     */
    private String selectedSensorName;
    private IMapController mapController;
    /**
     * Holds the newest "Your Location" marker. fetchAllSensors clears all overlays and adds this
     * one back, so the user's position survives a sensor refresh.
     */
    private Marker userMarker;
    /**
     * Bound to the main looper so that delayed tasks touch views on the UI thread. onDestroyView
     * drops all of its pending tasks at once by passing null.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Every callback registered by requestLocationUpdate, so onDestroyView can unregister any that
     * never got a fix; a callback that did get one has already removed itself.
     */
    private final List<LocationCallback> locationCallbacks = new ArrayList<>();
    // The AQI chart's x values are milliseconds from this whole minute, which a float holds to the
    // minute for readings within about six days of it.
    private final long chartOrigin = System.currentTimeMillis() / 60000 * 60000;

    /**
     * Binds the views and wires the refresh gestures and the map. It then starts the first load:
     * location, chart axis setup, a two-second loading overlay and the all-sensors fetch.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Ensure light mode
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        aqiContainer = view.findViewById(R.id.aqi_container);
        tvAqiValue = view.findViewById(R.id.tv_aqi_value);
        tvAqiStatus = view.findViewById(R.id.tv_aqi_status);
        tvAqiMessage = view.findViewById(R.id.tv_aqi_message);
        tvHealthRecommendations = view.findViewById(R.id.tv_health_recommendations);
        aqiChart = view.findViewById(R.id.chart_aqi);
        fabFilter = view.findViewById(R.id.fab_filter);
        tvPm01 = view.findViewById(R.id.tvPm01);
        tvPm02 = view.findViewById(R.id.tvPm02);
        tvPm10 = view.findViewById(R.id.tvPm10);
        tvTemp = view.findViewById(R.id.tvTemp);
        tvHumidity = view.findViewById(R.id.tvHumidity);
        tvCo2 = view.findViewById(R.id.tvCo2);
        tvNo2 = view.findViewById(R.id.tvNo2);
        locText = view.findViewById(R.id.locText);
        View redDot = view.findViewById(R.id.redDot);
        loadingOverlay = view.findViewById(R.id.loadingOverlay);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.my_light_primary, R.color.my_dark_primary);
        // Pull-to-refresh repeats the same load sequence that onCreateView runs the first time.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            getLocation();
            setupChart();
            loadingOverlay.setVisibility(View.VISIBLE);
            // The overlay hides on a fixed 2000 ms timer, not when any response arrives, and the
            // toast shows at that same moment.
            handler.postDelayed(() -> {
                loadingOverlay.setVisibility(View.GONE);
                Toast.makeText(getContext(), "Data Retrieving!", Toast.LENGTH_SHORT).show();
            }, 2000);
            fetchAllSensors();
            // The calls above only enqueue work, so the spinner stops at once; the loading overlay
            // is what stays up for the two seconds.
            swipeRefreshLayout.setRefreshing(false);
        });

        GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // An upward fling counts when the finger travels more than 100 px up at a vertical
                // speed above 100 px/s. For example, moving from y = 600 to y = 450 gives 150 and
                // triggers a refresh, while a downward fling gives a negative difference and does
                // not. The null checks skip flings whose start event is missing.
                if (e1 != null && e2 != null && e1.getY() - e2.getY() > 100 && Math.abs(velocityY) > 100) {
                    // Swipe up detected, trigger refresh
                    swipeRefreshLayout.setRefreshing(true); // Show spinner
                    // Same sequence as pull-to-refresh. The spinner is switched on and then off
                    // straight away, because nothing here waits for the network.
                    getLocation();
                    setupChart();
                    loadingOverlay.setVisibility(View.VISIBLE);
                    handler.postDelayed(() -> {
                        loadingOverlay.setVisibility(View.GONE);
                        Toast.makeText(getContext(), "Data Retrieving!", Toast.LENGTH_SHORT).show();
                    }, 2000);
                    fetchAllSensors();
                    swipeRefreshLayout.setRefreshing(false); // Hide spinner after fetching
                    return true;
                }
                return false;
            }
        });
        // Feeds every touch to the detector only as an observer. Returning false leaves
        // SwipeRefreshLayout to handle the same events itself.
        swipeRefreshLayout.setOnTouchListener((v, event) -> {
            gestureDetector.onTouchEvent(event);
            return false; // Allow normal scrolling
        });

        Animation blinkAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.blink);
        redDot.startAnimation(blinkAnimation);

        // osmdroid sends this value as the user agent on tile downloads, so it is set before the
        // map view is looked up and starts loading tiles.
        Configuration.getInstance().setUserAgentValue(requireContext().getPackageName());
        mapView = view.findViewById(R.id.mapView);
        mapView.setMultiTouchControls(true);
        mapView.setFlingEnabled(true);
        mapController = mapView.getController();
        mapController.setZoom(13.0);
        // A fixed starting centre and zoom level, which the map shows until a location fix
        // recentres it.
        GeoPoint startPoint = new GeoPoint(31.5204, 74.3587);
        mapController.setCenter(startPoint);

        // Location and sensor loading run in parallel. When fetchAllSensors answers it clears
        // every overlay: a location marker that arrived first is restored from userMarker, and one
        // that arrives later is simply added, so the marker shows in either order. setupChart runs
        // before any data, so the axis formatter is in place when the five-day readings land.
        getLocation();
        setupChart();

        loadingOverlay.setVisibility(View.VISIBLE);

        handler.postDelayed(() -> {
            loadingOverlay.setVisibility(View.GONE);
            Toast.makeText(getContext(), "Data Retrieving!", Toast.LENGTH_SHORT).show();
        }, 2000);

        fetchAllSensors();

        fabFilter.setOnClickListener(v -> showFilterDialog());

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Delayed tasks and location requests still pending would otherwise run on a fragment
        // that is gone.
        handler.removeCallbacksAndMessages(null);
        // fusedLocationClient is set here because onCreateView calls getLocation, whose first step
        // assigns it, before any view can be destroyed.
        for (LocationCallback callback : locationCallbacks) {
            fusedLocationClient.removeLocationUpdates(callback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the one getLocation passes to requestPermissions, so this branch
        // handles only that prompt.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // After a grant, getLocation is retried 1000 ms later through the handler, so
                // onDestroyView can still cancel the retry.
                handler.postDelayed(this::getLocation, 1000);
            } else {
                Toast.makeText(getContext(), "Location permission denied", Toast.LENGTH_SHORT).show();
                // Without permission the map still gets every sensor's circle. The panel and chart
                // stay unfilled, since they come only from the nearest-station path or the dialog.
                fetchAllSensors();
            }
        }
    }

    /**
     * Finds a position to load the nearest station for, trying the cached last location first and
     * otherwise a live update request.
     */
    private void getLocation() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireContext());
        // When permission is missing it asks for it and returns; the flow resumes in
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }

        // getLastLocation yields null when no cached fix exists, which is why both the null case
        // and a failure fall back to requestLocationUpdate. Passing the activity ties the success
        // listener to that activity's lifecycle.
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(requireActivity(), location -> {
                    if (location != null) {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        GeoPoint userLocation = new GeoPoint(latitude, longitude);
                        mapController.setCenter(userLocation);

                        // Each fix adds a new marker overlay, and userMarker keeps only the newest
                        // one for fetchAllSensors to restore.
                        Marker marker = new Marker(mapView);
                        marker.setPosition(userLocation);
                        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
                        marker.setTitle("Your Location");
                        marker.setIcon(getResources().getDrawable(R.drawable.blue_dot));
                        mapView.getOverlays().add(marker);
                        mapView.invalidate();

                        userMarker = marker;

                        // Only a real position leads to fetchNearestStation, which fills the AQI
                        // panel and starts the chart load.
                        fetchNearestStation(latitude, longitude);
                    } else {
                        requestLocationUpdate();
                    }
                })
                .addOnFailureListener(e -> {
                    Log.e("Location", "Failed to get last location: " + e.getMessage());
                    requestLocationUpdate();
                });
    }

    /**
     * Asks for high-accuracy fixes every 10 s, no faster than every 5 s, and handles only the
     * first usable one.
     */
    private void requestLocationUpdate() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);

        LocationCallback locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@Nullable LocationResult locationResult) {
                if (locationResult == null) {
                    Toast.makeText(getContext(), "No location result", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (locationResult.getLocations().isEmpty()) {
                    Toast.makeText(getContext(), "No location found", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Walks the batch to the first non-null location and uses it exactly as
                // getLocation does. It then unregisters this callback and stops, so one request
                // yields at most one station lookup.
                for (Location location : locationResult.getLocations()) {
                    if (location == null) continue;
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    GeoPoint userLocation = new GeoPoint(latitude, longitude);
                    mapController.setCenter(userLocation);

                    Marker marker = new Marker(mapView);
                    marker.setPosition(userLocation);
                    marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
                    marker.setTitle("Your Location");
                    marker.setIcon(getResources().getDrawable(R.drawable.blue_dot));
                    mapView.getOverlays().add(marker);
                    mapView.invalidate();
                    userMarker = marker;

                    fetchNearestStation(latitude, longitude);
                    // this is the anonymous callback itself, so the removal stops exactly this
                    // request and leaves any other running.
                    fusedLocationClient.removeLocationUpdates(this);
                    break;
                }
            }
        };

        // Permission is checked again here. A callback is added to locationCallbacks only when it
        // was actually registered, so onDestroyView never tries to remove one that was never
        // added.
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
            locationCallbacks.add(locationCallback);
        }
    }

    /**
     * Reloads every sensor and redraws the map's overlays from scratch.
     */
    private void fetchAllSensors() {
        ApiService apiService = RetrofitClient.getApiService();
        apiService.getAllSensors().enqueue(new Callback<List<Sensor>>() {
            @Override
            public void onResponse(Call<List<Sensor>> call, Response<List<Sensor>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    sensorList = response.body();
                    // Clearing drops the previous AQI circles as well as the markers, so repeated
                    // refreshes do not stack circles; only userMarker is put back.
                    mapView.getOverlays().clear();
                    if (userMarker != null) {
                        mapView.getOverlays().add(userMarker);
                    }
                    for (Sensor sensor : sensorList) {
                        try {
                            // The AQI arrives as a string. A value that does not parse is logged
                            // and passed on as 0, which addAqiMarker treats like a real 0 and
                            // draws no circle for.
                            int aqi = Integer.parseInt(sensor.getAqi());
                            addAqiMarker(sensor.getLat(), sensor.getLng(), sensor.getSensorName(), aqi, sensor.getPm02());
                        } catch (NumberFormatException e) {
                            Log.e("Map", "Invalid AQI value for sensor " + sensor.getSensorName() + ": " + sensor.getAqi());
                            addAqiMarker(sensor.getLat(), sensor.getLng(), sensor.getSensorName(), 0, sensor.getPm02());
                        }
                    }
                    // One invalidate after all overlays are in place redraws the map once.
                    mapView.invalidate();
                }
            }

            @Override
            public void onFailure(Call<List<Sensor>> call, Throwable t) {
                Log.e("API", "Failed to fetch sensors: " + t.getMessage());
                // The fragment may have left its activity before the answer arrived.
                if (!isAdded()) return;
                Toast.makeText(getContext(), "Failed to fetch sensors: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Maps an AQI value to a band colour at the thresholds 50, 100, 150, 200, 300 and 400, each
     * upper bound inclusive. For example, 150 gives aqi_poor and 151 gives aqi_unhealthy. A
     * negative value fails the first test, then matches aqi <= 100 and takes the moderate colour.
     */
    private int getAqiColor(int aqi, Context context) {
        if (aqi >= 0 && aqi <= 50) return ContextCompat.getColor(context, R.color.aqi_good);
        else if (aqi <= 100) return ContextCompat.getColor(context, R.color.aqi_moderate);
        else if (aqi <= 150) return ContextCompat.getColor(context, R.color.aqi_poor);
        else if (aqi <= 200) return ContextCompat.getColor(context, R.color.aqi_unhealthy);
        else if (aqi <= 300) return ContextCompat.getColor(context, R.color.aqi_severe);
        else if (aqi <= 400) return ContextCompat.getColor(context, R.color.aqi_hazardous);
        else return ContextCompat.getColor(context, R.color.aqi_hazardoustoo);
    }

    /**
     * Adds one map overlay that draws a circle labelled with the AQI, and shows the station name
     * and PM2.5 text when the circle is tapped. A value of 0 returns early with no overlay, which
     * also covers sensors whose AQI did not parse. The parameters are captured by the anonymous
     * overlay and read again on every draw and tap.
     */
    private void addAqiMarker(double lat, double lng, String title, int aqi, String pm02) {
        if (aqi == 0) {
            Log.d("MapMarker", "Skipping marker for " + title + " as AQI is 0.");
            return;
        }

        // Define the radius in pixels for the marker
        final float PIXEL_RADIUS = 50f; // Adjust this value for desired size (e.g., 50px)

        Overlay aqiOverlay = new Overlay() {
            // Both paints are built once per overlay and reused on each frame, so draw must leave
            // their style as it found it.
            private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            {
                textPaint.setTextSize(24);
                textPaint.setTextAlign(Paint.Align.CENTER);
                circlePaint.setStyle(Paint.Style.FILL);
            }

            @Override
            public void draw(Canvas canvas, MapView mapView, boolean shadow) {
                // Drawing is skipped on the shadow pass so each circle is painted only once per
                // frame.
                if (shadow) return;

                // Convert lat/lng to screen coordinates
                GeoPoint geoPoint = new GeoPoint(lat, lng);
                android.graphics.Point screenPoint = new android.graphics.Point();
                // The point is projected again on every frame, so the circle follows the map as it
                // pans or zooms. Its 50 px radius stays the same at every zoom level.
                mapView.getProjection().toPixels(geoPoint, screenPoint);

                // Set fill color with some transparency
                int baseColor = getAqiColor(aqi, mapView.getContext());
                // Alpha 204 out of 255 is the 80% the comment mentions; only the alpha is changed,
                // and the RGB channels come from the band colour.
                circlePaint.setColor(Color.argb(204, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor))); // 80% opacity
                canvas.drawCircle(screenPoint.x, screenPoint.y, PIXEL_RADIUS, circlePaint);

                // Adjust stroke for distinction
                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setStrokeWidth(3f);
                circlePaint.setColor(baseColor); // Full opacity border
                canvas.drawCircle(screenPoint.x, screenPoint.y, PIXEL_RADIUS, circlePaint);

                // Reset style to FILL for future circles
                circlePaint.setStyle(Paint.Style.FILL);

                // Draw text with adjusted color
                int textColor = (aqi > 50 && aqi <= 150) ? Color.BLACK : Color.WHITE;
                // Black text is used on the 51–150 bands and white on all others, both below and
                // above that range.
                textPaint.setColor(textColor);
                String text = String.valueOf(aqi);
                // ascent is negative and descent positive, so half their sum is the offset from
                // the text's visual centre to its baseline. For example, an ascent of -22 and a
                // descent of 6 give -8, which puts the baseline 8 px below the circle centre so
                // the digits sit centred.
                float textOffsetY = (textPaint.descent() + textPaint.ascent()) / 2;
                canvas.drawText(text, screenPoint.x, screenPoint.y - textOffsetY, textPaint);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
                GeoPoint geoPoint = new GeoPoint(lat, lng);
                android.graphics.Point screenPoint = new android.graphics.Point();
                mapView.getProjection().toPixels(geoPoint, screenPoint);

                // Adjust tap detection area based on pixel radius
                double tapDistance = PIXEL_RADIUS * PIXEL_RADIUS; // Pixel-based distance
                // Compares squared distances, so no square root is needed. A tap 30 px right of
                // and 40 px below the centre gives 900 + 1600 = 2500, which is not below 2500, so
                // a tap exactly on the edge misses.
                double distance = Math.pow(event.getX() - screenPoint.x, 2) + Math.pow(event.getY() - screenPoint.y, 2);
                if (distance < tapDistance) {
                    // A fresh marker is built on each hit only to carry the title and the "PM2.5:"
                    // snippet into an info window; it is not put in the overlay list.
                    Marker marker = new Marker(mapView);
                    marker.setPosition(geoPoint);
                    marker.setTitle(title);
                    marker.setSnippet("PM2.5: " + pm02);
                    marker.showInfoWindow();
                    // Returning true consumes the tap so other overlays do not see it, while a
                    // miss falls through to the default handling.
                    return true;
                }
                return super.onSingleTapConfirmed(event, mapView);
            }
        };

        // Overlays accumulate in the map's list until fetchAllSensors clears it.
        mapView.getOverlays().add(aqiOverlay);
        mapView.invalidate();
    }

    /**
     * Runs a linear search of sensorList by exact name; the first match recentres the map at zoom
     * 13 with an animation. A name with no match, or a list not loaded yet, leaves the map as it
     * is.
     */
    public void zoomToSensor(String sensorName) {
        for (Sensor sensor : sensorList) {
            if (sensor.getSensorName().equals(sensorName)) {
                GeoPoint sensorLocation = new GeoPoint(sensor.getLat(), sensor.getLng());
                mapController.setZoom(13.0);
                mapController.animateTo(sensorLocation);
                break;
            }
        }
    }

    /**
     * Loads the reading of the station closest to the given point and makes that station the
     * selected sensor.
     */
    private void fetchNearestStation(double latitude, double longitude) {
        ApiService apiService = RetrofitClient.getApiService();
        Call<Reading> call = apiService.getNearestStation(latitude, longitude);
        call.enqueue(new Callback<Reading>() {
            @Override
            public void onResponse(Call<Reading> call, Response<Reading> response) {
                // The response can arrive after the fragment has left its activity, and
                // requireActivity below would then throw.
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // Reading the raw body is wrapped in a try so that a failure while logging
                        // never blocks the display update below.
                        Log.d("API", "Raw nearest station response: " + response.raw().body().string());
                    } catch (Exception e) {
                        Log.e("API", "Error logging raw response: " + e.getMessage());
                    }
                    Reading reading = response.body();
                    Log.d("API", "Parsed response: stationName=" + reading.getStationName() + ", sensorId=" + reading.getSensorId());
                    int aqi = reading.getAqi();
                    updateAqiDisplay(aqi);
                    // Each absent field shows "N/A" instead of passing null to setText.
                    tvPm01.setText(reading.getPm01() != null ? reading.getPm01() : "N/A");
                    tvPm02.setText(reading.getPm02() != null ? reading.getPm02() : "N/A");
                    tvPm10.setText(reading.getPm10() != null ? reading.getPm10() : "N/A");
                    tvTemp.setText(reading.getTemperature() != null ? reading.getTemperature() : "N/A");
                    tvHumidity.setText(reading.getHumidity() != null ? reading.getHumidity() : "N/A");
                    tvCo2.setText(reading.getCo2() != null ? reading.getCo2() : "N/A");
                    tvNo2.setText(reading.getNox() != null ? reading.getNox() : "N/A");
                    locText.setText(reading.getStationName() != null ? reading.getStationName() : "Unknown Location");
                    // Both a non-empty name and an id are required: the id drives the five-day
                    // chart, and the name drives zoomToSensor and the SharedViewModel.
                    if (reading.getStationName() != null && !reading.getStationName().isEmpty() && reading.getSensorId() != null) {
                        selectedSensorName = reading.getStationName();
                        selectedSensorId = reading.getSensorId();
                        fetchFiveDayReadings(selectedSensorId);
                        zoomToSensor(selectedSensorName);
                        // The ViewModel is scoped to the activity, so other fragments of the same
                        // activity see this selection.
                        new ViewModelProvider(requireActivity()).get(SharedViewModel.class).setSelectedSensor(selectedSensorName);
                    } else {
                        Log.e("API", "Station name or sensor ID missing in nearest station response");
                        Toast.makeText(getContext(), "Invalid station data, showing default view", Toast.LENGTH_SHORT).show();
                        // On incomplete station data the map is reloaded, while the panel keeps
                        // the values just written above.
                        fetchAllSensors();
                    }
                } else {
                    Log.e("API", "Nearest station response failed: " + response.code() + ", " + response.message());
                }
            }

            @Override
            public void onFailure(Call<Reading> call, Throwable t) {
                Log.e("API", "Nearest station fetch error: " + t.getMessage());
                if (!isAdded()) return;
                Toast.makeText(getContext(), "Failed to fetch nearest station: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setAqiCategory(String status, String message, int color) {
        tvAqiStatus.setText(status);
        tvAqiMessage.setText(message);
        aqiContainer.setBackgroundColor(color);
    }

    /**
     * Sets the number, then picks the first band whose upper bound the value does not exceed,
     * using the same thresholds as getAqiColor. For example, 120 shows "Moderate" on aqi_poor, and
     * a value below 0 lands in "Satisfactory". Above 400 the panel reuses aqi_hazardous, while the
     * map circles use aqi_hazardoustoo.
     */
    private void updateAqiDisplay(int aqiValue) {
        tvAqiValue.setText(String.valueOf(aqiValue));

        if (aqiValue >= 0 && aqiValue <= 50) {
            setAqiCategory("Good", "Air quality is considered satisfactory.", getResources().getColor(R.color.aqi_good));
            tvHealthRecommendations.setText(
                    "• Air quality is ideal for outdoor activities.\n" +
                            "• Everyone can enjoy being outside."
            );
        } else if (aqiValue <= 100) {
            setAqiCategory("Satisfactory", "Air quality is acceptable; however, there may be a concern for sensitive individuals.", getResources().getColor(R.color.aqi_moderate));
            tvHealthRecommendations.setText(
                    "• Unusually sensitive people should consider limiting prolonged outdoor exertion.\n" +
                            "• The general public can continue normal activities."
            );
        } else if (aqiValue <= 150) {
            setAqiCategory("Moderate", "Sensitive individuals may experience health effects.", getResources().getColor(R.color.aqi_poor));
            tvHealthRecommendations.setText(
                    "• Children, elderly, and people with respiratory or heart conditions should limit prolonged outdoor activity.\n" +
                            "• The general public is not likely to be affected."
            );
        } else if (aqiValue <= 200) {
            setAqiCategory("Unhealthy for Sensitive Group", "Everyone may begin to experience health effects.", getResources().getColor(R.color.aqi_unhealthy));
            tvHealthRecommendations.setText(
                    "• Sensitive groups should avoid outdoor activity.\n" +
                            "• Everyone else should limit prolonged outdoor exertion."
            );
        } else if (aqiValue <= 300) {
            setAqiCategory("Unhealthy", "Health alert: the risk of health effects is increased for everyone.", getResources().getColor(R.color.aqi_severe));
            tvHealthRecommendations.setText(
                    "• Avoid outdoor activities.\n" +
                            "• Sensitive groups should remain indoors and keep windows closed."
            );
        } else if (aqiValue <= 400) {
            setAqiCategory("Very Unhealthy", "Health warnings of emergency conditions; the entire population is likely to be affected.", getResources().getColor(R.color.aqi_hazardous));
            tvHealthRecommendations.setText(
                    "• Everyone should stay indoors and avoid all outdoor exertion.\n" +
                            "• Use air purifiers if available and keep doors/windows closed."
            );
        } else { // AQI 401+
            setAqiCategory("Hazardous", "Extremely high pollution levels. Serious health effects for everyone.", getResources().getColor(R.color.aqi_hazardous));
            tvHealthRecommendations.setText(
                    "• Everyone must stay indoors — avoid any outdoor activity.\n" +
                            "• Keep windows and doors shut tightly.\n" +
                            "• Use N95 masks if going outside is unavoidable.\n" +
                            "• Run air purifiers and avoid physical exertion."
            );
        }
    }

    /**
     * Builds the city-then-sensor picker. Its Apply button loads the chosen sensor into the panel,
     * the chart, the map and the SharedViewModel.
     */
    private void showFilterDialog() {
        View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_filter, null);
        AutoCompleteTextView citySpinner = dialogView.findViewById(R.id.dropdown_city);
        AutoCompleteTextView sensorSpinner = dialogView.findViewById(R.id.dropdown_sensors);
        TextView dateDisplay = dialogView.findViewById(R.id.dropdown_date);
        Button applyButton = dialogView.findViewById(R.id.btn_apply_filter);

        // The date field shows today's date in the device's default locale.
        String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        dateDisplay.setText(currentDate);

        // Cities load asynchronously, so the dropdown stays empty until the response arrives.
        fetchCities(citySpinner, sensorSpinner);

        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setView(dialogView)
                .create();

        // The dialog is created before this listener so the lambda can dismiss it.
        applyButton.setOnClickListener(v -> {
            // selectedSensorId may still hold the nearest station's id, so Apply reloads that
            // sensor when the user has not picked one.
            if (selectedSensorId != null) {
                // fetchSensorReadings fills the panel and fetchFiveDayReadings fills the chart;
                // the two calls run independently.
                fetchSensorReadings(selectedSensorId);
                fetchFiveDayReadings(selectedSensorId);
                zoomToSensor(selectedSensorName);
                new ViewModelProvider(requireActivity()).get(SharedViewModel.class).setSelectedSensor(selectedSensorName);
                dialog.dismiss();
            } else {
                Toast.makeText(requireContext(), "Please select a sensor", Toast.LENGTH_SHORT).show();
            }
        });

        dialog.setTitle(R.string.filter_dialog_title);
        dialog.show();
    }

    /**
     * Fills the city dropdown and, when a city is picked, loads that city's sensors into the
     * second dropdown.
     */
    private void fetchCities(AutoCompleteTextView citySpinner, AutoCompleteTextView sensorSpinner) {
        ApiService apiService = RetrofitClient.getApiService();
        apiService.getCities().enqueue(new Callback<List<City>>() {
            @Override
            public void onResponse(Call<List<City>> call, Response<List<City>> response) {
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null) {
                    List<City> cities = response.body();
                    List<String> cityNames = new ArrayList<>();
                    Map<String, String> cityIdMap = new HashMap<>();
                    for (City city : cities) {
                        cityNames.add(city.getCityName());
                        // The map is keyed by name, so two cities with the same name both resolve
                        // to the id of the one listed later.
                        cityIdMap.put(city.getCityName(), city.getCityId());
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_dropdown_item_1line, cityNames);
                    citySpinner.setAdapter(adapter);

                    // Each pick starts a new sensor fetch. selectedSensorId is not cleared, so
                    // until a sensor is picked Apply still uses the previous one.
                    citySpinner.setOnItemClickListener((parent, view, position, id) -> {
                        selectedCityId = cityIdMap.get(cityNames.get(position));
                        fetchSensors(sensorSpinner, selectedCityId);
                    });
                }
            }

            @Override
            public void onFailure(Call<List<City>> call, Throwable t) {
                Log.e("API", "City fetch error: " + t.getMessage());
                if (!isAdded()) return;
                Toast.makeText(getContext(), "Failed to fetch cities: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void fetchSensors(AutoCompleteTextView sensorSpinner, String cityId) {
        // Returns early without a request when the picked city had a null or empty id.
        if (cityId == null || cityId.isEmpty()) {
            Log.e("API", "cityId is null or empty, not fetching sensors.");
            return;
        }

        ApiService apiService = RetrofitClient.getApiService();
        Log.d("API", "Sending cityId: " + cityId);
        apiService.getSensors(cityId).enqueue(new Callback<List<Sensor>>() {
            @Override
            public void onResponse(Call<List<Sensor>> call, Response<List<Sensor>> response) {
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null) {
                    List<Sensor> sensors = response.body();
                    List<String> sensorNames = new ArrayList<>();
                    Map<String, String> sensorIdMap = new HashMap<>();
                    for (Sensor sensor : sensors) {
                        sensorNames.add(sensor.getSensorName());
                        // The map is keyed by name here too, so a repeated sensor name resolves to
                        // the id of the later entry.
                        sensorIdMap.put(sensor.getSensorName(), sensor.getSensorId());
                        Log.d("API", "Parsed response: stationName=" + sensor.getSensorName() + ", sensorId=" + sensor.getSensorId());
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_dropdown_item_1line, sensorNames);
                    sensorSpinner.setAdapter(adapter);

                    sensorSpinner.setOnItemClickListener((parent, view, position, id) -> {
                        selectedSensorId = sensorIdMap.get(sensorNames.get(position));
                        // Id and name are set together so that the pair always names one sensor.
                        selectedSensorName = sensorNames.get(position);  // Store sensor name
                    });
                }
            }

            @Override
            public void onFailure(Call<List<Sensor>> call, Throwable t) {
                Log.e("API", "Sensor fetch error: " + t.getMessage());
                if (!isAdded()) return;
                Toast.makeText(getContext(), "Failed to fetch sensors: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills the panel from the latest reading of the chosen sensor. Unlike fetchNearestStation,
     * the fields go to setText exactly as returned; only a null station name gets replaced, by the
     * offline text.
     */
    private void fetchSensorReadings(String sensorId) {
        ApiService apiService = RetrofitClient.getApiService();
        Call<Reading> call = apiService.getReadings(sensorId);
        call.enqueue(new Callback<Reading>() {
            @Override
            public void onResponse(Call<Reading> call, Response<Reading> response) {
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null) {
                    Reading reading = response.body();
                    int aqiValue = reading.getAqi();
                    updateAqiDisplay(aqiValue);
                    tvPm01.setText(reading.getPm01());
                    tvPm02.setText(reading.getPm02());
                    tvPm10.setText(reading.getPm10());
                    tvTemp.setText(reading.getTemperature());
                    tvHumidity.setText(reading.getHumidity());
                    tvCo2.setText(reading.getCo2());
                    tvNo2.setText(reading.getNox());

                    // Update TextView with station name
                    locText.setText(reading.getStationName() != null ? reading.getStationName() : "Selected Sensor is Offline");
                }
            }

            @Override
            public void onFailure(Call<Reading> call, Throwable t) {
                Log.e("API", "Readings fetch error: " + t.getMessage());
                if (!isAdded()) return;
                Toast.makeText(getContext(), "Failed to fetch readings: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void fetchFiveDayReadings(String sensorId) {
        ApiService apiService = RetrofitClient.getApiService();
        Call<List<Reading>> call = apiService.getFiveDayReadings(sensorId);
        call.enqueue(new Callback<List<Reading>>() {
            @Override
            public void onResponse(Call<List<Reading>> call, Response<List<Reading>> response) {
                // An empty list is treated like a failure and draws the offline line instead of an
                // empty chart.
                if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                    List<Reading> readings = response.body();
                    setupChartData(readings);
                } else {
                    // No data or empty response: show red line
                    setupChartData(null);
                }
            }

            @Override
            public void onFailure(Call<List<Reading>> call, Throwable t) {
                Log.e("API", "5-Day readings fetch error: " + t.getMessage());
                if (!isAdded()) return;
                Toast.makeText(getContext(), "Failed to fetch 5-day readings: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                setupChartData(null); // Show red line on failure
            }
        });
    }

    /**
     * Turns on touch, drag and pinch zoom and sets up an x-axis labelled with dates.
     */
    private void setupChart() {
        aqiChart.getDescription().setEnabled(false);
        aqiChart.setTouchEnabled(true);
        aqiChart.setDragEnabled(true);
        aqiChart.setScaleEnabled(true);
        aqiChart.setPinchZoom(true);

        XAxis xAxis = aqiChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Granularity is measured in x units, which are milliseconds, so 3,600,000 keeps labels at
        // least one hour apart.
        xAxis.setGranularity(1f * 60 * 60 * 1000); // 1 hour intervals
        xAxis.setLabelRotationAngle(-45f); // Rotate labels

        xAxis.setValueFormatter(new ValueFormatter() {
            private final SimpleDateFormat sdf = new SimpleDateFormat("MMM d, HH:mm", Locale.getDefault());

            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // Adds chartOrigin back to the float offset to get epoch milliseconds. For
                // example, a value of 5,400,000 prints the time 90 minutes after chartOrigin.
                return sdf.format(new Date(chartOrigin + (long) value));
            }
        });
    }

    /**
     * Draws the readings as a blue AQI line, or, for null or empty input, a flat red "Sensor
     * Offline" line across the last four days.
     */
    private void setupChartData(List<Reading> readings) {
        if (readings != null && !readings.isEmpty()) {
            List<Entry> entries = new ArrayList<>();
            // Timestamps must match this pattern and are read in the device's default time zone. A
            // reading that fails to parse is logged and left out, so the line can have fewer
            // points than there are readings.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            for (int i = 0; i < readings.size(); i++) {
                Reading reading = readings.get(i);
                try {
                    long timestamp = dateFormat.parse(reading.getTimestamp()).getTime();
                    // The x value is milliseconds from chartOrigin, stored as a float. That
                    // matches the axis formatter in setupChart, which adds chartOrigin back to
                    // print a date.
                    entries.add(new Entry(timestamp - chartOrigin, reading.getAqi()));
                } catch (ParseException e) {
                    Log.e("Chart", "Error parsing timestamp: " + e.getMessage());
                }
            }

            LineDataSet dataSet = new LineDataSet(entries, "AQI");
            dataSet.setColor(Color.BLUE);
            dataSet.setValueTextColor(Color.BLACK);
            dataSet.setDrawCircles(true);
            dataSet.setCircleColor(Color.BLUE);

            LineData lineData = new LineData(dataSet);
            aqiChart.setData(lineData);
            aqiChart.setNoDataText(""); // Empty since we have data
            aqiChart.invalidate();
        } else {
            // No data or sensor offline: show red line
            aqiChart.clear();
            // The earlier data is cleared first so the offline line replaces it instead of sitting
            // beside it.
            List<Entry> entries = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (int i = 0; i < 5; i++) {
                // Builds five points one day (86,400,000 ms) apart: i = 0 falls four days before
                // now and i = 4 at now. Each is offset by chartOrigin like the real data, so the
                // same axis formatter labels them.
                entries.add(new Entry(now - (4 - i) * 86400000L - chartOrigin, 0f)); // Flat line at 0, 4 days ago to now
            }
            LineDataSet dataSet = new LineDataSet(entries, "Sensor Offline");
            dataSet.setColor(Color.RED);
            dataSet.setDrawCircles(false);
            dataSet.setLineWidth(3f);
            dataSet.setDrawValues(false);

            LineData lineData = new LineData(dataSet);
            aqiChart.setData(lineData);
            aqiChart.setNoDataText("Sensor is offline"); // Show message when offline
            aqiChart.setNoDataTextColor(Color.RED);
            aqiChart.invalidate();
        }
    }
}

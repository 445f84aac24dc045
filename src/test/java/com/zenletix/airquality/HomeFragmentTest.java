package com.zenletix.airquality;

import static com.zenletix.airquality.ApiStub.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.github.mikephil.charting.data.LineData;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Runs before each test. Tests that need another server overwrite the property afterwards, and
     * RetrofitClient rebuilds whenever the URL differs, so the override takes effect.
     */
    @Before
    public void setUp() { use(); }

    /**
     * Reads a TextView's current text by id. Callers poll it inside waitFor because the values
     * arrive asynchronously.
     */
    private static String text(MainActivity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    @Test
    public void showsNearestStationForLastLocation() {
        try (MockedStatic<LocationServices> services = mockLocationServices()) {
            // A cached fix close to Gulberg. The nearest-station request is expected to return
            // that station and fill the card below.
            fakeLocation(services, at(31.52, 74.35));
            MainActivity a = launch(true);
            waitFor(() -> text(a, R.id.locText).equals("Gulberg"));
            assertEquals("176", text(a, R.id.tv_aqi_value));
            assertEquals("Unhealthy for Sensitive Group", text(a, R.id.tv_aqi_status));
            assertEquals("Everyone may begin to experience health effects.", text(a, R.id.tv_aqi_message));
            assertTrue(text(a, R.id.tv_health_recommendations).startsWith("• Sensitive groups should avoid"));
            assertEquals(ContextCompat.getColor(a, R.color.aqi_unhealthy),
                    ((ColorDrawable) a.findViewById(R.id.aqi_container).getBackground()).getColor());
            // Joining the seven measurement texts checks them all in one assertion and shows every
            // value if it fails. The order is PM1, PM2.5, PM10, temperature, humidity, CO2, NO2.
            assertEquals("44.3 73.9 125.6 14.0 70 410 28.0", String.join(" ", text(a, R.id.tvPm01), text(a, R.id.tvPm02),
                    text(a, R.id.tvPm10), text(a, R.id.tvTemp), text(a, R.id.tvHumidity), text(a, R.id.tvCo2), text(a, R.id.tvNo2)));

            LineChart chart = a.findViewById(R.id.chart_aqi);
            waitFor(() -> chart.getData() != null);
            // GetFiveDayReadings: the readings after 2026-12-05 18:00, six hours apart, oldest first.
            assertEquals("AQI", chart.getData().getDataSets().get(0).getLabel());
            // Twenty points six hours apart span 20 × 6 = 120 hours, which is the five days the
            // request is named for.
            assertEquals(20, chart.getData().getDataSets().get(0).getEntries().size());

            MapView map = a.findViewById(R.id.mapView);
            // The layout's map is expected to be the CustomMapView subclass, whose touch hand-off
            // is tested separately below.
            assertTrue(map instanceof CustomMapView);
            // Alongside the sensor circles, a marker titled "Your Location" marks the fix.
            assertTrue(map.getOverlays().stream().anyMatch(o -> o instanceof Marker && "Your Location".equals(((Marker) o).getTitle())));
            // The nearest station's name is shared with the other tabs through the activity-scoped
            // SharedViewModel.
            assertEquals("Gulberg", new ViewModelProvider(a).get(SharedViewModel.class).getSelectedSensor().getValue());
        }
    }

    @Test
    public void asksForLocationPermissionAndHandlesTheAnswer() {
        try (MockedStatic<LocationServices> services = mockLocationServices()) {
            FusedLocationProviderClient client = fakeLocation(services, at(31.52, 74.35));
            // Without the permission, launching makes the activity request ACCESS_FINE_LOCATION.
            // The test answers that request by calling onRequestPermissionsResult itself.
            MainActivity denied = launch(false);
            ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
            denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals("Location permission denied", ShadowToast.getTextOfLatestToast());
            MapView map = denied.findViewById(R.id.mapView);
            // Even after a denial the map still gets its three sensor circles, because they come
            // from the sensor list rather than from the location.
            waitFor(() -> map.getOverlays().size() == 3);

            MainActivity granted = launch(false);
            request = shadowOf(granted).getLastRequestedPermission();
            // The permission is granted in the shadow before the result is delivered, so any later
            // permission check by the activity passes as well.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            granted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            // The last-location request is expected after about a second: no call by 900 ms, and
            // exactly one by 1000 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
            verify(client, times(0)).getLastLocation();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            verify(client).getLastLocation();
            waitFor(() -> text(granted, R.id.locText).equals("Gulberg"));
        }
    }

    @Test
    public void requestsLiveLocationWhenNoneIsCached() {
        try (MockedStatic<LocationServices> services = mockLocationServices()) {
            // A null cached location is expected to make the screen fall back to live location
            // updates.
            FusedLocationProviderClient client = fakeLocation(services, null);
            MainActivity a = launch(true);
            ArgumentCaptor<LocationCallback> callback = ArgumentCaptor.forClass(LocationCallback.class);
            // Runs the posted work so the update request has been made before it is verified.
            shadowOf(Looper.getMainLooper()).idle();
            verify(client).requestLocationUpdates(any(LocationRequest.class), callback.capture(), any(Looper.class));

            // Delivers one fix near F-9 Park straight to the captured callback. The screen must
            // then remove that same callback, so only one fix is used.
            callback.getValue().onLocationResult(LocationResult.create(List.of(at(33.69, 73.04))));
            verify(client).removeLocationUpdates(callback.getValue());
            waitFor(() -> text(a, R.id.locText).equals("F-9 Park"));
            assertEquals("54 Satisfactory", text(a, R.id.tv_aqi_value) + " " + text(a, R.id.tv_aqi_status));

            // Leaving before the first fix stops the request.
            ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
            // The second activity makes a second request, so times(2) counts both. The captor's
            // latest value is now the second activity's callback.
            verify(client, times(2)).requestLocationUpdates(any(LocationRequest.class), callback.capture(), any(Looper.class));
            left.pause().stop().destroy();
            // A plain verify means exactly one removal with that callback, done by destroy before
            // any fix arrived.
            verify(client).removeLocationUpdates(callback.getValue());
        }
    }

    /**
     * Native graphics mode makes draw() put real pixels into the bitmap, so the circle's colour
     * can be read back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsOneCircleForEachSensorWithAnAqiAndItsInfoOnTap() {
        MainActivity a = launch(false);
        MapView map = a.findViewById(R.id.mapView);
        // Gulberg, Model Town and F-9 Park; Clifton's AQI is not a number and Saddar has none.
        waitFor(() -> map.getOverlays().size() == 3);
        // One more idle so the map's layout and projection match the state the circle is drawn in.
        shadowOf(Looper.getMainLooper()).idle();

        // Gulberg's AQI of 176 is in the unhealthy band.
        android.graphics.Point p = map.getProjection().toPixels(new GeoPoint(31.5204, 74.3587), null);
        // The pixel 30 px right of the sensor's projected point is expected to lie inside its
        // circle. Each colour channel is compared with a tolerance of 2.
        Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        // Without location permission there is no marker, so all three overlays are circles and
        // overlay 0 is the first one. In the pull test, which has a location, index 0 holds the
        // marker instead.
        map.getOverlays().get(0).draw(new Canvas(bitmap), map, false);
        int band = ContextCompat.getColor(a, R.color.aqi_unhealthy), drawn = bitmap.getPixel(p.x + 30, p.y);
        assertEquals(Color.red(band), Color.red(drawn), 2);
        assertEquals(Color.green(band), Color.green(drawn), 2);
        assertEquals(Color.blue(band), Color.blue(drawn), 2);

        long t = SystemClock.uptimeMillis();
        // A short tap 10 px from the sensor's point. After a second of idling, the info window is
        // expected among the map's child views, showing the name and PM2.5.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x + 10, p.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x + 10, p.y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> shown = texts(map);
        assertTrue(shown.toString(), shown.contains("Gulberg") && shown.contains("PM2.5: 73.9"));
    }

    /** A drag of the view from one point to another in six steps, 10 ms apart. */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Five moves in fifths of the distance. For a drag from y 5 to y 405 they land at 85, 165,
        // 245, 325 and 405.
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void pullDownAndUpwardFlingReloadMapAndChart() {
        try (MockedStatic<LocationServices> services = mockLocationServices()) {
            fakeLocation(services, at(31.52, 74.35));
            MainActivity a = launch(true);
            MapView map = a.findViewById(R.id.mapView);
            LineChart chart = a.findViewById(R.id.chart_aqi);
            View overlay = a.findViewById(R.id.loadingOverlay);
            SwipeRefreshLayout refresh = a.findViewById(R.id.swipeRefreshLayout);
            // Four overlays means the location marker plus three circles.
            waitFor(() -> chart.getData() != null && map.getOverlays().size() == 4);
            // Two seconds let the loading overlay's delayed hide run, so each round starts with it
            // GONE.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(View.GONE, overlay.getVisibility());

            // The same checks run twice: first after a pull-down, then after an upward fling over
            // the chart.
            for (boolean pull : new boolean[]{true, false}) {
                // References to the old circle and chart data let the wait detect their
                // replacement by identity.
                Overlay circle = map.getOverlays().get(1);
                LineData data = chart.getData();
                if (pull) {
                    drag(refresh, 20, 5, 20, 405);
                    // The pull sets the layout refreshing; it calls its listener when the spinner's
                    // animation ends, and nothing draws that animation here.
                    assertTrue(refresh.isRefreshing());
                    ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
                } else {
                    // Starts 10 px above the chart's bottom edge and moves 300 px upward.
                    drag(refresh, 20, chart.getBottom() - 10, 20, chart.getBottom() - 310);
                }
                // The loading overlay appears at once, before any answer arrives.
                assertEquals(View.VISIBLE, overlay.getVisibility());
                waitFor(() -> chart.getData() != data && map.getOverlays().get(1) != circle);
                // After the reload the marker is again at index 0, so the overlays were rebuilt
                // with it first.
                assertTrue(map.getOverlays().get(0) instanceof Marker);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                assertEquals(View.GONE, overlay.getVisibility());
                // The same toast also shows when the requests fail, as in the error-status test.
                assertEquals("Data Retrieving!", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void mapKeepsHorizontalAndSmallDragsAndHandsVerticalOnesToItsParent() {
        MainActivity a = launch(false);
        boolean[] disallowed = new boolean[1];
        // The parent keeps only the latest disallow request, and that value is what each step
        // asserts.
        FrameLayout parent = new FrameLayout(a) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) { disallowed[0] = disallow; }
        };
        CustomMapView map = new CustomMapView(a);
        parent.addView(map);
        long t = SystemClock.uptimeMillis();
        // Touch-down claims the gesture for the map straight away.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertTrue(disallowed[0]);
        // Measured from the down point at 100,100, this move goes 60 across and 20 down. It is
        // mostly horizontal, so the map keeps the gesture.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 160, 120, 0));
        assertTrue(disallowed[0]);
        // 3 across and 8 down from the down point: a small move still stays with the map.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 103, 108, 0));
        assertTrue(disallowed[0]);
        // 10 across and 60 down: a large vertical move, so the parent is allowed to intercept.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 110, 160, 0));
        assertFalse(disallowed[0]);
        // 70 across and 10 down: horizontal again, so the map claims the gesture back.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 170, 110, 0));
        assertTrue(disallowed[0]);
        // Lifting the finger releases the claim.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 170, 110, 0));
        assertFalse(disallowed[0]);
    }

    @Test
    public void filterDialogLoadsCitiesThenSensorsThenTheChosenReadings() {
        MainActivity a = launch(false);
        a.findViewById(R.id.fab_filter).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.filter_dialog_title), shadowOf(dialog).getTitle().toString());
        // The date field defaults to today, formatted as yyyy-MM-dd in the default locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()),
                ((TextView) dialog.findViewById(R.id.dropdown_date)).getText().toString());
        // Applying before any sensor is chosen only shows a toast.
        dialog.findViewById(R.id.btn_apply_filter).performClick();
        assertEquals("Please select a sensor", ShadowToast.getTextOfLatestToast());

        AutoCompleteTextView city = dialog.findViewById(R.id.dropdown_city), sensor = dialog.findViewById(R.id.dropdown_sensors);
        waitFor(() -> city.getAdapter() != null);
        // The listener is called directly with null views and with position and id 1, so it must
        // work from the position alone.
        assertEquals("Karachi", city.getAdapter().getItem(1));
        city.getOnItemClickListener().onItemClick(null, null, 1, 1);
        waitFor(() -> sensor.getAdapter() != null);
        // Karachi is expected to have two sensors, with Saddar second.
        assertEquals(2, sensor.getAdapter().getCount());
        assertEquals("Saddar", sensor.getAdapter().getItem(1));
        MapView map = a.findViewById(R.id.mapView);
        waitFor(() -> map.getOverlays().size() == 3);
        sensor.getOnItemClickListener().onItemClick(null, null, 1, 1);
        dialog.findViewById(R.id.btn_apply_filter).performClick();
        // Applying with a sensor chosen closes the dialog.
        assertFalse(dialog.isShowing());

        LineChart chart = a.findViewById(R.id.chart_aqi);
        // A sensor without readings shows "Selected Sensor is Offline" and a red placeholder
        // chart, the same as the charts tab does.
        waitFor(() -> text(a, R.id.locText).equals("Selected Sensor is Offline") && chart.getData() != null);
        assertEquals("Sensor Offline", chart.getData().getDataSets().get(0).getLabel());
        assertEquals(Color.RED, chart.getData().getDataSets().get(0).getColor());
        assertEquals("Saddar", new ViewModelProvider(a).get(SharedViewModel.class).getSelectedSensor().getValue());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds the map is expected to be centred on Saddar, within 0.001 degrees.
        assertEquals(24.8556, map.getMapCenter().getLatitude(), 0.001);
        assertEquals(67.022, map.getMapCenter().getLongitude(), 0.001);
    }

    @Test
    public void unreachableApiShowsFailureToasts() throws Exception {
        // The ServerSocket reserves a free port and is then closed before launch, so connections
        // to that port are refused and the calls fail.
        try (MockedStatic<LocationServices> services = mockLocationServices(); ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("airquality.api.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
            closed.close();
            fakeLocation(services, at(31.52, 74.35));
            MainActivity a = launch(true);
            a.findViewById(R.id.fab_filter).performClick();
            // One prefix per request: sensors and nearest station at launch, and cities when the
            // filter dialog opens.
            List<String> expected = List.of("Failed to fetch sensors: ", "Failed to fetch nearest station: ", "Failed to fetch cities: ");
            // All shown toasts are searched, because the latest toast alone would hold only one of
            // the three messages.
            waitFor(() -> expected.stream().allMatch(prefix -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()
                    .stream().anyMatch(toast -> ReflectionHelpers.<String>getField(shadowOf(toast), "text").startsWith(prefix))));
        }
    }

    @Test
    public void leavingHomeBeforeItsAnswersAndDelayedTasksArriveCrashesNothing() throws Exception {
        // The latch holds each request open until the activity has been destroyed, so the failures
        // arrive after the screen is gone.
        CountDownLatch left = new CountDownLatch(1);
        HttpServer held = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        held.createContext("/", exchange -> {
            try { left.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            // Closing the exchange without sending headers makes the client see a failed call.
            exchange.close();
        });
        held.start();
        try (MockedStatic<LocationServices> services = mockLocationServices()) {
            System.setProperty("airquality.api.url", "http://127.0.0.1:" + held.getAddress().getPort() + "/");
            fakeLocation(services, at(31.52, 74.35));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            // The activity is created and destroyed before any answer arrives.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            left.countDown();
            // The overlay's 2-second task, then the nearest-station and sensors requests failing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Two log lines under the tag API show that both failure callbacks ran after
            // destruction without a crash.
            waitFor(() -> ShadowLog.getLogsForTag("API").stream().filter(log -> log.msg.startsWith("Nearest station fetch error")
                    || log.msg.startsWith("Failed to fetch sensors")).count() == 2);
        } finally {
            held.stop(0);
        }
    }

    @Test
    public void errorStatusLeavesTheScreenAsItWas() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            // Every path answers 500 with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            // The counter is raised after close, so a counted request has already had its response
            // sent.
            requests.incrementAndGet();
        });
        failing.start();
        try (MockedStatic<LocationServices> services = mockLocationServices()) {
            System.setProperty("airquality.api.url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
            fakeLocation(services, at(31.52, 74.35));
            MainActivity a = launch(true);
            // nearestStation, getAllSensors and the rankings' allLocations
            waitFor(() -> requests.get() >= 3);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // With only error answers, the texts stay empty and the map keeps a single overlay.
            assertEquals("", text(a, R.id.tv_aqi_value));
            assertEquals("", text(a, R.id.locText));
            assertEquals(1, ((MapView) a.findViewById(R.id.mapView)).getOverlays().size());
            assertEquals("Data Retrieving!", ShadowToast.getTextOfLatestToast());
        } finally {
            failing.stop(0);
        }
    }
}

package com.zenletix.airquality;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;
import com.sun.net.httpserver.HttpServer;
import com.zenletix.airquality.stubs.ApiStubServer;

import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: the API stand-in, a Play services double for the location, and screen reading. */
final class ApiStub {
    /**
     * Shared by every test in the JVM. It is started once and never stopped, so later tests reuse
     * the same port.
     */
    private static HttpServer server;

    /** Starts the API stand-in once, on a free port, and points RetrofitClient's setting at it. */
    static synchronized void use() {
        try {
            // Port 0 lets the OS pick a free port.
            if (server == null) server = ApiStubServer.start(0, Path.of(ApiStubServer.DATA_FILE));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Set on every call, even when the server already runs, because some tests point the
        // property at other servers and the next test must be pointed back.
        System.setProperty("airquality.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Play services is not on this host: a mocked client answers getLastLocation with the given fix. */
    static FusedLocationProviderClient fakeLocation(MockedStatic<LocationServices> services, Location last) {
        FusedLocationProviderClient client = mock(FusedLocationProviderClient.class);
        // Tasks.forResult gives an already-completed task, so success listeners run without
        // waiting. A null fix is allowed and is passed through as is.
        when(client.getLastLocation()).thenReturn(Tasks.forResult(last));
        // The stub lasts only while the MockedStatic is open. Callers close it with
        // try-with-resources.
        services.when(() -> LocationServices.getFusedLocationProviderClient(any(android.content.Context.class))).thenReturn(client);
        return client;
    }

    static MockedStatic<LocationServices> mockLocationServices() { return mockStatic(LocationServices.class); }

    static Location at(double lat, double lng) {
        Location location = new Location("test");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    static MainActivity launch(boolean locationGranted) {
        // Without the grant, the activity asks for the permission during setup, and the test
        // answers it itself.
        if (locationGranted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds; the API answers on its own threads. */
    static void waitFor(BooleanSupplier condition) {
        // A wall-clock limit rather than looper time, because the stub server answers on real
        // threads.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Idling runs the callbacks Retrofit posted to the main looper. Without it the
            // condition would never change.
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** The texts of every TextView under the view. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            // Depth-first, so texts come out in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}

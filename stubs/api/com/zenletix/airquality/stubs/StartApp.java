// Stand-in for the device that hosts the app: starts MainActivity under Robolectric, with the API
// stand-in on a free port (unless -Dairquality.api.url names a server) and, as Play services is not
// on this host, a location double at -Dlat/-Dlng (Lahore by default). It prints what each screen
// shows and saves each screen to target/screens/.
// Run: mvn -q test -Dtest=StartApp
package com.zenletix.airquality.stubs;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenletix.airquality.MainActivity;
import com.zenletix.airquality.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        if (System.getProperty("airquality.api.url") == null) {
            int port = ApiStubServer.start(0, Path.of(ApiStubServer.DATA_FILE)).getAddress().getPort();
            System.setProperty("airquality.api.url", "http://127.0.0.1:" + port + "/");
        }
        Location here = new Location("host");
        here.setLatitude(Double.parseDouble(System.getProperty("lat", "31.5204")));
        here.setLongitude(Double.parseDouble(System.getProperty("lng", "74.3587")));
        FusedLocationProviderClient client = mock(FusedLocationProviderClient.class);
        when(client.getLastLocation()).thenReturn(Tasks.forResult(here));
        try (MockedStatic<LocationServices> services = mockStatic(LocationServices.class)) {
            services.when(() -> LocationServices.getFusedLocationProviderClient(any(android.content.Context.class))).thenReturn(client);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle(3);
            MapView map = activity.findViewById(R.id.mapView);
            System.out.println("Home: " + texts(activity.findViewById(R.id.swipeRefreshLayout)) + ", map overlays: " + map.getOverlays().size());
            save(activity, "home");

            BottomNavigationView nav = activity.findViewById(R.id.bottom_nav);
            nav.setSelectedItemId(R.id.nav_charts);
            settle(2);
            BarChart aqi = activity.findViewById(R.id.barChartAqi);
            System.out.println("Charts: " + (aqi.getData() == null ? "no data" : aqi.getData().getDataSets().get(0).getEntries().size() + " daily AQI bars"));
            save(activity, "charts");

            nav.setSelectedItemId(R.id.nav_rankings);
            settle(2);
            System.out.println("Rankings: " + texts(activity.findViewById(R.id.recyclerLocations)));
            save(activity, "rankings");
        }
    }

    /** Lets the API answer and the main looper run for the given seconds. */
    private static void settle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) out.append(out.length() > 0 ? " | " : "").append(text);
            }
        }
        return out.toString();
    }

    private static void save(MainActivity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

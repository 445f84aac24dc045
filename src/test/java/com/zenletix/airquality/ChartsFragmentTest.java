package com.zenletix.airquality;

import static com.zenletix.airquality.ApiStub.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChartsFragmentTest {
    @Before
    public void setUp() { use(); }

    /**
     * Asks the X axis's value formatter for the label at index i, which is the text drawn under
     * bar i. For the AQI chart in the first test, index 0 gives 2026-12-03.
     */
    private static String xLabel(BarChart chart, int i) {
        return chart.getXAxis().getValueFormatter().getAxisLabel(i, chart.getXAxis());
    }

    @Test
    public void showsDailyAveragesOfTheSharedSensor() {
        MainActivity a = launch(false);
        a.<com.google.android.material.bottomnavigation.BottomNavigationView>findViewById(R.id.bottom_nav).setSelectedItemId(R.id.nav_charts);
        // The sensor is chosen on the activity-scoped SharedViewModel. The tab switch above only
        // makes the charts visible; the fetch depends on this name.
        new ViewModelProvider(a).get(SharedViewModel.class).setSelectedSensor("Gulberg");
        BarChart aqi = a.findViewById(R.id.barChartAqi), pm25 = a.findViewById(R.id.barChartPm25);
        LineChart tempHum = a.findViewById(R.id.lineChartTempHum);
        // The wait covers all three charts because each is read below. The answers arrive on other
        // threads, and their callbacks run only when waitFor idles the main looper.
        waitFor(() -> aqi.getData() != null && pm25.getData() != null && tempHum.getData() != null);

        // Gulberg has readings on eight days, 2026-12-03 to 2026-12-10; the first day's four AQIs average 143.
        List<BarEntry> bars = aqi.getData().getDataSets().get(0).getEntries();
        assertEquals(8, bars.size());
        assertEquals(143.0f, bars.get(0).getY(), 0.001f);
        assertEquals("2026-12-03", xLabel(aqi, 0));
        assertEquals("2026-12-10", xLabel(aqi, 7));
        // The PM2.5 chart is filled in the same pass as the AQI chart, even though it stays hidden
        // until its button is pressed.
        assertEquals(60.1f, pm25.getData().getDataSets().get(0).getEntries().get(0).getY(), 0.001f);

        // Each button makes its own bar chart VISIBLE and the other GONE. Pressing AQI afterwards
        // brings back the starting state.
        a.findViewById(R.id.btnPm25).performClick();
        assertEquals(View.GONE, aqi.getVisibility());
        assertEquals(View.VISIBLE, pm25.getVisibility());
        a.findViewById(R.id.btnAqi).performClick();
        assertEquals(View.VISIBLE, aqi.getVisibility());
        assertEquals(View.GONE, pm25.getVisibility());

        List<LineDataSet> lines = tempHum.getData().getDataSets();
        assertEquals("Temperature", lines.get(0).getLabel());
        assertEquals("Humidity", lines.get(1).getLabel());
        // Each line series holds two points. The label check below expects the second point to
        // fall on the bars' last day.
        assertEquals(2, lines.get(0).getEntries().size());
        assertEquals("2026-12-10", tempHum.getXAxis().getValueFormatter().getAxisLabel(1, tempHum.getXAxis()));

        // A fast upward fling fetches again.
        BarData before = aqi.getData();
        // The gesture is sent to the swipe-refresh container and moves the finger 300 px upward
        // within 40 ms.
        View refresh = a.findViewById(R.id.swipeRefreshChart);
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 20, 250, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 20, 100, 0));
        // Identity, not content, shows the reload: a refetch installs a new BarData object even if
        // the values are unchanged.
        waitFor(() -> aqi.getData() != before);
        assertNotSame(before, aqi.getData());
    }

    @Test
    public void showsRedPlaceholdersWhenTheSensorHasNoData() {
        MainActivity a = launch(false);
        // There is no tab switch here. The charts fragment is already added, though hidden, so it
        // still loads for the chosen sensor.
        new ViewModelProvider(a).get(SharedViewModel.class).setSelectedSensor("Saddar");
        BarChart aqi = a.findViewById(R.id.barChartAqi);
        LineChart tempHum = a.findViewById(R.id.lineChartTempHum);
        waitFor(() -> aqi.getData() != null && tempHum.getData() != null);
        assertEquals("Sensor Offline", aqi.getData().getDataSets().get(0).getLabel());
        assertEquals(Color.RED, aqi.getData().getDataSets().get(0).getColor());
        // The placeholder has seven entries, labelled "Day 1" onward in place of dates.
        assertEquals(7, aqi.getData().getDataSets().get(0).getEntries().size());
        assertEquals("Day 1", xLabel(aqi, 0));
        assertEquals("Sensor Offline", tempHum.getData().getDataSets().get(0).getLabel());
        assertEquals(Color.RED, tempHum.getData().getDataSets().get(0).getColor());
        // Drains any remaining main-looper work so no queued callback is left when the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

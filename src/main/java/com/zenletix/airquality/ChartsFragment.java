/*
 * Shows daily-average charts for whatever sensor the activity-scoped SharedViewModel currently
 * selects: two bar charts (AQI and PM2.5), of which the two buttons keep one visible, and a
 * temperature/humidity line chart. Each non-null selection starts two independent asynchronous
 * requests to the daily-average endpoint, one feeding the bar charts and one the line chart.
 * Pull-to-refresh and an upward fling both repeat the observe-and-fetch step. A failed request, or
 * a successful one that returns no rows, makes each affected chart draw a red zero-valued
 * placeholder instead of data.
 */
package com.zenletix.airquality;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChartsFragment extends Fragment {
    /**
     * The two bar charts share one place on screen: the button handlers set one VISIBLE and the
     * other GONE.
     */
    private BarChart barChartAqi, barChartPm25;
    private LineChart lineChartTempHum;
    private String sensorName;
    private Button btnAqi, btnPm25;
    private SwipeRefreshLayout swipeRefreshChart;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the app-wide default to light mode each time this view is created, before the
        // layout is inflated.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        View view = inflater.inflate(R.layout.fragment_charts, container, false);

        // Initialize views
        barChartAqi = view.findViewById(R.id.barChartAqi);
        barChartPm25 = view.findViewById(R.id.barChartPm25);
        lineChartTempHum = view.findViewById(R.id.lineChartTempHum);
        btnAqi = view.findViewById(R.id.btnAqi);
        btnPm25 = view.findViewById(R.id.btnPm25);

        swipeRefreshChart = view.findViewById(R.id.swipeRefreshChart);
        swipeRefreshChart.setColorSchemeResources(R.color.my_light_primary, R.color.my_dark_primary);

        // Pull-to-refresh reads the selection from the activity-scoped ViewModel, and LiveData
        // hands its current value to the new observer, which starts both fetches.
        // setRefreshing(false) runs as soon as the requests are queued, because enqueue returns
        // without waiting for an answer.
        swipeRefreshChart.setOnRefreshListener(() -> {
            SharedViewModel viewModel = new ViewModelProvider(requireActivity()).get(SharedViewModel.class);
            viewModel.getSelectedSensor().observe(getViewLifecycleOwner(), sensorName -> {
                if (sensorName != null) {
                    fetchDataAndShowCharts(sensorName);
                    fetchDataAndShowLineChart(sensorName);
                }
            });

            // setOnClickListener replaces the handler set earlier, so each button keeps exactly
            // one toggle.
            btnAqi.setOnClickListener(v -> {
                barChartAqi.setVisibility(View.VISIBLE);
                barChartPm25.setVisibility(View.GONE);
            });

            btnPm25.setOnClickListener(v -> {
                barChartAqi.setVisibility(View.GONE);
                barChartPm25.setVisibility(View.VISIBLE);
            });
            swipeRefreshChart.setRefreshing(false);
        });

        // GestureDetector for Swipe-Up
        GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The framework can pass a null start event, so both events are checked before
                // their positions are read.
                if (e1 != null && e2 != null) {
                    // A fling counts only when the finger ends more than 100 px above its start
                    // and the vertical speed is above 100 px/s. For example, a drag from y=800 to
                    // y=650 at 300 px/s qualifies, and a downward fling never does.
                    if (e1.getY() - e2.getY() > 100 && Math.abs(velocityY) > 100) {
                        swipeRefreshChart.setRefreshing(true);
                        SharedViewModel viewModel = new ViewModelProvider(requireActivity()).get(SharedViewModel.class);
                        viewModel.getSelectedSensor().observe(getViewLifecycleOwner(), sensorName -> {
                            if (sensorName != null) {
                                fetchDataAndShowCharts(sensorName);
                                fetchDataAndShowLineChart(sensorName);
                            }
                        });

                        btnAqi.setOnClickListener(v -> {
                            barChartAqi.setVisibility(View.VISIBLE);
                            barChartPm25.setVisibility(View.GONE);
                        });

                        btnPm25.setOnClickListener(v -> {
                            barChartAqi.setVisibility(View.GONE);
                            barChartPm25.setVisibility(View.VISIBLE);
                        });
                        swipeRefreshChart.setRefreshing(false);
                        // Marks the fling as handled by the detector; the touch listener below
                        // ignores this result.
                        return true;
                    }
                }
                return false;
            }
        });

        // Every touch on the refresh layout goes to the gesture detector first.
        swipeRefreshChart.setOnTouchListener((v, event) -> {
            gestureDetector.onTouchEvent(event);
            return false; // Allow other touch events to proceed
        });

        // Get shared ViewModel
        SharedViewModel viewModel = new ViewModelProvider(requireActivity()).get(SharedViewModel.class);

        // Observe location selection and fetch charts
        viewModel.getSelectedSensor().observe(getViewLifecycleOwner(), sensorName -> {
            if (sensorName != null) {
                fetchDataAndShowCharts(sensorName);     // Fetch data and show charts
                fetchDataAndShowLineChart(sensorName);
            }
        });

        // These are the initial toggle handlers; until a button is pressed, the charts' visibility
        // is whatever the layout defines.
        btnAqi.setOnClickListener(v -> {
            barChartAqi.setVisibility(View.VISIBLE);
            barChartPm25.setVisibility(View.GONE);
        });

        btnPm25.setOnClickListener(v -> {
            barChartAqi.setVisibility(View.GONE);
            barChartPm25.setVisibility(View.VISIBLE);
        });

        return view;
    }

    /**
     * Builds index-aligned data: row i becomes x=i in both bar charts and its date becomes label
     * i, so IndexAxisValueFormatter prints each date under its own bars. A successful but empty
     * list produces empty entry lists, which showBarChart turns into the offline placeholder.
     */
    private void fetchDataAndShowCharts(String sensorName) {
        RetrofitClient.getApiService().getDailyAverage(sensorName).enqueue(new Callback<List<DailyAverage>>() {
            @Override
            public void onResponse(Call<List<DailyAverage>> call, Response<List<DailyAverage>> response) {
                // Error-status or empty-bodied responses leave the charts showing whatever they
                // held before.
                if (response.isSuccessful() && response.body() != null) {
                    List<DailyAverage> avgList = response.body();

                    ArrayList<BarEntry> aqiEntries = new ArrayList<>();
                    ArrayList<BarEntry> pm25Entries = new ArrayList<>();
                    ArrayList<String> labels = new ArrayList<>();

                    for (int i = 0; i < avgList.size(); i++) {
                        DailyAverage avg = avgList.get(i);
                        labels.add(avg.getDate());
                        // Chart entries hold float values, so the double averages are narrowed
                        // here.
                        aqiEntries.add(new BarEntry(i, (float) avg.getAvg_aqi()));
                        pm25Entries.add(new BarEntry(i, (float) avg.getAvg_pm25()));
                    }

                    // AQI Bar Chart
                    showBarChart(barChartAqi, aqiEntries, labels, "AQI");

                    // PM2.5 Bar Chart
                    showBarChart(barChartPm25, pm25Entries, labels, "PM2.5");
                }
            }

            @Override
            public void onFailure(Call<List<DailyAverage>> call, Throwable t) {
                // A network or parsing failure draws the red placeholder on both bar charts.
                t.printStackTrace();
                showBarChart(barChartAqi, null, null, "AQI");
                showBarChart(barChartPm25, null, null, "PM2.5");
            }
        });
    }

    /**
     * Draws entries with labels as x-axis text matched by index. When entries is null or empty, it
     * draws a red placeholder of seven zero-height bars labelled Day 1 to Day 7 instead; labels is
     * not read on that path, so null is allowed there.
     */
    private void showBarChart(BarChart chart, ArrayList<BarEntry> entries, ArrayList<String> labels, String label) {
        if (entries != null && !entries.isEmpty()) {
            // Normal case: Data is available
            BarDataSet dataSet = new BarDataSet(entries, label);
            dataSet.setColor(Color.BLUE);

            BarData barData = new BarData(dataSet);
            // Bars sit one unit apart, so a width of 0.9 leaves a 0.1 gap between neighbours.
            barData.setBarWidth(0.9f);
            chart.setData(barData);

            // Pads the x range by half a bar width so the first and last bars are drawn whole.
            chart.setFitBars(true);

            XAxis xAxis = chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            // A granularity of 1 stops labels from appearing at fractional x values, for which the
            // index formatter has no date.
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
            xAxis.setLabelRotationAngle(-45);

            YAxis leftAxis = chart.getAxisLeft();
            chart.getAxisRight().setEnabled(false);
            leftAxis.setGranularity(1f);
            leftAxis.setAxisMinimum(0f);
            // Drops any fixed maximum so the top of the axis follows the data, while the bottom
            // stays at zero.
            leftAxis.resetAxisMaximum();

            chart.getDescription().setText(label + " Daily Average");
            chart.setNoDataText("");
            chart.animateY(1000);
            chart.invalidate();
        } else {
            // Offline sensor case
            chart.clear(); // Clear previous chart data
            ArrayList<BarEntry> offlineEntries = new ArrayList<>();
            ArrayList<String> offlineLabels = new ArrayList<>();

            // Add zero entries to give the axes a defined scale
            for(int i = 0; i < 7; i++) {
                offlineEntries.add(new BarEntry(i, 0f)); // Set value to 0
                offlineLabels.add("Day " + (i + 1)); // Add labels for each day
            }

            BarDataSet dataSet = new BarDataSet(offlineEntries, "Sensor Offline");
            dataSet.setColor(Color.RED); // Set color to red to indicate an issue
            dataSet.setDrawValues(false); // Hide the values on the bar

            chart.setData(new BarData(dataSet));
            chart.setFitBars(true);

            // XAxis configuration
            XAxis xAxis = chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(new IndexAxisValueFormatter(offlineLabels));
            xAxis.setLabelRotationAngle(-45);

            // YAxis configuration
            YAxis leftAxis = chart.getAxisLeft();
            leftAxis.setAxisMinimum(0f);
            chart.getAxisRight().setEnabled(false);
            leftAxis.setGranularity(1f);

            chart.getDescription().setText(label + " Daily Average (Data Unavailable)");
            chart.setNoDataText("Sensor is offline");
            chart.setNoDataTextColor(Color.RED);
            chart.invalidate();
        }
    }

    /**
     * Calls the same endpoint as the bar charts in a separate request but plots only the final two
     * rows. With 5 rows, subList(3, 5) keeps rows 3 and 4 as x=0 and x=1; with 1 row the whole
     * list is used; with 0 rows the lists are empty and the offline line is drawn.
     */
    private void fetchDataAndShowLineChart(String sensorName) {
        RetrofitClient.getApiService().getDailyAverage(sensorName).enqueue(new Callback<List<DailyAverage>>() {
            @Override
            public void onResponse(Call<List<DailyAverage>> call, Response<List<DailyAverage>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<DailyAverage> fullList = response.body();
                    int size = fullList.size();
                    // Take the last two entries
                    List<DailyAverage> avgList = size >= 2 ? fullList.subList(size - 2, size) : fullList;

                    ArrayList<Entry> tempEntries = new ArrayList<>();
                    ArrayList<Entry> humEntries = new ArrayList<>();
                    ArrayList<String> labels = new ArrayList<>();

                    for (int i = 0; i < avgList.size(); i++) {
                        DailyAverage avg = avgList.get(i);
                        labels.add(avg.getDate());
                        tempEntries.add(new Entry(i, (float) avg.getAvg_temp()));
                        humEntries.add(new Entry(i, (float) avg.getAvg_hum()));
                    }

                    showLineChart(lineChartTempHum, tempEntries, humEntries, labels);
                }
            }

            @Override
            public void onFailure(Call<List<DailyAverage>> call, Throwable t) {
                t.printStackTrace();
                // Passing nulls sends showLineChart down its offline branch, which returns before
                // labels would be read.
                showLineChart(lineChartTempHum, null, null, null);
            }
        });
    }

    /**
     * Plots temperature and humidity over shared labels matched by index. A null or empty list is
     * left out; when both are missing it draws a flat red five-point zero line and returns early.
     * labels must therefore be non-null whenever at least one list has data.
     */
    private void showLineChart(LineChart chart, ArrayList<Entry> tempEntries, ArrayList<Entry> humEntries, ArrayList<String> labels) {
        boolean hasTempData = tempEntries != null && !tempEntries.isEmpty();
        boolean hasHumData = humEntries != null && !humEntries.isEmpty();

        // Check if no data is available at all
        if (!hasTempData && !hasHumData) {
            chart.clear();
            Log.e("ChartsFragment", "No data available for line chart. Showing offline state.");

            ArrayList<Entry> offlineEntries = new ArrayList<>();
            ArrayList<String> offlineLabels = new ArrayList<>();

            // Add zero entries to give the axes a defined scale
            for(int i = 0; i < 5; i++) { // Using 5 days as a placeholder
                offlineEntries.add(new Entry(i, 0f));
                offlineLabels.add("Day " + (i + 1));
            }

            LineDataSet dataSet = new LineDataSet(offlineEntries, "Sensor Offline");
            dataSet.setColor(Color.RED);
            dataSet.setDrawCircles(false);
            dataSet.setLineWidth(3f);
            dataSet.setDrawValues(false);

            chart.setData(new LineData(dataSet));

            // XAxis configuration
            XAxis xAxis = chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(new IndexAxisValueFormatter(offlineLabels));
            xAxis.setLabelRotationAngle(-45);
            // Half-unit margins keep the end points off the edges: five labels give an x range
            // from -0.5 to 4.5.
            xAxis.setAxisMinimum(-0.5f);
            xAxis.setAxisMaximum(offlineLabels.size() - 0.5f);

            // YAxis configuration
            YAxis leftAxis = chart.getAxisLeft();
            leftAxis.setGranularity(1f);
            leftAxis.setAxisMinimum(-5f); // Set a reasonable range
            leftAxis.setAxisMaximum(10f);
            chart.getAxisRight().setEnabled(false);

            chart.getDescription().setText("Temperature and Humidity Daily Averages (Data Unavailable)");
            chart.setNoDataText("Sensor is offline");
            chart.setNoDataTextColor(Color.RED);
            chart.invalidate();
            return;
        }

        // Data is available for at least one line, proceed with chart setup
        LineDataSet tempDataSet = hasTempData ? new LineDataSet(tempEntries, "Temperature") : null;
        if (tempDataSet != null) {
            tempDataSet.setColor(Color.RED);
            tempDataSet.setLineWidth(2f);
            tempDataSet.setCircleColor(Color.RED);
            tempDataSet.setValueTextSize(10f);
        }

        LineDataSet humDataSet = hasHumData ? new LineDataSet(humEntries, "Humidity") : null;
        if (humDataSet != null) {
            humDataSet.setColor(Color.BLUE);
            humDataSet.setLineWidth(2f);
            humDataSet.setCircleColor(Color.BLUE);
            humDataSet.setValueTextSize(10f);
        }

        // The early return guarantees at least one dataset, so when temperature is missing the
        // final branch always has humDataSet.
        LineData lineData;
        if (tempDataSet != null && humDataSet != null) {
            lineData = new LineData(tempDataSet, humDataSet);
        } else if (tempDataSet != null) {
            lineData = new LineData(tempDataSet);
        } else {
            lineData = new LineData(humDataSet);
        }

        chart.setData(lineData);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        xAxis.setLabelRotationAngle(-45);
        xAxis.setAxisMinimum(-0.5f);
        // With two labels the x range runs from -0.5 to 1.5, centring both points with half a slot
        // of margin on each side.
        xAxis.setAxisMaximum(labels.size() - 0.5f);

        YAxis leftAxis = chart.getAxisLeft();
        // Clears the fixed -5 to 10 bounds that an earlier offline render left on this shared
        // axis, before new bounds are set below.
        leftAxis.resetAxisMinimum();
        leftAxis.resetAxisMaximum();
        leftAxis.setGranularity(1f);

        float minY = Float.MAX_VALUE;
        float maxY = Float.MIN_VALUE;

        // Both series share one y axis, so the minimum and maximum of each series are merged into
        // a single range.
        if (hasTempData) {
            float tempMinY = Collections.min(tempEntries, (e1, e2) -> Float.compare(e1.getY(), e2.getY())).getY();
            float tempMaxY = Collections.max(tempEntries, (e1, e2) -> Float.compare(e1.getY(), e2.getY())).getY();
            minY = Math.min(minY, tempMinY);
            maxY = Math.max(maxY, tempMaxY);
        }
        if (hasHumData) {
            float humMinY = Collections.min(humEntries, (e1, e2) -> Float.compare(e1.getY(), e2.getY())).getY();
            float humMaxY = Collections.max(humEntries, (e1, e2) -> Float.compare(e1.getY(), e2.getY())).getY();
            minY = Math.min(minY, humMinY);
            maxY = Math.max(maxY, humMaxY);
        }

        if (minY == Float.MAX_VALUE || maxY == Float.MIN_VALUE) {
            minY = 0;
            maxY = 10;
        }

        // Adds five units of margin at each end. Temperatures 18 and 22 with humidity 55 and 70
        // give an axis from 13 to 75.
        leftAxis.setAxisMinimum(minY - 5f);
        leftAxis.setAxisMaximum(maxY + 5f);

        chart.getAxisRight().setEnabled(false);

        chart.setPinchZoom(true);
        chart.setScaleEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleXEnabled(true);
        chart.setScaleYEnabled(true);

        chart.setExtraOffsets(10f, 10f, 10f, 10f);

        chart.setNoDataText("");
        chart.getDescription().setText("Temperature and Humidity Daily Averages");
        chart.animateX(1000);
        chart.invalidate();
    }
}

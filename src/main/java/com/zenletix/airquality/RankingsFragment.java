/*
 * Shows a scrollable list of locations fetched from the API. The view is built first, with an
 * adapter attached to an empty list, and the network fetch starts only after that. When a
 * successful response with a body arrives, the list is refilled in place and the adapter is told
 * to redraw.
 */
package com.zenletix.airquality;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RankingsFragment extends Fragment {

    private RecyclerView recyclerView;
    private LocationAdapter adapter;
    /**
     * Starts empty and is refilled in place on each response rather than replaced.
     */
    private List<LocationModel> locationList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Force the light (day) theme
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rankings, container, false);

        // Initialize RecyclerView
        recyclerView = view.findViewById(R.id.recyclerLocations);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new LocationAdapter(locationList);
        recyclerView.setAdapter(adapter);

        // Load locations from API
        loadLocations();

        return view;
    }

    private void loadLocations() {
        // The request is queued asynchronously, so the callback runs after onCreateView has
        // already returned the view.
        RetrofitClient.getApiService().getAllSensorsWithCity().enqueue(new Callback<List<LocationModel>>() {
            @Override
            public void onResponse(Call<List<LocationModel>> call, Response<List<LocationModel>> response) {
                // A non-2xx response or a null body leaves the current list as it was.
                if (response.isSuccessful() && response.body() != null) {
                    locationList.clear();
                    locationList.addAll(response.body());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<List<LocationModel>> call, Throwable t) {
                // Failures are only printed, and the list keeps its previous contents.
                t.printStackTrace();
            }
        });
    }
}

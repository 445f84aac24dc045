/*
 * RecyclerView adapter that shows one row per LocationModel, with its location name, city, status
 * and time, each inflated from item_location. The ViewHolder finds the four text views once per
 * row view. Binding then only fills text and picks a status colour, so recycled rows get both
 * values set again and keep nothing from an earlier item.
 */
package com.zenletix.airquality;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.ViewHolder> {
    /**
     * Holds the caller's list itself rather than a copy; the item count and binding read it at
     * call time.
     */
    private final List<LocationModel> sensors;

    public LocationAdapter(List<LocationModel> sensors) {
        this.sensors = sensors;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_location, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LocationModel s = sensors.get(position);
        holder.tvLocationName.setText(s.getLocationName());
        holder.tvCityName.setText("City: " + s.getCityName());
        holder.tvStatus.setText("Status: " + s.getStatus());
        holder.tvDateTime.setText("Time: " + s.getSensorDateTime());
        // The match ignores case, so "offline" or "OFFLINE" also shows red. Any other status,
        // including null, shows green and appears as "Status: null" in that case.
        if ("Offline".equalsIgnoreCase(s.getStatus())) {
            holder.tvStatus.setTextColor(Color.RED);
        } else {
            holder.tvStatus.setTextColor(Color.parseColor("#ff669900")); // green shade
        }
    }

    @Override
    public int getItemCount() {
        return sensors.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvLocationName, tvCityName, tvStatus, tvDateTime;
        ViewHolder(View itemView) {
            super(itemView);
            tvLocationName = itemView.findViewById(R.id.tvLocationName);
            tvCityName = itemView.findViewById(R.id.tvCityName);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvDateTime = itemView.findViewById(R.id.tvDateTime);
        }
    }
}

package com.zenletix.airquality;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

// ViewModel to share the selected sensor between fragments.
public class SharedViewModel extends ViewModel {
    // MutableLiveData to hold the selected sensor name
    private final MutableLiveData<String> selectedSensor = new MutableLiveData<>();

    // Method to get the selected sensor
    public LiveData<String> getSelectedSensor() {
        // Exposed read-only, so only setSelectedSensor can change the value.
        return selectedSensor;
    }

    // Method to update the selected sensor
    public void setSelectedSensor(String sensorName) {
        // setValue must run on the main thread; observers get the new name right away.
        selectedSensor.setValue(sensorName);
    }
}

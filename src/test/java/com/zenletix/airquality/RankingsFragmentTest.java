package com.zenletix.airquality;

import static com.zenletix.airquality.ApiStub.*;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RankingsFragmentTest {
    @Test
    public void listsEverySensorWithCityStatusAndTime() {
        use();
        MainActivity a = launch(false);
        a.<BottomNavigationView>findViewById(R.id.bottom_nav).setSelectedItemId(R.id.nav_rankings);
        RecyclerView list = a.findViewById(R.id.recyclerLocations);
        waitFor(() -> list.getAdapter().getItemCount() == 5 && list.getChildCount() >= 2);

        View online = list.getChildAt(0), offline = list.getChildAt(1);
        assertEquals(List.of("Gulberg", "City: Lahore", "Status: Online", "Time: 2026-12-10 18:00:00"), texts(online));
        assertEquals(List.of("Model Town", "City: Lahore", "Status: Offline", "Time: 2026-12-09 18:00:00"), texts(offline));
        assertEquals(Color.parseColor("#ff669900"), ((TextView) online.findViewById(R.id.tvStatus)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) offline.findViewById(R.id.tvStatus)).getCurrentTextColor());
    }
}

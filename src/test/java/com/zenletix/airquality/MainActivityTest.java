/*
 * Checks that MainActivity keeps its home, rankings and charts fragments added under those tags,
 * and that the bottom navigation switches tabs by showing and hiding them rather than replacing
 * them. Also checks that recreation restores the same three fragments with the chosen tab still
 * shown.
 */
package com.zenletix.airquality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsOnHomeAndSwitchesTabs() {
        ApiStub.use();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        assertTrue(fm.findFragmentByTag("home").isVisible());
        // The other two tabs are added at start but hidden, so a later switch only changes
        // visibility.
        assertTrue(fm.findFragmentByTag("rankings").isAdded() && fm.findFragmentByTag("rankings").isHidden());
        assertTrue(fm.findFragmentByTag("charts").isAdded() && fm.findFragmentByTag("charts").isHidden());

        BottomNavigationView nav = activity.findViewById(R.id.bottom_nav);
        nav.setSelectedItemId(R.id.nav_rankings);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fm.findFragmentByTag("rankings").isVisible());
        assertTrue(fm.findFragmentByTag("home").isHidden());

        nav.setSelectedItemId(R.id.nav_charts);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fm.findFragmentByTag("charts").isVisible());
        assertTrue(fm.findFragmentByTag("rankings").isHidden());
        assertFalse(fm.findFragmentByTag("home").isVisible());

        // The current tab again starts no transaction.
        nav.setSelectedItemId(R.id.nav_charts);
        // executePendingTransactions returns false when nothing was queued, so reselecting the
        // current tab commits nothing.
        assertFalse(fm.executePendingTransactions());
    }

    @Test
    public void recreatedActivityKeepsItsThreeFragmentsAndTheTabShown() {
        ApiStub.use();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().<BottomNavigationView>findViewById(R.id.bottom_nav).setSelectedItemId(R.id.nav_rankings);
        shadowOf(Looper.getMainLooper()).idle();

        // recreate() goes through saving and restoring state. Finding three fragments afterwards
        // shows the restored ones were reused and no new set was added on top.
        MainActivity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fm = activity.getSupportFragmentManager();
        assertEquals(3, fm.getFragments().size());
        // The tab chosen before recreation is still the one shown.
        assertTrue(fm.findFragmentByTag("rankings").isVisible());
        assertTrue(fm.findFragmentByTag("home").isHidden());

        // Switching back to home still works on the restored fragments.
        activity.<BottomNavigationView>findViewById(R.id.bottom_nav).setSelectedItemId(R.id.nav_home);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fm.findFragmentByTag("home").isVisible());
        assertTrue(fm.findFragmentByTag("rankings").isHidden());
    }
}

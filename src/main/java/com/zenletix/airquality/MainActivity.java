/*
 * Hosts three fragments in one container and switches between them by hiding and showing them
 * rather than replacing them, so each keeps its views and state while out of sight. On first
 * creation all three are added once under fixed tags. On re-creation the restored instances are
 * found again by those tags. activeFragment tracks the visible one, and the bottom navigation
 * calls showFragment to swap it for the chosen fragment.
 */
package com.zenletix.airquality;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity extends AppCompatActivity {

    /**
     * These fresh instances are used only on first creation; a restored activity replaces them
     * with the fragments the manager brings back.
     */
    private Fragment homeFragment = new HomeFragment();
    private Fragment chartsFragment = new ChartsFragment();
    private Fragment rankingsFragment = new RankingsFragment();

    private Fragment activeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (savedInstanceState == null) {
            // Each fragment is added once under a tag used later for lookup; rankings and charts
            // start hidden, so only home is visible.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, rankingsFragment, "rankings").hide(rankingsFragment).commit();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, chartsFragment, "charts").hide(chartsFragment).commit();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, homeFragment, "home").commit();
        } else {
            // A recreated activity already has the three fragments back, each still shown or
            // hidden, so adding them again would stack duplicates.
            homeFragment = getSupportFragmentManager().findFragmentByTag("home");
            chartsFragment = getSupportFragmentManager().findFragmentByTag("charts");
            rankingsFragment = getSupportFragmentManager().findFragmentByTag("rankings");
        }

        // Picks the visible fragment by checking home, then charts, and assumes rankings when both
        // are hidden.
        activeFragment = !homeFragment.isHidden() ? homeFragment : !chartsFragment.isHidden() ? chartsFragment : rankingsFragment;

        BottomNavigationView bottomNav = findViewById(R.id.bottom_nav);
        bottomNav.setOnNavigationItemSelectedListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.nav_home) {
                showFragment(homeFragment);
                return true;
            } else if (itemId == R.id.nav_rankings) {
                showFragment(rankingsFragment);
                return true;
            } else if (itemId == R.id.nav_charts) {
                showFragment(chartsFragment);
                return true;
            }
            // An unknown item id returns false, so the navigation bar does not mark that item as
            // selected.
            return false;
        });

    }

    /**
     * Does nothing when the chosen fragment is already active; otherwise it hides only the current
     * fragment, which keeps exactly one visible.
     */
    private void showFragment(Fragment fragment) {
        if (fragment != activeFragment) {
            getSupportFragmentManager().beginTransaction()
                    .hide(activeFragment)
                    .show(fragment)
                    .commit();
            activeFragment = fragment;
        }
    }
}

/*
 * Checks the split tunnelling app picker from choice to connect. Rows are clicked to toggle apps,
 * and the choice is saved as a JSON array under blocked_apps. A launch then restores it into the
 * static selection list with the app's own package added, and connecting passes that list to the
 * VPN builder as disallowed apps.
 */
package com.rendara.onedollarvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rendara.onedollarvpn.helpers.HelperKeys;
import com.rendara.onedollarvpn.screens.DashboardScreen;
import com.rendara.onedollarvpn.settings.ListTheApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class ListTheAppsTest {
    /**
     * Installs three apps under known labels so the picker has rows to find; no launch runs here.
     */
    @Before
    public void setUp() {
        TestApp.setUp();
        TestApp.installApp("org.example.bank", "Bank");
        TestApp.installApp("org.example.maps", "Maps");
        TestApp.installApp("org.example.news", "News");
    }

    /**
     * Builds each adapter row in turn and matches the label line, which is followed by a newline
     * in the row text. It returns the row's itemRoot, the view the test clicks, and fails the test
     * when no row matches.
     */
    View row(ListTheApps picker, String label) {
        ListView apps = picker.findViewById(R.id.listViewApps);
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            View row = apps.getAdapter().getView(i, null, apps);
            if (((TextView) row.findViewById(R.id.app_packages)).getText().toString().startsWith(label + "\n")) {
                return row.findViewById(R.id.itemRoot);
            }
        }
        throw new AssertionError("no row for " + label);
    }

    @Test
    public void chosenAppsAreStoredRestoredAtLaunchAndKeptOutAtConnect() {
        ListTheApps picker = Robolectric.buildActivity(ListTheApps.class).setup().get();
        row(picker, "Bank").performClick();
        row(picker, "Maps").performClick();
        row(picker, "News").performClick();
        row(picker, "News").performClick();
        assertEquals("[\"org.example.bank\",\"org.example.maps\"]", TestApp.helpers().getString("blocked_apps"));
        picker.findViewById(R.id.toolbar_back).performClick();
        assertTrue(picker.isFinishing());

        // Both in-memory lists are cleared so the launch must rebuild them from preferences; it
        // adds the app's own package after the two saved ones.
        HelperKeys.selectedArray.clear();
        ListTheApps.selectedAppPackageNames.clear();
        TestApp.helpers().putBoolean("isSplitTunnelingOn", true);
        TestApp.launch();
        assertEquals(List.of("org.example.bank", "org.example.maps", "com.rendara.onedollarvpn"), ListTheApps.selectedAppPackageNames);
        assertEquals(2, ListTheApps.arrayListPage.size());

        // Prepare is stubbed to null so the connect skips consent, and the builder receives the
        // same three packages.
        ShadowVpnService.setPrepareResult(null);
        DashboardScreen.SERVER_NAME = "Germany";
        DashboardScreen.V2RAY_CONFIG = TestApp.serverConfig("de.json");
        Robolectric.buildActivity(DashboardScreen.class).setup().get().findViewById(R.id.button_connect).performClick();
        TestApp.runVpnService();
        assertEquals(List.of("org.example.bank", "org.example.maps", "com.rendara.onedollarvpn"), ShadowVpnBuilder.disallowed);
    }
}

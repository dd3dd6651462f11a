/*
 * Exercises the dashboard screen under Robolectric: the premium popup, connecting and
 * disconnecting through the VPN consent flow, split tunnelling, auto-connect at launch, the rating
 * sheet, push-token registration, the forced update dialog and the bottom bar. Before every test,
 * setUp resets the app through TestApp and runs a launch. Tests then write preferences through
 * helpers, and the static server fields, before building the activity, because the screen reads
 * them when it is set up. A connect follows one path: click connect, answer the consent request
 * unless prepare is stubbed to null, run the VPN service with TestApp.runVpnService, then read the
 * status text and the values ShadowVpnBuilder recorded.
 */
package com.rendara.onedollarvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.rendara.onedollarvpn.fragments.FragmentLog;
import com.rendara.onedollarvpn.fragments.FragmentSettings;
import com.rendara.onedollarvpn.helpers.DialogueFullScreen;
import com.rendara.onedollarvpn.helpers.HelperKeys;
import com.rendara.onedollarvpn.helpers.Helpers;
import com.rendara.onedollarvpn.screens.DashboardScreen;
import com.rendara.onedollarvpn.screens.NotificationScreen;
import com.rendara.onedollarvpn.screens.PremiumActivity;
import com.rendara.onedollarvpn.screens.ServerSelection;
import com.rendara.onedollarvpn.settings.ListTheApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import me.ibrahimsn.lib.SmoothBottomBar;

/**
 * ShadowVpnBuilder is the shadow whose static fields session, routes, disallowed and tunnel the
 * connect tests read after the VPN service has run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class DashboardTest {
    /**
     * Preference access for the app, taken again in every setUp so each test writes and reads
     * through the instance of its own run.
     */
    Helpers helpers;

    @Before
    public void setUp() {
        // TestApp.launch runs before helpers is taken, so any value a test writes afterwards
        // replaces what the launch stored under the same key.
        TestApp.setUp();
        TestApp.launch();
        helpers = TestApp.helpers();
    }

    /**
     * Builds and sets up a new DashboardScreen on every call, so a second call gets a fresh
     * instance that rereads the preferences and static server fields; the waitFor condition is
     * true from the start, so that call matters only for what waitFor does before it checks.
     */
    DashboardScreen open() {
        DashboardScreen dashboard = Robolectric.buildActivity(DashboardScreen.class).setup().get();
        TestApp.waitFor(() -> true);
        return dashboard;
    }

    /**
     * Selects a server by writing the static fields the dashboard reads, so it must run before
     * open(); without it a connect finds no server, as connectWithoutServerAsksForOne shows.
     */
    void chooseGermany() {
        DashboardScreen.SERVER_NAME = "Germany";
        DashboardScreen.V2RAY_CONFIG = TestApp.serverConfig("de.json");
    }

    /**
     * Reads the connection label, which the tests expect to be "Connected" or "Disconnected".
     */
    String status(Activity dashboard) {
        return ((TextView) dashboard.findViewById(R.id.connection_status)).getText().toString();
    }

    @Test
    public void premiumPopupOpensPremiumOrClosesForUsersWithoutPremium() {
        DashboardScreen dashboard = open();
        DialogFragment popup = (DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag(DialogueFullScreen.TAG);
        assertNotNull(popup);
        TestApp.clickText(popup.getView(), "Get Premium now");
        TestApp.opened(dashboard, PremiumActivity.class);
        assertNull(dashboard.getSupportFragmentManager().findFragmentByTag(DialogueFullScreen.TAG));

        DashboardScreen again = open();
        DialogFragment second = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag(DialogueFullScreen.TAG);
        second.getView().findViewById(R.id.dismiss).performClick();
        TestApp.waitFor(() -> again.getSupportFragmentManager().findFragmentByTag(DialogueFullScreen.TAG) == null);

        helpers.putBoolean("isPremium", true);
        assertNull(open().getSupportFragmentManager().findFragmentByTag(DialogueFullScreen.TAG));
    }

    @Test
    public void connectWithoutServerAsksForOne() {
        // No server fields were set, so connect shows a toast and sends the user to the server
        // list instead of asking for VPN consent.
        DashboardScreen dashboard = open();
        dashboard.findViewById(R.id.button_connect).performClick();
        assertEquals("Please select a server.", ShadowToast.getTextOfLatestToast());
        TestApp.opened(dashboard, ServerSelection.class);
    }

    @Test
    public void connectAfterConsentShowsConnectionAndDisconnectReturnsToIdle() throws Exception {
        // Remember-server on makes the connect store the chosen name, which is checked below as
        // stored_server_name.
        helpers.putBoolean("isRememberServerOn", true);
        chooseGermany();
        DashboardScreen dashboard = open();
        dashboard.findViewById(R.id.button_connect).performClick();
        // Permission is not stubbed here, so the first connect starts the system consent activity
        // for a result; returning RESULT_OK to it lets the dashboard start the service.
        Intent consent = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        shadowOf(dashboard).receiveResult(consent, Activity.RESULT_OK, null);
        TestApp.runVpnService();

        assertEquals("Connected", status(dashboard));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.count_down_timer).getVisibility());
        // The count-down timer is shown and reads 00:00 straight after connecting, since no looper
        // time has been allowed to pass.
        assertEquals("00:00", ((TextView) dashboard.findViewById(R.id.count_down_timer)).getText().toString());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.button_disconnect).getVisibility());
        assertEquals("Germany", ShadowVpnBuilder.session);
        // Without split tunnelling, all IPv4 traffic is routed through the tunnel and only the
        // app's own package is kept out of it.
        assertEquals(List.of("0.0.0.0/0"), ShadowVpnBuilder.routes);
        assertEquals(List.of("com.rendara.onedollarvpn"), ShadowVpnBuilder.disallowed);
        // The first connect takes connectCount from its unset value to 1, and the log's first
        // entry names the core in use.
        assertEquals(1, helpers.getInt("connectCount"));
        assertEquals("Germany", helpers.getString("stored_server_name"));
        assertTrue(FragmentLog.logArray.get(0).get("logText").startsWith("Using V2Ray core"));

        // Writes 2048 zero bytes into the file the shadow recorded as the tunnel, so the upload
        // speed checked next has bytes to report.
        try (FileOutputStream apps = new FileOutputStream(ShadowVpnBuilder.tunnel)) {
            apps.write(new byte[2048]);
        }
        // Each poll moves the main looper on by one second; the test expects 2048 bytes to read as
        // 2.0 kB/s, that is 2048 / 1024 kB in that second.
        TestApp.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return ((TextView) dashboard.findViewById(R.id.upload_speed_text)).getText().toString().equals("2.0 kB/s");
        });

        // Disconnect also goes through the service, so runVpnService must run again before the
        // status and buttons flip back to idle.
        dashboard.findViewById(R.id.button_disconnect).performClick();
        TestApp.runVpnService();
        assertEquals("Disconnected", status(dashboard));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.button_connect).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.button_disconnect).getVisibility());
    }

    @Test
    public void refusedConsentIsToldAndLogged() {
        chooseGermany();
        DashboardScreen dashboard = open();
        dashboard.findViewById(R.id.button_connect).performClick();
        Intent consent = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        shadowOf(dashboard).receiveResult(consent, Activity.RESULT_CANCELED, null);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertEquals("VPN permission denied", FragmentLog.logArray.get(FragmentLog.logArray.size() - 1).get("logText"));
        assertNull(shadowOf(dashboard.getApplication()).getNextStartedService());
    }

    @Test
    public void splitTunnellingKeepsTheChosenAppsOut() {
        // Stubbing prepare to null means consent counts as already granted, so connect goes
        // straight to the service without a result round trip.
        ShadowVpnService.setPrepareResult(null);
        helpers.putBoolean("isSplitTunnelingOn", true);
        // The chosen list already holds the app's own package; the expected disallowed list is
        // exactly these two in this order, so the package is not added a second time.
        ListTheApps.selectedAppPackageNames.addAll(List.of("org.example.bank", "com.rendara.onedollarvpn"));
        chooseGermany();
        DashboardScreen dashboard = open();
        dashboard.findViewById(R.id.button_connect).performClick();
        TestApp.runVpnService();
        assertEquals("Connected", status(dashboard));
        assertEquals(List.of("org.example.bank", "com.rendara.onedollarvpn"), ShadowVpnBuilder.disallowed);
    }

    @Test
    public void dashboardReopenedWhileConnectedShowsConnected() {
        ShadowVpnService.setPrepareResult(null);
        chooseGermany();
        open().findViewById(R.id.button_connect).performClick();
        TestApp.runVpnService();
        assertEquals("Connected", status(open()));
    }

    @Test
    public void rememberedServerConnectsAtLaunch() {
        ShadowVpnService.setPrepareResult(null);
        helpers.putBoolean("isFirstTimeOpen", true);
        helpers.putBoolean("isRememberServerOn", true);
        helpers.putBoolean("isStartupConnectOn", true);
        helpers.putString("stored_server_name", "Netherlands");
        helpers.putString("stored_server_config", TestApp.serverConfig("nl.json"));
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.waitFor(launcher::isFinishing);
        DashboardScreen dashboard = TestApp.opened(launcher, DashboardScreen.class);
        TestApp.runVpnService();
        assertEquals("Netherlands", ShadowVpnBuilder.session);
        assertEquals("Connected", status(dashboard));
    }

    @Test
    public void ratingSheetFollowsTheTenthConnect() {
        ShadowVpnService.setPrepareResult(null);
        helpers.putBoolean("isPremium", true);
        helpers.putInt("connectCount", 9);
        chooseGermany();
        open().findViewById(R.id.button_connect).performClick();
        assertEquals(10, helpers.getInt("connectCount"));
        open();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog);
        assertNotNull(sheet.findViewById(R.id.ratingBar));
        assertEquals(0, helpers.getInt("connectCount"));
    }

    @Test
    public void fcmTokenIsRegisteredWithThePanel() {
        helpers.putString("user_email", "ana@gmail.com");
        open();
        TestApp.waitFor(() -> helpers.getBoolean("fcm_registered"));
        assertFalse(TestApp.requests("x=userRegisterFCM", "email=ana@gmail.com").isEmpty());
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndLaterClosesTheDashboard() {
        helpers.putBoolean("isPremium", true);
        helpers.putInt(HelperKeys.SERVER_FORCE_VERSION_CODE, 20);
        DashboardScreen dashboard = open();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertFalse(shadowOf(update).isCancelable());
        TestApp.clickText(update.getWindow().getDecorView(), "Later");
        assertEquals("Please update the app.", ShadowToast.getTextOfLatestToast());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void bottomBarSwitchesTabsAndBellOpensNotifications() {
        helpers.putBoolean("isPremium", true);
        DashboardScreen dashboard = open();
        SmoothBottomBar bar = dashboard.findViewById(R.id.bottomBar);
        TestApp.clickText(bar, "Log");
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof FragmentLog);
        assertEquals(View.GONE, dashboard.findViewById(R.id.main_dashboard_content).getVisibility());
        TestApp.clickText(bar, "Settings");
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof FragmentSettings);
        TestApp.clickText(bar, "Home");
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.main_dashboard_content).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.frame).getVisibility());

        dashboard.findViewById(R.id.notification_icon).performClick();
        NotificationScreen notifications = TestApp.opened(dashboard, NotificationScreen.class);
        assertEquals("Notification", ((TextView) notifications.findViewById(R.id.toolbar_text)).getText().toString());
        notifications.findViewById(R.id.toolbar_back).performClick();
        assertTrue(notifications.isFinishing());
    }
}

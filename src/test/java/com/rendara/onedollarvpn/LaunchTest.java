/*
 * Covers what happens before the dashboard: process start, the first launch fetching the panel
 * config, the introduction, a launch straight to the dashboard, the no-network dialog and push
 * messages. Unlike the other test classes, setUp here does not call TestApp.launch, so every test
 * starts with no stored servers and calls launch itself where it needs one. TestApp.launch returns
 * the intent the launcher started next, and tests compare it by class name.
 */
package com.rendara.onedollarvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;

import com.rendara.onedollarvpn.helpers.ApiConnection;
import com.rendara.onedollarvpn.helpers.HelperKeys;
import com.rendara.onedollarvpn.helpers.Helpers;
import com.rendara.onedollarvpn.helpers.PushNotificationService;
import com.rendara.onedollarvpn.protocol.utils.AppConfigs;
import com.rendara.onedollarvpn.screens.DashboardScreen;
import com.rendara.onedollarvpn.screens.ServerSelection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * No VPN shadow is configured; none of these tests reach the VPN service.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    Helpers helpers;

    @Before
    public void setUp() {
        TestApp.setUp();
        helpers = TestApp.helpers();
    }

    @Test
    public void processStartInitialisesTheVpnController() {
        assertEquals("One Dollar VPN", AppConfigs.APPLICATION_NAME);
        assertEquals(R.mipmap.ic_launcher_round, AppConfigs.APPLICATION_ICON);
    }

    @Test
    public void firstLaunchStoresThePanelConfigAndOpensTheIntroduction() {
        assertTrue(helpers.retrieveServersFromSharedPreferences().isEmpty());
        Intent next = TestApp.launch();
        assertEquals(IntroductionScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("$4.99", helpers.getString(HelperKeys.SERVER_MONTHLY_PRICE));
        assertTrue(helpers.getBoolean(HelperKeys.SERVER_IS_YEARLY));
        assertEquals(19, helpers.getInt(HelperKeys.SERVER_FORCE_VERSION_CODE));
        assertTrue(helpers.getBoolean("isFacebook"));
        assertEquals("https://tiktok.example/@onedollarvpn", helpers.getString("tiktokLink"));
        assertEquals(2, HelperKeys.languageList.size());
        assertEquals("Next", helpers.getTranslatedText("next"));
        assertEquals(3, helpers.retrieveServersFromSharedPreferences().size());
    }

    @Test
    public void introductionNextRemembersTheFirstRunAndLaterLaunchesOpenTheDashboard() {
        Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.waitFor(() -> !HelperKeys.languageList.isEmpty());
        IntroductionScreen introduction = Robolectric.buildActivity(IntroductionScreen.class).setup().get();
        TestApp.clickText(introduction.getWindow().getDecorView(), "Next");
        assertTrue(helpers.getBoolean("isFirstTimeOpen"));
        TestApp.opened(introduction, DashboardScreen.class);

        assertEquals(DashboardScreen.class.getName(), TestApp.launch().getComponent().getClassName());
    }

    @Test
    public void launchToTheDashboardRestoresTheStoredServers() {
        TestApp.launch();
        ApiConnection.serverList.clear();
        Intent toDashboard = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("targetActivity", "mainScreen");
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class, toDashboard).setup().get();
        assertTrue(launcher.isFinishing());
        DashboardScreen dashboard = TestApp.opened(launcher, DashboardScreen.class);
        dashboard.findViewById(R.id.button_connect).performClick();
        ServerSelection servers = TestApp.opened(dashboard, ServerSelection.class);
        assertEquals(3, ((ListView) servers.findViewById(R.id.listViewServers)).getAdapter().getCount());
    }

    @Test
    public void launchWithoutNetworkOffersOnlyExit() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(TestApp.findText(popup.getWindow().getDecorView(), "Uh-Oh") != null);
        TestApp.clickText(popup.getWindow().getDecorView(), "Exit");
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void pushMessageNotifiesAndOpensTheLauncher() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle dataOnly = new Bundle();
        dataOnly.putString("offer", "free week");
        Robolectric.buildService(PushNotificationService.class).create().get().onMessageReceived(new RemoteMessage(dataOnly));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Free week");
        data.putString("gcm.n.body", "Premium servers are free this week");
        Robolectric.buildService(PushNotificationService.class).create().get().onMessageReceived(new RemoteMessage(data));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Free week", shadowOf(notification).getContentTitle().toString());
        assertEquals("Premium servers are free this week", shadowOf(notification).getContentText().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }
}

/*
 * Drives the log tab, the settings tab and the settings screens it opens: logout, language,
 * rating, appearance, help, feedback and connection settings. setUp launches the app and sets
 * isPremium so the dashboard opens without the premium popup; tab() then builds a dashboard and
 * picks a bottom bar item by its text. Log lines live in the static FragmentLog.logArray, which
 * Helpers.LogRegister appends to and lastLog reads. Bottom sheets are reached through the latest
 * dialog's decor view.
 */
package com.rendara.onedollarvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.iielse.switchbutton.SwitchView;
import com.rendara.onedollarvpn.fragments.FragmentLog;
import com.rendara.onedollarvpn.helpers.Helpers;
import com.rendara.onedollarvpn.screens.DashboardScreen;
import com.rendara.onedollarvpn.screens.LoginSignUpScreen;
import com.rendara.onedollarvpn.screens.PremiumActivity;
import com.rendara.onedollarvpn.screens.PrivacyPolicy;
import com.rendara.onedollarvpn.screens.TermsConditions;
import com.rendara.onedollarvpn.settings.AppearanceSettings;
import com.rendara.onedollarvpn.settings.ConnectionSettings;
import com.rendara.onedollarvpn.settings.Feedback;
import com.rendara.onedollarvpn.settings.HelpSettings;
import com.rendara.onedollarvpn.settings.ListTheApps;
import com.rendara.onedollarvpn.settings.ShareAndGetPremium;
import com.willy.ratingbar.BaseRatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    Helpers helpers;

    @Before
    public void setUp() {
        TestApp.setUp();
        TestApp.launch();
        helpers = TestApp.helpers();
        // Without this, the full-screen premium popup would be attached on open;
        // connectionSettingsNeedPremiumForSplitTunnelling sets it back to false itself.
        helpers.putBoolean("isPremium", true);
    }

    /**
     * Builds a fresh dashboard on each call and clicks the bottom bar item whose text matches
     * name.
     */
    DashboardScreen tab(String name) {
        DashboardScreen dashboard = Robolectric.buildActivity(DashboardScreen.class).setup().get();
        TestApp.waitFor(() -> true);
        TestApp.clickText(dashboard.findViewById(R.id.bottomBar), name);
        return dashboard;
    }

    /**
     * Newest log text; with an empty log, index -1 makes the get fail.
     */
    static String lastLog() {
        return FragmentLog.logArray.get(FragmentLog.logArray.size() - 1).get("logText");
    }

    /**
     * Root view of the latest dialog, used for the sheets that the clear, language and rating
     * buttons open.
     */
    View sheet() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void logTabListsLinesClearsThemAndShowsThePlaceholder() {
        Helpers.LogRegister("Core started");
        Helpers.LogRegister("VPN connected");
        DashboardScreen dashboard = tab("Log");
        ListView lines = dashboard.findViewById(R.id.logList);
        assertEquals(2, lines.getAdapter().getCount());
        assertTrue(((TextView) lines.getAdapter().getView(0, null, lines).findViewById(R.id.current_time)).getText().toString().matches("\\[\\d\\d:\\d\\d:\\d\\d]"));
        assertEquals("VPN connected", ((TextView) lines.getAdapter().getView(1, null, lines).findViewById(R.id.log_text)).getText().toString());
        Helpers.LogRegister("Checking UI State");
        TestApp.waitFor(() -> true);
        assertEquals(3, lines.getChildCount());

        // Confirming the clear sheet leaves "Log cleared" as the first line, so the placeholder
        // stays hidden and one row remains.
        dashboard.findViewById(R.id.delete_logs).performClick();
        TestApp.waitFor(() -> true);
        sheet().findViewById(R.id.yes_clear).performClick();
        TestApp.waitFor(() -> true);
        assertEquals("Log cleared", FragmentLog.logArray.get(0).get("logText"));
        assertEquals(View.GONE, dashboard.findViewById(R.id.no_log).getVisibility());
        assertEquals(1, lines.getChildCount());

        // With logArray emptied before the tab opens, the placeholder shows and the list is
        // hidden.
        FragmentLog.logArray.clear();
        DashboardScreen empty = tab("Log");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_log).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.logList).getVisibility());
    }

    @Test
    public void settingsTabOpensItsScreensShareAndRating() {
        DashboardScreen dashboard = tab("Settings");
        assertEquals("Share and get Premium", ((TextView) dashboard.findViewById(R.id.text_share_and_get_premium)).getText().toString());
        int[] rows = {R.id.connection, R.id.appearance, R.id.help, R.id.share_and_get_premium};
        Class<?>[] screens = {ConnectionSettings.class, AppearanceSettings.class, HelpSettings.class, ShareAndGetPremium.class};
        for (int i = 0; i < rows.length; i++) {
            dashboard.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        }
        dashboard.findViewById(R.id.share_us).performClick();
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.rendara.onedollarvpn"));
        dashboard.findViewById(R.id.rate_us).performClick();
        assertNotNull(sheet().findViewById(R.id.ratingBar));
    }

    @Test
    public void logoutRowClearsTheUserAndOpensSignIn() {
        helpers.putBoolean("isLoggedIn", true);
        helpers.putString("user_email", "ana@gmail.com");
        helpers.putString("user_full_name", "Ana Diaz");
        DashboardScreen dashboard = tab("Settings");
        assertEquals("Log out", ((TextView) dashboard.findViewById(R.id.text_logout)).getText().toString());
        dashboard.findViewById(R.id.logout).performClick();
        assertFalse(helpers.getBoolean("isLoggedIn"));
        assertEquals("", helpers.getString("user_email"));
        assertEquals("", helpers.getString("user_full_name"));
        assertEquals("Logged Out", lastLog());
        assertEquals("Logged out successfully!", ShadowToast.getTextOfLatestToast());
        TestApp.opened(dashboard, LoginSignUpScreen.class);
    }

    @Test
    public void choosingALanguageReopensTheDashboardInIt() {
        DashboardScreen dashboard = tab("Settings");
        dashboard.findViewById(R.id.language).performClick();
        ListView languages = sheet().findViewById(R.id.languages_list);
        View spanish = languages.getAdapter().getView(1, null, languages);
        assertEquals("Español", ((TextView) spanish.findViewById(R.id.language_name)).getText().toString());
        spanish.findViewById(R.id.layout_root).performClick();
        assertEquals("Español", helpers.getString("currentLanguage"));
        DashboardScreen reopened = TestApp.opened(dashboard, DashboardScreen.class);
        assertEquals("Bienvenido, User!", ((TextView) reopened.findViewById(R.id.welcome_name)).getText().toString());
    }

    @Test
    public void ratingSheetSendsLowRatingsToThePanelAndFiveStarsToTheStore() {
        DashboardScreen dashboard = tab("Settings");
        dashboard.findViewById(R.id.rate_us).performClick();
        View sheet = sheet();
        BaseRatingBar stars = sheet.findViewById(R.id.ratingBar);
        stars.getChildAt(2).performClick();
        assertShowsItsBackground(sheet.findViewById(R.id.submit));
        EditText email = sheet.findViewById(R.id.email);
        assertEquals(View.VISIBLE, email.getVisibility());
        email.setText("not an email");
        ((EditText) sheet.findViewById(R.id.message)).setText("Too slow at night");
        sheet.findViewById(R.id.submit).performClick();
        assertEquals("Invalid email address", email.getError().toString());

        email.setText("ana@gmail.com");
        sheet.findViewById(R.id.submit).performClick();
        TestApp.waitFor(() -> "Thanks for your feedback!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(TestApp.requests("api.vpnapp.example", "x=rateApp", "star=3", "msg=Too slow at night").isEmpty());

        // Child 4 gives 5 stars, which switches the sheet to the store button; tapping it sets
        // rated and opens the store page by market URI.
        stars.getChildAt(4).performClick();
        assertShowsItsBackground(sheet.findViewById(R.id.open_g_play));
        sheet.findViewById(R.id.open_g_play).performClick();
        assertTrue(helpers.getBoolean("rated"));
        assertEquals("market://details?id=com.rendara.onedollarvpn", shadowOf(dashboard.getApplication()).getNextStartedActivity().getDataString());
    }

    /** Inside the sheet, Material would tint the button's own background transparent. */
    static void assertShowsItsBackground(View button) {
        // A null tint leaves the background as drawn. Otherwise the tint for the button's current
        // state must have alpha above 0; 0 is also the default when no state matches, so an
        // unmatched state counts as transparent.
        ColorStateList tint = button.getBackgroundTintList();
        assertTrue(tint == null || Color.alpha(tint.getColorForState(button.getDrawableState(), 0)) > 0);
    }

    @Test
    public void appearanceSwitchesStoreTheirSettings() {
        AppearanceSettings appearance = Robolectric.buildActivity(AppearanceSettings.class).setup().get();
        appearance.findViewById(R.id.count_down).performClick();
        assertTrue(helpers.getBoolean("isCountDownTextOn"));
        appearance.findViewById(R.id.country_names).performClick();
        assertTrue(helpers.getBoolean("isCountryNameOn"));
        assertTrue(((SwitchView) Robolectric.buildActivity(AppearanceSettings.class).setup().get().findViewById(R.id.country_names)).isOpened());
        ((SwitchView) appearance.findViewById(R.id.dark_mode)).performClick();
        assertTrue(helpers.getBoolean("isDarkModeOn"));
        assertEquals("Switched to dark mode", lastLog());
        assertTrue(appearance.isFinishing());

        DashboardScreen dashboard = TestApp.opened(appearance, DashboardScreen.class);
        TypedValue light = new TypedValue();
        dashboard.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, light, true);
        assertEquals(0, light.data);
        assertEquals(View.GONE, dashboard.findViewById(R.id.current_server_name).getVisibility());
    }

    @Test
    public void helpOpensPolicyTermsAndFeedbackEachWithTitleAndBack() {
        HelpSettings help = Robolectric.buildActivity(HelpSettings.class).setup().get();
        int[] rows = {R.id.privacy_policy, R.id.terms_and_condition, R.id.feedback};
        Class<?>[] screens = {PrivacyPolicy.class, TermsConditions.class, Feedback.class};
        String[] titles = {"Privacy policy", "Terms & conditions", "Feedback"};
        for (int i = 0; i < rows.length; i++) {
            help.findViewById(rows[i]).performClick();
            Activity screen = TestApp.opened(help, screens[i].asSubclass(Activity.class));
            assertEquals(titles[i], ((TextView) screen.findViewById(R.id.toolbar_text)).getText().toString());
            screen.findViewById(R.id.toolbar_back).performClick();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void feedbackSendsTheChosenIssuesOrAsksForOne() {
        Feedback feedback = Robolectric.buildActivity(Feedback.class).setup().get();
        EditText message = feedback.findViewById(R.id.message_feedback);
        feedback.findViewById(R.id.submit_feedback).performClick();
        assertEquals("Please select at least one issue.", ShadowToast.getTextOfLatestToast());

        CheckBox slow = feedback.findViewById(R.id.checkbox2);
        slow.setChecked(true);
        message.setText("Drops at night");
        feedback.findViewById(R.id.submit_feedback).performClick();
        TestApp.waitFor(() -> "Thanks for your feedback!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(TestApp.requests("api.app.example", "x=rateApp", "msg=Description - Drops at night 2/ " + slow.getText()).isEmpty());
    }

    @Test
    public void connectionSettingsNeedPremiumForSplitTunnelling() {
        helpers.putBoolean("isPremium", false);
        ConnectionSettings settings = Robolectric.buildActivity(ConnectionSettings.class).setup().get();
        settings.findViewById(R.id.split_tunneling).performClick();
        assertFalse(helpers.getBoolean("isSplitTunnelingOn"));
        TestApp.opened(settings, PremiumActivity.class);

        helpers.putBoolean("isPremium", true);
        settings = Robolectric.buildActivity(ConnectionSettings.class).setup().get();
        settings.findViewById(R.id.split_tunneling).performClick();
        assertTrue(helpers.getBoolean("isSplitTunnelingOn"));
        View picker = settings.findViewById(R.id.select_split_tunneling_apps);
        assertEquals(View.VISIBLE, picker.getVisibility());
        picker.performClick();
        TestApp.opened(settings, ListTheApps.class);
        // After remember server is turned on, connect on startup is enabled and logs its new
        // state. The report switch is stored, and a newly built screen shows it on.
        settings.findViewById(R.id.remember_server).performClick();
        assertTrue(helpers.getBoolean("isRememberServerOn"));
        assertTrue(settings.findViewById(R.id.connect_on_startup).isEnabled());
        settings.findViewById(R.id.connect_on_startup).performClick();
        assertEquals("Connect on startup on", lastLog());
        settings.findViewById(R.id.connection_report).performClick();
        assertTrue(helpers.getBoolean("isConnectionReportOn"));
        SwitchView report = Robolectric.buildActivity(ConnectionSettings.class).setup().get().findViewById(R.id.connection_report);
        assertTrue(report.isOpened());
    }
}

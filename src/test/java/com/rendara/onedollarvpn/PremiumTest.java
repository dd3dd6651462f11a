/*
 * Tests the paid parts of the app: the premium plan screen, the server list's free and paid rows,
 * and the share-for-premium form. setUp runs a launch first, so the plan prices and servers shown
 * come from the panel config that the launch stores. No test here sets isPremium, so the user
 * stays unpaid throughout.
 */
package com.rendara.onedollarvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rendara.onedollarvpn.helpers.Helpers;
import com.rendara.onedollarvpn.screens.DashboardScreen;
import com.rendara.onedollarvpn.screens.PremiumActivity;
import com.rendara.onedollarvpn.screens.ServerSelection;
import com.rendara.onedollarvpn.settings.ShareAndGetPremium;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    Helpers helpers;

    @Before
    public void setUp() {
        TestApp.setUp();
        TestApp.launch();
        helpers = TestApp.helpers();
    }

    /**
     * Reads a TextView's text by id; the cast fails if the view is not a TextView.
     */
    String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void premiumShowsThePanelsPlansAndBillingLeavesTheUserUnpaid() {
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        TestApp.waitFor(() -> true);
        assertEquals(View.VISIBLE, premium.findViewById(R.id.root_weekly).getVisibility());
        assertEquals("$1.99", text(premium, R.id.price_weekly));
        assertEquals("$29.99", text(premium, R.id.price_yearly));
        premium.findViewById(R.id.get_premium_now).performClick();
        assertEquals("Please select at least one offer.", ShadowToast.getTextOfLatestToast());

        premium.findViewById(R.id.root_monthly).performClick();
        premium.findViewById(R.id.get_premium_now).performClick();
        assertEquals("Subscription not available.", ShadowToast.getTextOfLatestToast());
        assertFalse(helpers.getBoolean("isPremium"));
    }

    @Test
    public void serverListComesFromThePanelAndPaidServersNeedPremium() {
        ServerSelection selection = Robolectric.buildActivity(ServerSelection.class).setup().get();
        ListView servers = selection.findViewById(R.id.listViewServers);
        assertEquals(3, servers.getAdapter().getCount());
        View germany = servers.getAdapter().getView(0, null, servers);
        View unitedStates = servers.getAdapter().getView(2, null, servers);
        assertEquals("Germany", ((TextView) germany.findViewById(R.id.server_single_name)).getText().toString());
        assertEquals(View.GONE, germany.findViewById(R.id.premium_tick).getVisibility());
        assertEquals(View.VISIBLE, unitedStates.findViewById(R.id.premium_tick).getVisibility());
        TestApp.waitFor(() -> !TestApp.requests("vpn-panel.example", "/admin/flags/de.png").isEmpty());

        // A paid row tapped by an unpaid user opens PremiumActivity and leaves SERVER_NAME empty.
        // The free row fills in the name, config and full flag URL that the dashboard reads.
        unitedStates.findViewById(R.id.single_server_root).performClick();
        TestApp.opened(selection, PremiumActivity.class);
        assertEquals("", DashboardScreen.SERVER_NAME);

        germany.findViewById(R.id.single_server_root).performClick();
        assertEquals("Germany", DashboardScreen.SERVER_NAME);
        assertEquals(TestApp.serverConfig("de.json"), DashboardScreen.V2RAY_CONFIG);
        assertEquals("https://vpn-panel.example/admin/flags/de.png", DashboardScreen.SERVER_FLAG_LINK);
    }

    /**
     * Writes an 8 by 8 PNG to a temp file and returns its file URI, used as the data of a gallery
     * pick result.
     */
    Uri screenshot(String name) throws Exception {
        File file = File.createTempFile(name, ".png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void shareAndGetPremiumChecksItsInputsThenUploadsAndSubmitsTheEntry() throws Exception {
        helpers.putString("user_email", "ana@gmail.com");
        helpers.putString("user_full_name", "Ana Diaz");
        ShareAndGetPremium share = Robolectric.buildActivity(ShareAndGetPremium.class).setup().get();
        share.findViewById(R.id.need_help_click_here).performClick();
        assertEquals("Invalid URL", ShadowToast.getTextOfLatestToast());
        View submit = share.findViewById(R.id.button_task_submit);
        submit.performClick();
        assertEquals("Please select a platform.", ShadowToast.getTextOfLatestToast());

        // Checking the platform box reveals click_here, which opens that platform's page.
        CheckBox youtube = share.findViewById(R.id.youtube_check);
        assertEquals(View.VISIBLE, youtube.getVisibility());
        youtube.setChecked(true);
        assertEquals(View.VISIBLE, share.findViewById(R.id.click_here).getVisibility());
        share.findViewById(R.id.click_here).performClick();
        assertEquals("https://youtube.example/@onedollarvpn", shadowOf(share).getNextStartedActivity().getDataString());
        submit.performClick();
        EditText link = share.findViewById(R.id.profile_link);
        assertEquals("Enter your profile link", link.getError().toString());
        link.setText("https://youtube.example/@ana");
        submit.performClick();
        assertEquals("Please add a screenshot.", ShadowToast.getTextOfLatestToast());

        // Each pass expects an ACTION_PICK request and returns one PNG as its result, giving two
        // screenshots.
        for (String name : new String[] {"first", "second"}) {
            share.findViewById(R.id.from_gallery).performClick();
            Intent pick = shadowOf(share).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(share).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(screenshot(name)));
        }
        // After submit, the test waits for isEventParticipated. It then expects one upload whose
        // parts name image1 and image2 as digits followed by _1.png and _2.png, and a submit
        // request carrying the platform, user details, profile link and both file names; the form
        // then opens the dashboard and finishes.
        submit.performClick();
        TestApp.waitFor(() -> helpers.getBoolean("isEventParticipated"));
        String upload = TestApp.requests("uploads.example", "POST", "/admin/assets/Uploads/file_upload.php").get(0);
        assertTrue(upload.matches(".*parts=.*image1:\\d+_1\\.png:\\d+.*") && upload.matches(".*image2:\\d+_2\\.png:\\d+.*"));
        assertFalse(TestApp.requests("api.example", "x=submitEventInfo", "platform=youtube", "email=ana@gmail.com",
                "name=Ana Diaz", "profile_link=https://youtube.example/@ana", "_1.png", "_2.png").isEmpty());
        TestApp.opened(share, DashboardScreen.class);
        assertTrue(share.isFinishing());
    }
}

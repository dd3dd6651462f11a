package com.rendara.onedollarvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rendara.onedollarvpn.helpers.HelperKeys;
import com.rendara.onedollarvpn.helpers.Helpers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() {
        TestApp.setUp();
    }

    @Test
    public void firstLaunchStoresThePanelConfigAndOpensTheIntroduction() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntroductionScreen.class.getName(), next.getComponent().getClassName());
        Helpers helpers = new Helpers(RuntimeEnvironment.getApplication());
        assertEquals("$4.99", helpers.getString(HelperKeys.SERVER_MONTHLY_PRICE));
        assertTrue(helpers.getBoolean("isFacebook"));
        assertEquals(2, HelperKeys.languageList.size());
    }
}

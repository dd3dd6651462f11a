package com.rendara.onedollarvpn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendara.onedollarvpn.fragments.FragmentLog;
import com.rendara.onedollarvpn.helpers.ApiConnection;
import com.rendara.onedollarvpn.helpers.HelperKeys;
import com.rendara.onedollarvpn.helpers.Helpers;
import com.rendara.onedollarvpn.protocol.V2rayVpnService;
import com.rendara.onedollarvpn.protocol.utils.AppConfigs;
import com.rendara.onedollarvpn.screens.DashboardScreen;
import com.rendara.onedollarvpn.settings.ListTheApps;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import panel.PanelServer;

/**
 * What the tests need around the app: the panel stand-in on 127.0.0.1:443 (the host names point
 * there through the hosts file that the build writes), the main looper run until the network
 * answers, and the app's static state cleared between tests, as a new process would have it.
 */
public final class TestApp {
    static final Path RECORD = Paths.get("target/panel/requests.log");

    private static ServiceController<V2rayVpnService> vpnService;

    private TestApp() {
    }

    /** Starts the panel once per JVM and clears the app's static state. */
    public static void setUp() {
        startPanel();
        Robolectric.setupContentProvider(PicassoProvider.class);
        DashboardScreen.SERVER_NAME = "";
        DashboardScreen.V2RAY_CONFIG = "";
        DashboardScreen.SERVER_FLAG_LINK = "";
        AppConfigs.V2RAY_STATE = AppConfigs.V2RAY_STATES.V2RAY_DISCONNECTED;
        FragmentLog.logArray.clear();
        ApiConnection.serverList.clear();
        HelperKeys.languageList.clear();
        HelperKeys.selectedArray.clear();
        ListTheApps.selectedAppPackageNames.clear();
        ListTheApps.arrayListPage.clear();
        if (vpnService != null) {
            vpnService.destroy();
            vpnService = null;
        }
        ShadowVpnBuilder.reset();
    }

    public static Helpers helpers() {
        return new Helpers(RuntimeEnvironment.getApplication());
    }

    /** Runs the launcher until it has stored the panel's configuration and opened the next screen. */
    public static Intent launch() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(launcher::isFinishing);
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** Asserts that the activity started the given screen, and opens it as Android would. */
    public static <T extends Activity> T opened(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(screen.getName())) {
            fail("expected " + screen.getSimpleName() + " to open, got " + next);
        }
        T activity = Robolectric.buildActivity(screen, next).setup().get();
        waitFor(() -> true);
        return activity;
    }

    /** Delivers the service starts the app made to the one VPN service, as Android does. */
    public static void runVpnService() {
        Intent start;
        while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            vpnService = vpnService == null ? Robolectric.buildService(V2rayVpnService.class, start).create()
                    : vpnService.withIntent(start);
            vpnService.startCommand(0, 1);
        }
        waitFor(() -> true);
    }

    public static void installApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Clicks the shown view whose text is the given one, below root. */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            fail("no \"" + text + "\" on screen");
        }
        view.performClick();
        waitFor(() -> true);
    }

    static View findText(View root, String text) {
        return find(root, view -> view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown());
    }

    /** The first view below root, root included, that matches. */
    static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String serverConfig(String file) {
        try {
            return Files.readString(Paths.get("stubs/panel/data/servers", file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static synchronized void startPanel() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 200);
            return;
        } catch (IOException notRunning) {
            // start it below
        }
        try {
            PanelServer.start(new InetSocketAddress("127.0.0.1", 443), Paths.get("stubs/panel/data"),
                    Paths.get("target/panel/panel.p12"), "changeit".toCharArray(), RECORD);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The panel's record lines (host, method, path, query) that contain all the given parts. */
    public static List<String> requests(String... parts) {
        try {
            if (!Files.exists(RECORD)) {
                return List.of();
            }
            return Files.readAllLines(RECORD).stream()
                    .filter(line -> List.of(parts).stream().allMatch(line::contains)).toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for the app");
    }
}

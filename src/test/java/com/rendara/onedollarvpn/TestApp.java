package com.rendara.onedollarvpn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rendara.onedollarvpn.fragments.FragmentLog;
import com.rendara.onedollarvpn.helpers.ApiConnection;
import com.rendara.onedollarvpn.helpers.HelperKeys;
import com.rendara.onedollarvpn.protocol.utils.AppConfigs;
import com.rendara.onedollarvpn.screens.DashboardScreen;
import com.rendara.onedollarvpn.settings.ListTheApps;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import panel.PanelServer;

/**
 * What the tests need around the app: the panel stand-in on 127.0.0.1:443 (the host names point
 * there through the hosts file that the build writes), the main looper run until the network
 * answers, and the app's static state cleared between tests, as a new process would have it.
 */
public final class TestApp {
    static final Path RECORD = Paths.get("target/panel/requests.log");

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
        ApiConnection.arrayList.clear();
        HelperKeys.languageList.clear();
        HelperKeys.selectedArray.clear();
        ListTheApps.selectedAppPackageNames.clear();
        ListTheApps.arrayListPage.clear();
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

/*
 * Stands in for VpnService.Builder under Robolectric. Each builder call records its argument in
 * static fields that tests read after the service has built its tunnel, and reset() clears them
 * between tests. establish() hands back a named pipe instead of a real tunnel device.
 */
package com.rendara.onedollarvpn;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Android's part of VpnService.Builder, which Robolectric lacks: records how the tunnel is built
 * and establishes it as a named pipe (Robolectric's createPipe is a plain file, which reads as
 * ended at once, unlike a tunnel).
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    /**
     * Static, not per builder, so a test can read what any builder instance recorded; nothing
     * clears these fields except reset().
     */
    static String session;
    static final List<String> routes = new ArrayList<>();
    static final List<String> disallowed = new ArrayList<>();
    static File tunnel;

    @RealObject
    VpnService.Builder builder;

    static void reset() {
        session = null;
        routes.clear();
        disallowed.clear();
        tunnel = null;
    }

    @Implementation
    protected VpnService.Builder setSession(String name) {
        session = name;
        return builder;
    }

    /**
     * The address is not recorded; returning the builder keeps the app's call chain going.
     */
    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) {
        disallowed.add(packageName);
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() {
        try {
            // createTempFile only reserves a unique path; the regular file it makes is deleted at
            // once, because mkfifo will not create a pipe where a file already exists.
            tunnel = File.createTempFile("tun", null);
            tunnel.delete();
            // waitFor makes sure the pipe exists before open() is called on that path.
            new ProcessBuilder("mkfifo", tunnel.getPath()).start().waitFor();
            return ParcelFileDescriptor.open(tunnel, ParcelFileDescriptor.MODE_READ_WRITE);
        } catch (IOException | InterruptedException e) {
            // establish() declares no checked exceptions, so a failure to run mkfifo or an
            // interrupted wait is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}

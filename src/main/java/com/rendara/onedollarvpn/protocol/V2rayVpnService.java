/*
 * Runs the VPN session. A START intent goes to connect, which first tears down any previous
 * session, creates the core from the config, builds a tunnel that routes all traffic except the
 * kept-out apps, and starts the core on the tunnel's descriptor in the foreground. While
 * connected, reporter runs on the main looper once a second and broadcasts speed and total
 * traffic. STOP, revocation and destruction all go through disconnect, which stops the reporter,
 * the core and the tunnel and resets the shared state in AppConfigs.
 */
package com.rendara.onedollarvpn.protocol;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.rendara.onedollarvpn.protocol.utils.AppConfigs;

import java.io.IOException;
import java.util.ArrayList;

import v2ray.V2rayCore;

/**
 * Builds the tunnel, hands it and the config to the core, and while connected broadcasts
 * V2RAY_CONNECTION_INFO to the app every second.
 */
public class V2rayVpnService extends VpnService {
    /**
     * These extra names and command values must match what V2rayController puts into its intents.
     */
    static final String COMMAND = "COMMAND";
    static final String START = "START";
    static final String STOP = "STOP";
    static final String REMARK = "REMARK";
    static final String CONFIG = "CONFIG";
    static final String APPS_KEPT_OUT = "APPS_KEPT_OUT";
    private static final String CHANNEL_ID = "V2RAY_CONNECTION";
    private static final String TAG = "V2rayVpnService";

    /**
     * A main-looper handler runs reporter on the same thread as the service callbacks, so the
     * fields it reads need no locking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private V2rayCore core;
    private ParcelFileDescriptor tunnel;
    private long startedAt;
    private long lastUplink;
    private long lastDownlink;

    /**
     * Speed is the difference from the previous sample. For example, totals of 5,000 and then
     * 7,048 bytes one second apart give 2,048 B/s. The runnable reschedules itself every 1000 ms
     * until disconnect removes it.
     */
    private final Runnable reporter = new Runnable() {
        @Override
        public void run() {
            long uplink = core.uplinkBytes();
            long downlink = core.downlinkBytes();
            broadcast(uplink - lastUplink, downlink - lastDownlink, uplink, downlink);
            lastUplink = uplink;
            lastDownlink = downlink;
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && START.equals(intent.getStringExtra(COMMAND))) {
            connect(intent.getStringExtra(REMARK), intent.getStringExtra(CONFIG), intent.getStringArrayListExtra(APPS_KEPT_OUT));
        } else if (intent != null && STOP.equals(intent.getStringExtra(COMMAND))) {
            disconnect();
        }
        // With NOT_STICKY, a service the system kills is not restarted, so a lost connection stays
        // down until the app starts it again.
        return START_NOT_STICKY;
    }

    private void connect(String remark, String config, ArrayList<String> appsKeptOut) {
        // Any existing session is cleared first, so a second START replaces the old core and
        // tunnel instead of leaving them running.
        disconnect();
        try {
            core = new V2rayCore(config);
            Builder builder = new Builder()
                    .setSession(remark)
                    .setMtu(1500)
                    .addAddress("10.10.10.1", 32)
                    .addRoute("0.0.0.0", 0)
                    .addDnsServer("1.1.1.1");
            if (appsKeptOut != null) {
                for (String packageName : appsKeptOut) {
                    try {
                        // A package that is not installed is logged and skipped, so the rest of
                        // the exclusions still apply.
                        builder.addDisallowedApplication(packageName);
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.w(TAG, "Not installed: " + packageName);
                    }
                }
            }
            // establish returns null when the app does not hold VPN permission. That case is
            // turned into the failure path below.
            tunnel = builder.establish();
            if (tunnel == null) {
                throw new IllegalStateException("VPN permission not held");
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            // On failure the core is dropped, the state is set to DISCONNECTED and the service
            // stops. The catch does not call disconnect, so no broadcast is sent.
            Log.e(TAG, "Connection failed", e);
            core = null;
            AppConfigs.V2RAY_STATE = AppConfigs.V2RAY_STATES.V2RAY_DISCONNECTED;
            stopSelf();
            return;
        }
        core.start(tunnel.getFileDescriptor());
        // Notification id 1 keeps the service in the foreground for as long as the session runs.
        startForeground(1, notification(remark));
        AppConfigs.V2RAY_STATE = AppConfigs.V2RAY_STATES.V2RAY_CONNECTED;
        startedAt = System.currentTimeMillis();
        // The counters restart at zero for each session, so the first sample's speed equals the
        // core's totals so far.
        lastUplink = 0;
        lastDownlink = 0;
        handler.post(reporter);
    }

    private void disconnect() {
        handler.removeCallbacks(reporter);
        // This is recorded before core is cleared. The final broadcast and stopSelf happen only
        // when a session was actually running; a STOP with nothing running just resets the state.
        boolean wasConnected = core != null;
        if (core != null) {
            core.stop();
            core = null;
        }
        if (tunnel != null) {
            try {
                tunnel.close();
            } catch (IOException e) {
                Log.w(TAG, "Closing the tunnel", e);
            }
            tunnel = null;
        }
        AppConfigs.V2RAY_STATE = AppConfigs.V2RAY_STATES.V2RAY_DISCONNECTED;
        if (wasConnected) {
            // The last broadcast carries zero speeds and the last sampled totals, with the state
            // already DISCONNECTED.
            broadcast(0, 0, lastUplink, lastDownlink);
            stopForeground(true);
            stopSelf();
        }
    }

    private void broadcast(long uploadSpeed, long downloadSpeed, long uploadTraffic, long downloadTraffic) {
        Intent info = new Intent("V2RAY_CONNECTION_INFO");
        info.setPackage(getPackageName());
        info.putExtra("STATE", AppConfigs.V2RAY_STATE);
        // Elapsed time is formatted from seconds; for example, 3,725 seconds shows as 1:02:05.
        info.putExtra("DURATION", DateUtils.formatElapsedTime((System.currentTimeMillis() - startedAt) / 1000));
        info.putExtra("UPLOAD_SPEED", Formatter.formatShortFileSize(this, uploadSpeed) + "/s");
        info.putExtra("DOWNLOAD_SPEED", Formatter.formatShortFileSize(this, downloadSpeed) + "/s");
        info.putExtra("UPLOAD_TRAFFIC", Formatter.formatShortFileSize(this, uploadTraffic));
        info.putExtra("DOWNLOAD_TRAFFIC", Formatter.formatShortFileSize(this, downloadTraffic));
        sendBroadcast(info);
    }

    private Notification notification(String remark) {
        NotificationManager manager = getSystemService(NotificationManager.class);
        // Creating a channel that already exists does not change its importance, so calling this
        // on every connect is allowed.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, AppConfigs.APPLICATION_NAME, NotificationManager.IMPORTANCE_LOW));
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Tapping the notification opens the app's launcher activity.
        PendingIntent open = PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(AppConfigs.APPLICATION_ICON)
                .setContentTitle(AppConfigs.APPLICATION_NAME)
                .setContentText(remark)
                .setContentIntent(open)
                .setOngoing(true)
                .build();
    }

    @Override
    public void onRevoke() {
        // The system calls this when VPN permission is withdrawn. Tearing down here keeps
        // AppConfigs and the broadcasts in step with the lost tunnel.
        disconnect();
    }

    @Override
    public void onDestroy() {
        disconnect();
        super.onDestroy();
    }
}

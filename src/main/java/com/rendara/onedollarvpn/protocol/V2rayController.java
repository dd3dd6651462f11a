/*
 * Gives the app static entry points to the VPN service. init stores the notification icon and name
 * in AppConfigs. StartV2ray and StopV2ray send a START or STOP command to V2rayVpnService by
 * intent, and getConnectionState reads the state the service keeps in AppConfigs. init should run
 * before any start, because the service's foreground notification reads those two values.
 */
package com.rendara.onedollarvpn.protocol;

import android.content.Context;
import android.content.Intent;

import com.rendara.onedollarvpn.protocol.utils.AppConfigs;

import java.util.ArrayList;

import v2ray.V2rayCore;

/**
 * Starts and stops the V2Ray core behind Android's VpnService (V2rayVpnService).
 */
public class V2rayController {

    public static void init(Context context, int iconRes, String appName) {
        AppConfigs.APPLICATION_ICON = iconRes;
        AppConfigs.APPLICATION_NAME = appName;
    }

    /**
     * The apps in appsKeptOut bypass the tunnel.
     */
    public static void StartV2ray(Context context, String remark, String config, ArrayList<String> appsKeptOut) {
        // The state is set to CONNECTING before the service even runs. The service later moves it
        // to CONNECTED or DISCONNECTED.
        AppConfigs.V2RAY_STATE = AppConfigs.V2RAY_STATES.V2RAY_CONNECTING;
        Intent intent = new Intent(context, V2rayVpnService.class);
        intent.putExtra(V2rayVpnService.COMMAND, V2rayVpnService.START);
        intent.putExtra(V2rayVpnService.REMARK, remark);
        intent.putExtra(V2rayVpnService.CONFIG, config);
        // A copy of the list goes into the intent, so later changes to the caller's list do not
        // reach it. A null appsKeptOut throws here, inside the ArrayList constructor.
        intent.putStringArrayListExtra(V2rayVpnService.APPS_KEPT_OUT, new ArrayList<>(appsKeptOut));
        context.startService(intent);
    }

    public static void StopV2ray(Context context) {
        Intent intent = new Intent(context, V2rayVpnService.class);
        intent.putExtra(V2rayVpnService.COMMAND, V2rayVpnService.STOP);
        context.startService(intent);
    }

    public static AppConfigs.V2RAY_STATES getConnectionState() {
        return AppConfigs.V2RAY_STATE;
    }

    public static String getCoreVersion() {
        return V2rayCore.VERSION;
    }
}

package com.rendara.onedollarvpn.protocol.utils;

/**
 * Connection state and the notification settings that V2rayController.init stores.
 */
public class AppConfigs {
    public enum V2RAY_STATES {
        V2RAY_CONNECTED,
        V2RAY_DISCONNECTED,
        V2RAY_CONNECTING
    }

    public static V2RAY_STATES V2RAY_STATE = V2RAY_STATES.V2RAY_DISCONNECTED;
    public static int APPLICATION_ICON;
    public static String APPLICATION_NAME = "";
}

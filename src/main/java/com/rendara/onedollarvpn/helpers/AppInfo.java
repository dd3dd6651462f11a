package com.rendara.onedollarvpn.helpers;

import android.graphics.Bitmap;

/**
 * One installed app, as the split-tunnelling app picker shows it.
 */
public class AppInfo {
    public final String label;
    public final String packageName;
    public final Bitmap icon;

    public AppInfo(String label, String packageName, Bitmap icon) {
        this.label = label;
        this.packageName = packageName;
        this.icon = icon;
    }
}

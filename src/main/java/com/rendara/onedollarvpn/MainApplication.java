/*
 * Initializes the V2Ray controller once per process with the round launcher icon and the app name,
 * before any activity starts.
 */
package com.rendara.onedollarvpn;

import android.app.Application;

import com.rendara.onedollarvpn.protocol.V2rayController;

public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        V2rayController.init(this, R.mipmap.ic_launcher_round, getResources().getString(R.string.app_name));
    }
}

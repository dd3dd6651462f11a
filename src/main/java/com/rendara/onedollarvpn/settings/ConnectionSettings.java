/*
 * Lets the user toggle four connection options, each stored as a boolean flag through Helpers:
 * remembering the last server, connecting on startup, split tunneling and connection reports. The
 * first three are gated on the isPremium flag. Without it, a tap shows a toast, opens
 * PremiumActivity and writes no flag. Startup connect depends on remember-server: its switch is
 * enabled only while isRememberServerOn is true, and turning remember-server off also clears
 * isStartupConnectOn. The row for choosing split-tunnel apps opens ListTheApps, and onResume
 * reloads every switch from the stored flags.
 */
package com.rendara.onedollarvpn.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.iielse.switchbutton.SwitchView;
import com.rendara.onedollarvpn.R;
import com.rendara.onedollarvpn.helpers.Helpers;
import com.rendara.onedollarvpn.screens.PremiumActivity;

public class ConnectionSettings extends AppCompatActivity {
    /**
     * The four switches mirror the flags isRememberServerOn, isStartupConnectOn,
     * isSplitTunnelingOn and isConnectionReportOn.
     */
    SwitchView remember_server, connect_on_startup, split_tunneling, connection_report;
    TextView toolbar_text;
    ImageView toolbar_back;
    Helpers helpers;
    /**
     * Row that opens ListTheApps; its visibility follows the split-tunneling flag as read in
     * onCreate or set by the split-tunneling listener.
     */
    FrameLayout select_split_tunneling_apps;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helpers = new Helpers(ConnectionSettings.this);
        helpers.setTheme();
        setContentView(R.layout.activity_connection_settings);
        remember_server = findViewById(R.id.remember_server);
        connect_on_startup = findViewById(R.id.connect_on_startup);
        connection_report = findViewById(R.id.connection_report);
        select_split_tunneling_apps = findViewById(R.id.select_split_tunneling_apps);
        split_tunneling = findViewById(R.id.split_tunneling);
        helpers.showInterstitial(ConnectionSettings.this);
        TextView text_remember_previous_server = findViewById(R.id.text_remember_previous_server);
        TextView text_startup_connect = findViewById(R.id.text_startup_connect);
        TextView text_split_tunneling = findViewById(R.id.text_split_tunneling);
        TextView text_select_split_tunneling = findViewById(R.id.text_select_split_tunneling);
        text_remember_previous_server.setText(helpers.getTranslatedText("text_remember_previous_server"));
        text_startup_connect.setText(helpers.getTranslatedText("text_startup_connect"));
        text_split_tunneling.setText(helpers.getTranslatedText("text_split_tunneling"));
        text_select_split_tunneling.setText(helpers.getTranslatedText("text_select_split_tunneling"));
        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_text = findViewById(R.id.toolbar_text);
        toolbar_text.setText(helpers.getTranslatedText("connection_title"));
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Whether connect_on_startup is enabled follows the stored remember-server flag, before
        // its own on/off position is restored further down.
        if(helpers.getBoolean("isRememberServerOn")){
            connect_on_startup.setEnabled(true);
            remember_server.setOpened(true);
        } else{
            connect_on_startup.setEnabled(false);
            remember_server.setOpened(false);
        }
        // The app-picker row is shown, or set to GONE so it takes no layout space, to match the
        // stored split-tunneling flag.
        if(helpers.getBoolean("isSplitTunnelingOn")){
            split_tunneling.setOpened(true);
            select_split_tunneling_apps.setVisibility(View.VISIBLE);
        } else {
            split_tunneling.setOpened(false);
            select_split_tunneling_apps.setVisibility(View.GONE);
        }
        if(helpers.getBoolean("isStartupConnectOn")){
            connect_on_startup.setOpened(true);
        } else{
            connect_on_startup.setOpened(false);
        }
        remember_server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isPremium is checked on every tap. For a non-premium user the flag is not
                // written, and onResume resets the switch from the stored flags when the user
                // comes back from PremiumActivity.
                if(helpers.getBoolean("isPremium")){
                    boolean isRememberServerOn = remember_server.isOpened();
                    helpers.putBoolean("isRememberServerOn",isRememberServerOn);
                    // Every change of this setting, on or off, removes the stored server config,
                    // name and flag link, so nothing stored before the toggle survives it.
                    helpers.removeString("stored_server_config");
                    helpers.removeString("stored_server_name");
                    helpers.removeString("stored_server_flag_link");
                    if(isRememberServerOn){
                        connect_on_startup.setEnabled(true);
                        Toast.makeText(ConnectionSettings.this, helpers.getTranslatedText("sc_enabled"), Toast.LENGTH_SHORT).show();
                        helpers.LogRegister(helpers.getTranslatedText("remember_server_on"));
                    } else{
                        connect_on_startup.setEnabled(false);
                        Toast.makeText(ConnectionSettings.this, helpers.getTranslatedText("sc_disabled"), Toast.LENGTH_SHORT).show();
                        // Turning remember-server off also writes isStartupConnectOn as false, so
                        // startup connect is not left on without remember-server.
                        helpers.putBoolean("isStartupConnectOn",false);
                        helpers.LogRegister(helpers.getTranslatedText("remember_server_off"));
                    }
                } else {
                    Toast.makeText(ConnectionSettings.this, "Premium subscription needed to activate these features!", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(ConnectionSettings.this, PremiumActivity.class));
                }
            }
        });

        connect_on_startup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(helpers.getBoolean("isPremium")){
                    // Only the "on" path writes a log entry. Turning it off stores false and shows
                    // the startup_connection_error toast instead.
                    if(connect_on_startup.isOpened()){
                        helpers.putBoolean("isStartupConnectOn",true);
                        helpers.LogRegister(helpers.getTranslatedText("startup_connection_on"));
                    } else{
                        helpers.putBoolean("isStartupConnectOn",false);
                        Toast.makeText(ConnectionSettings.this, helpers.getTranslatedText("startup_connection_error"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ConnectionSettings.this, "Premium subscription needed to activate these features!", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(ConnectionSettings.this, PremiumActivity.class));
                }

            }
        });
        split_tunneling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(helpers.getBoolean("isPremium")){
                    // Persists the new state, then shows or hides the app-picker row and logs the
                    // change to match.
                    boolean isSplitTunnelingOn = split_tunneling.isOpened();
                    helpers.putBoolean("isSplitTunnelingOn",isSplitTunnelingOn);
                    if (isSplitTunnelingOn) {
                        select_split_tunneling_apps.setVisibility(View.VISIBLE);
                        helpers.LogRegister(helpers.getTranslatedText("split_tunneling_on"));
                    } else {
                        select_split_tunneling_apps.setVisibility(View.GONE);
                        helpers.LogRegister(helpers.getTranslatedText("split_tunneling_off"));
                    }
                }else {
                    Toast.makeText(ConnectionSettings.this, "Premium subscription needed to activate these features!", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(ConnectionSettings.this, PremiumActivity.class));
                }
            }
        });
        connection_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This switch has no premium check: any user can toggle connection reports, and
                // each change is logged.
                boolean isConnectionReportOn = connection_report.isOpened();
                helpers.putBoolean("isConnectionReportOn", isConnectionReportOn);
                if (isConnectionReportOn) {
                    helpers.LogRegister(helpers.getTranslatedText("connection_report_on"));
                } else {
                    helpers.LogRegister(helpers.getTranslatedText("connection_report_off"));
                }
            }
        });
        // Opens the app list. The row can be tapped only while it is visible, that is, while split
        // tunneling was stored as on at creation or was switched on here.
        select_split_tunneling_apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ConnectionSettings.this, ListTheApps.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the switch positions and the enabled state of startup connect from the stored
        // flags. The app-picker row's visibility is not touched here; it keeps what onCreate or
        // the split-tunneling listener last set.
        if(helpers.getBoolean("isRememberServerOn")){
            connect_on_startup.setEnabled(true);
            remember_server.setOpened(true);
        } else{
            connect_on_startup.setEnabled(false);
            remember_server.setOpened(false);
        }
        if(helpers.getBoolean("isSplitTunnelingOn")){
            split_tunneling.setOpened(true);
        } else {
            split_tunneling.setOpened(false);
        }
        if(helpers.getBoolean("isStartupConnectOn")){
            connect_on_startup.setOpened(true);
        } else{
            connect_on_startup.setOpened(false);
        }
        connection_report.setOpened(helpers.getBoolean("isConnectionReportOn"));
    }
}

/*
 * Runs the main VPN dashboard: it loads translated text, greets the user, reports the device's
 * push token and email to the server, may prompt for a forced update or a rating, and lets the
 * bottom bar swap the dashboard for the log or settings fragment. Connecting needs a server in the
 * static SERVER_NAME and V2RAY_CONFIG fields; the connect button asks for VPN consent through
 * VpnService.prepare when needed, then startConnection starts V2rayController. The connection look
 * (colors, images, connect or disconnect button) is set from the controller state in onCreate, on
 * each V2RAY_CONNECTION_INFO broadcast, and by StateChecker 3000 ms after a start. The receiver
 * registered in onCreate is unregistered in onDestroy, and counters and flags persist through
 * Helpers.
 */
package com.rendara.onedollarvpn.screens;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rendara.onedollarvpn.R;
import com.rendara.onedollarvpn.fragments.FragmentLog;
import com.rendara.onedollarvpn.fragments.FragmentSettings;
import com.rendara.onedollarvpn.helpers.DialogueFullScreen;
import com.rendara.onedollarvpn.helpers.HelperKeys;
import com.rendara.onedollarvpn.helpers.Helpers;
import com.rendara.onedollarvpn.helpers.PermissionManager;
import com.rendara.onedollarvpn.protocol.V2rayController;
import com.rendara.onedollarvpn.protocol.utils.AppConfigs;
import com.rendara.onedollarvpn.settings.ListTheApps;
import com.saadahmedsoft.popupdialog.PopupDialog;
import com.saadahmedsoft.popupdialog.Styles;
import com.saadahmedsoft.popupdialog.listener.OnDialogButtonClickListener;

import java.util.ArrayList;

import me.ibrahimsn.lib.OnItemSelectedListener;
import me.ibrahimsn.lib.SmoothBottomBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardScreen extends AppCompatActivity {

    Helpers helpers;
    ImageView change_location_button;
    TextView current_server_name;
    /**
     * Static, so the selected server is shared by every instance of this screen; the connect
     * button refuses to connect while either SERVER_NAME or V2RAY_CONFIG is empty.
     */
    public static String SERVER_NAME = "";
    public static String SERVER_FLAG_LINK = "";
    LinearLayout notification_icon;
    FrameLayout button_connect;
    public static String V2RAY_CONFIG = "";
    LinearLayout design_root;
    TextView connection_status;
    ImageView idle_image;
    /**
     * Written by the broadcast receiver on each V2RAY_CONNECTION_INFO broadcast and null until the
     * first one arrives.
     */
    public static String CONNECTION_TIME;
    public static String UPLOAD_SPEED;
    public static String DOWNLOAD_SPEED;
    TextView count_down_timer;
    LinearLayout world_Vector;
    FrameLayout button_disconnect;
    /**
     * Rebuilt on each start without split tunneling; it holds only this app's package name.
     */
    ArrayList<String> ownPackageOnly;
    TextView upload_speed_text;
    TextView download_speed_text;
    /**
     * Created and registered near the end of onCreate and unregistered in onDestroy, so the two
     * calls must stay paired.
     */
    private BroadcastReceiver v2rayBroadCastReceiver;
    public static String TOTAL_UPLOAD;
    public static String TOTAL_DOWNLOAD;
    TextView welcome_name;
    FrameLayout frame;
    LinearLayout main_dashboard_content;
    SmoothBottomBar bottomBar;
    public static boolean isFreePopUpOn;

    AdRequest adRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        helpers = new Helpers(this);
        // Called before setContentView, which is when the layout is inflated with the theme then
        // in effect.
        helpers.setTheme();

        setContentView(R.layout.activity_dashboard_screen);

        String lang_data = helpers.getString("langdata");

        // Parse JSON data
        try {
            // A parse failure is rethrown unchecked, so the activity fails to start instead of
            // running without translations; this must come before the first getTranslatedText call
            // below.
            JSONArray langArray = new JSONArray(lang_data);
            helpers.processLanguageData(langArray);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        PermissionManager.requestPermissions(this);

        // A recorded purchase sets isPremium to true; nothing here sets it back to false.
        if (helpers.getBoolean("isPremiumPurchased")) {
            helpers.putBoolean("isPremium", true);
        }

        adRequest = new AdRequest.Builder().build();

        // Automatic full-screen dialogue
        if (!helpers.getBoolean("isPremium")) {
            // A delay of 0 still posts to the main thread queue, so the dialog opens after
            // onCreate returns; isPremium is read again when the runnable runs, in case it changed
            // in between.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (!helpers.getBoolean("isPremium")) {
                        DialogueFullScreen.display(getSupportFragmentManager());
                    }

                }
            }, 0);
        }


        TextView text_n_connected = findViewById(R.id.text_n_connected);
        text_n_connected.setText(helpers.getTranslatedText("connected"));

        welcome_name = findViewById(R.id.welcome_name);

        // Takes the first space-separated word of the stored name; for "Sam Lee" it shows "Sam",
        // and when the stored name starts with a space the first token is empty, so "User" is
        // shown.
        String name = helpers.getString("user_full_name").split(" ")[0];
        String user_name = "User";

        if (!name.isEmpty()) {
            user_name = name;
        }
        welcome_name.setText(helpers.getTranslatedText("welcome") + ", " + user_name+"!");

        if (helpers.isInternetConnected()) {
            // Token and email are URL-encoded so characters such as "+" and "@" survive in the
            // query string. Without an internet connection no request is sent and fcm_registered
            // keeps its previous value.
            String registration_url = "https://vpn-api.example/admin/api?x=userRegisterFCM&api_key=YOUR_API_KEY&key=" + Uri.encode(helpers.getString("fcm_token")) + "&email=" + Uri.encode(helpers.getString("user_email"));
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, registration_url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        // The status value is read only to require that the key exists. A response
                        // without it records fcm_registered as false.
                        response.getString("status");
                        helpers.putBoolean("fcm_registered",true);

                    } catch (JSONException e) {
                        // A reply that parses as JSON but lacks the status key lands here.
                        helpers.putBoolean("fcm_registered",false);
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures and non-success HTTP replies are recorded the same way as a
                    // missing status key.
                    helpers.putBoolean("fcm_registered",false);
                }
            });

            // A new request queue is created on each onCreate for this single request.
            RequestQueue requestQueue = Volley.newRequestQueue(DashboardScreen.this);
            requestQueue.add(jsonObjectRequest);


        }

        if (!helpers.getBoolean("rated")) {

            // startConnection increments connectCount on each connect; once it reaches 10 and the
            // user has not rated, the counter resets to 0 and the dialog shows. For example, after
            // the tenth connection the next onCreate shows the dialog, and ten more connections
            // are needed before it appears again.
            int connectCount = helpers.getInt("connectCount");

            if (connectCount >= 10) {
                helpers.putInt("connectCount",0);
                helpers.showRatingDialog();
            }
        }


        // Logs a select_content event with fixed item values on every creation of this screen.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Example Item");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        change_location_button = findViewById(R.id.change_location_button);
        current_server_name = findViewById(R.id.current_server_name);

        notification_icon = findViewById(R.id.notification_icon);

        button_connect = findViewById(R.id.button_connect);
        design_root = findViewById(R.id.design_root);
        connection_status = findViewById(R.id.connection_status);
        idle_image = findViewById(R.id.idle_image);
        count_down_timer = findViewById(R.id.count_down_timer);
        world_Vector = findViewById(R.id.world_Vector);
        button_disconnect = findViewById(R.id.button_disconnect);
        upload_speed_text = findViewById(R.id.upload_speed_text);
        download_speed_text = findViewById(R.id.download_speed_text);
        frame = findViewById(R.id.frame);
        main_dashboard_content = findViewById(R.id.main_dashboard_content);

        bottomBar = findViewById(R.id.bottomBar);

        // Forced version code check
        int forceVersionCode = helpers.getInt(HelperKeys.SERVER_FORCE_VERSION_CODE);

        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Stays -1 below API 28, but the SDK test in the condition below skips the prompt
            // entirely on those devices. Example: a server value of 25 with installed code 24
            // prompts; with installed code 25 or higher nothing is shown.
            long versionCode = -1L;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = info.getLongVersionCode();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && forceVersionCode > versionCode) {

                // A value of "1" makes the update mandatory: the dialog can't be cancelled, and
                // declining shows a toast and finishes the activity.
                if (helpers.getString(HelperKeys.SERVER_FORCE_UPDATE).equals("1")) {
                    PopupDialog.getInstance(this)
                            .setStyle(Styles.IOS)
                            .setHeading(helpers.getString(HelperKeys.SERVER_FORCE_TITLE))
                            .setDescription(helpers.getString(HelperKeys.SERVER_FORCE_MESSAGE))
                            .setCancelable(false)
                            .setPositiveButtonText(helpers.getString(HelperKeys.SERVER_FORCE_YES_BUTTON))
                            .setNegativeButtonText(helpers.getString(HelperKeys.SERVER_FORCE_NO_BUTTON))
                            .showDialog(new OnDialogButtonClickListener() {
                                @Override
                                public void onPositiveClicked(Dialog dialog) {
                                    super.onPositiveClicked(dialog);
                                    SystemUpdateIntent();
                                }

                                @Override
                                public void onNegativeClicked(Dialog dialog) {
                                    super.onNegativeClicked(dialog);
                                    Toast.makeText(DashboardScreen.this, helpers.getTranslatedText("toast_update"), Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });

                } else {

                    // Any other value makes the update optional: the dialog is cancelable and
                    // declining only dismisses it.
                    PopupDialog.getInstance(this)
                            .setStyle(Styles.IOS)
                            .setHeading(helpers.getString(HelperKeys.SERVER_FORCE_TITLE))
                            .setDescription(helpers.getString(HelperKeys.SERVER_FORCE_MESSAGE))
                            .setCancelable(true)
                            .setPositiveButtonText(helpers.getString(HelperKeys.SERVER_FORCE_YES_BUTTON))
                            .setNegativeButtonText(helpers.getString(HelperKeys.SERVER_FORCE_NO_BUTTON))
                            .showDialog(new OnDialogButtonClickListener() {

                                @Override
                                public void onPositiveClicked(Dialog dialog) {
                                    super.onPositiveClicked(dialog);
                                    SystemUpdateIntent();
                                }

                                @Override
                                public void onNegativeClicked(Dialog dialog) {
                                    super.onNegativeClicked(dialog);
                                    dialog.dismiss();
                                }

                            });

                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info can't be read, the version check is skipped and the screen
            // continues normally.
            e.printStackTrace();
        }


        bottomBar.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public boolean onItemSelect(int i) {

                // Index 0 shows the dashboard and hides the fragment frame; 1 and 2 do the reverse
                // and load a new log or settings fragment each time, so fragment state is not kept
                // between switches. Returning true accepts the selection.
                switch (i) {
                    case 0:
                        frame.setVisibility(View.GONE);
                        main_dashboard_content.setVisibility(View.VISIBLE);

                        break;

                    case 1:
                        main_dashboard_content.setVisibility(View.GONE);
                        frame.setVisibility(View.VISIBLE);
                        Fragment logFragment = new FragmentLog();
                        replace(logFragment);

                        break;

                    case 2:

                        main_dashboard_content.setVisibility(View.GONE);
                        frame.setVisibility(View.VISIBLE);
                        Fragment settingsFragment = new FragmentSettings();
                        replace(settingsFragment);
                        break;
                }

                return true;
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // Asks for the runtime notification permission that Android 13 and later require;
                // 101 is the request code passed with it.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);
            }
        }

        // registerForActivityResult must be called before the activity is started, so the launcher
        // is set up here and used later by the connect button. A RESULT_OK from the VPN consent
        // screen continues into startConnection; any other result shows and logs a denial.
        ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        startConnection();
                    } else {
                        Toast.makeText(DashboardScreen.this, helpers.getTranslatedText("permission_denied"), Toast.LENGTH_SHORT).show();
                        helpers.LogRegister(helpers.getTranslatedText("vpn_permission_denied"));
                    }
                }
        );

        // Auto-connect at launch needs both flags, and uses whatever server the static fields hold
        // at that moment.
        if (helpers.getBoolean("isRememberServerOn")) {
            if (helpers.getBoolean("isStartupConnectOn")) {
                startConnection();
            }

        }

        // When isCountryNameOn is set, the server name label is hidden.
        if (helpers.getBoolean("isCountryNameOn")) {
            current_server_name.setVisibility(View.GONE);
        }

        notification_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardScreen.this, NotificationScreen.class));
            }
        });

        button_disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logs and the interstitial come before the stop call; the view changes to the
                // disconnected look only when a broadcast or StateChecker reports the new state.
                Toast.makeText(DashboardScreen.this, helpers.getTranslatedText("disconnecting"), Toast.LENGTH_SHORT).show();
                connection_status.setText(helpers.getTranslatedText("disconnecting"));
                helpers.LogRegister(helpers.getTranslatedText("core_stopped"));
                helpers.LogRegister(helpers.getTranslatedText("vpn_disconnected"));
                helpers.showInterstitial(DashboardScreen.this);

                V2rayController.StopV2ray(DashboardScreen.this);

            }
        });

        button_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no server chosen, the user is sent to server selection instead of
                // connecting.
                if (V2RAY_CONFIG.isEmpty() || SERVER_NAME.isEmpty()) {
                    Toast.makeText(DashboardScreen.this, helpers.getTranslatedText("toast_select_server"), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(DashboardScreen.this, ServerSelection.class));
                } else {

                    helpers.LogRegister("Using " + V2rayController.getCoreVersion());
                    helpers.LogRegister(helpers.getTranslatedText("core_started"));
                    helpers.LogRegister(helpers.getTranslatedText("vpn_connected"));

                    // prepare returns null when VPN consent was already given, so the connection
                    // starts at once; otherwise the system consent screen is launched and its
                    // result handled by the launcher above.
                    Intent intent = VpnService.prepare(DashboardScreen.this);
                    if (intent != null)
                        activityResultLauncher.launch(intent);
                    else
                        startConnection();
                }

            }
        });

        change_location_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardScreen.this, ServerSelection.class));
            }
        });


        // Brings the views in line with the controller when the screen is created. Only the
        // connected and disconnected states change anything; any other state leaves the layout as
        // inflated. The same mapping is repeated in the receiver and in StateChecker, so a change
        // to one must be made in all three.
        String state = V2rayController.getConnectionState().toString();
        switch (state) {
            case "V2RAY_CONNECTED":
                change_location_button.setImageResource(R.drawable.change_location_connected);
                current_server_name.setTextColor(getResources().getColor(R.color.congratsTextColor));
                design_root.setBackgroundResource(R.drawable.gradient_bg_connected);
                connection_status.setText(helpers.getTranslatedText("connected"));
                connection_status.setTextColor(getResources().getColor(R.color.congratsTextColor));
                idle_image.setImageResource(R.drawable.connected_idle_image);
                world_Vector.setBackgroundResource(R.drawable.world_vector_connected);
                // isCountDownTextOn set means the timer is hidden, while its space in the layout
                // is kept.
                if (helpers.getBoolean("isCountDownTextOn")) {
                    count_down_timer.setVisibility(View.INVISIBLE);
                } else {
                    count_down_timer.setVisibility(View.VISIBLE);
                }
                button_disconnect.setVisibility(View.VISIBLE);
                button_connect.setVisibility(View.GONE);
                break;

            case "V2RAY_DISCONNECTED":
                change_location_button.setImageResource(R.drawable.change_location_idle);
                current_server_name.setTextColor(getResources().getColor(R.color.colorCountryNotConnected));
                design_root.setBackgroundResource(R.drawable.gradient_back_bg);
                connection_status.setText(helpers.getTranslatedText("disconnected"));
                connection_status.setTextColor(getResources().getColor(R.color.colorCountryNotConnected));
                idle_image.setImageResource(R.drawable.disconnected_idle_image);
                world_Vector.setBackgroundResource(R.drawable.world_vector_idle);
                button_disconnect.setVisibility(View.GONE);
                button_connect.setVisibility(View.VISIBLE);
                count_down_timer.setVisibility(View.INVISIBLE);
                break;
        }

        v2rayBroadCastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // Duration, speeds and traffic totals are stored in the static fields and shown as
                // the received strings, with no formatting here.
                CONNECTION_TIME = intent.getExtras().getString("DURATION");
                UPLOAD_SPEED = intent.getExtras().getString("UPLOAD_SPEED");
                DOWNLOAD_SPEED = intent.getExtras().getString("DOWNLOAD_SPEED");
                TOTAL_UPLOAD = intent.getExtras().getString("UPLOAD_TRAFFIC");
                TOTAL_DOWNLOAD = intent.getExtras().getString("DOWNLOAD_TRAFFIC");
                upload_speed_text.setText(UPLOAD_SPEED);
                download_speed_text.setText(DOWNLOAD_SPEED);
                count_down_timer.setText(CONNECTION_TIME);

                // The serialized state is turned into its string form so it can be matched against
                // the same case labels as the controller state.
                String state = intent.getExtras().getSerializable("STATE").toString();
                switch (state) {
                    case "V2RAY_CONNECTED":
                        change_location_button.setImageResource(R.drawable.change_location_connected);
                        current_server_name.setTextColor(getResources().getColor(R.color.congratsTextColor));
                        design_root.setBackgroundResource(R.drawable.gradient_bg_connected);
                        connection_status.setText(helpers.getTranslatedText("connected"));
                        connection_status.setTextColor(getResources().getColor(R.color.congratsTextColor));
                        idle_image.setImageResource(R.drawable.connected_idle_image);
                        world_Vector.setBackgroundResource(R.drawable.world_vector_connected);
                        if (helpers.getBoolean("isCountDownTextOn")) {
                            count_down_timer.setVisibility(View.INVISIBLE);
                        } else {
                            count_down_timer.setVisibility(View.VISIBLE);
                        }
                        button_disconnect.setVisibility(View.VISIBLE);
                        button_connect.setVisibility(View.GONE);

                        break;

                    case "V2RAY_DISCONNECTED":
                        change_location_button.setImageResource(R.drawable.change_location_idle);
                        current_server_name.setTextColor(getResources().getColor(R.color.colorCountryNotConnected));
                        design_root.setBackgroundResource(R.drawable.gradient_back_bg);
                        connection_status.setText(helpers.getTranslatedText("disconnected"));
                        connection_status.setTextColor(getResources().getColor(R.color.colorCountryNotConnected));
                        idle_image.setImageResource(R.drawable.disconnected_idle_image);
                        world_Vector.setBackgroundResource(R.drawable.world_vector_idle);
                        button_disconnect.setVisibility(View.GONE);
                        button_connect.setVisibility(View.VISIBLE);
                        count_down_timer.setVisibility(View.INVISIBLE);
                        break;
                }


            }
        };


        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to this receiver; the action
        // string must match the one the sender uses.
        ContextCompat.registerReceiver(this, v2rayBroadCastReceiver, new IntentFilter("V2RAY_CONNECTION_INFO"), ContextCompat.RECEIVER_NOT_EXPORTED);


    }

    /**
     * Reads the controller state directly instead of waiting for a broadcast, applies the same
     * mapping as onCreate, and logs each check.
     */
    private void StateChecker() {
        helpers.LogRegister("Checking UI State");
        String state = V2rayController.getConnectionState().toString();
        switch (state) {
            case "V2RAY_CONNECTED":
                change_location_button.setImageResource(R.drawable.change_location_connected);
                current_server_name.setTextColor(getResources().getColor(R.color.congratsTextColor));
                design_root.setBackgroundResource(R.drawable.gradient_bg_connected);
                connection_status.setText(helpers.getTranslatedText("connected"));
                connection_status.setTextColor(getResources().getColor(R.color.congratsTextColor));
                idle_image.setImageResource(R.drawable.connected_idle_image);
                world_Vector.setBackgroundResource(R.drawable.world_vector_connected);
                if (helpers.getBoolean("isCountDownTextOn")) {
                    count_down_timer.setVisibility(View.INVISIBLE);
                } else {
                    count_down_timer.setVisibility(View.VISIBLE);
                }
                button_disconnect.setVisibility(View.VISIBLE);
                button_connect.setVisibility(View.GONE);
                break;

            case "V2RAY_DISCONNECTED":
                change_location_button.setImageResource(R.drawable.change_location_idle);
                current_server_name.setTextColor(getResources().getColor(R.color.colorCountryNotConnected));
                design_root.setBackgroundResource(R.drawable.gradient_back_bg);
                connection_status.setText(helpers.getTranslatedText("disconnected"));
                connection_status.setTextColor(getResources().getColor(R.color.colorCountryNotConnected));
                idle_image.setImageResource(R.drawable.disconnected_idle_image);
                world_Vector.setBackgroundResource(R.drawable.world_vector_idle);
                button_disconnect.setVisibility(View.GONE);
                button_connect.setVisibility(View.VISIBLE);
                count_down_timer.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void startConnection() {

        Toast.makeText(this, "Hold Tight! Connecting...", Toast.LENGTH_SHORT).show();
        connection_status.setText(helpers.getTranslatedText("connecting"));

        // This count feeds the rating prompt check in onCreate; it grows even when the connection
        // is not started below.
        int CONNECT_COUNT = helpers.getInt("connectCount");
        CONNECT_COUNT++;
        helpers.putInt("connectCount",CONNECT_COUNT);


        // With remember-server on, the current config, name and flag link are stored under the
        // stored_server_* keys.
        if (helpers.getBoolean("isRememberServerOn")) {
            helpers.putString("stored_server_config", V2RAY_CONFIG);
            helpers.putString("stored_server_name", SERVER_NAME);
            helpers.putString("stored_server_flag_link", SERVER_FLAG_LINK);
        }

        // A start is attempted only from the disconnected state; in any other state the counter
        // still rises and the delayed UI check still runs.
        if (V2rayController.getConnectionState() == AppConfigs.V2RAY_STATES.V2RAY_DISCONNECTED) {

            // With split tunneling on, the package list chosen in ListTheApps is passed; otherwise
            // a one-element list holding this app's package name is passed in its place.
            if (helpers.getBoolean("isSplitTunnelingOn")) {
                V2rayController.StartV2ray(this, "" + SERVER_NAME, V2RAY_CONFIG, ListTheApps.selectedAppPackageNames);
                helpers.showInterstitial(this);
                helpers.LogRegister(helpers.getTranslatedText("split_tunneling_on"));
            } else {

                ownPackageOnly = new ArrayList<>();
                ownPackageOnly.add("com.rendara.onedollarvpn");
                helpers.showInterstitial(this);
                V2rayController.StartV2ray(this, SERVER_NAME, V2RAY_CONFIG, ownPackageOnly);
                helpers.LogRegister(helpers.getTranslatedText("split_tunneling_off"));


            }


        }

        // checking UI State
        // The UI is rechecked 3000 ms later against the controller's state, because the receiver
        // may not have reported the change yet.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Runs 3000 ms after each call, whether or not a start was attempted.
                StateChecker();
            }
        }, 3000);


    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs on every resume, so a SERVER_NAME set while another screen was in front shows up on
        // return.
        current_server_name.setText(SERVER_NAME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(v2rayBroadCastReceiver);
    }

    private void replace(Fragment mFragment) {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        // The four animations apply to enter, exit, pop enter and pop exit. The transaction is not
        // added to the back stack, so Back does not undo a fragment swap.
        mFragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        mFragmentTransaction.replace(R.id.frame, mFragment);
        mFragmentTransaction.commit();
    }

    private void SystemUpdateIntent() {
        // A source of "1" opens the app store; any other value, including an empty one, opens the
        // stored link in a browser.
        if ("1".equals(helpers.getString(HelperKeys.SERVER_FORCE_SOURCE))) {
            openPlayStoreForApp();
        } else {
            openSystemBrowser();
        }
    }

    private void openPlayStoreForApp() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Here the stored link is used as a package id appended to the market URI, whereas
            // openSystemBrowser parses the same key as a whole URI.
            intent.setData(Uri.parse("market://details?id="+helpers.getString(HelperKeys.SERVER_FORCE_APK_LINK)));

            // When no app handles the market URI, the store's web listing of the same package
            // opens instead.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                // Handle the case where Google Play Store is not available
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + helpers.getString(HelperKeys.SERVER_FORCE_APK_LINK))));
            }
        } catch (ActivityNotFoundException e) {
            // If even the web fallback has no handler, the failure is only logged and the screen
            // stays as it is.
            e.printStackTrace();
        }
    }

    private void openSystemBrowser() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpers.getString(HelperKeys.SERVER_FORCE_APK_LINK)));

            // When no app can handle the link, nothing happens and the user gets no message.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }




}

/*
 * Restores saved state at launch, then either jumps straight to the dashboard or fetches the app
 * configuration from the panel API before moving on. onCreate takes one of three paths: a
 * "mainScreen" extra or an already connected V2Ray tunnel reloads cached servers and language data
 * and opens DashboardScreen, and any other launch restores the remembered server, requests the
 * settings and rebuilds the bypass app list. The settings response is split into sections, each
 * written to preferences through Helpers or into static fields of HelperKeys, ApiConnection and
 * DashboardScreen, which later screens read. On the fetch path the screen is left only from
 * ProcessServers, so navigation happens only after a whole server array parses.
 */
package com.rendara.onedollarvpn;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.common.reflect.TypeToken;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.rendara.onedollarvpn.helpers.ApiConnection;
import com.rendara.onedollarvpn.helpers.AppInfo;
import com.rendara.onedollarvpn.helpers.Base64Decoder;
import com.rendara.onedollarvpn.helpers.HelperKeys;
import com.rendara.onedollarvpn.helpers.Helpers;
import com.rendara.onedollarvpn.protocol.V2rayController;
import com.rendara.onedollarvpn.screens.DashboardScreen;
import com.rendara.onedollarvpn.settings.ListTheApps;
import com.saadahmedsoft.popupdialog.PopupDialog;
import com.saadahmedsoft.popupdialog.Styles;
import com.saadahmedsoft.popupdialog.listener.OnDialogButtonClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry activity: it holds no UI logic of its own beyond the offline dialog and exists to prepare
 * shared state and route onward.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Created at the start of onCreate before anything else runs; every preference read and write
     * here goes through it, including those from async network and billing callbacks.
     */
    Helpers helpers;
    /**
     * Replaced by a new client on each checkSubscription call; the connection callbacks use the
     * local copy taken when that client was built.
     */
    private BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helpers = new Helpers(this);
        // The theme is applied before setContentView so the inflated layout picks it up.
        helpers.setTheme();
        setContentView(R.layout.activity_main);

        //Initialize the Google Ads
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            // The completion callback is empty, so startup does not wait for ad initialization.
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        //Store package name to helper keys
        HelperKeys.packageName = getPackageName();
        //Initialize Firebase
        FirebaseApp.initializeApp(this);

        // Retrieve the FCM token
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // A failed token fetch leaves any previously saved fcm_token untouched.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // Get the new FCM token from the task
                        String token = task.getResult();
                        // Save the FCM token to SharedPreferences
                        helpers.putString("fcm_token", token);
                    }
                });

        // Restore the free popup flag from the stored settings
        if (helpers.getBoolean("isFreePopupOn")) {
            // Seeds the dashboard's static flag from storage; on the fetch path
            // ProcessUpdateResponse may overwrite it once the response arrives.
            DashboardScreen.isFreePopUpOn = true;
        } else {
            DashboardScreen.isFreePopUpOn = false;
        }

        // Starts an async Play Billing query; isPremium is written whenever it returns, whichever
        // branch below runs.
        checkSubscription();

        Intent intent = getIntent();
        // Only the exact value mainScreen selects the fast path; a missing extra gives null and
        // falls through.
        String targetActivity = intent.getStringExtra("targetActivity");
        if (targetActivity != null && targetActivity.equals("mainScreen")) {
            try {
                // Servers cached by an earlier successful fetch; when none are saved, the current
                // static list is kept as it is.
                List<HashMap<String, String>> storedServers = helpers.retrieveServersFromSharedPreferences();
                if (storedServers != null) {
                    // Replaces the static list with a new ArrayList holding the stored entries.
                    ApiConnection.serverList = new ArrayList<>(storedServers);
                }
                helpers.retrieveLanguageData();
                checkSubscription();
                // The free-server popup is suppressed on this path even when the stored flag was
                // true.
                DashboardScreen.isFreePopUpOn = false;
                Intent nextScreen = new Intent(MainActivity.this, DashboardScreen.class);
                startActivity(nextScreen);
                // finish removes this screen from the back stack, so Back from the dashboard does
                // not return here.
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (V2rayController.getConnectionState().toString().equals("V2RAY_CONNECTED")) {
            // Same restore as the mainScreen path but without a second subscription check; an
            // active tunnel skips the settings fetch entirely.
            try {
                List<HashMap<String, String>> storedServers = helpers.retrieveServersFromSharedPreferences();
                if (storedServers != null) {
                    ApiConnection.serverList = new ArrayList<>(storedServers);
                }
                helpers.retrieveLanguageData();
                DashboardScreen.isFreePopUpOn = false;
                Intent nextScreen = new Intent(MainActivity.this, DashboardScreen.class);
                startActivity(nextScreen);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //Retrieve remember server data
            if (helpers.getBoolean("isRememberServerOn")) {
                // Loads the remembered server's config, name and flag into the dashboard's static
                // fields, so the dashboard starts from the last stored server.
                DashboardScreen.V2RAY_CONFIG = helpers.getString("stored_server_config");
                DashboardScreen.SERVER_NAME = helpers.getString("stored_server_name");
                DashboardScreen.SERVER_FLAG_LINK = helpers.getString("stored_server_flag_link");
            }

            //Get current Language from helpers
            String language = helpers.getString("currentLanguage");
            // An empty stored language is replaced by English before the fetch, and
            // processLanguageData reads this key again when the response arrives.
            if (language.isEmpty()) {
                //assume english
                helpers.putString("currentLanguage", "English");
            }

            //Check the subscription status is active or deactive
            checkSubscription();
            //Get App Settings
            getAppSettings();

            //Get the Locked apps from settings and save to bypass
            ListTheApps.selectedAppPackageNames.clear();
            // The key holds a JSON array of package names; an empty string makes Gson return null,
            // so the list check below skips the rebuild.
            String jsonArrayString = helpers.getString("blocked_apps");
            if (jsonArrayString != null) {
                // Instantiate Gson
                Gson gson = new Gson();
                // Define the type of the list
                Type type = new TypeToken<ArrayList<String>>() {}.getType();
                // Deserialize the JSON string to a List<String>
                List<String> list = gson.fromJson(jsonArrayString, type);

                // Only a parsed non-null list replaces HelperKeys.selectedArray and rebuilds the
                // page list; the cast holds because Gson builds an ArrayList for this type.
                if (list != null) {
                    Log.d(Helpers.TAG, "Blocked Apps Array  - > " + list.toString());
                    // Now 'list' contains the ArrayList<String> from the JSON string
                    HelperKeys.selectedArray = (ArrayList<String>) list;

                    //Add To BlockPages
                    ListTheApps.arrayListPage.clear();
                    PackageManager packageManager = getPackageManager();
                    // Each package is resolved to its label and icon; a package no longer
                    // installed throws NameNotFoundException and is left out of both ListTheApps
                    // lists, while HelperKeys.selectedArray still keeps it.
                    for (String appName : list) {
                        try {
                            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appName, PackageManager.GET_META_DATA);
                            String loadLabel = packageManager.getApplicationLabel(applicationInfo).toString();
                            Drawable applicationIcon = packageManager.getApplicationIcon(applicationInfo);
                            // AppInfo takes a Bitmap, and icons such as adaptive or vector ones
                            // are not BitmapDrawables, so they are rendered first.
                            Bitmap drawableBitmap = drawableToBitmap(applicationIcon);
                            AppInfo appsInfo = new AppInfo(loadLabel, appName, drawableBitmap);
                            ListTheApps.arrayListPage.add(appsInfo);
                            ListTheApps.selectedAppPackageNames.add(appName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    // The app's own package is appended once after the loop, even when the stored
                    // list was empty.
                    ListTheApps.selectedAppPackageNames.add(getPackageName());
                }
            }
        }

    }

    /**
     * Returns the drawable's own bitmap when it already has one; otherwise renders it onto a new
     * ARGB_8888 bitmap at its intrinsic size.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, and createBitmap rejects sizes below 1,
        // so each side is clamped; a plain color drawable therefore yields a 1x1 bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, since a drawable's default bounds are empty and it would
        // paint nothing.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Fetches the full app configuration and dispatches each JSON section; with no connection it
     * shows a non-cancelable dialog whose Exit button closes the activity.
     */
    private void getAppSettings() {
        if (helpers.isInternetConnected()) {
            // A new Volley queue is made per call; the request runs off the main thread and both
            // listeners are delivered back on the main thread.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            String url = "https://vpn-panel.example/admin/api?x=getAppAllConfig&api_key=YOUR_API_KEY&email=";
            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    //Process the response and save the data here
                    try {
                        // All six sections must be present and of the right type: a missing one
                        // throws before langdata or any other value is stored, and the screen does
                        // not advance.
                        JSONObject data = new JSONObject(response);
                        JSONObject admobData = data.getJSONObject("admob");
                        JSONArray serversData = data.getJSONArray("servers");
                        JSONObject subscriptionData = data.getJSONObject("subscription");
                        JSONObject updateData = data.getJSONObject("update");
                        JSONObject eventData = data.getJSONObject("event");
                        JSONArray languageData = data.getJSONArray("language");
                        String langData = languageData.toString();
                        // The raw language array is cached as a string alongside the parsed list
                        // built below.
                        helpers.putString("langdata", langData);

                        // Settings are stored before ProcessServers because that step navigates
                        // away; processLanguageData still runs after it, while this activity is
                        // finishing.
                        ProcessAdmobResponse(admobData, helpers);
                        ProcessSubscriptionResponse(subscriptionData, helpers);
                        ProcessUpdateResponse(updateData, helpers);
                        ProcessEventResponse(eventData, helpers);
                        ProcessServers(serversData);
                        processLanguageData(languageData);


                    } catch (JSONException e) {
                        // Parse errors are shown to the user as a short toast with the exception
                        // text.
                        Toast.makeText(MainActivity.this, "" + e.toString(), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP errors only show a toast; no retry is made and the screen
                    // does not advance.
                    Toast.makeText(MainActivity.this, "" + error, Toast.LENGTH_SHORT).show();
                }
            });

            requestQueue.add(request);

        } else {
            // Without a connection nothing is fetched or navigated; the only way out is the Exit
            // button, which finishes the activity.
            PopupDialog.getInstance(MainActivity.this).setStyle(Styles.FAILED).setHeading("Uh-Oh").setDescription("No internet connection. Try again later.").setCancelable(false)
                    .setDismissButtonText("Exit").setDialogBackground(R.drawable.popup_bg).showDialog(new OnDialogButtonClickListener() {
                        @Override
                        public void onDismissClicked(Dialog dialog) {
                            super.onDismissClicked(dialog);
                            finish();
                        }
                    });
        }
    }

    /**
     * Rebuilds HelperKeys.languageList from the array, chooses the entry matching the stored
     * currentLanguage as the active language, then persists the list via storeLanguageData.
     */
    private void processLanguageData(JSONArray languageData) {
        HelperKeys.languageList.clear();
        String currentLanguage = helpers.getString("currentLanguage");


        for (int i = 0; i < languageData.length(); i++) {
            try {
                JSONObject languageElementObject = languageData.getJSONObject(i);
                String id = languageElementObject.getString("id");
                String language_name = languageElementObject.getString("language_name");
                String language_flag = languageElementObject.getString("language_flag");
                String language_json = languageElementObject.getString("language_json");
                Log.d("languages", "processLanguageData: " + Base64Decoder.decode(language_json));

                // With no stored language every entry overwrites the current fields, so the last
                // element's flag and config win while the name is forced to English; with a stored
                // name only an exact, case-sensitive match is taken, and with no match the
                // previous current fields stay.
                if (currentLanguage.isEmpty()) {
                    HelperKeys.currentLanguageName = "English";
                    HelperKeys.currentLanguageFlag = language_flag;
                    HelperKeys.currentLanguageConfigEncoded = language_json;
                } else {
                    if (language_name.equals(currentLanguage)) {
                        HelperKeys.currentLanguageName = language_name;
                        HelperKeys.currentLanguageFlag = language_flag;
                        HelperKeys.currentLanguageConfigEncoded = language_json;
                    }
                }
                // Server field names are renamed here, e.g. language_name becomes languageName;
                // readers of languageList use these keys.
                HashMap<String, String> objectMap = new HashMap<>();
                objectMap.put("id", id);
                objectMap.put("languageName", language_name);
                objectMap.put("languageFlagUrl", language_flag);
                objectMap.put("languageJson", language_json);
                HelperKeys.languageList.add(objectMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        helpers.storeLanguageData();
    }

    /**
     * Maps a user record's status to preferences: 401 stores nothing, 1 or 0 store the profile
     * fields, and anything else is only logged.
     */
    private void ProcessUserData(JSONObject data) {
        try {
            String SERVER_STATUS = data.getString("status");

            if (SERVER_STATUS.equals("401")) {
                //Error from server
            } else if (SERVER_STATUS.equals("1") || SERVER_STATUS.equals("0")) {
                //Logged in and Registered Response From Server
                String SERVER_USER_FULL_NAME = data.getString("name");
                // Reads the same status field again, so status 0 stores isDeactivated true and
                // status 1 stores false.
                String SERVER_USER_DEACTIVATED = data.getString("status");
                String SERVER_USER_DOB = data.getString("dob");
                String SERVER_USER_GENDER = data.getString("gender");
                String SERVER_USER_PREMIUM_VALIDATION = data.getString("premium_end");
                String SERVER_USER_VERIFICATION_STATUS = data.getString("isVerified");
                String SERVER_USER_Event_Part_STATUS = data.getString("event_part");

                // Check verification status
                if (SERVER_USER_VERIFICATION_STATUS.equals("1")) {
                    helpers.putBoolean("isVerified", true);
                    helpers.putBoolean("newUserDataModified", true);
                } else {
                    helpers.putBoolean("isVerified", false);
                }

                //Checking Deactivation status
                if (SERVER_USER_DEACTIVATED.equals("0")) {
                    helpers.putBoolean("isDeactivated", true);
                } else {
                    helpers.putBoolean("isDeactivated", false);
                }

                helpers.putString("user_full_name", SERVER_USER_FULL_NAME);
                helpers.putString("user_dob", SERVER_USER_DOB);
                helpers.putString("user_gender", SERVER_USER_GENDER);
                helpers.putString("premium_end", SERVER_USER_PREMIUM_VALIDATION);


            } else {
                Log.d("server_side", "Unknown Error!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the static server list with one map per server, saves it, then navigates; a bad
     * entry throws mid-loop, leaving the earlier entries in the list, with no save and no
     * navigation.
     */
    private void ProcessServers(JSONArray serversData) {
        ApiConnection.serverList.clear();
        try {
            for (int i = 0; i < serversData.length(); i++) {
                JSONObject serverData = serversData.getJSONObject(i);
                String serverName = serverData.getString("serverName");
                String serverImageLink = serverData.getString("flagURL");
                String serverFullConfig = serverData.getString("vconfig");
                String isPaid = serverData.getString("mode");
                // Flag paths from the server are relative and get the panel's admin base prefixed,
                // so a flagURL of flags/de.png becomes that base followed by flags/de.png.
                String FinalImageLink = "https://vpn-panel.example/admin/" + serverImageLink;
                //Process the Server Data
                HashMap<String, String> serverMapData = new HashMap<>();
                serverMapData.put("serverName", serverName);
                serverMapData.put("ImageLINK", FinalImageLink);
                serverMapData.put("config", serverFullConfig);
                // mode is kept as the raw string under isPaid; no conversion happens here.
                serverMapData.put("isPaid", isPaid);

                ApiConnection.serverList.add(serverMapData);
            }

            helpers.saveServersToSharedPreferences(ApiConnection.serverList);
            // Navigation runs only after the list has been saved, so the next screen can fall back
            // to the stored copy.
            startNextScreen();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each ad type has an on/off flag and a unit id; flags go through the contains-1 rule of
     * extractAndStoreBooleanData.
     */
    private void ProcessAdmobResponse(JSONObject data, Helpers helpers) {
        extractAndStoreBooleanData(data, helpers, "interstitial_ad", HelperKeys.SERVER_INTERSTITIAL_AD);
        extractAndStoreData(data, helpers, "interstitial_ad_id", HelperKeys.SERVER_INTERSTITIAL_AD_ID);
        extractAndStoreBooleanData(data, helpers, "banner_ad", HelperKeys.SERVER_BANNER_AD);
        extractAndStoreData(data, helpers, "banner_ad_id", HelperKeys.SERVER_BANNER_AD_ID);
        extractAndStoreBooleanData(data, helpers, "app_open_ad", HelperKeys.SERVER_APP_OPEN_AD);
        extractAndStoreData(data, helpers, "app_open_ad_id", HelperKeys.SERVER_APP_OPEN_AD_ID);
        extractAndStoreBooleanData(data, helpers, "rewarded_ad", HelperKeys.SERVER_REWARDED_AD);
        extractAndStoreData(data, helpers, "rewarded_ad_id", HelperKeys.SERVER_REWARDED_AD_ID);
    }

    /**
     * Plan flags, SKUs and prices are stored one key at a time, so a missing key skips only that
     * preference and keeps its old value.
     */
    private void ProcessSubscriptionResponse(JSONObject data, Helpers helpers) {

        extractAndStoreBooleanData(data, helpers, "isWeekly", HelperKeys.SERVER_IS_WEEKLY);
        extractAndStoreBooleanData(data, helpers, "isMonthly", HelperKeys.SERVER_IS_MONTHLY);
        extractAndStoreBooleanData(data, helpers, "isQuarterly", HelperKeys.SERVER_IS_QUARTERLY);
        extractAndStoreBooleanData(data, helpers, "isYearly", HelperKeys.SERVER_IS_YEARLY);
        extractAndStoreData(data, helpers, "weeklySku", HelperKeys.SERVER_WEEKLY_SKU);
        extractAndStoreData(data, helpers, "monthlySku", HelperKeys.SERVER_MONTHLY_SKU);
        extractAndStoreData(data, helpers, "quarterlySku", HelperKeys.SERVER_QUARTERLY_SKU);
        extractAndStoreData(data, helpers, "yearlySku", HelperKeys.SERVER_YEARLY_SKU);
        extractAndStoreData(data, helpers, "weeklyPrice", HelperKeys.SERVER_WEEKLY_PRICE);
        extractAndStoreData(data, helpers, "monthlyPrice", HelperKeys.SERVER_MONTHLY_PRICE);
        extractAndStoreData(data, helpers, "quarterlyPrice", HelperKeys.SERVER_QUARTERLY_PRICE);
        extractAndStoreData(data, helpers, "yearlyPrice", HelperKeys.SERVER_YEARLY_PRICE);
    }

    /**
     * isFreePopupOn turns on only for exactly the string 1 and any other value turns it off; a
     * missing key leaves both the preference and the static field unchanged while the force-update
     * keys below are still stored.
     */
    private void ProcessUpdateResponse(JSONObject data, Helpers helpers) {

        try {
            String isFreePopupOn = data.getString("isFreePopupOn");

            if (isFreePopupOn.equals("1")) {
                this.helpers.putBoolean("isFreePopupOn", true);
            } else {
                this.helpers.putBoolean("isFreePopupOn", false);
            }

            // The dashboard's static flag is updated too, so a dashboard opened later in this
            // process sees the new value without rereading preferences.
            if (isFreePopupOn.equals("1")) {
                //Set the Helper
                this.helpers.putBoolean("isFreePopupOn", true);
                DashboardScreen.isFreePopUpOn = true;
            } else {
                //Set the Helper
                this.helpers.putBoolean("isFreePopupOn", false);
                DashboardScreen.isFreePopUpOn = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // force_version_code is parsed to an int; a non-numeric value is logged and not stored.
        extractAndStoreIntegerData(data, helpers, "force_version_code", HelperKeys.SERVER_FORCE_VERSION_CODE);
        extractAndStoreData(data, helpers, "force_update", HelperKeys.SERVER_FORCE_UPDATE);
        extractAndStoreData(data, helpers, "force_title", HelperKeys.SERVER_FORCE_TITLE);
        extractAndStoreData(data, helpers, "force_message", HelperKeys.SERVER_FORCE_MESSAGE);
        extractAndStoreData(data, helpers, "force_yes_button", HelperKeys.SERVER_FORCE_YES_BUTTON);
        extractAndStoreData(data, helpers, "force_no_button", HelperKeys.SERVER_FORCE_NO_BUTTON);
        extractAndStoreData(data, helpers, "force_source", HelperKeys.SERVER_FORCE_SOURCE);
        extractAndStoreData(data, helpers, "force_apk_link", HelperKeys.SERVER_FORCE_APK_LINK);
    }

    private void ProcessEventResponse(JSONObject data, Helpers helpers) {
        // Event keys are stored under the same names they have in the JSON.
        extractAndStoreBooleanData(data, helpers, "isFacebook", "isFacebook");
        extractAndStoreBooleanData(data, helpers, "isYoutube", "isYoutube");
        extractAndStoreBooleanData(data, helpers, "isInstagram", "isInstagram");
        extractAndStoreBooleanData(data, helpers, "isTiktok", "isTiktok");
        extractAndStoreData(data, helpers, "facebookLink", "facebookLink");
        extractAndStoreData(data, helpers, "youtubeLink", "youtubeLink");
        extractAndStoreData(data, helpers, "instagramLink", "instagramLink");
        extractAndStoreData(data, helpers, "tiktokLink", "tiktokLink");
        extractAndStoreData(data, helpers, "facebookHelpLink", "facebookHelpLink");
        extractAndStoreData(data, helpers, "youtubeHelpLink", "youtubeHelpLink");
        extractAndStoreData(data, helpers, "instagramHelpLink", "instagramHelpLink");
        extractAndStoreData(data, helpers, "tiktokHelpLink", "tiktokHelpLink");
    }

    /**
     * A missing key is logged and the stored preference keeps its previous value; getString also
     * turns non-string values such as numbers into text.
     */
    private void extractAndStoreData(JSONObject data, Helpers helpers, String key, String preferenceKey) {
        try {
            String value = data.getString(key);
            helpers.putString(preferenceKey, value);
            Log.d(Helpers.TAG, "Extracted and stored: " + preferenceKey + " = " + value);
        } catch (JSONException e) {
            Log.e(Helpers.TAG, "Error extracting " + key + " from JSON", e);
        }
    }

    private void extractAndStoreBooleanData(JSONObject data, Helpers helpers, String key, String preferenceKey) {
        try {
            String stringValue = data.getString(key);
            // Any value containing the character 1 counts as true: "1" and "10" give true, while
            // "0", "true" and "" give false.
            boolean booleanValue = stringValue.contains("1");
            helpers.putBoolean(preferenceKey, booleanValue);
            Log.d(Helpers.TAG, "Extracted and stored: " + preferenceKey + " = " + booleanValue);
        } catch (JSONException e) {
            Log.e(Helpers.TAG, "Error extracting " + key + " from JSON", e);
        }
    }
    private void extractAndStoreIntegerData(JSONObject data, Helpers helpers, String key, String preferenceKey) {
        try {
            String stringValue = data.getString(key);
            // "42" stores 42, while "4.2" or "" throws NumberFormatException, which is caught and
            // logged like a missing key.
            int integerValue = Integer.parseInt(stringValue);
            helpers.putInt(preferenceKey, integerValue);
            Log.d(Helpers.TAG, "Extracted and stored: " + preferenceKey + " = " + integerValue);
        } catch (JSONException | NumberFormatException e) {
            Log.e(Helpers.TAG, "Error extracting " + key + " from JSON", e);
        }
    }


    /**
     * Builds a fresh BillingClient whose purchase listener does nothing, connects it and, on a
     * successful setup, queries subscription purchases; a failed setup or query leaves isPremium
     * as it was.
     */
    void checkSubscription() {
        // Create a new instance of the billing client
        billingClient = BillingClient.newBuilder(MainActivity.this)
                .enablePendingPurchases()
                .setListener((billingResult, purchases) -> {
                    // Handle the purchase
                })
                .build();

        // The final copy lets the anonymous listener keep using this exact client even if a later
        // call replaces the field.
        final BillingClient finalBillingClient = billingClient;

        // Connect to the Google Play Billing service
        finalBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Check if the billing service is ready
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The query callback may arrive after this activity has finished; it only
                    // writes preferences through helpers.
                    finalBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), (billingResult1, list) -> {
                        if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            boolean hasActivePurchase = false;
                            for (Purchase purchase : list) {
                                // Only PURCHASED counts as active, so a PENDING subscription
                                // stores false; an empty list also gives false.
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    hasActivePurchase = true;
                                    break;
                                }
                            }
                            if (hasActivePurchase) {
                                // The SKU is active
                                helpers.putBoolean("isPremium", true);
                            } else {
                                // The SKU is not active
                                helpers.putBoolean("isPremium", false);
                            }
                        }
                    });
                }
            }

            // A dropped connection is not retried here; the next checkSubscription call builds a
            // new client.
            @Override
            public void onBillingServiceDisconnected() {
                // Handle the disconnection
            }
        });

    }

    /**
     * Routes by the isFirstTimeOpen flag: true opens DashboardScreen, false opens
     * IntroductionScreen, and either way this activity finishes.
     */
    private void startNextScreen() {
        boolean isFirstTime = helpers.getBoolean("isFirstTimeOpen");

        if (isFirstTime) {
            Intent nextScreen = new Intent(MainActivity.this, DashboardScreen.class);
            startActivity(nextScreen);
            finish();
        } else {
            Intent nextScreen = new Intent(MainActivity.this, IntroductionScreen.class);
            startActivity(nextScreen);
            finish();
        }

    }
}

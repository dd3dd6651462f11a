/*
 * Wraps one Context to give the app's screens a shared toolkit: typed reads and writes on the
 * private "app_data" preferences file, a network check, theme choice, translation lookup, a rating
 * bottom sheet, ad display, and JSON storage of the language and server lists. Most features are
 * built on the preference methods. setTheme, getTranslatedText and both ad methods read their
 * flags and counters through them. processLanguageData fills the static HelperKeys.languageList
 * and saves it with storeLanguageData, and retrieveLanguageData restores it later.
 * getTranslatedText needs the saved "currentLanguage" name and a languageList that holds the
 * matching entry, so the list must be loaded or restored before any text is translated. The
 * interstitial and rewarded methods share the "inters_count" counter.
 */
package com.rendara.onedollarvpn.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.rendara.onedollarvpn.R;
import com.rendara.onedollarvpn.fragments.FragmentLog;
import com.saadahmedsoft.popupdialog.PopupDialog;
import com.saadahmedsoft.popupdialog.Styles;
import com.willy.ratingbar.BaseRatingBar;
import com.willy.ratingbar.ScaleRatingBar;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class Helpers {
    /**
     * Every preference, system-service, dialog and ad call goes through this context, and the
     * helper holds it for its whole life.
     */
    private final Context context;

    /**
     * Holds the last rewarded ad loaded by showRewarded, and is set to null when a load fails.
     */
    private RewardedAd rewardedAd;

    /**
     * Log tag for the debug messages from the preference writes and the rewarded ad. It is public
     * and not final, so other classes can read or reassign it.
     */
    public static String TAG = "uni";
    /**
     * Holds the last interstitial loaded by showInterstitial. The ad is shown as soon as it loads,
     * and this is set to null when a load fails.
     */
    private InterstitialAd mInterstitialAd;

    public Helpers(Context context) {
        this.context = context;
    }


    /**
     * Returns true only when the ConnectivityManager exists and reports an active network in the
     * connected state. A missing service, no active network, or any exception (for example a
     * SecurityException from a missing network-state permission) gives false. A true result means
     * a link is up, not that any server can be reached.
     */
    public boolean isInternetConnected() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                return activeNetwork != null && activeNetwork.isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Every preference method reassigns this to the "app_data" file opened in private mode, so all
     * typed getters and setters share one key space. Writing an int under a key that holds a
     * string replaces the string, and getString on that key then throws ClassCastException.
     */
    SharedPreferences sharedPreferences;

    /**
     * apply() updates the in-memory copy at once and writes to disk in the background, so a
     * getString right after sees the new value. The value is also written to the debug log.
     */
    public void putString(String identifier, String data) {
        sharedPreferences = context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(identifier, data);
        editor.apply();
        Log.d(TAG, "Input Success String: " + data);
    }

    /**
     * Returns "" when the key is absent. Appending "" turns a null identifier into the literal key
     * "null".
     */
    public String getString(String identifier) {
        sharedPreferences = context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
        return sharedPreferences.getString(identifier + "", "");
    }

    /**
     * Removal is by key only, so this and the other remove methods delete whatever type is stored
     * under the key.
     */
    public void removeString(String identifier) {
        sharedPreferences = context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(identifier).apply();
    }

    public void putInt(String identifier, int data) {
        sharedPreferences = context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(identifier, data);
        editor.apply();

        Log.d(TAG, "Input Success Int: " + data);
    }

    public void removeInt(String identifier) {
        sharedPreferences = context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(identifier).apply();
    }

    /**
     * Returns 0 when the key is absent, which is where the "inters_count" ad counter starts.
     */
    public int getInt(String identifier) {
        sharedPreferences = context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(identifier + "", 0);
    }

    public void removeBoolean(String identifier) {
        sharedPreferences = context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(identifier).apply();
    }

    public void putBoolean(String identifier, boolean data) {
        sharedPreferences = context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(identifier, data);
        editor.apply();

        Log.d(TAG, "Boolean Success Int: " + data);
    }

    /**
     * Returns false when the key is absent, so flags such as "isPremium" and "isDarkModeOn" stay
     * off until they are written.
     */
    public boolean getBoolean(String identifier) {
        sharedPreferences = context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(identifier + "", false);
    }

    public void removeFloat(String identifier) {
        sharedPreferences = context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(identifier).apply();
    }

    public void putFloat(String identifier, float data) {
        sharedPreferences = context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(identifier, data);
        editor.apply();

        Log.d(TAG, "Boolean Success Int: " + data);
    }

    /**
     * Returns 2.5 when the key is absent, not 0.
     */
    public float getFloat(String identifier) {
        sharedPreferences = context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
        return sharedPreferences.getFloat(identifier + "", 2.5f);
    }

    public void removeLong(String identifier) {
        sharedPreferences = context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(identifier).apply();
    }

    public void putLong(String identifier, long data) {
        sharedPreferences = context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(identifier, data);
        editor.apply();

        Log.d(TAG, "Boolean Success Int: " + data);
    }

    /**
     * Returns 1 when the key is absent, not 0.
     */
    public long getLong(String identifier) {
        sharedPreferences = context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
        return sharedPreferences.getLong(identifier + "", 1L);
    }


    /**
     * Static, so it works without a Helpers instance. Each call adds a map with "currentTime"
     * (from getCurrentTime) and "logText" to FragmentLog.logArray. It then refreshes
     * FragmentLog.logAdapter only when one is set. With no adapter, entries still pile up in the
     * array.
     */
    public static void LogRegister(String logInfo) {
        HashMap<String, String> temp = new HashMap<>();
        temp.put("currentTime", getCurrentTime());
        temp.put("logText", logInfo);
        FragmentLog.logArray.add(temp);
        if (FragmentLog.logAdapter != null) {
            FragmentLog.logAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Formats the device's current local time as a bracketed 24-hour stamp, for example
     * "[14:05:09]".
     */
    public static String getCurrentTime() {
        return "[" + new SimpleDateFormat("HH:mm:ss").format(new Date()) + "]";
    }

    /**
     * A stored "isDarkModeOn" of true forces the night theme. Otherwise the system night-mode bits
     * decide. Night-no gives the day theme. Night-yes gives the night theme and also stores the
     * flag, so the app stays dark from then on even if the system goes back to light. An undefined
     * night mode sets no theme. Context.setTheme only affects views inflated after the call.
     */
    public void setTheme() {
        if (getBoolean("isDarkModeOn")) {
            context.setTheme(R.style.NightTheme);

        } else {
            int uiMode = this.context.getResources().getConfiguration().uiMode;
            switch (uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                case Configuration.UI_MODE_NIGHT_NO:
                    context.setTheme(R.style.DayTheme);
                    break;
                case Configuration.UI_MODE_NIGHT_YES:
                    context.setTheme(R.style.NightTheme);
                    putBoolean("isDarkModeOn", true);
                    break;
            }
        }
    }

    public static boolean isValidEmail(String email) {
        String[] freeEmailDomains = {
                "gmail.com", "outlook.com", "aol.com", "yahoo.com", "titan.com",
                "icloud.com", "protonmail.com", "zoho.com", "yandex.com",
                "gmx.com", "hubspot.com", "mail.com", "10minutemail.com",
                "tutanota.com", "vendor-mail.example", "vendor-blog.example"
        };

        // String.split drops trailing empty strings, so "me@" yields one part and is rejected.
        String[] parts = email.split("@");

        if (parts.length != 2) {
            return false;
        }

        String domain = parts[1];

        for (int i = 0; i < freeEmailDomains.length; i++) {

            if (domain.equals(freeEmailDomains[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Searches HelperKeys.languageList in order and returns the first map whose "languageName"
     * equals the argument. Returns null when nothing matches, including when the list is empty.
     */
    public static HashMap<String, String> getLanguageHashMap(String languageName) {
        HashMap<String, String> foundData = null;
        for (HashMap<String, String> languageData : HelperKeys.languageList) {
            if (languageData.get("languageName").equals(languageName)) {
                foundData = languageData;
                break;
            }
        }
        return foundData;
    }

    /**
     * Finds the language saved under "currentLanguage", decodes its "languageJson" with
     * Base64Decoder, parses the result and returns the value for the key. Any failure gives ""
     * instead of a crash: no matching language, a payload that won't parse, or a key missing from
     * the JSON (JSONObject.getString throws, and the catch handles it). The JSON is decoded and
     * parsed again on every call, so the seven labels in the rating dialog cost seven parses.
     */
    public String getTranslatedText(String key) {
        String translatedText = "";
        HashMap<String, String> appLanguageData = getLanguageHashMap(getString("currentLanguage"));

        if (appLanguageData != null) {
            try {
                String languageJson = Base64Decoder.decode(appLanguageData.get("languageJson"));
                JSONObject jsonObject = new JSONObject(languageJson);
                translatedText = jsonObject.getString(key);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return translatedText;
    }

    /**
     * Builds the rating bottom sheet from R.layout.rating_bottom_sheet, fills the email field with
     * the stored "user_email" and translates every label. The star count then picks a branch: five
     * stars leads to the Play Store, fewer leads to a feedback form sent to the server. The
     * findViewById results are used without null checks, so the layout must contain every id
     * listed here.
     */
    public void showRatingDialog() {
        BottomSheetDialog bottomSheetRating = new BottomSheetDialog(context);
        bottomSheetRating.setContentView(R.layout.rating_bottom_sheet);
        LinearLayout one_more_step = bottomSheetRating.findViewById(R.id.one_more_step);
        LinearLayout rate = bottomSheetRating.findViewById(R.id.rate);
        EditText email = bottomSheetRating.findViewById(R.id.email);
        EditText message = bottomSheetRating.findViewById(R.id.message);
        email.setText(getString("user_email"));
        Button submit = bottomSheetRating.findViewById(R.id.submit);
        Button open_g_play = bottomSheetRating.findViewById(R.id.open_g_play);
        TextView rate_text_1 = bottomSheetRating.findViewById(R.id.rate_text_1);
        TextView rate_text_2 = bottomSheetRating.findViewById(R.id.rate_text_2);
        TextView rate_text = bottomSheetRating.findViewById(R.id.rate_text);
        TextView one_more_step_ok = bottomSheetRating.findViewById(R.id.one_more_step_ok);
        TextView rate_on_play = bottomSheetRating.findViewById(R.id.rate_on_play);
        ScaleRatingBar ratingBar = bottomSheetRating.findViewById(R.id.ratingBar);
        submit.setText(getTranslatedText("submit"));
        open_g_play.setText(getTranslatedText("open_google_play"));
        rate_text_1.setText(getTranslatedText("sorry_to_hear_that"));
        rate_text_2.setText(getTranslatedText("tell_us_whats_wrong"));
        rate_text.setText(getTranslatedText("share_your_experience"));
        one_more_step_ok.setText(getTranslatedText("one_more_step"));
        rate_on_play.setText(getTranslatedText("rate_on_google_play"));

        // Runs on every rating change, and each run installs a fresh click listener that captures
        // this rating. Whichever button is pressed later therefore uses the most recent value.
        ratingBar.setOnRatingChangeListener(new BaseRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(BaseRatingBar ratingBars, float rating, boolean fromuser) {
                // Only a full five stars takes this branch. A rating of 4.5 goes to the feedback
                // form.
                if (rating >= 5) {
                    one_more_step.setVisibility(View.VISIBLE);
                    rate.setVisibility(View.GONE);
                    // Rating is 5 stars
                    open_g_play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Both keys are written before the store is opened, so they are saved
                            // even if no app can open the review page.
                            putBoolean("rated", true);
                            putLong("last_rating_prompt_time", System.currentTimeMillis()); // Update timestamp

                            openPlayStoreForReview();
                            bottomSheetRating.cancel();
                        }
                    });

                } else {
                    // Rating is less than 5 stars
                    rate_text_1.setVisibility(View.VISIBLE);
                    rate_text_2.setVisibility(View.VISIBLE);
                    email.setVisibility(View.VISIBLE);
                    message.setVisibility(View.VISIBLE);
                    rate_text.setVisibility(View.GONE);
                    submit.setVisibility(View.VISIBLE);
                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A progress popup that can't be cancelled covers the sheet until the
                            // request answers or the email check fails. Every path below dismisses
                            // it.
                            PopupDialog popupDialog = PopupDialog.getInstance(context);
                            popupDialog
                                    .setStyle(Styles.PROGRESS)
                                    .setCancelable(false)
                                    .setProgressDialogTint(context.getColor(R.color.congratsTextColor))
                                    .showDialog();
                            String userEmail = email.getText().toString();
                            // Only an address that matches Android's email pattern lets the
                            // request go out. The address is not put into the request; only the
                            // star count and the message are.
                            if (Patterns.EMAIL_ADDRESS.matcher(userEmail).matches()) {
                                String userMessage = message.getText().toString();
                                try {
                                    // Encodes the message for the query string. For example, "slow
                                    // speed & drops" becomes "slow+speed+%26+drops". If encoding
                                    // failed, the raw text would be sent.
                                    userMessage = URLEncoder.encode(userMessage, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                // The rating is cast to an int, so 3.5 stars is sent as 3.
                                String url = "https://api.vpnapp.example/admin/api?x=rateApp&api_key=YOUR_API_KEY" +
                                        "&star=" + (int) rating + "&msg=" + userMessage + "&id=1";

                                // Either callback shows a translated toast and dismisses the
                                // progress popup. The response body is not read, so any successful
                                // HTTP answer counts as delivered.
                                StringRequest request = new StringRequest(Request.Method.GET, url,
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                Toast.makeText(context, getTranslatedText("thanks_for_feedback"), Toast.LENGTH_SHORT).show();
                                                popupDialog.dismissDialog();
                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Toast.makeText(context, getTranslatedText("feedback_error1"), Toast.LENGTH_SHORT).show();
                                        popupDialog.dismissDialog();
                                    }
                                });

                                // A new Volley request queue is created for each submission.
                                Volley.newRequestQueue(context).add(request);
                            } else {
                                popupDialog.dismissDialog();
                                // This error text is a fixed English string, unlike the translated
                                // toasts.
                                email.setError("Invalid email address");
                            }
                        }
                    });
                }

            }
        });


        bottomSheetRating.show();
    }

    private void openPlayStoreForReview() {
        Uri uri = Uri.parse("market://details?id=" + HelperKeys.packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Uri webUri = Uri.parse("https://play.google.com/store/apps/details?id=" + HelperKeys.packageName);
            Intent webIntent = new Intent(Intent.ACTION_VIEW, webUri);
            context.startActivity(webIntent);
        }
    }

    /**
     * Compresses to PNG, which is lossless, so the quality argument of 100 has no effect.
     * Base64.DEFAULT inserts line breaks, so the result contains newlines for any image of real
     * size.
     */
    public String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Serializes the whole HelperKeys.languageList with Gson and stores it under "languageList",
     * replacing any earlier copy.
     */
    public void storeLanguageData() {
        Gson gson = new Gson();
        String languageListJson = gson.toJson(HelperKeys.languageList);
        String key = "languageList";
        putString(key, languageListJson);
    }

    /**
     * Replaces HelperKeys.languageList with the stored copy only when one exists. With nothing
     * stored, the in-memory list is left as it is. A stored "[]" is not empty, so it restores an
     * empty list.
     */
    public void retrieveLanguageData() {
        String key = "languageList";
        String languageListJson = getString(key);
        if (!Objects.equals(languageListJson, "")) {
            Gson gson = new Gson();
            HelperKeys.languageList = gson.fromJson(languageListJson, new TypeToken<ArrayList<HashMap<String, String>>>() {
            }.getType());
        }
    }

    /**
     * Shows nothing to premium users. Once "inters_count" reaches 15, the call is handed to
     * showRewarded. Below 15, an ad is loaded only when the server flag enables interstitials; it
     * is shown as soon as it arrives and the counter goes up by one. For example, at 14 the
     * interstitial shows and the count becomes 15, so the next call tries a rewarded ad. A failed
     * load changes nothing.
     */
    public void showInterstitial(Activity activity) {
        if (!getBoolean("isPremium")) {

            if (getInt("inters_count") >= 15) {
                showRewarded(activity);
            } else {
                if (getBoolean(HelperKeys.SERVER_INTERSTITIAL_AD)) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    InterstitialAd.load(context, getString(HelperKeys.SERVER_INTERSTITIAL_AD_ID), adRequest,
                            new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                    mInterstitialAd = interstitialAd;
                                    mInterstitialAd.show(activity);
                                    // The counter is read again here, because the load finishes
                                    // asynchronously and the earlier read may be out of date.
                                    putInt("inters_count", (getInt("inters_count") + 1));
                                }

                                @Override
                                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                    mInterstitialAd = null;
                                }
                            });
                }
            }
        }
    }

    /**
     * Needs all three conditions: not premium, the server rewarded flag on, and "inters_count" at
     * 15 or more. The ad is shown as soon as it loads. The counter is reset to 0 only when the
     * user earns the reward, so an ad closed early leaves it at 15 or more, and the next
     * showInterstitial call tries a rewarded ad again.
     */
    public void showRewarded(Activity activity) {
        if (!getBoolean("isPremium")) {
            if (getBoolean(HelperKeys.SERVER_REWARDED_AD)) {
                if (getInt("inters_count") >= 15) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    RewardedAd.load(context, getString(HelperKeys.SERVER_REWARDED_AD_ID), adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            rewardedAd = null;
                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd ad) {
                            rewardedAd = ad;

                            if (rewardedAd != null) {
                                rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                                    @Override
                                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                        putInt("inters_count", 0);
                                    }
                                });
                            } else {
                                Log.d(TAG, "The rewarded ad wasn't ready yet.");
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Stores the list as one Gson JSON string under "serverList", which
     * retrieveServersFromSharedPreferences reads back.
     */
    public void saveServersToSharedPreferences(List<HashMap<String, String>> servers) {
        Gson gson = new Gson();
        String json = gson.toJson(servers);
        putString("serverList", json);
    }

    /**
     * getString returns "" rather than null when nothing is stored, which gives an empty list.
     */
    public List<HashMap<String, String>> retrieveServersFromSharedPreferences() {
        Gson gson = new Gson();
        String json = getString("serverList");
        if (json != null && !json.isEmpty()) {
            return gson.fromJson(json, new TypeToken<List<HashMap<String, String>>>() {
            }.getType());
        }
        return new ArrayList<>();
    }

    /**
     * Rebuilds HelperKeys.languageList from a server array. The list is cleared first, so an empty
     * array ends up stored as an empty list. Each element needs the keys "id", "language_name",
     * "language_flag" and "language_json". An element missing one throws inside the try and is
     * skipped, and the rest still load. Entries are saved under the keys that getLanguageHashMap
     * and getTranslatedText read ("languageName", "languageJson"), and the current-language fields
     * are updated along the way.
     */
    public void processLanguageData(JSONArray array) {
       HelperKeys.languageList.clear();
        String currentLanguage = getString("currentLanguage");

        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject languageElement = array.getJSONObject(i);
                String languageID = languageElement.getString("id");
                String languageName = languageElement.getString("language_name");
                String languageFlagUrl = languageElement.getString("language_flag");
                String languageJson = languageElement.getString("language_json");
                // Writes the decoded translation JSON of every language to the debug log.
                Log.d("languages", "processLanguageData: " + Base64Decoder.decode(languageJson));
                // With no saved language, the English entry becomes the current one. With a saved
                // name that matches no entry, the current fields keep their earlier values.
                if (currentLanguage.isEmpty() && languageName.equals("English")) {
                    HelperKeys.currentLanguageName = "English";
                    HelperKeys.currentLanguageFlag = languageFlagUrl;
                    HelperKeys.currentLanguageConfigEncoded = languageJson;
                } else {
                    if (languageName.equals(currentLanguage)) {
                        HelperKeys.currentLanguageName = languageName;
                        HelperKeys.currentLanguageFlag = languageFlagUrl;
                        HelperKeys.currentLanguageConfigEncoded = languageJson;
                    }

                }
                HashMap<String, String> language = new HashMap<>();
                language.put("id", languageID);
                language.put("languageName", languageName);
                language.put("languageFlagUrl", languageFlagUrl);
                language.put("languageJson", languageJson);
                HelperKeys.languageList.add(language);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Call this method to store the data when the data is fetched
        storeLanguageData();
    }

    /**
     * Converts days to milliseconds. For example, 7 days gives 7 × 86,400 × 1000 = 604,800,000.
     */
    public static long daysToMillis(int days) {
        return days * 24 * 60 * 60 * 1000L;
    }

}

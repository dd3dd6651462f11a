/*
 * Holds string constants used as preference keys, plus static fields that screens read and write
 * as shared state while the process lives. The constants fall into three groups: ad switches with
 * their unit ids, subscription plans with their SKUs and prices, and forced-update settings. The
 * mutable fields start empty and live only in memory. Anything needed after a restart must be
 * stored elsewhere, as ListTheApps does with selectedArray under "blocked_apps".
 */
package com.rendara.onedollarvpn.helpers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Preference keys of the settings that MainActivity stores from the panel's configuration, and
 * the state that the screens share while the app runs.
 */
public class HelperKeys {
    /**
     * Each ad type has a pair of keys: one for its on/off switch and one for its unit id.
     */
    public static final String SERVER_INTERSTITIAL_AD = "server_interstitial_ad";
    public static final String SERVER_INTERSTITIAL_AD_ID = "server_interstitial_ad_id";
    public static final String SERVER_BANNER_AD = "server_banner_ad";
    public static final String SERVER_BANNER_AD_ID = "server_banner_ad_id";
    public static final String SERVER_APP_OPEN_AD = "server_app_open_ad";
    public static final String SERVER_APP_OPEN_AD_ID = "server_app_open_ad_id";
    public static final String SERVER_REWARDED_AD = "server_rewarded_ad";
    public static final String SERVER_REWARDED_AD_ID = "server_rewarded_ad_id";

    /**
     * There are four plans, each with three keys: whether the plan is offered, its store SKU and
     * its displayed price.
     */
    public static final String SERVER_IS_WEEKLY = "server_is_weekly";
    public static final String SERVER_IS_MONTHLY = "server_is_monthly";
    public static final String SERVER_IS_QUARTERLY = "server_is_quarterly";
    public static final String SERVER_IS_YEARLY = "server_is_yearly";
    public static final String SERVER_WEEKLY_SKU = "server_weekly_sku";
    public static final String SERVER_MONTHLY_SKU = "server_monthly_sku";
    public static final String SERVER_QUARTERLY_SKU = "server_quarterly_sku";
    public static final String SERVER_YEARLY_SKU = "server_yearly_sku";
    public static final String SERVER_WEEKLY_PRICE = "server_weekly_price";
    public static final String SERVER_MONTHLY_PRICE = "server_monthly_price";
    public static final String SERVER_QUARTERLY_PRICE = "server_quarterly_price";
    public static final String SERVER_YEARLY_PRICE = "server_yearly_price";

    /**
     * These are the keys of the forced-update prompt: the version code, whether to force the
     * update, the dialog texts and buttons, and where the update comes from.
     */
    public static final String SERVER_FORCE_VERSION_CODE = "server_force_version_code";
    public static final String SERVER_FORCE_UPDATE = "server_force_update";
    public static final String SERVER_FORCE_TITLE = "server_force_title";
    public static final String SERVER_FORCE_MESSAGE = "server_force_message";
    public static final String SERVER_FORCE_YES_BUTTON = "server_force_yes_button";
    public static final String SERVER_FORCE_NO_BUTTON = "server_force_no_button";
    public static final String SERVER_FORCE_SOURCE = "server_force_source";
    public static final String SERVER_FORCE_APK_LINK = "server_force_apk_link";

    public static String packageName = "";
    /**
     * Package names of the apps kept out of the tunnel, as stored under "blocked_apps".
     */
    public static ArrayList<String> selectedArray = new ArrayList<>();
    /**
     * One map per panel language: id, languageName, languageFlagUrl and languageJson (base64).
     */
    public static ArrayList<HashMap<String, String>> languageList = new ArrayList<>();
    /**
     * The current language's name, flag and texts start empty and are kept only in memory. The
     * texts are base64, as in languageList, so they need Base64Decoder before use.
     */
    public static String currentLanguageName = "";
    public static String currentLanguageFlag = "";
    public static String currentLanguageConfigEncoded = "";
}

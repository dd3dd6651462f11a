/*
 * Builds the settings screen, where each row starts another activity, opens a dialog, shares the
 * store link or logs the user out, and every label comes from helpers.getTranslatedText. The
 * language row opens a bottom sheet backed by LanguageAdapter, which lists
 * HelperKeys.languageList. Tapping a language writes the choice into HelperKeys' static fields and
 * the stored "currentLanguage" string, and then starts DashboardScreen. Logout clears the login
 * flag and the stored profile strings, registers a log entry and opens the login screen.
 */
package com.rendara.onedollarvpn.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.rendara.onedollarvpn.R;
import com.rendara.onedollarvpn.helpers.HelperKeys;
import com.rendara.onedollarvpn.helpers.Helpers;
import com.rendara.onedollarvpn.screens.DashboardScreen;
import com.rendara.onedollarvpn.screens.LoginSignUpScreen;
import com.rendara.onedollarvpn.settings.AppearanceSettings;
import com.rendara.onedollarvpn.settings.ConnectionSettings;
import com.rendara.onedollarvpn.settings.HelpSettings;
import com.rendara.onedollarvpn.settings.ShareAndGetPremium;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

/**
 * Settings hub: opens the connection, appearance, help and share-and-get-premium screens, shares
 * the store link, shows the rating dialog, switches the UI language and logs the user out.
 */
public class FragmentSettings extends Fragment {
    /**
     * Clickable rows of the settings layout, each wired to one action in onCreateView.
     */
    FrameLayout connection, appearance, language, help, share, rate_us, logout, share_and_get_premium;
    /**
     * bottomSheetLanguages is kept as a field so that a row click inside LanguageAdapter can
     * dismiss it.
     */
    BottomSheetDialog bottomSheetLanguages, bottomSheetRating;
    Helpers helpers;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        helpers = new Helpers(getContext());
        helpers.setTheme();
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        connection = view.findViewById(R.id.connection);
        appearance = view.findViewById(R.id.appearance);
        language = view.findViewById(R.id.language);
        help = view.findViewById(R.id.help);
        share = view.findViewById(R.id.share_us);
        rate_us = view.findViewById(R.id.rate_us);
        share_and_get_premium = view.findViewById(R.id.share_and_get_premium);
        logout = view.findViewById(R.id.logout);

        TextView textSettings = view.findViewById(R.id.text_settings);
        TextView textConnection = view.findViewById(R.id.text_connection);
        TextView textAppearance = view.findViewById(R.id.text_appearance);
        TextView textLanguage = view.findViewById(R.id.text_language);
        TextView textHelpFeedBack =  view.findViewById(R.id.text_help_feedback);
        TextView textRateUs = view.findViewById(R.id.text_rate_us);
        TextView textShareAndGetPremium = view.findViewById(R.id.text_share_and_get_premium);
        TextView textLogout = view.findViewById(R.id.text_logout);

        textSettings.setText(helpers.getTranslatedText("text_settings"));
        textConnection.setText(helpers.getTranslatedText("text_connection"));
        textAppearance.setText(helpers.getTranslatedText("text_appearance"));
        textLanguage.setText(helpers.getTranslatedText("text_language"));
        textHelpFeedBack.setText(helpers.getTranslatedText("text_help_feedback"));
        textRateUs.setText(helpers.getTranslatedText("text_rate_us"));
        textShareAndGetPremium.setText(helpers.getTranslatedText("share_and_get_premium_title"));
        textLogout.setText(helpers.getTranslatedText("button_logout"));

        rate_us.setOnClickListener((v)->{
            helpers.showRatingDialog();
        });

        share.setOnClickListener((v)->{
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // The message is a translated prefix, a separator and a store listing URL built from
            // HelperKeys.packageName.
            shareIntent.putExtra(Intent.EXTRA_TEXT, helpers.getTranslatedText("") + " ："+" https://play.google.com/store/apps/details?id="+HelperKeys.packageName);
            startActivity(Intent.createChooser(shareIntent, "Share via"));
        });

        // The connection, appearance, help and share-and-get-premium rows each start their own
        // activity with no extras.
        connection.setOnClickListener((view1)->{
            Intent connectionIntent=new Intent(getContext(), ConnectionSettings.class);
            startActivity(connectionIntent);
        });

        appearance.setOnClickListener(view1->{
            Intent appearanceIntent=new Intent(getContext(), AppearanceSettings.class);
            startActivity(appearanceIntent);
        });

        language.setOnClickListener((view1)->{
            bottomSheetLanguage();
        });

        help.setOnClickListener((view1)->{
            Intent helpIntent=new Intent(getContext(), HelpSettings.class);
            startActivity(helpIntent);
        });

        share_and_get_premium.setOnClickListener((view1)->{
            Intent shareAndGetPremiumIntent=new Intent(getContext(), ShareAndGetPremium.class);
            startActivity(shareAndGetPremiumIntent);
        });

        logout.setOnClickListener((view1)->{
            // The flag and the four profile strings are cleared before the log entry and the new
            // screen, so the stored state is already signed out when LoginSignUpScreen starts.
            helpers.putBoolean("isLoggedIn", false);
            helpers.removeString("user_full_name");
            helpers.removeString("user_email");
            helpers.removeString("user_dob");
            helpers.removeString("user_gender");
            // This entry goes to FragmentLog's shared list; this text and the toast below are
            // fixed English rather than translated.
            Helpers.LogRegister("Logged Out");
            Toast.makeText(getContext(), "Logged out successfully!", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(getContext(), LoginSignUpScreen.class));
        });

        return view;
    }

    private void bottomSheetLanguage() {
        // A new sheet is created on each tap and replaces the field, so the dismiss call in the
        // adapter acts on the latest sheet.
        bottomSheetLanguages = new BottomSheetDialog(getContext());
        bottomSheetLanguages.setContentView(R.layout.language_bottom_sheet);
        TextView text_select_your_language = bottomSheetLanguages.findViewById(R.id.text_select_your_language);
        text_select_your_language.setText(helpers.getTranslatedText("text_select_your_language"));
        ListView languages_list = bottomSheetLanguages.findViewById(R.id.languages_list);
        languages_list.setAdapter(new LanguageAdapter());
        bottomSheetLanguages.show();
    }

    public class LanguageAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // The row count follows HelperKeys.languageList, whose maps carry the languageName,
            // languageFlagUrl and languageJson keys read below.
            return HelperKeys.languageList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated fresh, and convertView is not reused.
            View view = getLayoutInflater().inflate(R.layout.single_language_item, parent, false);
            CircleImageView flagImage = view.findViewById(R.id.flag_image);
            FrameLayout layout_root = view.findViewById(R.id.layout_root);
            TextView languageName = view.findViewById(R.id.language_name);
            ImageView selectedIndicate = view.findViewById(R.id.selected_indicate);
            HashMap<String, String> hashMap = HelperKeys.languageList.get(position);
            // Picasso rejects an empty path, so a flag loads only for a non-empty URL; otherwise
            // the layout's default image stays.
            if (!hashMap.get("languageFlagUrl").isEmpty()) {
                Picasso.get().load(hashMap.get("languageFlagUrl")).into(flagImage);
            }
            // The row whose name equals HelperKeys.currentLanguageName gets the selected
            // indicator, and every other row gets the unselected drawable.
            if (hashMap.get("languageName").equals(HelperKeys.currentLanguageName)){
                selectedIndicate.setImageResource(R.drawable.selected_indicator);
            }else {
                selectedIndicate.setImageResource(R.drawable.state_not_selected_round);
            }
            languageName.setText(hashMap.get("languageName"));
            // The listener captures this row's map, so a tap applies the language that the row
            // shows.
            layout_root.setOnClickListener((v)->{
                HelperKeys.currentLanguageName=hashMap.get("languageName");
                HelperKeys.currentLanguageFlag=hashMap.get("languageFlagUrl");
                helpers.putString("currentLanguage", hashMap.get("languageName"));
                // An empty languageJson leaves the previously loaded encoded config in place, so
                // only the name, the flag and the stored choice change.
                if (!hashMap.get("languageJson").isEmpty())
                    HelperKeys.currentLanguageConfigEncoded = hashMap.get("languageJson");
                Toast.makeText(getContext(), helpers.getTranslatedText("restarted_for_translation"), Toast.LENGTH_SHORT).show();
                bottomSheetLanguages.dismiss();
                // DashboardScreen is started after the statics and the stored string are set, so
                // these values are already in place when it is created.
                startActivity(new Intent(getContext(), DashboardScreen.class));
            });
            return view;
        }
    }
}

/*
 * Shows three switches and saves each tap as a boolean flag through the shared Helpers instance,
 * under the keys isDarkModeOn, isCountDownTextOn and isCountryNameOn. onCreate applies the theme,
 * sets the translated labels and wires the listeners. onResume reads the flags again, so the
 * switches match the stored values each time the screen comes back to the foreground. Changing
 * dark mode writes the flag, starts DashboardScreen and finishes this activity, so the theme is
 * applied by freshly created screens rather than the current one.
 */
package com.rendara.onedollarvpn.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.iielse.switchbutton.SwitchView;
import com.rendara.onedollarvpn.R;
import com.rendara.onedollarvpn.helpers.Helpers;
import com.rendara.onedollarvpn.screens.DashboardScreen;

public class AppearanceSettings extends AppCompatActivity {
    SwitchView dark_mode, count_down, country_names;
    TextView toolbar_text;
    ImageView toolbar_back;
    Helpers helpers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Helpers is created first because setTheme, every translated label and every flag read
        // goes through it. setTheme is called before setContentView, the point at which the layout
        // is inflated.
        helpers = new Helpers(AppearanceSettings.this);
        helpers.setTheme();
        setContentView(R.layout.activity_appearance_settings);
        TextView text_dark_mode = findViewById(R.id.text_dark_mode);
        TextView text_hide_count_down = findViewById(R.id.text_hide_count_down);
        TextView hide_country_name = findViewById(R.id.hide_country_name);
        text_dark_mode.setText(helpers.getTranslatedText("text_dark_mode"));
        text_hide_count_down.setText(helpers.getTranslatedText("text_hide_count_down"));
        hide_country_name.setText(helpers.getTranslatedText("hide_country_name"));
        helpers.showInterstitial(AppearanceSettings.this);
        dark_mode = findViewById(R.id.dark_mode);
        count_down = findViewById(R.id.count_down);
        country_names = findViewById(R.id.country_names);
        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_text = findViewById(R.id.toolbar_text);
        toolbar_text.setText(helpers.getTranslatedText("appearance_title"));
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Initial switch positions come from the stored flags. country_names is not set here; its
        // position is first applied by onResume, which Android runs right after onCreate.
        if(helpers.getBoolean("isDarkModeOn")){
            dark_mode.setOpened(true);
        } else{
            dark_mode.setOpened(false);
        }
        if(helpers.getBoolean("isCountDownTextOn")){
            count_down.setOpened(true);
        } else {
            count_down.setOpened(false);
        }
        dark_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores whatever isOpened reports when the click is handled. For example, if it
                // returns true, isDarkModeOn becomes true and the dark-mode log entry is written.
                boolean isDarkModeOn = dark_mode.isOpened();
                helpers.putBoolean("isDarkModeOn",isDarkModeOn);
                if(isDarkModeOn){
                    helpers.LogRegister(helpers.getTranslatedText("switched_to_dark_mode"));
                }else {
                    helpers.LogRegister(helpers.getTranslatedText("switched_to_light_mode"));
                }
                // Opens DashboardScreen, then finish removes this settings screen from the back
                // stack. The toast uses the application context because this activity has just
                // been finished.
                startActivity(new Intent(AppearanceSettings.this, DashboardScreen.class));
                finish();
                Toast.makeText(getApplicationContext(), helpers.getTranslatedText("resterted_for_better_theme_change"), Toast.LENGTH_SHORT).show();
            }
        });
        count_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count-down and country-name switches only persist their flag; nothing else
                // on this screen changes in response.
                boolean isCountDownTextOn = count_down.isOpened();
                helpers.putBoolean("isCountDownTextOn",isCountDownTextOn);
            }
        });
        country_names.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isCountryNameOn = country_names.isOpened();
                helpers.putBoolean("isCountryNameOn",isCountryNameOn);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies all three flags on every resume. This covers values changed while this
        // activity was in the background, and it is the first point at which country_names is set.
        if(helpers.getBoolean("isDarkModeOn")){
            dark_mode.setOpened(true);
        } else{
            dark_mode.setOpened(false);
        }
        if(helpers.getBoolean("isCountDownTextOn")){
            count_down.setOpened(true);
        } else {
            count_down.setOpened(false);
        }
        country_names.setOpened(helpers.getBoolean("isCountryNameOn"));
    }
}

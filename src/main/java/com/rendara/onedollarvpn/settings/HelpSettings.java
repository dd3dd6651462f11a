/*
 * Shows a help menu whose rows each open another screen: the privacy policy, the terms and
 * conditions, or the Feedback form. onCreate applies the theme through Helpers, calls
 * showInterstitial, sets the translated labels and wires the click listeners. The screen reads and
 * writes no flags itself.
 */
package com.rendara.onedollarvpn.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rendara.onedollarvpn.R;
import com.rendara.onedollarvpn.helpers.Helpers;
import com.rendara.onedollarvpn.screens.PrivacyPolicy;
import com.rendara.onedollarvpn.screens.TermsConditions;

public class HelpSettings extends AppCompatActivity {
    /**
     * privacy_policy, terms_and_condition and feedback are looked up in onCreate, and each
     * launches its screen with an explicit Intent.
     */
    FrameLayout privacy_policy, terms_and_condition, request_account_delete, feedback;
    TextView toolbar_text;
    ImageView toolbar_back;
    Helpers helpers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helpers = new Helpers(HelpSettings.this);
        helpers.setTheme();
        setContentView(R.layout.activity_help_settings);
        // As on the other settings screens, showInterstitial runs right after the layout is set
        // and before the rows are wired.
        helpers.showInterstitial(HelpSettings.this);
        feedback = findViewById(R.id.feedback);
        privacy_policy = findViewById(R.id.privacy_policy);
        terms_and_condition = findViewById(R.id.terms_and_condition);
        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_text = findViewById(R.id.toolbar_text);
        toolbar_text.setText(helpers.getTranslatedText("help"));
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView text_terms_conditions = findViewById(R.id.text_terms_conditions);
        TextView text_privacy_policy = findViewById(R.id.text_privacy_policy);
        TextView text_feedback = findViewById(R.id.text_feedback);
        text_feedback.setText(helpers.getTranslatedText("text_feedback"));
        text_privacy_policy.setText(helpers.getTranslatedText("text_privacy_policy"));
        text_terms_conditions.setText(helpers.getTranslatedText("text_terms_conditions"));
        // Each row starts its target on top of this screen without finishing it, so Back from the
        // target returns to the help menu.
        privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HelpSettings.this, PrivacyPolicy.class));
            }
        });
        terms_and_condition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HelpSettings.this, TermsConditions.class));
            }
        });
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HelpSettings.this, Feedback.class));
            }
        });
    }
}

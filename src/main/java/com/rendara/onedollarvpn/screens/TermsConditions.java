/*
 * Shows the terms and conditions screen: it creates a Helpers instance, calls its setTheme before
 * inflating the layout, calls showInterstitial, sets the toolbar title from translated text and
 * closes when the back arrow is tapped.
 */
package com.rendara.onedollarvpn.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rendara.onedollarvpn.R;
import com.rendara.onedollarvpn.helpers.Helpers;

public class TermsConditions extends AppCompatActivity {
    ImageView toolbar_back;
    TextView toolbar_text;
    Helpers helpers;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helpers = new Helpers(this);
        helpers.setTheme();
        setContentView(R.layout.activity_terms_conditions);
        helpers.showInterstitial(this);
        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_text = findViewById(R.id.toolbar_text);
        toolbar_text.setText(helpers.getTranslatedText("text_terms_conditions"));

        // The toolbar back arrow only finishes this activity, which returns the user to whichever
        // screen started it.
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}

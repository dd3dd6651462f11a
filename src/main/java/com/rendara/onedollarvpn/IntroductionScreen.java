/*
 * Shows an introduction screen with translated text and a next button. Pressing the button sets
 * the isFirstTimeOpen flag through Helpers and opens the dashboard, leaving this screen on the
 * back stack.
 */
package com.rendara.onedollarvpn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rendara.onedollarvpn.helpers.Helpers;
import com.rendara.onedollarvpn.screens.DashboardScreen;

public class IntroductionScreen extends AppCompatActivity {
    Button introduction_next;
    Helpers helpers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Helpers is created and the theme applied before setContentView, because a theme set
        // after the layout is inflated does not restyle views already created.
        helpers = new Helpers(this);
        helpers.setTheme();

        setContentView(R.layout.activity_introduction_screen);

        TextView app_description_primary = findViewById(R.id.app_description_primary);
        // Texts come from helpers by key rather than from the layout's string resources.
        app_description_primary.setText(helpers.getTranslatedText("app_description_primary"));

        introduction_next = findViewById(R.id.introduction_next);
        introduction_next.setText(helpers.getTranslatedText("next"));

        introduction_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is stored before the dashboard starts.
                helpers.putBoolean("isFirstTimeOpen", true);
                startActivity(new Intent(IntroductionScreen.this, DashboardScreen.class));
            }
        });
    }
}

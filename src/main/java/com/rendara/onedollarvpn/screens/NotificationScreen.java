/*
 * Shows a themed notification screen whose toolbar title is set in code and whose back icon closes
 * the activity.
 */
package com.rendara.onedollarvpn.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rendara.onedollarvpn.R;
import com.rendara.onedollarvpn.helpers.Helpers;

public class NotificationScreen extends AppCompatActivity {
    TextView toolbar_text;
    ImageView toolbar_back;
    Helpers helpers;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helpers = new Helpers(this);
        helpers.setTheme();
        setContentView(R.layout.activity_notification_screen);
        toolbar_text = findViewById(R.id.toolbar_text);
        toolbar_back = findViewById(R.id.toolbar_back);
        // A literal title, not passed through the helper's translated-text lookup the way other
        // labels are.
        toolbar_text.setText("Notification");
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity returns to whichever activity opened it in the back
                // stack.
                finish();
            }
        });
    }
}

/*
 * Shows a screen that asks for an email address, with every text taken from translations. Submit
 * checks the field in two steps: first that it is not empty, then Helpers.isValidEmail. A failing
 * check puts its error on the field and focuses it. A passing address opens a progress popup that
 * cannot be cancelled. The toolbar back icon finishes the activity.
 */
package com.rendara.onedollarvpn.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rendara.onedollarvpn.R;
import com.rendara.onedollarvpn.helpers.Helpers;
import com.saadahmedsoft.popupdialog.PopupDialog;
import com.saadahmedsoft.popupdialog.Styles;

/**
 * Asks for the account's email, checked as the sign-in form checks it.
 */
public class ForgotPassword extends AppCompatActivity {
    EditText forgot_password_email;
    Button button_submit_email;
    TextView toolbar_text, send_code_text;
    ImageView back;
    Helpers helpers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated views use it.
        helpers = new Helpers(this);
        helpers.setTheme();
        setContentView(R.layout.activity_forgot_password);
        forgot_password_email = findViewById(R.id.forgot_password_email);
        button_submit_email = findViewById(R.id.button_submit_email);
        send_code_text = findViewById(R.id.send_code_text);
        send_code_text.setText(helpers.getTranslatedText("forgot_password_question"));
        forgot_password_email.setHint(helpers.getTranslatedText("your_email"));
        button_submit_email.setText(helpers.getTranslatedText("submit"));

        toolbar_text = findViewById(R.id.toolbar_text);
        toolbar_text.setText(helpers.getTranslatedText("button_forgot_password"));
        back = findViewById(R.id.toolbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        button_submit_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = forgot_password_email.getText().toString();
                // The empty case is checked first so it gets its own message. AccountTest expects
                // "Please enter a valid email." for an empty field and "This email provider is not
                // supported." for an address isValidEmail rejects, such as one at unknown.example.
                if (email.isEmpty()) {
                    forgot_password_email.setError(helpers.getTranslatedText("email_error"));
                    forgot_password_email.requestFocus();
                } else if (!Helpers.isValidEmail(email)) {
                    forgot_password_email.setError(helpers.getTranslatedText("email_error_support"));
                    forgot_password_email.requestFocus();
                } else {
                    PopupDialog popupDialog = PopupDialog.getInstance(ForgotPassword.this);
                    // setCancelable(false) stops back presses and outside taps from closing the
                    // progress popup.
                    popupDialog.setStyle(Styles.PROGRESS).setCancelable(false).setProgressDialogTint(getColor(R.color.congratsTextColor)).showDialog();
                }
            }
        });
    }
}

/*
 * Runs the combined sign-in and sign-up screen. It applies the theme, inflates the layout, and
 * fills every label, hint and button caption through the helper's translated-text lookup. Two
 * tab-like buttons switch which of the two form panels is shown. Both submit buttons run the same
 * ordered checks on email and password. The first failed check puts an error on its field and
 * focuses it, and only input that passes all the checks opens the blocking progress dialog. The
 * forgot-password link starts a separate activity.
 */
package com.rendara.onedollarvpn.screens;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.rendara.onedollarvpn.R;
import com.rendara.onedollarvpn.helpers.Helpers;
import com.saadahmedsoft.popupdialog.PopupDialog;
import com.saadahmedsoft.popupdialog.Styles;

public class LoginSignUpScreen extends AppCompatActivity {
    /**
     * Created first in onCreate and used from then on for the theme, translated strings and, in
     * the click handlers, error messages, so it must be set before any of those run.
     */
    Helpers helpers;
    GoogleSignInOptions gso;
    LinearLayout google_sign_in, google_sign_up, button_for_sign_in, button_for_sign_up;
    LinearLayout layout_sign_in, layout_sign_up;
    TextView button_forgot_password;
    EditText sign_in_email,sign_in_password, sign_up_email,sign_up_password;
    Button sign_in_button, sign_up_button;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helpers = new Helpers(this);
        // The theme is set before setContentView, so the views inflated from the layout are styled
        // with it.
        helpers.setTheme();
        setContentView(R.layout.activity_login_sign_up_screen);
        // Sign-in options built on DEFAULT_SIGN_IN that also ask for the account's email address.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        google_sign_in = findViewById(R.id.google_sign_in);
        google_sign_up = findViewById(R.id.google_sign_up);
        button_for_sign_in = findViewById(R.id.button_for_sign_in);
        button_for_sign_up = findViewById(R.id.button_for_sign_up);
        sign_up_button = findViewById(R.id.sign_up_button);
        sign_in_button = findViewById(R.id.sign_in_button);
        layout_sign_in = findViewById(R.id.layout_sign_in);
        layout_sign_up = findViewById(R.id.layout_sign_up);
        button_forgot_password = findViewById(R.id.button_forgot_password);
        sign_in_email = findViewById(R.id.sign_in_email);
        sign_in_password = findViewById(R.id.sign_in_password);
        // The same "your_email" and "text_password" keys serve both panels, and "text_password" is
        // used for both hints and labels, so changing one translation changes all of those places.
        sign_in_email.setHint(helpers.getTranslatedText("your_email"));
        sign_in_password.setHint(helpers.getTranslatedText("text_password"));
        sign_up_email = findViewById(R.id.sign_up_email);
        sign_up_password = findViewById(R.id.sign_up_password);
        sign_up_email.setHint(helpers.getTranslatedText("your_email"));
        sign_up_password.setHint(helpers.getTranslatedText("text_password"));
        button_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginSignUpScreen.this, ForgotPassword.class));
            }
        });

        TextView text_no_account = findViewById(R.id.text_no_account);
        TextView text_sign_up = findViewById(R.id.text_sign_up);
        TextView text_google = findViewById(R.id.text_google);
        TextView or_continue_with = findViewById(R.id.or_continue_with);
        TextView text_signup_for_free = findViewById(R.id.text_signup_for_free);
        TextView already_have_account = findViewById(R.id.already_have_account);
        TextView text_sign_in = findViewById(R.id.text_sign_in);
        TextView or_continue_with_2 = findViewById(R.id.or_continue_with_2);
        TextView text_google_2 = findViewById(R.id.text_google_2);
        TextView text_email_1 = findViewById(R.id.text_email_1);
        TextView text_pass_1 = findViewById(R.id.text_pass_1);
        TextView text_email_2 = findViewById(R.id.text_email_2);
        TextView text_pass_2 = findViewById(R.id.text_pass_2);
        text_email_1.setText(helpers.getTranslatedText("text_email"));
        text_email_2.setText(helpers.getTranslatedText("text_email"));
        text_pass_1.setText(helpers.getTranslatedText("text_password"));
        text_pass_2.setText(helpers.getTranslatedText("text_password"));
        text_no_account.setText(helpers.getTranslatedText("text_no_account"));
        text_sign_up.setText(helpers.getTranslatedText("text_sign_up"));
        text_google.setText(helpers.getTranslatedText("text_google"));
        text_google_2.setText(helpers.getTranslatedText("text_google"));
        button_forgot_password.setText(helpers.getTranslatedText("button_forgot_password"));
        sign_in_button.setText(helpers.getTranslatedText("sign_in_button"));
        or_continue_with.setText(helpers.getTranslatedText("or_continue_with"));
        text_signup_for_free.setText(helpers.getTranslatedText("text_signup_for_free"));
        already_have_account.setText(helpers.getTranslatedText("already_have_account"));
        // Reuses the "sign_in_button" key, so the panel-switch label and the submit caption always
        // read the same.
        text_sign_in.setText(helpers.getTranslatedText("sign_in_button"));
        or_continue_with_2.setText(helpers.getTranslatedText("or_continue_with"));
        sign_up_button.setText(helpers.getTranslatedText("sign_up"));

        // Each switch shows one panel and sets the other to GONE, which also frees its layout
        // space. After a tap, exactly one of the two panels is visible.
        button_for_sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_sign_in.setVisibility(View.VISIBLE);
                layout_sign_up.setVisibility(View.GONE);
            }
        });
        button_for_sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_sign_in.setVisibility(View.GONE);
                layout_sign_up.setVisibility(View.VISIBLE);
            }
        });

        sign_up_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userEmail = sign_up_email.getText().toString();
                String password = sign_up_password.getText().toString();
                // Each failing branch sets the translated error on the field that caused it and
                // moves focus there, so the user lands on the field to fix.
                if (userEmail.isEmpty()){
                    sign_up_email.setError(helpers.getTranslatedText("email_error"));
                    sign_up_email.requestFocus();
                } else if (!Helpers.isValidEmail(userEmail)) {
                    sign_up_email.setError(helpers.getTranslatedText("email_error_support"));
                    sign_up_email.requestFocus();
                } else if (password.isEmpty()) {
                    sign_up_password.setError(helpers.getTranslatedText("password_error"));
                    sign_up_password.requestFocus();
                } else if (password.length()<6){
                    sign_up_password.setError(helpers.getTranslatedText("password_lenth_error"));
                    sign_up_password.requestFocus();
                }else {
                    // Marked not cancelable, so a back press or an outside tap does not close the
                    // progress dialog.
                    PopupDialog popupDialog = PopupDialog.getInstance(LoginSignUpScreen.this);
                    popupDialog
                            .setStyle(Styles.PROGRESS)
                            .setCancelable(false)
                            .setProgressDialogTint(getColor(R.color.congratsTextColor))
                            .showDialog();
                    // Reads the device's ANDROID_ID from the secure settings provider through the
                    // content resolver.
                    String device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                }
            }
        });
        // Same validation chain and error keys as sign-up, but on the sign-in fields. The two
        // handlers hold separate copies of the rules, so a change to one needs the same change in
        // the other.
        sign_in_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userEmail = sign_in_email.getText().toString();
                String password = sign_in_password.getText().toString();
                if (userEmail.isEmpty()){
                    sign_in_email.setError(helpers.getTranslatedText("email_error"));
                    sign_in_email.requestFocus();
                } else if (!Helpers.isValidEmail(userEmail)) {
                    sign_in_email.setError(helpers.getTranslatedText("email_error_support"));
                    sign_in_email.requestFocus();
                } else if (password.isEmpty()) {
                    sign_in_password.setError(helpers.getTranslatedText("password_error"));
                    sign_in_password.requestFocus();
                } else if (password.length()<6){
                    sign_in_password.setError(helpers.getTranslatedText("password_lenth_error"));
                    sign_in_password.requestFocus();
                }else {
                    // Reached only after all four checks pass. It shows the same non-cancelable,
                    // tinted progress dialog as sign-up.
                    PopupDialog popupDialog = PopupDialog.getInstance(LoginSignUpScreen.this);
                    popupDialog
                            .setStyle(Styles.PROGRESS)
                            .setCancelable(false)
                            .setProgressDialogTint(getColor(R.color.congratsTextColor))
                            .showDialog();

                }

            }
        });

    }
}

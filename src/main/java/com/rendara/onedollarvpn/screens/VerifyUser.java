/*
 * Runs a four-box verification code screen. On creation it calls sendOTP, which shows a progress
 * dialog, clears the OTP field, checks connectivity and dismisses the dialog. Each code box moves
 * focus forward when it holds one character and back when it empties, so the user can type or
 * delete straight through the boxes. Submitting joins the four boxes in order and compares the
 * result with OTP, then shows a toast either way; a mismatch also reveals the resend link, which
 * calls sendOTP again. Logging out clears the login flag and the stored profile strings and opens
 * the login screen.
 */
package com.rendara.onedollarvpn.screens;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.rendara.onedollarvpn.R;
import com.rendara.onedollarvpn.helpers.Helpers;
import com.saadahmedsoft.popupdialog.PopupDialog;
import com.saadahmedsoft.popupdialog.Styles;

public class VerifyUser extends AppCompatActivity {
    Button button_logout, button_submit_code;
    TextView resend_code_verify, toolbar_text, sent_email_text;
    ImageView back;
    EditText codebox1, codebox2, codebox3, codebox4;
    /**
     * Holds the code that the entered digits are compared with; sendOTP sets it to an empty string
     * each time it runs.
     */
    String OTP = "";
    Helpers helpers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helpers = new Helpers(this);
        helpers.setTheme();
        setContentView(R.layout.activity_verify_user);
        button_logout = findViewById(R.id.button_logout);
        resend_code_verify = findViewById(R.id.resend_code_verify);
        button_submit_code = findViewById(R.id.button_submit_code_verify);
        sent_email_text = findViewById(R.id.sent_email_text);

        toolbar_text = findViewById(R.id.toolbar_text);
        toolbar_text.setText(helpers.getTranslatedText("verify_title"));
        back = findViewById(R.id.toolbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        resend_code_verify.setText(helpers.getTranslatedText("resend_code_verify"));
        button_submit_code.setText(helpers.getTranslatedText("button_submit_code_verify"));
        button_logout.setText(helpers.getTranslatedText("button_logout"));

        // sendOTP uses only the dialog, OTP and helpers, so it can run before the code boxes are
        // looked up.
        sendOTP();

        codebox1 = findViewById(R.id.codeBox11);
        codebox2 = findViewById(R.id.codeBox12);
        codebox3 = findViewById(R.id.codeBox13);
        codebox4 = findViewById(R.id.codeBox14);
        // The first box only moves focus forward once it holds one character; there is no earlier
        // box to fall back to when it empties.
        codebox1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length()==1){
                    codebox2.requestFocus();
                }
            }
        });
        codebox2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The middle boxes move forward at length one and back at length zero; a length
                // above one matches neither branch, so focus stays put.
                if(editable.length()==1){
                    codebox3.requestFocus();
                } else if (editable.length()==0) {
                    codebox1.requestFocus();
                }
            }
        });
        codebox3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length()==1){
                    codebox4.requestFocus();
                } else if (editable.length()==0) {
                    codebox2.requestFocus();
                }
            }
        });
        codebox4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The last box only steps back when it empties, since there is no later box to
                // move to.
                if (editable.length()==0) {
                    codebox3.requestFocus();
                }
            }
        });


        button_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets isLoggedIn to false and removes the four stored profile strings before
                // logging the event, showing a toast and opening the login screen.
                helpers.putBoolean("isLoggedIn", false);
                helpers.removeString("user_full_name");
                helpers.removeString("user_email");
                helpers.removeString("user_dob");
                helpers.removeString("user_gender");
                Helpers.LogRegister("Logged Out");
                Toast.makeText(VerifyUser.this, "Logged out successfully!", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(VerifyUser.this, LoginSignUpScreen.class));
            }
        });



        button_submit_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String digit1 = codebox1.getText().toString();
                String digit2 = codebox2.getText().toString();
                String digit3 = codebox3.getText().toString();
                String digit4 = codebox4.getText().toString();

                // Submitting with any box empty returns silently, with no error shown and no
                // dialog opened.
                if(digit1.isEmpty() || digit2.isEmpty() || digit3.isEmpty() || digit4.isEmpty()){
                    return;
                }
                PopupDialog popupDialog = PopupDialog.getInstance(VerifyUser.this);
                popupDialog.setStyle(Styles.PROGRESS).setCancelable(false).setProgressDialogTint(getColor(R.color.congratsTextColor)).showDialog();
                // The digits are joined in box order, so boxes holding 1, 2, 3 and 4 form "1234"
                // for the comparison.
                String code = digit1 + digit2 + digit3 + digit4;
                // The progress dialog is dismissed in both branches; a mismatch also makes the
                // resend link visible so that a new code can be requested.
                if(OTP.equals(code)) {
                    popupDialog.dismissDialog();
                    Toast.makeText(VerifyUser.this, "OTP Verified!", Toast.LENGTH_SHORT).show();
                }else {
                    popupDialog.dismissDialog();
                    resend_code_verify.setVisibility(View.VISIBLE);
                    Toast.makeText(VerifyUser.this, "Please enter correct OTP send to your email!", Toast.LENGTH_SHORT).show();
                }
            }
        });


        resend_code_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendOTP();
            }
        });

    }

    /**
     * The progress dialog is shown and dismissed within the same call, so it stays up only while
     * OTP is cleared and the connectivity check runs.
     */
    private void sendOTP() {
        PopupDialog popupDialog = PopupDialog.getInstance(this);
        popupDialog.setStyle(Styles.PROGRESS).setCancelable(false).setProgressDialogTint(getColor(R.color.congratsTextColor)).showDialog();
        OTP = "";
        helpers.isInternetConnected();
        popupDialog.dismissDialog();
    }

}

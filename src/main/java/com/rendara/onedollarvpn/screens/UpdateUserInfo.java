/*
 * Collects a user's full name, date of birth, email and gender on a form whose labels and hints
 * are all looked up through Helpers translation keys. The email field is prefilled from the stored
 * user_email value. The spinner writes its chosen item into the gender field, and tapping the date
 * label opens a picker that replaces the label text with the chosen date. On submit the name and
 * the date are checked in that order, stopping at the first failure, and only then is a
 * non-cancelable progress dialog shown.
 */
package com.rendara.onedollarvpn.screens;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.rendara.onedollarvpn.R;
import com.rendara.onedollarvpn.helpers.Helpers;
import com.saadahmedsoft.popupdialog.PopupDialog;
import com.saadahmedsoft.popupdialog.Styles;

import java.util.Calendar;

public class UpdateUserInfo extends AppCompatActivity {
    EditText et_full_name, et_email;
    ImageView back;
    TextView text_date_data, toolbar_text;
    Button btn_submit;

    /**
     * Starts as "Male" and is overwritten with the spinner's item text on each selection, so it
     * can end up holding a translated word or the blank first item.
     */
    private String gender = "Male";
    MaterialSpinner spinner;
    Helpers helpers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helpers = new Helpers(this);
        helpers.setTheme();
        setContentView(R.layout.activity_update_user_info);
        et_full_name = findViewById(R.id.et_full_name_data);
        text_date_data = findViewById(R.id.text_date_data);
        et_email = findViewById(R.id.et_email_data);
        spinner = findViewById(R.id.spinner_data);
        btn_submit = findViewById(R.id.btn_submit_data);

        et_full_name.setHint(helpers.getTranslatedText("your_full_name"));
        et_email.setHint(helpers.getTranslatedText("your_email"));

        TextView dob = findViewById(R.id.ud_dob);
        TextView full_name = findViewById(R.id.ud_text_full_name);
        TextView email = findViewById(R.id.ud_text_email);
        // This local TextView shadows the gender field inside onCreate, so the spinner listener
        // reaches the field through UpdateUserInfo.this.
        TextView gender = findViewById(R.id.ud_gender);
        dob.setText(helpers.getTranslatedText("ud_dob"));
        full_name.setText(helpers.getTranslatedText("text_full_name"));
        email.setText(helpers.getTranslatedText("text_email"));
        dob.setText(helpers.getTranslatedText("text_date_of_birth"));
        gender.setText(helpers.getTranslatedText("text_gender"));
        text_date_data.setText(helpers.getTranslatedText("text_pick_a_date"));
        btn_submit.setText(helpers.getTranslatedText("submit"));

        toolbar_text = findViewById(R.id.toolbar_text);
        toolbar_text.setText(helpers.getTranslatedText("update_info"));
        back = findViewById(R.id.toolbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // The first item is an empty string, so the spinner offers a blank entry ahead of the
        // translated male and female choices.
        spinner.setItems("", helpers.getTranslatedText("male"), helpers.getTranslatedText("female"));
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                UpdateUserInfo.this.gender = item;
            }
        });

        text_date_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });
        et_email.setText(helpers.getString("user_email"));

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String fullName = et_full_name.getText().toString();
                String date = text_date_data.getText().toString();
                spinner.getText().toString();
                Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                if (fullName.isEmpty()) {
                    et_full_name.setError(helpers.getTranslatedText("full_name_error"));
                    et_full_name.requestFocus();
                    return;
                }
                // The date counts as not picked while the label still contains the translated
                // placeholder; once the picker writes a numeric date, this check passes.
                if (date.contains(helpers.getTranslatedText("text_pick_a_date"))) {
                    text_date_data.setError(helpers.getTranslatedText("date_error"));
                    text_date_data.requestFocus();
                    return;
                }
                PopupDialog popupDialog = PopupDialog.getInstance(UpdateUserInfo.this);
                popupDialog.setStyle(Styles.PROGRESS).setCancelable(false).setProgressDialogTint(getColor(R.color.congratsTextColor)).showDialog();

            }
        });

    }

    /**
     * Opens a date picker preset to today's date from the device calendar; after onCreate, its
     * listener is the only code shown that changes the date label text.
     */
    public void showDatePicker() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this,
                (view, selectedYear, selectedMonth, selectedDay) -> {
                    // DatePickerDialog numbers months from zero, hence the +1; the parts are not
                    // zero-padded, so year Y, month index 2 and day 5 give "Y-3-5".
                    String date = selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay;
                    text_date_data.setText(date);
                },
                year, month, day);
        datePickerDialog.show();
    }
}

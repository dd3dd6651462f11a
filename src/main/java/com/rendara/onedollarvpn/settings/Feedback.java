/*
 * Collects a feedback report from four issue checkboxes and a free-text field, then sends it to a
 * remote API as a single GET request through Volley. On submit the form is validated, and the
 * description and selected issues are joined into one string. That string is URL-encoded and
 * appended as the msg query parameter. A non-cancelable progress dialog stays up until Volley's
 * success or error callback dismisses it and shows a translated toast.
 */
package com.rendara.onedollarvpn.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rendara.onedollarvpn.R;
import com.rendara.onedollarvpn.helpers.Helpers;
import com.saadahmedsoft.popupdialog.PopupDialog;
import com.saadahmedsoft.popupdialog.Styles;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Feedback extends AppCompatActivity {
    /**
     * Each checkbox carries a translated issue label, and its position from 1 to 4 becomes the
     * number prefix in the sent message.
     */
    CheckBox checkBox1,checkBox2,checkBox3,checkBox4;
    EditText message_feedback;
    Button submit_feedback;
    TextView toolbar_text;
    ImageView toolbar_back;
    Helpers helpers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helpers = new Helpers(Feedback.this);
        helpers.setTheme();
        setContentView(R.layout.activity_feedback);
        checkBox1 = findViewById(R.id.checkbox1);
        checkBox2 = findViewById(R.id.checkbox2);
        checkBox3 = findViewById(R.id.checkbox3);
        checkBox4 = findViewById(R.id.checkbox4);
        submit_feedback = findViewById(R.id.submit_feedback);
        message_feedback = findViewById(R.id.message_feedback);
        checkBox1.setText(helpers.getTranslatedText("could_not_connect"));
        checkBox2.setText(helpers.getTranslatedText("slow_speed"));
        checkBox3.setText(helpers.getTranslatedText("auto_disconnect"));
        checkBox4.setText(helpers.getTranslatedText("disturbed_by_ads"));
        TextView text_any_other_issue = findViewById(R.id.text_any_other_issue);
        text_any_other_issue.setText(helpers.getTranslatedText("text_any_other_issue"));
        // The translated prompt is the text field's hint; the field itself starts empty.
        message_feedback.setHint(helpers.getTranslatedText("describe_the_issue"));
        submit_feedback.setText(helpers.getTranslatedText("submit"));
        submit_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submission needs at least one checked box or a non-empty description.
                // Whitespace-only text counts as non-empty, because only isEmpty is tested.
                if (!checkBox1.isChecked() && !checkBox2.isChecked() &&
                        !checkBox3.isChecked() && !checkBox4.isChecked() &&
                        message_feedback.getText().toString().isEmpty()) {
                    Toast.makeText(Feedback.this, helpers.getTranslatedText("at_least_one_issue"), Toast.LENGTH_SHORT).show();
                } else {
                    // Each checked box adds its number and label. For example, the description
                    // "drops" with boxes 2 and 4 checked gives "Description - drops 2/ <label2> 4/
                    // <label4>".
                    String check1_msg = checkBox1.isChecked() ? " 1/ " + checkBox1.getText().toString() : "";
                    String check2_msg = checkBox2.isChecked() ? " 2/ " + checkBox2.getText().toString() : "";
                    String check3_msg = checkBox3.isChecked() ? " 3/ " + checkBox3.getText().toString() : "";
                    String check4_msg = checkBox4.isChecked() ? " 4/ " + checkBox4.getText().toString() : "";
                    String feedback = "Description - " + message_feedback.getText().toString() + check1_msg + check2_msg + check3_msg + check4_msg;
                    // Because setCancelable(false) stops the user from closing the spinner, both
                    // Volley callbacks must call dismissDialog.
                    PopupDialog popupDialog = PopupDialog.getInstance(Feedback.this);
                    popupDialog
                            .setStyle(Styles.PROGRESS)
                            .setCancelable(false)
                            .setProgressDialogTint(Feedback.this.getColor(R.color.congratsTextColor))
                            .showDialog();
                    // If encoding throws, the unencoded text is sent as is. UTF-8 is a charset
                    // every Java platform must support, so the catch is not expected to run.
                    String encodedMsg = feedback;
                    try{encodedMsg = URLEncoder.encode(feedback, "UTF-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}
                    // The message travels in the query string: URLEncoder turns spaces into '+'
                    // and other reserved characters into percent escapes.
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://api.app.example/admin/api?x=rateApp&api_key=YOUR_API_KEY&star=4&msg=" + encodedMsg + "&id=1",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // Any response Volley delivers as a string counts as success;
                                    // the body is not inspected.
                                    Toast.makeText(Feedback.this, helpers.getTranslatedText("thanks_for_feedback"), Toast.LENGTH_SHORT).show();
                                    popupDialog.dismissDialog();
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(Feedback.this, helpers.getTranslatedText("feedback_error1"), Toast.LENGTH_SHORT).show();
                            popupDialog.dismissDialog();
                        }
                    });
                    // Volley runs the request off the main thread and delivers its callbacks on
                    // the main thread, which is why the toasts and dialog calls in them are
                    // allowed.
                    RequestQueue queue = Volley.newRequestQueue(Feedback.this);
                    queue.add(stringRequest);
                }
            }
        });
        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_text = findViewById(R.id.toolbar_text);
        toolbar_text.setText(helpers.getTranslatedText("title_feedback"));
        // The back arrow closes the form without sending anything.
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

/*
 * Runs a screen where the user picks one social platform, enters a profile link, attaches up to
 * two gallery screenshots and submits them to earn premium. The four checkbox listeners write the
 * shared selection fields (selectedPlatform, selectedPlatformLink, selectedPlatformHelpLink),
 * which the follow, help and submit handlers read. Gallery results fill the proof_image1 and
 * proof_image2 fields, and the submit handler checks them before calling uploadBitmap. That method
 * first sends a multipart upload of the screenshots, and only after an "Uploaded" reply sends a
 * GET carrying the form values and the generated file names. A status of "200" from that second
 * call opens the dashboard and records that the user took part.
 */
package com.rendara.onedollarvpn.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rendara.onedollarvpn.R;
import com.rendara.onedollarvpn.helpers.Helpers;
import com.rendara.onedollarvpn.helpers.VolleyMultipartRequest;
import com.rendara.onedollarvpn.screens.DashboardScreen;
import com.saadahmedsoft.popupdialog.PopupDialog;
import com.saadahmedsoft.popupdialog.Styles;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareAndGetPremium extends AppCompatActivity {
    Helpers helpers;
    EditText profile_link;
    TextView toolbar_text;
    ImageView toolbar_back;

    String fileName1;
    String fileName2;
    LinearLayout from_gallery;

    CheckBox youtube_check;
    CheckBox instagram_check;
    Button button_task_submit;
    CheckBox facebook_check;
    CheckBox tiktok_check;
    Button click_here;

    TextView need_help_click_here;

    Bitmap proof_image1;
    Bitmap proof_image2;

    ImageView proof1;
    ImageView proof2;

    /**
     * Request code passed to startActivityForResult in openImagePicker; onActivityResult handles
     * only results carrying this same code.
     */
    int PICK_IMAGE_REQUEST = 1;

    String youtubeLink;
    String instagramLink;
    String facebookLink;
    String tiktokLink;

    String youtubeHelpLink;
    String instagramHelpLink;
    String facebookHelpLink;
    String tiktokHelpLink;

    String[] links;
    String[] helpLinks;

    /**
     * Index order here (facebook, youtube, instagram, tiktok) must match the order of links and
     * helpLinks built in onCreate, because each checkbox listener reads all three arrays at one
     * shared index.
     */
    String[] platforms = {"facebook", "youtube", "instagram", "tiktok"};
    /**
     * An empty string means no platform is chosen yet; the submit handler rejects the form while
     * it stays empty.
     */
    String selectedPlatform = "";
    String selectedPlatformLink = "";
    String selectedPlatformHelpLink = "";

    PopupDialog popupDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helpers = new Helpers(this);
        helpers.setTheme();

        setContentView(R.layout.activity_share_and_get_premium);

        profile_link = findViewById(R.id.profile_link);
        button_task_submit = findViewById(R.id.button_task_submit);
        need_help_click_here = findViewById(R.id.need_help_click_here);

        facebook_check = findViewById(R.id.facebook_check);
        youtube_check = findViewById(R.id.youtube_check);
        instagram_check = findViewById(R.id.instagram_check);
        tiktok_check = findViewById(R.id.tiktok_check);
        click_here = findViewById(R.id.click_here);
        TextView text_intro_one = findViewById(R.id.text_intro_one);
        TextView text_intro_two = findViewById(R.id.text_intro_two);
        TextView text_profile_link = findViewById(R.id.text_profile_link);
        TextView text_upload_screenshot_of_proof = findViewById(R.id.text_upload_screenshot_of_proof);
        TextView text_from_gallery = findViewById(R.id.text_from_gallery);

        text_intro_one.setText(helpers.getTranslatedText("text_intro_one"));
        text_intro_two.setText(helpers.getTranslatedText("text_intro_two"));
        click_here.setText(helpers.getTranslatedText("click_here_to_follow"));
        text_profile_link.setText(helpers.getTranslatedText("text_profile_link"));
        profile_link.setHint(helpers.getTranslatedText("profile_link_hint"));
        text_upload_screenshot_of_proof.setText(helpers.getTranslatedText("text_upload_screenshot_of_proof"));
        text_from_gallery.setHint(helpers.getTranslatedText("text_from_gallery"));
        button_task_submit.setHint(helpers.getTranslatedText("submit"));
        need_help_click_here.setHint(helpers.getTranslatedText("need_help_click_here"));

        //checks for platform visibility start
        if(helpers.getBoolean("isFacebook")){
            facebook_check.setVisibility(View.VISIBLE);
        }else{
            facebook_check.setVisibility(View.GONE);
        }

        if(helpers.getBoolean("isYoutube")){
            youtube_check.setVisibility(View.VISIBLE);
        }else{
            youtube_check.setVisibility(View.GONE);
        }

        if(helpers.getBoolean("isInstagram")){
            instagram_check.setVisibility(View.VISIBLE);
        }else{
            instagram_check.setVisibility(View.GONE);
        }

        if(helpers.getBoolean("isTiktok")){
            tiktok_check.setVisibility(View.VISIBLE);
        }else{
            tiktok_check.setVisibility(View.GONE);
        }
        //checks for platform visibility end

        //retrieve platform links start
        facebookLink = helpers.getString("facebookLink");
        youtubeLink = helpers.getString("youtubeLink");
        instagramLink = helpers.getString("instagramLink");
        tiktokLink = helpers.getString("tiktokLink");

        facebookHelpLink = helpers.getString("facebookHelpLink");
        youtubeHelpLink = helpers.getString("youtubeHelpLink");
        instagramHelpLink = helpers.getString("instagramHelpLink");
        tiktokHelpLink = helpers.getString("tiktokHelpLink");

        // Both arrays are built here, before any listener is attached, so the listeners always see
        // filled arrays when a box is checked.
        links = new String[]{facebookLink, youtubeLink, instagramLink, tiktokLink};
        helpLinks = new String[]{facebookHelpLink, youtubeHelpLink, instagramHelpLink, tiktokHelpLink};
        //retrieve platform links end

        //initially hide platform button until unless a link is selected and make it visible start
        if (selectedPlatform.isEmpty()){
            click_here.setVisibility(View.GONE);
        }
        //initially hide platform button until unless a link is selected and make it visible end

        click_here.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty link for the chosen platform gives a toast instead of starting a view
                // intent.
                if (!selectedPlatformLink.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(selectedPlatformLink));
                    startActivity(intent);
                } else {
                    Toast.makeText(ShareAndGetPremium.this, "Invalid URL", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Checking one box unchecks the other three, giving single-choice behaviour. Those
        // setChecked(false) calls fire the other listeners with isChecked false, and they do
        // nothing. Unchecking the current box also does nothing, so the last selection stays in
        // the fields and the follow button stays visible.
        facebook_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {
                    youtube_check.setChecked(false);
                    instagram_check.setChecked(false);
                    tiktok_check.setChecked(false);
                    click_here.setVisibility(View.VISIBLE);
                    selectedPlatformLink = links[0];
                    selectedPlatform = platforms[0];
                    selectedPlatformHelpLink = helpLinks[0];
                }
            }
        });

        youtube_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {
                    facebook_check.setChecked(false);
                    instagram_check.setChecked(false);
                    tiktok_check.setChecked(false);
                    click_here.setVisibility(View.VISIBLE);
                    selectedPlatformLink = links[1];
                    selectedPlatform = platforms[1];
                    selectedPlatformHelpLink = helpLinks[1];
                }
            }
        });

        instagram_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {
                    facebook_check.setChecked(false);
                    youtube_check.setChecked(false);
                    tiktok_check.setChecked(false);
                    click_here.setVisibility(View.VISIBLE);
                    selectedPlatformLink = links[2];
                    selectedPlatform = platforms[2];
                    selectedPlatformHelpLink = helpLinks[2];
                }
            }
        });

        tiktok_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {
                    facebook_check.setChecked(false);
                    youtube_check.setChecked(false);
                    instagram_check.setChecked(false);
                    selectedPlatform = platforms[3];
                    click_here.setVisibility(View.VISIBLE);
                    selectedPlatformLink = links[3];
                    selectedPlatformHelpLink = helpLinks[3];
                }
            }
        });

        need_help_click_here.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the follow button, but opens the help link of the chosen
                // platform.
                if (!selectedPlatformHelpLink.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(selectedPlatformHelpLink));
                    startActivity(intent);
                } else {
                    Toast.makeText(ShareAndGetPremium.this, "Invalid URL", Toast.LENGTH_SHORT).show();
                }
            }
        });

        button_task_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: platform, then profile link, then screenshots; only the
                // first failing check is reported.
                if (selectedPlatform.isEmpty()) {
                    Toast.makeText(ShareAndGetPremium.this, helpers.getTranslatedText("seelct_a_platform"), Toast.LENGTH_SHORT).show();
                } else if (profile_link.getText().toString().isEmpty()) {
                    profile_link.setError(helpers.getTranslatedText("enter_profile_link"));
                    profile_link.requestFocus();
                } else if (proof_image1 == null && proof_image2 == null) {
                    Toast.makeText(ShareAndGetPremium.this, helpers.getTranslatedText("screen_shot_error"), Toast.LENGTH_SHORT).show();
                } else {
                    String platform = selectedPlatform;
                    // The e-mail and full name come from stored preferences, not from this form.
                    String email = helpers.getString("user_email");
                    String name = helpers.getString("user_full_name");
                    String profileLink = profile_link.getText().toString();

                    uploadBitmap(proof_image1, proof_image2, platform, email, name, profileLink);
                }
            }
        });

        proof1 = findViewById(R.id.proof1);
        proof2 = findViewById(R.id.proof2);

        // Tapping a preview only warns when its slot is empty; it does not open the picker, which
        // is reached only through from_gallery.
        proof1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(proof_image1 == null) {
                    Toast.makeText(ShareAndGetPremium.this, helpers.getTranslatedText("no_photo_error"), Toast.LENGTH_SHORT).show();
                }
            }
        });

        proof2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(proof_image2 == null) {
                    Toast.makeText(ShareAndGetPremium.this, helpers.getTranslatedText("no_photo_error"), Toast.LENGTH_SHORT).show();
                }
            }
        });

        from_gallery = findViewById(R.id.from_gallery);

        from_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePicker();
            }
        });

        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_text = findViewById(R.id.toolbar_text);
        toolbar_text.setText(helpers.getTranslatedText("share_and_get_premium_title"));
        // The title text is set but made INVISIBLE, so it stays hidden while still taking its
        // place in the toolbar layout.
        toolbar_text.setVisibility(View.INVISIBLE);

        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void openImagePicker() {
        // ACTION_PICK on the external images collection lets the user choose one image; the result
        // arrives in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a different request code or a null intent is ignored without any
        // message.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null) {
            Uri selectedImageUri = data.getData();
            if (selectedImageUri != null) {
                try {
                    // The whole image is decoded at full size; an IOException while reading it
                    // shows the no-photo toast and leaves both slots unchanged.
                    Bitmap selectedImageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                    // The first successful pick fills slot 1 and every later pick goes to slot 2.
                    // A third pick therefore replaces the second screenshot, and slot 1 is never
                    // replaced while the activity lives.
                    if (proof_image1 == null) {
                        proof_image1 = selectedImageBitmap;
                        proof1.setImageBitmap(proof_image1);
                    } else {
                        proof_image2 = selectedImageBitmap;
                        proof2.setImageBitmap(proof_image2);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(ShareAndGetPremium.this, helpers.getTranslatedText("no_photo_error"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Called from getByteData for each screenshot. PNG is lossless, so Android ignores the quality
     * value of 80 and the output size depends only on the image.
     */
    public byte[] getFileDataFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    private void uploadBitmap(Bitmap bitmap1, Bitmap bitmap2, String platform, String email, String name, String profileLink) {
        // The progress dialog cannot be cancelled, so every path that ends the flow must dismiss
        // it: upload error, upload JSON error, a message without "Uploaded", and the second
        // request's success, JSON error or network error all do.
        popupDialog = PopupDialog.getInstance(this);
        popupDialog.setStyle(Styles.PROGRESS)
                .setCancelable(false)
                .setProgressDialogTint(getColor(R.color.congratsTextColor))
                .showDialog();

        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://uploads.example/admin/assets/Uploads/file_upload.php",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            // The upload reply must be JSON with a "message" field; if it is
                            // missing, getString throws and the catch closes the dialog without
                            // any toast.
                            JSONObject obj = new JSONObject(new String(response.data));
                            // The second request is sent only when the upload message contains
                            // "Uploaded"; otherwise the dialog closes. The toast below shows the
                            // server message in either case.
                            if (obj.getString("message").contains("Uploaded")) {

                                // Query values from the form are escaped with Uri.encode, while
                                // fileName1 and fileName2 are appended as they stand; they hold
                                // only digits, an underscore and ".png", as set in getByteData.
                                String url = "https://api.example/admin/api?x=submitEventInfo&api_key=YOUR_API_KEY&platform=" + Uri.encode(platform) + "&email=" + Uri.encode(email) + "&name=" + Uri.encode(name) + "&profile_link=" + Uri.encode(profileLink) + "&image_link1="+fileName1+"&image_link2="+fileName2;

                                // creating url before calling
                                StringRequest submitRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject obj1 = new JSONObject(response);
                                            // The status is compared as the string "200". On a
                                            // match the dashboard opens, this activity finishes,
                                            // and the participation flag is saved; any other
                                            // status only shows the server message.
                                            if (obj1.getString("status").equals("200")) {
                                                startActivity(new Intent(ShareAndGetPremium.this, DashboardScreen.class));
                                                finish();
                                                helpers.putBoolean("isEventParticipated", true);
                                            }
                                            // Shown for every parsed reply, whatever its status.
                                            Toast.makeText(ShareAndGetPremium.this, "" + obj1.getString("message"), Toast.LENGTH_SHORT).show();
                                            popupDialog.dismissDialog();
                                        } catch(JSONException e){
                                            e.printStackTrace();
                                            popupDialog.dismissDialog();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        popupDialog.dismissDialog();
                                    }
                                });
                                // Each call builds its own request queue, using the activity as
                                // its context.
                                Volley.newRequestQueue(ShareAndGetPremium.this).add(submitRequest);
                            } else {
                                popupDialog.dismissDialog();
                            }
                            // For an "Uploaded" reply this toast appears as soon as the second
                            // request is queued, before its reply arrives.
                            Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            popupDialog.dismissDialog();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley errors often have no message; the log line prefixes "" so a null
                        // message is written as the text "null".
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        Log.e("GotError", "" + error.getMessage());
                        popupDialog.dismissDialog();
                    }
                }) {
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();

                // The timestamp names are stored in fileName1 and fileName2 as well as sent as
                // part names, because the follow-up request built in onResponse reads them. Volley
                // calls getByteData while building the body, so both are set before any response
                // arrives. For a timestamp of 1000 the names are "1000_1.png" and "1000_2.png".
                // fileName2 is set even when no second image is sent.
                long timestamp = System.currentTimeMillis();
                fileName1 = timestamp+"_1.png";
                fileName2 = timestamp+"_2.png";
                // Part names are "image1" and "image2", and each part's file name matches what is
                // stored in fileName1 and fileName2.
                params.put("image1", new DataPart(timestamp+"_1.png", getFileDataFromBitmap(bitmap1)));
                // only one screenshot may have been picked
                if (bitmap2 != null) {
                    params.put("image2", new DataPart(timestamp+"_2.png", getFileDataFromBitmap(bitmap2)));
                }
                return params;
            }
        };
        // adding the request to request queue
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(volleyMultipartRequest);
    }
}

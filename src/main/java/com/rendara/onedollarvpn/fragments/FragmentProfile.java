/*
 * Shows and edits the user's profile, which covers the name, email, birth date and gender read
 * from stored strings, plus a profile picture. onCreateView fills the labels with translated text,
 * loads the saved values and wires the buttons. The picture bottom sheet leads to one of two
 * paths. The gallery path sends the result to onActivityResult, which decodes the image, shows it
 * and stores it as Base64 PNG under "server_icon". The camera path writes into a temp file from
 * createImageFile through a FileProvider URI. The save button checks the fields in a fixed order,
 * and the premium banner is shown only to users who are not flagged premium.
 */
package com.rendara.onedollarvpn.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.rendara.onedollarvpn.R;
import com.rendara.onedollarvpn.helpers.Helpers;
import com.rendara.onedollarvpn.screens.ForgotPassword;
import com.rendara.onedollarvpn.screens.PremiumActivity;
import com.saadahmedsoft.popupdialog.PopupDialog;
import com.saadahmedsoft.popupdialog.Styles;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FragmentProfile extends Fragment {
    Button btn_submit;
    Helpers helpers;
    EditText et_email, et_full_name;
    CircleImageView profile_image_profile;
    TextView profile_full_name, profile_email, text_date, forgot_password_p;
    LinearLayout profile_get_premium_today;
    /**
     * Request code given to startActivityForResult for the gallery picker and compared in
     * onActivityResult.
     */
    int PICK_IMAGE_REQUEST = 1;
    /**
     * Absolute path of the last temp image file made for the camera; it is set only when file
     * creation succeeds.
     */
    private String currentPhotoPath;
    int CAMERA_REQUEST_CODE = 1;
    /**
     * Set by the spinner listener to the chosen item; holds "Male" until a selection is made.
     */
    private String gender = "Male";
    MaterialSpinner spinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        helpers = new Helpers(getContext());
        helpers.setTheme();
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        spinner = view.findViewById(R.id.spinner);
        text_date = view.findViewById(R.id.text_date);
        forgot_password_p = view.findViewById(R.id.forgot_password_p);
        profile_get_premium_today = view.findViewById(R.id.profile_get_premium_today);
        et_full_name = view.findViewById(R.id.et_full_name);
        et_email = view.findViewById(R.id.et_email);
        btn_submit = view.findViewById(R.id.btn_submit);
        profile_image_profile = view.findViewById(R.id.profile_image_profile);
        profile_full_name = view.findViewById(R.id.profile_full_name);
        profile_email = view.findViewById(R.id.show_email);

        TextView textFullName = view.findViewById(R.id.text_full_name);
        TextView textEmail = view.findViewById(R.id.text_email);
        TextView date_of_birth_text = view.findViewById(R.id.date_of_birth_text);
        TextView text_gender = view.findViewById(R.id.text_gender);

        textFullName.setText(helpers.getTranslatedText("text_full_name"));
        textEmail.setText(helpers.getTranslatedText("text_email"));
        date_of_birth_text.setText(helpers.getTranslatedText("text_date_of_birth"));
        text_gender.setText(helpers.getTranslatedText("text_gender"));
        text_date.setText(helpers.getTranslatedText("text_pick_a_date"));
        forgot_password_p.setText(helpers.getTranslatedText("forgot_password_question"));
        btn_submit.setText(helpers.getTranslatedText("save"));

        TextView profile_text = view.findViewById(R.id.profile_text);
        TextView text_get_premium_today = view.findViewById(R.id.text_get_premium_today);
        TextView text_get_premium_description = view.findViewById(R.id.text_get_premium_description);

        profile_text.setText(helpers.getTranslatedText("text_profile"));
        text_get_premium_today.setText(helpers.getTranslatedText("text_get_premium_today"));
        text_get_premium_description.setText(helpers.getTranslatedText("text_get_premium_description"));

        et_full_name.setHint(helpers.getTranslatedText("your_full_name"));
        et_email.setHint(helpers.getTranslatedText("your_email"));
        profile_full_name.setText(helpers.getString("user_full_name"));
        profile_email.setText(helpers.getString("user_email"));
        et_full_name.setText(helpers.getString("user_full_name"));
        et_email.setText(helpers.getString("user_email"));

        forgot_password_p.setOnClickListener((v)->{
            Intent passwordIntent=new Intent(getContext(), ForgotPassword.class);
            startActivity(passwordIntent);
        });


        // The leading empty item stands for no gender chosen, which the save handler rejects as
        // empty; the other two items are translated labels.
        spinner.setItems("",helpers.getTranslatedText("male"), helpers.getTranslatedText("female"));
        // Shows the stored gender as the spinner's current text.
        spinner.setText(helpers.getString("user_gender"));
        spinner.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<String>) (view1, position, id, item) -> {
            gender = item;
        });

        // The "pick a date" placeholder set above stays unless a non-empty birth date is stored.
        if (!helpers.getString("user_dob").equals("")){
            text_date.setText(helpers.getString("user_dob"));
        }

        // Premium users get no upgrade banner; the click listener below is still attached, but a
        // GONE view can't be tapped.
        if (helpers.getBoolean("isPremium")) {
            profile_get_premium_today.setVisibility(View.GONE);
        } else {
            profile_get_premium_today.setVisibility(View.VISIBLE);
        }
        profile_get_premium_today.setOnClickListener(view12 -> {
            Intent premium = new Intent(getActivity(), PremiumActivity.class);
            startActivity(premium);
        });

        text_date.setOnClickListener(view13 -> {
            showDatePicker();
        });

        profile_image_profile.setOnClickListener(view14 -> {
            bottomSheetOpenPicture();
        });

        btn_submit.setOnClickListener(view15 -> {
            String fullName = et_full_name.getText().toString();
            String dob = text_date.getText().toString();
            String gender = spinner.getText().toString();
            @SuppressLint("HardwareIds") String androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            // The checks run in order and stop at the first failure: an empty name, then a date
            // text that still contains the placeholder, then an empty gender from the spinner's
            // first item.
            if (fullName.isEmpty()) {
                et_full_name.setError(helpers.getTranslatedText("full_name_error"));
                et_full_name.requestFocus();
            } else if (dob.contains(helpers.getTranslatedText("text_pick_a_date"))) {
                text_date.setError(helpers.getTranslatedText("date_error"));
                text_date.requestFocus();
            } else if (gender.isEmpty()) {
                Toast.makeText(getContext(), helpers.getTranslatedText("gender_error"), Toast.LENGTH_SHORT).show();
            } else {
                PopupDialog.getInstance(getContext())
                        .setStyle(Styles.PROGRESS)
                        .setCancelable(false)
                        .setProgressDialogTint(getContext().getColor(R.color.congratsTextColor))
                        .showDialog();

            }
        });
        return view;
    }

    public void showDatePicker() {
        // The picker opens on today's date from the default calendar.
        final Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (view1, year1, month1, dayOfMonth) -> {
            // DatePickerDialog passes a zero-based month, so 1 is added, and no value is
            // zero-padded; for example, month index 2 and day 5 end in "-3-5".
            String selectedDate = year1 + "-" + (month1 + 1) + "-" + dayOfMonth;
            text_date.setText(selectedDate);
        }, year, month, day);
        datePickerDialog.show();
    }

    private void bottomSheetOpenPicture() {
        BottomSheetDialog bottomSheetFilePick = new BottomSheetDialog(getContext());
        bottomSheetFilePick.setContentView(R.layout.bottom_sheet_file_pick);

        FrameLayout fromGallery = bottomSheetFilePick.findViewById(R.id.from_gallery);
        FrameLayout fromCamera = bottomSheetFilePick.findViewById(R.id.from_camera);

        // Neither choice dismisses the sheet, so it stays open behind the picker or camera.
        fromGallery.setOnClickListener(view -> openImagePicker());
        fromCamera.setOnClickListener(view -> openCamera());
        bottomSheetFilePick.show();
    }

    private void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result is handled only when it is OK, carries request code PICK_IMAGE_REQUEST and has
        // a non-null intent; a cancelled pick leaves the current picture unchanged.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            if (imageUri != null) {
                try {
                    // If decoding throws IOException, the catch below only prints the trace, so
                    // neither the image view nor the stored string changes.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
                    profile_image_profile.setImageBitmap(bitmap);

                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();

                    // Base64.DEFAULT inserts line breaks into the encoded text, and the text is
                    // stored with them.
                    String encodedBytes = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    helpers.putString("server_icon", encodedBytes);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void openCamera() {
        // Without a camera feature, the user only gets a translated toast.
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // resolveActivity returns null when no app can take the picture, and then nothing
            // happens.
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                File photoFile = createImageFile();
                // createImageFile returns null when the temp file can't be made, and the camera is
                // not launched in that case.
                if (photoFile != null) {
                    // The authority string must match a FileProvider declared for the app, or
                    // getUriForFile throws IllegalArgumentException.
                    Uri photoURI = FileProvider.getUriForFile(getContext(), "com.rendara.onedollarvpn.fileprovider", photoFile);
                    // EXTRA_OUTPUT makes the camera app write the full-size picture to this URI.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE);
                }
            }
        } else {
            Toast.makeText(getContext(), helpers.getTranslatedText("camera_not_available_error"), Toast.LENGTH_SHORT).show();
        }
    }

    private File createImageFile() {
        // The timestamp has one-second resolution and gives a prefix such as
        // JPEG_<yyyyMMdd_HHmmss>_.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            // createTempFile inserts random characters between the prefix and the .jpg suffix, so
            // two calls in the same second still get distinct files; storageDir is the app's own
            // external Pictures folder.
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
            currentPhotoPath = image.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }
}

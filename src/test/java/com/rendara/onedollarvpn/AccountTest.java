/*
 * Robolectric tests that drive the account screens through their views. They cover sign-in and
 * sign-up form switching and field checks, the forgot-password form, code entry and logout on
 * VerifyUser, validation and date picking on UpdateUserInfo and FragmentProfile, and the profile
 * picture's gallery and camera paths. Where a screen reads stored values, the tests put them
 * through Helpers before creating it, then assert on errors, toasts, dialogs and started intents.
 * Each field is fixed before the next click, which pins the order in which the screens validate.
 */
package com.rendara.onedollarvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.rendara.onedollarvpn.fragments.FragmentProfile;
import com.rendara.onedollarvpn.helpers.Helpers;
import com.rendara.onedollarvpn.screens.ForgotPassword;
import com.rendara.onedollarvpn.screens.LoginSignUpScreen;
import com.rendara.onedollarvpn.screens.PremiumActivity;
import com.rendara.onedollarvpn.screens.UpdateUserInfo;
import com.rendara.onedollarvpn.screens.VerifyUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    Helpers helpers;

    @Before
    public void setUp() {
        TestApp.setUp();
        TestApp.launch();
        helpers = TestApp.helpers();
    }

    /**
     * Returns the field's error as a String, or null when none is set, so assertEquals compares
     * plain text.
     */
    static String error(TextView field) {
        return field.getError() == null ? null : field.getError().toString();
    }

    /**
     * This is true only when the latest dialog is still showing and has a ProgressBar somewhere in
     * its view tree. A dismissed dialog or one without a progress bar gives false.
     */
    static boolean progressShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && TestApp.find(dialog.getWindow().getDecorView(), view -> view instanceof ProgressBar) != null;
    }

    @Test
    public void signInChecksEachFieldInOrderAndTheFormsToggle() {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist before any click.
        LoginSignUpScreen screen = Robolectric.buildActivity(LoginSignUpScreen.class).setup().get();
        screen.findViewById(R.id.button_for_sign_up).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_sign_up).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_sign_in).getVisibility());
        screen.findViewById(R.id.button_for_sign_in).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_sign_in).getVisibility());

        EditText email = screen.findViewById(R.id.sign_in_email);
        EditText password = screen.findViewById(R.id.sign_in_password);
        Button signIn = screen.findViewById(R.id.sign_in_button);
        // Each click stops at the first failing check, in this order: empty email, unsupported
        // provider, empty password, then a password under 6 characters. "abcdef", at exactly 6
        // characters, passes.
        signIn.performClick();
        assertEquals("Please enter a valid email.", error(email));
        email.setText("ana@unknown.example");
        signIn.performClick();
        assertEquals("This email provider is not supported.", error(email));
        email.setText("ana@gmail.com");
        signIn.performClick();
        assertEquals("Please enter your password.", error(password));
        password.setText("abc");
        signIn.performClick();
        assertEquals("Password must be at least 6 characters.", error(password));
        password.setText("abcdef");
        signIn.performClick();
        // Once every check passes, the progress popup is shown.
        assertTrue(progressShown());
    }

    @Test
    public void forgotPasswordChecksTheEmailLikeSignIn() {
        LoginSignUpScreen signIn = Robolectric.buildActivity(LoginSignUpScreen.class).setup().get();
        signIn.findViewById(R.id.button_forgot_password).performClick();
        ForgotPassword screen = TestApp.opened(signIn, ForgotPassword.class);
        // The toolbar title is the translation of button_forgot_password.
        assertEquals("Reset password", ((TextView) screen.findViewById(R.id.toolbar_text)).getText().toString());
        EditText email = screen.findViewById(R.id.forgot_password_email);
        View submit = screen.findViewById(R.id.button_submit_email);
        submit.performClick();
        assertEquals("Please enter a valid email.", error(email));
        email.setText("ana@unknown.example");
        submit.performClick();
        assertEquals("This email provider is not supported.", error(email));
        email.setText("ana@yahoo.com");
        submit.performClick();
        // An address at yahoo.com passes both checks.
        assertTrue(progressShown());
        screen.findViewById(R.id.toolbar_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void verifyUserMovesFocusRejectsAWrongCodeAndLogsOut() {
        // These values are stored first so the logout step can show that they are cleared to
        // empty.
        helpers.putString("user_email", "ana@gmail.com");
        helpers.putString("user_full_name", "Ana Diaz");
        VerifyUser screen = Robolectric.buildActivity(VerifyUser.class).setup().get();
        assertFalse(progressShown());
        EditText[] boxes = {screen.findViewById(R.id.codeBox11), screen.findViewById(R.id.codeBox12),
                screen.findViewById(R.id.codeBox13), screen.findViewById(R.id.codeBox14)};
        // Typing a digit moves focus to the next box. For the last box, Math.min keeps the
        // expected index at 3, so focus stays there. Clearing box 3 afterwards moves focus back to
        // box 2.
        for (int i = 0; i < 4; i++) {
            boxes[i].setText("" + (i + 1));
            assertTrue(boxes[Math.min(i + 1, 3)].hasFocus());
        }
        boxes[3].setText("");
        assertTrue(boxes[2].hasFocus());
        boxes[3].setText("4");
        // The code 1234 is rejected: the resend link becomes visible and a toast reports the wrong
        // code.
        screen.findViewById(R.id.button_submit_code_verify).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.resend_code_verify).getVisibility());
        assertEquals("Please enter correct OTP send to your email!", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.button_logout).performClick();
        // Logout empties both stored values and opens LoginSignUpScreen.
        assertEquals("", helpers.getString("user_email"));
        assertEquals("", helpers.getString("user_full_name"));
        TestApp.opened(screen, LoginSignUpScreen.class);
    }

    @Test
    public void updateUserInfoShowsTheEmailChecksInOrderAndPicksADate() {
        helpers.putString("user_email", "ana@gmail.com");
        UpdateUserInfo screen = Robolectric.buildActivity(UpdateUserInfo.class).setup().get();
        assertEquals("ana@gmail.com", ((TextView) screen.findViewById(R.id.et_email_data)).getText().toString());
        EditText name = screen.findViewById(R.id.et_full_name_data);
        TextView date = screen.findViewById(R.id.text_date_data);
        View submit = screen.findViewById(R.id.btn_submit_data);
        submit.performClick();
        assertEquals("Please enter your full name.", error(name));
        name.setText("Ana Diaz");
        submit.performClick();
        assertEquals("Please pick a valid date.", error(date));
        date.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 2 means March. The field therefore shows 1990-3-5, with
        // no zero padding.
        picker.updateDate(1990, 2, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> true);
        assertEquals("1990-3-5", date.getText().toString());
        submit.performClick();
        assertTrue(progressShown());
    }

    @Test
    public void profileShowsStoredValuesChecksInOrderAndLinksPremiumAndPassword() {
        helpers.putString("user_email", "ana@gmail.com");
        helpers.putString("user_full_name", "Ana Diaz");
        // A plain host activity tests the fragment on its own. commitNow attaches it
        // synchronously, before the view lookups that follow.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentProfile()).commitNow();
        assertEquals("Ana Diaz", ((TextView) host.findViewById(R.id.profile_full_name)).getText().toString());
        assertEquals("ana@gmail.com", ((TextView) host.findViewById(R.id.show_email)).getText().toString());

        EditText name = host.findViewById(R.id.et_full_name);
        TextView date = host.findViewById(R.id.text_date);
        View save = host.findViewById(R.id.btn_submit);
        // The checks run in order: name first, then date, then gender.
        name.setText("");
        save.performClick();
        assertEquals("Please enter your full name.", error(name));
        name.setText("Ana Diaz");
        save.performClick();
        assertEquals("Please pick a valid date.", error(date));
        date.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Confirming without changing anything accepts the picker's default date, and that date
        // passes the date check.
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> true);
        MaterialSpinner gender = host.findViewById(R.id.spinner);
        // Index 0 is rejected with a toast rather than a field error; index 1 passes.
        gender.setSelectedIndex(0);
        save.performClick();
        assertEquals("Please select your gender.", ShadowToast.getTextOfLatestToast());
        gender.setSelectedIndex(1);
        save.performClick();
        assertTrue(progressShown());

        host.findViewById(R.id.profile_get_premium_today).performClick();
        // getNextStartedActivity returns started intents in order. The final null shows that the
        // two clicks started nothing else.
        assertEquals(PremiumActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.forgot_password_p).performClick();
        assertEquals(ForgotPassword.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void profilePictureComesFromTheGalleryOrTheCamera() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentProfile()).commitNow();
        ImageView picture = host.findViewById(R.id.profile_image_profile);
        // Clicking the picture opens a chooser dialog, and its gallery option sends ACTION_PICK.
        picture.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.from_gallery).performClick();
        Intent pick = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // A real 4x4 PNG is registered under the content URI, so the fragment has an image it can
        // decode from the returned result.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(host.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);
        // The picked image is also stored under server_icon.
        assertFalse(helpers.getString("server_icon").isEmpty());

        // The camera path needs both the camera feature and an activity that resolves
        // ACTION_IMAGE_CAPTURE.
        shadowOf(host.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Capture";
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        picture.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.from_camera).performClick();
        Intent capture = shadowOf(host).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture output must be a URI under the app's FileProvider authority.
        assertTrue(output.toString().startsWith("content://com.rendara.onedollarvpn.fileprovider/"));
    }
}

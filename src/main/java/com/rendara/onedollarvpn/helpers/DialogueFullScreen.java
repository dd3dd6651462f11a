/*
 * Shows a full-screen premium offer as a dialog fragment. display() creates an instance and shows
 * it under TAG. onCreate picks a no-title full-screen theme before any view exists. onCreateView
 * then applies the app theme through Helpers, inflates the popup layout and fills its texts from
 * translations. The button opens PremiumActivity and then closes the dialog, while the dismiss
 * icon only closes it.
 */
package com.rendara.onedollarvpn.helpers;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.rendara.onedollarvpn.R;
import com.rendara.onedollarvpn.screens.PremiumActivity;

/**
 * Full-screen premium offer that the dashboard shows to users without premium.
 */
public class DialogueFullScreen extends DialogFragment {
    public static final String TAG = "full_screen_dialog";

    /**
     * Returns the shown instance, so a caller can dismiss it later or find it again in the
     * fragment manager by TAG.
     */
    public static DialogueFullScreen display(FragmentManager fragmentManager) {
        DialogueFullScreen dialogue = new DialogueFullScreen();
        dialogue.show(fragmentManager, TAG);
        return dialogue;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, and onCreate runs before that,
        // so the full-screen theme must be chosen here rather than in onCreateView.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Helpers helpers = new Helpers(getContext());
        helpers.setTheme();
        View view = inflater.inflate(R.layout.fragment_popup, container, false);
        TextView title = view.findViewById(R.id.title);
        TextView subscriptionUntil = view.findViewById(R.id.txt_popup_subscription_until);
        Button getPremiumNow = view.findViewById(R.id.get_premium_now);
        ImageView dismiss = view.findViewById(R.id.dismiss);
        title.setText(helpers.getTranslatedText("get_premium"));
        subscriptionUntil.setText(helpers.getTranslatedText("txt_popup_subscription_until"));
        getPremiumNow.setText(helpers.getTranslatedText("get_premium_now"));
        getPremiumNow.setOnClickListener(v -> {
            // PremiumActivity is started while the fragment is still attached to its host, since
            // startActivity needs that host; only then is the dialog dismissed.
            startActivity(new Intent(getContext(), PremiumActivity.class));
            dismiss();
        });
        dismiss.setOnClickListener(v -> dismiss());
        return view;
    }
}

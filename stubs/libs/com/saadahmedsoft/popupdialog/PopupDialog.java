// Stand-in for the com.saadahmedsoft popup-dialog library: only the members this app calls.
package com.saadahmedsoft.popupdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.saadahmedsoft.popupdialog.listener.OnDialogButtonClickListener;

/** Builds and shows a small programmatic dialog in one of three styles. */
public class PopupDialog {

    private final Context context;
    private Styles style = Styles.PROGRESS;
    private String heading = "";
    private String description = "";
    private String dismissButtonText = "Dismiss";
    private String positiveButtonText = "Yes";
    private String negativeButtonText = "No";
    private boolean cancelable = true;
    private int backgroundRes;
    private int progressTint = 0xFF2196F3;
    private Dialog dialog;

    private PopupDialog(Context context) {
        this.context = context;
    }

    public static PopupDialog getInstance(Context context) {
        return new PopupDialog(context);
    }

    public PopupDialog setStyle(Styles style) {
        this.style = style;
        return this;
    }

    public PopupDialog setHeading(String heading) {
        this.heading = heading;
        return this;
    }

    public PopupDialog setDescription(String description) {
        this.description = description;
        return this;
    }

    public PopupDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public PopupDialog setDismissButtonText(String text) {
        this.dismissButtonText = text;
        return this;
    }

    public PopupDialog setDialogBackground(int drawableRes) {
        this.backgroundRes = drawableRes;
        return this;
    }

    public PopupDialog setPositiveButtonText(String text) {
        this.positiveButtonText = text;
        return this;
    }

    public PopupDialog setNegativeButtonText(String text) {
        this.negativeButtonText = text;
        return this;
    }

    public PopupDialog setProgressDialogTint(int color) {
        this.progressTint = color;
        return this;
    }

    public void showDialog() {
        showDialog(null);
    }

    public void showDialog(OnDialogButtonClickListener listener) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Without a listener the default bodies simply dismiss the dialog.
        OnDialogButtonClickListener callbacks =
                listener != null ? listener : new OnDialogButtonClickListener() { };
        final Dialog shown = new Dialog(context);
        dialog = shown;
        shown.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shown.setCancelable(cancelable);
        shown.setCanceledOnTouchOutside(cancelable);
        Drawable background = backgroundRes != 0 ? context.getDrawable(backgroundRes) : null;

        if (style == Styles.PROGRESS) {
            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(progressTint));
            progressBar.setPadding(dp(24), dp(24), dp(24), dp(24));
            shown.setContentView(progressBar);
            shown.getWindow().setBackgroundDrawable(
                    background != null ? background : new ColorDrawable(Color.TRANSPARENT));
            shown.show();
            return;
        }

        if (background == null) {
            background = rounded(Color.WHITE);
        }
        int textColor = 0xFF212121;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(24), dp(24), dp(24), dp(16));
        content.addView(text(heading, 20, textColor, true));
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descParams.topMargin = dp(8);
        content.addView(text(description, 15, textColor, false), descParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (style == Styles.FAILED) {
            buttons.addView(button(dismissButtonText, 0xFFE53935,
                    v -> callbacks.onDismissClicked(shown)), buttonParams(0));
        } else {
            buttons.addView(button(negativeButtonText, 0xFF757575,
                    v -> callbacks.onNegativeClicked(shown)), buttonParams(0));
            buttons.addView(button(positiveButtonText, 0xFF007AFF,
                    v -> callbacks.onPositiveClicked(shown)), buttonParams(dp(12)));
        }
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = dp(20);
        content.addView(buttons, buttonsParams);

        shown.setContentView(content);
        Window window = shown.getWindow();
        window.setBackgroundDrawable(background);
        shown.show();
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private TextView text(String value, int sizeSp, int color, boolean bold) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }

    private TextView button(String label, int color, View.OnClickListener onClick) {
        TextView view = text(label, 16, Color.WHITE, true);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(dp(10));
        view.setBackground(shape);
        view.setPadding(dp(12), dp(10), dp(12), dp(10));
        view.setClickable(true);
        view.setOnClickListener(onClick);
        return view;
    }

    private LinearLayout.LayoutParams buttonParams(int startMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        params.setMarginStart(startMargin);
        return params;
    }

    private Drawable rounded(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(dp(16));
        return shape;
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}

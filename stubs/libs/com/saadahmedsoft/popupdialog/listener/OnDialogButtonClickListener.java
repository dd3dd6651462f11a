// Stand-in for the com.saadahmedsoft popup-dialog library: only the members this app calls.
package com.saadahmedsoft.popupdialog.listener;

import android.app.Dialog;

/** Button callbacks of a PopupDialog; each default body dismisses the dialog. */
public abstract class OnDialogButtonClickListener {

    public void onDismissClicked(Dialog dialog) {
        dialog.dismiss();
    }

    public void onPositiveClicked(Dialog dialog) {
        dialog.dismiss();
    }

    public void onNegativeClicked(Dialog dialog) {
        dialog.dismiss();
    }
}

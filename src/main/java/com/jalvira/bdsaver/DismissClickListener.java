package com.jalvira.bdsaver;

import android.content.DialogInterface;

/**
 * The button of ResultDialogTask's failure dialog: closes the dialog.
 */
class DismissClickListener implements DialogInterface.OnClickListener {

    DismissClickListener(ResultDialogTask task) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

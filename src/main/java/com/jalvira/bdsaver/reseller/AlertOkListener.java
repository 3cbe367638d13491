package com.jalvira.bdsaver.reseller;

import android.content.DialogInterface;

/**
 * OK on a page's JavaScript alert: the alert was already confirmed, so it only closes the dialog.
 */
class AlertOkListener implements DialogInterface.OnClickListener {

    AlertOkListener(JsDialogChromeClient client) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

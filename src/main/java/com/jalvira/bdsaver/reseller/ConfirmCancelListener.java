package com.jalvira.bdsaver.reseller;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * Cancel on a page's JavaScript confirm: the page's confirm() returns false.
 */
class ConfirmCancelListener implements DialogInterface.OnClickListener {

    final JsResult result;

    ConfirmCancelListener(JsDialogChromeClient client, JsResult result) {
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }
}

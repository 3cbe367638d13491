package com.jalvira.bdsaver.reseller;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * OK on a page's JavaScript confirm: the page's confirm() returns true.
 */
class ConfirmOkListener implements DialogInterface.OnClickListener {

    final JsResult result;

    ConfirmOkListener(JsDialogChromeClient client, JsResult result) {
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}

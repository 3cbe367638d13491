package com.jalvira.bdsaver.reseller;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.widget.EditText;

/**
 * OK on a page's JavaScript prompt: the page's prompt() returns the text typed in the dialog's
 * input field, or null when the dialog holds no input field.
 */
class PromptOkListener implements DialogInterface.OnClickListener {

    final JsPromptResult result;

    PromptOkListener(JsDialogChromeClient client, JsPromptResult result) {
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EditText input = findInput(((Dialog) dialog).getWindow().getDecorView());
        if (input == null) {
            result.confirm();
        } else {
            result.confirm(input.getText().toString());
        }
    }

    static EditText findInput(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText input = findInput(group.getChildAt(i));
                if (input != null) {
                    return input;
                }
            }
        }
        return null;
    }
}

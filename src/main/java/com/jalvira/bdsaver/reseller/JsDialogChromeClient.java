package com.jalvira.bdsaver.reseller;

import android.app.AlertDialog;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import util.helper;

class JsDialogChromeClient extends WebChromeClient {
  final Main2Activity hostActivity;

  JsDialogChromeClient(Main2Activity main2Activity) {
    super();

    this.hostActivity = main2Activity;
  }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        // The result is confirmed at once, not when OK is tapped, so the page's script resumes
        // while the dialog is still showing.
        new AlertDialog.Builder(webView.getContext()).setTitle(helper.protect("036140173186173175177187188173186104140173190177171173")).setMessage(message).setPositiveButton(helper.protect("013106102"), new AlertOkListener(this)).create().show();
        jsResult.confirm();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
        // jsResult is settled only by the OK or Cancel listener, so the script waits until the
        // user picks one.
        new AlertDialog.Builder(webView.getContext()).setTitle(helper.protect("036140173186173175177187188173186104140173190177171173")).setMessage(message).setPositiveButton(android.R.string.ok, new ConfirmOkListener(this, jsResult)).setNegativeButton(android.R.string.cancel, new ConfirmCancelListener(this, jsResult)).create().show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
        // Not cancelable, so the prompt can only be closed with OK. defaultValue is never shown,
        // and the dialog uses the activity as its context.
        new AlertDialog.Builder(this.hostActivity).setTitle(helper.protect("025131148161152159083134148172166")).setMessage(message).setView(new android.widget.EditText(this.hostActivity)).setPositiveButton(android.R.string.ok, new PromptOkListener(this, jsPromptResult)).setCancelable(false).create().show();
        return true;
    }
}

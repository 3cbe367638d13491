package com.jalvira.bdsaver.reseller;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import util.helper;

class DownloadStarter implements DownloadListener {

    final Main2Activity hostActivity;

    DownloadStarter(Main2Activity main2Activity) {
        this.hostActivity = main2Activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.allowScanningByMediaScanner();
        // The notification stays visible during the download and after it finishes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The name comes from the URL, Content-Disposition and MIME type, and the file is saved
        // under that name in public Downloads.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        // The WebView's cookies for this URL are sent with the download request, so it goes out
        // with the same session.
        String cookie = CookieManager.getInstance().getCookie(url);
        request.addRequestHeader(helper.protect("019138150150146144140"), cookie);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        ((DownloadManager) this.hostActivity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);


        Toast.makeText(this.hostActivity.getApplicationContext(), helper.protect("064197240248239237240226229234239232161199234237230187161176244229228226243229176197240248239237240226229176161") + fileName, Toast.LENGTH_LONG).show();
    }
}

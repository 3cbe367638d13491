package com.jalvira.bdsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.tguru.pingpong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import barcode.scanner.core.view.CameraScannerView;

/** The QR scanner screen and its way back to the main screen's checks. */
@RunWith(RobolectricTestRunner.class)
public class QRActivityTest {

    static final String REFUSED = "049166196213199131166210213213216211215200199145131181200196199131168213213210213";

    @Test
    public void scannerOpensAndAsksForCamera() {
        QRActivity scanner = Robolectric.buildActivity(QRActivity.class).setup().get();
        ViewGroup content = scanner.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof CameraScannerView);
        PermissionsRequest request = shadowOf(scanner).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals("android.permission.CAMERA", request.requestedPermissions[0]);
    }

    @Test
    public void scannedTextReachesMainChecksAndIsRefused() {
        MainActivity main = MainActivityTest.start();
        MainActivityTest.grant(main, "android.permission.CAMERA");
        main.findViewById(R.id.updateB).performClick();
        IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(main.requestExtra, scan.requestCode);

        QRActivity scanner = Robolectric.buildActivity(QRActivity.class, scan.intent).setup().get();
        scanner.onScanResult(new Result("no fields", null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());
        shadowOf(main).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
    }
}

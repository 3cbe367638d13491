package com.jalvira.bdsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.tguru.pingpong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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
    public void refusedCameraIsNotAskedAgainOnResume() {
        ActivityController<QRActivity> controller = Robolectric.buildActivity(QRActivity.class).create();
        QRActivity scanner = controller.get();
        ReflectionHelpers.setField(shadowOf(scanner), "lastRequestedPermission", null);
        scanner.onRequestPermissionsResult(1, new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_DENIED});
        controller.start().resume();
        assertNull(shadowOf(scanner).getLastRequestedPermission());
    }

    @Test
    public void cameraStopsOnPauseAndStartsOnResume() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        ActivityController<QRActivity> controller = Robolectric.buildActivity(QRActivity.class).setup();
        CameraScannerView view = (CameraScannerView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(ReflectionHelpers.<Boolean>getField(view, "started"));
        controller.pause();
        assertFalse(ReflectionHelpers.<Boolean>getField(view, "started"));
        controller.resume();
        assertTrue(ReflectionHelpers.<Boolean>getField(view, "started"));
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

package com.jalvira.bdsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tguru.pingpong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Map;

import util.helper;

/** The main screen's jobs, each tried from the screen; the signature check fails here and stays in force. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    // Names and texts as the code hands them to helper.protect, which returns them unchanged.
    static final String SIGNATURE_TOAST = "069203250250246243237235254243249248170205249252252255250254239238184170218246239235253239170252239243248253254235246246";
    static final String QR_ERROR = "057183228228225228172146181211224146224225230146196215211214146216228225223146187223211217215146";
    static final String RECORD = "024095148145164145097094148146";
    static final String BACKGROUND = "031110163160179160158179167164172164109163161";
    static final String DELAY = "025098165152170148165151097151149";
    static final String CRASH_TAG = "028104166167173104172157156154171157104";

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static void grant(Activity activity, String permission) {
        shadowOf(activity.getApplication()).grantPermissions(permission);
    }

    static File filesFile(Activity activity, String name) {
        return new File(activity.getApplicationContext().getFilesDir() + name);
    }

    @Test
    public void opensFormThenSignatureCheckToastsAndExits() {
        MainActivity activity = start();
        assertTrue(activity.findViewById(R.id.login_form).isShown());
        assertTrue(activity.findViewById(R.id.mySwitch).isShown());
        assertTrue(ShadowToast.showedToast(SIGNATURE_TOAST));
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void modeRadioButtonsSetMode() {
        MainActivity activity = start();
        activity.findViewById(R.id.radio_1).performClick();
        assertEquals(2, helper.serviceMode);
        activity.findViewById(R.id.radio_2).performClick();
        assertEquals(1, helper.serviceMode);
    }

    @Test
    public void savedRecordRefillsFormOnNextStart() throws Exception {
        MainActivity first = start();
        SessionRecord rec = new SessionRecord();
        rec.setName("alice");
        rec.setPassword("secret");
        rec.setMode(2);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(filesFile(first, RECORD)))) {
            out.writeObject(rec);
        }
        MainActivity next = start();
        assertEquals("alice", ((TextView) next.findViewById(R.id.email)).getText().toString());
        assertEquals("secret", ((EditText) next.findViewById(R.id.password)).getText().toString());
        assertTrue(((RadioButton) next.findViewById(R.id.radio_1)).isChecked());
        assertFalse(((RadioButton) next.findViewById(R.id.radio_2)).isChecked());
    }

    /** A name ending in '@' names no host: connect goes on with the name before it and no custom host. */
    @Test
    public void nameEndingInAtUsesNoCustomHost() throws Exception {
        MainActivity activity = start();
        assertTrue(helper.copyAssetIfMissing(activity));
        Map<String, String> servers;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(filesFile(activity, "/" + helper.fileNameKey)))) {
            servers = (Map<String, String>) in.readObject();
        }
        servers.remove("013094097"); // the special server list, which is no tweak
        ((Spinner) activity.findViewById(R.id.tweak)).setAdapter(
                new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, new ArrayList<>(servers.keySet())));
        ((TextView) activity.findViewById(R.id.email)).setText("abc@");
        ((EditText) activity.findViewById(R.id.password)).setText("secret1");
        activity.findViewById(R.id.mySwitch).performClick();
        assertEquals("abc", helper.userName);
        assertEquals("", helper.customHost);
    }

    @Test
    public void timeLeftButtonRereadsDelayFileAndUnlockButtonPicksFromGallery() throws Exception {
        MainActivity activity = start();
        try (FileOutputStream out = new FileOutputStream(filesFile(activity, DELAY))) {
            out.write("12".getBytes());
        }
        activity.findViewById(R.id.timeleft_button).performClick();
        assertEquals("024114145156145158147149106080" + 12 + "019071111150156153154",
                ((TextView) activity.findViewById(R.id.balance)).getText().toString());

        activity.findViewById(R.id.unlockbutton).performClick();
        assertEquals(202, shadowOf(activity).getLastRequestedPermission().requestCode);
        grant(activity, "android.permission.READ_EXTERNAL_STORAGE");
        activity.findViewById(R.id.unlockbutton).performClick();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(activity.requestPick, pick.requestCode);
    }

    @Test
    public void menuResetBatteryAndBatteryOptimisation() throws Exception {
        MainActivity activity = start();
        File hosts = filesFile(activity, "024095148145164145098094148146");
        hosts.createNewFile();
        shadowOf(activity).clickMenuItem(R.id.reset);
        assertFalse(hosts.exists());
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        shadowOf(activity).clickMenuItem(R.id.battery);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(activity.getPackageName(), details.getData().getSchemeSpecificPart());

        shadowOf(activity).clickMenuItem(R.id.battery_opt);
        IntentForResult opt = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, opt.intent.getAction());
    }

    @Test
    public void menuExitFinishesAndExitsProcess() {
        MainActivity activity = start();
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            shadowOf(activity).clickMenuItem(R.id.exit);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 1", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        assertTrue(activity.isFinishing());
    }

    /** Picks picture as the result of the pick the clicked view starts, through a gallery cursor giving its path. */
    static void pick(MainActivity activity, int viewId, int request, File picture) {
        activity.findViewById(viewId).performClick();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(request, pick.requestCode);
        Uri uri = Uri.parse("content://gallery/pictures/" + picture.getName());
        shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public String getString(int column) {
                return picture.getAbsolutePath();
            }

            @Override
            public void close() {
            }
        });
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper();
    }

    static File png(Activity activity, String name, Bitmap bitmap) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static File pickBackground(MainActivity activity) throws Exception {
        grant(activity, "android.permission.READ_EXTERNAL_STORAGE");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File picture = png(activity, "bg.png", bitmap);
        pick(activity, R.id.unlockbutton, activity.requestPick, picture);
        return picture;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // native decodeFile needs java.io opened to it on Java 17
    public void galleryPictureBecomesBackgroundAndIsKept() throws Exception {
        MainActivity activity = start();
        File picture = pickBackground(activity);
        assertTrue(activity.findViewById(R.id.baba).getBackground() instanceof BitmapDrawable);
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(filesFile(activity, BACKGROUND)))) {
            assertEquals(picture.getAbsolutePath(), ((SessionRecord) in.readObject()).getName());
        }
    }

    @Test
    public void qrPictureIsReadWithZxingThenStopsAtHiddenCharset() throws Exception {
        MainActivity activity = start();
        pickBackground(activity);
        // The code's format: Base64 of the text's bytes XORed with 5.
        byte[] text = "127.0.0.1&8080&code&alias".getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < text.length; i++) {
            text[i] ^= 5;
        }
        BitMatrix matrix = new QRCodeWriter().encode(Base64.getEncoder().encodeToString(text), BarcodeFormat.QR_CODE, 200, 200);
        Bitmap qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                qr.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        pick(activity, R.id.tranld, activity.requestQr, png(activity, "qr.png", qr));
        // The charset name is a hidden value, so the decoded text ends on the code's own error path
        // before the field checks and ResultDialogTask.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(QR_ERROR));
    }

    @Test
    public void crashReporterLogsUncaughtException() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            start();
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            thread.start();
            thread.join();
            assertTrue(ShadowLog.getLogsForTag(CRASH_TAG).get(0).msg.contains("IllegalStateException: boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}

package com.jalvira.bdsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tguru.pingpong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import util.helper;

/** The jobs util.helper does in its own right, tried through the screens and receivers that use it. */
@RunWith(RobolectricTestRunner.class)
public class HelperJobsTest {

    // Texts as the code hands them to helper.protect, which returns them unchanged.
    static final String LOG_FILE = "021089151163088150153145";
    static final String STATE_LINE = "066215233246250237231233164199243241241229242232164246233231233237250233232164230253164212237242239237164193164164";
    static final String REPORT_OK = "022128162144144146160160160";

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static String nextService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void modeButtonsChooseTheServiceThatConsentStarts() {
        MainActivity activity = start();
        activity.findViewById(R.id.radio_1).performClick();
        activity.onActivityResult(0, Activity.RESULT_OK, null);
        assertEquals(MyVpnService_One_Minute.class.getName(), nextService());
        activity.findViewById(R.id.radio_2).performClick();
        activity.onActivityResult(0, Activity.RESULT_OK, null);
        assertEquals(MyVpnService_new_SSL_HA.class.getName(), nextService());
    }

    @Test
    public void tunnelStateReachesStatusReceiverAndLogFile() throws Exception {
        MainActivity activity = start();
        helper.connected = true;
        helper.updateState(true);
        helper.connected = false;
        ShadowLooper.idleMainLooper();
        File log = new File(activity.getFilesDir() + LOG_FILE);
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains(STATE_LINE + 1));
    }

    @Test
    public void scannedAccountIsReportedAndFillsTheForm() throws Exception {
        MainActivity activity = start();
        StringBuilder query = new StringBuilder();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            query.append(ex.getRequestURI().getQuery());
            byte[] body = (REPORT_OK + " done\n").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            helper.setVerifyUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/report");
            ResultDialogTask task = new ResultDialogTask(activity, activity, "alice", "secret", "code", "tok1");
            task.onPostExecute(task.doInBackground());
        } finally {
            server.stop(0);
        }
        assertEquals("host=alice&port=secret&token=tok1", query.toString());
        assertEquals("alice", ((TextView) activity.findViewById(R.id.email)).getText().toString());
    }
}

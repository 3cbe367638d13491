/*
 * Resolves the app's launcher activity from its own manifest, builds it through Robolectric's full
 * lifecycle, runs the pending main-looper work, then prints the visible text views of its window
 * as an indented tree. Nothing is asserted: the printed screen is the output.
 */
package com.jalvira.bdsaver;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The start: launches the manifest's launcher activity under Robolectric and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // The package filter keeps the query to this app's activities; get(0) takes the first
        // match and throws if the manifest declares no launcher activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        // Makes the intent explicit, naming the resolved activity, before it becomes the
        // activity's starting intent.
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Class<? extends android.app.Activity> type =
                Class.forName(info.activityInfo.name).asSubclass(android.app.Activity.class);
        android.app.Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        // Runs what was posted to the main looper during setup, so the printed views show its
        // effects.
        ShadowLooper.idleMainLooper();
        System.out.println("== " + type.getSimpleName() + " ==");
        print(activity.getWindow().getDecorView(), "");
    }

    /**
     * Walks the tree depth first, adding two spaces of indent per level; a view that is not
     * VISIBLE is skipped together with its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // The hint is shown in brackets only when the text is empty, e.g. an empty EditText
            // with hint Name prints "EditText:  [Name]".
            System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText()
                    + (text.getHint() != null && text.getText().length() == 0 ? " [" + text.getHint() + "]" : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}

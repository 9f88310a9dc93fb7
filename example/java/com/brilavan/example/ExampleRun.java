/*
 * Launches ExampleActivity with extras parsed from a system property and advances the Robolectric
 * main looper in 100 ms steps. After each step it echoes any new ADParam log lines. It waits up to
 * 100 steps for the activity's opened flag, runs 20 more, prints the visible view tree, and runs
 * 200 more. It then drives the activity through pause, resume, pause, stop and destroy.
 */
package com.brilavan.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Starts the example host under Robolectric (README: "Example"). -Dexample="key=value ..." gives
 * the ad; -Dvivo.ads=FILE another data file for the vivo stand-in. Prints every ADParam report and
 * the ad views on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    /**
     * Index of the next ADParam log entry to print; step moves it forward so each entry is printed
     * once.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class);
        for (String pair : System.getProperty("example", "type=plaque code=pos_plaque id=1").trim().split("\\s+")) {
            // Splits at the first '=' only, so a value may itself contain '='; a bare key with no
            // '=' becomes an empty-string extra.
            String[] kv = pair.split("=", 2);
            intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
        }
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        ExampleActivity activity = controller.get();
        // Main-looper time runs forward (first-load delay, countdowns); picture loads need real time too.
        for (int i = 0; i < 100 && !activity.opened; i++) {
            step(100);
        }
        for (int i = 0; i < 20; i++) {
            step(100);
        }
        System.out.println("== ad views on screen");
        printViews(activity.findViewById(android.R.id.content), "");
        for (int i = 0; i < 200; i++) {
            step(100);
        }
        System.out.println("== pause, resume, destroy");
        controller.pause().resume().pause().stop().destroy();
        step(100);
    }

    private void step(long millis) throws InterruptedException {
        Thread.sleep(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ADParam");
        for (; printed < logs.size(); printed++) {
            System.out.println("ADParam: " + logs.get(printed).msg);
        }
    }

    private void printViews(View view, String indent) {
        // Sizes come from the last layout pass; a view never laid out prints 0x0.
        StringBuilder line = new StringBuilder(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        // An invisible view is not printed, and the check below keeps its children from being
        // printed too.
        if (view.getVisibility() == View.VISIBLE) {
            System.out.println(line);
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

package com.obvonex.drivers.fptr1c;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays 1C's part: sends a command as an Intent whose action the manifest maps to an activity,
 * waits until the activity finishes and takes its answer, with the lines that the printer printed.
 */
public class OneC {

    /** The tag under which the printer stand-in logs each line it prints. */
    private static final String PAPER = "FptrPaper";
    /**
     * Bounds the wait for activities that never finish.
     */
    private static final long TIME_LIMIT_MS = 10000;

    public static class Answer {
        public Activity activity;
        public int resultCode;
        public Bundle extras;
        public List<String> paper = new ArrayList<>();
        public boolean bluetoothAsked;

        public String result() {
            return resultCode == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED";
        }
    }

    /** Sends the command with its parameters as name, value pairs; numbers go as doubles, as 1C sends them. */
    public static Answer send(String action, Object... pairs) throws InterruptedException {
        Bundle extras = new Bundle();
        // Arguments must come in name, value pairs. A value that is neither Number nor String
        // fails the cast.
        for (int i = 0; i < pairs.length; i += 2) {
            String name = (String) pairs[i];
            if (pairs[i + 1] instanceof Number) {
                extras.putDouble(name, ((Number) pairs[i + 1]).doubleValue());
            } else {
                extras.putString(name, (String) pairs[i + 1]);
            }
        }
        return send(action, extras);
    }

    /** MAIN starts the launcher activity, which stays open; any other action runs to its answer. */
    public static Answer send(String action, Bundle extras) throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        boolean main = "MAIN".equals(action);
        Intent intent = new Intent(main ? Intent.ACTION_MAIN : action);
        // MAIN resolves the launcher activity of this package, not an action from the manifest.
        if (main) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new AssertionError("no activity for " + action);
        }
        // Lines logged before this command are counted so that only its own lines end up in the
        // answer.
        int printed = ShadowLog.getLogsForTag(PAPER).size();
        Answer answer = new Answer();
        try {
            answer.activity = Robolectric.buildActivity(
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ShadowActivity activity = shadowOf(answer.activity);
        long deadline = System.currentTimeMillis() + TIME_LIMIT_MS;
        // Idling the main looper runs the worker's posted onTaskFinished. The sleep gives the
        // worker thread time.
        while (!main && !answer.activity.isFinishing()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError(action + " gave no answer in " + TIME_LIMIT_MS + " ms");
            }
            ShadowActivity.IntentForResult asked = activity.getNextStartedActivityForResult();
            // Only the Bluetooth enable request is answered; any other started activity is taken
            // off the queue and ignored.
            if (asked != null && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(asked.intent.getAction())) {
                // the user agrees to switch Bluetooth on
                answer.bluetoothAsked = true;
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
                activity.receiveResult(asked.intent, Activity.RESULT_OK, null);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // An activity that never called setResult reports RESULT_CANCELED.
        answer.resultCode = activity.getResultCode();
        // Null when the activity answered without an Intent, as on RESULT_CANCELED.
        answer.extras = activity.getResultIntent() == null ? null : activity.getResultIntent().getExtras();
        List<ShadowLog.LogItem> paper = ShadowLog.getLogsForTag(PAPER);
        for (ShadowLog.LogItem line : paper.subList(printed, paper.size())) {
            answer.paper.add(line.msg);
        }
        return answer;
    }
}

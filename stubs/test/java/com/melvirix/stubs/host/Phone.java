/*
 * Acts as the phone's system side with only one task. Started activities are pushed on one list,
 * and finished ones are popped, with their result going to the activity below. Of the intent
 * flags, only FLAG_ACTIVITY_CLEAR_TASK is applied, whereas Android also honours launch modes and
 * flags such as FLAG_ACTIVITY_CLEAR_TOP or SINGLE_TOP.
 */
package com.melvirix.stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the phone's system side under Robolectric: it starts the launcher activity and each activity the
 * app asks for as Android's activity manager would (finishing, results, cleared tasks), lets the main looper run
 * with the clock following real time, and shows each screen: its name and visible text on the output and a PNG
 * under target/screens/. {@link #run} returns when the app waits for the user, or after a time bound.
 */
public class Phone {
    private static final long QUIET_MILLIS = 1500;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final Set<Activity> stopped = new HashSet<>();
    private final File screens;
    private final PrintStream out;
    private String shown = "";
    private int shots;

    public Phone(File screens, PrintStream out) {
        this.screens = screens;
        this.out = out;
        screens.mkdirs();
        hostServices();
        // The speaker: a sound the app plays (such as the capture screen's beep) lasts 200 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // The level stays at 90 until setBattery is called again, whereas a phone's battery
        // broadcast changes by itself as the battery drains or charges.
        setBattery(90);
    }

    /** The battery as the system announces it: the sticky ACTION_BATTERY_CHANGED, at level percent. */
    public void setBattery(int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** Runs each service the manifest declares, so that the app's bindService reaches it as on a phone. */
    private void hostServices() {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
            for (ServiceInfo service : info.services) {
                Intent intent = new Intent().setClassName(app, service.name);
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.name);
                // Each declared service is created and bound here, when the Phone is built,
                // whether or not the app ever binds to it, and onBind sees an intent that carries
                // only the class name. On Android, bindService with BIND_AUTO_CREATE creates the
                // service on first bind and hands onBind the app's own intent.
                IBinder binder = Robolectric.buildService(type, intent).create().get().onBind(intent);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service.name), binder);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity the manifest names as the launcher, as a tap on the app's icon does. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, info.activityInfo.name);
        start(main, -1);
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the app until it waits for the user (nothing started, nothing due, nothing new for a while). */
    public Activity run(long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        long last = System.currentTimeMillis();
        long quietSince = last;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (System.currentTimeMillis() < end) {
            long now = System.currentTimeMillis();
            boolean busy = !looper.isIdle();
            looper.idleFor(Duration.ofMillis(Math.max(1, now - last)));
            last = now;
            busy |= moveActivities();
            Duration next = looper.getNextScheduledTaskTime();
            boolean due = next.toMillis() != 0 && next.toMillis() - android.os.SystemClock.uptimeMillis() < QUIET_MILLIS;
            if (busy || due) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > QUIET_MILLIS) {
                break;
            }
            sleep(20);
        }
        show();
        return current();
    }

    /** Taps a view as a user would, then lets the app run. */
    public Activity tap(View view, long maxMillis) {
        view.performClick();
        return run(maxMillis);
    }

    /** The system's permission dialog: the user grants (or denies) what the app asked for last. */
    public void answerPermissions(boolean grant) {
        Activity activity = current();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(request.requestedPermissions);
        }
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, answer));
    }

    /** Starts what the app asked for and closes what it finished; true when anything changed. */
    private boolean moveActivities() {
        boolean changed = false;
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            shadowOf(app).getNextStartedActivity();
            if (next.intent.getComponent() == null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(next.intent, 0);
                if (info == null) {
                    // Any other implicit intent that resolves to nothing is silently dropped as
                    // well, whereas on Android startActivity throws ActivityNotFoundException for
                    // it.
                    continue; // the system's own screens, such as the permission dialog (see answerPermissions)
                }
                next.intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
            show();
            if ((next.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) {
                    close(stack.size() - 1, false);
                }
            }
            start(next.intent, next.requestCode);
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                show();
                close(i, true);
                changed = true;
            }
        }
        if (changed && !stack.isEmpty() && stopped.remove(current())) {
            stack.get(stack.size() - 1).restart().resume();
        }
        return changed;
    }

    private void start(Intent intent, int requestCode) {
        if (!stack.isEmpty() && stopped.add(current())) {
            stack.get(stack.size() - 1).pause().stop();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(controller);
            requestCodes.add(requestCode);
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + intent.getComponent(), e);
        }
    }

    private void close(int index, boolean deliverResult) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        int requestCode = requestCodes.remove(index);
        Activity activity = controller.get();
        if (!stopped.remove(activity)) {
            controller.pause().stop();
        }
        controller.destroy();
        if (deliverResult && requestCode >= 0 && index > 0) {
            ShadowActivity finished = shadowOf(activity);
            shadowOf(stack.get(index - 1).get()).receiveResult(activity.getIntent(), finished.getResultCode(), finished.getResultIntent());
        }
    }

    /** Prints the current screen (name, visible text, dialogs) and writes its PNG, when it changed. */
    public void show() {
        Activity activity = current();
        if (activity == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && ownerOf(dialog) == activity) {
                dialogs.add(dialog);
                text.append("\n  [dialog]");
                collect(dialog.getWindow().getDecorView(), text);
            }
        }
        String screen = activity.getClass().getSimpleName() + text;
        if (screen.equals(shown)) {
            return;
        }
        shown = screen;
        out.println("== " + screen);
        String name = String.format("%02d-%s", ++shots, activity.getClass().getSimpleName());
        png(activity.getWindow().getDecorView(), new File(screens, name + ".png"));
        for (int i = 0; i < dialogs.size(); i++) {
            png(dialogs.get(i).getWindow().getDecorView(), new File(screens, name + "-dialog" + (i + 1) + ".png"));
        }
    }

    /** The activity a dialog was made for (its context, unwrapped). */
    private static Activity ownerOf(Dialog dialog) {
        Context context = dialog.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence value = textView.getText();
            if ((value == null || value.length() == 0) && view instanceof EditText) {
                value = textView.getHint();
            }
            if (value != null && value.length() > 0) {
                text.append("\n  ").append(value).append(view.isEnabled() ? "" : " (disabled)");
                if (view instanceof android.widget.CompoundButton) {
                    text.append(((android.widget.CompoundButton) view).isChecked() ? " [x]" : " [ ]");
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }

    private static void png(View view, File file) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

/*
 * Acts as the device for Robolectric tests, which only records the activities and services an app
 * starts. After each idle of the main looper, Host drains those records and builds, orders,
 * results and finishes the components itself on a list that models the back stack. follow is the
 * core loop: idle the looper, then take one step, repeating until nothing is pending or 50 rounds
 * pass. fresh runs first in server, start and follow. It treats a new Application instance as a
 * new test, waits out the old test's HTTP calls, and clears the queue, stack, services, location
 * and session. Login helpers use the app's own Handler-based calls through await, and the view
 * helpers read and touch the foreground window.
 */
package com.Valrerel.Carry_S;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import com.Valrerel.Carry_S.Client.UserClient;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Tools.HttpUtils;
import com.Valrerel.Carry_S.model.VehicleSchedule;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import stubserver.StubServer;

/**
 * Plays the part of the phone for tests and the launcher: starts the activities and services the
 * app asks for, keeps the back stack, hands results back, and waits for the app's replies.
 */
public final class Host {
    /**
     * Static, so one server is created with argument 0 and then shared by every test in the same
     * JVM.
     */
    private static StubServer server;
    /**
     * Never reset, so the numbers from newPhone stay unique across all tests in the JVM.
     */
    private static int phones;

    /** One activity on the back stack, with the request code it was started for (-1: none). */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        /**
         * The entry that receives onActivityResult when this one finishes; null when it was
         * started without a request code.
         */
        final Entry caller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Entry caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    /**
     * Index 0 is the bottom of the back stack and the last element is the foreground activity.
     */
    private static final List<Entry> stack = new ArrayList<>();
    /**
     * Services started in this test; startService uses it to ignore a second start of a class that
     * is already running.
     */
    private static final List<Service> services = new ArrayList<>();
    /**
     * The Application seen by the last fresh call. Robolectric gives each test a new one, so a
     * different instance marks a new test.
     */
    private static Application host;

    private Host() {
    }

    /** The in-process stand-in server; carry.server points the app at it. */
    public static StubServer server() {
        fresh();
        if (server == null) {
            server = new StubServer(0);
            server.start();
        }
        // Set on every call, so the app reads this server's URL even when the server already
        // existed.
        System.setProperty("carry.server", server.getUrl());
        return server;
    }

    /** A phone number no other test has used. */
    public static String newPhone() {
        // The counter is incremented first and padded to eight digits; for example, the first call
        // gives 13900000001.
        return String.format("139%08d", ++phones);
    }

    /** Runs a call that answers through a Handler and waits for its answer's what. */
    public static int await(Consumer<Handler> call) {
        // A one-element array lets the anonymous handler pass its message out to the waiting code.
        final Message[] answer = new Message[1];
        call.accept(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message after handleMessage returns, so a copy is kept.
                answer[0] = Message.obtain(msg);
            }
        });
        // The handler runs on the main looper, which only advances while waitFor's follow idles
        // it.
        waitFor(() -> answer[0] != null);
        return answer[0].what;
    }

    /** Logs the app in as a shipper through its own login, with the code the server sent. */
    public static void login(String phone) {
        server();
        // The SMS request comes first so that the server holds a code for this phone, which
        // getSmsCode then reads.
        await(h -> ApplicationEx.getAppManager().sendSms(phone, h));
        int what = await(h -> ApplicationEx.getAppManager().login(phone, server.getSmsCode(phone), h));
        if (what != 0) {
            throw new AssertionError("login failed: " + what);
        }
    }

    /**
     * A vehicle owner logged in through the driver-side client. The session cookie is shared, so
     * set owners up before the shipper logs in.
     */
    public static UserClient owner(String phone) {
        server();
        // A separate client, so the owner's login goes through the driver-side calls rather than
        // the app manager.
        UserClient owner = new UserClient(new VehicleSchedule());
        await(h -> owner.sendSMS(1, phone, h));
        int what = await(h -> owner.login(1, phone, server.getSmsCode(phone), h));
        if (what != 0) {
            throw new AssertionError("owner login failed: " + what);
        }
        return owner;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts an activity as the launcher or another app would, on a fresh back stack. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        fresh();
        stack.clear();
        services.clear();
        intent.setClass(app(), cls);
        // A start from the application context needs FLAG_ACTIVITY_NEW_TASK; the start is only
        // recorded, and follow builds the activity.
        app().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        follow();
        return cls.cast(top());
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent());
    }

    /** The foreground activity. */
    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Runs the main looper's due tasks and starts, resumes and finishes what the app asked for. */
    public static void follow() {
        fresh();
        // At most 50 rounds, so an app that keeps starting components cannot hang a test; the loop
        // returns as soon as a step finds nothing to do.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!step()) {
                return;
            }
        }
    }

    /**
     * A new test is a new process: nothing running, nobody logged in, no location fix, and no
     * reply of the last test's requests still to come.
     */
    private static void fresh() {
        // The same Application means the same test, so nothing is cleared.
        if (host == app()) {
            return;
        }
        host = app();
        try {
            // HttpUtils keeps its OkHttpClient in a private field, read here by reflection to
            // reach the dispatcher. The wait of up to 10 s lets the last test's calls finish
            // before their replies could land in this one.
            Field field = HttpUtils.class.getDeclaredField("client");
            field.setAccessible(true);
            Dispatcher calls = ((OkHttpClient) field.get(HttpUtils.getInstance())).dispatcher();
            long deadline = System.currentTimeMillis() + 10000;
            while (calls.runningCallsCount() > 0 && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drops messages still queued from the last test, including replies posted after the wait
        // above.
        shadowOf(Looper.getMainLooper().getQueue()).reset();
        stack.clear();
        services.clear();
        ApplicationEx.setLocation(null);
        ApplicationEx.getAppManager().clearSession();
    }

    /** Lets the given time pass on the main looper, following the app as it goes. */
    public static void idleFor(long millis) {
        // Advances the looper clock, so posts delayed by up to millis become due and run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        follow();
    }

    /** Waits for work on other threads (the network) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Wall-clock deadline of 10 s. Each round follows the app, checks the condition, and
        // sleeps 20 ms so network threads can progress.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            follow();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                // The timeout message carries the foreground view tree to show where the app
                // stopped.
                throw new AssertionError("timed out; foreground: " + describe(top()));
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Presses the back key on the foreground activity. */
    public static void back() {
        // Activity reacts to back on key up after a tracked key down, so both events are sent;
        // follow then carries out any finish.
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        follow();
    }

    /**
     * Takes one action per call, by priority: a started activity, then a started service, then the
     * topmost finishing activity. Returning true makes follow idle the looper again before the
     * next step.
     */
    private static boolean step() {
        ShadowActivity.IntentForResult forResult = null;
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent != null) {
            // A matching for-result record means this start came from startActivityForResult, so
            // its request code travels with the new entry.
            forResult = findForResult(intent);
            launch(intent, forResult == null ? -1 : forResult.requestCode);
            return true;
        }
        Intent service = shadowOf(app()).getNextStartedService();
        if (service != null) {
            startService(service);
            return true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (entry.controller.get().isFinishing()) {
                finish(entry);
                return true;
            }
        }
        return false;
    }

    private static ShadowActivity.IntentForResult findForResult(Intent intent) {
        for (Entry entry : stack) {
            ShadowActivity shadow = shadowOf(entry.controller.get());
            ShadowActivity.IntentForResult next = shadow.peekNextStartedActivityForResult();
            // Identity comparison ties the application-level record to the activity that made it;
            // taking it with getNext stops it matching a later start.
            if (next != null && next.intent == intent) {
                return shadow.getNextStartedActivityForResult();
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static void launch(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        // Without a component the intent is implicit, so nothing is launched.
        if (component == null) {
            // An intent for another app (dial, share, camera): the phone would leave this app.
            return;
        }
        Class<? extends Activity> cls;
        ActivityInfo info;
        try {
            cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            // The manifest entry supplies the launch mode.
            info = app().getPackageManager().getActivityInfo(component, 0);
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new AssertionError("no such activity: " + component, e);
        }
        Entry caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // For a singleTask activity already on the stack, everything above it is destroyed and it
        // receives onNewIntent. For example, with Main at the bottom and Vehicle on top, starting
        // Main destroys Vehicle, and Main is restarted and resumed because it was not the caller.
        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (int i = 0; i < stack.size(); i++) {
                Entry entry = stack.get(i);
                if (entry.controller.get().getClass() == cls) {
                    while (stack.size() > i + 1) {
                        Entry above = stack.remove(stack.size() - 1);
                        above.controller.pause().stop().destroy();
                    }
                    entry.controller.newIntent(intent);
                    if (caller != entry) {
                        entry.controller.restart().resume();
                    }
                    return;
                }
            }
        }
        // The old top pauses before the new activity is created, started and resumed, and stops
        // only afterwards, as on a device.
        if (caller != null) {
            caller.controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        // The caller is kept only for a request code of 0 or more, so plain starts deliver no
        // result.
        stack.add(new Entry(controller, requestCode >= 0 ? caller : null, requestCode));
        if (caller != null) {
            // A caller that finished itself while starting the new one is removed now instead of
            // stopped.
            if (caller.controller.get().isFinishing()) {
                finish(caller);
            } else {
                caller.controller.stop();
            }
        }
    }

    private static void finish(Entry entry) {
        // Computed before removal, since top() changes afterwards; only a foreground activity was
        // resumed and needs pausing.
        boolean wasTop = top() == entry.controller.get();
        stack.remove(entry);
        Activity activity = entry.controller.get();
        if (wasTop) {
            entry.controller.pause();
        }
        // The result goes back only while the caller is still on the stack, using the code and
        // data the finished activity set.
        if (entry.caller != null && stack.contains(entry.caller)) {
            ShadowActivity shadow = shadowOf(activity);
            shadowOf(entry.caller.controller.get()).callOnActivityResult(
                    entry.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        }
        // The new top resumes before the finished activity stops and is destroyed.
        if (wasTop && !stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.restart().resume();
        }
        entry.controller.stop().destroy();
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) {
        try {
            Class<? extends Service> cls =
                    (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Only one instance per service class is created, so onStartCommand runs once per
            // class in a test.
            for (Service running : services) {
                if (running.getClass() == cls) {
                    return;
                }
            }
            // The service is started with flags 0 and start id 1.
            services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1).get());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity's class and its visible view tree, with ids and texts. */
    public static String describe(Activity activity) {
        if (activity == null) {
            return "(none)";
        }
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        describe(activity.getWindow().getDecorView(), 1, out);
        return out.toString();
    }

    private static void describe(View view, int depth, StringBuilder out) {
        // Hidden views are left out together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // Uses the id's resource name, falling back to the number when no resource entry
                // exists for it.
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Two spaces per level of depth, so the output shows nesting.
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
        out.append(view.getClass().getSimpleName()).append(id).append(text).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    /** Touches the middle of the view where its window shows it, as a finger does. */
    public static void finger(View v) {
        int[] at = new int[2];
        // Coordinates are relative to the window, which is where the touch is dispatched.
        v.getLocationInWindow(at);
        View window = v.getRootView();
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        // A view of zero size, or one whose centre lies past the window's right or bottom edge,
        // cannot be touched. For example, a view 200 px wide at x 1000 in a 1080 px window has its
        // centre at 1100 and fails.
        if (v.getWidth() == 0 || v.getHeight() == 0 || x >= window.getWidth() || y >= window.getHeight()) {
            throw new AssertionError("out of a finger's reach: " + v);
        }
        long t = SystemClock.uptimeMillis();
        // Sent from the root, so touch routing decides which view gets the event, unlike
        // performClick. Down and up share the same point and are 50 ms apart.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        follow();
    }

    /** Checks a list row is as wide as its list and shows these texts of it whole. */
    public static void wide(View row, int... textIds) {
        if (row.getWidth() != ((View) row.getParent()).getWidth()) {
            throw new AssertionError("row " + row.getWidth() + " px in a list of " + ((View) row.getParent()).getWidth());
        }
        for (int id : textIds) {
            TextView t = row.findViewById(id);
            // Compares the measured text width with the view's width minus its padding. For
            // example, 300 px of text in a 320 px view with 16 px padding on each side leaves 288
            // px, so the text is cut.
            if (t.getPaint().measureText(t.getText().toString()) > t.getWidth() - t.getTotalPaddingLeft() - t.getTotalPaddingRight()) {
                throw new AssertionError("cut: " + t.getText());
            }
        }
    }

    /** Clicks the view with this id on the foreground screen. */
    public static void click(int id) {
        top().findViewById(id).performClick();
        follow();
    }

    /** Taps the visible view with this text, or its first clickable parent. */
    public static void tap(String text) {
        View v = findText(text);
        if (v == null) throw new AssertionError("no " + text + " on " + describe(top()));
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        follow();
    }

    /** Types into the field with this id on the foreground screen. */
    public static void type(int id, String text) {
        ((TextView) top().findViewById(id)).setText(text);
        // setText runs the field's text watchers, and follow carries out anything they start.
        follow();
    }

    /** The text of the view with this id on the foreground screen. */
    public static String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    /** The first visible view of the foreground screen whose text is the given one. */
    public static View findText(String text) {
        return findText(top().getWindow().getDecorView(), text);
    }

    /**
     * Depth-first in child order, so the first match in layout order wins; hidden subtrees are
     * skipped.
     */
    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

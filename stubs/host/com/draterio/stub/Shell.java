/*
 * Drives the app inside Robolectric as a phone would: main runs the Session test through JUnit and
 * exits with 0 only when it passes. Session.run binds the download service, launches the launcher
 * activity, then for each standard-input line takes a snapshot, runs command, settles and prints
 * the difference. settle repeatedly idles the main looper and calls handleStartsAndFinishes, which
 * turns started intents into new Screens on stack or entries in outside, closes finished screens
 * and picks up permission requests. The stack, outside, pendingPermission and background fields
 * are the shared state that every command reads.
 */
package com.draterio.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.za.hook.PointInstrumentation;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The device part of the start (a stand-in for a phone, not app code): it hosts the app in
 * Robolectric, launches the manifest's launcher activity with the backend stand-in running, and
 * takes typed commands on standard input as the user's fingers and the web page would. After each
 * command it prints what changed. Commands: screen, tap ID [N] (a pager: swipe to its next page),
 * type ID TEXT, back, wait MS, home, resume,
 * allow, deny, js NAME ARG..., pick FILE, open INTENT-URI, push EXTRAS-JSON, shot FILE.png, quit;
 * {server} in a command stands for the backend stand-in's address. As on a phone, a covered screen
 * is paused and stopped, and the one uncovered again restarted and resumed.
 */
public class Shell {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Session.class).wasSuccessful() ? 0 : 1);
    }

    /** The bridge object's name in the page (ZAJSInterface.getName()). */
    static final String BRIDGE = "DraterioApp";

    /**
     * A phone has one activity manager, whatever Instrumentation the analytics SDK puts in place:
     * the one it wraps keeps sharing its started activities, grants and receivers with it.
     */
    @Implements(PointInstrumentation.class)
    public static class SharedInstrumentationState extends ShadowInstrumentation {
        @RealObject PointInstrumentation point;

        @Implementation
        protected void __constructor__(Instrumentation base) throws Exception {
            Shadow.invokeConstructor(PointInstrumentation.class, point, ClassParameter.from(Instrumentation.class, base));
            Object state = Shadow.extract(base);
            // Copying each instance field of the base's shadow makes both shadows refer to the
            // same lists and maps, so activities started through either Instrumentation land in
            // one place; a field that is later reassigned rather than changed in place still
            // diverges.
            for (Field f : ShadowInstrumentation.class.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.getName().equals("realObject")) continue;
                f.setAccessible(true);
                f.set(this, f.get(state));
            }
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = SharedInstrumentationState.class)
    public static class Session {

        /** One screen on the stack: its controller, who started it and with which request code. */
        static class Screen {
            ActivityController<? extends Activity> controller;
            Activity caller;
            int requestCode;
            boolean stopped;

            /** Shows the stopped screen again: restarted and resumed. */
            void show() {
                controller.restart().resume();
                stopped = false;
            }
        }

        final List<Screen> stack = new ArrayList<>();
        /** Requests that no activity of the app handles (camera, gallery, viewers, other apps). */
        final List<Object[]> outside = new ArrayList<>();
        ShadowActivity.PermissionsRequest pendingPermission;
        Activity permissionAsker;
        final Set<ShadowActivity.PermissionsRequest> answered = new LinkedHashSet<>();
        Application app;
        int toasts;
        /** No screen of the app shows: the home screen does (set with the process's importance). */
        boolean background = true;

        @Test
        public void run() throws Exception {
            app = RuntimeEnvironment.getApplication();
            // the device runs FileDownloader's download service, which Robolectric does not start
            FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
            Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
            shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), service.onBind(bind));
            System.out.println("device: backend stand-in at " + System.getProperty("draterio.server"));
            // set on a phone; the analytics SDK finds the app's ActivityThread through it
            ReflectionHelpers.setStaticField(ActivityThread.class, "sCurrentActivityThread", RuntimeEnvironment.getActivityThread());
            launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
            settle(300);
            report(snapshot());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            System.out.print("> ");
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    System.out.print("> ");
                    continue;
                }
                if (line.equals("quit")) {
                    break;
                }
                line = line.replace("{server}", System.getProperty("draterio.server"));
                List<String> before = snapshot();
                try {
                    command(line);
                    settle(300);
                } catch (Exception e) {
                    System.out.println("error: " + e);
                }
                List<String> after = snapshot();
                if (line.equals("screen")) {
                    for (String s : after) System.out.println("  " + s);
                } else {
                    diff(before, after);
                }
                System.out.print("> ");
            }
            System.out.println("bye");
            // the process ends: Robolectric finishes its own Instrumentation, not the SDK's wrapper
            com.za.ZaTests.stopHooks();
        }

        void command(String line) throws Exception {
            String[] w = line.split("\\s+", 3);
            Activity top = top();
            switch (w[0]) {
                case "screen":
                    break;
                case "tap": {
                    View v = find(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 1);
                    if (v == null) throw new IllegalArgumentException("no view " + w[1]);
                    while (!v.isClickable() && !(v instanceof ViewPager) && !(v.getParent() instanceof AdapterView)
                            && v.getParent() instanceof View) {
                        v = (View) v.getParent(); // a finger's tap goes to the clickable view around it
                    }
                    if (!v.isClickable() && v.getParent() instanceof AdapterView) {
                        // an item of a list is picked
                        AdapterView<?> list = (AdapterView<?>) v.getParent();
                        int position = list.getPositionForView(v);
                        list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    } else if (v instanceof ViewPager) {
                        // a pager is swiped to its next page
                        ((ViewPager) v).setCurrentItem(((ViewPager) v).getCurrentItem() + 1);
                    } else {
                        // Unlike a finger, performClick runs the click listener even when the view
                        // is disabled, and no touch events are delivered, so touch listeners and
                        // pressed states are skipped.
                        v.performClick();
                    }
                    break;
                }
                case "type": {
                    View v = find(w[1], 1);
                    if (!(v instanceof EditText)) throw new IllegalArgumentException("no field " + w[1]);
                    // setText swaps in the whole text in one step without key events, unlike a
                    // keyboard, so text watchers see one change rather than one per character.
                    v.requestFocus();
                    ((EditText) v).setText(w.length > 2 ? w[2] : "");
                    break;
                }
                case "back": {
                    Dialog d = dialog();
                    if (d != null) {
                        // Calling onBackPressed directly skips the dialog's key listener, which a
                        // real back key would reach first through dispatchKeyEvent.
                        d.onBackPressed();
                    } else {
                        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    }
                    break;
                }
                case "wait":
                    settle(Long.parseLong(w[1]));
                    break;
                case "allow":
                case "deny": {
                    if (pendingPermission == null) throw new IllegalStateException("no permission asked");
                    ShadowActivity.PermissionsRequest p = pendingPermission;
                    int[] results = new int[p.requestedPermissions.length];
                    if (w[0].equals("allow")) {
                        shadowOf(app).grantPermissions(p.requestedPermissions);
                    } else {
                        shadowOf(app).denyPermissions(p.requestedPermissions);
                        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                    }
                    answered.add(p);
                    pendingPermission = null;
                    // the system's answer reaches the activity as the result of its request
                    Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, p.requestedPermissions)
                            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
                    ReflectionHelpers.callInstanceMethod(Activity.class, permissionAsker, "dispatchActivityResult",
                            ClassParameter.from(String.class, "@android:requestPermissions:"),
                            ClassParameter.from(int.class, p.requestCode), ClassParameter.from(int.class, Activity.RESULT_OK),
                            ClassParameter.from(Intent.class, answer), ClassParameter.from(String.class, "shell"));
                    break;
                }
                case "home": {
                    // the home key: the app goes to the background
                    if (background) throw new IllegalStateException("the app is not on screen");
                    setForeground(false);
                    Screen s = stack.get(stack.size() - 1);
                    s.controller.userLeaving().pause().stop();
                    s.stopped = true;
                    break;
                }
                case "resume": {
                    if (!background || top == null) throw new IllegalStateException("the app is not in the background");
                    setForeground(true);
                    stack.get(stack.size() - 1).show();
                    break;
                }
                case "push": {
                    // the push service: the user opens a notification with these extras
                    app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                            .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, line.substring(4).trim()));
                    break;
                }
                case "js":
                    js(line.substring(2).trim().split("\\s+", 2));
                    break;
                case "pick":
                    pick(new File(line.substring(4).trim()));
                    break;
                case "open":
                    launch(Intent.parseUri(line.substring(4).trim(), Intent.URI_INTENT_SCHEME), null, -1);
                    break;
                case "shot":
                    shot(new File(w[1]));
                    break;
                default:
                    throw new IllegalArgumentException("unknown command " + w[0]);
            }
        }

        /** js NAME ARG...: arguments split on spaces, or one JSON/quoted argument per '|'. */
        void js(String[] w) throws Exception {
            WebView web = webView(top().getWindow().getDecorView());
            if (web == null) throw new IllegalStateException("no web page on screen");
            Object bridge = shadowOf(web).getJavascriptInterface(BRIDGE);
            String[] args = w.length < 2 ? new String[0]
                    : (w[1].contains("|") ? w[1].split("\\|", -1) : w[1].split("\\s+"));
            for (Method m : bridge.getClass().getMethods()) {
                if (!m.getName().equals(w[0]) || m.getParameterTypes().length != args.length) continue;
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    Class<?> t = m.getParameterTypes()[i];
                    values[i] = t == boolean.class ? Boolean.parseBoolean(args[i]) : args[i];
                }
                m.setAccessible(true);
                m.invoke(bridge, values);
                return;
            }
            throw new IllegalArgumentException("the bridge has no " + w[0] + " with " + args.length + " arguments");
        }

        /** Answers the newest camera or gallery request with the image file. */
        void pick(File file) throws Exception {
            for (int i = outside.size() - 1; i >= 0; i--) {
                Intent asked = (Intent) outside.get(i)[0];
                Activity caller = (Activity) outside.get(i)[1];
                int code = (Integer) outside.get(i)[2];
                Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                Intent result = new Intent();
                if (output != null) {
                    try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                        out.write(Files.readAllBytes(file.toPath()));
                    }
                } else if (asked.getType() != null && asked.getType().startsWith("image")
                        || Intent.ACTION_PICK.equals(asked.getAction())) {
                    // A gallery on a phone hands back a content URI; here the answer is a file URI
                    // of the given path, so code that expects the content scheme sees a different
                    // one.
                    result.setData(Uri.fromFile(file.getAbsoluteFile()));
                } else {
                    continue;
                }
                outside.remove(i);
                shadowOf(caller).callOnActivityResult(code, Activity.RESULT_OK, result);
                return;
            }
            throw new IllegalStateException("no camera or gallery request pending");
        }

        void shot(File file) throws Exception {
            View root = dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture of " + top().getClass().getSimpleName() + " in " + file.getAbsolutePath());
        }

        /** Runs the main looper (and lets background threads work) for ms, handling what it starts. */
        void settle(long ms) throws Exception {
            // Each step advances the looper's clock by 50 ms but sleeps only 20 ms of real time,
            // so app timers run faster than on a phone: wait 1000 runs 21 steps (t = 0 to 1000),
            // giving 1050 ms of looper time against about 420 ms of sleep.
            long step = 50;
            for (long t = 0; t <= ms; t += step) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
                Thread.sleep(20);
                handleStartsAndFinishes();
            }
        }

        void handleStartsAndFinishes() throws Exception {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                int code = -1;
                ShadowActivity.IntentForResult r = top() == null ? null : shadowOf(top()).peekNextStartedActivityForResult();
                if (r != null && r.intent.filterEquals(next)) {
                    shadowOf(top()).getNextStartedActivityForResult();
                    code = r.requestCode;
                }
                launch(next, top(), code);
            }
            closeFinished(true);
            Activity now = top();
            if (now != null && pendingPermission == null) {
                // Only the latest request of the top screen is seen, so a request replaced by
                // another before the next step is never answered, unlike a phone, which shows each
                // one in turn.
                ShadowActivity.PermissionsRequest p = shadowOf(now).getLastRequestedPermission();
                if (p != null && !answered.contains(p)) {
                    pendingPermission = p;
                    permissionAsker = now;
                    System.out.println("asks permission: " + String.join(", ", p.requestedPermissions) + "  (allow / deny)");
                }
            }
        }

        /** Closes finished screens; the screen uncovered gets its result, then is restarted and resumed. */
        void closeFinished(boolean resumeUncovered) throws Exception {
            for (int i = stack.size() - 1; i >= 0; i--) {
                Screen s = stack.get(i);
                Activity a = s.controller.get();
                if (!a.isFinishing() && !a.isDestroyed()) continue;
                stack.remove(i);
                System.out.println("closed " + a.getClass().getSimpleName());
                if (!a.isDestroyed() && !s.stopped) s.controller.pause();
                if (s.caller != null && s.requestCode >= 0 && !s.caller.isFinishing()) {
                    ShadowActivity sa = shadowOf(a);
                    shadowOf(s.caller).callOnActivityResult(s.requestCode, sa.getResultCode(), sa.getResultIntent());
                }
                if (stack.isEmpty()) {
                    if (resumeUncovered) setForeground(false); // the last screen closed: the home screen shows
                } else if (i == stack.size() && resumeUncovered && !background) {
                    Screen below = stack.get(i - 1);
                    if (below.stopped && !below.controller.get().isFinishing()) below.show();
                }
                if (!a.isDestroyed()) {
                    if (!s.stopped) s.controller.stop();
                    s.controller.destroy();
                }
            }
        }

        /** The process's importance, which the analytics SDK reads when a screen stops. */
        void setForeground(boolean foreground) {
            background = !foreground;
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                    app.getApplicationInfo().processName, android.os.Process.myPid(), null);
            info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
        }

        void launch(Intent intent, Activity caller, int code) throws Exception {
            Class<? extends Activity> cls = resolve(intent);
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                return; // the permission dialog: answered by allow / deny
            }
            if (cls == null) {
                outside.add(new Object[]{intent, caller, code});
                System.out.println("asks the system: " + intent + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
                return;
            }
            // FLAG_ACTIVITY_SINGLE_TOP is not read, so the matching screen is finished and rebuilt
            // where Android would deliver onNewIntent to it; launch modes and task flags are
            // ignored too, so every start goes on the one stack.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                // the screen of that class and those above it close; a new one is started
                for (int i = 0; i < stack.size(); i++) {
                    if (stack.get(i).controller.get().getClass() != cls) continue;
                    for (int j = i; j < stack.size(); j++) stack.get(j).controller.get().finish();
                    closeFinished(false);
                    break;
                }
            }
            if (background) setForeground(true); // the app comes to the front (after home: a notification or link)
            Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            Screen s = new Screen();
            s.caller = caller;
            s.requestCode = code;
            s.controller = Robolectric.buildActivity(cls, intent);
            if (below != null && !below.stopped) below.controller.pause();
            stack.add(s);
            if (below != null) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            s.controller.setup();
            if (below != null && !below.stopped) {
                below.controller.stop();
                below.stopped = true;
            }
            System.out.println("opened " + cls.getSimpleName() + (intent.getDataString() != null ? " " + intent.getDataString() : ""));
        }

        @SuppressWarnings("unchecked")
        Class<? extends Activity> resolve(Intent intent) throws Exception {
            String name = null;
            if (intent.getComponent() != null) {
                name = intent.getComponent().getClassName();
            } else {
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                if (info != null && info.activityInfo != null
                        && app.getPackageName().equals(info.activityInfo.packageName)) {
                    name = info.activityInfo.name;
                }
            }
            return name == null ? null : (Class<? extends Activity>) Class.forName(name);
        }

        Activity top() {
            return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
        }

        Dialog dialog() {
            // Only the newest dialog counts: if it is dismissed while an older one still shows,
            // this returns null and the older one is neither searched nor pictured.
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() ? d : null;
        }

        View find(String name, int nth) {
            List<View> found = new ArrayList<>();
            View root = dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
            collect(root, name, found);
            return found.size() >= nth ? found.get(nth - 1) : null;
        }

        void collect(View v, String name, List<View> found) {
            if (!v.isShown()) return;
            if (name.equals(idName(v)) || v instanceof TextView && name.equals(((TextView) v).getText().toString())) {
                found.add(v);
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), name, found);
            }
        }

        WebView webView(View v) {
            if (v instanceof WebView && v.isShown()) return (WebView) v;
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    WebView w = webView(((ViewGroup) v).getChildAt(i));
                    if (w != null) return w;
                }
            }
            return null;
        }

        String idName(View v) {
            if (v.getId() == View.NO_ID) return null;
            try {
                return v.getResources().getResourceEntryName(v.getId());
            } catch (Exception e) {
                return null;
            }
        }

        /** What the user sees now: the top screen, its views with an id or a text, dialogs, toasts, pages. */
        List<String> snapshot() {
            List<String> lines = new ArrayList<>();
            Activity top = top();
            lines.add("screen " + (top == null ? "(none: the app is closed)"
                    : background ? "(home: the app is in the background)" : top.getClass().getSimpleName()));
            if (top != null && !background) views(top.getWindow().getDecorView(), lines, "");
            Dialog d = dialog();
            if (d != null) {
                lines.add("dialog " + d.getClass().getSimpleName());
                views(d.getWindow().getDecorView(), lines, "dialog ");
            }
            // Only the latest toast's text is listed, with the running count, so when several
            // toasts appear during one command the earlier texts are not shown.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                lines.add("toast \"" + ShadowToast.getTextOfLatestToast() + "\" #" + toasts);
            }
            return lines;
        }

        void views(View v, List<String> lines, String prefix) {
            if (!v.isShown()) return;
            String id = idName(v);
            String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
            if (v instanceof WebView) {
                ShadowWebView sw = shadowOf((WebView) v);
                lines.add(prefix + "page " + sw.getLastLoadedUrl());
                if (sw.getLastEvaluatedJavascript() != null) {
                    lines.add(prefix + "page script " + sw.getLastEvaluatedJavascript());
                }
            }
            if (id != null || !text.isEmpty()) {
                lines.add(prefix + (id == null ? "-" : id) + "  " + v.getClass().getSimpleName()
                        + (text.isEmpty() ? "" : "  \"" + text + "\"") + (v.isEnabled() ? "" : "  (disabled)"));
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), lines, prefix);
            }
        }

        void report(List<String> lines) {
            for (String s : lines) System.out.println("  " + s);
        }

        void diff(List<String> before, List<String> after) {
            List<String> gone = new ArrayList<>(before);
            gone.removeAll(after);
            List<String> added = new ArrayList<>(after);
            added.removeAll(before);
            for (String s : gone) System.out.println("  - " + s);
            for (String s : added) System.out.println("  + " + s);
            if (gone.isEmpty() && added.isEmpty()) System.out.println("  (nothing changed on screen)");
        }
    }
}

package com.onegravity.k10;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.support.v7.widget.ActionMenuView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.a.a.notification.AccountRefresher;
import com.a.a.notification.ConfirmListener;
import com.example.openpgp.OpenPgpProviderHost;
import com.example.openpgp.StandInKeyring;
import com.onegravity.k10.preferences.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the program under Robolectric the way a launcher would, then runs the given steps, and
 * plays the host's part in between: it starts the activities the app starts, brings results back
 * to their callers, and ends the activities that finish; it creates the services the app starts
 * and hands them each start, and fires the next alarm when a step says so. Last it saves a
 * screenshot of the window (and of each dialog) under target/launcher/ and prints the view tree and
 * the notifications posted.
 * Not a test: it is run by name (see README, "Start the program").
 * <p>
 * System properties: launcher.activity (a class to start instead of the launcher intent),
 * launcher.account (an email address: an account on 127.0.0.1 is stored first, as an earlier setup
 * would have left it), launcher.steps (separated by ';': click:ID, type:ID=TEXT, select:ID=POSITION,
 * row:TEXT (taps the list row showing TEXT: a setting's title or a dialog's choice), hold:ID=POSITION
 * (a long press on the item of a list), menu:ID (of the action mode's bar while one is shown), pull:ID,
 * swipe:ID, key:NAME,
 * back, wait:SECONDS, launch, alarm), launcher.openpgp (addresses separated by ',': the OpenPGP
 * provider app is installed with keys made for them), launcher.pick (a file path: a file picker
 * answers the app's request for a file with it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /** An activity the host runs, and the one that started it for a result (or null). */
    private static final class Task {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final Intent intent;
        final int requestCode;
        boolean running;

        Task(ActivityController<? extends Activity> controller, Activity caller, Intent intent, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Task> tasks = new ArrayDeque<Task>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
    private int startId;

    @Test
    public void run() throws Exception {
        // the device's auto-sync switch is on, as a phone comes
        ContentResolver.setMasterSyncAutomatically(true);
        String pgpKeys = System.getProperty("launcher.openpgp", "");
        if (!pgpKeys.isEmpty()) {
            OpenPgpProviderHost.install(RuntimeEnvironment.getApplication());
            for (String address : pgpKeys.split(",")) {
                StandInKeyring.generate(address.trim());
            }
        }
        if (!System.getProperty("launcher.pick", "").isEmpty()) {
            // the system's document picker answers ACTION_GET_CONTENT (see launch)
            ComponentName picker = new ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity");
            IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT, "*/*");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addCategory(Intent.CATEGORY_OPENABLE);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(picker);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(picker, filter);
        }
        String email = System.getProperty("launcher.account", "");
        if (!email.isEmpty()) {
            storeAccount(email);
        }

        String activity = System.getProperty("launcher.activity", "");
        Intent intent = activity.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                : new Intent().setClassName(RuntimeEnvironment.getApplication(), activity);
        launch(intent, null, -1);
        settle();

        for (String step : System.getProperty("launcher.steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                System.out.println("step: " + step.trim());
                perform(step.trim());
                settle();
            }
        }
        show();
    }

    /** The account a user's earlier setup leaves: IMAP and SMTP on 127.0.0.1 (GreenMail's ports). */
    private static void storeAccount(String email) throws Exception {
        Preferences prefs = Preferences.getInstance();
        Account2 account = prefs.newAccount();
        String user = email.substring(0, email.indexOf('@'));
        account.setEmail(email);
        account.setName(user);
        account.setDescription(email);
        account.setStoreUri(new java.net.URI("imap", user + ":secret", "127.0.0.1", Integer.getInteger("launcher.imap", 3143), null, null, null).toString());
        account.setTransportUri(new java.net.URI("smtp", user + ":secret", "127.0.0.1", Integer.getInteger("launcher.smtp", 3025), null, null, null).toString());
        // the setup's last screen marks it configured: its setup is finished
        account.setConfigured(true);
        prefs.saveAccount(account);
        // and lists its folders onto the device (a push connection watches those of them)
        final CountDownLatch listed = new CountDownLatch(1);
        AccountRefresher.listFolders(AccountRefresher.instance, account, false,
                new ConfirmListener() {
                    @Override
                    public void listFoldersFinished(Account2 a, boolean refreshed) {
                        listed.countDown();
                    }

                    @Override
                    public void listFoldersFailed(Account2 a, String message) {
                        listed.countDown();
                    }
                }, com.mail.core.task.Task.Priority.BACKGROUND_HIGH, false);
        listed.await(20, TimeUnit.SECONDS);
    }

    private Activity top() {
        return tasks.isEmpty() ? null : tasks.peek().controller.get();
    }

    private void launch(Intent intent, Activity caller, int requestCode) throws Exception {
        Intent target = intent;
        if (intent.getComponent() == null) {
            // an implicit intent goes to the app's activity that answers it, as the system would send it
            ResolveInfo app = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            String pick = System.getProperty("launcher.pick", "");
            if (app == null && !pick.isEmpty() && caller != null && requestCode >= 0 && (Intent.ACTION_CHOOSER.equals(intent.getAction())
                    || Intent.ACTION_GET_CONTENT.equals(intent.getAction()) || String.valueOf(intent.getAction()).contains("PICK_FILE"))) {
                // a file picker app: it answers with the file given, as its URI and in OI's result extra
                Intent result = new Intent().setData(Uri.fromFile(new File(pick)))
                        .putExtra("org.openintents.result.PICK_FILE_K10", new String[] { pick });
                tasks.peek().controller.pause();
                shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, result);
                tasks.peek().controller.resume();
                System.out.println("picked " + pick + " for: " + intent);
                return;
            }
            if (app == null || !RuntimeEnvironment.getApplication().getPackageName().equals(app.activityInfo.packageName)) {
                // e.g. the system's permission request: no app of this host answers it
                System.out.println("not started (no app for it here): " + intent);
                return;
            }
            target = new Intent(intent).setClassName(app.activityInfo.packageName, app.activityInfo.name);
        }
        Class<? extends Activity> clazz = Class.forName(target.getComponent().getClassName()).asSubclass(Activity.class);
        if (top() != null && !top().isFinishing()) {
            tasks.peek().controller.pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(clazz, target);
        tasks.push(new Task(controller, caller, intent, requestCode));
        controller.create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible().topActivityResumed(true);
            tasks.peek().running = true;
        }
        System.out.println("started " + clazz.getName());
    }

    /** Lets the app run until it waits: starts what it started, ends what finished. */
    private void settle() throws Exception {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            startServices();
            Activity top = top();
            if (top == null) {
                return;
            }
            ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
            if (top.isFinishing()) {
                // a start that forwards the result reports to the finishing activity's caller instead
                boolean forward = started != null && (started.intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0;
                Task task = tasks.pop();
                finish(task, !forward);
                if (started != null) {
                    launch(started.intent, forward ? task.caller : null, forward ? task.requestCode : -1);
                }
            } else if (started != null) {
                launch(started.intent, top, started.requestCode);
            } else {
                return;
            }
        }
    }

    /** Creates each started service once, as Android does, and hands it every start. */
    private void startServices() throws Exception {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null) {
                // Robolectric lists a bind too: the OpenPGP provider app's service, which it connects itself
                continue;
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
            System.out.println("started " + name + " " + intent.getAction());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void finish(Task task, boolean result) {
        Activity activity = task.controller.get();
        ShadowActivity shadow = shadowOf(activity);
        if (task.running) {
            task.controller.pause().stop();
        }
        task.controller.destroy();
        System.out.println("finished " + activity.getClass().getName());
        Activity below = top();
        if (below != null) {
            if (result && task.caller == below && task.requestCode >= 0 && (task.intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0) {
                // the forwarded request's code: the relaunch took its intent's place in Robolectric's record
                shadowOf(below).callOnActivityResult(task.requestCode, shadow.getResultCode(), shadow.getResultIntent());
            } else if (result && task.caller == below && task.requestCode >= 0) {
                shadowOf(below).receiveResult(task.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            // as Android does, an activity that finished on the result is not resumed
            if (tasks.peek().running && !below.isFinishing()) {
                tasks.peek().controller.restart().resume().topActivityResumed(true);
            }
        }
    }

    private void perform(String step) throws Exception {
        Activity activity = top();
        String[] parts = step.split(":", 2);
        if (parts[0].equals("wait")) {
            // work on background threads (a server check, a sync) reports back meanwhile
            for (long end = System.currentTimeMillis() + 1000 * Long.parseLong(parts[1]); System.currentTimeMillis() < end; ) {
                settle();
                Thread.sleep(100);
            }
        } else if (parts[0].equals("launch")) {
            // the user starts the program again, from the launcher
            launch(RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()), null, -1);
        } else if (parts[0].equals("alarm")) {
            // the time of the next alarm has come
            ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            if (alarm == null) {
                throw new IllegalStateException("no alarm is set");
            }
            System.out.println("alarm set for " + new java.util.Date(alarm.getTriggerAtMs()) + " fires");
            alarms.fireAlarm(alarm);
        } else if (parts[0].equals("turn")) {
            // the device turned: the activity is recreated with its saved state
            tasks.peek().controller.recreate();
        } else if (parts[0].equals("back")) {
            activity.onBackPressed();
        } else if (parts[0].equals("click")) {
            View view = find(activity, parts[1]);
            // a tap on a bar that holds a spinner (the title of the main screen) opens its drop-down
            if (!view.isClickable() && adapterView(view) instanceof Spinner) {
                view = adapterView(view);
            }
            // a tap on a view of a list row that takes no clicks itself goes to its row
            View row = view;
            while (!view.isClickable() && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
                row = (View) row.getParent();
            }
            if (!view.isClickable() && row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                tapItem(list, list.getPositionForView(row));
            } else {
                view.performClick();
            }
        } else if (parts[0].equals("pull") || parts[0].equals("swipe")) {
            // a finger drawn down from the top of the view over half its height (pull), or right
            // over most of its width from a fifth in (swipe)
            View view = find(activity, parts[1]);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            boolean pull = parts[0].equals("pull");
            float x = at[0] + view.getWidth() / (pull ? 2f : 5f), top = pull ? at[1] + 10 : at[1] + view.getHeight() / 2f;
            float right = pull ? x : at[0] + view.getWidth() - 10, bottom = pull ? at[1] + view.getHeight() / 2f : top;
            long time = SystemClock.uptimeMillis();
            View window = activity.getWindow().getDecorView();
            window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, top, 0));
            window.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, right, bottom, 0));
            window.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, right, bottom, 0));
        } else if (parts[0].equals("type")) {
            String[] idText = parts[1].split("=", 2);
            ((TextView) find(activity, idText[0])).setText(idText[1]);
        } else if (parts[0].equals("select")) {
            // the item of a spinner, or a tap on the item of a list (ID: the list or a view holding it)
            String[] idPosition = parts[1].split("=", 2);
            int position = Integer.parseInt(idPosition[1]);
            AdapterView<?> list = adapterView(find(activity, idPosition[0]));
            if (list instanceof Spinner) {
                list.setSelection(position);
            } else {
                tapItem(list, position);
            }
        } else if (parts[0].equals("hold")) {
            // a long press on the item of a list
            String[] idPosition = parts[1].split("=", 2);
            int position = Integer.parseInt(idPosition[1]);
            AdapterView<?> list = adapterView(find(activity, idPosition[0]));
            list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position - list.getFirstVisiblePosition()),
                    position, list.getItemIdAtPosition(position));
        } else if (parts[0].equals("menu")) {
            // an item of the action mode's bar while one is shown, else of the options menu
            int id = id(activity, parts[1]);
            View bar = findShown(activity.getWindow().getDecorView(), id(activity, "action_context_bar"));
            for (int i = 0; bar instanceof ViewGroup && i < ((ViewGroup) bar).getChildCount(); i++) {
                View child = ((ViewGroup) bar).getChildAt(i);
                if (child instanceof ActionMenuView && ((ActionMenuView) child).getMenu().findItem(id) != null) {
                    ((ActionMenuView) child).getMenu().performIdentifierAction(id, 0);
                    return;
                }
            }
            shadowOf(activity).clickMenuItem(id);
        } else if (parts[0].equals("row")) {
            tapRow(activity, parts[1]);
        } else if (parts[0].equals("key")) {
            // a hardware key pressed and let go, e.g. key:VOLUME_DOWN
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + parts[1]);
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    private static int id(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        return id != 0 ? id : activity.getResources().getIdentifier(name, "id", "android");
    }

    /** The view, or the first list or spinner it holds. */
    private static AdapterView<?> adapterView(View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdapterView<?> list = adapterView(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** The first shown view with the id name, in the window or in a dialog. */
    private static View find(Activity activity, String name) {
        int id = id(activity, name);
        View view = findShown(activity.getWindow().getDecorView(), id);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (view == null && dialog.isShowing()) {
                view = findShown(dialog.getWindow().getDecorView(), id);
            }
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + name);
        }
        return view;
    }

    /** Taps the list's item at the position, as a finger on its row would. */
    private static void tapItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    /** Taps the row whose item (a setting by its title, a dialog's choice) reads text, in a dialog or the window. */
    private static void tapRow(Activity activity, String text) {
        List<View> roots = new ArrayList<View>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                roots.add(0, dialog.getWindow().getDecorView());
            }
        }
        roots.add(activity.getWindow().getDecorView());
        for (View root : roots) {
            Deque<View> views = new ArrayDeque<View>();
            views.add(root);
            while (!views.isEmpty()) {
                View view = views.poll();
                if (view instanceof ListView && view.isShown()) {
                    ListView list = (ListView) view;
                    for (int i = 0; i < list.getCount(); i++) {
                        Object item = list.getItemAtPosition(i);
                        Object label = item instanceof Preference ? ((Preference) item).getTitle() : item;
                        if (label != null && text.equals(label.toString())) {
                            tapItem(list, i);
                            return;
                        }
                    }
                } else if (view instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        views.add(((ViewGroup) view).getChildAt(i));
                    }
                }
            }
        }
        throw new IllegalArgumentException("no row " + text);
    }

    private static View findShown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findShown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Saves the screenshots and prints the view trees and the notifications shown. */
    private void show() throws Exception {
        Activity activity = top();
        if (activity == null) {
            System.out.println("no activity is running");
            return;
        }
        File dir = new File(System.getProperty("launcher.dir", "target/launcher"));
        dir.mkdirs();
        String name = activity.getClass().getSimpleName();
        save(activity.getWindow().getDecorView(), new File(dir, name + ".png"));
        System.out.println("activity " + activity.getClass().getName() + ", title: " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "");
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View root = dialog.getWindow().getDecorView();
                save(root, new File(dir, name + "-dialog" + (++n) + ".png"));
                System.out.println("dialog " + n);
                print(root, "");
            }
        }
        // a popup shown over the window, e.g. the drop-down of a spinner
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            System.out.println("popup");
            print(popup.getContentView(), "");
        }
        // the status bar's notifications
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " - " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    private static void save(View root, File file) throws Exception {
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot " + file.getPath());
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof Checkable) {
            line.append(((Checkable) view).isChecked() ? " (checked)" : " (unchecked)");
        }
        System.out.println(line.append(" [").append(view.getWidth()).append('x').append(view.getHeight()).append(']'));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}

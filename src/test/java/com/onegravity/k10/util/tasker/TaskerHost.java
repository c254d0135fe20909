package com.onegravity.k10.util.tasker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Plays Tasker's part for the plug-in (a host program not rebuilt here): it is "installed" in
 * Robolectric's package manager and talks to the plug-in only through the documented Locale/Tasker
 * plug-in intents and extras. Not a test; the Tasker tests use it.
 */
public final class TaskerHost {

    public static final String PACKAGE = "net.dinglisch.android.taskerm";

    public static final String ACTION_EDIT_SETTING = "com.twofortyfouram.locale.intent.action.EDIT_SETTING";
    public static final String ACTION_FIRE_SETTING = "com.twofortyfouram.locale.intent.action.FIRE_SETTING";
    public static final String ACTION_EDIT_CONDITION = "com.twofortyfouram.locale.intent.action.EDIT_CONDITION";
    public static final String ACTION_QUERY_CONDITION = "com.twofortyfouram.locale.intent.action.QUERY_CONDITION";
    public static final String ACTION_REQUEST_QUERY = "com.twofortyfouram.locale.intent.action.REQUEST_QUERY";
    public static final String EXTRA_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
    public static final String EXTRA_BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";
    public static final String EXTRA_ACTIVITY = "com.twofortyfouram.locale.intent.extra.ACTIVITY";
    public static final String EXTRA_PASS_THROUGH_DATA = "net.dinglisch.android.tasker.extras.PASS_THROUGH_DATA";
    public static final String EXTRA_HOST_CAPABILITIES = "net.dinglisch.android.tasker.extras.HOST_CAPABILITIES";
    public static final String EXTRA_VARIABLES = "net.dinglisch.android.tasker.extras.VARIABLES";
    /** Host capability: a condition may return variables. */
    public static final int CAPABILITY_CONDITION_RETURN_VARIABLES = 4;

    public static final int RESULT_CONDITION_SATISFIED = 16;
    public static final int RESULT_CONDITION_UNSATISFIED = 17;
    public static final int RESULT_CONDITION_UNKNOWN = 18;

    /** The plug-in's components, as Tasker knows them: by name. */
    private static final String PLUGIN = "com.onegravity.k10.util.tasker";

    private TaskerHost() {}

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers the package Tasker is installed as. */
    public static void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        shadowOf(context().getPackageManager()).installPackage(info);
        registerPluginReceivers(ACTION_FIRE_SETTING);
        registerPluginReceivers(ACTION_QUERY_CONDITION);
    }

    /**
     * The system's part: Robolectric reads the app's manifest receivers from the package but does not
     * deliver broadcasts to them, so each one declared for the action is registered here.
     */
    private static void registerPluginReceivers(String action) {
        List<ResolveInfo> receivers = context().getPackageManager()
                .queryBroadcastReceivers(new Intent(action).setPackage(context().getPackageName()), 0);
        if (receivers.isEmpty()) {
            throw new IllegalStateException("the plug-in declares no receiver for " + action);
        }
        for (ResolveInfo receiver : receivers) {
            try {
                BroadcastReceiver instance = (BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance();
                context().registerReceiver(instance, new IntentFilter(action));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Opens the plug-in's edit activity (EDIT_SETTING or EDIT_CONDITION) with a stored bundle (or none). */
    public static <T extends Activity> ActivityController<T> edit(Class<T> activity, String action, Bundle stored) {
        Intent intent = new Intent(action).setClassName(context(), activity.getName());
        if (stored != null) {
            intent.putExtra(EXTRA_BUNDLE, stored);
        }
        return Robolectric.buildActivity(activity, intent).setup();
    }

    /** Fires a saved action: FIRE_SETTING to the plug-in's receiver. */
    public static void fire(Bundle bundle) {
        Intent intent = new Intent(ACTION_FIRE_SETTING).setClassName(context(), PLUGIN + ".ActionReceiver")
                .putExtra(EXTRA_BUNDLE, bundle);
        context().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The REQUEST_QUERY broadcasts the plug-in has sent so far. */
    public static Intent lastRequestQuery() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (ACTION_REQUEST_QUERY.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    /** What the plug-in answered to a query: the result code and the result extras. */
    public static final class Answer {
        public int resultCode = RESULT_CONDITION_UNKNOWN;
        public Bundle extras;
    }

    /**
     * Answers a REQUEST_QUERY the way Tasker does: QUERY_CONDITION as an ordered broadcast with the
     * condition's saved bundle and the request's pass-through data.
     */
    public static Answer query(Bundle condition, Intent requestQuery) {
        Intent intent = new Intent(ACTION_QUERY_CONDITION).setClassName(context(), PLUGIN + ".QueryReceiver")
                .putExtra(EXTRA_BUNDLE, condition)
                .putExtra(EXTRA_HOST_CAPABILITIES, CAPABILITY_CONDITION_RETURN_VARIABLES)
                .putExtra(EXTRA_PASS_THROUGH_DATA, requestQuery.getBundleExtra(EXTRA_PASS_THROUGH_DATA));
        final Answer answer = new Answer();
        context().sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                answer.resultCode = getResultCode();
                answer.extras = getResultExtras(false);
            }
        }, null, RESULT_CONDITION_UNKNOWN, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }
}

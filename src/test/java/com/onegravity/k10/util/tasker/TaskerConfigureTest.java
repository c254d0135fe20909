/*
 * Robolectric tests that open the plug-in's configuration screens the way Tasker does, fill in
 * some preferences, press save, and then check what the activity returned: the saved bundle, the
 * blurb and the extra Tasker keys. The first test configures a new-mail event. The second
 * configures an action, then fires the returned bundle to show that only firing changes the stored
 * account. The third shows that editing a signature inside an action stays in the bundle. Every
 * activity controller a test opens is added to `opened` so that `tearDown` can end it.
 */
package com.onegravity.k10.util.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.onegravity.k10.Account2;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.k10.preferences.configurator.settings.account.AccountNotificationSettings;
import com.onegravity.k10.preferences.configurator.settings.account.AccountSendSettings;
import com.onegravity.k10.preferences.fragments.ImportSettingsListFragment;
import com.onegravity.rteditor.RTEditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric supplies the activities, fragments, main looper and package manager that these tests
 * drive.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskerConfigureTest {

    /** Stopped after each test, so they leave the event bus. */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            // The steps follow the activity lifecycle in reverse. `setup()` leaves each activity
            // resumed, so it is paused before it is stopped and stopped before it is destroyed.
            controller.pause().stop().destroy();
        }
    }

    /**
     * No stored bundle is passed, so the activity opens as a new configuration. The controller is
     * recorded so that `tearDown` can end it.
     */
    private <T extends Activity> T edit(Class<T> activity, String action) {
        ActivityController<T> controller = TaskerHost.edit(activity, action, null);
        opened.add(controller);
        return controller.get();
    }

    @Test
    public void newMailEventReturnsItsCriteriaBlurbAndVariables() {
        // `ACTION_EDIT_CONDITION` is the intent Tasker sends to edit a condition, and this plug-in
        // serves an event through it.
        TaskerEventActivity activity = edit(TaskerEventActivity.class, TaskerHost.ACTION_EDIT_CONDITION);
        // The preference screen is the fragment held in the `settings_content` container.
        PreferenceFragment screen = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.settings_content);
        ((EditTextPreference) screen.findPreference("event_from")).setText("bob");
        ((EditTextPreference) screen.findPreference("event_subject")).setText("lunch");

        // Pressing save is what sets the activity's result code and result intent, which the
        // asserts below read.
        shadowOf(activity).clickMenuItem(R.id.save);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        Bundle event = result.getBundleExtra(TaskerHost.EXTRA_BUNDLE);
        // The bundle must carry the marker that `TaskerBundles` checks, or the later asserts would
        // be reading a bundle the plug-in does not recognise.
        assertTrue(TaskerBundles.isValid(event));
        assertEquals("bob", event.getString("event_from"));
        assertEquals("lunch", event.getString("event_subject"));
        // The blurb names the two criteria that were filled in.
        assertEquals("From, Subject", result.getStringExtra(TaskerHost.EXTRA_BLURB));
        String[] variables = result.getStringArrayExtra("net.dinglisch.android.tasker.extras.RELEVANT_VARIABLES");
        assertNotNull(variables);
        // Each entry starts with the variable name and a newline. Only this name part of the first
        // entry is checked.
        assertTrue(variables[0].startsWith("%katfrom\n"));
    }

    private static PreferenceFragment screen(Activity activity) {
        // The main looper is idled first so that fragment changes posted by an earlier click have
        // run before the lookup. Without this, the old fragment could be returned.
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.settings_content);
    }

    private static void click(Preference preference) {
        // The preference's click listener is called directly. A preference that has no listener
        // would throw here.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void actionReturnsTheEnabledAccountSectionAndFiringItSavesTheAccount() {
        // A saved account with new-mail notification on gives the action screen an account to
        // offer. It also gives a value that the fired action must turn off.
        Account2 account = Preferences.getInstance().newAccount();
        account.setName("Alice");
        account.setDescription("Alice");
        account.setEmail("alice@example.com");
        account.setNotifyNewMail(true);
        account.save();
        // Tasker is installed so that its package exists and the plug-in's FIRE_SETTING receiver
        // is registered, which `fire` below relies on.
        TaskerHost.install();

        TaskerActionActivity activity = edit(TaskerActionActivity.class, TaskerHost.ACTION_EDIT_SETTING);
        // The general section is shown before any account has been chosen.
        assertNotNull(screen(activity).findPreference("general_preferences"));
        ((ImportSettingsListFragment) activity.getFragmentManager().findFragmentById(R.id.settings_list)).onAccountClicked(account);
        // Opening the notification section replaces the fragment, so the screen is looked up again
        // on the next line.
        click(screen(activity).findPreference("notification_preferences"));
        PreferenceFragment notifications = screen(activity);
        ((CheckBoxPreference) notifications.findPreference("tasker_account_notification")).setChecked(true);
        ((CheckBoxPreference) notifications.findPreference("account_notify")).setChecked(false);

        // The account section's own switch is turned on, which is what makes the section part of
        // the action.
        shadowOf(activity).clickMenuItem(R.id.save);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The blurb is made of the account description followed by the section name.
        assertEquals("Alice: Notifications", result.getStringExtra(TaskerHost.EXTRA_BLURB));
        Bundle action = result.getBundleExtra(TaskerHost.EXTRA_BUNDLE);
        // The section's switch is stored in the bundle under a key tied to this account.
        assertTrue(action.getBoolean(AccountNotificationSettings.TASKER_SETTING.getKey(account)));
        // The signature key is listed among the keys in which Tasker may replace variables, even
        // though the signature was not edited here.
        assertTrue(action.getString("net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS")
                .contains(AccountSendSettings.SIGNATURE.getKey(account)));
        // Saving the action leaves the stored account as it was.
        assertTrue(account.isNotifyNewMail());

        TaskerHost.fire(action);

        // The fired receiver writes to the stored preferences. They are reloaded because the
        // `account` object held by this test is not updated by that write.
        Preferences.getInstance().load(true);
        assertEquals(false, Preferences.getAccount(account.getUuid()).isNotifyNewMail());
    }

    @Test
    public void signatureEditedInsideAnActionGoesIntoTheBundleOnly() {
        Account2 account = Preferences.getInstance().newAccount();
        account.setEmail("alice@example.com");
        account.setSignature("Old");
        account.save();
        Bundle action = TaskerBundles.create();
        // This activity is opened with its own intent because it needs the account's UUID as an
        // extra, which `TaskerHost.edit` does not add.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                TaskerAccountSettingsSignatureActivity.class.getName())
                .putExtra("EXTRA_ACCOUNT", account.getUuid()).putExtra(TaskerHost.EXTRA_BUNDLE, action);
        ActivityController<TaskerAccountSettingsSignatureActivity> controller =
                Robolectric.buildActivity(TaskerAccountSettingsSignatureActivity.class, intent).setup();
        // The controller is recorded so that `tearDown` ends this activity like the others.
        opened.add(controller);
        TaskerAccountSettingsSignatureActivity activity = controller.get();
        RTEditText editor = (RTEditText) activity.findViewById(R.id.signature);
        editor.setText("Sent by Tasker");

        shadowOf(activity).clickMenuItem(R.id.save);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bundle result = shadowOf(activity).getResultIntent().getBundleExtra(TaskerHost.EXTRA_BUNDLE);
        // The test only requires the typed text to appear in the stored value, not to equal it.
        assertTrue(result.getString(AccountSendSettings.SIGNATURE.getKey(account)).contains("Sent by Tasker"));
        // The account's stored signature is still `Old`.
        assertEquals("Old", Preferences.getAccount(account.getUuid()).getSignature());
    }
}

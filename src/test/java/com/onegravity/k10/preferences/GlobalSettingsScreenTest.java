package com.onegravity.k10.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.fragments.GlobalSettingsFragment;
import com.onegravity.k10.preferences.fragments.GlobalSettingsMessageListFragment;

import com.app.core.layout.DualPaneRequestEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GlobalSettingsScreenTest {

    private static CheckBoxPreference threading(ActivityController<SettingsActivity> controller) {
        SettingsActivity screen = controller.get();
        PreferenceFragment root = (PreferenceFragment) screen.findFragment(R.id.settings_content);
        assertTrue(root instanceof GlobalSettingsFragment);
        Preference entry = root.findPreference("messagelist_preferences");
        entry.getOnPreferenceClickListener().onPreferenceClick(entry);
        screen.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment messageList = (PreferenceFragment) screen.findFragment(R.id.settings_content);
        assertTrue(messageList instanceof GlobalSettingsMessageListFragment);
        return (CheckBoxPreference) messageList.findPreference("threaded_view");
    }

    @Test
    public void changedMessageListSettingSurvivesLeavingAndReopening() {
        boolean before = K10Application.isThreadingEnabled();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.createIntent(RuntimeEnvironment.getApplication(), null)).setup();
        CheckBoxPreference threaded = threading(controller);
        assertEquals(before, threaded.isChecked());
        threaded.setChecked(!before);
        controller.pause().stop().destroy();

        // read back from storage, as after a restart
        K10Application.loadGlobalSettings(Preferences.getInstance().getSharedPreferences());
        assertEquals(!before, K10Application.isThreadingEnabled());
        controller = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.createIntent(RuntimeEnvironment.getApplication(), null)).setup();
        assertEquals(!before, threading(controller).isChecked());
        controller.pause().stop().destroy();
    }

    @Test
    public void everyGlobalScreenOpens() {
        String[][] paths = { { "general_preferences" }, { "display_preferences", "splitscreen_preferences" },
                { "display_preferences", "font_preferences" }, { "messagelist_preferences" }, { "message_preferences" },
                { "notification_preferences", "text2speech" }, { "misc_preferences" } };
        for (String[] path : paths) {
            ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                    SettingsActivity.createIntent(RuntimeEnvironment.getApplication(), null)).setup();
            SettingsActivity screen = controller.get();
            for (String key : path) {
                PreferenceFragment shown = (PreferenceFragment) screen.findFragment(R.id.settings_content);
                Preference entry = shown.findPreference(key);
                entry.getOnPreferenceClickListener().onPreferenceClick(entry);
                screen.getFragmentManager().executePendingTransactions();
                shadowOf(Looper.getMainLooper()).idle();
            }
            PreferenceFragment shown = (PreferenceFragment) screen.findFragment(R.id.settings_content);
            assertTrue(shown.getPreferenceScreen().getPreferenceCount() > 0);
            controller.pause().stop().destroy();
        }
        // leaving a display screen asks for the screens to be rebuilt; that request is done with
        EventBus.getDefault().removeStickyEvent(DualPaneRequestEvent.class);
    }
}

/*
 * Configuration screen for the message list home-screen widget. It reads the widget id and whether
 * existing settings are being edited, from the launch intent or from saved state, and shows a
 * WidgetSetupDialog. On a confirmed result it stores the settings in a private SharedPreferences
 * file keyed by widget id. It then notifies the provider of an edit or broadcasts an update for a
 * new widget, and returns the id with RESULT_OK.
 */
package com.onegravity.k10.activity.message;

import android.app.Fragment;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;

import com.onegravity.k10.coreui.regular.K10DialogActivity;
import com.onegravity.k10.coreui.regular.ResultListener;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.k10.provider.MessageListWidgetProvider;

/**
 * Shows the setup dialog of the message list widget and stores its settings.
 */
public class MessageListWidgetConfigActivity extends K10DialogActivity implements ResultListener {

    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private boolean mIsSetting = false;
    private static final String TAG = MessageListWidgetConfigActivity.class.getSimpleName();

    /**
     * 由系统启动该activity时添加的附加参数,用于告知需要启动配置模式
     */
    public static final String EXTRA_SETTINGS = TAG + "EXTRA_SETTINGS";
    private static final String FRAGMENT_TAG_PREFIX = TAG + "_ID_01";
    private MessageListSettings mWidgetConfig;

    @Override
    protected void onNewIntent(Intent i) {
        super.onNewIntent(i);
        // Replacing the intent lets loadState read the new widget id and mode.
        setIntent(i);
        loadState(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadState(savedInstanceState);
    }

    private void loadState(Bundle savedInstanceState) {
        // Starting from a cancelled result means that leaving without confirming reports a failed
        // configuration to the widget host.
        setResult(RESULT_CANCELED);

        //从Intent中提取参数
        if (savedInstanceState != null) { // 屏幕旋转
            mAppWidgetId = savedInstanceState.getInt("mAppWidgetId");
            mIsSetting = savedInstanceState.getBoolean("mIsSetting");
        } else { // Widget Manager 启动
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID);
                mIsSetting = extras.getBoolean(EXTRA_SETTINGS, false);
            }
        }

        // 如果需要进入配置模式,检查Widget是否存在
        // 若Widget不存在则使用当前
        if (mIsSetting) {
            // When no settings are stored for this id, the screen falls back to new-widget mode
            // and the dialog starts with a null configuration.
            mWidgetConfig = getWidgetSettings(this, mAppWidgetId);
            if (mWidgetConfig == null) {
                mIsSetting = false;
            }
        }
        // The dialog is shown only if at least one account exists and a valid widget id arrived;
        // otherwise the activity finishes with the cancelled result.
        boolean showDialog = Preferences.getInstance().getAccounts().size() > 0 && mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID;
        if (!showDialog) {
            finish();
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // a finishing activity (no account, no widget id, result given) shows no dialog; the
        // dialog closes when paused, so a resumed activity shows it again
        if (isFinishing()) {
            return;
        }
        // 显示Widget对话框
        WidgetSetupDialog dialog = WidgetSetupDialog.newInstance(getString(R.string.messagelist_widget_label), mWidgetConfig);
        // The widget id is part of the fragment tag, so onResult can ignore a dialog left over
        // from another widget id.
        showDialog(FRAGMENT_TAG_PREFIX + mAppWidgetId, dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mAppWidgetId", mAppWidgetId);
        outState.putBoolean("mIsSetting", mIsSetting);
    }

    @Override
    public final boolean onResult(Fragment fragment, final Object result, boolean cancelled) {
        String tag = fragment.getTag();

        removeFragment(tag);

        // A cancelled dialog or a stale tag ends the activity with the cancelled result still set.
        if (cancelled || !tag.equals(FRAGMENT_TAG_PREFIX + mAppWidgetId)) {
            finish();
            return false;
        }
        MessageListSettings widgetConfig = (MessageListSettings) result;
        final int appWidgetId = mAppWidgetId;

        // Mode 0 is a private preferences file named after TAG; commit writes synchronously, so
        // the provider sees the new settings when it is told to update.
        Editor editor = getSharedPreferences(TAG, 0).edit();
        widgetConfig.saveToPreferences(editor, appWidgetId);
        editor.commit();

        // An edited widget is told its configuration changed; a new one gets a standard update
        // broadcast addressed to the provider for just this id.
        if (mIsSetting) {
            MessageListWidgetProvider.notifyWidgetConfigChanged(mAppWidgetId);
        } else {
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, MessageListWidgetProvider.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
            sendBroadcast(intent);
        }

        // The host needs the widget id in a RESULT_OK result to keep the new widget.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
        return true;
    }


    /**
     * loadState treats a null return as "no settings stored for this widget".
     */
    public static MessageListSettings getWidgetSettings(Context context, int appWidgetId) {
        SharedPreferences preferences = context.getSharedPreferences(TAG, 0);
        MessageListSettings widgetConfig = MessageListSettings.loadFromPreferences(preferences, appWidgetId);
        return widgetConfig;
    }


    public static void clearWidgetSettings(Context context, int appWidgetId) {
        Editor editor = context.getSharedPreferences(TAG, 0).edit();
        MessageListSettings.removeFromPreferences(editor, appWidgetId);
        editor.commit();
    }
}

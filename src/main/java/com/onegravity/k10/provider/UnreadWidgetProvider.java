package com.onegravity.k10.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import com.a.a.notification.AccountRefresher;
import com.a.a.notification.ConfirmListener;
import com.mail.core.stats.AccountStats;
import com.onegravity.k10.Account2;
import com.onegravity.k10.AccountItem;
import com.onegravity.k10.activity.DualPaneActivity;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.k10.provider.events.EventThrottle;

/**
 * The unread widget: the unread count of one account (chosen in UnreadWidgetConfigActivity);
 * tapping it opens the account's inbox.
 */
public class UnreadWidgetProvider extends AppWidgetProvider {

    private static final String CLASS_NAME = UnreadWidgetProvider.class.getCanonicalName();

    /**
     * The unread count of the account given by {@link #EXTRA_ACCOUNT_UUID} changed.
     */
    public static final String ACTION_UPDATE_UNREAD = CLASS_NAME + ".ACTION_UPDATE_UNREAD";

    public static final String EXTRA_ACCOUNT_UUID = CLASS_NAME + ".EXTRA_ACCOUNT_UUID";

    private static final String PREFS_NAME = UnreadWidgetProvider.class.getSimpleName();

    /**
     * Stores the account the widget shows and shows it.
     */
    public static void setAccount(Context context, int appWidgetId, String accountUuid) {
        context.getSharedPreferences(PREFS_NAME, 0).edit().putString(key(appWidgetId), accountUuid).commit();
        updateWidget(context, AppWidgetManager.getInstance(context), appWidgetId);
    }

    private static String key(int appWidgetId) {
        return "account." + appWidgetId;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // the event handlers look again which widgets there are
        EventThrottle.reset();
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
        for (int appWidgetId : appWidgetIds) {
            editor.remove(key(appWidgetId));
        }
        editor.commit();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_UPDATE_UNREAD.equals(intent.getAction())) {
            String accountUuid = intent.getStringExtra(EXTRA_ACCOUNT_UUID);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
            for (int appWidgetId : manager.getAppWidgetIds(new ComponentName(context, UnreadWidgetProvider.class))) {
                if (accountUuid == null || accountUuid.equals(prefs.getString(key(appWidgetId), null))) {
                    updateWidget(context, manager, appWidgetId);
                }
            }
        } else {
            super.onReceive(context, intent);
        }
    }

    /**
     * Shows the account's name at once and its unread count once the statistics are loaded.
     */
    private static void updateWidget(final Context context, final AppWidgetManager manager, final int appWidgetId) {
        String accountUuid = context.getSharedPreferences(PREFS_NAME, 0).getString(key(appWidgetId), null);
        final Account2 account = accountUuid == null ? null : Preferences.getAccount(accountUuid);
        if (account == null) {
            return;
        }
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.unread_widget);
        views.setTextViewText(R.id.unread_widget_account, account.getDescription());
        Intent open = DualPaneActivity.createMessageListIntent(context, account, account.getInboxFolderName(), -1, false);
        views.setOnClickPendingIntent(R.id.unread_widget, PendingIntent.getActivity(context, appWidgetId, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.updateAppWidget(appWidgetId, views);

        AccountRefresher.refreshAccount(account, true, new ConfirmListener() {
            @Override
            public void onStatsReady(AccountItem item, AccountStats stats, boolean force) {
                int unread = stats.getUnreadCount();
                views.setTextViewText(R.id.unread_widget_count, Integer.toString(unread));
                views.setViewVisibility(R.id.unread_widget_count, unread > 0 ? View.VISIBLE : View.GONE);
                manager.updateAppWidget(appWidgetId, views);
            }
        });
    }
}

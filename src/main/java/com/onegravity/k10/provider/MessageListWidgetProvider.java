package com.onegravity.k10.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.onegravity.k10.AccountItem;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.activity.DualPaneActivity;
import com.onegravity.k10.activity.message.MessageListSettings;
import com.onegravity.k10.activity.message.MessageListWidgetConfigActivity;
import com.onegravity.k10.activity.message.MessageReference;
import com.onegravity.k10.free.R;
import com.onegravity.k10.provider.events.EventThrottle;
import com.onegravity.k10.service.MessageWidgetRemoteService;

/**
 * The message list home-screen widget: a title and the messages of the folder (or unified
 * account) chosen in {@link MessageListWidgetConfigActivity}. The rows come from
 * {@link MessageWidgetRemoteService}; tapping one opens the message in {@link DualPaneActivity}.
 */
public class MessageListWidgetProvider extends AppWidgetProvider {

    private static final String CLASS_NAME = MessageListWidgetProvider.class.getCanonicalName();

    /**
     * Reloads the rows of the widget given by {@link AppWidgetManager#EXTRA_APPWIDGET_ID}.
     */
    public static final String ACTION_UPDATE_WIDGET = CLASS_NAME + ".ACTION_UPDATE_WIDGET";

    private static final String ACTION_OPEN_MESSAGE = CLASS_NAME + ".ACTION_OPEN_MESSAGE";

    public static final String EXTRA_MESSAGE_UID = CLASS_NAME + ".EXTRA_MESSAGE_UID";
    public static final String EXTRA_ACCOUNT_UID = CLASS_NAME + ".EXTRA_ACCOUNT_UID";
    public static final String EXTRA_FOLDER_NAME = CLASS_NAME + ".EXTRA_FOLDER_NAME";
    public static final String EXTRA_THREAD_ID = CLASS_NAME + ".EXTRA_THREAD_ID";

    /**
     * The settings of one widget changed: its title and its rows are built anew.
     */
    public static void notifyWidgetConfigChanged(int appWidgetId) {
        updateWidgets(K10Application.getAppContext(), new int[]{appWidgetId});
    }

    /**
     * The display settings of the app changed: every message list widget is built anew.
     */
    public static void notifyAppConfigChanged() {
        Context context = K10Application.getAppContext();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        updateWidgets(context, manager.getAppWidgetIds(new ComponentName(context, MessageListWidgetProvider.class)));
    }

    private static void updateWidgets(Context context, int[] appWidgetIds) {
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return;
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (int appWidgetId : appWidgetIds) {
            manager.updateAppWidget(appWidgetId, createViews(context, appWidgetId));
        }
        manager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.message_list_widget_list);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // the event handlers look again which widgets there are
        EventThrottle.reset();
        updateWidgets(context, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            MessageListWidgetConfigActivity.clearWidgetSettings(context, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_UPDATE_WIDGET.equals(action)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.message_list_widget_list);
            }
        } else if (ACTION_OPEN_MESSAGE.equals(action)) {
            String accountUuid = intent.getStringExtra(EXTRA_ACCOUNT_UID);
            String folderName = intent.getStringExtra(EXTRA_FOLDER_NAME);
            String uid = intent.getStringExtra(EXTRA_MESSAGE_UID);
            if (accountUuid != null && folderName != null && uid != null) {
                context.startActivity(DualPaneActivity.createMessageIntent(context,
                        new WidgetMessage(accountUuid, folderName, uid), false));
            }
        } else {
            super.onReceive(context, intent);
        }
    }

    private static RemoteViews createViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.message_list_widget);

        MessageListSettings settings = MessageListWidgetConfigActivity.getWidgetSettings(context, appWidgetId);
        AccountItem account = settings == null ? null : settings.getAccount();
        String title = account == null ? context.getString(R.string.messagelist_widget_label)
                : settings.getFolder() == null ? account.getDescription()
                : account.getDescription() + " - " + settings.getFolder().displayName;
        views.setTextViewText(R.id.message_list_widget_title, title);

        // the data uri keeps the rows of different widgets apart
        Intent serviceIntent = new Intent(context, MessageWidgetRemoteService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.message_list_widget_list, serviceIntent);
        views.setEmptyView(R.id.message_list_widget_list, R.id.message_list_widget_empty);

        // each row fills in the message it shows (MessageListWidgetFactory)
        Intent openIntent = new Intent(ACTION_OPEN_MESSAGE, null, context, MessageListWidgetProvider.class);
        PendingIntent template = PendingIntent.getBroadcast(context, appWidgetId, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setPendingIntentTemplate(R.id.message_list_widget_list, template);
        return views;
    }

    /**
     * The message of a tapped row.
     */
    private static final class WidgetMessage extends MessageReference {

        private static final long serialVersionUID = 1L;

        WidgetMessage(String accountUuid, String folderName, String uid) {
            this.accountUuid = accountUuid;
            this.folderName = folderName;
            this.uid = uid;
        }
    }
}

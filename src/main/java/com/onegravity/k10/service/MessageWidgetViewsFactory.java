package com.onegravity.k10.service;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.onegravity.k10.activity.message.MessageListWidgetFactory;

/**
 * The rows of one message list widget for the widget host; {@link MessageListWidgetFactory}
 * builds them.
 */
public final class MessageWidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private final Context context;
    private final int appWidgetId;
    private MessageListWidgetFactory factory;

    public MessageWidgetViewsFactory(Context context, Intent intent) {
        this.context = context;
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onCreate() {
        factory = new MessageListWidgetFactory(context, appWidgetId);
    }

    /**
     * The host calls this when it binds the list and after each notifyAppWidgetViewDataChanged.
     */
    @Override
    public void onDataSetChanged() {
        factory.reload();
    }

    @Override
    public void onDestroy() {
        factory.release();
    }

    @Override
    public int getCount() {
        return factory.getCount();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        return factory.getRemoteViews(position);
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    /**
     * Read and unread rows, each in a dark and a light layout.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public long getItemId(int position) {
        return factory.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}

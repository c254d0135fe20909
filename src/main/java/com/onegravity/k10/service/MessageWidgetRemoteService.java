/*
 * Returns a MessageWidgetViewsFactory built from this service and the binding intent, so the
 * widget host gets the views for the message widget's list.
 */
package com.onegravity.k10.service;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class MessageWidgetRemoteService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new MessageWidgetViewsFactory(this, intent);
    }
    
}

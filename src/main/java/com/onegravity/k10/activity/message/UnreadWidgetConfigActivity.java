package com.onegravity.k10.activity.message;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.onegravity.k10.Account2;
import com.onegravity.k10.coreui.regular.K10DialogActivity;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.k10.provider.UnreadWidgetProvider;

import java.util.List;

/**
 * Asks which account's unread count a new unread widget shows.
 */
public class UnreadWidgetConfigActivity extends K10DialogActivity {

    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the host drops the widget unless it gets RESULT_OK
        setResult(RESULT_CANCELED);
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        final List<Account2> accounts = Preferences.getInstance().getAccounts();
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID || accounts.isEmpty()) {
            finish();
            return;
        }
        String[] names = new String[accounts.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = accounts.get(i).getDescription();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.unread_widget_choose_account)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UnreadWidgetProvider.setAccount(UnreadWidgetConfigActivity.this, appWidgetId, accounts.get(which).getUuid());
                        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}

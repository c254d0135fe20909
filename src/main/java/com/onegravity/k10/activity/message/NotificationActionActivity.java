/*
 * Trampoline activity for notification actions. A delete action shows a confirmation dialog that
 * starts the delete service only on OK. Every other action is passed to
 * NotificationIntents.handleIntent, and the activity finishes right away.
 */
package com.onegravity.k10.activity.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;

import com.a.a.notification.NotificationIntents;
import com.k10.contacts.ActivityHelper;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;

import java.util.List;

public class NotificationActionActivity extends Activity {

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes handleIntent act on the newest notification action.
        setIntent(intent);
        handleIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialization runs before the app theme is read and applied.
        ActivityHelper.ensureInitialized();
        setTheme(K10Application.getAppTheme().getThemeResId());
        handleIntent();
    }


    /**
     * 处理Intent 并启动服务
     */
    private void handleIntent() {
        final Intent intent = getIntent();
        if ("ACTION_DELETE".equals(intent.getAction())) {//删除消息
            final List messages = NotificationIntents.getMessages(intent, false);
            int count = messages.size();
            // One message picks the singular text and any other count the plural; the count is
            // also a format argument.
            String confirmMsg = getString(count == 1 ? R.string.dialog_confirm_delete_message : R.string.dialog_confirm_delete_messages, count);
            // The dialog is themed dark or light to match the app theme.
            Context ctx = new ContextThemeWrapper(this, K10Application.getAppTheme().isDark() ? R.style.Theme_Dark : R.style.Theme_Light);
            // The dialog is not cancelable and ignores outside touches, so the activity finishes
            // only through one of its two buttons.
            Dialog dialog = new AlertDialog.Builder(ctx).setTitle(R.string.dialog_confirm_delete_title)
                    .setMessage(confirmMsg).setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // The account id is read from the intent at click time, and the
                            // service intent is built from the captured message list.
                            Integer accountId = NotificationIntents.getId(intent);
                            Intent serviceIntent = NotificationIntents.deleteIntent(messages, accountId);
                            NotificationActionActivity.this.startService(serviceIntent);
                            NotificationActionActivity.this.finish();
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            NotificationActionActivity.this.finish();
                        }
                    })
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            NotificationIntents.handleIntent(intent);
            finish();
        }
    }
}

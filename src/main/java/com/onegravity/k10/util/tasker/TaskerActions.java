/*
 * Three checkbox settings each run one AccountRefresher operation (check mail, empty trash,
 * compact) for an account when their per-account key is true in a Tasker extras Bundle.
 * accountAction reports enabled when any of them is requested. The checkbox settings store nothing
 * themselves: the request lives only in the extras.
 */
package com.onegravity.k10.util.tasker;

import android.os.Bundle;

import com.a.a.notification.AccountRefresher;
import com.a.a.notification.ConfirmListener;
import com.onegravity.k10.Account2;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.CheckboxSetting;
import com.onegravity.k10.preferences.configurator.settings.TaskerSetting;

public final class TaskerActions {

    public static TaskerSetting accountAction = new TaskerSetting(
            "tasker_account_action", R.string.tasker_actions) {
        @Override
        public boolean isEnabled(Bundle extras, Account2 account) {
            // The checks stop at the first requested action, and extras must be non-null because
            // each isRequested reads from it.
            return checkMailAction.isRequested(extras, account)
                    || emptyTrashAction.isRequested(extras, account)
                    || compactAction.isRequested(extras, account);
        }
    };

    public static CheckboxActionSetting checkMailAction = new CheckboxActionSetting("tasker_actions_check_mail") {
        @Override
        protected boolean fireAction(Bundle extras, Account2 account) {
            if (isRequested(extras, account)) {
                AccountRefresher.checkMail(AccountRefresher.instance, account, true, true, null);
            }
            // Returns false whether or not the action ran, and the other two actions do the same.
            return false;
        }
    };

    public static CheckboxActionSetting emptyTrashAction = new CheckboxActionSetting("tasker_actions_empty_trash") {
        @Override
        protected boolean fireAction(Bundle extras, Account2 account) {
            if (isRequested(extras, account)) {
                AccountRefresher.emptyTrash(AccountRefresher.instance, account);
            }
            return false;
        }
    };

    public static CheckboxActionSetting compactAction = new CheckboxActionSetting("tasker_actions_compact") {
        @Override
        protected boolean fireAction(Bundle extras, Account2 account) {
            if (isRequested(extras, account)) {
                AccountRefresher.compactAccount(AccountRefresher.instance, account, (ConfirmListener)null);
            }
            return false;
        }
    };

    /**
     * Declared after the four fields it lists because static initializers run top to bottom;
     * placed above them, the array would hold nulls.
     */
    public static final BaseSetting[] settings = {
            accountAction,
            checkMailAction,
            emptyTrashAction,
            compactAction
    };

    private static abstract class CheckboxActionSetting extends CheckboxSetting {
        public CheckboxActionSetting(String urlPart) {
            super(urlPart);
        }

        final boolean isRequested(Bundle extras, Account2 account) {
            // The key comes from getKey(account), so one extras bundle can target several
            // accounts; getBoolean yields false when the key is missing or holds a non-boolean.
            return extras.getBoolean(getKey(account));
        }

        @Override
        protected boolean getValue(Account2 account) {
            // Always starts unchecked, and saveValue discards changes, so nothing persists between
            // configurations.
            return false;
        }

        @Override
        protected void saveValue(Account2 account, boolean value) {
            // do nothing
        }
    }
}

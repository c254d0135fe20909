/*
 * Builds a themed dialog in which the user picks an account, a folder, a theme and three display
 * flags for the message list widget, then hands the result to the listener as MessageListSettings.
 * createDialog seeds the selection fields from the arguments or from saved state, fills the
 * account and theme spinners at once, and calls populateFolders. populateFolders asks
 * AccountRefresher for the folder list, and setFolderSpinner rebuilds the folder spinner on the UI
 * thread. The spinner and checkbox listeners write straight into the shared fields account,
 * folder, theme, transparent, unread and contact. currentSettings reads those fields back when OK
 * is pressed or when state is saved, and choosing a different account clears the folder and
 * reloads the folder list.
 */
package com.onegravity.k10.activity.message;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.k10.contacts.ActivityHelper;
import com.k10.mail.message.Folder;
import com.a.a.notification.AccountRefresher;
import com.a.a.notification.ConfirmListener;
import com.mail.core.task.Task;
import com.onegravity.k10.Account2;
import com.onegravity.k10.AccountItem;
import com.onegravity.k10.AccountManager2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.activity.folder.FolderItem;
import com.onegravity.k10.coreui.regular.BaseDialogFragment;
import com.onegravity.k10.coreui.view.spinner.AccountSpinnerItem;
import com.onegravity.k10.coreui.view.spinner.FolderSpinnerItem;
import com.onegravity.k10.coreui.view.spinner.SpinnerItem;
import com.onegravity.k10.coreui.view.spinner.SpinnerAdapter;
import com.onegravity.k10.coreui.view.spinner.SpinnerItemList;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Configures the message list widget: account, folder, theme and display options.
 * Optional initial settings pre-select the account and folder.
 */
public final class WidgetSetupDialog extends BaseDialogFragment {

    private transient Spinner accountSpinner;
    private transient Spinner folderSpinner;
    transient SpinnerAdapter<AccountSpinnerItem> accountAdapter;
    private transient SpinnerAdapter<FolderSpinnerItem> folderAdapter;
    private transient Spinner themeSpinner;
    transient SpinnerAdapter<SpinnerItem> themeAdapter;

    /**
     * These fields hold the current selection; every listener updates them in place, and
     * currentSettings turns them into the result, so they must stay in step with what the spinners
     * and checkboxes show.
     */
    transient AccountItem account;
    transient FolderItem folder;
    transient K10Application.Theme theme;
    private transient boolean transparent;
    private transient boolean unread;
    private transient boolean contact;

    /**
     * The title is always stored, but the settings only when non-null; without them createDialog
     * finds a null config and falls back to its defaults.
     */
    public static WidgetSetupDialog newInstance(String title, MessageListSettings initialSettings) {
        WidgetSetupDialog fragment = new WidgetSetupDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        if (initialSettings != null) {
            args.putSerializable("config", initialSettings);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    protected final Dialog createDialog(Context context, Bundle savedInstanceState) {
        Bundle args = getArguments();
        String title = args.getString("title");
        // On recreation the settings saved under "mConfig" take precedence over the arguments, so
        // choices made before a configuration change survive; on first creation the "config"
        // argument is used.
        MessageListSettings config = savedInstanceState == null ?
                ((MessageListSettings) args.getSerializable("config")) :
                ((MessageListSettings) savedInstanceState.getSerializable("mConfig"));

        if (config != null) {
            account = config.getAccount();
            folder = config.getFolder();
            theme = config.getTheme();
            transparent = config.isTransparent();
            unread = config.isUnread();
            contact = config.isContactImage();
        } else {
            // With no config only contact gets a value: true on non-tablet screens. The account,
            // folder and theme stay null and the other flags stay false.
            contact = !ActivityHelper.getScreenSize().isTablet();
        }

        // A null theme means the app's global dialog theme; otherwise a dark or light dialog style
        // is chosen. The same wrapper inflates the layout and backs every adapter and the builder,
        // so all the views share one theme.
        int configTheme = theme == null ? K10Application.getAppTheme().getDialogThemeResId() :
                theme.isDark() ? R.style.Theme_K10DialogActivity_Dark : R.style.Theme_K10DialogActivity_Light;
        final ContextThemeWrapper contextWrapper = new ContextThemeWrapper(context, configTheme);
        LayoutInflater inflater = LayoutInflater.from(contextWrapper);
        ViewGroup configurationViews = (ViewGroup) inflater.inflate(R.layout.message_list_widget_setup, null, false);

        accountSpinner = (Spinner) configurationViews.findViewById(R.id.message_list_widget_account);
        final SpinnerItemList<AccountSpinnerItem> spinnerItems = new SpinnerItemList<AccountSpinnerItem>();

        boolean isSpecial = account != null && account.isSearchAccount();
        boolean isRealAccount = account != null && account.isAccount();

        // A value of 0 counts as "nothing preselected" and makes the default account's position
        // win at the selection step.
        int accountPosition = 0;
        int defaultAccountPosition = 0;

        List<AccountSpinnerItem> items = new ArrayList<AccountSpinnerItem>();
        int i = 0;
        // When special accounts are shown, the list starts with four fixed entries (header,
        // unified inbox, all messages, header), so i starts at 4; for example, the second regular
        // account lands at index 5. Otherwise regular accounts start at index 0.
        if (!K10Application.isHideSpecialAccounts()) {
            AccountManager2 unifiedInboxAccount = AccountManager2.getInstance();
            AccountManager2 allMessagesAccount = AccountManager2.getOverviewAccount();

            // preselect the correct unified account (position 0 is the header)
            if (isSpecial && ((AccountManager2) account).isUnifiedInbox()) {
                accountPosition = 1;
            }
            else if (isSpecial && ((AccountManager2) account).isAllMessages()) {
                accountPosition = 2;
            }

            items.add(new AccountSpinnerItem(null, true,
                    K10Application.getResourceString(R.string.messages_title), null, false));
            items.add(new AccountSpinnerItem(unifiedInboxAccount, false, null, null, false));
            items.add(new AccountSpinnerItem(allMessagesAccount, false, null, null, false));
            items.add(new AccountSpinnerItem(null, true,
                    K10Application.getResourceString(R.string.accounts_title), null, false));
            i = 4;
        }

        // i is the list index of each regular account. A match with the configured account records
        // its position; if more than one account reports isDefault, the last one wins.
        for (com.onegravity.k10.Account2 regularAccount : Preferences.getInstance().getAccounts()) {
            if (isRealAccount && regularAccount.equals(account)) {
                accountPosition = i;
            }
            if (regularAccount.isDefault()) {
                defaultAccountPosition = i;
            }
            items.add(new AccountSpinnerItem(regularAccount, false, null, null, false));
            ++i;
        }

        // if we have a preselected account (either unified, all messages or regular) use it
        // else use the regular default account
        int position = accountPosition != 0 ? accountPosition : defaultAccountPosition;

        spinnerItems.setItems(items);
        spinnerItems.setSelectedPosition(position);


        accountAdapter = new SpinnerAdapter<AccountSpinnerItem>(contextWrapper, spinnerItems);
        // The top and bottom padding are zeroed and the left and right padding kept as they are;
        // the theme and folder spinners do the same.
        accountSpinner.setPadding(accountSpinner.getPaddingLeft(), 0, accountSpinner.getPaddingRight(), 0);
        accountSpinner.setId(R.id.message_list_widget_account);
        accountSpinner.setAdapter(accountAdapter);
        accountSpinner.setSelection(spinnerItems.getSelectedPosition());
        accountSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AccountSpinnerItem selection = accountAdapter.getItemAt(position);
                accountAdapter.setSelectedPosition(position);
                final AccountItem selectedAccount = selection.getAccount();
                accountAdapter.setTitles(selectedAccount.getName(), null);
                // Folders are reloaded only when the account really changes, so the first
                // selection callback for the preselected account keeps the folder restored from
                // config.
                if (!selectedAccount.equals(account)) {
                    account = selectedAccount;
                    folder = null;
                    populateFolders(contextWrapper);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        folderSpinner = (Spinner) configurationViews.findViewById(R.id.message_list_widget_folder);
        // The first folder load uses the account from config; if that is null, the folder spinner
        // starts disabled and empty until an account selection sets the field.
        populateFolders(contextWrapper);


        themeSpinner = (Spinner) configurationViews.findViewById(R.id.message_list_widget_theme);
        List<SpinnerItem> themes = new ArrayList<SpinnerItem>();
        themes.add(new SpinnerItem(false, false, getString(R.string.setting_theme_use_global_settings)));
        themes.add(new SpinnerItem(false, false, getString(R.string.setting_theme_classic_dark)));
        themes.add(new SpinnerItem(false, false, getString(R.string.setting_theme_classic_light)));
        SpinnerItemList<SpinnerItem> themeList = new SpinnerItemList<SpinnerItem>();
        themeList.setItems(themes);
        // The theme positions are 0 for global settings (null), 1 for dark and 2 for light; the
        // listener below must use the same order.
        themeList.setSelectedPosition(theme == null ? 0 : theme.isDark() ? 1 : 2);

        themeAdapter = new SpinnerAdapter<SpinnerItem>(contextWrapper, themeList);
        themeSpinner.setPadding(themeSpinner.getPaddingLeft(), 0, themeSpinner.getPaddingRight(), 0);
        themeSpinner.setId(R.id.message_list_widget_theme);
        themeSpinner.setAdapter(themeAdapter);
        themeSpinner.setSelection(themeList.getSelectedPosition());
        themeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                theme = position == 0 ? null :
                        position == 1 ? K10Application.Theme.THEME_CLASSIC_DARK :
                        K10Application.Theme.THEME_CLASSIC_LIGHT;
                SpinnerItem selection = themeAdapter.getItemAt(position);
                themeAdapter.setSelectedPosition(position);
                themeAdapter.setTitles(selection.getName(), null);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        CheckBox unreadCheckBox = (CheckBox) configurationViews.findViewById(R.id.message_list_widget_unread);
        // Each checkbox starts from its field and writes every change back to it, so
        // currentSettings always sees the visible state.
        unreadCheckBox.setChecked(unread);
        unreadCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                unread = isChecked;
            }
        });


        CheckBox transparentCheckBox = (CheckBox) configurationViews.findViewById(R.id.message_list_widget_transparent);
        transparentCheckBox.setChecked(transparent);
        transparentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                transparent = isChecked;
            }
        });


        CheckBox contactCheckBox = (CheckBox) configurationViews.findViewById(R.id.message_list_widget_contact);
        contactCheckBox.setChecked(contact);
        contactCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                contact = isChecked;
            }
        });


        AlertDialog dialog = new AlertDialog.Builder(contextWrapper)
                .setTitle(title)
                .setView(configurationViews)
                .setCancelable(true)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissal errors are swallowed so that the cancel notification is still
                        // sent; notifyListener with null and true reports a cancel.
                        try { dismiss(); } catch (Exception ignore) {}
                        notifyListener(null, true);
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Special accounts are stored as the account object, with no id or folder.
                        // Regular accounts are stored by id plus the chosen folder. With no
                        // account at all, the listener receives null.
                        // Before the spinner reports its first selection, the account shown is
                        // the one selected in the adapter.
                        if (account == null && accountAdapter.getCount() > 0) {
                            account = accountAdapter.getItemAt(accountSpinner.getSelectedItemPosition()).getAccount();
                        }
                        MessageListSettings config = currentSettings();

                        // The second argument is true exactly when there are no settings, meaning
                        // no account was available.
                        notifyListener(config, config == null);
                    }
                })
                .create();

        return dialog;
    }

    /**
     * A search account is stored as the object itself, with a null uuid and folder. A regular
     * account is stored as its uuid plus the current folder, which may still be null. A null
     * account yields null.
     */
    private MessageListSettings currentSettings() {
        return account != null ? account.isSearchAccount() ?
                new MessageListSettings(null, null, (AccountManager2)account, theme, transparent, unread, contact) :
                new MessageListSettings(account.getUuid(), folder, null, theme, transparent, unread, contact) : null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // read back by createDialog after recreation
        outState.putSerializable("mConfig", currentSettings());
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The dialog is closed whenever the fragment pauses, and any failure of the call is
        // ignored.
        try { getDialog().dismiss(); } catch (Exception ignore) {}
    }

    /**
     * Populates the folder list for the selected account.  Attempts to default-select
     * a folder regardless of whether we were passed one in our initial configuration.
     */
    final void populateFolders(final Context context) {
        // A new list is built for each call, and the refresher callbacks fill it. A fresh adapter
        // over it replaces the old one in setFolderSpinner.
        final SpinnerItemList<FolderSpinnerItem> folderItems = new SpinnerItemList<FolderSpinnerItem>();

        // A null account or a non-account entry, such as a unified one, has no folders, so the
        // spinner is shown empty and disabled.
        if (account == null || !account.isAccount()) {
            setFolderSpinner(context, folderItems, false);
        }
        else {
            // setFolderSpinner posts its work to the UI thread, so these callbacks may arrive on
            // any thread.
            AccountRefresher.listFolders(AccountRefresher.instance, (Account2)account, false, new ConfirmListener() {
                @Override
                public void listFoldersStarted(Account2 account) {
                    // The callbacks act only while the account being listed still equals the
                    // selected one, so results for an account the user has since left are dropped.
                    if (isCurrentAccount(account)) {
                        folderItems.clearItems();
                    }
                }

                @Override
                public void listFolders(Account2 account, List<? extends Folder> newFolders) {
                    if (isCurrentAccount(account)) {
                        Account2 accountManager = (Account2)WidgetSetupDialog.this.account;

                        // First choice is the item equal to the configured folder. Next is a
                        // folder whose display name matches the account's default folder name, and
                        // after that index 0. Example: folders Inbox, Sent, Archive, with no
                        // folder set and the default name Sent, give index 1.
                        int localFolderSelectedPosition = -1;
                        for (Folder remoteFolder : newFolders) {
                            FolderItem item = new FolderItem(remoteFolder, account);
                            folderItems.addItem(new FolderSpinnerItem(item));
                            if (item.equals(folder)) {
                                folderItems.setSelectedPosition(folderItems.getSize() - 1);
                            }
                            else if (remoteFolder.getDisplayName().equals(accountManager.getDefaultFolderName())) {
                                localFolderSelectedPosition = folderItems.getSize() - 1;
                            }
                        }

                        int pos = folderItems.getSelectedPosition();
                        // -1 means no exact match set a position during the loop above.
                        if (pos == -1) {
                            folderItems.setSelectedPosition(localFolderSelectedPosition >= 0 ? localFolderSelectedPosition : 0);
                        }
                    }
                }

                @Override
                public void listFoldersFailed(Account2 account, String message) {
                    if (isCurrentAccount(account)) {
                        setFolderSpinner(context, folderItems, false);
                    }
                }

                @Override
                public void listFoldersFinished(Account2 account, boolean result) {
                    if (isCurrentAccount(account)) {
                        // The spinner is enabled only if at least one folder arrived; an empty
                        // result leaves it disabled.
                        setFolderSpinner(context, folderItems, folderItems.getSize() > 0);
                    }
                }

                private boolean isCurrentAccount(Account2 account) {
                    // The comparison is made against the field at callback time, not against the
                    // account at the moment the request started.
                    return account != null && account.equals(WidgetSetupDialog.this.account);
                }
            }, Task.Priority.FOREGROUND_HIGH, false);
        }
    }

    private void setFolderSpinner(final Context context, final SpinnerItemList<FolderSpinnerItem> folderItems, final boolean enableFolder) {
        // All view work runs on the UI thread, because the refresher callbacks that call this
        // method may not.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                folderAdapter = new SpinnerAdapter<FolderSpinnerItem>(context, folderItems);
                folderSpinner.setPadding(folderSpinner.getPaddingLeft(), 0, folderSpinner.getPaddingRight(), 0);
                folderSpinner.setId(R.id.message_list_widget_folder);
                folderSpinner.setAdapter(folderAdapter);
                // The listener is replaced together with the adapter. Each selection updates the
                // folder field, which regular accounts then save as part of the result.
                folderSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        FolderSpinnerItem selection = folderAdapter.getItemAt(position);
                        folderAdapter.setSelectedPosition(position);
                        folder = selection.getFolder();
                        folderAdapter.setTitles(folder.displayName, null);
                    }

                    public void onNothingSelected(AdapterView<?> parent) { }
                });

                // When enabled, the spinner jumps to the position chosen in listFolders; when
                // disabled, its titles are cleared so no stale folder name is shown.
                if (enableFolder) {
                    folderSpinner.setEnabled(true);
                    folderSpinner.setSelection(folderItems.getSelectedPosition());
                    folderAdapter.notifyDataSetChanged();
                } else {
                    folderSpinner.setEnabled(false);
                    folderAdapter.setTitles(null, null);
                }
            }
        });
    }

}

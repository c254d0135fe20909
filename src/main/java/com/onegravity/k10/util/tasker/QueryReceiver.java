/*
 * Answers Tasker QUERY_CONDITION broadcasts for message events. It checks the bundle and a pending
 * request key from TaskerEventHandler, then loads from the local store the message named by the
 * message-ID and account-ID variables. The message is tested first against the global event filter
 * and then against each account's filter. The broadcast result code reports satisfied, unsatisfied
 * or unknown. On a match, the message's fields go back as Tasker variables when the host accepts
 * them.
 */
package com.onegravity.k10.util.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telvirex.EventConfigurator;
import com.telvirex.TaskerEvent;
import com.app.core.events.QueryRequestEvent;
import com.mail.core.local.EventContext;
import com.k10.mail.message.FetchProfile;
import com.k10.mail.message.Message;
import com.common.lib.plugin.PluginHelper;
import com.mail.core.store.AccountPollingHelper;
import com.common.lib.util.DateFormatter;
import com.k10.contacts.Logger;
import com.k10.contacts.StringUtils;
import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.k10.preferences.configurator.settings.EventSettings;
import com.onegravity.k10.provider.events.TaskerEventHandler;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;
import java.util.List;

/**
 * This is the receiver for Tasker "query condition" broadcasts.
 */
public final class QueryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Any other action, an invalid bundle, missing variables or a message that can't be loaded
        // all fall through to the unknown result at the end.
        if ("com.twofortyfouram.locale.intent.action.QUERY_CONDITION".equals(intent.getAction())) {
            // extract the extra bundle and make sure it hasn't been corrupted
            Bundle extraBundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
            BundleSanitizer.clearIfCorrupt(extraBundle);

            // extract the vars bundle
            Bundle varsBundle = PluginHelper.Variables.fromIntent(intent);

            if (TaskerBundles.isValid(extraBundle)
                    && varsBundle != null) {
                // Bundle.getLong yields 0 when this variable is absent.
                Long msgId = varsBundle.getLong(TaskerMessageField.MSG_ID.getPlaceholder());
                Account2 account = Preferences.getAccount(varsBundle.getString(TaskerMessageField.ACCOUNT_ID.getPlaceholder()));

                final String requestKey = varsBundle.getString(TaskerRequest.CLASS_NAME);
                // An empty key, or one with no pending request, returns at once without setting
                // any result code. A valid key is announced with a QueryRequestEvent before the
                // message is looked up.
                if (StringUtils.isEmpty(requestKey)
                        || !TaskerEventHandler.hasPendingRequest(requestKey)) {
                    // reject requests without a valid request key
                    Logger.info("K-@", "QueryReceiver.onReceive: INVALID REQUEST KEY");
                    return;
                } else {
                    EventBus.getDefault().post(new QueryRequestEvent(requestKey));
                }

                EventContext event = findMessage(account, msgId);
                // event is null if the message wasn't found in the DB
                if (event != null) {
                    // first we use event settings from the global Tasker bundle
                    boolean isGlobalMatching = (new EventConfigurator()).match(extraBundle, null, event);
                    if (!isGlobalMatching) {
                        // if the event settings from the global Tasker bundle produce a mismatch,
                        // then we continue to also check the Tasker bundle of each account
                        for (Account2 other : Preferences.getInstance().getAccounts()) {
                            if ((new TaskerEvent(other)).match(extraBundle, other, event)) {
                                isGlobalMatching = true;
                                break;
                            }
                        }
                    }
                    
                    if (isGlobalMatching) {
                        Logger.info("K-@", "QueryReceiver.onReceive: RESULT_CONDITION_SATISFIED");
                        // 16, 17 and 18 are the result codes logged here as
                        // RESULT_CONDITION_SATISFIED, RESULT_CONDITION_UNSATISFIED and
                        // RESULT_CONDITION_UNKNOWN.
                        setResultCode(16);

                        // pass some data back as result extras if the host supports it
                        if (PluginHelper.Host.canReturnVariables(intent.getExtras())) {
                            Bundle bundle = new Bundle();
                            putField(bundle, TaskerMessageField.FROM, EventSettings.getAddress(event.getFrom()));
                            putField(bundle, TaskerMessageField.TO, EventSettings
                                    .getAddress(event.getRecipients(Message.RecipientType.TO)));
                            putField(bundle, TaskerMessageField.CC, EventSettings
                                    .getAddress(event.getRecipients(Message.RecipientType.CC)));
                            putField(bundle, TaskerMessageField.SUBJECT, event.getSubject());
                            putField(bundle, TaskerMessageField.PRIORITY, "" + EventSettings.getPriority(event, 3));
                            putField(bundle, TaskerMessageField.BODY, event.getTextBody());
                            String date = DateFormatter.format(event.getSentDate());
                            putField(bundle, TaskerMessageField.TIME, date);
                            putField(bundle, TaskerMessageField.MSG_ID, "" + event.getId());
                            putField(bundle, TaskerMessageField.ACCOUNT_ID, event.getFolder().getAccount().getUuid());
                            PluginHelper.addVariableBundle(getResultExtras(true), bundle);
                        }
                    } else {
                        Logger.info("K-@", "QueryReceiver.onReceive: RESULT_CONDITION_UNSATISFIED");
                        setResultCode(17);
                    }
                    return;
                }
            }
        }
        
        Logger.info("K-@", "QueryReceiver.onReceive: RESULT_CONDITION_UNKNOWN");
        setResultCode(18);
    }

    /**
     * Null or empty values become "", so every placeholder passed in is present in the returned
     * bundle.
     */
    private static void putField(Bundle bundle, TaskerMessageField field, String value) {
        value = StringUtils.isEmpty(value) ? "" : value;
        bundle.putString(field.getPlaceholder(), value);
    }

    /**
     * Looks up the single ID in the account's local store, takes the first hit, and then fetches
     * its body so that getTextBody has content. Any exception is logged, and whatever event was
     * found before it is returned.
     */
    private static EventContext findMessage(Account2 account, Long msgId) {
        EventContext event = null;
        try {
            List<EventContext> list = AccountPollingHelper.getLocalStore(account).getMessagesByIds(
                    Collections.singletonList(msgId),
                    false);
            if (list.size() > 0) {
                event = list.get(0);
            }
            // make sure event has a body
            FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.BODY);
            event.getFolder().fetch(Collections.singletonList(event),
                                 fp, null, null);
        } catch (Exception e) {
            Logger.error("K-@", "Can't retrieve message in QueryReceiver -> something's wrong...", e);
        }
        return event;
    }

}

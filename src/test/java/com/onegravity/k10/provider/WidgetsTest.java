/*
 * Drives the app's two home-screen widgets end to end against a GreenMail server, with Robolectric
 * standing in for the launcher. Before each test, setUp starts the server and creates the mailbox
 * user and a matching account. It also registers both widget providers as receivers, delivers two
 * messages and checks mail so the local inbox holds them. One test configures a message-list
 * widget and reads its rows through MessageWidgetRemoteService's factory, then delivers a third
 * message, waits for the update broadcast and reloads. The other picks the account for an unread
 * widget and waits for a count of 2.
 */
package com.onegravity.k10.provider;

import static com.onegravity.k10.TestMail.account;
import static com.onegravity.k10.TestMail.checkMail;
import static com.onegravity.k10.TestMail.startGreenMail;
import static com.onegravity.k10.TestMail.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.onegravity.k10.Account2;
import com.onegravity.k10.activity.message.MessageListWidgetConfigActivity;
import com.onegravity.k10.activity.message.UnreadWidgetConfigActivity;
import com.onegravity.k10.activity.message.WidgetSetupDialog;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.k10.service.MessageWidgetRemoteService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.concurrent.Callable;

import jakarta.mail.internet.MimeMessage;

/**
 * The launcher's part is played here: Robolectric's AppWidgetManager holds the widgets, and the
 * list rows are asked from the widget's RemoteViewsService as a launcher does.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * A new server is started for each test and stopped in tearDown, so mailboxes do not carry
     * over between tests.
     */
    private GreenMail greenMail;
    private GreenMailUser alice;
    private Account2 account;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        greenMail = startGreenMail();
        // The server-side mailbox; deliver puts messages into it directly, and checkMail then
        // fetches them into the app.
        alice = greenMail.setUser("alice@example.com", "alice", "secret");

        account = account(greenMail, "alice@example.com", "alice");
        // The description is the account name the widgets show: "Alice - Inbox" in the list
        // widget's title and "Alice" on the unread widget.
        account.setDescription("Alice");
        Preferences.getInstance().saveAccount(account);

        // the system's part: the receivers of the manifest get their broadcasts
        IntentFilter widget = new IntentFilter(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The app's own update action is added so this provider also receives the reload
        // broadcasts that widgetUpdateSent looks for.
        widget.addAction(MessageListWidgetProvider.ACTION_UPDATE_WIDGET);
        app.registerReceiver(new MessageListWidgetProvider(), widget);
        IntentFilter unread = new IntentFilter(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        unread.addAction(UnreadWidgetProvider.ACTION_UPDATE_UNREAD);
        app.registerReceiver(new UnreadWidgetProvider(), unread);

        // Days 0 and 1 give distinct sent dates, so "Newer news" must be the first row of a
        // newest-first list.
        deliver("Older news", 0);
        deliver("Newer news", 1);
        checkMail(account);
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    /**
     * The sent date is a fixed base of 1,500,000,000,000 ms plus whole days; for example, day 2
     * adds 172,800,000 ms. The multiplication is done in long because of the L suffix.
     */
    private void deliver(String subject, int day) throws Exception {
        MimeMessage message = GreenMailUtil.createTextEmail("alice@example.com", "bob@example.com", subject,
                "Text of " + subject, greenMail.getSmtp().getServerSetup());
        message.setSentDate(new Date(1500000000000L + day * 86400000L));
        alice.deliver(message);
    }

    /**
     * The row's RemoteViews are applied to a throwaway FrameLayout parent and the subject TextView
     * is read, as a launcher would display it.
     */
    private String subjectOf(RemoteViewsService.RemoteViewsFactory rows, int position) {
        RemoteViews row = rows.getViewAt(position);
        View view = row.apply(app, new FrameLayout(app));
        TextView subject = (TextView) view.findViewById(R.id.subject1);
        return subject.getText().toString();
    }

    /**
     * Scans every broadcast Robolectric has recorded for the app and matches the update action
     * together with this widget id; an intent without the extra reads as -1.
     */
    private boolean widgetUpdateSent(int appWidgetId) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (MessageListWidgetProvider.ACTION_UPDATE_WIDGET.equals(intent.getAction())
                    && intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) == appWidgetId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void configuredWidgetListsTheInboxNewestFirstAndFollowsNewMail() throws Exception {
        ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget binds a widget of this provider and layout and returns its id, which the
        // configuration, the settings and the row factory all key on.
        final int appWidgetId = launcher.createWidget(MessageListWidgetProvider.class, R.layout.message_list_widget);

        // the configuration screen: the account is preselected, OK stores the settings
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        final MessageListWidgetConfigActivity activity = Robolectric.buildActivity(MessageListWidgetConfigActivity.class,
                configure).setup().get();
        // Running the main looper lets the activity's setup dialog fragment get attached before
        // the fragment list is searched.
        shadowOf(Looper.getMainLooper()).idle();
        WidgetSetupDialog dialog = null;
        // If several fragments are setup dialogs, the last one in the list is used.
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof WidgetSetupDialog) {
                dialog = (WidgetSetupDialog) fragment;
            }
        }
        assertNotNull(dialog);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // RESULT_OK is what tells a launcher the configuration succeeded and the widget should be
        // kept.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The settings stored under the widget id must name the preselected account.
        assertEquals(account.getUuid(), MessageListWidgetConfigActivity.getWidgetSettings(app, appWidgetId).getAccount().getUuid());
        assertEquals("Alice - Inbox", ((TextView) launcher.getViewFor(appWidgetId).findViewById(R.id.message_list_widget_title))
                .getText().toString());

        // the rows, as the launcher gets them
        MessageWidgetRemoteService service = Robolectric.setupService(MessageWidgetRemoteService.class);
        // The factory is bound to the widget id carried in the intent, the same way a launcher
        // asks for it.
        final RemoteViewsService.RemoteViewsFactory rows = service.onGetViewFactory(
                new Intent(app, MessageWidgetRemoteService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        // onCreate and then onDataSetChanged must both run before getCount and getViewAt return
        // the loaded rows.
        rows.onCreate();
        rows.onDataSetChanged();
        assertEquals(2, rows.getCount());
        assertEquals("Newer news", subjectOf(rows, 0));
        assertEquals("Older news", subjectOf(rows, 1));

        // new mail: the widget is told to reload, and then shows it first
        deliver("Newest news", 2);
        checkMail(account);
        // The rows are reloaded only after the provider has broadcast an update for this widget
        // id, just as a launcher reloads only when told to.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return widgetUpdateSent(appWidgetId);
            }
        });
        rows.onDataSetChanged();
        // The count grows from 2 to 3 with the new message.
        assertEquals(3, rows.getCount());
        assertEquals("Newest news", subjectOf(rows, 0));
        // onDestroy releases the factory's resources, as a launcher does when the widget goes
        // away.
        rows.onDestroy();
    }

    @Test
    public void unreadWidgetShowsTheAccountsUnreadCount() throws Exception {
        final ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app));
        final int appWidgetId = launcher.createWidget(UnreadWidgetProvider.class, R.layout.unread_widget);

        // the configuration screen asks for the account
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        UnreadWidgetConfigActivity activity = Robolectric.buildActivity(UnreadWidgetConfigActivity.class, configure).setup().get();
        // The account chooser is the latest dialog shown during the activity's setup.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The account's index in Preferences' account list is used as the row to click.
        int position = Preferences.getInstance().getAccounts().indexOf(account);
        // Passing a null view is enough because the clicked position and id identify the account.
        dialog.getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        final View widget = launcher.getViewFor(appWidgetId);
        // The account label is set as soon as the configuration finishes.
        assertEquals("Alice", ((TextView) widget.findViewById(R.id.unread_widget_account)).getText().toString());
        // The count is polled rather than read once; 2 matches the two unread messages fetched in
        // setUp.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = launcher.getViewFor(appWidgetId);
                return "2".equals(((TextView) view.findViewById(R.id.unread_widget_count)).getText().toString());
            }
        });
    }
}

package com.onegravity.k10.provider.events;

import static com.onegravity.k10.TestMail.account;
import static com.onegravity.k10.TestMail.checkMail;
import static com.onegravity.k10.TestMail.startGreenMail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.k10.service.DashClockService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The unread count for the hosts that show it: DashClock (played here by an extension host), the
 * launcher's badge (a home screen that takes badge broadcasts) and the packages that listen for
 * the unread-count broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class UnreadCountHostsTest {

    private GreenMail greenMail;
    private Account2 account;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        greenMail = startGreenMail();
        GreenMailUser alice = greenMail.setUser("alice@example.com", "alice", "secret");

        account = account(greenMail, "alice@example.com", "alice");
        account.setDescription("Alice");
        account.setConfigured(true);
        Preferences.getInstance().saveAccount(account);

        for (String subject : new String[] { "One", "Two" }) {
            alice.deliver(GreenMailUtil.createTextEmail("alice@example.com", "bob@example.com", subject, "Text",
                    greenMail.getSmtp().getServerSetup()));
        }
        checkMail(account);
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    /** The broadcast with this action, once it went out. */
    private Intent broadcast(String action) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no broadcast " + action);
    }

    @Test
    public void dashClockGetsTheUnreadCount() throws Exception {
        final BlockingQueue<ExtensionData> published = new LinkedBlockingQueue<ExtensionData>();
        IExtensionHost host = new IExtensionHost.Stub() {
            @Override
            public void publishUpdate(ExtensionData data) {
                published.add(data);
            }

            @Override
            public void addWatchContentUris(String[] uris) {
            }

            @Override
            public void setUpdateWhenScreenOn(boolean updateWhenScreenOn) {
            }

            @Override
            public void removeAllWatchContentUris() {
            }
        };
        DashClockService service = Robolectric.setupService(DashClockService.class);
        IExtension extension = IExtension.Stub.asInterface(service.onBind(new Intent(DashClockExtension.ACTION_EXTENSION)));
        extension.onInitialize(host, false);
        assertTrue(DashClockService.getRegistered());

        extension.onUpdate(DashClockExtension.UPDATE_REASON_INITIAL);
        ExtensionData data = published.poll(20, TimeUnit.SECONDS);
        assertEquals("2", data.status());
        assertTrue(data.visible());
        assertEquals("Alice: 2", data.expandedBody());
        service.onDestroy();
        assertFalse(DashClockService.getRegistered());
    }

    @Test
    public void launcherBadgeShowsTheTotalUnreadWhenTheSettingIsOn() throws Exception {
        // a home screen that takes badge broadcasts
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.home";
        home.activityInfo.name = "com.example.home.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        ResolveInfo badges = new ResolveInfo();
        badges.activityInfo = new ActivityInfo();
        badges.activityInfo.packageName = "com.example.home";
        badges.activityInfo.name = "com.example.home.BadgeReceiver";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.intent.action.BADGE_COUNT_UPDATE"), badges);

        K10Application.setShowUnreadBatches(true);
        ShortcutBadgeEventHandler.getInstance().refreshBadge();
        Intent badge = broadcast("android.intent.action.BADGE_COUNT_UPDATE");
        assertEquals(2, badge.getIntExtra("badge_count", -1));
        assertEquals(app.getPackageName(), badge.getStringExtra("badge_count_package_name"));
    }

    @Test
    public void unreadCountIsBroadcastForTheListeningPackages() throws Exception {
        PackageInfo listener = new PackageInfo();
        listener.packageName = "net.igecelabs.android.MissedIt";
        shadowOf(app.getPackageManager()).installPackage(listener);
        // the handlers look again for the listening packages
        EventThrottle.reset();

        EventThrottle.dispatchForAccount(app, account);
        Intent count = broadcast("com.onegravity.k10.intent.action.UNREAD_COUNT_UPDATED");
        assertEquals(account.getUuid(), count.getStringExtra("com.onegravity.k10.intent.extra.ACCOUNT"));
        assertEquals(2, count.getIntExtra("com.onegravity.k10.intent.extra.UNREAD_COUNT", -1));
    }
}

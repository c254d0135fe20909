package com.example.openpgp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import org.openintents.openpgp.IOpenPgpService2;
import org.robolectric.Robolectric;

/**
 * Plays the host's part for the OpenPGP provider: installs the stand-in provider service
 * (StandInOpenPgpService) under Robolectric as the service of an app package, so the provider
 * list finds it and binding to it reaches it.
 */
public final class OpenPgpProviderHost {

    public static final String PACKAGE = "com.example.openpgp";

    private OpenPgpProviderHost() {
    }

    public static void install(Application application) {
        ComponentName component = new ComponentName(PACKAGE, StandInOpenPgpService.class.getName());
        ServiceInfo info = shadowOf(application.getPackageManager()).addServiceIfNotPresent(component);
        info.nonLocalizedLabel = "OpenPGP example provider";
        shadowOf(application.getPackageManager()).addIntentFilterForService(component,
                new IntentFilter(IOpenPgpService2.DESCRIPTOR));
        IBinder binder = Robolectric.setupService(StandInOpenPgpService.class).onBind(null);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IOpenPgpService2.DESCRIPTOR).setPackage(PACKAGE), component, binder);
    }
}

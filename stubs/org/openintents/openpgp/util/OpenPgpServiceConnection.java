/*
 * Replaces the service connection of the OpenPGP API library (org.openintents.openpgp), which no
 * registry serves: binds to the OpenPGP provider app (a host program not rebuilt here) by its
 * package name. Only what the app calls.
 */
package org.openintents.openpgp.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class OpenPgpServiceConnection {

    private final Context context;
    private final String providerPackageName;
    private IBinder service;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = binder;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public OpenPgpServiceConnection(Context context, String providerPackageName) {
        this.context = context.getApplicationContext();
        this.providerPackageName = providerPackageName;
    }

    public IBinder getService() {
        return service;
    }

    public boolean isBound() {
        return service != null;
    }

    /**
     * @return false if no provider app answers
     */
    public boolean bindToService() {
        Intent intent = new Intent("org.openintents.openpgp.IOpenPgpService2");
        intent.setPackage(providerPackageName);
        try {
            return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            return false;
        }
    }

    public void unbindFromService() {
        context.unbindService(connection);
        service = null;
    }
}

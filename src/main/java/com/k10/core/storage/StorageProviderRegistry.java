package com.k10.core.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Knows where an account's local data can be stored: the app's internal storage, which is always
 * there, and its directory on the external storage (SD card), which only exists while that
 * storage is mounted. Listeners hear when the external storage comes or goes.
 */
public final class StorageProviderRegistry {

    /**
     * Told on the main thread when a storage becomes available or unavailable.
     */
    public interface Listener {
        void onStorageAdded(String providerId);

        void onStorageRemoved(String providerId);
    }

    private static final String INTERNAL_STORAGE = "InternalStorage";
    private static final String EXTERNAL_STORAGE = "ExternalStorage";

    private static StorageProviderRegistry instance;

    public static synchronized StorageProviderRegistry getInstance() {
        if (instance == null) {
            instance = new StorageProviderRegistry(K10Application.getAppContext());
        }
        return instance;
    }

    private final Context context;

    private final List<Listener> listeners = new ArrayList<Listener>();

    private boolean externalAvailable;

    private StorageProviderRegistry(Context context) {
        this.context = context;
        externalAvailable = isExternalMounted();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_SHARED);
        // the media broadcasts carry the mount point as a file: URI
        filter.addDataScheme("file");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateExternalState(isExternalMounted());
            }
        }, filter);
    }

    /**
     * The providers usable now, id to display name, internal storage first.
     */
    public synchronized Map<String, String> getAvailableProviders() {
        Map<String, String> providers = new LinkedHashMap<String, String>();
        providers.put(INTERNAL_STORAGE, context.getString(R.string.local_storage_provider_internal_label));
        if (externalAvailable) {
            providers.put(EXTERNAL_STORAGE, context.getString(R.string.local_storage_provider_external_label));
        }
        return providers;
    }

    /**
     * The account's directory on the given provider, e.g. files/&lt;account uuid&gt; on the internal
     * storage. An unknown provider, or the external storage while it is not mounted, gives the
     * directory on the internal storage. The directory is not created here.
     */
    public synchronized File getStorageDirectory(String accountName, String providerId) {
        File root = null;
        if (EXTERNAL_STORAGE.equals(providerId) && externalAvailable) {
            root = context.getExternalFilesDir(null);
        }
        if (root == null) {
            root = context.getFilesDir();
        }
        return new File(root, accountName);
    }

    public synchronized void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void updateExternalState(boolean mounted) {
        List<Listener> toNotify;
        synchronized (this) {
            if (mounted == externalAvailable) {
                return;
            }
            externalAvailable = mounted;
            toNotify = new ArrayList<Listener>(listeners);
        }
        for (Listener listener : toNotify) {
            if (mounted) {
                listener.onStorageAdded(EXTERNAL_STORAGE);
            } else {
                listener.onStorageRemoved(EXTERNAL_STORAGE);
            }
        }
    }

    private static boolean isExternalMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}

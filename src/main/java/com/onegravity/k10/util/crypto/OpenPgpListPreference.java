/*
 * Builds the entries of a list preference of crypto providers, in a fixed order: first a "none"
 * entry (empty value, labelled with the platform's "no" string), then one entry per package that
 * answers the OpenPGP service intent, then whatever addProvider appends. Values and labels live in
 * two parallel lists, so index i of one always belongs to index i of the other. Additions reach
 * the shown list only when updateProviderList copies both lists into the preference.
 */
package com.onegravity.k10.util.crypto;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import org.openintents.openpgp.IOpenPgpService2;

/**
 * The list of crypto providers of an account: "none" (empty value), the installed OpenPGP provider
 * apps (value: their package) and the providers added with addProvider.
 */
public class OpenPgpListPreference extends ListPreference {

    /**
     * Parallel to names. Index 0 is always the "none" entry, because nothing removes or inserts
     * before it, and getProviderName falls back to that label.
     */
    private final List<String> values = new ArrayList<>();
    private final List<String> names = new ArrayList<>();

    private String selectedProvider = "";

    public OpenPgpListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        values.add("");
        names.add(context.getString(android.R.string.no));
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> services = packageManager.queryIntentServices(new Intent(IOpenPgpService2.DESCRIPTOR), 0);
        for (ResolveInfo service : services) {
            // A package exporting several matching services gets one entry only. A result without
            // serviceInfo is skipped.
            if (service.serviceInfo != null && !values.contains(service.serviceInfo.packageName)) {
                values.add(service.serviceInfo.packageName);
                names.add(String.valueOf(service.loadLabel(packageManager)));
            }
        }
    }

    /**
     * Appends to both lists without a duplicate check. The preference shows the new entry only
     * after updateProviderList.
     */
    public void addProvider(String value, String name) {
        values.add(value);
        names.add(name);
    }

    public void updateProviderList() {
        // A List<String> can fill a CharSequence[] because every String is a CharSequence.
        setEntries(names.toArray(new CharSequence[names.size()]));
        setEntryValues(values.toArray(new CharSequence[values.size()]));
    }

    /**
     * Selects the provider with this value; an unknown value selects none.
     */
    public void selectProvider(String value) {
        // An unknown value, say a package that was uninstalled, becomes "" and the preference
        // selects "none".
        selectedProvider = values.contains(value) ? value : "";
        setValue(selectedProvider);
    }

    public String getSelectedProvider() {
        return selectedProvider;
    }

    public String getProviderName(String value) {
        // A null value is looked up as "", so null, "" and an unknown package all yield the label
        // at index 0.
        int index = values.indexOf(value == null ? "" : value);
        return index < 0 ? names.get(0) : names.get(index);
    }
}

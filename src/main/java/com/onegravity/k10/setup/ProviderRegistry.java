/*
 * Fills two static lookup tables of provider server settings, keyed by domain and by label, which
 * every instance shares. Constructing an instance starts a background task that first parses the
 * bundled providers xml, then downloads a zip and parses the first entry's text as a second
 * providers document on top of it. The maps and the downloaded text are read and written only
 * while holding one shared lock, so the static getters can be called from any thread while the
 * task runs. clear() empties everything so that the next instance starts a fresh load.
 */
package com.onegravity.k10.setup;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;

import com.k10.contacts.ActivityHelper;
import com.k10.contacts.Logger;
import com.k10.contacts.StringUtils;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Downloads a zipped xml file with provider settings and falls back to the bundled providers.
 * The settings can be looked up by domain and by label.
 */
public final class ProviderRegistry {

    /**
     * Location of the zip archive; only the first entry inside it is read, as providers xml text.
     */
    private static final String PROVIDERS = "https://providers.example/k10/providers.zip";

    /**
     * Downloaded xml text; null or empty means no usable download, which makes the task run again
     * and makes parsing use the bundled resource.
     */
    private static String providersXml;
    private static Object lock = new Object();

    /**
     * A later provider with the same domain replaces an earlier one here, so downloaded entries
     * override bundled ones for that domain.
     */
    private static Map<String, ServerSettings> providersByDomain = new HashMap<String, ServerSettings>();
    /**
     * Keeps the first provider seen for each label and never holds providers marked ignore, so
     * bundled labels are not replaced by downloaded ones.
     */
    private static Map<String, ServerSettings> providersByLabel = new HashMap<String, ServerSettings>();

    /**
     * Returns at once; until the task finishes, lookups may return null or only bundled entries.
     */
    ProviderRegistry() {
        ProviderDownloadTask task = new ProviderDownloadTask();
        task.execute(PROVIDERS);
    }

    /**
     * Exact, case-sensitive key match; null when no provider lists this domain.
     */
    static ServerSettings getByDomain(String domain) {
        synchronized (lock) {
            return providersByDomain.get(domain);
        }
    }

    static ServerSettings getByLabel(String label) {
        synchronized (lock) {
            return providersByLabel.get(label);
        }
    }

    /**
     * Returns a new set, so the caller can iterate it without holding the lock; labels that differ
     * only in case compare equal and only one of them is kept.
     */
    final Set<String> getSortedLabels() {
        synchronized (lock) {
            Set<String> labels = new TreeSet<String>(new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return lhs.compareToIgnoreCase(rhs);
                }
            });
            labels.addAll(providersByLabel.keySet());
            return labels;
        }
    }

    /**
     * With providersXml null and the maps empty, the next constructed registry's task passes its
     * check and loads again.
     */
    static void clear() {
        synchronized (lock) {
            providersXml = null;
            providersByDomain.clear();
            providersByLabel.clear();
        }
    }

    private static final class ProviderDownloadTask extends AsyncTask<String, Void, Void> {

        private Context context = K10Application.getAppContext();

        @Override
        protected Void doInBackground(String... params) {
            // Skips all work when a download was already stored and the domain map has entries, so
            // repeated constructions don't download again.
            if (StringUtils.isEmpty(providersXml) || providersByDomain.size() == 0) {
                // Bundled providers are loaded before the network call so lookups already work
                // during the download.
                loadProviders(true);

                LineNumberReader reader = null;
                StringWriter buffer = null;
                ZipInputStream zis = null;
                try {
                    URL url = new URL(params[0]);
                    URLConnection urlConnection = url.openConnection();
                    urlConnection.connect();
                    zis = new ZipInputStream(url.openStream());
                    ZipEntry entry = zis.getNextEntry(); // only the first zip entry is read
                    if (entry != null) {
                        reader = new LineNumberReader(new InputStreamReader(zis, "utf-8"));
                        buffer = new StringWriter();
                        String line;
                        // readLine drops line terminators, so each line is stored followed by a
                        // newline.
                        while ((line = reader.readLine()) != null) {
                            buffer.append(line).append('\n');
                        }
                        buffer.flush();
                    }
                } catch (Exception e) {
                    // After a failure the buffer is null or holds the lines read so far, and
                    // whatever it holds is still handed to the parser below.
                    Logger.error("K-@", "Can't download " + PROVIDERS + ". Using local providers instead.", e);
                } finally {
                    ActivityHelper.closeQuietly(reader);
                    ActivityHelper.closeQuietly(buffer);
                    ActivityHelper.closeQuietly(zis);
                }

                synchronized (lock) {
                    // A missing zip entry or a failed connect leaves buffer null, so providersXml
                    // becomes null and the parse below falls back to the bundled xml.
                    providersXml = buffer == null ? null : buffer.toString();
                    // Adds the downloaded providers on top of the bundled ones already in the
                    // maps.
                    loadProviders(false);

                    boolean empty;
                    synchronized (lock) {
                        empty = providersByDomain.size() == 0;
                    }
                    // A parse that leaves no domains loaded is retried from the bundled resource.
                    if (empty) {
                        loadProviders(true);
                    }
                }
            }
            return null;
        }

        /**
         * Parse the xml file and load all providers into {@link ProviderRegistry#providersByDomain}
         * and {@link ProviderRegistry#providersByLabel}.
         */
        private void loadProviders(boolean fromLocal) {
            XmlPullParser xml = null;
            try {
                synchronized (lock) {
                    // The bundled resource is used when forced by the application flag, when no
                    // text was downloaded, or when the caller asks for it.
                    if (K10Application.forceLocalProviders || StringUtils.isEmpty(providersXml) || fromLocal) {
                        Resources resources = context.getResources();
                        xml = resources.getXml(R.xml.providers);
                    } else {
                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        factory.setNamespaceAware(true);
                        xml = factory.newPullParser();
                        xml.setInput(new StringReader(providersXml));
                    }
                }

                int xmlEvent;
                ServerSettings provider = null;
                // Elements outside a provider element are ignored, and an incoming or outgoing tag
                // before any provider tag is skipped since provider is still null.
                while ((xmlEvent = xml.next()) != XmlPullParser.END_DOCUMENT) {
                    if (xmlEvent == XmlPullParser.START_TAG && "provider".equals(xml.getName())) {
                        provider = new ServerSettings();
                        provider.id = getAttribute(xml, "id");
                        provider.label = getAttribute(xml, "label");
                        provider.domain = getAttribute(xml, "domain");
                        provider.ignore = "true".equalsIgnoreCase(getAttribute(xml, "ignore"));
                        provider.note = getAttribute(xml, "note");
                    } else if (xmlEvent == XmlPullParser.START_TAG && "incoming".equals(xml.getName()) && provider != null) {
                        provider.incomingUri = new URI(getAttribute(xml, "uri"));
                        provider.incomingUsername = getAttribute(xml, "username");
                    } else if (xmlEvent == XmlPullParser.START_TAG && "outgoing".equals(xml.getName()) && provider != null) {
                        provider.outgoingUri = new URI(getAttribute(xml, "uri"));
                        provider.outgoingUsername = getAttribute(xml, "username");
                    } else if (xmlEvent == XmlPullParser.END_TAG && "provider".equals(xml.getName()) && provider != null) {
                        synchronized (lock) {
                            // A provider is registered only at its closing tag, so a document cut
                            // off mid-element adds nothing for that provider.
                            providersByDomain.put(provider.domain, provider);
                            if (!provider.ignore && !providersByLabel.containsKey(provider.label)) {
                                providersByLabel.put(provider.label, provider);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse or URI error stops the loop; providers registered before it stay in
                // the maps.
                Logger.error("K-@", "Error while trying to load provider settings.", e);
            } finally {
                // Only the resource parser needs closing; the downloaded parser reads from an
                // in-memory string.
                if (xml instanceof XmlResourceParser) {
                    ((XmlResourceParser) xml).close();
                }
            }
        }

        /**
         * Get attribute from XML (either from the resources or downloaded version)
         *
         * @param xml The document to query.
         * @param name The name of the attribute.
         * @return The attribute value; if the attribute refers to a string resource (by reference
         * in the bundled xml, by resource name in the downloaded xml), the resource's value.
         */
        private String getAttribute(XmlPullParser xml, String name) {
            int resId = 0;
            String value;
            if (xml instanceof XmlResourceParser) {
                // Returns 0 when the attribute is a plain value rather than a resource reference.
                resId = ((XmlResourceParser) xml).getAttributeResourceValue(null, name, 0);
                if (resId == 0) {
                    // Attribute is not a resource use raw value
                    value = xml.getAttributeValue(null, name);
                } else {
                    // Attribute is a resource
                    value = context.getString(resId);
                }
            } else {
                // Attribute is a regular attribute
                value = xml.getAttributeValue(null, name);
                if (value != null) {
                    // Treats the downloaded value as a resource name resolved in the app package,
                    // such as "string/x"; getIdentifier returns 0 when nothing matches, leaving
                    // the raw value.
                    resId = context.getResources().getIdentifier(value, null, context.getPackageName());
                }

                if (resId != 0) {
                    // Attribute is a resource ref
                    value = context.getString(resId);
                }
            }
            return value;
        }
    }

}

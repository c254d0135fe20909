package com.k10.contacts;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.activity.MutableMessageReference;
import com.onegravity.k10.activity.ReadOnlyMessageReference;
import com.onegravity.k10.coreui.regular.BaseDialogFragment;
import com.onegravity.k10.coreui.view.spinner.SpinnerAdapter;
import com.onegravity.k10.coreui.view.spinner.SpinnerItem;
import com.onegravity.k10.coreui.view.spinner.SpinnerItemList;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * Static helpers for the screens: platform checks, screen size, formatting, closing resources,
 * saving state, dialogs, files and web views.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    // ------------------------------------------------------------------------------------------
    // platform
    // ------------------------------------------------------------------------------------------

    /**
     * Makes sure the account store is set up before a screen reads accounts; screens that can be
     * the first one of a process (setup, notification actions) call it first thing.
     */
    public static void ensureInitialized() {
        Preferences.getInstance();
    }

    /**
     * Window flags every screen of the app uses: hardware acceleration, for smooth animations of
     * the panes and web views.
     */
    public static void applyWindowFlags(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    public static boolean isJellyBeanOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Grouped (bundled) notifications show from Android 7.0 on.
     */
    public static boolean isGroupingSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isWatchDevice() {
        Configuration config = K10Application.getAppContext().getResources().getConfiguration();
        return (config.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_WATCH;
    }

    /**
     * True when at least one of the packages is installed.
     */
    public static boolean isAnyPackageInstalled(String[] packageNames) {
        PackageManager pm = K10Application.getAppContext().getPackageManager();
        for (String packageName : packageNames) {
            try {
                pm.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed, try the next one
            }
        }
        return false;
    }

    private static final AtomicInteger nextId = new AtomicInteger(1);

    /**
     * A new id on every call, unique within the process. Generated ids start at 1, so they never
     * meet the resource ids of views and fragments.
     */
    public static int generateId() {
        return nextId.getAndIncrement();
    }

    // ------------------------------------------------------------------------------------------
    // screen
    // ------------------------------------------------------------------------------------------

    /**
     * The screen's size class together with its current orientation. Small screens count as
     * normal ones. Large screens are 7" tablets and up, x-large ones 10" tablets.
     */
    public enum ScreenSize {
        NORMAL_PORTRAIT,
        NORMAL_LANDSCAPE,
        LARGE_PORTRAIT,
        LARGE_LANDSCAPE,
        XLARGE_PORTRAIT,
        XLARGE_LANDSCAPE;

        public boolean isPortrait() {
            return this == NORMAL_PORTRAIT || this == LARGE_PORTRAIT || this == XLARGE_PORTRAIT;
        }

        public boolean isLandscape() {
            return !isPortrait();
        }

        /**
         * Large or x-large.
         */
        public boolean isLarge() {
            return !isPhone();
        }

        /**
         * X-large.
         */
        public boolean isTablet() {
            return this == XLARGE_PORTRAIT || this == XLARGE_LANDSCAPE;
        }

        /**
         * Small or normal.
         */
        public boolean isPhone() {
            return this == NORMAL_PORTRAIT || this == NORMAL_LANDSCAPE;
        }
    }

    /**
     * The screen's size class and orientation as they are now; they change when the device is
     * rotated.
     */
    public static ScreenSize getScreenSize() {
        Configuration config = K10Application.getAppContext().getResources().getConfiguration();
        boolean portrait;
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait = true;
        } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            portrait = false;
        } else {
            DisplayMetrics metrics = getDisplayMetrics();
            portrait = metrics.heightPixels >= metrics.widthPixels;
        }
        switch (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return portrait ? ScreenSize.XLARGE_PORTRAIT : ScreenSize.XLARGE_LANDSCAPE;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return portrait ? ScreenSize.LARGE_PORTRAIT : ScreenSize.LARGE_LANDSCAPE;
            default:
                return portrait ? ScreenSize.NORMAL_PORTRAIT : ScreenSize.NORMAL_LANDSCAPE;
        }
    }

    public static DisplayMetrics getDisplayMetrics() {
        return K10Application.getAppContext().getResources().getDisplayMetrics();
    }

    /**
     * Pixels per dp, e.g. 2.0 on an xhdpi screen.
     */
    public static float getDensity() {
        return getDisplayMetrics().density;
    }

    /**
     * The system's font scale (1.0 normal, 1.15 large, ...), so web views follow the system font
     * size like the other texts do.
     */
    public static float getTextZoomFactor() {
        return K10Application.getAppContext().getResources().getConfiguration().fontScale;
    }

    /**
     * The color with its alpha replaced, e.g. 0.6f gives alpha 153.
     */
    public static int withAlpha(int color, float alpha) {
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
    }

    // ------------------------------------------------------------------------------------------
    // views
    // ------------------------------------------------------------------------------------------

    /**
     * True when the view shows text other than blanks.
     */
    public static boolean hasText(TextView view) {
        return view != null && view.getText() != null && TextUtils.getTrimmedLength(view.getText()) > 0;
    }

    /**
     * The content of a progress dialog: a spinning progress bar and, next to it, a text view with
     * the id R.id.message.
     */
    public static View inflate(Context context) {
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                context.getResources().getDisplayMetrics()));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        layout.addView(progress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView message = new TextView(context);
        message.setId(R.id.message);
        message.setPadding(padding, 0, 0, 0);
        layout.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        return layout;
    }

    /**
     * Detaches the drawables of a view tree that is being destroyed from their views, so the
     * drawables (which may be cached and shared) no longer hold on to the views and their
     * activity. A null view is ignored.
     */
    public static void release(View view) {
        if (view == null) {
            return;
        }
        Drawable background = view.getBackground();
        if (background != null) {
            background.setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                release(group.getChildAt(i));
            }
        }
    }

    /**
     * Told when the user picks another entry of an action bar spinner.
     */
    public interface SpinnerListener {
        void onItemChanged(SpinnerItem item);
    }

    /**
     * Shows the items as a spinner in the action bar (as its custom view, in place of the title).
     * The listener hears when the user picks an entry other than the selected one.
     *
     * @return the spinner's adapter, to set its titles later
     */
    public static <T extends SpinnerItem> SpinnerAdapter<T> createSpinner(Context context, ActionBar actionBar,
            SpinnerItemList<T> items, final SpinnerListener listener) {
        // the titles sit on the action bar: its theme keeps them readable there
        final SpinnerAdapter<T> adapter = new SpinnerAdapter<T>(actionBar.getThemedContext(), items);

        AppCompatSpinner spinner = new AppCompatSpinner(actionBar.getThemedContext());
        spinner.setAdapter(adapter);
        int selected = items.getSelectedPosition();
        if (selected >= 0 && selected < adapter.getCount()) {
            spinner.setSelection(selected, false);
        }

        // the spinner reports its initial position once it is laid out; only later changes count
        final int[] current = {spinner.getSelectedItemPosition()};
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == current[0]) {
                    return;
                }
                current[0] = position;
                adapter.setSelectedPosition(position);
                listener.onItemChanged(adapter.getItemAt(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        actionBar.setCustomView(spinner);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        return adapter;
    }

    /**
     * The client of the app's web views: pages are loaded with {@link #CUSTOM_SCHEME} as base
     * URL. Links to other pages open in the app that handles them (browser, dialer, ...) instead
     * of inside the web view.
     */
    public static class CustomWebViewClient extends WebViewClient {

        public static final String CUSTOM_SCHEME = "k10content://";

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null || url.startsWith(CUSTOM_SCHEME)) {
                // links inside the shown content lead nowhere
                return true;
            }
            Context context = view.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // reuse the same browser window for all links of the app
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.warn("K-@", "No app for " + url);
            }
            return true;
        }
    }

    // ------------------------------------------------------------------------------------------
    // formatting
    // ------------------------------------------------------------------------------------------

    /**
     * The size in bytes as text, e.g. "1.5 MB".
     */
    public static String formatSize(long size) {
        return Formatter.formatFileSize(K10Application.getAppContext(), size);
    }

    /**
     * The date in the user's short date format, e.g. "12/31/2024".
     */
    public static String formatDate(Date date) {
        return DateFormat.getDateFormat(K10Application.getAppContext()).format(date);
    }

    /**
     * The time of day in the user's 12 or 24 hour format, e.g. "14:05".
     */
    public static String formatTime(Date date) {
        return DateFormat.getTimeFormat(K10Application.getAppContext()).format(date);
    }

    private static final Pattern REPLY_PREFIX = Pattern.compile(
            "^\\s*((re|aw|sv|fw|fwd|wg|tr)(\\[\\d+\\]|\\(\\d+\\))?\\s*:\\s*)+", Pattern.CASE_INSENSITIVE);

    /**
     * The subject of a thread: the message's subject without its reply and forward prefixes, e.g.
     * "Re: Fwd: Lunch" gives "Lunch".
     */
    public static String formatSubject(String subject) {
        if (subject == null) {
            return null;
        }
        String stripped = REPLY_PREFIX.matcher(subject).replaceFirst("");
        return stripped.length() == 0 ? subject.trim() : stripped;
    }

    private static final Pattern NEEDS_QUOTES = Pattern.compile("[()<>\\[\\]:;@\\\\,.\"]");

    /**
     * The display name as it goes before an address: names with special characters are quoted,
     * e.g. Doe, Jane gives "Doe, Jane".
     */
    public static String quoteName(String name) {
        if (name == null || name.length() == 0) {
            return name;
        }
        if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
            return name;
        }
        if (!NEEDS_QUOTES.matcher(name).find()) {
            return name;
        }
        return "\"" + name.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * The throwable's message for an error dialog: the first message found along its causes, or
     * the class name when none has one.
     */
    public static String getErrorMessage(Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            String message = t.getMessage();
            if (!TextUtils.isEmpty(message)) {
                return message;
            }
            if (t.getCause() == t) {
                break;
            }
        }
        return throwable == null ? null : throwable.getClass().getSimpleName();
    }

    /**
     * The throwable's full stack trace as text.
     */
    public static String stackTraceOf(Throwable throwable) {
        if (throwable == null) {
            return null;
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }

    /**
     * True when the array holds an element equal to the item.
     */
    public static <T> boolean contains(T[] array, T item) {
        if (array == null) {
            return false;
        }
        for (T element : array) {
            if (element == null ? item == null : element.equals(item)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------------------------------
    // closing
    // ------------------------------------------------------------------------------------------

    /**
     * Closes the cursor; null is ignored and a failure is only logged.
     */
    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                Logger.warn("K-@", "Couldn't close cursor", e);
            }
        }
    }

    /**
     * Closes the stream, reader or other resource; null is ignored and a failure is only logged.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                Logger.warn("K-@", "Couldn't close " + closeable.getClass().getSimpleName(), e);
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // state
    // ------------------------------------------------------------------------------------------

    /**
     * Saves the account (its uuid) under the key; a null account saves nothing.
     */
    public static void saveAccount(Bundle state, Account2 account, String key) {
        if (account != null) {
            state.putString(key, account.getUuid());
        }
    }

    /**
     * The account saved under the key, or null if none was saved or it no longer exists.
     */
    public static Account2 restoreAccount(Bundle state, String key) {
        String uuid = state == null ? null : state.getString(key);
        return uuid == null ? null : Preferences.getAccount(uuid);
    }

    /**
     * Makes the intent of a calendar event from a message: its subject is the title, its sender
     * and To recipients (but the account's own addresses) are the attendees, its Cc recipients
     * the optional attendees and its text the note. The subclass makes the intent.
     */
    public abstract static class EventIntentFactory {

        private final Account2 account;
        private final com.mail.core.local.EventContext message;

        protected EventIntentFactory(Account2 account, com.mail.core.local.EventContext message) {
            this.account = account;
            this.message = message;
        }

        public final Intent createEventIntent() {
            List<String> attendees = new ArrayList<String>();
            addAddresses(attendees, message.getFrom());
            addAddresses(attendees, message.getRecipients(com.k10.mail.message.Message.RecipientType.TO));
            List<String> optional = new ArrayList<String>();
            addAddresses(optional, message.getRecipients(com.k10.mail.message.Message.RecipientType.CC));
            String note;
            try {
                note = message.getTextBody();
            } catch (com.k10.mail.message.LocalStoreException e) {
                Logger.warn("K-@", "Couldn't read the text of the message", e);
                note = null;
            }
            return createIntent(message.getSubject(), attendees.toArray(new String[attendees.size()]),
                    optional.toArray(new String[optional.size()]), new String[0], new String[0], note, null);
        }

        private void addAddresses(List<String> list, com.k10.mail.message.EmailAddress[] addresses) {
            if (addresses != null) {
                for (com.k10.mail.message.EmailAddress address : addresses) {
                    if (!account.isOwnAddress(address) && !list.contains(address.getAddress())) {
                        list.add(address.getAddress());
                    }
                }
            }
        }

        public abstract Intent createIntent(String title, String[] attendees, String[] optional, String[] resources,
                String[] categories, String note, String location);
    }

    /**
     * Intent extra of the message reference a screen shows (account, folder, message or search).
     */
    private static final String EXTRA_CONFIGURATION = "EXTRA_CONFIGURATION";

    public static void putConfiguration(Intent intent, MutableMessageReference reference) {
        intent.putExtra(EXTRA_CONFIGURATION, reference);
    }

    /**
     * The message reference put into the intent, or null.
     */
    public static MutableMessageReference getConfiguration(Intent intent) {
        return (MutableMessageReference) intent.getSerializableExtra(EXTRA_CONFIGURATION);
    }

    /**
     * Copies the message reference of the intent, if it has one, into the given one.
     */
    public static void updateFromIntent(Intent intent, MutableMessageReference reference) {
        MutableMessageReference stored = getConfiguration(intent);
        if (stored == null || stored == reference) {
            return;
        }
        ReadOnlyMessageReference from = stored.toReadOnly();
        if (from.hasInfo()) {
            reference.withRemoteInfo(from.getMessageKey(), from.getMessageTag(), from.getMessageInfo());
        } else {
            reference.withAccount(from.getAccount(false, false)).withFolderName(from.getFolderName(false, false)).withUid(from.getUid());
        }
        reference.withMessage(from.getMessage());
    }

    /**
     * The object in Java serialization, as Base64 text (for preferences); null gives null.
     */
    public static String serialize(Serializable object) {
        if (object == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            Logger.error("K-@", "Couldn't serialize " + object.getClass().getName(), e);
            return null;
        }
    }

    /**
     * The object of {@link #serialize(Serializable)}'s text, or null if the text can't be read
     * back (e.g. the class has changed).
     */
    public static Object deserialize(String text) {
        if (text == null) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            return in.readObject();
        } catch (Exception e) {
            Logger.error("K-@", "Couldn't deserialize object", e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    // ------------------------------------------------------------------------------------------
    // dialogs
    // ------------------------------------------------------------------------------------------

    /**
     * Shows a message with an OK button. The activity gets the result (true) through its
     * ResultListener.onResult, with the tag as the fragment's tag; back cancels.
     *
     * @param formatArgs arguments of the message's format string, if any
     */
    public static void showMessageDialog(Activity activity, String tag, int titleId, int messageId, Object... formatArgs) {
        showDialog(activity, tag, titleId, messageId, formatArgs, false);
    }

    /**
     * Asks to confirm with OK and Cancel. The activity gets the result through its
     * ResultListener.onResult, with the tag as the fragment's tag: OK reports true, Cancel and
     * back report a cancelled result.
     */
    public static void showConfirmDialog(Activity activity, String tag, int titleId, int messageId, Object... formatArgs) {
        showDialog(activity, tag, titleId, messageId, formatArgs, true);
    }

    private static void showDialog(Activity activity, String tag, int titleId, int messageId, Object[] formatArgs,
            boolean confirm) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String message = formatArgs == null || formatArgs.length == 0
                ? activity.getString(messageId) : activity.getString(messageId, formatArgs);

        FragmentManager fm = activity.getFragmentManager();
        if (fm.findFragmentByTag(tag) != null) {
            // this dialog is already showing
            return;
        }
        fm.beginTransaction()
                .add(MessageDialog.newInstance(activity.getString(titleId), message, confirm), tag)
                .commitAllowingStateLoss();
    }

    /**
     * The dialog of showMessageDialog and showConfirmDialog.
     */
    public static final class MessageDialog extends BaseDialogFragment {

        static MessageDialog newInstance(String title, String message, boolean confirm) {
            MessageDialog dialog = new MessageDialog();
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("message", message);
            args.putBoolean("confirm", confirm);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        protected Dialog createDialog(Context context, Bundle savedInstanceState) {
            Bundle args = getArguments();
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(args.getString("title"))
                    .setMessage(args.getString("message"))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            notifyListener(Boolean.TRUE, false);
                        }
                    });
            if (args.getBoolean("confirm")) {
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyListener(Boolean.FALSE, true);
                    }
                });
            }
            return builder.create();
        }
    }

    // ------------------------------------------------------------------------------------------
    // files
    // ------------------------------------------------------------------------------------------

    private static final Pattern UNSAFE_FILE_NAME_CHARS = Pattern.compile("[\\x00-\\x1f\\x7f/\\\\:*?\"<>|]");

    /**
     * The name with the characters that file systems reject replaced by "_", e.g. "a/b:c.txt"
     * gives "a_b_c.txt". An empty result gives "attachment".
     */
    public static String sanitizeFileName(String name) {
        String sanitized = name == null ? "" : UNSAFE_FILE_NAME_CHARS.matcher(name).replaceAll("_").trim();
        // names of only dots would mean the directory or its parent
        if (sanitized.length() == 0 || sanitized.matches("\\.+")) {
            sanitized = "attachment";
        }
        return sanitized;
    }

    /**
     * Creates a new empty file with the name in the directory (created if missing). An existing
     * file is not overwritten: the new one gets a number, e.g. "report-1.pdf".
     */
    public static File createFile(File directory, String name) throws IOException {
        if (directory == null) {
            throw new IOException("No directory for " + name);
        }
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("Couldn't create directory " + directory);
        }
        File file = new File(directory, name);
        String base = baseName(name);
        String extension = extension(name);
        for (int i = 1; !file.createNewFile(); i++) {
            file = new File(directory, base + "-" + i + extension);
        }
        return file;
    }

    /**
     * Creates a new empty document with the name in the directory. An existing document is not
     * overwritten: the new one gets a number, e.g. "report-1.pdf".
     */
    public static DocumentFile createDocument(DocumentFile directory, String name) throws IOException {
        String base = baseName(name);
        String extension = extension(name);
        String fileName = name;
        for (int i = 1; directory.findFile(fileName) != null; i++) {
            fileName = base + "-" + i + extension;
        }
        String mimeType = null;
        if (extension.length() > 1) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1).toLowerCase(Locale.US));
        }
        DocumentFile file = directory.createFile(mimeType != null ? mimeType : "application/octet-stream", fileName);
        if (file == null) {
            throw new IOException("Couldn't create " + fileName + " in " + directory.getUri());
        }
        return file;
    }

    private static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot) : "";
    }
}

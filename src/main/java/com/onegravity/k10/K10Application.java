/*
 * Keeps every app-wide setting in static fields, so any code can read them without a context.
 * onCreate sets the shared application instance, loads the settings from the Preferences
 * SharedPreferences, applies the chosen language and resets the mail service. The setters change
 * only memory, and saveGlobalSettings writes all fields back under the same keys that
 * loadGlobalSettings reads. One text-to-speech engine is shared by every caller: it is built
 * lazily, and listeners wait in a queue guarded by the ttsListeners lock until its init callback
 * reports success. Quiet time is judged from two stored "HH:mm" strings against the current clock.
 */
package com.onegravity.k10;

import com.a.a.notification.AccountRefresher;
import com.onegravity.k10.service.MailService;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.ContextCompat;

import com.k10.core.pane.DualPaneType;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.FontSizes;
import com.onegravity.k10.preferences.Preferences;
import com.mail.core.util.SortType;

import java.util.ArrayList;
import java.util.Calendar;
import com.google.android.gms.location.DetectedActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The application. It holds the global settings as statics: they are read from the app's
 * SharedPreferences in onCreate and written back by saveGlobalSettings(). The settings screens
 * and Tasker change them through the setters and then call saveGlobalSettings().
 */
public class K10Application extends Application {

    /**
     * The screen shown when the app is opened from the launcher. The settings list stores the
     * constant names.
     */
    public enum StartupScreen {
        /**
         * The constant names are what is stored under "startupScreen". Renaming one makes readEnum
         * fall back to ACCOUNT_LIST on the next load, and makes setStartupScreen throw for the old
         * name.
         */
        ACCOUNT_LIST,
        COMBINED_INBOX,
        FOLDER_LIST_DEF_ACCOUNT,
        MESSAGE_LIST_DEF_ACCOUNT
    }

    /**
     * The app themes: the activity theme, the dialog theme and whether the theme is dark.
     */
    public enum Theme {
        /**
         * The five constants map to only two pairs of style resources: the light ones and the dark
         * ones. The name is stored under "theme", so renaming a constant sends stored choices back
         * to DEFAULT_THEME. The theme's own style also supplies the default action bar and header
         * colors in loadGlobalSettings.
         */
        THEME_LIGHT(R.style.Theme_K10Activity_Light, R.style.Theme_K10DialogActivity_Light, false),
        THEME_DARK(R.style.Theme_K10Activity_Dark, R.style.Theme_K10DialogActivity_Dark, true),
        THEME_COLOR(R.style.Theme_K10Activity_Light, R.style.Theme_K10DialogActivity_Light, false),
        THEME_CLASSIC_LIGHT(R.style.Theme_K10Activity_Light, R.style.Theme_K10DialogActivity_Light, false),
        THEME_CLASSIC_DARK(R.style.Theme_K10Activity_Dark, R.style.Theme_K10DialogActivity_Dark, true);

        /**
         * Style resource read by themeColor, which pulls single color attributes from it.
         */
        private final int themeResId;
        private final int dialogThemeResId;
        private final boolean dark;

        Theme(int themeResId, int dialogThemeResId, boolean dark) {
            this.themeResId = themeResId;
            this.dialogThemeResId = dialogThemeResId;
            this.dark = dark;
        }

        public int getThemeResId() {
            return themeResId;
        }

        public int getDialogThemeResId() {
            return dialogThemeResId;
        }

        public boolean isDark() {
            return dark;
        }
    }

    /**
     * What a swipe over a message list item does. The settings lists store the constant names.
     */
    public enum SwipeAction {
        /**
         * The names are stored under "swipeToRightAction" and "swipeToLeftAction". A stored name
         * that no longer exists loads as the field's default.
         */
        NONE,
        TOGGLE_READ,
        TOGGLE_FLAG,
        ARCHIVE,
        SPAM,
        DELETE
    }

    /**
     * When mail is synchronized in the background: always, never, or only while the system's
     * auto-sync switch is on.
     */
    public enum BackgroundOps {
        /**
         * Stored by name under "backgroundOps". At load an unknown name falls back to
         * WITH_AUTO_SYNC, but setBackgroundOps passes the text to valueOf and throws.
         */
        ALWAYS,
        NEVER,
        WITH_AUTO_SYNC
    }

    /**
     * Called with the text-to-speech engine once it is ready to speak.
     */
    public interface TtsInitListener {
        /**
         * Runs outside the ttsListeners lock. It runs at once on the caller's thread when the
         * engine is already ready, or later from the engine's init callback.
         */
        void onInit(TextToSpeech tts);
    }

    /**
     * Default for the appTheme field and the fallback readEnum uses when "theme" is missing or
     * holds an unknown name.
     */
    public static final Theme DEFAULT_THEME = Theme.THEME_CLASSIC_LIGHT;

    /**
     * Name of the folder that holds the app's own data. It is never listed as a mail folder.
     */
    public static final String INTERNAL_FOLDER_NAME = "K10_INTERNAL";

    /**
     * Public and mutable: loadGlobalSettings overwrites it from the "debug" key, setDebug changes
     * it, and saveGlobalSettings writes it back.
     */
    public static boolean DEBUG = false;
    public static boolean DEBUG_SENSITIVE = false;

    /**
     * Makes the provider registry read the bundled provider list instead of a downloaded one.
     */
    public static boolean forceLocalProviders = false;

    /**
     * Null until onCreate runs. getAppContext, the resource helpers, themeColor callers and
     * applyLanguage all depend on it being set first.
     */
    private static K10Application app;
    /**
     * Taken in onCreate before applyLanguage changes the default locale, so an empty language can
     * still restore the device language after an earlier Locale.setDefault.
     */
    private static Locale systemLocale;

    // general
    private static StartupScreen startupScreen = StartupScreen.ACCOUNT_LIST;
    /**
     * Empty means the system language. applyLanguage and setLanguage treat null the same way.
     */
    private static String language = "";
    private static boolean hideSpecialAccounts = false;
    private static boolean notifyInboxOnly = false;
    private static boolean markReadWhenDeleted = true;
    private static boolean markReadWhenArchived = false;
    private static boolean pullToRefresh = true;
    private static boolean confirmDelete = false;
    private static boolean confirmDeleteList = true;
    private static boolean confirmDismissDraft = true;
    private static boolean confirmSend = false;
    private static boolean confirmArchive = false;
    private static boolean confirmSpam = false;

    // display
    private static Theme appTheme = DEFAULT_THEME;
    private static boolean showDarkMessage = false;
    /**
     * The three colors have no initializer and stay 0 until loadGlobalSettings derives them from
     * the stored values or from the theme.
     */
    private static int actionBarTopColor;
    private static int actionBarBottomColor;
    private static int headerBgColor;
    private static boolean roundContactPictures = true;
    private static boolean compactComposition = false;
    /**
     * One shared instance. Callers change it through getFontSizes, and those changes persist only
     * when saveGlobalSettings passes the editor to fontSizes.save.
     */
    private static final FontSizes fontSizes = new FontSizes();

    // split screen
    private static boolean useSplitScreen = true;
    private static boolean splitScreenVerticallyPortrait = false;
    private static boolean splitScreenVerticallyLandscape = true;
    /**
     * Keys come from dualPaneKey. After a load the map holds one portrait key and one landscape
     * key per DualPaneType.
     */
    private static final Map<String, Boolean> dualPaneEnabled = new HashMap<String, Boolean>();

    // message list
    private static boolean messageListPreview = true;
    /**
     * Stored under "messageListPreviewLines", not under the field's name.
     */
    private static int previewLines = 2;
    private static SwipeAction swipeToRightAction = SwipeAction.TOGGLE_READ;
    private static SwipeAction swipeToLeftAction = SwipeAction.DELETE;
    private static boolean messageListCheckboxes = false;
    private static boolean messageListFlags = true;
    /**
     * Stored under "threadedView"; setThreadedView is its setter.
     */
    private static boolean threadingEnabled = true;
    private static boolean messageListGroupBy = false;
    private static boolean sortV2 = false;
    private static boolean appearanceV2 = false;
    /** Sort of the lists across accounts (unified inbox, searches). */
    private static SortType sortType = SortType.SORT_DATE;
    /**
     * One entry per SortType after a load. A type missing from the map counts as its
     * isDefaultAscending value in isSortAscending.
     */
    private static Map<SortType, Boolean> sortAscending = new HashMap<SortType, Boolean>();
    private static boolean invertReadUnread = false;
    private static boolean groupByTextDates = true;
    private static boolean showCorrespondentNames = true;
    private static boolean showContactName = true;
    private static boolean changeContactNameColor = false;
    /**
     * Opaque ARGB color (alpha 0xff). loadGlobalSettings uses the same default when
     * "contactNameColor" is missing.
     */
    private static int contactNameColor = 0xff00008f;
    private static boolean messageListShowContactPictures = true;
    private static boolean messageListVolumeKeyNavigation = false;
    private static boolean searchDefaultFolderOnly = false;

    // message view
    private static boolean messageViewFixedHeader = false;
    private static boolean messageViewSingleLineSubject = false;
    private static boolean mobileLayout = false;
    private static boolean autofitWidth = true;
    private static boolean fixedWidthFont = false;
    /**
     * Stored under "messageViewSwipeToNavigate", not under the field's name.
     */
    private static boolean pagingEnabled = true;
    private static boolean messageViewShowContactPictures = true;
    private static boolean messageViewVolumeKeyNavigation = false;
    private static boolean messageViewReturnToList = false;
    private static boolean messageViewShowNext = true;

    // notifications
    private static boolean quietTimeEnabled = false;
    /**
     * Both are "HH:mm" texts parsed by minutesOfDay each time isQuietTime runs. The defaults,
     * 21:00 to 07:00, run over midnight.
     */
    private static String quietTimeStarts = "21:00";
    private static String quietTimeEnds = "07:00";
    private static boolean notificationOpensCombinedInbox = false;
    private static boolean openAccountClearsNotification = true;
    private static boolean privacyMode = false;
    private static boolean vibrateOrRing = false;
    private static boolean notificationShowContactPictures = true;
    private static boolean showUnreadBatches = true;

    // text to speech
    private static boolean ttsEnabled = false;
    private static boolean ttsAlwaysEnabled = false;
    private static boolean speakSender = true;
    private static boolean speakRecipient = false;
    private static boolean speakSubject = true;
    private static boolean activityRecognition = false;
    private static boolean activityStill = true;
    private static boolean activityVehicle = true;
    private static boolean activityBicycle = false;
    private static boolean activityFoot = false;
    private static boolean activityUnknown = true;
    // the last activity reported by activity recognition; none without Google Play services
    private static DetectedActivity detectedActivity = null;

    // miscellaneous
    private static BackgroundOps backgroundOps = BackgroundOps.WITH_AUTO_SYNC;
    private static boolean useSystemContactPicker = false;
    private static boolean useExternalFileManager = false;
    private static String attachmentDefaultPath;

    // the text-to-speech engine, ready once its init callback reported success
    private static TextToSpeech textToSpeech;
    /**
     * Set only by a successful init callback and cleared by shutdownTextToSpeech. While it is
     * false, new listeners are queued instead of being called.
     */
    private static boolean textToSpeechReady;
    /**
     * Also the lock object for textToSpeech and textToSpeechReady, so every change to the engine
     * state happens while holding it.
     */
    private static final List<TtsInitListener> ttsListeners = new ArrayList<TtsInitListener>();

    @Override
    public void onCreate() {
        // The order matters. app must be set before loadGlobalSettings, because themeColor needs
        // the context. systemLocale must be taken before applyLanguage changes it. Preferences
        // must be initialized before getInstance. The language must be loaded before it is
        // applied.
        super.onCreate();
        app = this;
        systemLocale = Locale.getDefault();
        Preferences.init(this);
        loadGlobalSettings(Preferences.getInstance().getSharedPreferences());
        applyLanguage();
        // the background checks and push run from the program's start
        updateServices();
    }

    public static Context getAppContext() {
        return app;
    }

    /**
     * Starts, stops or reschedules the background mail checks after a change of the settings.
     */
    public static void updateServices() {
        // Runs only after app is set; onCreate calls it last, so the mail service sees the
        // settings just loaded.
        MailService.reset(app, null);
    }

    /**
     * Reloads the statistics of all accounts for the listeners of the mail controller.
     */
    public static void refreshAccounts() {
        // Goes over every account Preferences currently lists.
        AccountRefresher.refreshAccountList(Preferences.getInstance().getAccounts(), true, null);
    }

    /**
     * The statistics of the account list were loaded. Nothing else depends on them yet.
     */
    public static void accountStatsUpdated() {
    }

    /**
     * The folder list of an account was loaded. Nothing else depends on it yet.
     */
    public static void notifyFolderListLoaded() {
    }

    /**
     * A constant, so code that checks it always takes the free-version branch.
     */
    public static boolean isFullVersion() {
        // this is the free package
        return false;
    }

    //
    // Loading and saving
    //

    public static void loadGlobalSettings(SharedPreferences prefs) {
        // Stored as the constant name; a missing or unknown name yields ACCOUNT_LIST.
        startupScreen = readEnum(prefs, "startupScreen", StartupScreen.ACCOUNT_LIST);
        language = prefs.getString("language", "");
        hideSpecialAccounts = prefs.getBoolean("hideSpecialAccounts", false);
        notifyInboxOnly = prefs.getBoolean("notifyInboxOnly", false);
        markReadWhenDeleted = prefs.getBoolean("markReadWhenDeleted", true);
        markReadWhenArchived = prefs.getBoolean("markReadWhenArchived", false);
        pullToRefresh = prefs.getBoolean("pullToRefresh", true);
        confirmDelete = prefs.getBoolean("confirmDelete", false);
        confirmDeleteList = prefs.getBoolean("confirmDeleteList", true);
        confirmDismissDraft = prefs.getBoolean("confirmDismissDraft", true);
        confirmSend = prefs.getBoolean("confirmSend", false);
        confirmArchive = prefs.getBoolean("confirmArchive", false);
        confirmSpam = prefs.getBoolean("confirmSpam", false);

        // The theme is read first because the color defaults below come from it.
        appTheme = readEnum(prefs, "theme", DEFAULT_THEME);
        showDarkMessage = prefs.getBoolean("showDarkMessage", false);
        // the colors default to the ones of the theme
        Context context = getAppContext();
        // Both action bar colors fall back to the theme's colorPrimary, and themeColor returns 0
        // when the theme's style does not define it. For example, with no "actionBarTopColor" key
        // and THEME_DARK stored, the top color becomes the colorPrimary of the dark style.
        int themeColorPrimary = themeColor(context, appTheme, android.support.design.R.attr.colorPrimary);
        actionBarTopColor = prefs.getInt("actionBarTopColor", themeColorPrimary);
        actionBarBottomColor = prefs.getInt("actionBarBottomColor", themeColorPrimary);
        headerBgColor = prefs.getInt("headerBgColor", themeColor(context, appTheme, R.attr.k10_setupHeaderBGColor));
        roundContactPictures = prefs.getBoolean("roundContactPictures", true);
        compactComposition = prefs.getBoolean("compactComposition", false);
        // FontSizes reads its own keys from the same preferences.
        fontSizes.load(prefs);

        useSplitScreen = prefs.getBoolean("useSplitScreen", true);
        splitScreenVerticallyPortrait = prefs.getBoolean("splitScreenVerticallyPortrait", false);
        splitScreenVerticallyLandscape = prefs.getBoolean("splitScreenVerticallyLandscape", true);
        // Cleared first so the map holds exactly the keys of the current DualPaneType values. For
        // each type T it puts "dualPaneTPortrait", defaulting to false, and "dualPaneTLandscape",
        // defaulting to true. isDualPaneEnabled repeats these defaults for keys that are missing.
        dualPaneEnabled.clear();
        for (DualPaneType type : DualPaneType.values()) {
            String portraitKey = dualPaneKey(type, true);
            String landscapeKey = dualPaneKey(type, false);
            dualPaneEnabled.put(portraitKey, prefs.getBoolean(portraitKey, false));
            dualPaneEnabled.put(landscapeKey, prefs.getBoolean(landscapeKey, true));
        }

        messageListPreview = prefs.getBoolean("messageListPreview", true);
        previewLines = prefs.getInt("messageListPreviewLines", 2);
        swipeToRightAction = readEnum(prefs, "swipeToRightAction", SwipeAction.TOGGLE_READ);
        swipeToLeftAction = readEnum(prefs, "swipeToLeftAction", SwipeAction.DELETE);
        messageListCheckboxes = prefs.getBoolean("messageListCheckboxes", false);
        messageListFlags = prefs.getBoolean("messageListFlags", true);
        threadingEnabled = prefs.getBoolean("threadedView", true);
        messageListGroupBy = prefs.getBoolean("messageListGroupBy", false);
        invertReadUnread = prefs.getBoolean("invertReadUnread", false);
        groupByTextDates = prefs.getBoolean("groupByTextDates", true);
        showCorrespondentNames = prefs.getBoolean("showCorrespondentNames", true);
        showContactName = prefs.getBoolean("showContactName", true);
        changeContactNameColor = prefs.getBoolean("changeContactNameColor", false);
        contactNameColor = prefs.getInt("contactNameColor", 0xff00008f);
        messageListShowContactPictures = prefs.getBoolean("messageListShowContactPictures", true);
        messageListVolumeKeyNavigation = prefs.getBoolean("messageListVolumeKeyNavigation", false);
        searchDefaultFolderOnly = prefs.getBoolean("searchDefaultFolderOnly", false);
        sortV2 = prefs.getBoolean("sortV2", false);
        appearanceV2 = prefs.getBoolean("appearanceV2", false);
        // Stored under "sortTypeEnum". A name SortType no longer has makes valueOf throw, which
        // falls back to SORT_DATE.
        try {
            sortType = SortType.valueOf(prefs.getString("sortTypeEnum", SortType.SORT_DATE.name()));
        } catch (IllegalArgumentException e) {
            sortType = SortType.SORT_DATE;
        }
        // One key per type, such as "sortAscending" followed by the type's name. A missing key
        // takes the type's own default direction.
        for (SortType type : SortType.values()) {
            sortAscending.put(type, prefs.getBoolean("sortAscending" + type.name(), type.isDefaultAscending()));
        }

        messageViewFixedHeader = prefs.getBoolean("messageViewFixedHeader", false);
        messageViewSingleLineSubject = prefs.getBoolean("messageViewSingleLineSubject", false);
        mobileLayout = prefs.getBoolean("mobileLayout", false);
        autofitWidth = prefs.getBoolean("autofitWidth", true);
        fixedWidthFont = prefs.getBoolean("fixedWidthFont", false);
        pagingEnabled = prefs.getBoolean("messageViewSwipeToNavigate", true);
        messageViewShowContactPictures = prefs.getBoolean("messageViewShowContactPictures", true);
        messageViewVolumeKeyNavigation = prefs.getBoolean("messageViewVolumeKeyNavigation", false);
        messageViewReturnToList = prefs.getBoolean("messageViewReturnToList", false);
        messageViewShowNext = prefs.getBoolean("messageViewShowNext", true);

        quietTimeEnabled = prefs.getBoolean("quietTimeEnabled", false);
        quietTimeStarts = prefs.getString("quietTimeStarts", "21:00");
        quietTimeEnds = prefs.getString("quietTimeEnds", "07:00");
        notificationOpensCombinedInbox = prefs.getBoolean("notificationOpensCombinedInbox", false);
        openAccountClearsNotification = prefs.getBoolean("openAccountClearsNotification", true);
        privacyMode = prefs.getBoolean("privacyMode", false);
        vibrateOrRing = prefs.getBoolean("vibrateOrRing", false);
        notificationShowContactPictures = prefs.getBoolean("notificationShowContactPictures", true);
        showUnreadBatches = prefs.getBoolean("showUnreadBatches", true);

        ttsEnabled = prefs.getBoolean("text2Speech", false);
        ttsAlwaysEnabled = prefs.getBoolean("text2SpeechDespiteMute", false);
        speakSender = prefs.getBoolean("text2SpeechSender", true);
        speakRecipient = prefs.getBoolean("text2SpeechRecipient", false);
        speakSubject = prefs.getBoolean("text2SpeechSubject", true);
        activityRecognition = prefs.getBoolean("activityRecognition", false);
        activityStill = prefs.getBoolean("activityStill", true);
        activityVehicle = prefs.getBoolean("activityVehicle", true);
        activityBicycle = prefs.getBoolean("activityBicycle", false);
        activityFoot = prefs.getBoolean("activityFoot", false);
        activityUnknown = prefs.getBoolean("activityUnknown", true);

        backgroundOps = readEnum(prefs, "backgroundOps", BackgroundOps.WITH_AUTO_SYNC);
        // Overwrites whatever DEBUG held, including a value set in code before onCreate.
        DEBUG = prefs.getBoolean("debug", false);
        DEBUG_SENSITIVE = prefs.getBoolean("debugSensitive", false);
        useSystemContactPicker = prefs.getBoolean("useSystemContactPicker", false);
        useExternalFileManager = prefs.getBoolean("useExternalFileManager", false);
        // The Downloads directory default is built on every load, even when a path is already
        // stored, because the argument is evaluated before getString runs.
        attachmentDefaultPath = prefs.getString("attachmentDefaultPath",
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
    }

    /**
     * Writes every global setting, the font sizes included.
     */
    public static void saveGlobalSettings() {
        // Writes the same keys loadGlobalSettings reads. A new setting needs a matching put here
        // and get there under the same key and type, or its value is lost or read back as the
        // default.
        SharedPreferences.Editor editor = Preferences.getInstance().getSharedPreferences().edit();

        editor.putString("startupScreen", startupScreen.name());
        editor.putString("language", language);
        editor.putBoolean("hideSpecialAccounts", hideSpecialAccounts);
        editor.putBoolean("notifyInboxOnly", notifyInboxOnly);
        editor.putBoolean("markReadWhenDeleted", markReadWhenDeleted);
        editor.putBoolean("markReadWhenArchived", markReadWhenArchived);
        editor.putBoolean("pullToRefresh", pullToRefresh);
        editor.putBoolean("confirmDelete", confirmDelete);
        editor.putBoolean("confirmDeleteList", confirmDeleteList);
        editor.putBoolean("confirmDismissDraft", confirmDismissDraft);
        editor.putBoolean("confirmSend", confirmSend);
        editor.putBoolean("confirmArchive", confirmArchive);
        editor.putBoolean("confirmSpam", confirmSpam);

        editor.putString("theme", appTheme.name());
        editor.putBoolean("showDarkMessage", showDarkMessage);
        editor.putInt("actionBarTopColor", actionBarTopColor);
        editor.putInt("actionBarBottomColor", actionBarBottomColor);
        editor.putInt("headerBgColor", headerBgColor);
        editor.putBoolean("roundContactPictures", roundContactPictures);
        editor.putBoolean("compactComposition", compactComposition);
        // Goes into the same editor, so the font sizes are stored together with the other settings
        // by the one apply below.
        fontSizes.save(editor);

        editor.putBoolean("useSplitScreen", useSplitScreen);
        editor.putBoolean("splitScreenVerticallyPortrait", splitScreenVerticallyPortrait);
        editor.putBoolean("splitScreenVerticallyLandscape", splitScreenVerticallyLandscape);
        // Writes every entry of the map, including entries added by setDualPaneEnabled.
        for (Map.Entry<String, Boolean> entry : dualPaneEnabled.entrySet()) {
            editor.putBoolean(entry.getKey(), entry.getValue());
        }

        editor.putBoolean("messageListPreview", messageListPreview);
        editor.putInt("messageListPreviewLines", previewLines);
        editor.putString("swipeToRightAction", swipeToRightAction.name());
        editor.putString("swipeToLeftAction", swipeToLeftAction.name());
        editor.putBoolean("messageListCheckboxes", messageListCheckboxes);
        editor.putBoolean("messageListFlags", messageListFlags);
        editor.putBoolean("threadedView", threadingEnabled);
        editor.putBoolean("messageListGroupBy", messageListGroupBy);
        editor.putBoolean("invertReadUnread", invertReadUnread);
        editor.putBoolean("groupByTextDates", groupByTextDates);
        editor.putBoolean("showCorrespondentNames", showCorrespondentNames);
        editor.putBoolean("showContactName", showContactName);
        editor.putBoolean("changeContactNameColor", changeContactNameColor);
        editor.putInt("contactNameColor", contactNameColor);
        editor.putBoolean("messageListShowContactPictures", messageListShowContactPictures);
        editor.putBoolean("messageListVolumeKeyNavigation", messageListVolumeKeyNavigation);
        editor.putBoolean("searchDefaultFolderOnly", searchDefaultFolderOnly);
        editor.putBoolean("sortV2", sortV2);
        editor.putBoolean("appearanceV2", appearanceV2);
        editor.putString("sortTypeEnum", sortType.name());
        // Goes through isSortAscending, so a type missing from the map is stored with its default
        // direction.
        for (SortType type : SortType.values()) {
            editor.putBoolean("sortAscending" + type.name(), isSortAscending(type));
        }

        editor.putBoolean("messageViewFixedHeader", messageViewFixedHeader);
        editor.putBoolean("messageViewSingleLineSubject", messageViewSingleLineSubject);
        editor.putBoolean("mobileLayout", mobileLayout);
        editor.putBoolean("autofitWidth", autofitWidth);
        editor.putBoolean("fixedWidthFont", fixedWidthFont);
        editor.putBoolean("messageViewSwipeToNavigate", pagingEnabled);
        editor.putBoolean("messageViewShowContactPictures", messageViewShowContactPictures);
        editor.putBoolean("messageViewVolumeKeyNavigation", messageViewVolumeKeyNavigation);
        editor.putBoolean("messageViewReturnToList", messageViewReturnToList);
        editor.putBoolean("messageViewShowNext", messageViewShowNext);

        editor.putBoolean("quietTimeEnabled", quietTimeEnabled);
        editor.putString("quietTimeStarts", quietTimeStarts);
        editor.putString("quietTimeEnds", quietTimeEnds);
        editor.putBoolean("notificationOpensCombinedInbox", notificationOpensCombinedInbox);
        editor.putBoolean("openAccountClearsNotification", openAccountClearsNotification);
        editor.putBoolean("privacyMode", privacyMode);
        editor.putBoolean("vibrateOrRing", vibrateOrRing);
        editor.putBoolean("notificationShowContactPictures", notificationShowContactPictures);
        editor.putBoolean("showUnreadBatches", showUnreadBatches);

        editor.putBoolean("text2Speech", ttsEnabled);
        editor.putBoolean("text2SpeechDespiteMute", ttsAlwaysEnabled);
        editor.putBoolean("text2SpeechSender", speakSender);
        editor.putBoolean("text2SpeechRecipient", speakRecipient);
        editor.putBoolean("text2SpeechSubject", speakSubject);
        editor.putBoolean("activityRecognition", activityRecognition);
        editor.putBoolean("activityStill", activityStill);
        editor.putBoolean("activityVehicle", activityVehicle);
        editor.putBoolean("activityBicycle", activityBicycle);
        editor.putBoolean("activityFoot", activityFoot);
        editor.putBoolean("activityUnknown", activityUnknown);

        editor.putString("backgroundOps", backgroundOps.name());
        editor.putBoolean("debug", DEBUG);
        editor.putBoolean("debugSensitive", DEBUG_SENSITIVE);
        editor.putBoolean("useSystemContactPicker", useSystemContactPicker);
        editor.putBoolean("useExternalFileManager", useExternalFileManager);
        editor.putString("attachmentDefaultPath", attachmentDefaultPath);

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // callers do not wait on storage.
        editor.apply();
    }

    // an unknown stored name falls back to the default
    private static <E extends Enum<E>> E readEnum(SharedPreferences prefs, String key, E defaultValue) {
        // A null default tells "key missing" apart from any stored name.
        String name = prefs.getString(key, null);
        if (name != null) {
            try {
                // getDeclaringClass gives the enum type even for a constant with its own body. For
                // example, stored "THEME_DARK" with default DEFAULT_THEME yields Theme.THEME_DARK,
                // while a name Theme lacks makes valueOf throw and the default is returned.
                return Enum.valueOf(defaultValue.getDeclaringClass(), name);
            } catch (IllegalArgumentException e) {
                // keep the default
            }
        }
        return defaultValue;
    }

    // a color of the theme's style, 0 if the style doesn't define it
    public static int themeColor(Context context, Theme theme, int attr) {
        // Reads the attribute from the given style resource, not from the context's current theme,
        // so it can show the colors of a theme that is not applied. The one-element array puts the
        // value at index 0.
        TypedArray a = context.obtainStyledAttributes(theme.getThemeResId(), new int[] { attr });
        try {
            return a.getColor(0, 0);
        } finally {
            // Recycled in finally so the TypedArray goes back to the pool even when getColor
            // throws.
            a.recycle();
        }
    }

    private static String dualPaneKey(DualPaneType type, boolean portrait) {
        // For a type T this gives "dualPaneTPortrait" or "dualPaneTLandscape", the keys used in
        // storage and in the map.
        return "dualPane" + type.name() + (portrait ? "Portrait" : "Landscape");
    }

    // an empty language means the system language
    private static void applyLanguage() {
        // For example, "de" gives new Locale("de"), while "" or null gives the locale the device
        // had at startup.
        Locale locale = language == null || language.length() == 0 ? systemLocale : new Locale(language);
        Locale.setDefault(locale);
        Resources resources = app.getResources();
        // Works on a copy of the current configuration, so only the locale changes before
        // updateConfiguration applies it to the app's resources.
        Configuration config = new Configuration(resources.getConfiguration());
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    //
    // Strings and system
    //

    public static String getResourceString(int resId) {
        return getAppContext().getString(resId);
    }

    public static String getResourceString(int resId, Object... formatArgs) {
        // Formats the string resource with the arguments, as String.format does, in the current
        // locale.
        return getAppContext().getString(resId, formatArgs);
    }

    public static String getNoSubjectText() {
        return getResourceString(R.string.general_no_subject);
    }

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(getAppContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasContactsPermission() {
        return hasPermission(android.Manifest.permission.READ_CONTACTS);
    }

    public static boolean isIntentAvailable(Intent intent) {
        PackageManager packageManager = getAppContext().getPackageManager();
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which are the
        // ones startActivity can resolve for an implicit intent.
        return !packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * True where the platform's document picker answers ACTION_GET_CONTENT with openable files.
     */
    public static boolean supportsGetContent() {
        // KITKAT is API level 19; older devices get false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    //
    // General
    //

    public static StartupScreen getStartupScreen() {
        return startupScreen;
    }

    public static void setStartupScreen(String value) {
        // valueOf throws IllegalArgumentException for a name StartupScreen lacks, unlike the
        // fallback used while loading.
        startupScreen = StartupScreen.valueOf(value);
    }

    public static String getLanguage() {
        return language;
    }

    public static void setLanguage(String value) {
        // Null is stored as "", and the locale is applied right away, so resources switch language
        // before the setting is saved.
        language = value == null ? "" : value;
        applyLanguage();
    }

    public static boolean isHideSpecialAccounts() {
        return hideSpecialAccounts;
    }

    /**
     * True: account stats show the inbox (the "enabled" stats), as the account list says;
     * false: the other folders.
     */
    public static boolean isEnabledStatsDefault() {
        // A constant; no stored setting changes it.
        return true;
    }

    public static void setHideSpecialAccounts(boolean value) {
        hideSpecialAccounts = value;
    }

    public static boolean isNotifyInboxOnly() {
        return notifyInboxOnly;
    }

    public static void setNotifyInboxOnly(boolean value) {
        notifyInboxOnly = value;
    }

    public static boolean isMarkReadWhenDeleted() {
        return markReadWhenDeleted;
    }

    public static void setMarkReadWhenDeleted(boolean value) {
        markReadWhenDeleted = value;
    }

    public static boolean isMarkReadWhenArchived() {
        return markReadWhenArchived;
    }

    public static void setMarkReadWhenArchived(boolean value) {
        markReadWhenArchived = value;
    }

    /**
     * Pull-to-refresh: the lists post their view events for the pull-to-refresh layout only
     * while it is on.
     */
    public static boolean isPullToRefresh() {
        return pullToRefresh;
    }

    public static void setPullToRefresh(boolean value) {
        pullToRefresh = value;
    }

    public static boolean isConfirmDelete() {
        return confirmDelete;
    }

    public static void setConfirmDelete(boolean value) {
        confirmDelete = value;
    }

    public static boolean isConfirmDeleteList() {
        return confirmDeleteList;
    }

    public static void setConfirmDeleteList(boolean value) {
        confirmDeleteList = value;
    }

    public static boolean isConfirmDismissDraft() {
        return confirmDismissDraft;
    }

    public static void setConfirmDismissDraft(boolean value) {
        confirmDismissDraft = value;
    }

    public static boolean isConfirmSend() {
        return confirmSend;
    }

    public static void setConfirmSend(boolean value) {
        confirmSend = value;
    }

    public static boolean isConfirmArchive() {
        return confirmArchive;
    }

    public static void setConfirmArchive(boolean value) {
        confirmArchive = value;
    }

    public static boolean isConfirmSpam() {
        return confirmSpam;
    }

    public static void setConfirmSpam(boolean value) {
        confirmSpam = value;
    }

    //
    // Display
    //

    public static Theme getAppTheme() {
        return appTheme;
    }

    public static void setAppTheme(Theme value) {
        // The action bar and header colors are not recomputed here; they keep their current values
        // until they are set or reloaded.
        appTheme = value;
    }

    public static boolean isShowDarkMessage() {
        return showDarkMessage;
    }

    public static void setShowDarkMessage(boolean value) {
        showDarkMessage = value;
    }

    public static int getActionBarTopColor() {
        return actionBarTopColor;
    }

    public static void setActionBarTopColor(int value) {
        actionBarTopColor = value;
    }

    public static int getActionBarBottomColor() {
        return actionBarBottomColor;
    }

    public static void setActionBarBottomColor(int value) {
        actionBarBottomColor = value;
    }

    public static int getHeaderColor() {
        return headerBgColor;
    }

    public static void setHeaderBgColor(int value) {
        headerBgColor = value;
    }

    public static boolean isRoundContactPictures() {
        return roundContactPictures;
    }

    public static void setRoundContactPictures(boolean value) {
        roundContactPictures = value;
    }

    public static boolean isCompactComposition() {
        return compactComposition;
    }

    public static void setCompactComposition(boolean value) {
        compactComposition = value;
    }

    public static FontSizes getFontSizes() {
        return fontSizes;
    }

    //
    // Split screen
    //

    public static boolean isUseSplitScreen() {
        return useSplitScreen;
    }

    public static void setUseSplitScreen(boolean value) {
        useSplitScreen = value;
    }

    public static boolean isSplitScreenVerticallyPortrait() {
        return splitScreenVerticallyPortrait;
    }

    public static void setSplitScreenVerticallyPortrait(boolean value) {
        splitScreenVerticallyPortrait = value;
    }

    public static boolean isSplitScreenVerticallyLandscape() {
        return splitScreenVerticallyLandscape;
    }

    public static void setSplitScreenVerticallyLandscape(boolean value) {
        splitScreenVerticallyLandscape = value;
    }

    /**
     * Whether the pane type shows two panes in the given orientation. Unless
     * ignoreUseSplitScreen is set, the split screen switch must be on as well.
     */
    public static boolean isDualPaneEnabled(DualPaneType type, boolean portrait, boolean ignoreUseSplitScreen) {
        Boolean enabled = dualPaneEnabled.get(dualPaneKey(type, portrait));
        // A missing key falls back to the load defaults: off in portrait, on in landscape.
        boolean value = enabled == null ? !portrait : enabled;
        // For example, a portrait entry of true with useSplitScreen off gives false unless
        // ignoreUseSplitScreen is set, so settings screens can show the stored choice while the
        // switch is off.
        return value && (ignoreUseSplitScreen || useSplitScreen);
    }

    public static void setDualPaneEnabled(DualPaneType type, boolean portrait, boolean value) {
        // Changes only the map; saveGlobalSettings writes it out under the same key.
        dualPaneEnabled.put(dualPaneKey(type, portrait), value);
    }

    //
    // Message list
    //

    public static boolean isMessageListPreview() {
        return messageListPreview;
    }

    public static void setMessageListPreview(boolean value) {
        messageListPreview = value;
    }

    public static int getPreviewLines() {
        return previewLines;
    }

    public static void setMessageListPreviewLines(int value) {
        previewLines = value;
    }

    public static SwipeAction getSwipeToRightAction() {
        return swipeToRightAction;
    }

    public static void setSwipeToRightAction(SwipeAction value) {
        swipeToRightAction = value;
    }

    public static SwipeAction getSwipeToLeftAction() {
        return swipeToLeftAction;
    }

    public static void setSwipeToLeftAction(SwipeAction value) {
        swipeToLeftAction = value;
    }

    public static boolean isMessageListCheckboxes() {
        return messageListCheckboxes;
    }

    public static void setMessageListCheckboxes(boolean value) {
        messageListCheckboxes = value;
    }

    public static boolean isMessageListFlags() {
        return messageListFlags;
    }

    public static void setMessageListFlags(boolean value) {
        messageListFlags = value;
    }

    public static boolean isThreadingEnabled() {
        return threadingEnabled;
    }

    public static void setThreadedView(boolean value) {
        threadingEnabled = value;
    }

    /**
     * The message list shows the time instead of the date of messages sorted by date.
     */
    public static boolean isSortV2() {
        return sortV2;
    }

    public static boolean isAppearanceV2() {
        return appearanceV2;
    }

    /**
     * What the lists across accounts (unified inbox, searches) are sorted by.
     */
    public static SortType getSortType() {
        return sortType;
    }

    public static void setSortType(SortType type) {
        sortType = type;
    }

    public static boolean isSortAscending(SortType type) {
        Boolean ascending = sortAscending.get(type);
        // Used by saveGlobalSettings too, so the default direction is what gets stored for a type
        // that was never set.
        return ascending != null ? ascending : type.isDefaultAscending();
    }

    public static void setSortAscending(SortType type, boolean ascending) {
        sortAscending.put(type, ascending);
    }

    public static boolean isMessageListGroupBy() {
        return messageListGroupBy;
    }

    public static void setMessageListGroupBy(boolean value) {
        messageListGroupBy = value;
    }

    /**
     * The invert read/unread setting: read and unread messages swap their looks.
     */
    public static boolean isInvertReadUnread() {
        return invertReadUnread;
    }

    public static void setInvertReadUnread(boolean value) {
        invertReadUnread = value;
    }

    public static boolean isGroupByTextDates() {
        return groupByTextDates;
    }

    public static void setGroupByTextDates(boolean value) {
        groupByTextDates = value;
    }

    public static boolean isShowCorrespondentNames() {
        return showCorrespondentNames;
    }

    public static void setShowCorrespondentNames(boolean value) {
        showCorrespondentNames = value;
    }

    public static boolean isShowContactName() {
        return showContactName;
    }

    public static void setShowContactName(boolean value) {
        showContactName = value;
    }

    public static boolean isChangeContactNameColor() {
        return changeContactNameColor;
    }

    public static int getContactNameColor() {
        return contactNameColor;
    }

    public static boolean isMessageListShowContactPictures() {
        return messageListShowContactPictures;
    }

    public static void setMessageListShowContactPictures(boolean value) {
        messageListShowContactPictures = value;
    }

    public static boolean isMessageListVolumeKeyNavigation() {
        return messageListVolumeKeyNavigation;
    }

    public static void setMessageListVolumeKeyNavigation(boolean value) {
        messageListVolumeKeyNavigation = value;
    }

    public static boolean searchDefaultFolderOnly() {
        return searchDefaultFolderOnly;
    }

    //
    // Message view
    //

    public static boolean isMessageViewFixedHeader() {
        return messageViewFixedHeader;
    }

    public static void setMessageViewFixedHeader(boolean value) {
        messageViewFixedHeader = value;
    }

    public static boolean isMessageViewSingleLineSubject() {
        return messageViewSingleLineSubject;
    }

    public static void setMessageViewSingleLineSubject(boolean value) {
        messageViewSingleLineSubject = value;
    }

    public static boolean isMobileLayout() {
        return mobileLayout;
    }

    public static void setMobileLayout(boolean value) {
        mobileLayout = value;
    }

    public static boolean isAutofitWidth() {
        return autofitWidth;
    }

    public static void setAutofitWidth(boolean value) {
        autofitWidth = value;
    }

    public static boolean isFixedWidthFont() {
        return fixedWidthFont;
    }

    public static void setFixedWidthFont(boolean value) {
        fixedWidthFont = value;
    }

    /**
     * Swipe to navigate: the message view pages to the next and previous message.
     */
    public static boolean isPagingEnabled() {
        return pagingEnabled;
    }

    public static void setMessageViewSwipeToNavigate(boolean value) {
        pagingEnabled = value;
    }

    public static boolean isMessageViewShowContactPictures() {
        return messageViewShowContactPictures;
    }

    public static void setMessageViewShowContactPictures(boolean value) {
        messageViewShowContactPictures = value;
    }

    public static boolean isMessageViewVolumeKeyNavigation() {
        return messageViewVolumeKeyNavigation;
    }

    public static void setMessageViewVolumeKeyNavigation(boolean value) {
        messageViewVolumeKeyNavigation = value;
    }

    public static boolean isMessageViewReturnToList() {
        return messageViewReturnToList;
    }

    public static void setMessageViewReturnToList(boolean value) {
        messageViewReturnToList = value;
    }

    public static boolean isMessageViewShowNext() {
        return messageViewShowNext;
    }

    public static void setMessageViewShowNext(boolean value) {
        messageViewShowNext = value;
    }

    //
    // Notifications
    //

    public static boolean isQuietTimeEnabled() {
        return quietTimeEnabled;
    }

    public static void setQuietTimeEnabled(boolean value) {
        quietTimeEnabled = value;
    }

    public static String getQuietTimeStarts() {
        return quietTimeStarts;
    }

    public static void setQuietTimeStarts(String value) {
        quietTimeStarts = value;
    }

    public static String getQuietTimeEnds() {
        return quietTimeEnds;
    }

    public static void setQuietTimeEnds(String value) {
        quietTimeEnds = value;
    }

    /**
     * True while quiet time is on and the time of day lies between its start (included) and its
     * end (excluded). A period whose end is before its start runs over midnight.
     */
    public static boolean isQuietTime() {
        if (!quietTimeEnabled) {
            return false;
        }
        // Both ends are parsed on every call, so edits through the setters take effect at once.
        int start = minutesOfDay(quietTimeStarts);
        int end = minutesOfDay(quietTimeEnds);
        // A text minutesOfDay rejects (-1) or a start equal to the end means no quiet time; equal
        // times do not count as a full day.
        if (start < 0 || end < 0 || start == end) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        // Current wall-clock time in the device's default time zone, as minutes since midnight.
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Example with the defaults: start is 21*60 = 1260 and end is 7*60 = 420. Since start >
        // end, 23:30 (1410) is quiet because 1410 >= 1260, 06:59 (419) is quiet because 419 < 420,
        // and 12:00 (720) is not.
        return start < end
                ? minutes >= start && minutes < end
                : minutes >= start || minutes < end;
    }

    // "HH:mm" to minutes since midnight, -1 if the text is no such time
    private static int minutesOfDay(String time) {
        if (time == null) {
            return -1;
        }
        // Needs exactly one colon: "07:00:00" gives three parts and is rejected.
        String[] parts = time.split(":");
        if (parts.length != 2) {
            return -1;
        }
        try {
            int hours = Integer.parseInt(parts[0].trim());
            int minutes = Integer.parseInt(parts[1].trim());
            // Parts are trimmed and need not be two digits. For example, " 7:5" gives 7*60+5 =
            // 425, while "24:00" or "12:60" gives -1.
            return hours >= 0 && hours < 24 && minutes >= 0 && minutes < 60 ? hours * 60 + minutes : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static boolean isNotificationOpensCombinedInbox() {
        return notificationOpensCombinedInbox;
    }

    /**
     * Setter for notificationOpensCombinedInbox, which is stored under
     * "notificationOpensCombinedInbox".
     */
    public static void setOpenCombinedInbox(boolean value) {
        notificationOpensCombinedInbox = value;
    }

    public static boolean isOpenAccountClearsNotification() {
        return openAccountClearsNotification;
    }

    public static void setOpenAccountClearsNotification(boolean value) {
        openAccountClearsNotification = value;
    }

    public static boolean isPrivacyMode() {
        return privacyMode;
    }

    public static void setPrivacyMode(boolean value) {
        privacyMode = value;
    }

    public static boolean isVibrateOrRing() {
        return vibrateOrRing;
    }

    public static void setVibrateOrRing(boolean value) {
        vibrateOrRing = value;
    }

    public static boolean isNotificationShowContactPictures() {
        return notificationShowContactPictures;
    }

    public static void setNotificationShowContactPictures(boolean value) {
        notificationShowContactPictures = value;
    }

    public static boolean isShowUnreadBatches() {
        return showUnreadBatches;
    }

    public static void setShowUnreadBatches(boolean value) {
        showUnreadBatches = value;
    }

    //
    // Text to speech
    //

    public static boolean isTtsEnabled() {
        return ttsEnabled;
    }

    public static void setText2Speech(boolean value) {
        ttsEnabled = value;
    }

    public static boolean isTtsAlwaysEnabled() {
        return ttsAlwaysEnabled;
    }

    public static void setText2SpeechDespiteMute(boolean value) {
        ttsAlwaysEnabled = value;
    }

    public static boolean isSpeakSender() {
        return speakSender;
    }

    public static void setText2SpeechSender(boolean value) {
        speakSender = value;
    }

    public static boolean isSpeakRecipient() {
        return speakRecipient;
    }

    public static void setText2SpeechRecipient(boolean value) {
        speakRecipient = value;
    }

    public static boolean isSpeakSubject() {
        return speakSubject;
    }

    public static void setText2SpeechSubject(boolean value) {
        speakSubject = value;
    }

    public static boolean isActivityRecognition() {
        return activityRecognition;
    }

    public static void setActivityRecognition(boolean value) {
        activityRecognition = value;
    }

    public static boolean isActivityStill() {
        return activityStill;
    }

    public static void setActivityStill(boolean value) {
        activityStill = value;
    }

    public static boolean isActivityVehicle() {
        return activityVehicle;
    }

    public static void setActivityVehicle(boolean value) {
        activityVehicle = value;
    }

    public static boolean isActivityBicycle() {
        return activityBicycle;
    }

    public static void setActivityBicycle(boolean value) {
        activityBicycle = value;
    }

    public static boolean isActivityFoot() {
        return activityFoot;
    }

    public static void setActivityFoot(boolean value) {
        activityFoot = value;
    }

    public static boolean isActivityUnknown() {
        return activityUnknown;
    }

    public static DetectedActivity getDetectedActivity() {
        return detectedActivity;
    }

    public static void setActivityUnknown(boolean value) {
        activityUnknown = value;
    }

    /**
     * Hands the text-to-speech engine to the listener (if any) once it is ready. With text to
     * speech switched off the engine is shut down and the listener isn't called. restart shuts
     * down a running engine and starts a new one, e.g. after the settings changed.
     */
    public static void initTextToSpeech(boolean restart, TtsInitListener listener) {
        TextToSpeech readyTts = null;
        // Everything that touches the engine and the queue happens under the lock, so a racing
        // init callback cannot drain the queue between the ready check and the add.
        synchronized (ttsListeners) {
            if (!ttsEnabled || restart) {
                // Shutting down also clears the queue, so listeners still waiting from an earlier
                // call are dropped without a call when restart is set or text to speech is off.
                shutdownTextToSpeech();
            }
            if (!ttsEnabled) {
                return;
            }
            // The engine is created only once until it is shut down, and its initialization runs
            // asynchronously and ends in onTextToSpeechInit.
            if (textToSpeech == null) {
                textToSpeech = new TextToSpeech(getAppContext(), new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        onTextToSpeechInit(status);
                    }
                });
            }
            if (listener != null) {
                if (textToSpeechReady) {
                    readyTts = textToSpeech;
                } else {
                    // Waits for the init callback. If initialization fails, the listener is
                    // dropped without a call.
                    ttsListeners.add(listener);
                }
            }
        }
        // Called after the lock is released, so a listener that calls back into initTextToSpeech
        // cannot block other threads while it runs.
        if (readyTts != null) {
            listener.onInit(readyTts);
        }
    }

    private static void onTextToSpeechInit(int status) {
        List<TtsInitListener> listeners;
        TextToSpeech tts;
        synchronized (ttsListeners) {
            // The queue is copied and cleared under the lock, so each waiting listener is called
            // at most once, and listeners that arrive later see textToSpeechReady and are served
            // directly.
            listeners = new ArrayList<TtsInitListener>(ttsListeners);
            ttsListeners.clear();
            // The null check covers an engine that was shut down before its callback arrived; such
            // a callback does not mark anything ready.
            if (status == TextToSpeech.SUCCESS && textToSpeech != null) {
                textToSpeechReady = true;
                tts = textToSpeech;
            } else {
                // A failed engine is released, so the next initTextToSpeech call builds a new one
                // instead of waiting forever.
                shutdownTextToSpeech();
                tts = null;
            }
        }
        if (tts != null) {
            for (TtsInitListener listener : listeners) {
                // Called outside the lock with the engine that was current when the callback ran.
                listener.onInit(tts);
            }
        }
    }

    // callers hold the ttsListeners lock
    private static void shutdownTextToSpeech() {
        if (textToSpeech != null) {
            // Releases the engine, and the field is cleared so the next initTextToSpeech creates a
            // new one.
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        textToSpeechReady = false;
        // Pending listeners are dropped without a call, so callers must request the engine again
        // after a restart.
        ttsListeners.clear();
    }

    //
    // Miscellaneous
    //

    public static BackgroundOps getBackgroundOps() {
        return backgroundOps;
    }

    public static void setBackgroundOps(String value) {
        // valueOf throws for a name BackgroundOps lacks, unlike the fallback used while loading.
        backgroundOps = BackgroundOps.valueOf(value);
    }

    public static void setDebug(boolean value) {
        DEBUG = value;
    }

    public static boolean useSystemContactPicker() {
        return useSystemContactPicker;
    }

    /**
     * Setter for useSystemContactPicker, which is stored under "useSystemContactPicker".
     */
    public static void setUseNativeContactPicker(boolean value) {
        useSystemContactPicker = value;
    }

    public static boolean useExternalFileManager() {
        return useExternalFileManager;
    }

    public static void setUseExternalFileManager(boolean value) {
        useExternalFileManager = value;
    }

    public static String getAttachmentDefaultPath() {
        return attachmentDefaultPath;
    }

    public static void setAttachmentDefaultPath(String value) {
        // Stored by saveGlobalSettings. On load, a missing key gives the public Downloads
        // directory again.
        attachmentDefaultPath = value;
    }
}

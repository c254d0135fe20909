/*
 * Starts a directory-picker activity from an Activity, Fragment or PreferenceFragment. It tries a
 * list of picker intent actions in order and starts the first one that some installed app
 * resolves. The chosen folder comes back through the launcher's onActivityResult under the request
 * code used. getDirectoryFromUri turns a returned tree URI into a DocumentFile.
 * K10Application.useExternalFileManager() decides whether third-party pickers are tried or only
 * the app's own action.
 */
package com.k10.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceFragment;
import android.support.v4.provider.DocumentFile;

import com.onegravity.k10.K10Application;
import com.onegravity.k10.coreui.regular.K10Activity;
import com.onegravity.k10.free.R;

import java.io.File;

public final class FolderPicker
{
    /**
     * Each row pairs an intent action with a URI scheme prefix; a null prefix means no data URI is
     * set. Row order is priority: the system tree picker comes first, third-party pickers follow,
     * and the app's own picker comes last.
     */
    @SuppressLint("InlinedApi")
    private final static String[][] pickerActions = {
        {"android.intent.action.OPEN_DOCUMENT_TREE", null},
        {"org.openintents.action.PICK_DIRECTORY", "file://"},
        {"com.estrongs.action.PICK_DIRECTORY", "file://"},
        {"android.intent.action.PICK", "folder://"},
        {"com.androidworkz.action.PICK_DIRECTORY", "file://"},
        {"org.openintents.action.PICK_DIRECTORY_K10", "file://"} // picker is included in K-@
    };

    /**
     * Used when external file managers are turned off, so only the app's own picker action is
     * attempted.
     */
    private final static String[][] k10PickerActions = {
        {"org.openintents.action.PICK_DIRECTORY_K10", "file://"} // picker is included in K-@
    };
    
    /**
     * Returns null if fromTreeUri yields nothing, if the resulting DocumentFile has no URI, or if
     * the call throws; exceptions are logged at info level and not rethrown.
     */
    public static DocumentFile getDirectoryFromUri(Uri uri) {
        DocumentFile result = null;
        
        try {
            result = DocumentFile.fromTreeUri(K10Application.getAppContext(), uri);
            if (result != null && result.getUri() == null) {
                result = null;
            }
        } catch (Exception e) {
            Logger.info("K-@", "getDirectoryFromUri: " + e.getMessage());
            result = null;
        }
        
        return result;
    }
    
    // use file picker activity 
    public static boolean pickDirectory(Activity activity, File dir, int requestCode) {
        // Activities supply their own request code, and the picker is asked to list directories
        // only.
        return startPicker(activity, dir, requestCode, false);
    }
    // use file picker preference fragment 
    public static boolean pickDirectory(PreferenceFragment fragment, File dir) {
        // Preference fragments always get request code 32, so their onActivityResult must match on
        // 32.
        return startPicker(fragment, dir, 32, false);
    }
    // use file picker fragment
    public static boolean pickDirectory(Fragment fragment) {
        // Uses request code 12 and a null dir, which startPicker replaces with the default
        // attachment path; files are shown as well as folders.
        return startPicker(fragment, null, 12, true);
    }

    
    @SuppressLint("NewApi")
    private static boolean startPicker(Object launcher, File dir, int requestCode, boolean showFiles) {
        // Anything that is neither a Fragment nor an Activity is treated as a PreferenceFragment,
        // so only those three launcher types may be passed.
        boolean isFragment = launcher instanceof Fragment;
        boolean isPreferenceFragment = !isFragment && !(launcher instanceof Activity);
        
        // A null directory falls back to the attachment default path, which is then used as the
        // picker's start location.
        dir = dir == null ? new File(K10Application.getAttachmentDefaultPath()) : dir;
        
        String[][] actions = K10Application.useExternalFileManager() ? pickerActions : k10PickerActions;
        
        PackageManager mgr = K10Application.getAppContext().getPackageManager();
        for (String[] action : actions) {
            String act = action[0];
            String uri = action[1];
            
            // Every action receives the same title, theme and show-files extras, whichever app
            // ends up handling it.
            Intent intent = new Intent(act)
                    .putExtra("org.openintents.extra.TITLE", K10Application.getResourceString(R.string.save_to))
                    .putExtra("org.openintents.extra.THEME", K10Application.getAppTheme().isDark() ? "Theme.Dark" : "Theme.Light")
                    .putExtra("org.openintents.extra.SHOW_FILES", showFiles);
            
            if (uri != null) {
                intent.setData(Uri.parse(uri + dir.getPath()));
            }
            
            try {    
                // test if there is an app that can handle this intent
                if (intent.resolveActivity(mgr) != null) {
                    // Only a resolvable intent is started; if starting still throws
                    // ActivityNotFoundException, the exception is logged and the loop moves on to
                    // the next action.
                    if (isFragment) {
                        ((Fragment)launcher).startActivityForResult(intent, requestCode);
                    }
                    else if (isPreferenceFragment) {
                        ((PreferenceFragment)launcher).startActivityForResult(intent, requestCode);
                    } else if (launcher instanceof K10Activity) {
                        ((K10Activity)launcher).startActivityForResultInternal(intent, requestCode);
                    } else {
                        ((Activity)launcher).startActivityForResult(intent, requestCode);
                    }
                    return true;
                }
            } catch(ActivityNotFoundException ex) {
                Logger.warn("K-@", ex.getMessage());
            }
        }
        
        // False means no action could be resolved or started, so no result will arrive.
        return false;
    }
}

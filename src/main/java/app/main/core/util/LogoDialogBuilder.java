/*
 * Builds the dialog shown for the logo. The title carries the app's version name from the package
 * manager, and the message carries the device number and location name from AppState.
 */
package app.main.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.ContextThemeWrapper;

import lib.app.core.state.model.AppState;

/**
 * The logo's dialog: the app's version and the device.
 */
public class LogoDialogBuilder {
    public Dialog build(Activity activity) {
        // The version stays empty if the package lookup fails, so the title then has no version
        // after it.
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // shown without a version
        }
        // The Holo light dialog theme is applied through the wrapper, whatever the activity's
        // theme. OK has a null listener, so it only closes the dialog.
        return new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog))
                .setTitle("Simeio " + version)
                .setMessage("Device " + AppState.instance.deviceNumber + "\n" + AppState.instance.location.name)
                .setPositiveButton("OK", null)
                .create();
    }
}

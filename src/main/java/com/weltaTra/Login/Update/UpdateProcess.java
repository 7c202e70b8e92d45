/*
 * Shows a dialog titled with the installed version name and a single-choice list of update
 * intervals. Choosing an item saves it at once under "CheckUpdateInterval", and OK only closes the
 * dialog.
 */
package com.weltaTra.Login.Update;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.weltaTra.Login.LoginActivity;

import io.sentry.Sentry;

/**
 * Shows the installed version and keeps the "CheckUpdateInterval" setting. There is no update
 * server, so nothing is downloaded.
 */
public class UpdateProcess {
    private static final String[] intervals = {"Daily", "Weekly", "Monthly"};

    public void startUpdateDialog() {
        // Stays empty if the package lookup fails, so the title then shows no version.
        String version = "";
        try {
            version = LoginActivity.loginActivityContext.getPackageManager()
                    .getPackageInfo(LoginActivity.loginActivityContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Sentry.capture(e);
            e.printStackTrace();
        }

        String current = LoginActivity.saveCurrentValues.getString("CheckUpdateInterval", null);
        // -1 checks no item; this is the case when the setting is missing (equalsIgnoreCase on
        // null is false) or matches no interval.
        int checked = -1;
        for (int i = 0; i < intervals.length; i++) {
            if (intervals[i].equalsIgnoreCase(current))
                checked = i;
        }

        new AlertDialog.Builder(LoginActivity.loginActivityContext)
                .setTitle("Version " + version + " - check for updates:")
                .setSingleChoiceItems(intervals, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped item in intervals.
                        LoginActivity.saveValuesIntoSharedPreferences("CheckUpdateInterval", intervals[which]);
                    }
                })
                .setPositiveButton("OK", null)
                .show();
    }
}

/*
 * Uses its own preferences file, separate from the app's. app_launched counts every launch that is
 * not opted out and stores the first-launch time. Once both limits are met, it passes its
 * still-open editor to showDialog, so the decline button can write the flag that makes later
 * launches return at once.
 */
package com.beldatra.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks for a store rating once the app has been started often enough over enough days, until the
 * user declines. Counts are kept in preferences of their own.
 */
public class AppRater {
    private final static String PREF_NAME = "apprater";
    private final static int DAYS_UNTIL_PROMPT = 3;
    private final static int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        // The count goes up before the check, so the seventh counted launch, going from 6 to 7, is
        // the first to reach LAUNCHES_UNTIL_PROMPT.
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);
        long firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no launch has been recorded yet, so the day window starts at the first launch
        // counted here.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", firstLaunch);
        }
        // commit writes synchronously, so the new count is stored even if the dialog is never
        // answered.
        editor.commit();
        // 24L makes the product a long: 3 days is 3 × 86,400,000 = 259,200,000 ms after the first
        // launch.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis()
                >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            // Later stores nothing, so every qualifying launch after this one prompts again until
            // No thanks is pressed.
            showDialog(context, editor);
        }
    }

    /**
     * Rate opens this package's store page; No thanks stops later prompts when an editor is given.
     */
    public static void showDialog(final Context context, final SharedPreferences.Editor editor) {
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNeutralButton("Later", null)
                .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A caller that passes a null editor gets a dialog whose decline button
                        // stores nothing.
                        if (editor != null) {
                            editor.putBoolean("dontshowagain", true);
                            editor.commit();
                        }
                    }
                })
                .show();
    }
}

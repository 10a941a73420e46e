package com.beldatra.zikrehussain;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.beldatra.common.Utilities;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Does Android's part for the app in Robolectric: creates the player service and hands its binder
 * to bindService, then launches activities as the launcher and startActivity would.
 */
public final class AppHost {

    private AppHost() {
    }

    /** A new service, as Android creates it on startService, bound by every later bindService. */
    public static PlayMediaService startService() {
        // Clears the Utilities singleton so it takes this test's application.
        Utilities.instance = null;
        Application app = RuntimeEnvironment.getApplication();
        // create() runs onCreate, so the service restores the saved artist and position.
        PlayMediaService service = Robolectric.buildService(PlayMediaService.class).create().get();
        // Answers every bindService for this component with this binder, so the screens and the
        // test share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayMediaService.class), service.onBind(null));
        return service;
    }

    /** Starts the activity that the intent names, through its whole start-up. */
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        // The intent must name its component explicitly.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        @SuppressWarnings("unchecked")
        T activity = (T) Robolectric.buildActivity(type, intent).setup().get();
        return activity;
    }

    /** The manifest's launcher activity. */
    public static MainActivity launchHome() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Runs what is queued on the main looper, such as a dialog button's click. */
    public static void idle() {
        // Posted work runs only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as the screens' refresher threads post to it. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of 10 ms, about 3 s; returns false instead of failing on timeout.
        for (int i = 0; i < 300; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The sleep lets refresher threads run and post to the looper.
            Thread.sleep(10);
        }
        return false;
    }
}

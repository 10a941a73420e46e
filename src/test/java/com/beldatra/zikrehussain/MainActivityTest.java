/*
 * Tests the launcher screen against a new player service that setUp registers before every test.
 * The tests cover the artist grid and its rounded icons, the play bar restored from saved state,
 * and the power-off and exit-dialog paths. They also cover taps with no bound service, the rating
 * prompt's thresholds, the store intent and the storage permission toasts.
 */
package com.beldatra.zikrehussain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    static final String NAAT_THREE = "https://example.com/naats/sample-naat-three.mp3";

    Context app = RuntimeEnvironment.getApplication();
    PlayMediaService service;

    @Before
    public void setUp() {
        // Registers naat three's link as 180,000 ms long so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(NAAT_THREE), new ShadowMediaPlayer.MediaInfo(180000, 0));
        service = AppHost.startService();
    }

    @Test
    public void startShowsTheArtistsWithRoundedIconsAndStartsTheService() throws Exception {
        MainActivity home = AppHost.launchHome();
        GridView grid = home.findViewById(R.id.gridView1);
        // The three artists come from the catalogue loaded when the database is created.
        assertEquals(3, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Sample Reciter One", ((TextView) cell.findViewById(R.id.txtArtistName)).getText().toString());
        Bitmap icon = ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
        // Shifting right by 24 leaves the alpha byte: the corner is cut away to transparent, while
        // a pixel well inside stays opaque.
        assertEquals(0, icon.getPixel(0, 0) >>> 24);
        assertEquals(0xFF, icon.getPixel(100, 100) >>> 24);
        // Launching home also starts the player service.
        assertEquals(PlayMediaService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());

        // The second cell opens the list screen for artist 2.
        shadowOf(grid).performItemClick(1);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(StreamListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2L, open.getLongExtra("ArtistId", 0));
    }

    @Test
    public void playBarIsHiddenUntilAStreamWasPlayedThenOpensAndTogglesIt() throws Exception {
        MainActivity home = AppHost.launchHome();
        assertEquals(View.GONE, home.findViewById(R.id.playStreamLayout).getVisibility());

        StreamListActivity list = AppHost.launch(new Intent(app, StreamListActivity.class).putExtra("ArtistId", 1L));
        // Taps the third row, which plays naat three.
        shadowOf((ListView) list.findViewById(R.id.myNaatList_list)).performItemClick(2);
        final TextView playing = list.findViewById(R.id.txt_CurrentlyStreaming);
        assertTrue(AppHost.await(() -> playing.getText().toString().equals("Sample Naat Three")));
        // Back saves the state. A new service and home screen then stand in for a later start,
        // which restores artist 1 and position 2 and so shows the play bar.
        list.onBackPressed();
        service = AppHost.startService();
        home = AppHost.launchHome();
        final TextView bar = home.findViewById(R.id.grid_txt_playbar);
        assertEquals(View.VISIBLE, home.findViewById(R.id.playStreamLayout).getVisibility());

        // The restored service is stopped, so the first tap replays the saved position; the second
        // tap pauses it.
        home.findViewById(R.id.grid_btnPlay).performClick();
        assertTrue(AppHost.await(() -> bar.getText().toString().equals("Sample Naat Three")));
        assertEquals(PlayMediaService.PLAYING, service.getStatus());
        home.findViewById(R.id.grid_btnPlay).performClick();
        assertEquals(PlayMediaService.PAUSED, service.getStatus());

        // Tapping the bar reopens the list of the artist that is playing.
        bar.performClick();
        assertEquals(1L, shadowOf(home).getNextStartedActivity().getLongExtra("ArtistId", 0));
        home.onBackPressed();
        // Leaving home writes the istoShowSplash flag.
        assertTrue(app.getSharedPreferences("prefName", 0).contains("istoShowSplash"));
    }

    @Test
    public void powerOffStopsClearsAndFinishes() throws Exception {
        MainActivity home = AppHost.launchHome();
        // Plays position 2 of artist 1, which posts notification 1.
        service.play(2, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1));
        // Power off must stop the player, cancel its notification, remove the saved artist and
        // finish the screen.
        home.findViewById(R.id.Img_poweroff).performClick();
        assertEquals(PlayMediaService.STOPED, service.getStatus());
        assertNull(shadowOf(notifications).getNotification(1));
        assertFalse(app.getSharedPreferences("prefName", 0).contains("ArtistID"));
        assertTrue(home.isFinishing());

        home = AppHost.launchHome();
        home.exitDialog();
        // Exit dialog, positive button: the screen finishes. Negative button, with a naat playing:
        // it also stops the player.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(home.isFinishing());
        home = AppHost.launchHome();
        service.play(2, 1);
        home.exitDialog();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertEquals(PlayMediaService.STOPED, service.getStatus());
        assertTrue(home.isFinishing());
    }

    @Test
    public void tapsBeforeTheServiceConnectsDoNotCrashAndPowerOffStillFinishes() throws Exception {
        // An unbindable service means the screen never gets a service; the saved artist makes the
        // play bar usable anyway.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(app, PlayMediaService.class));
        app.getSharedPreferences("prefName", 0).edit().putLong("ArtistID", 1).commit();
        MainActivity home = AppHost.launchHome();
        home.findViewById(R.id.grid_btnPlay).performClick();
        home.findViewById(R.id.Img_poweroff).performClick();
        assertFalse(app.getSharedPreferences("prefName", 0).contains("ArtistID"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void rateDialogComesOnlyAfterEnoughLaunchesAndDays() throws Exception {
        AppHost.launchHome();
        // A first launch has a count of 1, so no prompt appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Count 6 becomes 7 on this launch, and a first launch at 1 ms is far more than three days
        // ago, so both limits are met.
        app.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 6).putLong("date_firstlaunch", 1).commit();
        AppHost.launchHome();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // No thanks commits dontshowagain through the editor that app_launched passed in.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertTrue(app.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));
    }

    @Test
    public void infoShowsTheRateDialogAndRateOpensTheStorePage() throws Exception {
        MainActivity home = AppHost.launchHome();
        home.findViewById(R.id.Img_info).performClick();
        // Rate builds the store link from the package name.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.beldatra.zikrehussain", store.getDataString());
    }

    @Test
    public void storagePermissionIsAskedAndItsResultToasted() throws Exception {
        MainActivity home = AppHost.launchHome();
        // Home asks for external storage write permission at launch.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 1000 with a granted or denied result yields the matching toast.
        home.onRequestPermissionsResult(1000, new String[0], new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission granted...!", ShadowToast.getTextOfLatestToast());
        home.onRequestPermissionsResult(1000, new String[0], new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied...!", ShadowToast.getTextOfLatestToast());
    }
}

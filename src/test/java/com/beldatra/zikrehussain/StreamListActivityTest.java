/*
 * Tests the list screen for one artist against a new player service registered before each test.
 * The tests cover the header and rows, and that a row tap plays and the screen follows. They also
 * cover the play, step and seek controls, the downloaded copy and its sharing, the download dialog
 * and completion broadcast, the inert controls without a service, the timer stopping on recreate,
 * and back saving state.
 */
package com.beldatra.zikrehussain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beldatra.common.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StreamListActivityTest {
    /**
     * Each naat link is this prefix, a number word and ".mp3"; those are the data sources setUp
     * registers.
     */
    static final String LINK = "https://example.com/naats/sample-naat-";

    Context app = RuntimeEnvironment.getApplication();
    PlayMediaService service;

    @Before
    public void setUp() {
        // Every naat is 125,000 ms long, which the screen shows as 2:05.
        for (String naat : new String[] {"one", "two", "three", "four"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LINK + naat + ".mp3"), new ShadowMediaPlayer.MediaInfo(125000, 0));
        }
        service = AppHost.startService();
    }

    StreamListActivity open(long artistId) throws Exception {
        return AppHost.launch(new Intent(app, StreamListActivity.class).putExtra("ArtistId", artistId));
    }

    /**
     * Idling first lets the list lay out; getChildAt gives only laid-out rows, null otherwise.
     */
    View row(StreamListActivity list, int position) {
        ListView naats = list.findViewById(R.id.myNaatList_list);
        AppHost.idle();
        return naats.getChildAt(position);
    }

    /**
     * Creates an empty copy in the first artist's folder. The assert fails if the file already
     * exists, so each test needs fresh storage.
     */
    File downloaded(String naat) throws Exception {
        File file = new File(Utilities.getInstance(app).getFolderName("Sample Reciter One"), naat + ".mp3");
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void openingAnArtistShowsItsNameRoundedPictureAndNaats() throws Exception {
        StreamListActivity list = open(2);
        assertEquals("Sample Reciter Two", ((TextView) list.findViewById(R.id.NaatActivity_text_bar)).getText().toString());
        assertNotNull(((android.widget.ImageView) list.findViewById(R.id.Img_ArtistPic)).getDrawable());
        assertEquals(2, ((ListView) list.findViewById(R.id.myNaatList_list)).getAdapter().getCount());
        // Artist 2's first row is naat four.
        assertEquals("Sample Naat Four", ((TextView) row(list, 0).findViewById(R.id.txt_NaatName)).getText().toString());
    }

    @Test
    public void aRowTapPlaysThatNaatAndTheScreenFollows() throws Exception {
        final StreamListActivity list = open(1);
        shadowOf((ListView) list.findViewById(R.id.myNaatList_list)).performItemClick(1);
        final TextView total = list.findViewById(R.id.txt_totalTime);
        // The total time appears only once the refresher has seen a prepared track, so the test
        // waits for it.
        assertTrue(AppHost.await(() -> total.getText().toString().equals("2:05")));
        assertEquals(PlayMediaService.PLAYING, service.getStatus());
        assertEquals("Sample Naat Two", ((TextView) list.findViewById(R.id.txt_CurrentlyStreaming)).getText().toString());
        assertEquals(125000, ((SeekBar) list.findViewById(R.id.track_seek)).getMax());
        assertEquals("Buffer: 0%", ((TextView) list.findViewById(R.id.txt_buffering)).getText().toString());
        // The playing row shows the pause icon.
        assertEquals(R.drawable.ic_pause, shadowOf(((android.widget.ImageView) row(list, 1).findViewById(R.id.Img_playingNaat)).getDrawable()).getCreatedFromResId());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Sample Naat Two", shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentText());
        assertEquals(1, notifications.getActiveNotifications()[0].getId());
    }

    @Test
    public void controlsToggleStepWithinTheListAndSeek() throws Exception {
        final StreamListActivity list = open(1);
        service.play(1, 1);
        // Waits for preparation, because before it the service ignores seeks and reports a zero
        // duration.
        AppHost.await(() -> service.getCurrentTrackDuration() > 0);
        shadowOf((SeekBar) list.findViewById(R.id.track_seek)).getOnSeekBarChangeListener()
                .onProgressChanged((SeekBar) list.findViewById(R.id.track_seek), 60000, true);
        long seeked = SystemClock.uptimeMillis();
        AppHost.idle();
        // The screen's frames move the host's clock while it idles, and the player plays on.
        int progress = service.getCurrentTrackProgress();
        // The seek must land at 60,000 ms or later, by at most the uptime that passed since the
        // seek.
        assertTrue(progress >= 60000 && progress <= 60000 + SystemClock.uptimeMillis() - seeked);
        list.findViewById(R.id.btnPlay).performClick();
        assertEquals(PlayMediaService.PAUSED, service.getStatus());
        list.findViewById(R.id.btnPlay).performClick();
        assertEquals(PlayMediaService.PLAYING, service.getStatus());

        // Stepping waits until the screen has seen PLAYING for artist 1, since its controls act on
        // that state.
        assertTrue(AppHost.await(() -> list.playerStatus == PlayMediaService.PLAYING && list.ArtistID == 1));
        // From position 1 the first forward reaches 2. Position 2 is the last index, so the second
        // forward changes nothing.
        list.findViewById(R.id.btnForward).performClick();
        list.findViewById(R.id.btnForward).performClick();
        assertEquals(2, service.getCurrentTrackPosition());
        list.findViewById(R.id.btnBackward).performClick();
        assertEquals(1, service.getCurrentTrackPosition());

        // After artist 2's screen presses forward, the service must end at position 1.
        final StreamListActivity other = open(2);
        assertTrue(AppHost.await(() -> other.playerStatus == PlayMediaService.PLAYING));
        other.findViewById(R.id.btnForward).performClick();
        assertEquals(1, service.getCurrentTrackPosition());
    }

    @Test
    public void theDownloadedCopyPlaysAndIsShared() throws Exception {
        File file = downloaded("Sample Naat One");
        // The local copy must be registered too, or the shadow player cannot prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        StreamListActivity list = open(1);
        // Downloaded rows hide the download icon; the others keep it.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.Img_download).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.Img_download).getVisibility());

        shadowOf((ListView) list.findViewById(R.id.myNaatList_list)).performItemClick(0);
        // Playing a downloaded naat records islocal as true.
        assertTrue(app.getSharedPreferences("prefName", 0).getBoolean("islocal", false));

        View share = row(list, 0).findViewById(R.id.Img_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Sharing sends a content URI with read permission granted, which the resolver can open,
        // and text naming the naat.
        assertEquals("content", stream.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertNotNull(app.getContentResolver().openFileDescriptor(stream, "r"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Sample Naat One"));
    }

    @Test
    public void downloadQueuesTheNaatAndToastsItsStatus() throws Exception {
        StreamListActivity list = open(1);
        row(list, 2).findViewById(R.id.Img_download).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog without queuing anything.
        dialog.findViewById(R.id.Dialog_Btn_Cancel).performClick();
        assertFalse(dialog.isShowing());

        row(list, 2).findViewById(R.id.Img_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Dialog_btn_Download).performClick();
        // The queued download's ID is kept in the default preferences under PREF_DOWNLOAD_ID.
        long id = PreferenceManager.getDefaultSharedPreferences(list).getLong("PREF_DOWNLOAD_ID", 0);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertEquals(LINK + "three.mp3", shadowOf(request).getUri().toString());
        // The destination is the path playTrack checks for a local copy.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Zikre Hussain/Sample Reciter One/Sample Naat Three.mp3"));

        // Each completion broadcast toasts the request's status; a failure shows "FAILED: " with
        // an empty reason.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        AppHost.idle();
        assertEquals("SUCCESSFUL", ShadowToast.getTextOfLatestToast());
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        AppHost.idle();
        assertEquals("FAILED: ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAConnectedServiceTheControlsDoNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(app, PlayMediaService.class));
        StreamListActivity list = open(1);
        list.findViewById(R.id.btnPlay).performClick();
        SeekBar seek = list.findViewById(R.id.track_seek);
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 1000, true);
        // With no service bound, play and seek leave the service stopped.
        assertEquals(PlayMediaService.STOPED, service.getStatus());
    }

    @Test
    public void recreatingTheScreenStopsTheOldProgressTimer() throws Exception {
        // The thread snapshot lets the test pick out the timer thread that setup started; Timer
        // threads are named "Timer-N".
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<StreamListActivity> screen = Robolectric.buildActivity(StreamListActivity.class,
                new Intent(app, StreamListActivity.class).putExtra("ArtistId", 1L)).setup();
        Thread timer = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().startsWith("Timer")).findFirst().get();
        // Recreating must cancel the old timer, so its thread ends within the 5-second join.
        screen.recreate();
        timer.join(5000);
        assertFalse(timer.isAlive());
    }

    @Test
    public void backSavesTheStateAndOpensHome() throws Exception {
        StreamListActivity list = open(1);
        service.play(2, 1);
        final TextView playing = list.findViewById(R.id.txt_CurrentlyStreaming);
        assertTrue(AppHost.await(() -> playing.getText().toString().equals("Sample Naat Three")));
        list.onBackPressed();
        // Back opens home, and the name and position of the naat that was playing stay saved.
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Sample Naat Three", app.getSharedPreferences("prefName", 0).getString("StreamName", ""));
        assertEquals(2, app.getSharedPreferences("prefName", 0).getInt("playingStreamPosition", 0));
    }
}

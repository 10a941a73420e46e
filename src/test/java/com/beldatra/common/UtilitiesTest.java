/*
 * Tests the Utilities singleton under Robolectric: network checks against a shadowed
 * ConnectivityManager, folder and asset helpers, toast, dialog, font and view helpers. It also
 * tests the stream playback that MainActivity starts through MediaManager. Each test gets a new
 * instance bound to the current application.
 */
package com.beldatra.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldatra.zikrehussain.AppHost;
import com.beldatra.zikrehussain.MainActivity;
import com.beldatra.zikrehussain.MediaManager;
import com.beldatra.zikrehussain.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilitiesTest {
    static final String URL = "https://example.com/live.mp3";

    Context app = RuntimeEnvironment.getApplication();
    Utilities utilities;

    @Before
    public void setUp() {
        // Clearing the static instance keeps a Utilities built for an earlier test's application
        // from being reused.
        Utilities.instance = null;
        utilities = Utilities.getInstance(app);
    }

    void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected mobile network. Replacing the mobile entry after Wi-Fi was removed leaves
        // no connected network.
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, down);
    }

    @Test
    public void networkChecksFollowTheConnection() {
        // Robolectric starts with a connected network, so both checks pass before any change.
        assertTrue(utilities.isNetworkAvailable());
        assertTrue(utilities.isConnectingToInternet());
        // A device without Wi-Fi, online over mobile data.
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertTrue(utilities.isNetworkAvailable());
        goOffline();
        assertFalse(utilities.isNetworkAvailable());
    }

    @Test
    public void filesAndAssetsHelpers() {
        String folder = utilities.getFolderName("Reciter");
        // The expected folder is the external storage root, then "Zikre Hussain", then the given
        // name.
        assertEquals(Environment.getExternalStorageDirectory() + "/Zikre Hussain/Reciter", folder);
        assertTrue(new File(folder).isDirectory());
        assertTrue(new File(utilities.getFilePath("extra")).isDirectory());
        assertNotNull(utilities.getBitmapFromAsset("artists_images/reciter_one.png"));
        // A missing asset yields null rather than an exception.
        assertNull(utilities.getBitmapFromAsset("artists_images/missing.png"));
    }

    @Test
    public void viewHelpers() {
        utilities.showToast("hello", Toast.LENGTH_SHORT);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        ProgressDialog progress = new ProgressDialog(app);
        utilities.ShowProgressDialog(progress, "Loading");
        assertTrue(progress.isShowing());
        TextView text = new TextView(app);
        utilities.setFont(text);
        assertNotNull(text.getTypeface());
        FrameLayout group = new FrameLayout(app);
        group.addView(text);
        utilities.unbindDrawables(group);
        // unbindDrawables is expected to detach the children as well, leaving the group empty.
        assertEquals(0, group.getChildCount());
    }

    @Test
    public void playMediaStreamPlaysWhenOnlineAndToastsWhenOffline() throws Exception {
        // The shadow player can prepare only data sources registered like this, here as 60,000 ms
        // long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The service must be registered before launch so that home's bindService receives it.
        AppHost.startService();
        MainActivity home = AppHost.launchHome();
        home.playMediaStream(URL, home);
        // Runs the queued preparation so the player is actually playing before the check.
        AppHost.idle();
        assertTrue(MediaManager.mp.isPlaying());
        home.play();
        assertFalse(MediaManager.mp.isPlaying());
        assertEquals(MediaManager.PAUSED, home.getStatus());
        home.play();
        assertTrue(MediaManager.mp.isPlaying());

        // Keeps the first player so the test can check that a second stream releases it (the END
        // state) rather than leaking it.
        MediaPlayer first = MediaManager.mp;
        home.playMediaStream(URL, home);
        AppHost.idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(MediaManager.mp.isPlaying());
        home.stop();
        assertEquals(MediaManager.STOPED, home.getStatus());

        // Offline, playMediaStream only shows the network error toast.
        goOffline();
        home.playMediaStream(URL, home);
        assertEquals(home.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }
}

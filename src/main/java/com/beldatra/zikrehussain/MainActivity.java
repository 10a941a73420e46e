/*
 * Home screen with the artist grid from the database, a play bar for the last saved stream, and
 * buttons for info, power off and play/pause. It starts PlayMediaService in onCreate, binds to it
 * in onStart and unbinds in onStop. Once the service connects, a UiRefresher thread repeatedly
 * reads the player status and the stream fields saved in the "prefName" preferences, updates the
 * play bar and button on the UI thread, then waits on the service object until it is notified.
 * Grid taps and the play button first show the interstitial ad if one is loaded, and in that case
 * run their action when the ad closes.
 */
package com.beldatra.zikrehussain;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.beldatra.common.AppRater;
import com.beldatra.zikrehussain.database.DatabaseHepler;

import de.starkling.islamicradio.Artist;

import java.util.List;

public class MainActivity extends MediaManager implements View.OnClickListener {
    ImageView Img_powerOff, Img_playButton, Img_info;
    /**
     * prefName is the name of the preferences file that this activity reads and writes.
     */
    String StreamLink, prefName = "prefName";
    long streamID;
    TextView txt_PlayingStream;
    boolean isplaying;
    /**
     * Written by the UiRefresher thread and read in the runnable that refreshButtons posts to the
     * UI thread.
     */
    int playerStatus;
    SharedPreferences prefs;
    public AdView adView;
    public InterstitialAd interstitialAd;
    LinearLayout layout_playStream;
    private List<Artist> listArtist;
    private GridviewAdapter mAdapter;
    TextView txt_playBar;
    private GridView gridView;
    SharedPreferences.Editor editor;
    Thread urithread;
    String StreamName = "";
    final private static int PERMISSION_STORAGE_CODE = 1000;
    /**
     * 0 means no saved artist, and in that case prepareList hides the play bar.
     */
    long ArtistID = 0;
    int playingPosition = 0;

    protected PlayMediaService playerService;
    private UiRefresher uiRefresher;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set content view
        setContentView(R.layout.activity_main);

        // The ad starts loading here; taps check isLoaded to decide whether to show it.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        AppRater.app_launched(this);
        setContentView(R.layout.activity_main);

        // The service is started explicitly because onStart binds with flags 0, and a binding with
        // flags 0 doesn't create the service.
        startService(new Intent(this, PlayMediaService.class));
        XmlViews();

        getPermissions();

        // A permit-all policy stops this thread from flagging disk or network work on the main
        // thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // The artist list is also re-read in onResume.
        listArtist = DatabaseHepler.getInstance(getBaseContext()).readArtists();
        mAdapter = new GridviewAdapter(this, listArtist);
        gridView.setAdapter(mAdapter);
        prepareList();
        RegisterListener();

    }

    /**
     * On API 23 and above, both storage permissions are requested when write is denied, and the
     * answer arrives in onRequestPermissionsResult. Below 23, permissions are granted at install
     * time, so only the toast is shown.
     */
    private void getPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSION_STORAGE_CODE);
            } else {
                Toast.makeText(this, "Permission granted...!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Permission granted...!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_STORAGE_CODE: {
                // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE because it
                // comes first in the request. An empty array, as from a cancelled request, counts
                // as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission granted...!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Permission denied...!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void RegisterListener() {
        Img_playButton.setOnClickListener(this);
        txt_playBar.setOnClickListener(this);
        Img_powerOff.setOnClickListener(this);
        Img_info.setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // When an ad is shown, the stream list opens in onAdClosed instead of here.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    Intent intent = new Intent(MainActivity.this, StreamListActivity.class);
                    intent.putExtra("ArtistId", mAdapter.getItem(position).getArtistId().longValue());
                    startActivity(intent);
                }
                // The listener is replaced on every tap, so it captures the position of the latest
                // tap.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        Intent intent =new Intent(MainActivity.this, StreamListActivity.class);
                        intent.putExtra("ArtistId", mAdapter.getItem(position).getArtistId().longValue());
                        startActivity(intent);
                        // Loads a new ad after one closes so that a later tap can show it.
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                });
            }
        });

    }

    private void XmlViews() {
        Img_powerOff = findViewById(R.id.Img_poweroff);
        Img_info = findViewById(R.id.Img_info);

        gridView = findViewById(R.id.gridView1);
        layout_playStream = findViewById(R.id.playStreamLayout);
        Img_playButton = findViewById(R.id.grid_btnPlay);
        txt_playBar = findViewById(R.id.grid_txt_playbar);


    }

    /**
     * Shows the play bar only when a nonzero ArtistID is saved. After clearPreferrences the key is
     * gone, the default 0 is read and the bar hides.
     */
    public void prepareList() {

        prefs = this.getSharedPreferences(prefName, MODE_PRIVATE);
        ArtistID = prefs.getLong("ArtistID", 0);
        if (ArtistID == 0) {
            layout_playStream.setVisibility(View.GONE);
        } else {
            layout_playStream.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Img_info:
                AppRater.showDialog(this, null);
                break;
            case R.id.Img_poweroff:
                powerOff();
                break;
            case R.id.grid_btnPlay:
                // playerService stays null until the binding connects, so before then this tap can
                // only show the ad.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else if (playerService != null) {
                    int status = playerService.getStatus();
                    if (status == PlayMediaService.PLAYING || status == PlayMediaService.PAUSED
                            || status == PlayMediaService.STOPED) {
                        playerService.play();
                    }
                }
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        int status = playerService.getStatus();
                        if (status == PlayMediaService.PLAYING || status == PlayMediaService.PAUSED
                                || status == PlayMediaService.STOPED) {
                            playerService.play();
                        }
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                });

                break;
            // ArtistID 0 (nothing saved) only logs, and -1 does nothing. Any other value opens
            // that artist's stream list.
            case R.id.grid_txt_playbar:
                if (ArtistID == 0) {
                    Log.v("id", "ArtistID:" + ArtistID);
                } else if (ArtistID != -1) {
                    Log.v("id", "ArtistID:" + ArtistID);
                    Intent intent = new Intent(MainActivity.this, StreamListActivity.class);
                    intent.putExtra("ArtistId", ArtistID);
                    startActivity(intent);
                }
                break;
        }

    }

    /**
     * Writes the current fields in one commit and also sets istoShowSplash to false.
     */
    public void SaveinPrefrences() {

        prefs = this.getSharedPreferences(prefName, MODE_PRIVATE);
        editor = prefs.edit();
        editor.putBoolean("isplaying", isplaying);
        editor.putBoolean("istoShowSplash", false);
        editor.putString("StreamName", StreamName);
        editor.putString("Stream_link", StreamLink);
        Log.v("StreamLink -->", String.valueOf(StreamLink));
        editor.putLong("StreamID", streamID);
        editor.putLong("ArtistID", ArtistID);
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, while this instance's fields still hold their values.
        SaveinPrefrences();
    }

    /**
     * "Minimize" only finishes this activity and leaves the started service running. "Exit" runs
     * the full powerOff teardown.
     */
    void exitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("What do you want?");
        builder.setPositiveButton("Minimize", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        }).setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                powerOff();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Teardown of the power-off button and the exit dialog: stop playback, drop the notification,
     * clear the saved stream, finish.
     */
    void powerOff() {
        // playerService is set only after the binding connects; a tap before that has no player
        // to stop.
        if (playerService != null) playerService.stop();
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Service.NOTIFICATION_SERVICE);
        // Cancels the notification under the id the service posts it with.
        notificationManager.cancel(PlayMediaService.NOTIFICATION_ID);
        // With the saved keys removed, prepareList reads ArtistID as 0 and hides the play bar.
        clearPreferrences();
        finish();
    }

    /**
     * Re-reads the artists and builds a new adapter so that database changes show up, and
     * re-checks whether the play bar should be visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        prepareList();
        listArtist = DatabaseHepler.getInstance(getBaseContext()).readArtists();
        mAdapter = new GridviewAdapter(this, listArtist);
        gridView.setAdapter(mAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, PlayMediaService.class);
        // Binds through the application context. onStop must unbind through that same context.
        getApplicationContext().bindService(intent, playerServiceConnection, 0);
    }

    /**
     * Called from the UiRefresher thread, so the view change is posted to the UI thread.
     */
    private void refreshButtons() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (playerStatus != PlayMediaService.PLAYING) {
                    Img_playButton.setImageResource(R.drawable.ic_play);
                } else {
                    Img_playButton.setImageResource(R.drawable.ic_pause);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playerService != null) {
            // The service's lock must be held to call notifyAll on it. This wakes UiRefresher from
            // wait, and because done() is set inside the same block, the woken loop sees the flag
            // when it checks again and exits.
            synchronized (playerService) {
                playerService.notifyAll();
                uiRefresher.done();
            }
        }
        if (playerService != null) {
            playerService.storeTracklist();
        }
        getApplicationContext().unbindService(playerServiceConnection);
    }

    /**
     * Each connection creates a new UiRefresher thread; the one from the previous onStart was
     * ended in onStop.
     */
    private ServiceConnection playerServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            playerService = ((PlayMediaService.PlayerBinder) binder).getService();
            uiRefresher = new UiRefresher();
            new Thread(uiRefresher).start();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

    };

    /**
     * Removes only the stream keys. isplaying and istoShowSplash stay.
     */
    public void clearPreferrences() {
        prefs = this.getSharedPreferences(prefName, MODE_PRIVATE);
        editor = prefs.edit();
        editor.remove("StreamName");
        editor.remove("Stream_link");
        editor.remove("StreamID");
        editor.remove("ArtistID");
        editor.remove("playingStreamPosition");
        editor.commit();
    }

    /**
     * On each pass, under the service's lock, it reads the status, refreshes the track text and
     * button, marks the service as taken, then waits until another thread calls notify on the
     * service object.
     */
    private class UiRefresher implements Runnable {
        /**
         * Set by onStop while it holds the service lock. The loop checks it between passes, so the
         * thread ends after its current wait returns.
         */
        private boolean done = false;

        public void done() {
            done = true;
        }

        public void run() {
            while (!done) {
                synchronized (playerService) {
                    playerStatus = playerService.getStatus();
                    refreshTrack();
                    refreshButtons();
                    playerService.take();
                    try {
                        playerService.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Reloads the fields saved by SaveinPrefrences. When nothing is saved, the play bar reads
         * "No recent media".
         */
        private void refreshTrack() {
            prefs = getSharedPreferences(prefName, MODE_PRIVATE);
            StreamName = prefs.getString("StreamName", "No recent media");
            StreamLink = prefs.getString("Stream_link", "No recent media");
            streamID = prefs.getLong("StreamID", 0);
            // This overwrites the ArtistID that the play bar tap uses to choose which stream list
            // to open.
            ArtistID = prefs.getLong("ArtistID", 0);
            playingPosition = prefs.getInt("playingStreamPosition", 0);

            runOnUiThread(new Runnable() {
                public void run() {
                    txt_playBar.setText(StreamName);
                }
            });
        }
    }
}

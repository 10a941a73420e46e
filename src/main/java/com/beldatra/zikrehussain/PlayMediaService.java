/*
 * Plays one artist's naats by list position through a single MediaPlayer shared by every caller.
 * Both play methods lead to playTrack, which saves the now-playing fields, resets the player and
 * prepares it asynchronously. onPrepared then starts playback only if status is still PLAYING, so
 * a pause during preparation holds. Each change of status, and each finished preparation, calls
 * notifyAll on the service object. That call is the signal the screens' refreshers wait for;
 * take() holds no state.
 */
package com.beldatra.zikrehussain;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.beldatra.common.Utilities;
import com.beldatra.zikrehussain.database.DatabaseHepler;

import de.starkling.islamicradio.Naats;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Player that both screens start and bind to. It plays one artist's naats, writes the now-playing
 * state to the preferences the screens read, and after every change of status or track wakes the
 * screens' refreshers, which wait on this service's monitor.
 */
public class PlayMediaService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener {

    public static final int PAUSED = 0;
    public static final int PLAYING = 1;
    /**
     * STOPED is also the starting state, so the first play() goes to playTrack and not to pause or
     * resume.
     */
    public static final int STOPED = -1;
    static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "player";

    private String TAG = getClass().getSimpleName();
    private final IBinder binder = new PlayerBinder();
    private MediaPlayer mp;
    private SharedPreferences prefs;
    private List<Naats> tracklist = new ArrayList<Naats>();
    private long artistId;
    private int position;
    /**
     * These fields are volatile because the screens' refresher threads read them, not only the
     * main thread.
     */
    private volatile int status = STOPED;
    /**
     * Guards every call that MediaPlayer allows only after preparation. Only onPrepared sets it
     * true; a reset, a stop or an error clears it.
     */
    private volatile boolean prepared;
    private int bufferPercent;

    public class PlayerBinder extends Binder {
        public PlayMediaService getService() {
            return PlayMediaService.this;
        }
    }

    /**
     * Goes on from the artist and position that storeTracklist kept, so play() from stopped plays
     * the saved naat again.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setOnPreparedListener(this);
        mp.setOnCompletionListener(this);
        mp.setOnErrorListener(this);
        mp.setOnBufferingUpdateListener(this);
        // Screens and tests read the same "prefName" file for the now-playing state.
        prefs = getSharedPreferences("prefName", MODE_PRIVATE);
        artistId = prefs.getLong("ArtistID", 0);
        position = prefs.getInt("playingStreamPosition", 0);
        // Zero is getLong's default and means nothing was saved. The list then stays empty, and
        // playTrack returns at its bounds check.
        if (artistId != 0) {
            tracklist = DatabaseHepler.getInstance(this).readNaatByArtistID(artistId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        mp.release();
        super.onDestroy();
    }

    /**
     * Loads the artist's naats and plays the one at position.
     */
    public void play(int position, long artistId) {
        this.artistId = artistId;
        // The list is reloaded on every call, so the position always indexes the list of the
        // artist just passed in.
        tracklist = DatabaseHepler.getInstance(this).readNaatByArtistID(artistId);
        playTrack(position);
    }

    /**
     * Playing pauses, paused resumes, stopped plays the current naat again.
     */
    public void play() {
        switch (status) {
            case PLAYING:
                // A pause before preparation ends only changes status. onPrepared then sees PAUSED
                // and does not start the player.
                if (prepared) mp.pause();
                setStatus(PAUSED);
                break;
            case PAUSED:
                // If preparation is still running, setting PLAYING is enough, because onPrepared
                // will start the player.
                if (prepared) mp.start();
                setStatus(PLAYING);
                break;
            default:
                playTrack(position);
                break;
        }
    }

    public void nextTrack() {
        // There is no wrap-around: at the last index, or with an empty list, nothing happens.
        if (position + 1 < tracklist.size()) playTrack(position + 1);
    }

    public void prevTrack() {
        if (position > 0) playTrack(position - 1);
    }

    public void seekTrack(int ms) {
        if (prepared) mp.seekTo(ms);
    }

    public void stop() {
        // stop is only legal once prepared, but reset works from any state and returns the player
        // to idle for the next setDataSource.
        if (prepared) mp.stop();
        mp.reset();
        prepared = false;
        setStatus(STOPED);
    }

    /**
     * Plays the downloaded copy when the artist's folder holds it, else the stream link; the
     * now-playing state is written before the refreshers are woken.
     */
    private void playTrack(int position) {
        // Out-of-range positions, including any position in an empty list, are ignored and leave
        // status unchanged.
        if (position < 0 || position >= tracklist.size()) return;
        this.position = position;
        Naats naat = tracklist.get(position);
        // Uses the first row that the artist lookup returns to name the download folder.
        String artistName = DatabaseHepler.getInstance(this).readArtistByID(artistId).get(0).getName();
        // Looks for the naat's name plus ".mp3" in the artist's folder, the same path a finished
        // download is given.
        File local = new File(Utilities.getInstance(this).getFolderName(artistName), naat.getName() + ".mp3");
        boolean isLocal = local.exists();
        // The preferences are committed synchronously before the status change wakes the
        // refreshers, so they read the new naat.
        prefs.edit().putString("StreamName", naat.getName()).putString("Stream_link", naat.getFile())
                .putLong("StreamID", naat.getNaatId()).putLong("ArtistID", artistId)
                .putInt("playingStreamPosition", position).putBoolean("islocal", isLocal).commit();
        // setDataSource is allowed only in the idle state, which reset guarantees. Playback waits
        // for onPrepared, because prepareAsync returns at once.
        mp.reset();
        prepared = false;
        bufferPercent = 0;
        try {
            mp.setDataSource(isLocal ? local.getPath() : naat.getFile());
            mp.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Mediaplayer failed" + e);
            setStatus(STOPED);
            return;
        }
        showNotification(naat.getName());
        // Setting PLAYING while preparation is still pending is what lets onPrepared start
        // playback.
        setStatus(PLAYING);
    }

    private void showNotification(String name) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From API 26 a notification needs a channel; creating it again with the same ID does no
        // harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.drawable.ic_play).setContentTitle(getString(R.string.app_name))
                .setContentText(name).setContentIntent(PendingIntent.getActivity(this, 0,
                        new Intent(this, StreamListActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
        // A fixed ID replaces the previous track's notification instead of adding another.
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Keeps the list's artist and position for a service created later; a stopped player keeps
     * nothing, so a power off's cleared state stays cleared.
     */
    public void storeTracklist() {
        if (status != STOPED) {
            prefs.edit().putLong("ArtistID", artistId).putInt("playingStreamPosition", position).commit();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        prepared = true;
        if (status == PLAYING) mediaplayer.start();
        untake();
    }

    @Override
    public void onCompletion(MediaPlayer mediaplayer) {
        // Completion does not advance to the next naat. A later play() replays the same position
        // through playTrack.
        setStatus(STOPED);
    }

    @Override
    public boolean onError(MediaPlayer mediaplayer, int what, int extra) {
        Log.e(TAG, "Media Player Error: " + what + " " + extra);
        prepared = false;
        setStatus(STOPED);
        // Returning true marks the error handled, so MediaPlayer does not call onCompletion as
        // well.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaplayer, int percent) {
        bufferPercent = percent;
    }

    public int getStatus() {
        return status;
    }

    private void setStatus(int status) {
        this.status = status;
        untake();
    }

    /**
     * Called by a screen's refresher before it waits; untake wakes it, so nothing is kept here.
     */
    public void take() {
    }

    private void untake() {
        // notifyAll needs the monitor held; without it Java throws IllegalMonitorStateException.
        synchronized (this) {
            notifyAll();
        }
    }

    public int getCurrentTrackPosition() {
        return position;
    }

    public int getCurrentTrackProgress() {
        // Before preparation these getters report 0 and do not query the player in a state where
        // that is not allowed.
        return prepared ? mp.getCurrentPosition() : 0;
    }

    public int getCurrentTrackDuration() {
        return prepared ? mp.getDuration() : 0;
    }

    public int getBufferPercenttage() {
        return bufferPercent;
    }
}

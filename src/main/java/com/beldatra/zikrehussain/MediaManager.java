/*
 * Activity base class built around one static MediaPlayer that every instance shares.
 * playMediaStream replaces any existing player and prepares the URL asynchronously; onPrepared
 * then starts playback, marks the status PLAYING and records the duration. play, pause and stop
 * drive the player and the status, then call untake, which clears the taken flag and wakes threads
 * waiting on this object, the counterpart of take(). Buffering percent and duration are static and
 * shared, while status and taken belong to each instance.
 */
package com.beldatra.zikrehussain;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.Toast;

import com.beldatra.common.Utilities;

import java.io.IOException;

public class MediaManager extends Activity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    /**
     * Static, so an update from any instance overwrites it for all of them.
     */
    public static int percent = 0;
    private String TAG = getClass().getSimpleName();
    /**
     * One player for the whole process; each playMediaStream call replaces it.
     */
    public static MediaPlayer mp;
    public static int durationInMillis = 0;
    private boolean taken;
    public static final int PAUSED = 0;
    public static final int PLAYING = 1;
    public static final int STOPED = -1;

    /**
     * The int default of 0 equals PAUSED, so a new instance reports PAUSED until setStatus runs.
     */
    private int status;

    /**
     * With no network, it shows the network_error string and logs it, and the current player is
     * left as it was.
     */
    public void playMediaStream(String url, Context c) {

        if ((Utilities.getInstance(this).isNetworkAvailable())) {
            try {
                // Both branches create a new player; an earlier player is released first.
                if (mp == null) {
                    mp = new MediaPlayer();
                    mp.reset();
                } else {
                    mp.release();
                    mp = new MediaPlayer();
                    mp.reset();
                }

                // prepareAsync returns right away, and playback begins later in onPrepared.
                mp.setDataSource(url);
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.setOnPreparedListener(this);
                mp.setOnBufferingUpdateListener(this);
                mp.setOnErrorListener(this);
                mp.prepareAsync();
                Log.d(TAG, "LoadClip Done");
            } catch (IOException e) {
                Log.e(TAG, "Mediaplayer failed" + e);
            } catch (IllegalStateException e) {
                Log.e(TAG, "Mediaplayer failed" + e);
            } catch (NullPointerException e) {
                Log.e(TAG, "Mediaplayer failed" + e);
            }
        } else {
            Toast.makeText(MediaManager.this,
                    getResources().getString(R.string.network_error),
                    Toast.LENGTH_LONG).show();
            Log.v("Connection",
                    getResources().getString(R.string.network_error));
        }

    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        Log.d(TAG, "Stream is prepared");
        mediaplayer.start();
        setStatus(PLAYING);
        // The duration is read once per prepare and served by getMediaDuration.
        durationInMillis = mediaplayer.getDuration();
    }

    /**
     * Returning true marks the error as handled. With what = 100 (server died) and extra = 0, the
     * log reads "Media Player Error: Server Died (100) 0".
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        StringBuilder sb = new StringBuilder();
        sb.append("Media Player Error: ");
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                sb.append("Not Valid for Progressive Playback");
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                sb.append("Server Died");
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                sb.append("Unknown");
                break;
            default:
                sb.append(" Non standard (");
                sb.append(what);
                sb.append(")");
        }
        // The code is appended again for every case, so a non-standard what of 42 gives " Non
        // standard (42) (42) ".
        sb.append(" (" + what + ") ");
        sb.append(extra);
        Log.e(TAG, sb.toString());
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        this.percent = percent;
        Log.d(TAG, "PlayerService onBufferingUpdate : " + percent + "%");

    }

    public int getBufferingPercentage() {
        return percent;
    }

    /**
     * Skips a null player and ignores an IllegalStateException from reset.
     */
    public void ResetMedia() {

        try {
            if (mp != null)
                mp.reset();
        } catch (IllegalStateException e) {

        }
    }

    public int getMediaDuration() {
        // Stays 0 until a stream has been prepared.
        return durationInMillis;
    }

    /**
     * Tells the player service to act. The current activity took care of doing
     * whatever the user asked for; it's the service's turn to do its act.
     */
    public void take() {
        // Sets the flag without a lock; untake clears it while holding this object's lock.
        taken = true;
    }

    /**
     * Called by the service when it finishes doing its act.
     */
    private void untake() {
        // notifyAll requires holding the lock, and it wakes every thread waiting on this object.
        synchronized (this) {
            taken = false;
            notifyAll();
        }
    }

    /**
     * Checks whether the player service has been taken.
     *
     * @return true, if the service has been taken.
     */
    public boolean isTaken() {
        return taken;
    }

    /**
     * Set the player status.
     *
     * @param status
     */
    protected void setStatus(int status) {
        this.status = status;
    }

    /**
     * Return the player status.
     *
     * @return PLAYING,PAUSED, or STOPED.
     */
    public int getStatus() {
        return status;
    }

    /**
     * Toggles between play and pause mode.
     */
    public void play() {
        // Only PAUSED and PLAYING switch state. STOPED, or any other value, leaves the player
        // alone.
        switch (status) {
            case PAUSED:
                mp.start();
                setStatus(PLAYING);
                break;
            case PLAYING:
                mp.pause();
                setStatus(PAUSED);
                break;
            default:
                break;
        }
        // Runs in every case, so waiting threads wake up even when nothing changed.
        untake();
    }

    /**
     * Put the player in pause mode.
     */
    public void pause() {
        mp.pause();
        setStatus(PAUSED);
        untake();
    }

    /**
     * Put the player in stop mode.
     */
    public void stop() {
        // After reset the player is idle and can't start again until a data source is set and
        // prepared, as playMediaStream does. play() in STOPED won't restart it.
        mp.stop();
        mp.reset();
        setStatus(STOPED);
        untake();
    }

    /**
     * Returns the elapsed time of the current track.
     */
    public int getCurrentTrackProgress() {
        // Reads straight from the static player, so the value reflects whichever stream it last
        // loaded.
        return mp.getCurrentPosition();
    }

    public int getCurrentTrackDuration() {
        return mp.getDuration();
    }

    @Override
    public void onCompletion(MediaPlayer mediaplayer) {

    }

}

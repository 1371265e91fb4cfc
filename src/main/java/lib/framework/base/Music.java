/*
 * Wraps a MediaPlayer with a prepared flag that tracks whether the player may start. The
 * constructor prepares synchronously, stop() clears the flag, and play() prepares again before
 * starting. play, pause, stop, isPlaying and dispose are synchronized on the instance, so the flag
 * and the player stay in step across threads.
 */
package lib.framework.base;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/** A streamed piece of music on a MediaPlayer. play() after stop() prepares it again. */
public class Music {
    final MediaPlayer mediaPlayer;
    boolean prepared;

    /**
     * On failure the player is released before the exception reaches Audio, which then returns
     * null; the descriptor is closed in every case.
     */
    Music(AssetFileDescriptor afd) throws IOException {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.prepare();
            prepared = true;
        } catch (IOException | RuntimeException e) {
            mediaPlayer.release();
            throw e;
        } finally {
            afd.close();
        }
    }

    public synchronized void play() {
        try {
            // Already playing: return early, so the track is not prepared or started a second
            // time.
            if (mediaPlayer.isPlaying()) {
                return;
            }
            if (!prepared) {
                mediaPlayer.prepare();
                prepared = true;
            }
            mediaPlayer.start();
        } catch (IOException | IllegalStateException e) {
            // Left silent; the next play() tries again.
        }
    }

    public synchronized void pause() {
        // Only a prepared player that is playing is paused; otherwise the call does nothing.
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public synchronized void stop() {
        if (prepared) {
            mediaPlayer.stop();
            // Cleared so the next play() prepares the player again before starting it.
            prepared = false;
        }
    }

    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    public synchronized boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public synchronized void dispose() {
        if (prepared && mediaPlayer.isPlaying()) {
            // Stopped only if playing, but release() follows in every case; after it, the player
            // must not be used again.
            mediaPlayer.stop();
        }
        prepared = false;
        mediaPlayer.release();
    }
}

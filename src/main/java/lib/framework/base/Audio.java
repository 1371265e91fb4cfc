/*
 * Sets up audio for an activity: the hardware volume keys control the music stream. One SoundPool,
 * allowing up to 20 simultaneous streams and tagged as game sonification, is shared by every Sound
 * made here. Music streams from an asset's file descriptor, while Sound decodes the asset into the
 * pool.
 */
package lib.framework.base;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

/** Makes Music and Sound from files under assets/. Both give null when the file cannot be used. */
public class Audio {
    final AssetManager assets;
    final SoundPool soundPool;

    public Audio(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.assets = activity.getAssets();
        this.soundPool = new SoundPool.Builder()
                .setMaxStreams(20)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
    }

    public Music newMusic(String filename) {
        try {
            // The descriptor is left open here; the Music constructor closes it once preparing
            // succeeds or fails.
            return new Music(assets.openFd(filename));
        } catch (Exception e) {
            return null;
        }
    }

    public Sound newSound(String filename) {
        // try-with-resources closes the descriptor when load() returns or throws.
        try (AssetFileDescriptor afd = assets.openFd(filename)) {
            int soundId = soundPool.load(afd, 1);
            // A sound id of 0 is treated as a failed load.
            return soundId == 0 ? null : new Sound(soundPool, soundId);
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Plays one sample loaded into the shared SoundPool, once, at normal rate, with equal left and
 * right volume. It remembers the stream id of the latest play for pause().
 */
package lib.framework.base;

import android.media.SoundPool;

/** A short effect loaded into a SoundPool. pause() acts on the stream that the last play() started. */
public class Sound {
    final SoundPool soundPool;
    final int soundId;
    int streamId;

    Sound(SoundPool soundPool, int soundId) {
        this.soundPool = soundPool;
        this.soundId = soundId;
    }

    public void play(float volume) {
        // Overwritten on every play, so earlier streams of this sound can no longer be paused
        // through this object.
        streamId = soundPool.play(soundId, volume, volume, 0, 0, 1);
    }

    public void pause() {
        // 0 means no stream has been started yet, or the last play failed; pause is skipped then.
        if (streamId != 0) {
            soundPool.pause(streamId);
        }
    }

    public void dispose() {
        // Unloads only this sample; the pool and the other sounds in it remain.
        soundPool.unload(soundId);
    }
}

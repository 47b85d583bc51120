/* Replacement of the aacdecoder player's callback (see MultiPlayer). */
package com.spoledge.aacdecoder;

import android.media.AudioTrack;

/**
 * Callbacks through which a player reports playback events to its listener.
 */
public interface PlayerCallback {
    void playerStarted();

    void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs);

    void playerStopped(int perf);

    void playerException(Throwable t);

    void playerMetadata(String key, String value);

    void playerAudioTrackCreated(AudioTrack audioTrack);
}

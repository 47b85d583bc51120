/* Small replacement of the aacdecoder player: it really streams the URL and parses its ICY
   metadata, but does not decode or play the audio (no decoder or audio device is rebuilt, so
   playerAudioTrackCreated is never called); the buffer it reports is simulated from the bytes
   received at an assumed bitrate. */
package com.spoledge.aacdecoder;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

public class MultiPlayer {
    private static final int BYTES_PER_SECOND = 64000 / 8;
    private final PlayerCallback callback;
    private final int capacityMs;
    private volatile boolean stopped;
    private volatile InputStream stream;
    private Thread thread;

    /**
     * decodeBufferCapacityMs is ignored in this stub, whereas aacdecoder uses it to size its
     * decode buffer.
     */
    public MultiPlayer(PlayerCallback callback, int audioBufferCapacityMs, int decodeBufferCapacityMs) {
        this.callback = callback;
        this.capacityMs = audioBufferCapacityMs;
    }

    public void playAsync(final String url) {
        thread = new Thread(() -> play(url), "MultiPlayer");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        stopped = true;
        if (thread != null) thread.interrupt();
        try {
            if (stream != null) stream.close();
        } catch (Exception ignored) {
        }
    }

    private void play(String url) {
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            stream = connection.getInputStream();
            DataInputStream in = new DataInputStream(stream);
            int metaint = connection.getHeaderFieldInt("icy-metaint", 0);
            byte[] buffer = new byte[4096];
            long received = 0;
            int left = metaint, bufferedMs = -1;
            while (!stopped) {
                int n = in.read(buffer, 0, metaint > 0 ? Math.min(left, buffer.length) : buffer.length);
                if (n < 0) break;
                if (received == 0) callback.playerStarted();
                received += n;
                // Unlike aacdecoder, which reports the real PCM buffer fill, this stub derives it
                // from bytes received at 8000 bytes per second and caps it at capacityMs; for
                // example, 4096 bytes give 512 ms.
                int ms = (int) Math.min(capacityMs, received * 1000 / BYTES_PER_SECOND);
                if (ms != bufferedMs) callback.playerPCMFeedBuffer(true, bufferedMs = ms, capacityMs);
                if (metaint > 0 && (left -= n) == 0) {
                    byte[] meta = new byte[in.readUnsignedByte() * 16];
                    in.readFully(meta);
                    if (meta.length > 0) title(new String(meta, StandardCharsets.UTF_8));
                    left = metaint;
                }
            }
            in.close();
        } catch (EOFException e) {
            // the server ended the stream inside a metadata block
        } catch (Exception e) {
            if (!stopped) {
                callback.playerException(e);
                return;
            }
        }
        callback.playerStopped(0);
    }

    private void title(String meta) {
        int start = meta.indexOf("StreamTitle='");
        if (start < 0) return;
        start += 13;
        int end = meta.indexOf("';", start);
        if (end < 0) end = meta.lastIndexOf('\'');
        if (end >= start) callback.playerMetadata("StreamTitle", meta.substring(start, end));
    }
}

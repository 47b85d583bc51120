/* Small local stream server, stand-in for the station's server: on 127.0.0.1 it answers each
   request with an endless stream of filler bytes whose ICY metadata carries the given
   StreamTitle values in turn.  Alone: java stubs/station/StreamServer.java PORT TITLE... */
package station;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Per loopback client, a daemon thread skips the request headers, answers 200 with icy-metaint
 * 1024, then every 200 ms sends 1024 zero bytes plus the next title's metadata block.
 */
public class StreamServer implements AutoCloseable {
    private static final int METAINT = 1024;
    private final int port;
    private final String[] titles;
    private ServerSocket server;

    public StreamServer(int port, String... titles) {
        this.port = port;
        this.titles = titles;
    }

    public static void main(String[] args) throws Exception {
        new StreamServer(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length)).start();
        Thread.currentThread().join();
    }

    public void start() throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            try {
                while (true) {
                    Socket client = server.accept();
                    daemon(() -> serve(client));
                }
            } catch (IOException closed) {
            }
        });
    }

    @Override
    public void close() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "StreamServer");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket client) {
        try (client) {
            BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
            for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) { }
            OutputStream out = client.getOutputStream();
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/aacp\r\nicy-metaint: " + METAINT + "\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            for (int i = 0; !server.isClosed(); i++) {
                out.write(new byte[METAINT]);
                out.write(metadata(titles.length == 0 ? null : titles[i % titles.length]));
                out.flush();
                Thread.sleep(200);
            }
        } catch (IOException | InterruptedException disconnected) {
        }
    }

    private static byte[] metadata(String title) {
        if (title == null) return new byte[1];
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        // Text padded to 16-byte units, counted in byte 0: 20 bytes give a 33-byte block starting
        // with 2.
        byte[] block = new byte[1 + (text.length + 15) / 16 * 16];
        block[0] = (byte) ((block.length - 1) / 16);
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }
}

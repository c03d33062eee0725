/*
 * Stand-in for the official site (https://official-site.example), which can't be reached here.
 * A small HTTPS server on 127.0.0.1:443 that serves /lappli/l_home.png (stubs/l_home.png) with
 * ETag and Last-Modified, and answers 304 to a request whose If-None-Match or If-Modified-Since
 * says the caller's copy is current. stubs/hosts points the host name at this machine, and
 * stubs/official-site.p12 holds its self-signed certificate (password "changeit").
 */
package officialsite;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class OfficialSiteStub {
    static final String IMAGE_PATH = "/lappli/l_home.png";
    static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.RFC_1123_DATE_TIME;

    private static ServerSocket server;

    /** Header names (lower case) and values of the last request, and the status it was given. */
    public static volatile Map<String, String> lastRequestHeaders;
    public static volatile int lastStatus;
    /** While set and not counted down, a request waits up to 5 seconds for its reply. */
    public static volatile CountDownLatch hold;

    private OfficialSiteStub() {
    }

    /** Starts the server unless it is already up. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/official-site.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        final ServerSocket listening = tls.getServerSocketFactory()
                .createServerSocket(443, 50, InetAddress.getByAddress(new byte[] {127, 0, 0, 1}));
        server = listening;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!listening.isClosed()) {
                    try (Socket socket = listening.accept()) {
                        serve(socket);
                    } catch (Exception e) {
                        // a closed server or a dropped connection: go on with the next one
                    }
                }
            }
        }, "official-site-stub");
        thread.setDaemon(true);
        thread.start();
    }

    /** Takes the server down; start() brings it up again. */
    public static synchronized void stop() throws IOException {
        if (server != null) {
            server.close();
            server = null;
        }
    }

    static void serve(Socket socket) throws Exception {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        String requestLine = reader.readLine();
        if (requestLine == null) {
            return;
        }
        Map<String, String> headers = new HashMap<String, String>();
        for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        lastRequestHeaders = headers;
        CountDownLatch waiting = hold;
        if (waiting != null) {
            waiting.await(5, TimeUnit.SECONDS);
        }

        String[] parts = requestLine.split(" ");
        OutputStream out = socket.getOutputStream();
        if (parts.length < 2 || !parts[0].equals("GET") || !parts[1].equals(IMAGE_PATH)) {
            respond(out, 404, "Not Found", "", new byte[0]);
            return;
        }
        Path image = Paths.get("stubs", "l_home.png");
        byte[] body = Files.readAllBytes(image);
        String etag = "\"" + hex(MessageDigest.getInstance("SHA-1").digest(body)) + "\"";
        ZonedDateTime modified = ZonedDateTime.ofInstant(Files.getLastModifiedTime(image).toInstant(), ZoneOffset.UTC)
                .withNano(0);
        String validators = "ETag: " + etag + "\r\nLast-Modified: " + HTTP_DATE.format(modified) + "\r\n";

        if (isCurrent(headers, etag, modified)) {
            respond(out, 304, "Not Modified", validators, null);
        } else {
            respond(out, 200, "OK", validators + "Content-Type: image/png\r\n", body);
        }
    }

    static boolean isCurrent(Map<String, String> headers, String etag, ZonedDateTime modified) {
        String ifNoneMatch = headers.get("if-none-match");
        if (ifNoneMatch != null) {
            for (String tag : ifNoneMatch.split(",")) {
                if (tag.trim().equals(etag) || tag.trim().equals("*")) {
                    return true;
                }
            }
        }
        String ifModifiedSince = headers.get("if-modified-since");
        if (ifModifiedSince != null) {
            try {
                return !ZonedDateTime.parse(ifModifiedSince, HTTP_DATE).isBefore(modified);
            } catch (RuntimeException e) {
                return false;
            }
        }
        return false;
    }

    static void respond(OutputStream out, int status, String reason, String headers, byte[] body)
            throws IOException {
        lastStatus = status;
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(status).append(' ').append(reason).append("\r\n").append(headers);
        if (body != null) {
            head.append("Content-Length: ").append(body.length).append("\r\n");
        }
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (body != null) {
            out.write(body);
        }
        out.flush();
    }

    static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b & 0xff));
        }
        return s.toString();
    }
}

/*
 * Loopback HTTP server for tests that download resources. Its constructor starts the server on a
 * free port and points OkGo's shared client at it through an interceptor. Tests register response
 * bodies with serve(), and close() stops the server and puts back a plain client. The static
 * helpers build PNG and zip bodies in memory so tests need no fixture files.
 */
package com.brinelin.imageeditlibrary.editimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.lzy.okgo.OkGo;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.OkHttpClient;

/** A loopback server for the editor's downloads. The addresses are hidden in the code, so OkGo's
 * client sends every request here, keeping its path; a file is served by the end of its path. */
public class ResourceServer implements AutoCloseable {
    /**
     * The handler adds to this list on the server's own thread while tests read it. That is why
     * the list is synchronized.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final HttpServer server;

    public ResourceServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            byte[] body = null;
            // Matching is by suffix, so /a/b/life.zip is answered by the key "/life.zip". If
            // several keys match, the last one in the map's iteration order wins, and that order
            // is not defined for a ConcurrentHashMap.
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                if (path.endsWith(file.getKey())) {
                    body = file.getValue();
                }
            }
            // A length of -1 tells HttpServer that no body follows, which gives a bare 404. For a
            // 200 the exact body length is sent.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        final int port = server.getAddress().getPort();
        // OkGo keeps a single client, so every request made after this point has its scheme, host
        // and port rewritten to this server while its path and query stay the same. The server
        // must therefore be created before the code under test makes its requests.
        OkGo.getInstance().setOkHttpClient(new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().scheme("http").host("127.0.0.1").port(port).build()).build())).build());
    }

    /**
     * Bodies can be added or replaced while the server is running, because the handler reads the
     * map on every request.
     */
    public ResourceServer serve(String pathEnd, byte[] body) {
        files.put(pathEnd, body);
        return this;
    }

    /** A solid PNG picture. */
    public static byte[] png(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The quality value is ignored for PNG, since PNG is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    /** A square PNG picture with a border of the colour round a transparent centre, as frames have. */
    public static byte[] frame(int color, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        Canvas canvas = new Canvas(bitmap);
        // Only the middle square, from size/5 to size - size/5, is cleared. For size 100 that
        // leaves a 20-pixel coloured border around a transparent 60 by 60 centre.
        canvas.clipRect(size / 5, size / 5, size - size / 5, size - size / 5);
        canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    /** A zip of the given entry names, each holding the same body. */
    public static byte[] zip(byte[] body, String... names) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                // The same body is written under every name. An empty names array gives an empty
                // but valid zip.
                zip.putNextEntry(new ZipEntry(name));
                zip.write(body);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
        // A fresh default client is installed so that OkGo stops sending requests to this
        // now-stopped server after the test.
        OkGo.getInstance().setOkHttpClient(new OkHttpClient());
    }
}

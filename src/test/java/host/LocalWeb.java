package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The web as the meme app meets it in a test: a local HTTP server (127.0.0.1, a free port) that
 * every http address the app opens goes to, as to a proxy, so the app's own URLs (placeholder hosts
 * on port 80) reach it unchanged and nothing leaves the machine. It answers what a test serves under
 * a full URL; any other host does not exist (502, as a proxy answers for a name it can't resolve),
 * any other path on a served host is 404.
 */
public final class LocalWeb {

    private final HttpServer server;
    private final ProxySelector previous;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Every address asked for, in order, with the User-Agent sent ("url | agent"). */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private LocalWeb(HttpServer server) {
        this.server = server;
        this.previous = ProxySelector.getDefault();
    }

    static LocalWeb start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final LocalWeb web = new LocalWeb(server);
        server.createContext("/", web::answer);
        server.start();
        final List<Proxy> viaServer = List.of(new Proxy(Proxy.Type.HTTP, server.getAddress()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return viaServer;
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return web;
    }

    void stop() {
        ProxySelector.setDefault(previous);
        server.stop(0);
    }

    /** Serves the body at the full URL (http://host/path). */
    public void serve(String url, byte[] body) {
        files.put(url, body);
    }

    public void serve(String url, String body) {
        serve(url, body.getBytes(StandardCharsets.UTF_8));
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI(); // absolute, as a proxy is asked
        String url = uri.getScheme() + "://" + uri.getHost() + uri.getRawPath();
        requests.add(url + " | " + exchange.getRequestHeaders().getFirst("User-Agent"));
        byte[] body = files.get(url);
        int status = 200;
        if (body == null) {
            boolean knownHost = false;
            for (String served : files.keySet()) {
                knownHost |= URI.create(served).getHost().equals(URI.create(url).getHost());
            }
            status = knownHost ? 404 : 502;
            body = new byte[0];
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The system's download manager, which Robolectric's only keeps the requests of: fetches the
     * download the app enqueued (with its headers) into its destination, marks it done or failed,
     * and broadcasts that it is complete.
     */
    public void completeDownload(Context context, long id) throws IOException {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest download = shadowOf(shadowOf(manager).getRequest(id));
        HttpURLConnection connection = (HttpURLConnection) new URL(download.getUri().toString()).openConnection();
        for (Pair<String, String> header : download.getRequestHeaders()) {
            connection.setRequestProperty(header.first, header.second);
        }
        if (connection.getResponseCode() == 200) {
            File destination = new File(download.getDestination().getPath());
            destination.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            download.setTotalSize(destination.length());
            download.setBytesSoFar(destination.length());
            download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        } else {
            download.setStatus(DownloadManager.STATUS_FAILED);
        }
        connection.disconnect();
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }
}

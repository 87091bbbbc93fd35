package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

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
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The web as the meme app meets it in a test: a local HTTP server (127.0.0.1, a free port) that
 * every http address the app opens goes to, as to a proxy, so the app's own URLs (placeholder hosts
 * on port 80) reach it unchanged and nothing leaves the machine. An https address goes through a
 * local tunnel to a twin HTTPS server, whose certificate, made once for the test run, the test's
 * connections trust for any host. It answers what a test serves under a full URL; any other host
 * does not exist (502, as a proxy answers for a name it can't resolve), any other path on a served
 * host is 404.
 */
public final class LocalWeb {

    private static SSLContext tls;

    private final HttpServer server;
    private final HttpsServer secure;
    private final ServerSocket tunnel;
    private final ProxySelector previous;
    private final SSLSocketFactory previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private final HostnameVerifier previousVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Every address asked for, in order, with the User-Agent sent ("url | agent"). */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private LocalWeb(HttpServer server, HttpsServer secure, ServerSocket tunnel) {
        this.server = server;
        this.secure = secure;
        this.tunnel = tunnel;
        this.previous = ProxySelector.getDefault();
    }

    static LocalWeb start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        HttpsServer secure = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
        final LocalWeb web = new LocalWeb(server, secure, new ServerSocket(0, 0, InetAddress.getLoopbackAddress()));
        server.createContext("/", web::answer);
        server.start();
        secure.createContext("/", web::answer);
        secure.start();
        Thread tunnels = new Thread(web::tunnel, "LocalWeb tunnel");
        tunnels.setDaemon(true);
        tunnels.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true);
        final List<Proxy> viaServer = List.of(new Proxy(Proxy.Type.HTTP, server.getAddress()));
        final List<Proxy> viaTunnel = List.of(new Proxy(Proxy.Type.HTTP, web.tunnel.getLocalSocketAddress()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return "https".equals(uri.getScheme()) ? viaTunnel : viaServer;
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return web;
    }

    void stop() {
        ProxySelector.setDefault(previous);
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        HttpsURLConnection.setDefaultHostnameVerifier(previousVerifier);
        server.stop(0);
        secure.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
    }

    /** A key and self-signed certificate that the JDK's keytool makes, once for the test run. */
    private static synchronized SSLContext tls() throws IOException {
        if (tls == null) {
            try {
                Path store = Files.createTempFile("localweb", ".p12");
                Files.delete(store);
                Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-keyalg", "RSA", "-alias", "localweb", "-dname", "CN=localweb",
                        "-validity", "2", "-storetype", "PKCS12", "-keystore", store.toString(),
                        "-storepass", "localweb", "-keypass", "localweb").inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = Files.newInputStream(store)) {
                    keys.load(in, "localweb".toCharArray());
                }
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagers.init(keys, "localweb".toCharArray());
                TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagers.init(keys);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
                tls = context;
            } catch (InterruptedException | java.security.GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        return tls;
    }

    /** Answers each proxy CONNECT and then passes its bytes both ways to the HTTPS server. */
    private void tunnel() {
        while (!tunnel.isClosed()) {
            try {
                final Socket client = tunnel.accept();
                InputStream in = client.getInputStream();
                int last4 = 0;
                while (last4 != 0x0d0a0d0a) {
                    int b = in.read();
                    if (b < 0) {
                        throw new IOException("no CONNECT");
                    }
                    last4 = (last4 << 8) | b;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                final Socket target = new Socket(InetAddress.getLoopbackAddress(), secure.getAddress().getPort());
                pipe(client, target);
                pipe(target, client);
            } catch (IOException e) {
                // closed by stop(), or a client that left
            }
        }
    }

    private static void pipe(final Socket from, final Socket to) {
        Thread thread = new Thread(() -> {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException ignored) {
            }
            try {
                from.close();
                to.close();
            } catch (IOException ignored) {
            }
        }, "LocalWeb pipe");
        thread.setDaemon(true);
        thread.start();
    }

    /** Serves the body at the full URL (http://host/path or https://host/path). */
    public void serve(String url, byte[] body) {
        files.put(url, body);
    }

    public void serve(String url, String body) {
        serve(url, body.getBytes(StandardCharsets.UTF_8));
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI(); // absolute, as a proxy is asked; through the tunnel, a path
        String url = uri.getScheme() != null ? uri.getScheme() + "://" + uri.getHost() + uri.getRawPath()
                : "https://" + exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "") + uri.getRawPath();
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

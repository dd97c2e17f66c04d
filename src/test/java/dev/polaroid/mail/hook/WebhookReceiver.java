package dev.polaroid.mail.hook;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * A webhook receiver on loopback, for the https:// address the webhook requires: its key is made
 * by the JDK's keytool, and the JVM's default TLS context is set to trust it.
 */
public final class WebhookReceiver implements AutoCloseable {

    /**
     * Built lazily under the class lock in context(), so keytool runs at most once per JVM.
     */
    private static SSLContext context;

    /**
     * The server's handler thread adds bodies and the test thread polls them; the queue is
     * unbounded, so nothing posted is dropped.
     */
    private final BlockingQueue<String> posts = new LinkedBlockingQueue<>();
    private final HttpsServer server;

    public WebhookReceiver() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back; a backlog of 0 leaves
        // the system default.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context()));
        server.createContext("/", exchange -> {
            posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends 204 with no body; closing the exchange finishes the response.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
    }

    /** The address to set as {@code discord.webhook-url}. */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/webhook";
    }

    /** The next body posted, or {@code null} when none arrives within two seconds. */
    public String next() throws InterruptedException {
        return posts.poll(2, TimeUnit.SECONDS);
    }

    @Override
    public void close() {
        // A delay of 0 stops at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    private static synchronized SSLContext context() throws Exception {
        if (context == null) {
            // The temporary file only reserves a unique name. It is deleted so keytool creates a
            // new keystore there instead of trying to read an empty file.
            Path store = Files.createTempFile("receiver", ".p12");
            Files.delete(store);
            // Uses the keytool of the running JDK. inheritIO shows its output in the test log, and
            // a non-zero exit stops setup.
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", store.toString(), "-storepass", "receiver", "-alias", "receiver",
                    "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
            // The store is loaded into memory, so its file can be deleted right after.
            KeyStore keys = KeyStore.getInstance(store.toFile(), "receiver".toCharArray());
            Files.delete(store);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, "receiver".toCharArray());
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The same store serves as the trust store, so the self-signed certificate is
            // accepted.
            trust.init(keys);
            context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
            // Installed as the JVM default so HTTPS clients using the default context accept this
            // certificate.
            SSLContext.setDefault(context);
        }
        return context;
    }
}

/*
 * Stand-in for the vendor back-end (the REST + XMPP server that commands home gateways), which
 * cannot be had here. A small loopback server for the app under Robolectric and for its tests:
 * it keeps its state in memory, seeded from /standin/backend/seed.json on the class path, answers
 * the REST calls the app makes, and sends the XMPP "refresh_*" / "kick_subuser" messages after
 * each change it makes.
 */
package standin.backend;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The stand-in back-end server: {@link #start()} runs it (HTTP on {@code standin.http.port},
 * default 18080; XMPP on {@code standin.xmpp.port}, default 15222; both on 127.0.0.1), {@link
 * #stop()} ends it, and {@link #state()} plus the read-only helpers give tests its state.
 * <p>
 * Settings (system properties): {@code standin.http.port}, {@code standin.xmpp.port}, {@code
 * standin.host} (default 127.0.0.1), {@code standin.seed} (a seed file to use instead of the one on
 * the class path), {@code standin.xmpp.salt} (the salt the app appends to the account password
 * before hashing it into the XMPP password; default the app's literal).
 */
public class StandInServer {

    public static final String HTTP_PORT_PROPERTY = "standin.http.port";
    public static final String XMPP_PORT_PROPERTY = "standin.xmpp.port";
    public static final String HOST_PROPERTY = "standin.host";
    public static final String SEED_PROPERTY = "standin.seed";
    public static final String SEED_RESOURCE = "/standin/backend/seed.json";

    /** Key under which the running server leaves a stopper in the JVM-wide system properties. */
    /** The page that stops a running stand-in, so a new one (another sandbox's) can take its ports. */
    private static final String STOP_PATH = "/standin/stop";

    private static StandInServer instance;

    private final String host;
    private final int httpPort;
    private final int xmppPort;
    private final State state;
    private final XmppServer xmpp;
    private final Notifier notifier;
    private HttpServer http;
    private ExecutorService executor;

    private StandInServer(String host, int httpPort, int xmppPort, State state) {
        this.host = host;
        this.httpPort = httpPort;
        this.xmppPort = xmppPort;
        this.state = state;
        this.xmpp = new XmppServer(host, xmppPort, state);
        this.notifier = new Notifier(state, xmpp);
    }

    /**
     * Starts the server, or returns the one already running in this class loader. A server that
     * another class loader of this JVM (another Robolectric sandbox) left running on the same ports
     * is stopped first, so the new one can bind them.
     */
    public static synchronized StandInServer start() {
        if (instance != null) {
            return instance;
        }
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        String host = System.getProperty(HOST_PROPERTY, "127.0.0.1");
        int httpPort = Integer.getInteger(HTTP_PORT_PROPERTY, 18080).intValue();
        int xmppPort = Integer.getInteger(XMPP_PORT_PROPERTY, 15222).intValue();
        String base = "http://" + host + ":" + httpPort;
        State state = State.load(readSeed(), base, host, xmppPort);
        StandInServer server = new StandInServer(host, httpPort, xmppPort, state);
        // a server stopped a moment ago may hold its port a little longer: try again for a few seconds
        for (int attempt = 0; ; attempt++) {
            try {
                server.open();
                break;
            } catch (IOException e) {
                server.close();
                if (attempt == 50) {
                    throw new IllegalStateException("stand-in server could not start on " + host + ":" + httpPort
                            + " / " + xmppPort + ": " + e, e);
                }
                stopForeign(host, httpPort);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    throw new IllegalStateException(ie);
                }
                server = new StandInServer(host, httpPort, xmppPort, state);
            }
        }
        instance = server;
        return server;
    }

    /** Stops the running server (if any); the next {@link #start()} starts a fresh one from the seed. */
    public static synchronized void stop() {
        if (instance != null) {
            StandInServer server = instance;
            instance = null;
            server.close();
        }
    }

    /** The running server, or null. */
    public static synchronized StandInServer running() {
        return instance;
    }

    /** The in-memory model of the running server (starts it if needed). */
    public static State state() {
        return start().state;
    }

    /** A copy of gateway {@code id} as GET /gateway/{id} answers it, or null. */
    public static JsonNode gateway(int id) {
        return state().gatewayCopy(id);
    }

    /** A copy of device {@code id} (searched in every gateway) as GET answers it, or null. */
    public static JsonNode device(int id) {
        return state().deviceCopy(id);
    }

    /** Copies of the diagnostic reports posted to /test/remote_log.php, oldest first. */
    public static List<JsonNode> remoteLogs() {
        return state().remoteLogsCopy();
    }

    /** Copies of the XMPP messages sent so far (to, subject, body), oldest first. */
    public static List<JsonNode> sentMessages() {
        return start().xmpp.sentCopy();
    }

    /** The bare JIDs with a bound XMPP session now (e.g. to wait until the app is connected). */
    public static List<String> xmppOnline() {
        return start().xmpp.online();
    }

    /** Drops every HTTP session, so the next authenticated call answers 305. */
    public static void expireSessions() {
        state().expireSessions();
    }

    /** Sets the store status the app reads at login ("1" shows the store in Settings). */
    public static void storeStatus(String status) {
        state().setStoreStatus(status);
    }

    public String getHost() {
        return host;
    }

    public int getHttpPort() {
        return httpPort;
    }

    public int getXmppPort() {
        return xmppPort;
    }

    /** The base URI of the REST API, e.g. http://127.0.0.1:18080. */
    public String getBaseUri() {
        return state.base();
    }

    public State getState() {
        return state;
    }

    private void open() throws IOException {
        // XMPP first: an HTTP server that is bound but never started keeps its port when closed
        xmpp.open();
        http = HttpServer.create(new InetSocketAddress(host, httpPort), 50);
        final AtomicInteger count = new AtomicInteger();
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-http-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        http.createContext("/", new Routes(state, notifier));
        http.createContext(STOP_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
                new Thread("standin-stop") {
                    @Override
                    public void run() {
                        synchronized (StandInServer.class) {
                            if (instance == StandInServer.this) {
                                instance = null;
                            }
                        }
                        close();
                    }
                }.start();
            }
        });
        http.start();
        System.out.println("[standin] back-end stand-in on " + state.base() + " (XMPP " + host + ":" + xmppPort + ")");
    }

    private void close() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        xmpp.close();
    }

    /**
     * Asks a server that holds the port (one another class loader of this JVM, i.e. another
     * Robolectric sandbox, or another process left running) to stop, through its stop page.
     */
    private static void stopForeign(String host, int httpPort) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + ":" + httpPort + STOP_PATH).openConnection();
            c.setConnectTimeout(1000);
            c.setReadTimeout(1000);
            c.getResponseCode();
            c.disconnect();
        } catch (IOException ignored) {
            // nobody answers: the port is free or about to be
        }
    }

    private static ObjectNode readSeed() {
        String file = System.getProperty(SEED_PROPERTY);
        InputStream in = null;
        try {
            if (file != null && file.length() > 0) {
                in = new java.io.FileInputStream(file);
            } else {
                in = StandInServer.class.getResourceAsStream(SEED_RESOURCE);
                if (in == null) {
                    throw new IllegalStateException("seed " + SEED_RESOURCE + " is not on the class path");
                }
            }
            return (ObjectNode) Json.MAPPER.readTree(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the stand-in seed: " + e, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing to do
                }
            }
        }
    }

    /** Runs the server alone until the process is killed. */
    public static void main(String[] args) throws InterruptedException {
        StandInServer server = start();
        System.out.println("[standin] account " + server.state.ownerLogin() + " / " + server.state.ownerPassword()
                + "; Ctrl-C stops it");
        final Object forever = new Object();
        synchronized (forever) {
            while (true) {
                forever.wait();
            }
        }
    }
}

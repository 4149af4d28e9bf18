package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend servers (all hosts under .example, see stubs/hosts): answers
 * http on 127.0.0.1:80 and https on :443 with the certificate in stubs/server.p12.
 * Each area is one class with a static routes() that calls {@link #on}; add it to routes() below.
 * A request goes to the handler of (Host, action): action is module= for bbs.do, c_service= for a
 * path ending in _api, else the path's last segment (see Req). JSON replies are zlib-deflated
 * exactly when the request carries screen_width (the app's common params).
 */
public final class StubServer {
    public interface Handler {
        Reply handle(Req r) throws Exception;
    }

    private static final Map<String, Handler> ROUTES = new HashMap<String, Handler>();
    private static boolean started;

    /** One line an area. */
    private static void routes() {
        Images.routes();
        HomeApi.routes();
        AnswerApi.routes();
        AccountsApi.routes();
        ZoneApi.routes();
        ForumApi.routes();
        PersonApi.routes();
        ArticleApi.routes();
    }

    /**
     * Registers h for each space-separated host ("*" = any host) and the action ("*" = any
     * action of that host). Exact (host, action) wins over (host, *), which wins over (*, action).
     */
    public static void on(String hosts, String action, Handler h) {
        for (String host : hosts.split(" ")) {
            ROUTES.put(host + " " + action, h);
        }
    }

    /**
     * Starts the server once in this JVM; later calls do nothing. The mark is a system property,
     * since each Robolectric sandbox loads this class again.
     */
    public static synchronized void start() throws Exception {
        if (started || System.getProperty("stub.server.started") != null) {
            return;
        }
        routes();
        HttpServer http = bind(HttpServer.create(), 80);
        HttpsServer https = bind(HttpsServer.create(), 443);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pass = "changeit".toCharArray();
        FileInputStream in = new FileInputStream(System.getProperty("stub.keystore", "stubs/server.p12"));
        try {
            ks.load(in, pass);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", StubServer::serve);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            // Started from a daemon thread, its dispatcher thread is a daemon too: the server
            // does not keep the JVM alive.
            Thread t = new Thread(s::start);
            t.setDaemon(true);
            t.start();
            t.join();
        }
        started = true;
        System.setProperty("stub.server.started", "true");
    }

    /** Binds 127.0.0.1:port, waiting up to two minutes while another run (another test JVM) holds it. */
    private static <S extends HttpServer> S bind(S s, int port) throws Exception {
        for (int i = 0; ; i++) {
            try {
                s.bind(new InetSocketAddress("127.0.0.1", port), 0);
                return s;
            } catch (BindException e) {
                if (i == 120) {
                    throw new BindException("127.0.0.1:" + port + " is taken (another stand-in server running?)");
                }
                Thread.sleep(1000);
            }
        }
    }

    private static void serve(HttpExchange ex) {
        Reply reply;
        Req r = null;
        try {
            r = new Req(ex);
            Handler h = ROUTES.get(r.host + " " + r.action);
            if (h == null) h = ROUTES.get(r.host + " *");
            if (h == null) h = ROUTES.get("* " + r.action);
            if (h == null) {
                System.err.println("stub server: no handler for " + r.host + " " + r.path + " action=" + r.action);
                reply = Reply.of(404, "text/plain; charset=UTF-8", ("no stand-in for " + r.host + " " + r.action).getBytes("UTF-8"));
            } else {
                reply = h.handle(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, "stub server: " + e);
        }
        try {
            byte[] body = reply.body;
            // The deflate rule, for every JSON reply.
            if (reply.json && r != null && r.has("screen_width")) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DeflaterOutputStream z = new DeflaterOutputStream(bytes);
                z.write(body);
                z.close();
                body = bytes.toByteArray();
            }
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** Runs the server alone until killed. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }
}

/*
 * Stand-in replacement for the forms server (stubs/server): the program. It answers the calls the
 * app makes, on 127.0.0.1 only, from a data folder:  FormsServer <port> <dataDir> [runtimeDir]
 * (port 0 picks a free one; uploaded objects go to runtimeDir, by default <dataDir>/runtime).
 * Tests start and stop it in-process with start(...) and stop().
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FormsServer {

    private final HttpServer mHttpServer;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(16);

    private FormsServer(int port, Store store) throws IOException {
        DeviceApi deviceApi = new DeviceApi(store);
        SsoPage ssoPage = new SsoPage(store);
        ObjectStore objectStore = new ObjectStore(store);
        mHttpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mHttpServer.createContext("/", exchange -> {
            Req req = new Req(exchange);
            try {
                if ("device".equals(req.segment(0))) {
                    deviceApi.handle(req);
                } else if ("security".equals(req.segment(0))) {
                    ssoPage.handle(req);
                } else if ("PUT".equals(req.mMethod)) {
                    objectStore.handle(req);
                } else {
                    req.error(404, "ObjectNotFound", "Unknown call.");
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!req.isAnswered()) {
                    req.error(500, "UnknownError", String.valueOf(e));
                }
            } finally {
                exchange.close();
            }
        });
        mHttpServer.setExecutor(mExecutor);
        mHttpServer.start();
    }

    public static FormsServer start(int port, File dataDir) throws IOException {
        return start(port, dataDir, new File(dataDir, "runtime"));
    }

    public static FormsServer start(int port, File dataDir, File runtimeDir) throws IOException {
        return new FormsServer(port, new Store(dataDir, runtimeDir));
    }

    public int getPort() {
        return mHttpServer.getAddress().getPort();
    }

    /** The address to give the app as its server setting. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        mHttpServer.stop(0);
        mExecutor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: FormsServer <port> <dataDir> [runtimeDir]");
            System.exit(2);
        }
        File dataDir = new File(args[1]);
        FormsServer server = start(Integer.parseInt(args[0]), dataDir, new File(args.length > 2 ? args[2] : args[1] + "/runtime"));
        System.out.println("[forms-server] serving " + dataDir.getAbsolutePath() + " at " + server.getBaseUrl());
    }
}

package com.melvirix.stubs.server;

import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for every remote host the app names: one local HTTP server (the JDK's) that the app reaches
 * through the setting com.melvirix.blockchain.common.util.ServerRedirect (system property
 * {@code fuzew.server}). Each request keeps its path and query and names its original host in the Host
 * header; the server hands it to the service registered for that host. Services answer from their own
 * state and from the data files in the data folder (stubs/server-data).
 */
public class StandInServer {
    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, StandInService> byHost = new ConcurrentHashMap<>();
    private volatile boolean log;

    private StandInServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Starts the server on 127.0.0.1 (port 0 takes a free port) with the data files of dataDir. */
    public static StandInServer start(int port, Path dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        StandInServer s = new StandInServer(http, executor);

        // The app's own services (issue 5).
        PriceApiService prices = new PriceApiService(dataDir);
        s.register(new FuzewApiService(dataDir, prices), "api.wallet.example", "203.0.113.10");
        s.register(prices, "min-api.cryptocompare.com");
        s.register(new ChangellyService(dataDir), "changelly.wallet.example");
        s.register(new PushRelayService(), "203.0.113.20");

        // Blockchain explorers and nodes (issue 8) register here, one StandInService subclass each, over
        // a shared ledger: BlockCypher (api.blockcypher.com, also the blockchain.info "sub" calls),
        // BitBox (rest.bitcoin.com), Blockchair (api.blockchair.com), Etherscan, Infura, the etherchain
        // gas oracle (www.etherchain.org) and the rippled node.
        Ledger ledger = new Ledger(dataDir);
        s.register(new BlockCypherService(ledger), "api.blockcypher.com");
        s.register(new BitBoxService(ledger), "rest.bitcoin.com");
        s.register(new FeeOracleService(ledger), "api.blockchair.com", "www.etherchain.org");
        s.register(new EthereumService(ledger.eth.get("mainnet")), "api.etherscan.io", "mainnet.infura.io");
        s.register(new EthereumService(ledger.eth.get("ropsten")), "api-ropsten.etherscan.io", "ropsten.infura.io");
        s.register(new RippledService(ledger), "s1.ripple.com", "s2.ripple.com");

        http.createContext("/", s::dispatch);
        http.setExecutor(executor);
        http.start();
        return s;
    }

    /** Answers the given hosts (names as in the Host header, without port) with service. */
    public void register(StandInService service, String... hosts) {
        for (String host : hosts) {
            byHost.put(host.toLowerCase(Locale.ROOT), service);
        }
    }

    /** The registered service of the given class, so tests can look at its state. */
    public <T extends StandInService> T service(Class<T> type) {
        for (StandInService service : byHost.values()) {
            if (type.isInstance(service)) return type.cast(service);
        }
        return null;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for the {@code fuzew.server} setting. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        String path = exchange.getRequestURI().getPath();
        StandInService service = byHost.get(host);
        int status;
        try {
            if (service == null) {
                fail(exchange, 404, "no stand-in for host " + host);
            } else {
                service.handle(exchange, path);
            }
        } catch (JsonParseException | IllegalArgumentException | IllegalStateException e) {
            fail(exchange, 400, "bad request: " + e.getMessage());
        } catch (RuntimeException | IOException e) {
            fail(exchange, 500, e.toString());
        } finally {
            status = exchange.getResponseCode();
            exchange.close();
        }
        if (log) {
            System.out.println(status + " " + exchange.getRequestMethod() + " " + host + exchange.getRequestURI());
        }
    }

    private static void fail(HttpExchange exchange, int status, String message) throws IOException {
        if (exchange.getResponseCode() != -1) return;  // an answer was already started
        StandInService.sendJson(exchange, status, StandInService.reply("fail", message));
    }

    /** Runs the server alone: {@code StandInServer [port] [data folder]} (defaults 8080 and stubs/server-data). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/server-data").toAbsolutePath();
        StandInServer s = start(port, dataDir);
        s.log = true;
        System.out.println("Stand-in server on " + s.url() + " with data from " + dataDir
                + " (set -Dfuzew.server=" + s.url() + ")");
    }
}

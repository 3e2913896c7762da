package com.branerix.ln.servicerequests.testsupport;

import android.content.Context;

import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the server replacement (stubs/server/ServerReplacement.java) running as a child process.
 *
 * <pre>
 *   ServerReplacementProcess server = ServerReplacementProcess.get();   // started once per test JVM
 *   server.pointAppAt(context);   // SharedValues: gateway https://localhost:&lt;port&gt;, tenant, accepted token
 * </pre>
 * The first get() starts it on a free port with its data in target/server-replacement-test (log: server.log
 * there), waits until it listens and sets javax.net.ssl.trustStore to its trust store, before any HTTPS call of
 * the test JVM. It runs until the JVM ends; requests created by one test stay visible to the others.
 */
public final class ServerReplacementProcess {

    /** The tenant that pointAppAt stores (the server answers under any tenant). */
    public static final String TENANT = "SRSTUB";
    /** A token of the form the server accepts ("standin.<expiry ms>.<random>", here expiring in 2286). */
    public static final String TOKEN = "standin.9999999999999.test";
    private static final String PORT_PROPERTY = "serverReplacement.port";

    private final int port;

    private ServerReplacementProcess(int port) {
        this.port = port;
    }

    public static synchronized ServerReplacementProcess get() throws Exception {
        // kept in a system property, so test classes in other Robolectric sandboxes find the same process
        String running = System.getProperty(PORT_PROPERTY);
        if (running != null) return new ServerReplacementProcess(Integer.parseInt(running));

        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        Path dir = Paths.get("target", "server-replacement-test").toAbsolutePath();
        Files.createDirectories(dir);
        Path log = dir.resolve("server.log");
        Files.deleteIfExists(log);
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        Process process = new ProcessBuilder(java, "-cp", zxingClassPath(),
                Paths.get("stubs", "server", "ServerReplacement.java").toString(), String.valueOf(port), dir.toString())
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long deadline = System.currentTimeMillis() + 120_000;
        while (!Files.exists(log) || !new String(Files.readAllBytes(log), StandardCharsets.UTF_8).contains("listening")) {
            if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                process.destroy();
                throw new IllegalStateException("server replacement did not start: "
                        + new String(Files.readAllBytes(log), StandardCharsets.UTF_8));
            }
            Thread.sleep(100);
        }
        System.setProperty("javax.net.ssl.trustStore", dir.resolve("truststore.p12").toString());
        System.setProperty(PORT_PROPERTY, String.valueOf(port));
        return new ServerReplacementProcess(port);
    }

    /** The ZXing core jar of the test class path (the server needs it for its QR picture). */
    private static String zxingClassPath() {
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        List<String> zxing = new ArrayList<>();
        for (String entry : classPath.split(File.pathSeparator))
            if (entry.contains("zxing")) zxing.add(entry);
        return zxing.isEmpty() ? classPath : String.join(File.pathSeparator, zxing);
    }

    public String gateway() {
        return "https://localhost:" + port;
    }

    /** Points the app's settings at this server and stores a token it accepts. */
    public void pointAppAt(Context context) {
        SharedValues values = SharedValues.getInstance(context);
        values.setContext(context);
        values.setBaseURLIONGateWay(gateway());
        values.setTenantId(TENANT);
        values.saveToken(TOKEN, "test-refresh", "3600");
    }
}

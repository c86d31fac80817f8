package com.calvatix.tv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Runs stubs/AdServer.java as the README does, on a free port, and points the HTTP proxy at it. */
public final class TestAdServer {
    /** Over 21 MB, where an int percentage overflows. */
    static final int APK_SIZE = 25 * 1024 * 1024;

    public final Path apk;
    private final Process process;
    private final List<String> requests = new ArrayList<>();

    public TestAdServer() throws Exception {
        Path files = Files.createTempDirectory("adfiles");
        Files.copy(Paths.get("stubs/files/icon.png"), files.resolve("icon.png"));
        byte[] bytes = new byte[APK_SIZE];
        new Random(7).nextBytes(bytes);
        apk = Files.write(files.resolve("starkart.apk"), bytes);
        int port = freePort();
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/AdServer.java", "" + port, "stubs/ads", files.toString())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        assertTrue(out.readLine().startsWith("listening"));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    synchronized (requests) {
                        requests.add(line);
                    }
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        proxyTo(port);
    }

    public static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
    }

    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        process.destroy();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Runs what background threads post to the main looper, without moving its clock, until done. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

package com.calvatix.tv.plugin;

import static com.calvatix.tv.TestAdServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.calvatix.tv.TestAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** The background check, against the stand-in answering on service.tvplugin.example. */
@RunWith(RobolectricTestRunner.class)
public class PluginServiceTest {
    private TestAdServer server;

    @Before
    public void startServer() throws Exception {
        server = new TestAdServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private List<String> queries() {
        return server.requests().stream().filter(r -> r.contains("/gg/list")).collect(Collectors.toList());
    }

    @Test
    public void asksEveryFiveMinutesAndDownloadsTheAdvertisedApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(PluginService.class).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299999));
        assertTrue(queries().isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("GET service.tvplugin.example /gg/list?channel=default&package_name=com.calvatix.tv",
                queries().get(0));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(-1L, Files.mismatch(Paths.get(install.getData().getPath()), server.apk));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor(() -> queries().size() == 2);
    }

    @Test
    public void asksNoMoreOnceDestroyed() {
        Robolectric.buildService(PluginService.class).create().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}

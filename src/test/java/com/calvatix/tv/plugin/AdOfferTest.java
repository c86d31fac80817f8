package com.calvatix.tv.plugin;

import static com.calvatix.tv.TestAdServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvatix.tv.CalvatixGamePlugin;
import com.calvatix.tv.LoadingView;
import com.calvatix.tv.TestAdServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

/** The ad offer, its icon, download and cancel, against the stand-in ad server and its stubs/ads/default.json. */
@RunWith(RobolectricTestRunner.class)
public class AdOfferTest {
    private static TestAdServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new TestAdServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowWindowManagerImpl windowManager;
    private LoadingView overlay;
    private ViewGroup dialog;

    /** Shows the overlay as a game does and waits until the dialog shows. */
    private void showOffer() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        CalvatixGamePlugin.showWindow(game);
        windowManager = Shadow.extract(game.getWindowManager());
        List<View> views = windowManager.getViews();
        overlay = (LoadingView) views.get(views.size() - 1);
        dialog = (ViewGroup) overlay.getChildAt(0);
        waitFor(() -> dialog.getVisibility() == View.VISIBLE);
    }

    private View at(int... path) {
        View view = dialog;
        for (int i : path) {
            view = ((ViewGroup) view).getChildAt(i);
        }
        return view;
    }

    private String text(int... path) {
        return ((TextView) at(path)).getText().toString();
    }

    @Test
    public void offerShowsTheServersAdAndIcon() throws Exception {
        showOffer();
        assertEquals("A new racing game for your TV", text(0));
        assertEquals("Star Kart Rally", text(1, 1, 0));
        assertEquals("Race friends on eight tracks with your remote. Free to play.", text(1, 1, 1));
        assertEquals("Download", text(2, 0));
        assertEquals("Not now", text(2, 1));
        ImageView icon = (ImageView) at(1, 0);
        waitFor(() -> icon.getDrawable() != null);
    }

    /** Inits a TVPluginManager for channel and tells whether it turned the offer on. */
    private boolean offered(String channel) throws Exception {
        int asked = server.requests().size();
        TVPluginManager manager = new TVPluginManager();
        manager.init(app, app.getPackageName(), channel);
        waitFor(() -> server.requests().size() > asked);
        long end = System.currentTimeMillis() + 2000;
        while (!manager.getPluginOn() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return manager.getPluginOn();
    }

    @Test
    public void offerTurnsOnOnlyOnSuccessAndForANewSn() throws Exception {
        assertFalse(offered("nothing-for-this-channel"));
        assertTrue(offered("default"));
        assertFalse(offered("default"));
    }

    @Test
    public void offerOfAnInstalledAppShowsNothing() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.starkart";
        shadowOf(app.getPackageManager()).installPackage(installed);
        assertFalse(offered("default"));
    }

    @Test
    public void downloadButtonDownloadsWithProgressThenInstalls() throws Exception {
        showOffer();
        at(2, 0).performClick();
        assertEquals(View.GONE, at(2).getVisibility());
        assertEquals(View.VISIBLE, at(3).getVisibility());

        waitFor(() -> dialog.getVisibility() == View.INVISIBLE);
        assertEquals("/25.00MB", text(3, 0, 1, 1));
        assertTrue(text(3, 0, 1, 0).matches("\\d+\\.\\d\\dMB"));
        assertTrue(((ProgressBar) at(3, 1)).getProgress() > 0);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(-1L, Files.mismatch(Paths.get(install.getData().getPath()), server.apk));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(windowManager.getViews().contains(overlay));
    }

    @Test
    public void failedDownloadReportsNothingAndInstallsNothing() throws Exception {
        BackDownAppInfo info = new BackDownAppInfo();
        info.setPackageName("com.example.gone");
        info.setURL("http://service.vendor.example/files/gone.apk");
        int[] reports = {0};
        int asked = server.requests().size();
        new APKManager(app).downloadAppInfo(info, (filesize, curSize) -> reports[0]++);
        waitFor(() -> server.requests().size() > asked);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, reports[0]);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void cancelButtonClosesDialogAndOverlayGoesHalfASecondLater() throws Exception {
        showOffer();
        at(2, 1).performClick();
        assertEquals(View.INVISIBLE, dialog.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertTrue(windowManager.getViews().contains(overlay));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(windowManager.getViews().contains(overlay));
    }
}

package com.calvatix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** The loading overlay and activity, with no ad server reachable. */
@RunWith(RobolectricTestRunner.class)
public class LoadingViewTest {

    @Before
    public void noServer() throws Exception {
        TestAdServer.proxyTo(TestAdServer.freePort());
    }

    @After
    public void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    static List<View> windowViews(Activity activity) {
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }

    @Test
    public void showWindowAddsOverlayWithHiddenDialogThatGoesAfterThreeSeconds() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        CalvatixGamePlugin.showWindow(game);

        LoadingView overlay = (LoadingView) windowViews(game).get(windowViews(game).size() - 1);
        assertNotNull(overlay.getBackground());
        assertEquals(View.INVISIBLE, overlay.getChildAt(0).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertTrue(windowViews(game).contains(overlay));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(windowViews(game).contains(overlay));
    }

    @Test
    public void showActivityStartsPluginActivityThatFinishesAfterThreeSeconds() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        CalvatixGamePlugin.showActivity(game);

        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(CalvatixGamePluginAct.class.getName(), started.getComponent().getClassName());
        Activity act = Robolectric.buildActivity(CalvatixGamePluginAct.class, started).setup().get();
        ViewGroup content = act.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof LoadingView);

        // setup() moves the clock a few frames past the view's post
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertFalse(act.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(act.isFinishing());
    }
}

/*
 * Checks that the package's launch intent points at frame_welcome, and that the welcome screen
 * started from that intent shows exactly two tabs, "Photo Frames" and "Photo Story". The content
 * server runs for the whole class.
 */
package com.lanlevio.photo.frames.editor;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.google.android.material.tabs.TabLayout;
import com.lanlevio.photo.frames.editor.host.AppHost;
import com.lanlevio.photo.frames.editor.host.ContentServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    @Test
    public void launcherShowsTheTwoTabs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent is read back from the package manager, so the test follows the
        // manifest's launcher entry rather than naming the activity directly.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(frame_welcome.class.getName(), launch.getComponent().getClassName());

        frame_welcome activity = Robolectric.buildActivity(frame_welcome.class, launch).setup().get();
        AppHost.settle(activity);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Photo Frames", tabs.getTabAt(0).getText().toString());
        assertEquals("Photo Story", tabs.getTabAt(1).getText().toString());
    }
}

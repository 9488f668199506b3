/*
 * Starts ContentServer over a temporary folder of frame files and checks that frame_AppUtils_RQ's
 * frame and status addresses point at it. The status address must return a JSON catalogue that
 * counts each category's files, while the frame address serves the files themselves.
 */
package com.lanlevio.photo.frames.editor;

import static org.junit.Assert.assertEquals;

import com.lanlevio.photo.frames.editor.host.ContentServer;
import com.lanlevio.photo.frames.editor.library.frame_AppUtils_RQ;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The addresses of the native "keys" library, as frame_AppUtils_RQ decodes them, reach the content server. */
@RunWith(RobolectricTestRunner.class)
public class RemoteDataTest {
    @Rule
    public TemporaryFolder content = new TemporaryFolder();

    @After
    public void stopServer() {
        // Stopping after each test leaves no server running for the next one.
        ContentServer.stop();
    }

    @Test
    public void frameCatalogueCountsTheCategoryFolder() throws Exception {
        // The catalogue is built from the frames/<category>/full layout.
        File full = new File(content.getRoot(), "frames/roses/full");
        full.mkdirs();
        for (int i = 0; i < 3; i++) {
            new FileOutputStream(new File(full, "roses_" + i + ".png")).close();
        }
        new FileOutputStream(new File(content.getRoot(), "settings.properties")).close();
        ContentServer.start(content.getRoot());

        // The frame address includes the server's own port, so it can only match once the server
        // has started.
        assertEquals("http://127.0.0.1:" + ContentServer.port() + "/frames/", frame_AppUtils_RQ.frameData);
        JSONObject category = new JSONObject(get(frame_AppUtils_RQ.statusData))
                .getJSONObject("ResultData").getJSONArray("categories").getJSONObject(0);
        assertEquals("roses", category.getString("name"));
        // The count equals the three files written (indices 0 to 2).
        assertEquals(3, category.getInt("count"));
        assertEquals(200, status(frame_AppUtils_RQ.frameData + "roses/full/roses_2.png"));
        // roses_3.png was never written, so the server answers 404.
        assertEquals(404, status(frame_AppUtils_RQ.frameData + "roses/full/roses_3.png"));
    }

    private static int status(String address) throws Exception {
        // getResponseCode returns error codes such as 404 instead of throwing, which openStream
        // would do.
        return ((HttpURLConnection) new URL(address).openConnection()).getResponseCode();
    }

    private static String get(String address) throws Exception {
        try (InputStream in = new URL(address).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

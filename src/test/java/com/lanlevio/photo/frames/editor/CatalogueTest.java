/*
 * Robolectric tests that drive the catalogue screens against a local ContentServer, which is
 * started once for the class and restarted by the tests that swap its content or stop it. Most
 * tests launch frame_welcome, find a tab's RecyclerView through its fragment, click a cell and
 * check the next started intent's screen, keyCatName and keyCount. Others cover version
 * comparison, the update banner and menu, the schedule of the frames cache clear, a reply lacking
 * its keys, leaving before the replies arrive and the two failure toasts.
 */
package com.lanlevio.photo.frames.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.photo.frames.editor.host.AppHost;
import com.lanlevio.photo.frames.editor.host.ContentServer;
import com.lanlevio.photo.frames.editor.library.frame_AppUtils_RQ;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /**
     * A single server serves the whole class; tests that change it call start() again in finally
     * to bring the stub content back.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher screen, as the app starts, settled. */
    private static frame_welcome welcome() throws Exception {
        // The launcher intent comes from the package manager, so the test starts the activity the
        // manifest marks as launcher.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        frame_welcome activity = Robolectric.buildActivity(frame_welcome.class, launch).setup().get();
        // AppHost settles the activity before it is returned, because callers read the tab lists
        // right away.
        AppHost.settle(activity);
        return activity;
    }

    /**
     * Looks for the first attached fragment of the given class and finds the view by id in its
     * root; an AssertionError names the tab when none is attached.
     */
    private static RecyclerView list(frame_welcome activity, Class<? extends Fragment> tab, int id) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) return fragment.getView().findViewById(id);
        }
        throw new AssertionError(tab.getSimpleName() + " not shown");
    }

    private static View item(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a cell that is not laid out, so only
        // visible positions can be used.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The intent the activity started next. */
    private static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees the following
        // start, and null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The -1 default makes a missing keyCount fail the count check.
     */
    private static void assertOpens(Intent intent, Class<?> screen, String cat, int count) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(cat, intent.getStringExtra("keyCatName"));
        assertEquals(count, intent.getIntExtra("keyCount", -1));
    }

    /**
     * commit() writes synchronously, so the value is in place before the next click reads it.
     */
    private static void setSession(String key, int value) {
        app().getSharedPreferences("sessionData", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    @Test
    public void welcomeMenuAndUpdateBanner() throws Exception {
        // Seeds the sessionData update value; the test expects 1.8 to show the banner and to
        // appear in its text.
        app().getSharedPreferences("sessionData", Context.MODE_PRIVATE).edit().putString("update", "1.8").commit();
        frame_welcome activity = welcome();
        View banner = activity.findViewById(R.id.updateView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.updateText)).getText().toString().contains("1.8"));
        activity.findViewById(R.id.btnUpate).performClick();
        // The update button is expected to open the market details page for this package.
        assertEquals("market://details?id=" + app().getPackageName(), next(activity).getDataString());
        activity.findViewById(R.id.btnNothanks).performClick();
        assertEquals(View.GONE, banner.getVisibility());

        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals(Intent.ACTION_VIEW, next(activity).getAction());
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent share = next(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app().getPackageName()));
        // Rate and share must leave the screen open; only the home item is expected to finish it.
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void versionComparison() {
        // Built without setup, since only isVersionUpToDate is exercised.
        frame_welcome screen = Robolectric.buildActivity(frame_welcome.class).get();
        assertTrue(screen.isVersionUpToDate("1.7", "1.7"));
        assertTrue(screen.isVersionUpToDate("1.7", "1.6"));
        assertTrue(screen.isVersionUpToDate("1.7", "1"));
        assertFalse(screen.isVersionUpToDate("1.7", "1.8"));
        assertFalse(screen.isVersionUpToDate("1.7", "2.0"));
        // The comparison is expected to go part by part as numbers, not text: 1.10 is newer than
        // 1.7, 1.7.1 is newer than 1.7, and the shorter 1 counts as older.
        assertFalse(screen.isVersionUpToDate("1.7", "1.10"));
        assertFalse(screen.isVersionUpToDate("1.7", "1.7.1"));
    }

    @Test
    public void framesTabListsCategoriesAndOpensOne() throws Exception {
        frame_welcome activity = welcome();
        RecyclerView categories = list(activity, frameListActivity.class, R.id.categorriesRecyclerView);
        // The stub catalogue is expected to list three categories, with only the third flagged as
        // new.
        assertEquals(3, categories.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, item(categories, 0, R.id.newId).getVisibility());
        assertEquals(View.INVISIBLE, item(categories, 1, R.id.newId).getVisibility());
        assertEquals(View.VISIBLE, item(categories, 2, R.id.newId).getVisibility());

        // The second category, love, is expected to open its grid of 4 frames with a picture
        // extra.
        item(categories, 1, R.id.card_view).performClick();
        Intent intent = next(activity);
        assertOpens(intent, frameSubActivity.class, "love", 4);
        assertTrue(intent.hasExtra("picture"));

        // The popular list has two entries, and the second is expected to open birthday with 4
        // frames.
        RecyclerView popular = list(activity, frameListActivity.class, R.id.recycler_view_popular);
        assertEquals(2, popular.getAdapter().getItemCount());
        item(popular, 1, R.id.logo).performClick();
        assertOpens(next(activity), frameSubActivity.class, "birthday", 4);
    }

    @Test
    public void categoryOpensAfterTheInterstitialWhenDue() throws Exception {
        frame_welcome activity = welcome();
        RecyclerView categories = list(activity, frameListActivity.class, R.id.categorriesRecyclerView);
        // With catAdCount at 10 the click is expected to start nothing at once; nature opens only
        // after the main looper has run its pending work.
        setSession("catAdCount", 10);
        item(categories, 2, R.id.card_view).performClick();
        assertNull(next(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertOpens(next(activity), frameSubActivity.class, "nature", 3);
    }

    @Test
    public void frameGridNumbersDownwardsAndOpensThePhotoScreen() throws Exception {
        // The picture extra is present but holds null.
        Intent intent = new Intent(app(), frameSubActivity.class)
                .putExtra("keyCatName", "love").putExtra("keyCount", 4).putExtra("picture", (String) null);
        frameSubActivity activity = Robolectric.buildActivity(frameSubActivity.class, intent).setup().get();
        AppHost.settle(activity);
        RecyclerView grid = activity.findViewById(R.id.recycler_view_popular);
        assertEquals(4, grid.getAdapter().getItemCount());
        // Frames are numbered downwards as count - 1 - position: with a count of 4, position 0
        // shows love_3 and position 3 shows love_0.
        assertThumbnail(grid, 0, R.id.logo, frame_AppUtils_RQ.frameData + "love/thumb/love_3.jpg");
        assertThumbnail(grid, 3, R.id.logo, frame_AppUtils_RQ.frameData + "love/thumb/love_0.jpg");

        item(grid, 1, R.id.card_view).performClick();
        Intent home = next(activity);
        // Position 1 is expected to pass frame 2 (4 - 1 - 1), with the full count 4 as keyCountAll
        // and isStory false.
        assertOpens(home, frame_HomepageActivity_RQ.class, "love", 2);
        assertEquals(4, home.getIntExtra("keyCountAll", -1));
        assertFalse(home.getBooleanExtra("isStory", true));
    }

    private static void assertThumbnail(RecyclerView grid, int position, int id, String uri) {
        // Passes when the view's bitmap is one of those the memory cache holds for this URI, which
        // shows the image came from that URL; the URI doubles as the failure message.
        ImageView image = (ImageView) item(grid, position, id);
        assertTrue(uri, MemoryCacheUtils.findCachedBitmapsForImageUri(uri, ImageLoader.getInstance().getMemoryCache())
                .contains(((BitmapDrawable) image.getDrawable()).getBitmap()));
    }

    @Test
    public void storiesTabShowsColouredNamedCardsAndOpensOne() throws Exception {
        frame_welcome activity = welcome();
        RecyclerView stories = list(activity, storyListActivity.class, R.id.categorriesRecyclerView);
        String[] names = {"Love", "Party", "Travel"};
        // Names, card colours and the new flag are checked per position, and only the last card is
        // expected to be new.
        int[] colours = {R.color.colorLightBlue, R.color.colorLightOrange, R.color.colorLightPink};
        assertEquals(3, stories.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) item(stories, i, R.id.txt_name)).getText().toString());
            assertEquals(ContextCompat.getColor(activity, colours[i]),
                    ((CardView) item(stories, i, R.id.card_view)).getCardBackgroundColor().getDefaultColor());
            assertEquals(i == 2 ? View.VISIBLE : View.INVISIBLE, item(stories, i, R.id.newId).getVisibility());
        }
        item(stories, 1, R.id.card_view).performClick();
        // The second card, Party, is expected to open its story grid with a count of 3.
        assertOpens(next(activity), storySubActivity.class, "Party", 3);
    }

    @Test
    public void storyGridOpensThePhotoScreenAsStory() throws Exception {
        Intent intent = new Intent(app(), storySubActivity.class)
                .putExtra("keyCatName", "Love").putExtra("keyCount", 3).putExtra("picture", (String) null);
        storySubActivity activity = Robolectric.buildActivity(storySubActivity.class, intent).setup().get();
        AppHost.settle(activity);
        RecyclerView grid = activity.findViewById(R.id.recycler_view_popular);
        assertEquals(3, grid.getAdapter().getItemCount());
        // Story thumbnails are built from storeDataSubThumb as name_index_t.png, counting
        // downwards, so position 0 of 3 shows index 2.
        assertThumbnail(grid, 0, R.id.txt_layer, frame_AppUtils_RQ.storeDataSubThumb + "Love/Love_2_t.png");

        item(grid, 0, R.id.card_view).performClick();
        Intent home = next(activity);
        // Position 0 maps to index 2 (3 - 1 - 0), with keyCountAll 3 and isStory true.
        assertOpens(home, frame_HomepageActivity_RQ.class, "Love", 2);
        assertEquals(3, home.getIntExtra("keyCountAll", -1));
        assertTrue(home.getBooleanExtra("isStory", false));
    }

    /**
     * Shows the frames tab on its own (the stories tab keeps its next clear under the same key, and
     * the two answers race) and runs the main looper until its catalogue has been answered (10 s at most).
     */
    private static void loadFramesTab() throws Exception {
        // A bare AppCompatActivity hosts frameListActivity alone, and commitNow makes its view
        // exist as soon as the call returns.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new frameListActivity()).commitNow();
        // Each turn idles the main looper and then sleeps 50 ms so network replies can be posted;
        // the loop ends once the latest dialog, the loading wait, is closed.
        for (long end = System.currentTimeMillis() + 10000;
             ShadowDialog.getLatestDialog().isShowing() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void anAfternoonCacheClearAllowsTheNextOneThreeDaysOn() throws Exception {
        // The stub settings are copied into a temporary folder with clear=0 turned into clear=1,
        // and that folder is served in place of the stubs.
        File content = Files.createTempDirectory("content").toFile();
        Files.write(new File(content, "settings.properties").toPath(),
                new String(Files.readAllBytes(new File("stubs/content/settings.properties").toPath()))
                        .replace("clear=0", "clear=1").getBytes());
        // Saved so finally can restore it. The offset set below is 15 minus the UTC hour: at 09:00
        // UTC it gives GMT+6, and at 20:00 UTC it gives GMT-5.
        TimeZone zone = TimeZone.getDefault();
        // A zone in which it is now 15 o'clock, so that the clear is made in the afternoon.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+d",
                15 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        ContentServer.start(content);
        try {
            // Taken before the load so the stored time of the next clear can be measured against
            // it.
            long clearedAt = System.currentTimeMillis();
            loadFramesTab();
            String next = PreferenceManager.getDefaultSharedPreferences(app()).getString("nextCallDateClearFrames", null);
            // The stored date is parsed in the default zone, and its distance from three days
            // after the clear must lie between -1 s (the format keeps whole seconds) and +10 s.
            long threeDaysOn = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault()).parse(next).getTime()
                    - clearedAt - 3 * 24 * 3600 * 1000L;
            assertTrue(next, threeDaysOn > -1000 && threeDaysOn < 10000);

            // A cached bitmap checks that the second load, still inside the three days, neither
            // clears the cache nor moves the stored date.
            Bitmap cached = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            ImageLoader.getInstance().getMemoryCache().put("cached", cached);
            loadFramesTab();
            assertEquals(next, PreferenceManager.getDefaultSharedPreferences(app()).getString("nextCallDateClearFrames", null));
            assertEquals(cached, ImageLoader.getInstance().getMemoryCache().get("cached"));
        } finally {
            // Restarting with no argument brings the stub content back for the other tests.
            ContentServer.start();
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void replyWithoutAKeyLeavesTheListsEmptyAndClosesTheWait() throws Exception {
        // The content holds a single frame file and no settings, so the catalogue reply lacks the
        // keys the handlers read.
        File content = Files.createTempDirectory("content").toFile();
        new File(content, "frames/love/full").mkdirs();
        new File(content, "frames/love/full/love_0.png").createNewFile();
        ContentServer.start(content); // no settings: the frame catalogue lacks "isFBad" and the rest
        try {
            frame_welcome activity = welcome();
            // Neither list gets an adapter, and every wait dialog that was shown must have been
            // closed.
            assertNull(list(activity, frameListActivity.class, R.id.categorriesRecyclerView).getAdapter());
            assertNull(list(activity, frameListActivity.class, R.id.recycler_view_popular).getAdapter());
            assertFalse(ShadowDialog.getShownDialogs().isEmpty());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
        } finally {
            ContentServer.start();
        }
    }

    @Test
    public void leavingBeforeTheCataloguesAnswerEndsTheirRequestsAndWaits() throws Exception {
        // The normal server is stopped so a slow one can take over its port.
        ContentServer.stop();
        CountDownLatch left = new CountDownLatch(1);
        AtomicInteger answered = new AtomicInteger();
        // Answers both catalogues, with every key their handlers read first, once the screen has gone.
        HttpServer late = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), ContentServer.port()), 0);
        // Each request waits until the screen is destroyed, at most 10 s, before it answers and
        // counts itself.
        late.createContext("/", exchange -> {
            try {
                left.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body = ("{\"isFBad\":\"0\",\"ResultData\":{\"categories\":[],\"newCat\":[],"
                    + "\"storycategories\":[],\"newStoryCat\":[]}}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            answered.incrementAndGet();
        });
        // A cached pool lets both requests block at the same time; a single thread would hold the
        // second one behind the first.
        late.setExecutor(Executors.newCachedThreadPool());
        late.start();
        try {
            ActivityController<frame_welcome> screen = Robolectric.buildActivity(frame_welcome.class).setup();
            // One wait dialog is expected for each catalogue request.
            assertEquals(2, ShadowDialog.getShownDialogs().size());
            screen.pause().stop().destroy();
            left.countDown();
            // Waits up to 10 s for both answers, then 200 ms more so their delivery reaches the
            // main looper before it is idled.
            for (long end = System.currentTimeMillis() + 10000; answered.get() < 2 && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, answered.get());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
        } finally {
            late.stop(0);
            ContentServer.start();
        }
    }

    @Test
    public void offlineAndFailedRequestShowTheirToasts() throws Exception {
        // The current network info is kept to be put back later; clearing it makes the app see no
        // connection.
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        welcome();
        assertEquals("Try again! Make sure internet connection/wifi is active", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // With the network back but the server stopped, the request itself fails, which shows a
        // toast with different wording.
        ContentServer.stop();
        try {
            welcome();
            assertEquals("Try again! Make sure internet conenction/ wifi is active", ShadowToast.getTextOfLatestToast());
        } finally {
            ContentServer.start();
        }
    }
}

/*
 * Robolectric tests for three shared pieces: the rate dialog from frame_AppUtils_RQ shown over the
 * welcome screen, AdsAdapter rows built from a JSON feed in a RecyclerView, and Keyframe progress
 * bounds worked out from a LottieComposition. After each action, AppHost.settle runs before the
 * assertions so that posted work has finished. Started screens are read from the shadow activity's
 * queue of started intents. Switching on checkActivities makes a start with no matching activity
 * fail, which lets the tests check what happens when no store or browser is available.
 */
package com.lanlevio.photo.frames.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.LongSparseArray;
import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.s.Keyframe;
import com.lanlevio.photo.frames.editor.host.AppHost;
import com.lanlevio.photo.frames.editor.host.ContentServer;
import com.lanlevio.photo.frames.editor.library.frame_AppUtils_RQ;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SharedPiecesTest {

    /**
     * The content server is started once for the whole class, before any activity is built, and
     * stopped after the last test.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    @Test
    public void rateDialogOnTheWelcomeScreenOpensTheStoreOrDoesNothing() throws Exception {
        frame_welcome activity = Robolectric.buildActivity(frame_welcome.class).setup().get();
        AppHost.settle(activity);
        // Each call pops one started intent. The empty loop drains whatever the welcome screen
        // started during setup, so the later queue checks see only what the dialog buttons start.
        while (shadowOf(activity).getNextStartedActivity() != null) { }

        AlertDialog dialog = showRate(activity);
        assertEquals("Rate us", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(activity.getString(R.string.rate_msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("No Thanks", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The positive button's text colour must equal the parsed #FF4081 exactly, not just
        // roughly.
        assertEquals(Color.parseColor("#FF4081"), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getCurrentTextColor());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(activity);
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is the market scheme plus this app's own package name.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());

        dialog = showRate(activity);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.settle(activity);
        assertFalse(dialog.isShowing());
        // A null here means "No Thanks" started nothing, and the next line shows the welcome
        // screen stays open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // With no app store to open the page, "Rate Now" closes the dialog and nothing else happens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        dialog = showRate(activity);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(activity);
        assertFalse(dialog.isShowing());
        // The test only gets this far if the failed start did not throw out of performClick, so
        // the click handler copes with the missing store itself.
        assertFalse(activity.isFinishing());
    }

    /**
     * Each call shows a new rate dialog, settles, takes the latest dialog from ShadowDialog and
     * checks that it is showing with a "Rate Now" positive button. It returns the dialog so that
     * the caller can click a button.
     */
    private static AlertDialog showRate(Activity activity) throws Exception {
        frame_AppUtils_RQ.showRateDialog(activity);
        AppHost.settle(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rate Now", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        return dialog;
    }

    @Test
    public void adsAdapterShowsRowsHidesOwnAppOpensLinkAndTakesNewData() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = new File(activity.getCacheDir(), "ad.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String image = "file://" + picture.getAbsolutePath();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        // There are three rows. Only the middle one has an appHide value equal to the app's own
        // ads name, so it is expected to be GONE while the rows with an empty appHide stay
        // VISIBLE.
        AdsAdapter adapter = new AdsAdapter(activity, ads(new String[] {"http://a.test/1", "http://a.test/2", "http://a.test/3"},
                new String[] {"One", "Own", "Three"}, image, new String[] {"", activity.getString(R.string.app_ads_name), ""}));
        list.setAdapter(adapter);
        AppHost.settle(activity);

        assertEquals(3, adapter.getItemCount());
        assertEquals("One", rowText(list, 0, R.id.name));
        assertEquals("desc One", rowText(list, 0, R.id.desc));
        assertEquals(View.GONE, list.getLayoutManager().findViewByPosition(1).getVisibility());
        assertEquals(View.VISIBLE, list.getLayoutManager().findViewByPosition(2).getVisibility());
        ImageView thumbnail = list.getLayoutManager().findViewByPosition(2).findViewById(R.id.thumbnail);
        // A width of 40 shows that the thumbnail was decoded from the written file at its full
        // size.
        assertEquals(40, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());

        list.getLayoutManager().findViewByPosition(2).findViewById(R.id.topVIew).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://a.test/3", opened.getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // nothing opens the link: the tap does nothing
        list.getLayoutManager().findViewByPosition(2).findViewById(R.id.topVIew).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Checking is switched back off so that later starts in this test are not refused.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // setData replaces the whole feed. Afterwards only two rows remain, and both stay visible
        // because neither appHide entry matches.
        adapter.setData(ads(new String[] {"http://b.test/1", "http://b.test/2"}, new String[] {"Four", "Five"}, image, new String[] {"", ""}));
        AppHost.settle(activity);
        assertEquals(2, list.getChildCount());
        assertEquals("Five", rowText(list, 1, R.id.name));
        for (int i = 0; i < 2; i++) {
            assertEquals(View.VISIBLE, list.getLayoutManager().findViewByPosition(i).getVisibility());
        }

        // A feed with links and names but none of the other arrays still lists its rows.
        list.setAdapter(new AdsAdapter(activity, new JSONObject().put("ResultData", new JSONObject()
                .put("link", new JSONArray(new String[] {"http://c.test/1"})).put("appName", new JSONArray(new String[] {"Six"})))));
        AppHost.settle(activity);
        assertEquals(1, list.getChildCount());
        assertEquals("Six", rowText(list, 0, R.id.name));
    }

    /**
     * Builds {"ResultData": {link, appName, image, desc, appHide}}. Every row gets the same image
     * and a desc of "desc " plus its name; for example, "One" gives "desc One", which the test
     * reads back. The caller keeps the links, names and hide arrays the same length.
     */
    private static JSONObject ads(String[] links, String[] names, String image, String[] hide) throws Exception {
        JSONArray descs = new JSONArray(), images = new JSONArray();
        for (String name : names) {
            descs.put("desc " + name);
            images.put(image);
        }
        JSONObject data = new JSONObject().put("link", new JSONArray(links)).put("appName", new JSONArray(names))
                .put("image", images).put("desc", descs).put("appHide", new JSONArray(hide));
        return new JSONObject().put("ResultData", data);
    }

    /**
     * Looks up the row laid out at this adapter position. A position that is not laid out gives a
     * null view and so a NullPointerException.
     */
    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    @Test
    public void keyframeProgressBoundsComeFromTheComposition() {
        LottieComposition composition = new LottieComposition();
        // The composition runs from frame 10 to frame 50 at 30 fps, so it spans 40 frames. Its
        // layer, asset, font and marker collections are all left empty.
        composition.init(new Rect(0, 0, 100, 100), 10f, 50f, 30f, Collections.emptyList(), new LongSparseArray<>(),
                Collections.emptyMap(), Collections.emptyMap(), new SparseArrayCompat<>(), Collections.emptyMap(),
                Collections.emptyList());

        // A keyframe from frame 20 to frame 30 gives a start progress of (20-10)/40 = 0.25 and an
        // end progress of 0.25 + (30-20)/40 = 0.5.
        Keyframe<Float> keyframe = new Keyframe<>(composition, 0f, 1f, null, 20f, 30f);
        assertEquals(0.25f, keyframe.getStartProgress(), 1e-6f);
        assertEquals(0.5f, keyframe.getEndProgress(), 1e-6f);
        // containsProgress includes the start bound but excludes the end bound.
        assertTrue(keyframe.containsProgress(0.25f));
        assertFalse(keyframe.containsProgress(0.5f));
        // With a null end frame, the end progress is taken as 1.
        assertEquals(1f, new Keyframe<>(composition, 0f, 1f, null, 30f, null).getEndProgress(), 1e-6f);
    }
}

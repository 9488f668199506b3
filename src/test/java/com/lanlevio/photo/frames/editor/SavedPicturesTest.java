/*
 * Tests the saved-pictures grid, the single-picture viewer and the further-edit screen against
 * PNGs written into the app_name folder on external storage. savedPicture sets each file's
 * modification time, so the grid's newest-first order can be checked. open builds a screen with an
 * optional "path" extra and calls AppHost.settle before returning, and checkRateShareClose runs
 * the same menu checks on each screen. Ad timing is driven by the savedAdCount preference and the
 * main looper, as in the home screen tests.
 */
package com.lanlevio.photo.frames.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.photo.frames.editor.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SavedPicturesTest {

    /** The app_name folder on external storage, where the editors save. */
    private static File folder() {
        // mkdirs makes the folder exist before any write; the empty-folder test also calls this
        // just for that side effect.
        File folder = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name));
        folder.mkdirs();
        return folder;
    }

    /** Writes a w x h PNG into that folder, modified at the given time. */
    private static File savedPicture(String name, int w, int h, int color, long modified) throws Exception {
        File file = new File(folder(), name);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Fixed times such as 1e9 and 2e9 ms make the order independent of how fast the files were
        // written.
        file.setLastModified(modified);
        return file;
    }

    private static <T extends Activity> T open(Class<T> cls, String path) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        // The grid screen needs no path, so null leaves the extra out entirely.
        if (path != null) intent.putExtra("path", path);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        AppHost.settle(activity);
        return activity;
    }

    @Test
    public void missingOrEmptyFolderShowsTheNoImageView() throws Exception {
        // Pass 0 runs before folder() is called in this test, covering a missing folder; pass 1
        // covers an existing empty one.
        for (int pass = 0; pass < 2; pass++) {
            if (pass == 1) folder(); // now it exists, empty
            frameSavedActivity activity = open(frameSavedActivity.class, null);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.noImage).getVisibility());
            // The grid is expected to be INVISIBLE, not GONE.
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.recycler_view_popular).getVisibility());
        }
    }

    @Test
    public void gridListsNewestFirstAndOpensTheTappedPicture() throws Exception {
        File older = savedPicture("Img1.png", 40, 30, Color.RED, 1_000_000_000L);
        File newer = savedPicture("Img2.png", 30, 40, Color.BLUE, 2_000_000_000L);
        frameSavedActivity activity = open(frameSavedActivity.class, null);
        RecyclerView grid = activity.findViewById(R.id.recycler_view_popular);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.noImage).getVisibility());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Two files give exactly two laid-out cells.
        assertEquals(2, grid.getChildCount());

        // Directly: the first cell is the newest picture.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.logo).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(frame_SaveActivity_RQ.class.getName(), viewer.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), viewer.getStringExtra("path"));

        // The saved-picture ad is due: the viewer opens once the interstitial closes.
        activity.getSharedPreferences("sessionData", Context.MODE_PRIVATE).edit().putInt("savedAdCount", 6).commit();
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.logo).performClick();
        // With the ad due, the tap starts nothing until the main looper is idled.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(older.getAbsolutePath(), shadowOf(activity).getNextStartedActivity().getStringExtra("path"));
        // Only one viewer is started for the tap, not a second one after the ad.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        checkRateShareClose(activity);
    }

    /** rate opens the store page, share sends the app link, any other item closes the screen. */
    private static void checkRateShareClose(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().startsWith("market://details?id="));
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());
        // android.R.id.home stands for "any other item", which finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void viewerShowsThePictureAndLeadsOnToFurtherEditing() throws Exception {
        File picture = savedPicture("Img3.png", 60, 20, Color.GREEN, 3_000_000_000L);
        frame_SaveActivity_RQ activity = open(frame_SaveActivity_RQ.class, picture.getAbsolutePath());
        // The view must hold the decoded file itself at 60 px wide; pixel (30, 10) is its centre.
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.savedImage)).getDrawable()).getBitmap();
        assertEquals(60, shown.getWidth());
        // PNG is lossless, so the exact colour comes back.
        assertEquals(Color.GREEN, shown.getPixel(30, 10));
        assertNotNull(activity.getSupportActionBar());

        activity.findViewById(R.id.btn_edit).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(frame_MoreEditActivity_RQ.class.getName(), next.getComponent().getClassName());
        assertEquals(picture.getAbsolutePath(), next.getStringExtra("path"));
        checkRateShareClose(activity);
    }

    @Test
    public void moreEditFiltersAndSavesANewPicture() throws Exception {
        File picture = savedPicture("Img4.png", 400, 200, Color.YELLOW, 4_000_000_000L);
        frame_MoreEditActivity_RQ activity = open(frame_MoreEditActivity_RQ.class, picture.getAbsolutePath());
        // Fitted to the screen width less its 20 dp margin, at the picture's 2:1 ratio.
        View canvas = activity.findViewById(R.id.backgroundlayout2);
        DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
        // For example, a 480-px-wide screen at density 1.5 gives 480 − 30 = 450 px wide, and so
        // 225 px high.
        assertEquals((int) (screen.widthPixels - screen.density * 20), canvas.getWidth());
        assertEquals(canvas.getWidth() / 2, canvas.getHeight());

        // The filter button opens the list; a tapped filter is selected; back closes the list first.
        activity.findViewById(R.id.rel_btn_filter).performClick();
        View panel = activity.findViewById(R.id.bottomtoplayout_RQ);
        assertEquals(View.VISIBLE, panel.getVisibility());
        RecyclerView filters = activity.findViewById(R.id.filter_recycleview);
        AppHost.settle(activity);
        filters.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.recycleImage).performClick();
        // The chosen filter is kept in a static field, so its value is shared across screens in
        // this process.
        assertEquals(2, com.lanlevio.photo.frames.editor.library.frame_AppUtils_RQ.selectedFilterIndex);
        activity.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(activity.isFinishing());
        // Save with the panel open only closes it.
        activity.findViewById(R.id.rel_btn_filter).performClick();
        View save = activity.findViewById(R.id.rel_save_RQ);
        save.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // Only the original is still in the folder, so nothing was saved.
        assertEquals(1, picture.getParentFile().list().length);

        save.performClick();
        AppHost.settle(activity);
        // The filter leaves out the original, so only newly written files are counted.
        File[] files = picture.getParentFile().listFiles((dir, name) -> !name.equals("Img4.png"));
        assertEquals(1, files.length);
        // The name allows an optional minus sign before the digits.
        assertTrue(files[0].getName().matches("Img-?\\d+\\.png"));
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        // The saved width follows the on-screen canvas, not the picture's 400 px.
        assertEquals(canvas.getWidth(), saved.getWidth());
        int middle = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2); // yellow
        // The bounds allow small colour shifts while still requiring a yellow pixel.
        assertTrue(Color.red(middle) > 240 && Color.green(middle) > 240 && Color.blue(middle) < 16);
        assertEquals(activity.getString(R.string.save_msg), ShadowToast.getTextOfLatestToast());

        // The folder's name taken by a file: nothing can be written, and no "saved" message shows.
        activity.findViewById(R.id.rel_btn_filter).performClick();
        AppHost.settle(activity);
        filters.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.recycleImage).performClick(); // Save on again
        save.performClick();
        for (File file : picture.getParentFile().listFiles()) file.delete();
        // The folder is emptied and removed, then replaced by a plain file with the same name, so
        // no picture can be written under it.
        assertTrue(picture.getParentFile().delete() && picture.getParentFile().createNewFile());
        save.performClick();
        // The last toast must be this error, not save_msg.
        assertEquals("Error occurred while creating the File", ShadowToast.getTextOfLatestToast());

        // A picture that doesn't decode: no_image, and the screen closes.
        File broken = new File(activity.getCacheDir(), "broken.png");
        new FileOutputStream(broken).close();
        // The empty file fails to decode, so the edit screen finishes during open.
        assertTrue(open(frame_MoreEditActivity_RQ.class, broken.getAbsolutePath()).isFinishing());
        assertEquals(activity.getString(R.string.no_image), ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.action_home);
        // The home menu item starts the home screen.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(frame_HomepageActivity_RQ.class.getName(), home.getComponent().getClassName());
        // The edit screen is still open here, so the shared menu check can close it last.
        checkRateShareClose(activity);
    }
}

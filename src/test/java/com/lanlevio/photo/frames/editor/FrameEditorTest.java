/*
 * Robolectric tests cover the frame editor's frame loading, photo gestures, frame list, gallery
 * pick, crop, opacity, back handling and saving, against a local content server. The open helper
 * writes a 300 x 200 blue PNG to the app's Images dir, launches the editor with a frame count, and
 * runs five seconds of the main looper so the frame arrives and fades in. Save is disabled until
 * then. Frame pixels are checked against the stub frame files, scaled to the picture's size, with
 * a colour tolerance for lossy encoding. Child screens are built from the editor's started intent,
 * and their results are handed back with receiveResult.
 */
package com.lanlevio.photo.frames.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.photo.frames.editor.host.AppHost;
import com.lanlevio.photo.frames.editor.host.ContentServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FrameEditorTest {

    /**
     * Started once for all tests in the class and stopped after the last one.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    /** Writes a PNG of one colour. */
    private static void png(OutputStream out, int width, int height, int color) throws Exception {
        // A solid bitmap; the stream is closed here, so callers pass a fresh stream and never
        // reuse it.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Opens the editor with the extras the crop screen sends, lets the frame load and its fade start. */
    private static frame_EditActivity_RQ open(int count) throws Exception {
        // Written into the app's private Images dir, as the crop screen does, and passed by path.
        File photo = new File(new ContextWrapper(RuntimeEnvironment.getApplication()).getDir("Images", Context.MODE_PRIVATE), "snap_crop.png");
        png(new FileOutputStream(photo), 300, 200, Color.BLUE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), frame_EditActivity_RQ.class)
                .putExtra("picture", photo.getPath())
                .putExtra("keyCatName", "love").putExtra("keyCount", count).putExtra("keyCountAll", 4);
        frame_EditActivity_RQ editor = Robolectric.buildActivity(frame_EditActivity_RQ.class, intent).setup().get();
        // Checked right after setup: save is off until the frame has loaded and faded in.
        assertFalse(frame_EditActivity_RQ.saveButton.isEnabled());
        AppHost.settle(editor);
        // Five seconds of virtual time lets the fade run to the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return editor;
    }

    private static Bitmap bitmapOf(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Pixel (x, y) of a 400 x 400 frame served by the content server, read in a picture of any size. */
    private static void assertFramePixel(int count, Bitmap picture, int x, int y) {
        // Scales the frame coordinate to the picture with integer division after multiplying. For
        // an 800 x 600 picture, (10, 10) reads pixel (20, 15), since 10*800/400 = 20 and
        // 10*600/400 = 15.
        assertNear(BitmapFactory.decodeFile("stubs/content/frames/love/full/love_" + count + ".png").getPixel(x, y),
                picture.getPixel(x * picture.getWidth() / 400, y * picture.getHeight() / 400));
    }

    /** Colours within a JPEG round trip of each other. */
    private static void assertNear(int expected, int actual) {
        // Sums the absolute red, green and blue differences and ignores alpha. Three channels each
        // off by 13 give 39 and pass; each off by 14 gives 42 and fails.
        int distance = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(expected) + " != " + Integer.toHexString(actual), distance < 40);
    }

    @Test
    public void frameLoadsOverThePhotoAndSaveComesBackAfterTheFade() throws Exception {
        frame_EditActivity_RQ editor = open(3);
        // (10, 10) lies near the corner, where the frame's own pixels cover the photo.
        assertFramePixel(3, bitmapOf(frame_EditActivity_RQ.frameImage), 10, 10);
        assertSame(frame_EditActivity_RQ.mainBitmap, bitmapOf(frame_EditActivity_RQ.mainImage));
        assertNear(Color.BLUE, frame_EditActivity_RQ.mainBitmap.getPixel(150, 100));
        assertEquals(View.VISIBLE, frame_EditActivity_RQ.mainImage.getVisibility());
        // Alpha 1 means the fade has finished.
        assertEquals(1f, frame_EditActivity_RQ.frameImage.getAlpha(), 0.01f);
        assertTrue(frame_EditActivity_RQ.saveButton.isEnabled());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void aFrameThatFailsToLoadClosesTheEditor() throws Exception {
        // Count 9 makes the frame load fail, and the editor finishes itself.
        assertTrue(open(9).isFinishing());
    }

    @Test
    public void thePhotoMovesWithOneFingerAndScalesWithTwo() throws Exception {
        open(0);
        ImageView photo = frame_EditActivity_RQ.mainImage;
        float[] before = new float[9];
        photo.getImageMatrix().getValues(before);
        // All events share one timestamp; only the pointer positions matter to the gesture.
        long t = SystemClock.uptimeMillis();
        // A drag from (50, 50) to (80, 70) must shift the image matrix translation by (30, 20).
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 80, 70, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 80, 70, 0));
        float[] moved = new float[9];
        photo.getImageMatrix().getValues(moved);
        assertEquals(before[Matrix.MTRANS_X] + 30, moved[Matrix.MTRANS_X], 0.01f);
        assertEquals(before[Matrix.MTRANS_Y] + 20, moved[Matrix.MTRANS_Y], 0.01f);

        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        // A new first finger goes down at x = 100, then pointer index 1 goes down with the index
        // packed into the action.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        photo.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids, 100, 150));
        // The finger gap grows from 50 (100 to 150) to 150 (50 to 200), so both scales are
        // expected to triple.
        photo.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, ids, 50, 200));
        float[] scaled = new float[9];
        photo.getImageMatrix().getValues(scaled);
        assertEquals(moved[Matrix.MSCALE_X] * 3, scaled[Matrix.MSCALE_X], 0.01f);
        assertEquals(moved[Matrix.MSCALE_Y] * 3, scaled[Matrix.MSCALE_Y], 0.01f);
    }

    /** Two fingers at (left, 100) and (right, 100). */
    private static MotionEvent twoFingers(long t, int action, MotionEvent.PointerProperties[] ids, float left, float right) {
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = left;
        at[1].x = right;
        at[0].y = at[1].y = 100;
        // Builds a two-pointer event with precision 1 and no meta state, edge flags or source.
        return MotionEvent.obtain(t, t, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void framesButtonListsTheCategoryAndLoadsTheTappedFrame() throws Exception {
        frame_EditActivity_RQ editor = open(0);
        editor.findViewById(R.id.rel_btn_frames).performClick();
        // The frame list is started as a plain activity here, but its result is still delivered
        // back with receiveResult below.
        Intent list = shadowOf(editor).getNextStartedActivity();
        assertEquals(frameSubNextActivity.class.getName(), list.getComponent().getClassName());
        frameSubNextActivity frames = Robolectric.buildActivity(frameSubNextActivity.class, list).setup().get();
        AppHost.settle(frames);
        RecyclerView grid = frames.findViewById(R.id.recycler_view_popular);
        // The love category lists four frames.
        assertEquals(4, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(frames.isFinishing());
        Intent chosen = shadowOf(frames).getResultIntent();
        // Position 0 returns frame count 3; in the next test, position 1 returns 2.
        assertEquals(3, chosen.getIntExtra("keyCount", -1));

        shadowOf(editor).receiveResult(list, Activity.RESULT_OK, chosen);
        // Save goes off as soon as a new frame is requested, before it loads.
        assertFalse(frame_EditActivity_RQ.saveButton.isEnabled());
        AppHost.settle(editor);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFramePixel(3, bitmapOf(frame_EditActivity_RQ.frameImage), 10, 10);
        assertTrue(frame_EditActivity_RQ.saveButton.isEnabled());
    }

    @Test
    public void aFrameTappedWhenAnAdIsDueComesBackAfterTheAd() throws Exception {
        frame_EditActivity_RQ editor = open(0);
        // With the counter preset to 4, the tap does not finish the list straight away. It
        // finishes once the main looper runs, with the same result a plain tap gives.
        editor.getSharedPreferences("sessionData", Context.MODE_PRIVATE).edit().putInt("catSubAdCount", 4).commit();
        editor.findViewById(R.id.rel_btn_frames).performClick();
        frameSubNextActivity frames = Robolectric.buildActivity(frameSubNextActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        AppHost.settle(frames);
        ((RecyclerView) frames.findViewById(R.id.recycler_view_popular)).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertFalse(frames.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(frames.isFinishing());
        assertEquals(2, shadowOf(frames).getResultIntent().getIntExtra("keyCount", -1));
    }

    @Test
    public void aPickedPhotoReplacesTheOneUnderTheFrame() throws Exception {
        frame_EditActivity_RQ editor = open(0);
        editor.findViewById(R.id.rel_btn_img_picker_RQ).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivity();
        // The picker is launched as an ACTION_PICK intent.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "gallery.png");
        // A media row is inserted and a 240 x 160 green PNG is written to it, which then acts as
        // the gallery's answer.
        Uri picked = editor.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        png(editor.getContentResolver().openOutputStream(picked), 240, 160, Color.GREEN);
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertNear(Color.GREEN, frame_EditActivity_RQ.mainBitmap.getPixel(10, 10));
        assertSame(frame_EditActivity_RQ.mainBitmap, bitmapOf(frame_EditActivity_RQ.mainImage));
        // Save is off again after a pick until the next fade completes.
        assertFalse(frame_EditActivity_RQ.saveButton.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(frame_EditActivity_RQ.saveButton.isEnabled());

        // A picked file that isn't a picture: no_image, and the green photo stays.
        Bitmap green = frame_EditActivity_RQ.mainBitmap;
        // Reuses the same row values for a second entry whose content is plain text.
        Uri text = editor.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream out = editor.getContentResolver().openOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(text));
        // The failed decode shows no_image and leaves the earlier bitmap on screen.
        assertEquals(editor.getString(R.string.no_image), ShadowToast.getTextOfLatestToast());
        assertSame(green, bitmapOf(frame_EditActivity_RQ.mainImage));
    }

    @Test
    public void cropAppliesToTheEditorAndReturnsToItsTools() throws Exception {
        frame_EditActivity_RQ editor = open(0);
        editor.findViewById(R.id.rel_crop_RQ).performClick();
        // The crop fragment is committed through the looper, so it is idled before the container
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, frame_EditActivity_RQ.fragmentContainer.getVisibility());
        assertFalse(frame_EditActivity_RQ.saveButton.isEnabled());
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.fragmentcontainer) instanceof CropFragment);

        // The 1:1 ratio on the 300 x 200 photo yields 200 x 200, the shorter side.
        editor.findViewById(R.id.btn_1_1).performClick();
        editor.findViewById(R.id.crop_apply).performClick();
        // 300 ms of looper time lets the apply step finish and the container hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Bitmap cropped = bitmapOf(frame_EditActivity_RQ.mainImage);
        assertEquals("200x200", cropped.getWidth() + "x" + cropped.getHeight());
        assertEquals(200, frame_EditActivity_RQ.mainBitmap.getWidth());
        assertTrue(frame_EditActivity_RQ.saveButton.isEnabled());
        assertEquals(View.GONE, frame_EditActivity_RQ.fragmentContainer.getVisibility());
        assertEquals(View.VISIBLE, frame_EditActivity_RQ.bottomLayout.getVisibility());
    }

    @Test
    public void opacitySeekBarSetsThePhotosAlpha() throws Exception {
        frame_EditActivity_RQ editor = open(0);
        editor.findViewById(R.id.rel_opacity).performClick();
        LinearLayout panel = editor.findViewById(R.id.opacity_seekbar_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The seek bar is the second child of the panel's first row.
        SeekBar bar = (SeekBar) ((LinearLayout) panel.getChildAt(0)).getChildAt(1);
        // It starts at 100, and progress maps to alpha over 100, so 40 gives 0.4 on the photo
        // while the frame keeps alpha 1.
        assertEquals(100, bar.getProgress());
        bar.setProgress(40);
        assertEquals(0.4f, frame_EditActivity_RQ.mainImage.getAlpha(), 0.001f);
        assertEquals(1f, frame_EditActivity_RQ.frameImage.getAlpha(), 0.001f);
    }

    @Test
    public void backClosesTheOpenPanelFirstThenAsksToDiscard() throws Exception {
        frame_EditActivity_RQ editor = open(0);
        // Pairs of the button that opens a panel and that panel's view.
        int[][] panels = {{R.id.rel_opacity, R.id.opacity_seekbar_layout}, {R.id.rel_btn_filter, R.id.bottomtoplayout_RQ},
                {R.id.btn_border_View, R.id.borderlayout_RQ}, {R.id.rel_crop_RQ, R.id.fragmentcontainer}};
        // Runs every panel once with the system back and once with the toolbar back button.
        for (boolean systemBack : new boolean[]{true, false}) {
            for (int[] panel : panels) {
                editor.findViewById(panel[0]).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(View.VISIBLE, editor.findViewById(panel[1]).getVisibility());
                back(editor, systemBack);
                assertTrue(systemBack + " " + panel[1], editor.findViewById(panel[1]).getVisibility() != View.VISIBLE);
                assertEquals(View.VISIBLE, frame_EditActivity_RQ.bottomLayout.getVisibility());
                // While a panel is open, back only closes it and shows no dialog.
                assertNull(ShadowDialog.getLatestDialog());
            }
        }
        // With nothing open, back asks first; the negative button keeps the editor open, the
        // positive one finishes it.
        back(editor, true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());
        back(editor, false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }

    private static void back(frame_EditActivity_RQ editor, boolean systemBack) {
        if (systemBack) {
            editor.onBackPressed();
        } else {
            editor.findViewById(R.id.ib_back).performClick();
        }
        // Idles so dismissals and visibility changes posted by the back handling have run before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void saveWritesTheCanvasAndOpensTheSavedScreen() throws Exception {
        frame_EditActivity_RQ editor = open(3);
        File folder = new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.app_name));
        // The first save goes through the ad path, so no screen starts until the looper runs. The
        // second save opens the saved screen at once.
        for (boolean throughAd : new boolean[]{true, false}) {
            editor.findViewById(R.id.rel_save_RQ).performClick();
            if (throughAd) {
                assertNull(shadowOf(editor).getNextStartedActivity());
                shadowOf(Looper.getMainLooper()).idle();
            }
            Intent saved = shadowOf(editor).getNextStartedActivity();
            assertEquals(frame_SaveActivity_RQ.class.getName(), saved.getComponent().getClassName());
            File file = new File(saved.getStringExtra("path"));
            assertEquals(folder, file.getParentFile());
            // The name is Img- followed by digits, with an optional minus sign.
            assertTrue(file.getName().matches("Img-?\\d+\\.png"));
            Bitmap picture = BitmapFactory.decodeFile(file.getPath());
            // Two edge points should show the frame and the centre the blue photo.
            assertFramePixel(3, picture, 10, 10);
            assertFramePixel(3, picture, 10, 200);
            assertNear(Color.BLUE, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        }
        // Each of the two saves leaves its own file.
        assertEquals(2, folder.list().length);

        // The folder's name taken by a file: nothing can be written, so no saved screen opens.
        for (File file : folder.listFiles()) file.delete();
        // Replacing the folder with a plain file of the same name makes the file write fail.
        assertTrue(folder.delete() && folder.createNewFile());
        editor.findViewById(R.id.rel_save_RQ).performClick();
        assertEquals("Error occurred while creating the File", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }
}

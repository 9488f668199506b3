/*
 * Robolectric tests of story_EditActivity_RQ. Each test opens the editor through open() with a
 * 600x900 blue photo and the "Love" story extras, then presses a button and checks the editor's
 * static views and bitmaps, such as mainImageView, storyImageView, mainBitmap, saveButton and
 * backgroundLayout. Screens started for a result are run by answer(): it builds the target from
 * the intent that was sent, lets a callback make a choice there, and hands the result back to the
 * editor. Pixel checks go through assertColorNear, which allows each colour channel to differ by
 * less than 12.
 */
package com.lanlevio.photo.frames.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.photo.frames.editor.host.AppHost;
import com.lanlevio.photo.frames.editor.host.ContentServer;
import com.lanlevio.photo.frames.editor.library.frame_AppUtils_RQ;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.Consumer;

/** The story editor, opened as the crop screen opens it for a story of the content server's "Love" (3 stories). */
@RunWith(RobolectricTestRunner.class)
public class StoryEditorTest {

    /**
     * The content server is started once before the first editor opens and stopped after the last
     * test.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    /**
     * Writes a PNG of one solid colour to the files folder and returns the file. Using the same
     * name again overwrites the earlier picture; for example, picture("photo.png", 600, 900,
     * Color.BLUE) gives a 600x900 blue image.
     */
    private static File picture(String name, int width, int height, int color) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * keyCount picks which story of "Love" the editor opens, out of keyCountAll = 3. The editor is
     * settled before it is returned, so its first loads are done. open(7) asks for a story beyond
     * the three.
     */
    private static story_EditActivity_RQ open(int keyCount) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), story_EditActivity_RQ.class)
                .putExtra("picture", picture("photo.png", 600, 900, Color.BLUE).getAbsolutePath())
                .putExtra("keyCatName", "Love").putExtra("keyCount", keyCount).putExtra("keyCountAll", 3);
        story_EditActivity_RQ editor = Robolectric.buildActivity(story_EditActivity_RQ.class, intent).setup().get();
        AppHost.settle(editor);
        return editor;
    }

    /**
     * Expects the view to hold a BitmapDrawable; any other drawable throws a ClassCastException.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The story over the photo is the server's Love_n_f.png (as UIL sampled it down to the card): the column left of its title matches. */
    private static void assertStory(int n) {
        // The path is relative to the test's working folder.
        Bitmap expected = BitmapFactory.decodeFile("stubs/content/story/Love/Love_" + n + "_f.png");
        Bitmap shown = shown(story_EditActivity_RQ.storyImageView);
        // The shown story must keep the 360x640 shape, a height-to-width ratio of about 1.778
        // within 0.02.
        assertEquals(640f / 360f, (float) shown.getHeight() / shown.getWidth(), 0.02f);
        // Samples 16 points, at y = 20, 60 and so on up to 620, down column x = 60 of the 640-tall
        // source. They map to column width/6 (60/360) of the shown bitmap, with y scaled by
        // shownHeight/640; if the shown bitmap is 640 tall, each y maps to itself.
        for (int y = 20; y < 640; y += 40) {
            assertColorNear(expected.getPixel(60, y), shown.getPixel(shown.getWidth() / 6, y * shown.getHeight() / 640));
        }
    }

    /**
     * Clicks the view and then settles, so that posted work from the click has run before the
     * caller asserts.
     */
    private static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        AppHost.settle(activity);
    }

    /** Follows the screen the editor started for a result, runs pick there and hands its result back. */
    private static <T extends Activity> T answer(story_EditActivity_RQ editor, Class<T> screen, int requestCode,
                                                 Consumer<T> pick) throws Exception {
        // Takes the editor's next start-for-result and checks its target class and request code
        // first, so a wrong screen or code fails before the callback runs.
        ShadowActivity.IntentForResult sent = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(screen.getName(), sent.intent.getComponent().getClassName());
        assertEquals(requestCode, sent.requestCode);
        T next = Robolectric.buildActivity(screen, sent.intent).setup().get();
        AppHost.settle(next);
        pick.accept(next);
        AppHost.settle(next);
        // The callback must have made the screen finish; otherwise it has no result to hand back.
        assertTrue(next.isFinishing());
        // Delivers the result code and data that the next screen set to the editor, just as the
        // system would.
        shadowOf(editor).receiveResult(sent.intent, shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
        AppHost.settle(editor);
        return next;
    }

    /**
     * Clicks the card_view inside the holder laid out at this position. A position that is not
     * laid out gives a null holder.
     */
    private static void tapCard(Activity chooser, int position) {
        RecyclerView grid = chooser.findViewById(R.id.recycler_view_popular);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.card_view).performClick();
    }

    @Test
    public void storyFrameLiesOverThePhoto() throws Exception {
        story_EditActivity_RQ editor = open(1);
        assertStory(1);
        assertEquals(View.VISIBLE, story_EditActivity_RQ.mainImageView.getVisibility());
        assertSame(story_EditActivity_RQ.mainBitmap, shown(story_EditActivity_RQ.mainImageView));
        // The shown photo keeps the 600:900 shape, a width-to-height ratio of about 0.667.
        assertEquals(600f / 900f, (float) story_EditActivity_RQ.mainBitmap.getWidth() / story_EditActivity_RQ.mainBitmap.getHeight(), 0.01f);
        ViewGroup.LayoutParams card = editor.findViewById(R.id.topCard).getLayoutParams();
        assertEquals(640f / 360f, (float) card.height / card.width, 0.02f);
        // The main looper clock is moved on by 4 seconds; only after that is save expected to be
        // enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(story_EditActivity_RQ.saveButton.isEnabled());
    }

    @Test
    public void storyThatFailsToLoadClosesTheEditor() throws Exception {
        // Story 7 is beyond the three stories of "Love", so loading it fails and the editor is
        // expected to be finishing.
        assertTrue(open(7).isFinishing());
    }

    @Test
    public void storyButtonLoadsTheChosenStory() throws Exception {
        story_EditActivity_RQ editor = open(1);
        editor.findViewById(R.id.rel_btn_story_RQ).performClick();
        // The chooser is started with request code 5. Tapping its card 0, after opening on story
        // 1, is expected to bring story 2.
        storySubNextActivity chooser = answer(editor, storySubNextActivity.class, 5, next -> tapCard(next, 0));
        assertEquals("Love", chooser.catName);
        assertStory(2);
    }

    @Test
    public void framesButtonLoadsTheChosenNumber() throws Exception {
        story_EditActivity_RQ editor = open(2);
        editor.findViewById(R.id.rel_btn_frames).performClick();
        // From story 2, the frames chooser's card 1 is expected to bring story 1. countAll
        // reflects the keyCountAll of 3 that was passed in.
        frameSubNextActivity chooser = answer(editor, frameSubNextActivity.class, 5, next -> tapCard(next, 1));
        assertEquals(3, chooser.countAll);
        assertStory(1);
    }

    @Test
    public void pickedPhotoReplacesThePhotoUnderTheStory() throws Exception {
        story_EditActivity_RQ editor = open(1);
        // An 800x400 green picture, so the photo shown afterwards should have a 2:1 shape.
        File photo = picture("picked.png", 800, 400, Color.GREEN);
        editor.findViewById(R.id.rel_btn_img_picker_RQ).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, sent.intent.getAction());
        Uri uri = Uri.parse("content://gallery/picked/7"); // the gallery app's answer, with its "_data" column
        // The resolver answers this URI with PathCursor, so the editor finds the file's path
        // through the "_data" column.
        shadowOf(editor.getContentResolver()).setCursor(uri, new PathCursor(photo.getAbsolutePath()));
        shadowOf(editor).receiveResult(sent.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Bitmap shown = shown(story_EditActivity_RQ.mainImageView);
        assertEquals(2f, (float) shown.getWidth() / shown.getHeight(), 0.02f);
        assertColorNear(Color.GREEN, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        // The picked photo becomes the same object in both the editor's mainBitmap and
        // frame_AppUtils_RQ.photoBitmap.
        assertSame(story_EditActivity_RQ.mainBitmap, frame_AppUtils_RQ.photoBitmap);
        // Right after a pick, save is disabled again until the 4-second wait has passed.
        assertFalse(story_EditActivity_RQ.saveButton.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(story_EditActivity_RQ.saveButton.isEnabled());
    }

    /** The "_data" column of the picked picture. */
    private static class PathCursor extends BaseCursor {
        /**
         * The file path given back for the data column.
         */
        final String path;

        PathCursor(String path) {
            this.path = path;
        }

        /**
         * Reports that a first row exists, so the editor can read it.
         */
        @Override public boolean moveToFirst() { return true; }

        /**
         * Only the MediaStore DATA column is known, at index 0; every other column gives -1.
         */
        @Override public int getColumnIndex(String column) { return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1; }

        /**
         * Gives back the same path whatever the column index.
         */
        @Override public String getString(int column) { return path; }

        /**
         * There is nothing to release, so close does nothing.
         */
        @Override public void close() { }
    }

    @Test
    public void cropThroughCropFragment2PutsTheCropUnderTheStory() throws Exception {
        story_EditActivity_RQ editor = open(1);
        click(editor, R.id.rel_crop_RQ);
        // The crop button shows the fragment container, holding a CropFragment2.
        assertEquals(View.VISIBLE, story_EditActivity_RQ.fragmentContainer.getVisibility());
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.fragmentcontainer) instanceof CropFragment2);
        // Chooses the 1:1 ratio before applying, so the crop should be square.
        click(editor, R.id.btn_1_1);
        click(editor, R.id.crop_apply);
        Bitmap crop = shown(story_EditActivity_RQ.mainImageView);
        assertEquals(crop.getWidth(), crop.getHeight());
        // The square crop's width must equal mainBitmap's width.
        assertEquals(story_EditActivity_RQ.mainBitmap.getWidth(), crop.getWidth());
        assertEquals(View.GONE, story_EditActivity_RQ.fragmentContainer.getVisibility());
        assertEquals(View.VISIBLE, story_EditActivity_RQ.bottomLayout.getVisibility());
        // After applying, the crop panel hides, the bottom bar returns and save is enabled
        // straight away.
        assertTrue(story_EditActivity_RQ.saveButton.isEnabled());
    }

    @Test
    public void stickerLandsAsStickerViewThatFlipsAndDeletes() throws Exception {
        story_EditActivity_RQ editor = open(1);
        editor.findViewById(R.id.rel_btn_sticker_RQ).performClick();
        // The sticker chooser is started with request code 3, and the test taps its first sticker.
        answer(editor, frame_sticjerActivity_RQ.class, 3, next -> {
            RecyclerView grid = next.findViewById(R.id.sticker_recycler);
            grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        });
        // The new sticker is found by view id 1000 inside backgroundLayout.
        StickerView sticker = (StickerView) story_EditActivity_RQ.backgroundLayout.findViewById(1000);
        assertNotNull(sticker);
        View stickerBar = editor.findViewById(R.id.stickerOperationLayout_RQ);
        assertEquals(View.VISIBLE, stickerBar.getVisibility());
        click(editor, R.id.flipHorizontal);
        // A horizontal flip mirrors the sticker's clipart by setting its scaleX to -1.
        assertEquals(-1f, sticker.clipartView.getScaleX(), 0f);
        click(editor, R.id.stickerDelete);
        // Delete removes the view with id 1000 and makes the sticker bar INVISIBLE, not GONE.
        assertNull(story_EditActivity_RQ.backgroundLayout.findViewById(1000));
        assertEquals(View.INVISIBLE, stickerBar.getVisibility());
    }

    @Test
    public void filterTapSetsPageIndexAndHighlightsIt() throws Exception {
        story_EditActivity_RQ editor = open(1);
        click(editor, R.id.rel_btn_filter);
        // The filter button opens the bottomtoplayout_RQ panel.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.bottomtoplayout_RQ).getVisibility());
        RecyclerView filters = editor.findViewById(R.id.filter_recycleview);
        // The tap goes to the recycleImage inside item 3, not to the card itself.
        filters.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.recycleImage).performClick();
        AppHost.settle(editor);
        assertEquals(3, frame_AppUtils_RQ.selectedFilterIndex);
        CardView card = (CardView) filters.findViewHolderForAdapterPosition(3).itemView;
        // The tapped card turns black to mark the selection.
        assertEquals(editor.getColor(R.color.black), card.getCardBackgroundColor().getDefaultColor());
        // The same mainBitmap object stays on the photo view after the filter tap.
        assertSame(story_EditActivity_RQ.mainBitmap, shown(story_EditActivity_RQ.mainImageView));
    }

    @Test
    public void typedTextLandsAsOverlay() throws Exception {
        story_EditActivity_RQ editor = open(1);
        editor.findViewById(R.id.btn_text).performClick();
        // The text screen is started with request code 2. The test types "Hello" and presses done
        // there.
        answer(editor, frame_TextActivity.class, 2, next -> {
            next.editText.setText("Hello");
            next.findViewById(R.id.btn_done).performClick();
        });
        StickerView text = story_EditActivity_RQ.currentTextSticker;
        // The text sticker is added directly to backgroundLayout.
        assertSame(story_EditActivity_RQ.backgroundLayout, text.getParent());
        Bitmap typed = BitmapFactory.decodeFile(new File(editor.getFilesDir(), "Nature_1.png").getPath());
        // The text sticker's clipart is expected to be as wide as the Nature_1.png file in the
        // files folder.
        assertEquals(typed.getWidth(), shown(text.clipartView).getWidth());
    }

    @Test
    public void opacitySeekBarSetsThePhotoAlpha() throws Exception {
        story_EditActivity_RQ editor = open(1);
        click(editor, R.id.rel_opacity);
        ViewGroup opacity = editor.findViewById(R.id.opacity_seekbar_layout);
        assertEquals(View.VISIBLE, opacity.getVisibility());
        // The seek bar is taken by position, the second child of the panel's first child, so it
        // depends on that layout's structure.
        SeekBar bar = (SeekBar) ((ViewGroup) opacity.getChildAt(0)).getChildAt(1);
        assertEquals(100, bar.getProgress());
        bar.setProgress(35);
        // The progress maps to alpha as progress/100; for example, 35 gives 0.35.
        assertEquals(0.35f, story_EditActivity_RQ.mainImageView.getAlpha(), 0.001f);
    }

    @Test
    public void backClosesOpenPanelsThenAsksBeforeDiscarding() throws Exception {
        story_EditActivity_RQ editor = open(1);
        click(editor, R.id.rel_btn_filter);
        click(editor, R.id.rel_opacity);
        // The first back press closes only the opacity panel, leaving the filter panel open.
        editor.onBackPressed();
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.opacity_seekbar_layout).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.bottomtoplayout_RQ).getVisibility());
        editor.onBackPressed();
        assertEquals(View.GONE, editor.findViewById(R.id.bottomtoplayout_RQ).getVisibility());
        // The second back press closes the filter panel without showing any dialog.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs work posted by the dialog click; "No" keeps the editor open.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fourth back press, answered with the positive button, discards the edit and finishes
        // the editor.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void saveWritesTheStoryOverThePhotoThenOpensTheSavedPicture() throws Exception {
        story_EditActivity_RQ editor = open(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the story has faded in
        click(editor, R.id.rel_save_RQ);
        Intent saved = shadowOf(editor).getNextStartedActivity();
        assertEquals(frame_SaveActivity_RQ.class.getName(), saved.getComponent().getClassName());
        File file = new File(saved.getStringExtra("path"));
        // The picture is saved in a folder named after the app, directly under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.app_name)),
                file.getParentFile());
        Bitmap picture = BitmapFactory.decodeFile(file.getPath());
        Bitmap story = BitmapFactory.decodeFile("stubs/content/story/Love/Love_1_f.png");
        int x = picture.getWidth() / 2;
        // The story's pixel at (180, 10), near the top centre of its 360x640 image, should appear
        // at width/2, height/64 of the saved picture, since 10/640 = 1/64.
        assertColorNear(story.getPixel(180, 10), picture.getPixel(x, picture.getHeight() / 64));
        // The centre of the saved picture shows the blue photo underneath.
        assertColorNear(Color.BLUE, picture.getPixel(x, picture.getHeight() / 2));

        // The folder's name taken by a file: nothing can be written, so no saved screen opens.
        file.delete();
        // The file must be deleted first because only an empty folder can be deleted. A plain file
        // then takes the folder's name.
        assertTrue(file.getParentFile().delete() && file.getParentFile().createNewFile());
        click(editor, R.id.rel_save_RQ);
        assertEquals("Error occurred while creating the File", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    /**
     * Passes if both colours are fully transparent, or if their alpha values match and each of
     * red, green and blue differs by less than 12. For example, 0xFF0000FF against 0xFF0A00F5
     * passes, with a difference of 10 in both red and blue. A failure message shows the actual
     * colour in hex.
     */
    private static void assertColorNear(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Color.alpha(expected) == 0 && Color.alpha(actual) == 0
                || Color.alpha(expected) == Color.alpha(actual) && Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }
}

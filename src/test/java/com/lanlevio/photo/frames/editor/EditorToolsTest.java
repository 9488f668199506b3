/*
 * Robolectric tests drive the frame editor through its sticker, border, filter and text tools
 * against a local content server that runs for the whole class. Each test opens the editor on a
 * solid-colour cropped PNG with a frame chosen by intent extras, then waits until the save button
 * is enabled. For the sticker and text screens, the test takes the child intent the editor started
 * for a result, builds that screen, acts on it, and passes its result intent back with
 * receiveResult, the same path a real return takes. The editor's views and bitmaps are reached
 * through static fields of frame_EditActivity_RQ rather than through the instance.
 */
package com.lanlevio.photo.frames.editor;

import static org.junit.Assert.assertEquals;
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
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import b.c.a.ColorPickerView;

/** The frame editor's stickers, borders, filters and text (issue 6, jobs 5 to 8). */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {

    /**
     * Started once for all tests; the unreachable-server test stops it and restarts it in a
     * finally block so the tests after it still find it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    /** The editor as frame_first_CropFragment_RQ opens it: the cropped picture and the chosen frame. */
    private static frame_EditActivity_RQ openEditor() throws Exception {
        // The editor is given a file path rather than a bitmap, so a 600 x 600 solid image is
        // written as PNG into the files dir first.
        Bitmap photo = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 120, 200));
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), frame_EditActivity_RQ.class);
        intent.putExtra("picture", file.getAbsolutePath());
        // The same category and counts the crop screen passes; the editor loads its frame from the
        // content server using these values.
        intent.putExtra("keyCatName", "love");
        intent.putExtra("keyCount", 1);
        intent.putExtra("keyCountAll", 4);
        frame_EditActivity_RQ editor = Robolectric.buildActivity(frame_EditActivity_RQ.class, intent).setup().get();
        AppHost.settle(editor);
        assertTrue(waitFor(() -> frame_EditActivity_RQ.saveButton.isEnabled())); // the frame is in and has faded up
        return editor;
    }

    /** Sticker button, the sticker screen, a tap on a sticker, and its result back in the editor. */
    private static String pickSticker(frame_EditActivity_RQ editor, int cell) throws Exception {
        // The button starts the sticker screen for a result, and getNextStartedActivityForResult
        // removes that intent from the queue, so each call sees only its own launch.
        editor.findViewById(R.id.rel_btn_sticker_RQ).performClick();
        Intent toStickers = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(frame_sticjerActivity_RQ.class.getName(), toStickers.getComponent().getClassName());
        // The screen is built from the editor's own intent, so it gets whatever extras the editor
        // attached.
        frame_sticjerActivity_RQ screen = Robolectric.buildActivity(frame_sticjerActivity_RQ.class, toStickers).setup().get();
        RecyclerView grid = screen.findViewById(R.id.sticker_recycler);
        assertTrue(waitFor(() -> grid.getChildCount() == 4)); // the server's four stickers
        // The cell index picks the sticker; in the first test, cell 0 comes back as circle.png.
        grid.getChildAt(cell).performClick();
        // The result is only read once the screen is finishing, so the loop polls until the click
        // handler has finished it.
        assertTrue(waitFor(screen::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // The original request intent is passed back so the editor matches the result to the
        // sticker request.
        shadowOf(editor).receiveResult(toStickers, Activity.RESULT_OK, result);
        AppHost.settle(editor);
        // The path extra lets callers check which served file was picked.
        return result.getStringExtra("sticker_path");
    }

    /**
     * Returns only the StickerView children, in child order, so get(0) is the earliest sticker
     * added and other canvas children are skipped.
     */
    private static List<StickerView> canvasStickers() {
        List<StickerView> out = new ArrayList<>();
        for (int i = 0; i < frame_EditActivity_RQ.canvasLayout.getChildCount(); i++) {
            if (frame_EditActivity_RQ.canvasLayout.getChildAt(i) instanceof StickerView) {
                out.add((StickerView) frame_EditActivity_RQ.canvasLayout.getChildAt(i));
            }
        }
        return out;
    }

    /** Runs the main looper until the condition holds (20 s at most), as AppHost.settle does. */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each pass advances the main looper by 100 ms of virtual time and sleeps 40 ms of real
        // time, so background loads (network, Glide) can post back. The loop gives up after 20 s,
        // and the final check is returned so the caller asserts on it.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(40);
        }
        return condition.getAsBoolean();
    }

    /**
     * Returns 0 when the position has no bound holder, for example when it is scrolled out of
     * view, so a colour check keeps polling instead of throwing.
     */
    private static int cardColor(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? 0 : ((CardView) holder.itemView).getCardBackgroundColor().getDefaultColor();
    }

    /** Text button, the text screen with the typed text (and a colour, when given), its result back in the editor. */
    private static Bitmap typeText(frame_EditActivity_RQ editor, String text, Integer colorSwatch) throws Exception {
        editor.findViewById(R.id.btn_text).performClick();
        Intent toText = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(frame_TextActivity.class.getName(), toText.getComponent().getClassName());
        frame_TextActivity screen = Robolectric.buildActivity(frame_TextActivity.class, toText).setup().get();
        ((EditText) screen.findViewById(R.id.text_input)).setText(text);
        if (colorSwatch != null) {
            screen.findViewById(R.id.btn_color).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The picker is the first child of the dialog's custom-view container, and swatches
            // are its children, so colorSwatch is a child index.
            ColorPickerView picker = (ColorPickerView) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
            picker.getChildAt(colorSwatch).performClick();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs what the positive button posted before Done is pressed, so the chosen colour is
            // in effect.
            shadowOf(Looper.getMainLooper()).idle();
        }
        screen.findViewById(R.id.btn_done).performClick();
        assertTrue(waitFor(screen::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        shadowOf(editor).receiveResult(toText, Activity.RESULT_OK, result);
        AppHost.settle(editor);
        // Decodes the PNG the text screen wrote, so tests can compare it with what the editor
        // shows.
        return BitmapFactory.decodeFile(result.getStringExtra("text_path"));
    }

    /**
     * Null means no drawable, as after the border is cleared; any other drawable is expected to be
     * a BitmapDrawable.
     */
    private static Bitmap shown(ImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable == null ? null : ((BitmapDrawable) drawable).getBitmap();
    }

    @Test
    public void aStickerFromTheServerLandsOnTheCanvasWithTheOperationBar() throws Exception {
        frame_EditActivity_RQ editor = openEditor();
        String path = pickSticker(editor, 0);
        assertTrue(path.endsWith("/circle.png"));
        // Read straight from the stub content folder, the same file the server sends.
        Bitmap served = BitmapFactory.decodeFile("stubs/content/sticker/circle.png");
        List<StickerView> stickers = canvasStickers();
        assertEquals(1, stickers.size());
        Bitmap onCanvas = shown(stickers.get(0).getImageView());
        assertEquals(served.getWidth(), onCanvas.getWidth());
        // Compares the width and one pixel at (100, 100) rather than the whole image.
        assertEquals(served.getPixel(100, 100), onCanvas.getPixel(100, 100));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.stickerOperationLayout_RQ).getVisibility());
    }

    @Test
    public void theStickerScreenTellsWhenTheServerCannotBeReached() throws Exception {
        // With the server down, the sticker request fails; the finally block brings the server
        // back for later tests.
        ContentServer.stop();
        try {
            frame_sticjerActivity_RQ screen = Robolectric.buildActivity(frame_sticjerActivity_RQ.class).setup().get();
            assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Try again!"));
            // The list stays empty and the screen stays open, leaving the toast as the only
            // response.
            assertEquals(0, ((RecyclerView) screen.findViewById(R.id.sticker_recycler)).getAdapter().getItemCount());
            assertTrue(!screen.isFinishing());
        } finally {
            ContentServer.start();
        }
    }

    @Test
    public void theOperationBarFlipsAndDeletesTheTappedSticker() throws Exception {
        frame_EditActivity_RQ editor = openEditor();
        pickSticker(editor, 0);
        pickSticker(editor, 1);
        StickerView first = canvasStickers().get(0);
        StickerView second = canvasStickers().get(1);
        // The tap selects this sticker; the flip and delete buttons act on the selected sticker
        // only.
        first.performClick();
        editor.findViewById(R.id.flipHorizontal).performClick();
        assertEquals(-1f, first.getImageView().getScaleX(), 0f);
        assertEquals(1f, first.getImageView().getScaleY(), 0f);
        // After vertical then horizontal, scaleX is back to 1 and scaleY is -1, so each flip
        // toggles the sign of one scale.
        editor.findViewById(R.id.flipVertical).performClick();
        editor.findViewById(R.id.flipHorizontal).performClick();
        assertEquals(1f, first.getImageView().getScaleX(), 0f);
        assertEquals(-1f, first.getImageView().getScaleY(), 0f);
        // A product of 1 shows the second sticker's scales were left alone by flips aimed at the
        // first.
        assertEquals(1f, second.getImageView().getScaleX() * second.getImageView().getScaleY(), 0f);
        // Delete removes the selected sticker, leaves the other one in place and hides the bar.
        editor.findViewById(R.id.stickerDelete).performClick();
        assertEquals(1, canvasStickers().size());
        assertSame(second, canvasStickers().get(0));
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.stickerOperationLayout_RQ).getVisibility());
    }

    @Test
    public void aTappedBorderIsAppliedAndNoBorderClearsIt() throws Exception {
        frame_EditActivity_RQ editor = openEditor();
        View panel = editor.findViewById(R.id.borderlayout_RQ);
        View save = editor.findViewById(R.id.rel_save_RQ);
        ImageView border = editor.findViewById(R.id.borderImage);
        RecyclerView list = editor.findViewById(R.id.borderrecycleview_RQ);
        editor.findViewById(R.id.btn_border_View).performClick();
        AppHost.settle(editor);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Save stays disabled while the border panel is open.
        assertTrue(!save.isEnabled());
        String[] assets = editor.getAssets().list("Border");
        // One more item than the asset files: the leading "no border" entry.
        assertEquals(assets.length + 1, list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++) { // "no border", then each asset, through Glide
            ImageView cell = list.getChildAt(i).findViewById(R.id.sticker_img);
            // Thumbnails load asynchronously, so each visible cell is polled until it has a
            // drawable.
            assertTrue(waitFor(() -> cell.getDrawable() != null));
        }

        // Child 2 is asset index 1, because child 0 is the "no border" entry.
        list.getChildAt(2).performClick();
        assertTrue(shown(border).sameAs(frame_EditActivity_RQ.loadAssetBitmap(editor, "Border/" + assets[1])));
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertTrue(save.isEnabled());

        editor.findViewById(R.id.btn_border_View).performClick();
        AppHost.settle(editor);
        // Position 0 clears the border, closes the panel and enables save again.
        list.getChildAt(0).performClick();
        assertNull(shown(border));
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertTrue(save.isEnabled());
    }

    @Test
    public void eachEffectIsSelectedHighlightedAndShown() throws Exception {
        // The selected index is static and survives between tests, so it is reset before the
        // editor reads it.
        frame_AppUtils_RQ.selectedFilterIndex = 0;
        frame_EditActivity_RQ editor = openEditor();
        editor.findViewById(R.id.rel_btn_filter).performClick();
        AppHost.settle(editor);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.bottomtoplayout_RQ).getVisibility());
        RecyclerView list = editor.findViewById(R.id.filter_recycleview);
        assertEquals(editor.effectNames.length, list.getAdapter().getItemCount());
        int black = ContextCompat.getColor(editor, R.color.black);
        int primary = ContextCompat.getColor(editor, R.color.colorPrimary);
        // The selected card is black and the others use colorPrimary; position 0 starts selected.
        assertEquals(black, cardColor(list, 0));
        assertEquals(primary, cardColor(list, 1));
        assertEquals("Gray", ((TextView) list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.txt_effect)).getText());
        // Starts at 1 because 0 is already selected. Going in order means tapped - 1 is always the
        // card that was selected before this tap.
        for (int position = 1; position < editor.effectNames.length; position++) {
            int tapped = position;
            // Scrolling makes the position bind, so its holder exists before it is looked up.
            list.scrollToPosition(tapped);
            assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(tapped) != null));
            ImageView thumb = list.findViewHolderForAdapterPosition(tapped).itemView.findViewById(R.id.recycleImage);
            assertNotNull(editor.effectNames[tapped], thumb.getDrawable());
            thumb.performClick();
            assertEquals(tapped, frame_AppUtils_RQ.selectedFilterIndex);
            // After each filter the main image still shows the very same mainBitmap object.
            assertSame(frame_EditActivity_RQ.mainBitmap, shown(frame_EditActivity_RQ.mainImage));
            assertTrue(waitFor(() -> cardColor(list, tapped) == black && cardColor(list, tapped - 1) == primary));
        }
    }

    @Test
    public void typedTextInAChosenColourLandsAsAnOverlay() throws Exception {
        frame_EditActivity_RQ editor = openEditor();
        Bitmap text = typeText(editor, "Hello", 2); // the picker's third swatch: red
        // A single typed word renders wider than it is tall.
        assertTrue(text.getWidth() > text.getHeight());
        boolean red = false;
        for (int x = 0; x < text.getWidth(); x++) {
            // Anti-aliased glyph edges are not exactly red, so one exact red pixel anywhere in the
            // middle row is enough to pass.
            red |= text.getPixel(x, text.getHeight() / 2) == Color.RED;
        }
        assertTrue(red);
        assertEquals(1, canvasStickers().size());
        // The text overlay is the canvas's only StickerView and becomes currentOverlay.
        assertSame(frame_EditActivity_RQ.currentOverlay, canvasStickers().get(0));
        assertTrue(shown(canvasStickers().get(0).getImageView()).sameAs(text));
    }

    @Test
    public void theTextComesBackAfterTheInterstitialCloses() throws Exception {
        frame_EditActivity_RQ editor = openEditor();
        // With the counter preset to 6, the text round trip resets it to 0, and the typed text
        // must still appear on the canvas.
        editor.getSharedPreferences("sessionData", 0).edit().putInt("stickerAdCount", 6).commit();
        Bitmap text = typeText(editor, "Ad", null);
        assertEquals(0, editor.getSharedPreferences("sessionData", 0).getInt("stickerAdCount", -1));
        assertTrue(shown(canvasStickers().get(0).getImageView()).sameAs(text));
    }
}

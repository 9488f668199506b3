/*
 * Robolectric tests that drive the home screen, the permission-request screen and the crop screen
 * through their intents, checking what each one starts next. homeIntent builds the category
 * extras, and assertCategoryExtras checks that they survive every hand-off, from permission retry
 * to gallery, camera, crop and editor. Started intents are read from each activity shadow's queue,
 * and the other screen's answer is played back with receiveResult. Pictures are real JPEGs written
 * to the cache directory, so decoding and cropping run on actual pixels. Background work is waited
 * for by polling, with the main looper idled as needed.
 */
package com.lanlevio.photo.frames.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.CropImageView;
import com.lanlevio.photo.frames.editor.library.frame_RequestPermissionsActivity_RQ;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    /**
     * The same four permissions are granted by home() and answered by permissionResult, whose
     * results array is sized from this one, so the names and results line up index by index.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.INTERNET};
    private final Application app = RuntimeEnvironment.getApplication();

    /** The intent frameSubActivity (isStory false) or storySubActivity (isStory true) sends. */
    private Intent homeIntent(boolean isStory) {
        // The values "love", 2 and 4 are exactly what assertCategoryExtras expects on every later
        // intent.
        return new Intent(app, frame_HomepageActivity_RQ.class).putExtra("keyCatName", "love")
                .putExtra("keyCount", 2).putExtra("keyCountAll", 4).putExtra("isStory", isStory);
    }

    private frame_HomepageActivity_RQ home(boolean isStory) {
        // Granting the permissions first keeps the home screen open; without them it finishes and
        // hands over to the permission screen, as the first test shows.
        shadowOf(app).grantPermissions(PERMISSIONS);
        return Robolectric.buildActivity(frame_HomepageActivity_RQ.class, homeIntent(isStory)).setup().get();
    }

    /** A picture of the given size (a colour field with a white disc), written as a JPEG. */
    private String picture(int width, int height) throws IOException {
        // The colour field with a centred disc gives the crop real content; for 1200x800 the disc
        // radius is 800 / 3 ≈ 266.7 px.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        new Canvas(bitmap).drawCircle(width / 2f, height / 2f, Math.min(width, height) / 3f, paint);
        // The size is part of the file name, so 1200x800 and 600x900 pictures never overwrite each
        // other within a test.
        File file = new File(app.getCacheDir(), "photo" + width + "x" + height + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Passing null for isStory skips the flag check, for intents where that flag isn't asserted.
     */
    private void assertCategoryExtras(Intent intent, Boolean isStory) {
        assertEquals("love", intent.getStringExtra("keyCatName"));
        assertEquals(2, intent.getIntExtra("keyCount", -1));
        assertEquals(4, intent.getIntExtra("keyCountAll", -1));
        // The default is the opposite of the expected value, so a missing extra fails instead of
        // passing by chance.
        if (isStory != null) assertEquals(isStory, intent.getBooleanExtra("isStory", !isStory));
    }

    /**
     * Builds the data a permission request returns, with every result set to the same grant value.
     */
    private Intent permissionResult(int grant) {
        int[] results = new int[PERMISSIONS.length];
        Arrays.fill(results, grant);
        // These are the platform's extra keys for the permission names and their grant results in
        // a request-permissions result.
        return new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", PERMISSIONS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
    }

    @Test
    public void withoutPermissionsHandsOverAsksAgainOnDenialAndReopensOnceGrantedOrClosesIfDeniedForGood() {
        // No permissions are granted here, so the home screen is expected to finish at once and
        // start the permission screen.
        frame_HomepageActivity_RQ home = Robolectric.buildActivity(frame_HomepageActivity_RQ.class, homeIntent(false)).setup().get();
        assertTrue(home.isFinishing());
        Intent handOver = shadowOf(home).getNextStartedActivity();
        assertEquals(frame_RequestPermissionsActivity_RQ.class.getName(), handOver.getComponent().getClassName());

        Activity asking = Robolectric.buildActivity(frame_RequestPermissionsActivity_RQ.class, handOver).setup().get();
        // All four permissions must be requested together, not one at a time.
        assertEquals(PERMISSIONS.length, shadowOf(asking).getLastRequestedPermission().requestedPermissions.length);
        // Robolectric records the permission request as a started activity, and that intent is
        // what receiveResult answers.
        Intent request = shadowOf(asking).getNextStartedActivity();
        for (String permission : PERMISSIONS) { // a plain denial: the system can show the request again
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        // With the rationale flag true for every permission, a denial counts as retryable, so the
        // screen stays open and asks again.
        shadowOf(asking).receiveResult(request, Activity.RESULT_OK, permissionResult(PackageManager.PERMISSION_DENIED));
        assertFalse(asking.isFinishing());
        Intent again = shadowOf(asking).getNextStartedActivity();
        assertEquals(request.getAction(), again.getAction());
        // Exactly one new request is expected per denial.
        assertNull(shadowOf(asking).getNextStartedActivity());

        shadowOf(app).grantPermissions(PERMISSIONS);
        // Once granted, the permission screen closes and reopens home with the original category
        // extras carried through.
        shadowOf(asking).receiveResult(again, Activity.RESULT_OK, permissionResult(PackageManager.PERMISSION_GRANTED));
        assertTrue(asking.isFinishing());
        Intent reopen = shadowOf(asking).getNextStartedActivity();
        assertEquals(frame_HomepageActivity_RQ.class.getName(), reopen.getComponent().getClassName());
        assertCategoryExtras(reopen, false);
        assertFalse(Robolectric.buildActivity(frame_HomepageActivity_RQ.class, reopen).setup().get().isFinishing());

        // The camera denied for good: the system would deny a new request at once, so the screen closes.
        shadowOf(app).denyPermissions(PERMISSIONS);
        // Only the camera loses its rationale flag, and that alone is enough to make the screen
        // give up: it closes and starts nothing.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // The same hand-over intent is reused, so this screen gets the same extras as the first
        // one.
        Activity refused = Robolectric.buildActivity(frame_RequestPermissionsActivity_RQ.class, handOver).setup().get();
        shadowOf(refused).receiveResult(shadowOf(refused).getNextStartedActivity(), Activity.RESULT_OK,
                permissionResult(PackageManager.PERMISSION_DENIED));
        assertTrue(refused.isFinishing());
        assertNull(shadowOf(refused).getNextStartedActivity());
    }

    @Test
    public void galleryPickOpensCropWithPictureAndExtrasAndNoCursorShowsNoImage() throws Exception {
        frame_HomepageActivity_RQ home = home(true);
        String path = picture(1200, 800);
        // The content resolver shadow answers queries on this URI with a one-row cursor whose DATA
        // column holds the real file path.
        Uri picked = Uri.parse("content://com.example.gallery/photos/7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{path}});
        shadowOf(app.getContentResolver()).setCursor(picked, cursor);

        home.findViewById(R.id.galleryBtn).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals(frame_first_CropFragment_RQ.class.getName(), crop.getComponent().getClassName());
        // The crop screen receives a file path taken from the cursor, not the content URI.
        assertEquals(path, crop.getStringExtra("picture"));
        assertCategoryExtras(crop, true);

        // No cursor is registered for photos/8, so the lookup finds no path: nothing is started
        // and the no_image toast shows.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.gallery/photos/8")));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(app.getString(R.string.no_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraCaptureGoesToANewFileAndOpensCropAndNoCameraSaysSo() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        ActivityController<frame_HomepageActivity_RQ> homeScreen = Robolectric.buildActivity(frame_HomepageActivity_RQ.class, homeIntent(false)).setup();
        frame_HomepageActivity_RQ home = homeScreen.get();
        home.findViewById(R.id.cameraBtn).performClick();
        // No activity resolves ACTION_IMAGE_CAPTURE yet, so the click only shows a toast.
        assertEquals("Unable to open camera", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registering a resolver for the capture action lets the camera check pass on the next
        // click.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        home.findViewById(R.id.cameraBtn).performClick();
        Intent capture = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The output URI comes from the app's file provider, so the camera writes into a file the
        // app owns.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.lanlevio.photo.frames.editor.provider", output.getAuthority());
        // Plays the camera's part by copying a 600x900 JPEG into the output URI.
        try (OutputStream out = app.getContentResolver().openOutputStream(output);
             InputStream in = new FileInputStream(picture(600, 900))) {
            in.transferTo(out);
        }

        // After recreation, the new instance must still know where the camera wrote, because the
        // result below carries no data.
        home = homeScreen.recreate().get(); // the system recreated the screen while the camera was in front
        // The data intent is null, as with cameras that write to EXTRA_OUTPUT, so the path has to
        // come from the screen's own saved state.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = shadowOf(home).getNextStartedActivity();
        File shot = new File(crop.getStringExtra("picture"));
        assertEquals(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), shot.getParentFile());
        // The file name must start with IMG_ and match the URI's last segment, which ties the crop
        // path to the file the camera wrote.
        assertTrue(shot.getName().startsWith("IMG_") && shot.getName().equals(output.getLastPathSegment()));
        assertCategoryExtras(crop, false);
        // Opening crop with that intent proves the captured file decodes and is shown.
        frame_first_CropFragment_RQ screen = Robolectric.buildActivity(frame_first_CropFragment_RQ.class, crop).setup().get();
        assertFalse(screen.isFinishing());
        assertNotNull(((ImageView) screen.findViewById(R.id.cropImageView)).getDrawable());
    }

    @Test
    public void myCreationsOpensSavedDirectlyOrAfterTheAdAndPrivacyOpensTheBrowser() {
        frame_HomepageActivity_RQ home = home(false);
        home.findViewById(R.id.savedBtn).performClick();
        // With no ad count stored, My Creations opens the saved screen straight away.
        assertEquals(frameSavedActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // At a savedAdCount of 6 the click starts nothing at once, and the saved screen only opens
        // after the main looper runs.
        app.getSharedPreferences("sessionData", Context.MODE_PRIVATE).edit().putInt("savedAdCount", 6).commit();
        home.findViewById(R.id.savedBtn).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(frameSavedActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.privacyBtn).performClick();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Only the scheme is checked, so any https privacy page passes.
        assertEquals("https", browser.getData().getScheme());
    }

    private Intent cropIntent(String picture, boolean isStory) {
        Intent intent = new Intent(app, frame_first_CropFragment_RQ.class).putExtra("picture", picture);
        // putExtras copies just the home intent's extras; the component stays the crop screen.
        return intent.putExtras(homeIntent(isStory));
    }

    @Test
    public void anUnreadablePictureShowsNoImageAndCloses() throws Exception {
        File broken = new File(app.getCacheDir(), "broken.jpg");
        // An empty file doesn't decode as an image, which drives the crop screen's failure path.
        new FileOutputStream(broken).close();
        Activity crop = Robolectric.buildActivity(frame_first_CropFragment_RQ.class, cropIntent(broken.getPath(), false)).setup().get();
        assertTrue(crop.isFinishing());
        assertEquals(app.getString(R.string.no_image), ShadowToast.getTextOfLatestToast());
    }

    /** Runs the main looper while the background work goes on, until the screen starts another (10 s at most). */
    private Intent nextStarted(Activity activity) throws InterruptedException {
        Intent next = null;
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void applySavesThePngCropAndOpensTheFrameOrStoryEditor() throws Exception {
        String path = picture(1200, 800);
        for (boolean isStory : new boolean[]{false, true}) {
            Activity crop = Robolectric.buildActivity(frame_first_CropFragment_RQ.class, cropIntent(path, isStory)).setup().get();
            // The 1:1 mode is chosen so the saved crop must come out square, as checked below.
            crop.findViewById(R.id.btn_1_1).performClick();
            File images = app.getDir("Images", Context.MODE_PRIVATE);
            // The count is taken fresh on each pass, so the file from the first pass doesn't
            // affect the second.
            int before = images.list().length;
            crop.findViewById(R.id.crop_apply).performClick();
            for (long end = System.currentTimeMillis() + 10000; images.list().length == before && System.currentTimeMillis() < end; ) {
                Thread.sleep(20); // the crop is written off the main thread, which isn't run meanwhile
            }
            assertEquals(before + 1, images.list().length);
            // nextStarted idles the looper, letting the completion callback start the editor.
            Intent edit = nextStarted(crop);
            assertEquals((isStory ? story_EditActivity_RQ.class : frame_EditActivity_RQ.class).getName(), edit.getComponent().getClassName());
            // The story flag isn't checked here, only the category name and counts.
            assertCategoryExtras(edit, null);
            File saved = new File(edit.getStringExtra("picture"));
            assertEquals(app.getDir("Images", Context.MODE_PRIVATE), saved.getParentFile());
            BitmapFactory.Options png = new BitmapFactory.Options();
            png.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(saved.getPath(), png);
            // The source was a JPEG, so a PNG MIME type shows the crop was re-encoded, not copied.
            assertEquals("image/png", png.outMimeType);
            assertEquals(png.outWidth, png.outHeight);
            assertTrue(crop.isFinishing());
        }
    }

    @Test
    public void eachModeButtonCropsItsRatioAndIsHighlighted() throws Exception {
        int[] ids = {R.id.btn_fit_img, R.id.btn_free, R.id.btn_1_1, R.id.btn_3_4, R.id.btn_4_3, R.id.btn_9_16, R.id.btn_16_9};
        // A {0, 0} ratio means the picture's own ratio, expected for both fit and free mode.
        int[][] ratios = {{0, 0}, {0, 0}, {1, 1}, {3, 4}, {4, 3}, {9, 16}, {16, 9}};
        for (int[] size : new int[][]{{1200, 800}, {600, 900}}) {
            Activity crop = Robolectric.buildActivity(frame_first_CropFragment_RQ.class, cropIntent(picture(size[0], size[1]), false)).setup().get();
            CropImageView view = crop.findViewById(R.id.cropImageView);
            for (int i = 0; i < ids.length; i++) {
                crop.findViewById(ids[i]).performClick();
                Bitmap cropped = view.getCroppedBitmap();
                // For example, 3:4 on 1200x800 expects 3 / 4 = 0.75, while fit on the same picture
                // expects 1200 / 800 = 1.5.
                int rx = ratios[i][0] == 0 ? size[0] : ratios[i][0];
                int ry = ratios[i][1] == 0 ? size[1] : ratios[i][1];
                // The tolerance of 2 / shorter side allows about a pixel of rounding on either
                // edge; for an 800-px side that is 0.0025.
                assertEquals("mode " + i + " on " + size[0] + "x" + size[1], (double) rx / ry,
                        (double) cropped.getWidth() / cropped.getHeight(), 2.0 / Math.min(cropped.getWidth(), cropped.getHeight()));
                // The selected button is marked with the accent colour as an SRC_IN filter; equals
                // compares the filter's colour and mode.
                PorterDuffColorFilter accent = new PorterDuffColorFilter(crop.getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                for (int j = 0; j < ids.length; j++) {
                    // Exactly the clicked button carries the accent filter, and every other one
                    // must not.
                    assertEquals(i == j, accent.equals(((ImageView) crop.findViewById(ids[j])).getColorFilter()));
                }
            }
        }
    }
}

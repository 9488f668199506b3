/*
 * Runs an editor screen that places a user's photo under a frame image and saves the combined
 * picture as a PNG. The photo path and frame category arrive as intent extras. The photo goes
 * through BitmapProcessor into mainImageView, while the frame is fetched with Universal Image
 * Loader into storyImageView, after which fitImage sizes topCard around it. Stickers, text images,
 * a replacement photo and a replacement frame come back through onActivityResult, and GPUImage
 * filters chosen from a horizontal strip are always computed from the unfiltered mainBitmap. Many
 * views and sizes live in static fields that the static helpers read, so onCreate must assign them
 * before any load callback runs.
 */
package com.lanlevio.photo.frames.editor;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.Preference;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.photo.frames.editor.library.ImageTouchListener;
import com.lanlevio.photo.frames.editor.library.frame_AppUtils_RQ;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * onClick handles the filter, photo picker, sticker, crop and save buttons, telling them apart by
 * view id, and onCreate gives every other button its own lambda. The visibility of the panels
 * (bottomTopLayout, stickerOperationLayout, opacityLayout, colorLayout, stickerLayout,
 * fragmentContainer) acts as the screen's state. Back handling, touches and button handlers read
 * that state to decide what to close or whether to act at all.
 */
public class story_EditActivity_RQ extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the finished picture. Image and text stickers are added here as children,
     * hideStickerControls walks those children, and the save button writes this layout's drawing
     * cache to disk.
     */
    public static RelativeLayout backgroundLayout;
    /**
     * Shows the user's photo, filtered or not. The opacity slider sets its alpha, and it receives
     * touches through ImageTouchListener.
     */
    public static ImageView mainImageView;
    /**
     * The unfiltered source photo. Filters are always computed from this bitmap and only the
     * result is shown, so choosing one filter after another never stacks them. It is replaced only
     * when a photo is loaded from the extras or the gallery.
     */
    public static Bitmap mainBitmap;
    public static RelativeLayout bottomLayout;
    public static RelativeLayout fragmentContainer;
    static CardView topCard;
    /**
     * The frame image last loaded into storyImageView. It must be assigned before fitImage runs,
     * because fitImage reads its width and height.
     */
    static Bitmap storyBitmap;
    /**
     * The display density, taken in onCreate. fitImage multiplies its dp margins by it, so it must
     * be set before the first frame finishes loading.
     */
    static float density;
    /**
     * Static so that the static enableSave can reach it. It is disabled at alpha 0.5 while a frame
     * or photo is settling or the crop fragment is open, and enabled at alpha 1.0 otherwise.
     */
    static LinearLayout saveButton;
    /**
     * imageWidth, imageHeight, scaledHeight, scaledWidth and scalePercent are working values
     * shared by fitImage and recalculateScale. scalePercent is a whole-number percentage of the
     * frame's pixel size.
     */
    static int imageWidth;
    static int imageHeight;
    static int scaledHeight;
    static int scaledWidth;
    static int scalePercent;
    /**
     * The most recently added text sticker, which is the only one hideTextControls acts on.
     * addTextView replaces it on every call.
     */
    public static StickerView currentTextSticker;
    /**
     * Order matters. The adapter position indexes this array, frame_AppUtils_RQ.selectedFilterIndex
     * stores that index, and the thumbnail drawable is looked up by each entry's name. Entry 0
     * must stay "originaltemp", because the adapter treats position 0 as the unfiltered image.
     */
    public String[] effectNames = {"originaltemp", "gammatemp", "blurtemp", "graytemp", "exposuretemp", "huetemp", "vignettetemp", "sepiatemp", "monotemp", "sharpentemp", "embosstemp", "lookuptemp", "hazetemp", "sketchtemp", "inverttemp", "jazz", "starry", "youth", "tint", "fresh", "rosee", "sakura", "famous", "sweet", "secret", "rainbow", "warm", "neon", "film", "fancy"};
    /**
     * Shows the frame image. It is dimmed to alpha 0.5 while a frame or photo loads and faded back
     * to 1.0 afterwards.
     */
    public static ImageView storyImageView;
    RecyclerView stickerRecycler;
    /**
     * filterLayoutManager drives filterRecycler and also supplies the visible item range when a
     * filter is tapped. colorLayoutManager drives colorRecycler.
     */
    MyCustomLayoutManager filterLayoutManager;
    MyCustomLayoutManager colorLayoutManager;
    FilterAdapter filterAdapter;
    /**
     * A single GPUImage instance. applyEffect sets its current filter, and
     * getBitmapWithFilterApplied then uses that filter.
     */
    GPUImage gpuImage;
    RecyclerView filterRecycler;
    RecyclerView colorRecycler;
    /**
     * The sticker that the flip and delete buttons act on. It is assigned when a sticker is added
     * and again whenever one is tapped.
     */
    StickerView selectedSticker;
    RelativeLayout mainLayout;
    RelativeLayout imagePickerButton;
    RelativeLayout stickerButton;
    RelativeLayout flipHorizontalButton;
    RelativeLayout flipVerticalButton;
    Bundle extras;
    LinearLayout opacityLayout;
    LinearLayout colorLayout;
    RelativeLayout bottomTopLayout;
    RelativeLayout opacityButton;
    RelativeLayout stickerLayout;
    RelativeLayout stickerOperationLayout;
    RelativeLayout filterButton;
    RelativeLayout cropButton;
    /**
     * Each added image sticker takes this value as its view id and then increments it, so the
     * first sticker gets 1000, the second 1001, and so on.
     */
    int stickerIdCounter = 1000;
    InterstitialAd interstitialAd;
    private AdView adView;
    private FrameLayout adContainer;
    /**
     * categoryName and countAll come from the launching intent and are passed on to the frame and
     * story choosers. categoryName also forms part of the frame file path.
     */
    String categoryName = "";
    int countAll = 0;
    String picturePath;
    /**
     * The frame number within the category, used for the first frame load in onCreate.
     */
    int itemIndex = 0;

    /**
     * Resources.getSystem returns system-wide metrics, so these sizes are in pixels and need no
     * activity, which lets the static fitImage call them.
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Converts the banner container's width from pixels to dp for the adaptive banner size. If the
     * container has not been measured yet, its width reads 0 and the screen width is used instead.
     * For example, 1080 px at density 2.75 gives (int) 392.7 = 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float screenDensity = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / screenDensity);
        return AdSize.getCurrentOrientationBannerAdSize(this, adWidth);
    }

    /**
     * Builds a new AdView on each call and clears the container first, so only one banner is
     * attached at a time. It runs from a post in onCreate, so getAdSize can read the container's
     * laid-out width. When scanEnabled is 0, the request names a test device.
     */
    private void loadBannerAd() {
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.AppBN));
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest;
        if (frame_AppUtils_RQ.scanEnabled == 0) {
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice(getResources().getString(R.string.testAd));
            adRequest = builder.build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        adView.loadAd(adRequest);
    }

    /**
     * Restores the save button to enabled at full alpha. Because saveButton is static, code
     * outside an instance of this activity can call it.
     */
    public static void enableSave() {
        saveButton.setEnabled(true);
        saveButton.setAlpha(1.0f);
    }

    // Sizes the card so the loaded frame fits on the screen.
    public static void fitImage() {
        imageWidth = storyBitmap.getWidth();
        imageHeight = storyBitmap.getHeight();

        // Subtracts 200 dp from the screen height and 20 dp from the screen width. At density 3
        // that removes 600 and 60 pixels.
        int containerHeight = (int) (getScreenHeight() - 200 * density);
        int containerWidth = (int) (getScreenWidth() - 20 * density);
        // Worked example with density 3 on a 1080 x 2400 screen and a 1000 x 1500 bitmap. The
        // container is 1020 x 1800, so scalePercent = 100 * 1800 / 1500 = 120, giving 1200 x 1800.
        // That is too wide, so scalePercent = 100 * 1020 / 1000 = 102, giving 1020 x 1530. Integer
        // division rounds the percent down, so the result never exceeds the container.
        // storyBitmap and density must be set, and the height must be non-zero.
        scalePercent = 100 * containerHeight / imageHeight;
        recalculateScale();
        if (scaledHeight > containerHeight) {
            scalePercent = 100 * containerHeight / imageHeight;
            recalculateScale();
        } else {
            if (scaledWidth > containerWidth) {
                scalePercent = 100 * containerWidth / imageWidth;
                recalculateScale();
            }
        }
        setCardSize(scaledHeight, scaledWidth);
    }

    /**
     * Applies scalePercent to the stored frame size using integer division, so fractions are
     * dropped. For example, 102 percent of 1500 gives 1530.
     */
    public static void recalculateScale() {
        scaledHeight = scalePercent * imageHeight / 100;
        scaledWidth = scalePercent * imageWidth / 100;
    }

    /**
     * The arguments arrive height first, and the constructor receives them in width, height order.
     * The card gets brand-new params that carry only this size.
     */
    public static void setCardSize(int height, int width) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        topCard.setLayoutParams(params);
    }

    private void onStickerSelected(final StickerView stickerItem) {
    }

    /**
     * Closes the sticker list, crop container and filter strip, leaves bottomLayout visible, then
     * binds the flip buttons. The lambdas read selectedSticker at click time, so they act on
     * whichever sticker is selected at that moment.
     */
    private void bindStickerOperations() {
        hideMenusAndResetBottom();
        flipHorizontalButton.setOnClickListener(view -> selectedSticker.flipHorizontal());
        flipVerticalButton.setOnClickListener(view -> selectedSticker.flipVertical());
    }

    /**
     * Request codes: 1 is a gallery photo, 2 is a rendered text image from frame_TextActivity, 3
     * is a sticker image, and 5 is a new frame from either chooser. Save is enabled first for any
     * result. The photo and frame branches then disable it again while the new image settles.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        saveButton.setEnabled(true);
        saveButton.setAlpha(1.0f);

        if (reqCode == 1 && resultCode == RESULT_OK && null != data) {
            // Looks up the picked item's file path through the MediaStore DATA column. Only the
            // first row is read, and the cursor is closed before the file is decoded.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();

                mainBitmap = BitmapProcessor.getInstance(getApplicationContext()).loadBitmap(picturePath);
                mainImageView.setImageBitmap(mainBitmap);
                // Shares the new photo through frame_AppUtils_RQ.photoBitmap, as onCreate does.
                // The bitmap is shown directly, so a new photo appears unfiltered whatever
                // selectedFilterIndex holds.
                frame_AppUtils_RQ.photoBitmap = mainBitmap;

                storyImageView.setAlpha(0.5f);
                saveButton.setEnabled(false);
                saveButton.setAlpha(0.5f);

                // Save stays disabled for 3000 ms. storyImageView then fades from 0.5 to 1.0 over
                // 1000 ms, so it reaches full alpha about 4 s after the pick.
                runOnUiThread(() -> new Handler().postDelayed(() -> {
                    ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(storyImageView, "alpha", 0.5f, 1.0f);
                    fadeAnim.setDuration(1000);
                    fadeAnim.start();
                    saveButton.setEnabled(true);
                    saveButton.setAlpha(1f);

                }, 3000));
            } else {
                // When the resolver returns no cursor, a toast reports that there is no image and
                // the current photo is kept.
                Toast.makeText(this, getString(R.string.no_image), Toast.LENGTH_LONG).show();
            }
        } else if (reqCode == 2 && null != data) {
            // The text screen returns the path of a rendered image, not text. A missing or empty
            // path, or a file that does not decode, adds nothing.
            String textPath = data.getStringExtra("text_path");
            if (textPath != null && textPath.length() != 0) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(textPath);
                    if (bitmap != null) {
                        addTextView(bitmap);
                    }
                } catch (Exception e) {
                    // an unreadable text image is ignored
                }
            }
        } else if (reqCode == 3 && null != data) {
            // Image stickers also come back as a file path. A path that is missing or empty, or
            // that BitmapFactory cannot decode, is skipped.
            String stickerPath = data.getStringExtra("sticker_path");
            if (stickerPath != null && stickerPath.length() != 0) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(stickerPath);
                    if (bitmap != null) {

                        saveButton.setEnabled(true);
                        saveButton.setAlpha(1.0f);
                        Log.e("Hello", "Tap " + stickerPath);
                        final StickerView imageSticker = new StickerView(getApplicationContext(), bitmap);
                        // The sticker becomes a child of backgroundLayout, so it is part of the
                        // saved picture, and backgroundLayout is then raised above its siblings.
                        backgroundLayout.addView(imageSticker);
                        backgroundLayout.bringToFront();

                        imageSticker.setId(stickerIdCounter++);
                        onStickerSelected(imageSticker);

                        // Forces a redraw and a new layout pass so the new child appears at once.
                        backgroundLayout.invalidate();
                        backgroundLayout.requestLayout();
                        backgroundLayout.postInvalidate();

                        selectedSticker = imageSticker;

                        // Swaps the panels: the sticker list hides, the bottom bar shows, and the
                        // operation bar scales in for the new sticker. bindStickerOperations then
                        // binds the flip buttons to it.
                        stickerLayout.setVisibility(View.INVISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);

                        stickerOperationLayout.bringToFront();
                        stickerOperationLayout.setVisibility(View.VISIBLE);
                        stickerOperationLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_up_rq));
                        bindStickerOperations();
                        hideTextControls();
                        // Tapping a sticker hides every sticker's handles, reopens the operation
                        // bar if it was hidden, closes the opacity and colour panels, and makes
                        // this sticker the selected one. The lambda captures imageSticker, so each
                        // sticker selects itself.
                        imageSticker.setOnClickListener((View view) -> {
                            hideStickerControls();
                            stickerOperationLayout.bringToFront();
                            if (stickerOperationLayout.getVisibility() == View.INVISIBLE) {
                                stickerOperationLayout.setVisibility(View.VISIBLE);
                                stickerOperationLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_up_rq));
                            }
                            opacityLayout.removeAllViews();
                            opacityLayout.setVisibility(View.INVISIBLE);
                            colorLayout.setVisibility(View.INVISIBLE);
                            selectedSticker = imageSticker;
                            bindStickerOperations();
                        });

                        imageSticker.setOperationListener(new StickerOperationListener());

                    }
                } catch (Exception e) {
                    // an unreadable sticker image is ignored
                }
            }
        } else if (reqCode == 5 && resultCode == RESULT_OK && null != data) {

            // Uses the same loader setup as onCreate: memory and disk caching, EXIF orientation
            // respected, MD5-named cache files, and a disk cache of 100 * 1024 * 1024 =
            // 104,857,600 bytes.
            final ProgressBar loadingBar = findViewById(R.id.imageSet);
            com.nostra13.universalimageloader.core.DisplayImageOptions.Builder optionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
            optionsBuilder.cacheInMemory(true);
            optionsBuilder.cacheOnDisk(true);
            optionsBuilder.considerExifParams(true);
            com.nostra13.universalimageloader.core.DisplayImageOptions defaultOptions = optionsBuilder.build();
            com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(this);
            config.defaultDisplayImageOptions(defaultOptions);
            config.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator());
            config.diskCacheSize(100 * 1024 * 1024);
            com.nostra13.universalimageloader.core.ImageLoaderConfiguration configRQ = config.build();
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(configRQ);
            // Only keyCount comes back from the chooser. categoryName stays the value from the
            // launching intent, so the new frame path is storeDataSubThumb + categoryName + "/" +
            // categoryName + "_" + selectedIndex + "_f.png".
            int selectedIndex = data.getIntExtra("keyCount", 0);
            Log.e("Hello", frame_AppUtils_RQ.storeDataSubThumb + categoryName + "/" + categoryName + "_" + selectedIndex + "_t.png");
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(frame_AppUtils_RQ.storeDataSubThumb + categoryName + "/" + categoryName + "_" + selectedIndex + "_f.png", storyImageView, defaultOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    loadingBar.setVisibility(View.VISIBLE);
                    storyImageView.setAlpha(0.5f);
                    saveButton.setEnabled(false);
                    saveButton.setAlpha(0.5f);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    // A frame that fails to load closes the whole editor, not just the chooser
                    // result.
                    loadingBar.setVisibility(View.GONE);
                    finish();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    storyImageView.setImageBitmap(loadedImage);
                    loadingBar.setVisibility(View.GONE);
                    storyBitmap = loadedImage;
                    story_EditActivity_RQ.fitImage();
                    mainImageView.setVisibility(View.VISIBLE);
                    runOnUiThread(() -> new Handler().postDelayed(() -> {
                        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(storyImageView, "alpha", 0.5f, 1.0f);
                        fadeAnim.setDuration(1000);
                        fadeAnim.start();
                        saveButton.setEnabled(true);
                        saveButton.setAlpha(1f);

                    }, 3000));
                }
            });
        }
    }

    /**
     * Closes one layer per press. The colour panel closes on its own check. After that, only the
     * first open item among the opacity panel, the operation bar, the filter strip, and the
     * sticker list or crop container is closed. If none is open, the discard dialog appears.
     * super.onBackPressed is never called, so the activity finishes only through that dialog or a
     * failed frame load.
     */
    @Override
    public void onBackPressed() {

        if (colorLayout.getVisibility() == View.VISIBLE) {
            colorLayout.setVisibility(View.INVISIBLE);

            colorLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
            hideStickerControls();
        }

        // Closing the opacity panel also closes the sticker operation bar.
        if (opacityLayout.getVisibility() == View.VISIBLE) {
            opacityLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));

            opacityLayout.setVisibility(View.INVISIBLE);
            stickerOperationLayout.setVisibility(View.INVISIBLE);
            hideStickerControls();
        } else if (stickerOperationLayout.getVisibility() == View.VISIBLE) {
            stickerOperationLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
            stickerOperationLayout.setVisibility(View.INVISIBLE);
            hideStickerControls();
        } else if (bottomTopLayout.getVisibility() == View.VISIBLE) {
            bottomTopLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
            bottomTopLayout.setVisibility(View.GONE);
        } else if (stickerLayout.getVisibility() == View.VISIBLE || fragmentContainer.getVisibility() == View.VISIBLE) {

            saveButton.setEnabled(true);
            saveButton.setAlpha(1.0f);

            stickerLayout.setVisibility(View.GONE);
            fragmentContainer.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            stickerOperationLayout.setVisibility(View.INVISIBLE);

        } else {

            saveButton.setEnabled(true);
            saveButton.setAlpha(1.0f);
            if (fragmentContainer.getVisibility() != View.VISIBLE)
                showDiscardDialog();
        }
    }

    @Override
    @SuppressLint("ResourceType")
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.rel_btn_filter:
                // The filter strip opens only while the crop container is GONE. A new adapter is
                // built each time, so the highlight follows the current
                // frame_AppUtils_RQ.selectedFilterIndex.
                if (fragmentContainer.getVisibility() == View.GONE) {
                    bottomTopLayout.setVisibility(View.VISIBLE);
                    bottomTopLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_up_rq));

                    filterAdapter = new FilterAdapter();
                    filterRecycler.setAdapter(filterAdapter);
                    // MyCustomLayoutManager turns this into an instant jump to one before the
                    // selected item. For example, selectedFilterIndex 5 jumps to position 4.
                    filterRecycler.smoothScrollToPosition(frame_AppUtils_RQ.selectedFilterIndex - 1);
                }
                break;
            case R.id.rel_btn_img_picker_RQ:

                // Closes the open panels first. A filter strip left INVISIBLE by a touch on the
                // main layout is set to GONE so it no longer takes layout space. The gallery opens
                // only while the crop container is GONE.
                hideMenus();
                if (bottomTopLayout.getVisibility() == View.INVISIBLE)
                    bottomTopLayout.setVisibility(View.GONE);

                if (fragmentContainer.getVisibility() == View.GONE)

                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);

                break;
            case R.id.rel_btn_sticker_RQ:

                // Uses request code 3. The chooser returns the picked image's path under
                // "sticker_path".
                startActivityForResult(new Intent(this, frame_sticjerActivity_RQ.class), 3);
                break;
            case R.id.rel_crop_RQ:
                // Save stays disabled while cropping. The sticker and crop branch of onBackPressed
                // enables it again.
                saveButton.setEnabled(false);
                saveButton.setAlpha(0.5f);

                if (bottomTopLayout.getVisibility() == View.INVISIBLE)
                    bottomTopLayout.setVisibility(View.GONE);

                fragmentContainer.setVisibility(View.VISIBLE);

                // An INVISIBLE bottom bar is set to GONE so it takes no space. A VISIBLE bottom
                // bar is left as it is.
                if (bottomLayout.getVisibility() == View.INVISIBLE)
                    bottomLayout.setVisibility(View.GONE);

                // FragmentTransaction.add puts a new CropFragment2 into the container on each
                // press, on top of anything already there.
                CropFragment2 cropFrag = new CropFragment2();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.fragmentcontainer, cropFrag);
                transaction.commit();
                break;

            case R.id.rel_save_RQ:
                // While the sticker list is open, this press only closes it. The picture is
                // written only when the sticker list is not VISIBLE and the crop container is
                // GONE.
                if (colorLayout.getVisibility() == View.VISIBLE) {
                    colorLayout.setVisibility(View.INVISIBLE);

                    colorLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
                }

                if (stickerLayout.getVisibility() == View.VISIBLE) {
                    stickerLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
                    stickerLayout.setVisibility(View.INVISIBLE);
                } else if (fragmentContainer.getVisibility() == View.GONE) {

                    // Every image sticker's handles and the latest text sticker's handles are
                    // hidden first, so they are not drawn into the saved image.
                    stickerOperationLayout.setVisibility(View.INVISIBLE);
                    opacityLayout.setVisibility(View.INVISIBLE);
                    hideStickerControls();
                    hideTextControls();
                    backgroundLayout.invalidate();
                    // The drawing cache is a bitmap of backgroundLayout as currently drawn,
                    // stickers included, and saveBitmap compresses that bitmap.
                    backgroundLayout.setDrawingCacheEnabled(true);
                    backgroundLayout.buildDrawingCache();

                    final File file = saveBitmap(backgroundLayout.getDrawingCache());
                    if (file == null) {
                        Toast.makeText(getApplicationContext(), "Error occurred while creating the File", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Two routes announce the file. MediaScannerConnection scans it as image/png.
                    // On API 19 and later a single-file scan broadcast is also sent, while older
                    // releases get a media-mounted broadcast for the whole external storage root.
                    MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(file);
                        mediaScanIntent.setData(contentUri);
                        sendBroadcast(mediaScanIntent);
                    } else {
                        Uri uri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
                    }
                    // When interstitialAd.isLoaded() is false, the save screen opens right away.
                    // Otherwise the ad is shown, and the listener below also starts
                    // frame_SaveActivity_RQ with the same path.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.save_msg), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(this, frame_SaveActivity_RQ.class);
                        intent.putExtra("path", file.getAbsolutePath());
                        startActivity(intent);
                    }

                    // setAdListener replaces any listener set by showInterstitialAd. From here on,
                    // closing the ad opens the save screen instead of loading another ad.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {

                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.save_msg), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(story_EditActivity_RQ.this, frame_SaveActivity_RQ.class);
                            intent.putExtra("path", file.getAbsolutePath());
                            startActivity(intent);
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }
                    });
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView. Screens with density 2.0 or less
        // get no title and full screen.
        // Denser screens on API 21+ keep the status bar but make it transparent over the gradient
        // background.
        if (getResources().getDisplayMetrics().density <= 2.0) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            Drawable background = getResources().getDrawable(R.drawable.grediant_theme);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
        setContentView(R.layout.story_edit_rq);
        // Stored before any image load starts, because fitImage runs from the frame loader's
        // completion callback and reads it.
        density = getResources().getDisplayMetrics().density;

        // The interstitial starts loading right away, so it may be ready by the first filter tap
        // or save. A scanEnabled of 0 selects the test unit id.
        interstitialAd = new InterstitialAd(this);
        if (frame_AppUtils_RQ.scanEnabled == 0) {
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_test));
        } else {
            interstitialAd.setAdUnitId(getResources().getString(R.string.AppIN));
        }
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // The banner appears only when statusEnabled is 1. Posting to the container defers
        // loadBannerAd until after layout, so getAdSize can read the container's real width.
        if (frame_AppUtils_RQ.statusEnabled == 1) {
            adContainer = findViewById(R.id.ad_view_container);
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    loadBannerAd();
                }
            });
        }
        extras = getIntent().getExtras();
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq);
        backgroundLayout = findViewById(R.id.backgroundlayout2);

        mainLayout = findViewById(R.id.activity_main_RQ);
        bottomLayout = findViewById(R.id.bottomlayout_RQ);
        topCard = findViewById(R.id.topCard);

        storyImageView = findViewById(R.id.photooncake_mainimgeviw);

        mainImageView = findViewById(R.id.mainimgeviw);
        mainImageView.setOnTouchListener(new ImageTouchListener());

        stickerLayout = findViewById(R.id.stickerlayout_RQ);

        filterLayoutManager = new MyCustomLayoutManager(getApplicationContext());
        new MyCustomLayoutManager(getApplicationContext());
        colorLayoutManager = new MyCustomLayoutManager(getApplicationContext());

        stickerRecycler = findViewById(R.id.stickerrecycleview_RQ);
        // Lists stickers three per row.
        stickerRecycler.setLayoutManager(new GridLayoutManager(this, 3));

        stickerOperationLayout = findViewById(R.id.stickerOperationLayout_RQ);
        opacityLayout = findViewById(R.id.opacity_seekbar_layout);
        colorLayout = findViewById(R.id.colorLayout_RQ);

        flipHorizontalButton = findViewById(R.id.flipHorizontal);
        flipVerticalButton = findViewById(R.id.flipVertical);
        // The opacity panel starts empty and hidden. Its content is rebuilt each time the opacity
        // button is pressed.
        opacityLayout.removeAllViews();
        opacityLayout.setVisibility(View.INVISIBLE);
        saveButton = findViewById(R.id.rel_save_RQ);
        saveButton.setOnClickListener(this);
        imagePickerButton = findViewById(R.id.rel_btn_img_picker_RQ);
        stickerButton = findViewById(R.id.rel_btn_sticker_RQ);
        imagePickerButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        bottomTopLayout = findViewById(R.id.bottomtoplayout_RQ);
        filterButton = findViewById(R.id.rel_btn_filter);
        filterButton.setOnClickListener(this);
        filterRecycler = findViewById(R.id.filter_recycleview);
        filterRecycler.setLayoutManager(filterLayoutManager);
        colorRecycler = findViewById(R.id.color_recycleview);
        colorRecycler.setLayoutManager(colorLayoutManager);
        cropButton = findViewById(R.id.rel_crop_RQ);
        cropButton.setOnClickListener(this);
        fragmentContainer = findViewById(R.id.fragmentcontainer);

        gpuImage = new GPUImage(getApplicationContext());

        // Any touch on the main layout closes the open panels and hides handles through
        // MainTouchListener.
        mainLayout.setOnTouchListener(new MainTouchListener());

        Preference pref = new Preference(this);
        RelativeLayout rel_text = findViewById(R.id.btn_text);
        // Hides the latest text's handles and opens the text screen under request code 2.
        rel_text.setOnClickListener((View view) -> {
            hideTextControls();
            Intent addTextIntent = new Intent(this, frame_TextActivity.class);
            startActivityForResult(addTextIntent, 2);
        });
        RelativeLayout frameButton = findViewById(R.id.rel_btn_frames);
        // The frame chooser and the story chooser both use request code 5 and receive the category
        // name and its item count. Their result is therefore handled by the same branch of
        // onActivityResult, which reads keyCount.
        frameButton.setOnClickListener((View v) -> {
            hideTextControls();
            Intent intent = new Intent(this, frameSubNextActivity.class);
            intent.putExtra("keyCatName", categoryName);
            intent.putExtra("keyCountAll", countAll);
            startActivityForResult(intent, 5);
        });

        opacityButton = findViewById(R.id.rel_opacity);
        // Rebuilds the opacity panel from scratch on each press. The old children are removed so
        // panels never pile up, the margins are reset to 0 dp, and a tinted icon and a SeekBar are
        // placed in a centred horizontal row.
        opacityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout.LayoutParams params;
                opacityLayout.removeAllViews();
                opacityLayout.invalidate();
                opacityLayout.bringToFront();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) opacityLayout.getLayoutParams();
                lp.setMargins(frame_AppUtils_RQ.dpToPx(0), 0, frame_AppUtils_RQ.dpToPx(0), 0);
                opacityLayout.setLayoutParams(lp);
                LinearLayout linearLayout = new LinearLayout(story_EditActivity_RQ.this);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                linearLayout.setGravity(Gravity.CENTER);

                ImageView opacityImage = new ImageView(story_EditActivity_RQ.this);
                LinearLayout.LayoutParams opacityImageParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                opacityImage.setImageResource(R.drawable.btn_opacity);
                opacityImage.setColorFilter(ContextCompat.getColor(story_EditActivity_RQ.this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                opacityImage.setLayoutParams(opacityImageParams);
                linearLayout.addView(opacityImage);
                SeekBar sb = new SeekBar(story_EditActivity_RQ.this);
                params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                // The slider starts at the photo's current alpha on a 0 to 100 scale, so an alpha
                // of 0.75 opens it at 75. Moving it changes the same view through
                // OpacitySeekListener.
                float alpha = mainImageView.getAlpha();
                Log.d("stickerOpacity", "op: " + alpha);
                sb.setLayoutParams(params);
                sb.setMax(100);
                sb.getProgressDrawable().setColorFilter(ContextCompat.getColor(story_EditActivity_RQ.this, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
                sb.getThumb().setColorFilter(ContextCompat.getColor(story_EditActivity_RQ.this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                sb.setProgress((int) (alpha * 100));
                sb.setOnSeekBarChangeListener(new OpacitySeekListener());
                linearLayout.addView(sb);
                opacityLayout.addView(linearLayout);
                opacityLayout.setVisibility(View.VISIBLE);
                opacityLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_up_rq));
                opacityLayout.invalidate();
            }
        });
        RelativeLayout backButton = findViewById(R.id.ib_back);
        // Follows the same order as onBackPressed but never changes the save button. Leaving the
        // crop container this way therefore keeps save disabled.
        backButton.setOnClickListener((View view) -> {

            if (colorLayout.getVisibility() == View.VISIBLE) {
                colorLayout.setVisibility(View.INVISIBLE);

                colorLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
                hideStickerControls();
            }

            if (opacityLayout.getVisibility() == View.VISIBLE) {
                opacityLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));

                opacityLayout.setVisibility(View.INVISIBLE);
                stickerOperationLayout.setVisibility(View.INVISIBLE);
                hideStickerControls();
            } else if (stickerOperationLayout.getVisibility() == View.VISIBLE) {
                stickerOperationLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));

                stickerOperationLayout.setVisibility(View.INVISIBLE);
                hideStickerControls();
            } else if (bottomTopLayout.getVisibility() == View.VISIBLE) {
                bottomTopLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
                bottomTopLayout.setVisibility(View.GONE);
            } else if (stickerLayout.getVisibility() == View.VISIBLE || fragmentContainer.getVisibility() == View.VISIBLE) {

                stickerLayout.setVisibility(View.GONE);
                fragmentContainer.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                stickerOperationLayout.setVisibility(View.INVISIBLE);

            } else {
                if (fragmentContainer.getVisibility() != View.VISIBLE)
                    showDiscardDialog();
            }
        });
        RelativeLayout btn_story = findViewById(R.id.rel_btn_story_RQ);
        btn_story.setOnClickListener((View v) -> {
            hideTextControls();
            Intent intent = new Intent(this, storySubNextActivity.class);
            intent.putExtra("keyCatName", categoryName);
            intent.putExtra("keyCountAll", countAll);
            startActivityForResult(intent, 5);
        });
        RelativeLayout closeButton = findViewById(R.id.stickerClose);
        // Closes only the operation bar and hides sticker handles. selectedSticker keeps its
        // value.
        closeButton.setOnClickListener((View view) -> {
            if (stickerOperationLayout.getVisibility() == View.VISIBLE) {
                stickerOperationLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));

                stickerOperationLayout.setVisibility(View.INVISIBLE);
                hideStickerControls();
            }
        });

        RelativeLayout deleteButton = findViewById(R.id.stickerDelete);
        // Acts on whichever sticker was added or tapped most recently.
        deleteButton.setOnClickListener((View view) -> {
            selectedSticker.remove();
        });
        // Reads the photo path, category name, frame index and category size from the launching
        // intent. keyCount and keyCountAll default to 0 when absent.
        if (extras != null) {

            picturePath = extras.getString("picture");
            categoryName = extras.getString("keyCatName");
            itemIndex = extras.getInt("keyCount", 0);
            countAll = extras.getInt("keyCountAll", 0);
            Log.e("Hello", "png temp" + categoryName + " " + picturePath);
            mainBitmap = BitmapProcessor.getInstance(getApplicationContext()).loadBitmap(picturePath);
            mainImageView.setImageBitmap(mainBitmap);
            frame_AppUtils_RQ.photoBitmap = mainBitmap;
        }
        final ProgressBar loadingBar = findViewById(R.id.imageSet);

        // Configures Universal Image Loader before its first use here. onActivityResult builds the
        // same configuration again for request code 5.
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder optionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.considerExifParams(true);
        com.nostra13.universalimageloader.core.DisplayImageOptions defaultOptions = optionsBuilder.build();

        com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(this);
        config.defaultDisplayImageOptions(defaultOptions);
        config.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator());
        config.diskCacheSize(100 * 1024 * 1024);
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration configRQ = config.build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(configRQ);

        Log.e("Hello", frame_AppUtils_RQ.storeDataSubThumb + categoryName + "/" + categoryName + "_" + itemIndex + "_f.png");
        // Worked example: with categoryName "love" and itemIndex 3, this loads storeDataSubThumb +
        // "love/love_3_f.png" into storyImageView.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(frame_AppUtils_RQ.storeDataSubThumb + categoryName + "/" + categoryName + "_" + itemIndex + "_f.png", storyImageView, defaultOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

                // Save stays disabled from the start of the frame load until 3000 ms after it
                // completes.
                loadingBar.setVisibility(View.VISIBLE);
                storyImageView.setAlpha(0.5f);
                saveButton.setEnabled(false);
                saveButton.setAlpha(0.5f);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                // If the first frame cannot load, the editor closes instead of showing the photo
                // without a frame.
                loadingBar.setVisibility(View.GONE);
                finish();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                storyImageView.setImageBitmap(loadedImage);
                loadingBar.setVisibility(View.GONE);
                // Order matters here: storyBitmap must be assigned before fitImage, which sizes
                // topCard from it.
                storyBitmap = loadedImage;
                story_EditActivity_RQ.fitImage();
                mainImageView.setVisibility(View.VISIBLE);
                runOnUiThread(() -> new Handler().postDelayed(() -> {
                    ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(storyImageView, "alpha", 0.5f, 1.0f);
                    fadeAnim.setDuration(1000);
                    fadeAnim.start();
                    saveButton.setEnabled(true);
                    saveButton.setAlpha(1f);

                }, 3000));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("Hello", "Rsume");
        // An interstitial for which isLoaded() is false is replaced by a fresh instance and loaded again,
        // so each return to the editor starts from a new request.
        if (!interstitialAd.isLoaded()) {
            interstitialAd = new InterstitialAd(this);
            if (frame_AppUtils_RQ.scanEnabled == 0) {
                interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_test));
            } else {
                interstitialAd.setAdUnitId(getResources().getString(R.string.AppIN));
            }
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Called from every filter tap before the filter is applied.
     */
    public void showInterstitialAd() {
        // frame_AppUtils_RQ.shouldShowFilterAd gates both showing the ad and attaching the listener;
        // when it returns false neither happens.
        if (frame_AppUtils_RQ.shouldShowFilterAd(this)) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // load the next ad once this one is closed
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
        }
    }

    /**
     * Unlike back handling, this closes every open panel in one call rather than one per press. It
     * hides sticker handles but leaves text handles as they are.
     */
    public void hideMenus() {
        hideStickerControls();
        if (opacityLayout.getVisibility() == View.VISIBLE) {
            stickerOperationLayout.setVisibility(View.INVISIBLE);
            opacityLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));

            opacityLayout.setVisibility(View.INVISIBLE);
        }
        if (colorLayout.getVisibility() == View.VISIBLE) {
            colorLayout.setVisibility(View.INVISIBLE);

            colorLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
        }

        if (stickerOperationLayout.getVisibility() == View.VISIBLE) {
            stickerOperationLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
            stickerOperationLayout.setVisibility(View.INVISIBLE);
        }
        if (bottomTopLayout.getVisibility() == View.VISIBLE) {
            bottomTopLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
            bottomTopLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the sticker list, crop container and filter strip GONE and bottomLayout VISIBLE,
     * whatever their state was before.
     */
    public void hideMenusAndResetBottom() {

        stickerLayout.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.GONE);
        bottomTopLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    public void hideTextControls() {
        // Only the most recently added text, held in currentTextSticker, is affected. currentTextSticker
        // is null until text is added.
        if (currentTextSticker != null)
            currentTextSticker.hideControls();
    }

    /**
     * Walks every child of backgroundLayout and handles only StickerView children. Text
     * stickers are handled by hideTextControls.
     */
    public void hideStickerControls() {
        for (int index = 0; index < backgroundLayout.getChildCount(); index++) {
            if (backgroundLayout.getChildAt(index) instanceof StickerView) {
                ((StickerView) backgroundLayout.getChildAt(index)).hideControls();
            }
        }
    }

    /**
     * Discard closes the activity without saving. No Thanks only dismisses the dialog.
     */
    public void showDiscardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.discard_msg));
        builder.setPositiveButton(R.string.discard_btn, (DialogInterface dialog, int which) -> {
            finish();
        });
        builder.setNegativeButton(R.string.No_Thanks, (DialogInterface dialog, int which) -> {
            dialog.dismiss();
        });
        builder.create().show();
    }

    /**
     * Writes the bitmap as PNG into a folder named after app_name at the root of external storage,
     * creating the folder if needed. The name uses a random int, which may be negative, so a name
     * such as Img-42.png is possible. An existing file with the same name is deleted and replaced.
     */
    private File saveBitmap(Bitmap bitmap) {
        String root = (Environment.getExternalStorageDirectory()).toString();
        String app_name = getResources().getString(R.string.app_name);
        File myDir = new File(root + "/" + app_name);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        Random generator = new Random();
        long n = generator.nextInt();
        String fname = "Img" + n + ".png";
        File file = new File(myDir, fname);
        if (file.exists())
            file.delete();
        // If the write fails, null is returned (after the stack trace of an exception), so the
        // caller announces no picture.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the output. A false
            // return from compress yields null. The try-with-resources block closes the stream on
            // every path.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    /**
     * Only sets the filter on gpuImage. The image view changes when the adapter calls
     * getBitmapWithFilterApplied. The resource is the filter's colour table.
     */
    public void applyEffectResource(int resource) {
        // A new lookup filter and colour-table bitmap are decoded on every call. The new filter
        // replaces whatever gpuImage held before.
        GPUImageLookupFilter lookupFilter = new GPUImageLookupFilter();
        Bitmap lookup = BitmapFactory.decodeResource(getResources(), resource);
        lookupFilter.setBitmap(lookup);
        gpuImage.setFilter(lookupFilter);
    }

    /**
     * Text stickers join backgroundLayout like image stickers but get no id, tap listener or
     * removal listener here. Only the newest one is remembered in currentTextSticker.
     */
    public void addTextView(Bitmap bitmap) {
        final StickerView currentText = new StickerView(getApplicationContext(), bitmap);
        backgroundLayout.addView(currentText);
        backgroundLayout.bringToFront();
        currentTextSticker = currentText;
    }

    public static void setCardSizeUnused() {
    }

    /**
     * Maps an effect name to a GPUImage filter and sets it on gpuImage without producing a bitmap.
     * "originaltemp" and any name not listed change nothing, so the previous filter stays set. The
     * adapter shows mainBitmap directly for position 0.
     */
    public void applyEffect(String effect) {
        switch (effect) {
            case "originaltemp":
                break;
            case "gammatemp":
                // Parameters are fixed in code, not chosen by the user: gamma 2.0, hue 20,
                // exposure 0.5, monochrome intensity 1.0 and sharpness 2.0.
                GPUImageGammaFilter gammaFilter = new GPUImageGammaFilter();
                gammaFilter.setGamma(2.0f);
                gpuImage.setFilter(gammaFilter);
                break;
            case "blurtemp":
                GPUImageGaussianBlurFilter blurFilter = new GPUImageGaussianBlurFilter();
                gpuImage.setFilter(blurFilter);
                break;
            case "graytemp":
                GPUImageGrayscaleFilter grayFilter = new GPUImageGrayscaleFilter();
                gpuImage.setFilter(grayFilter);
                break;
            case "huetemp":
                GPUImageHueFilter hueFilter = new GPUImageHueFilter();
                hueFilter.setHue(20.0f);
                gpuImage.setFilter(hueFilter);

                break;
            case "exposuretemp":
                GPUImageExposureFilter exposureFilter = new GPUImageExposureFilter();
                exposureFilter.setExposure(0.5f);
                gpuImage.setFilter(exposureFilter);
                break;
            case "vignettetemp":
                // The vignette is centred at (0.5, 0.5) in normalised image coordinates and uses
                // black, with a start of 0.3 and an end of 0.75.
                GPUImageVignetteFilter vignetteFilter = new GPUImageVignetteFilter();
                vignetteFilter.setVignetteCenter(new PointF(0.5f, 0.5f));
                vignetteFilter.setVignetteColor(new float[]{0.0f, 0.0f, 0.0f});
                vignetteFilter.setVignetteStart(0.3f);
                vignetteFilter.setVignetteEnd(0.75f);
                gpuImage.setFilter(vignetteFilter);

                break;
            case "sepiatemp":
                GPUImageSepiaToneFilter sepiaFilter = new GPUImageSepiaToneFilter();
                gpuImage.setFilter(sepiaFilter);
                break;
            case "Red":
                GPUImageRGBFilter redFilter = new GPUImageRGBFilter();
                redFilter.setRed(0.5f);
                gpuImage.setFilter(redFilter);
                break;
            case "Green":
                GPUImageRGBFilter greenFilter = new GPUImageRGBFilter();
                greenFilter.setGreen(0.1f);
                gpuImage.setFilter(greenFilter);
                break;
            case "bluetemp":
                GPUImageRGBFilter blueFilter = new GPUImageRGBFilter();
                blueFilter.setBlue(0.5f);
                gpuImage.setFilter(blueFilter);
                break;
            case "monotemp":
                GPUImageMonochromeFilter monoFilter = new GPUImageMonochromeFilter();
                monoFilter.setIntensity(1.0f);
                gpuImage.setFilter(monoFilter);
                break;
            case "sharpentemp":
                GPUImageSharpenFilter sharpnessFilter = new GPUImageSharpenFilter();
                sharpnessFilter.setSharpness(2.0f);
                gpuImage.setFilter(sharpnessFilter);
                break;
            case "embosstemp":
                GPUImageEmbossFilter embossFilter = new GPUImageEmbossFilter();
                gpuImage.setFilter(embossFilter);
                break;

            // Takes the same steps as applyEffectResource, with effect_0 as the colour table.
            case "lookuptemp":
                GPUImageLookupFilter lookupFilter = new GPUImageLookupFilter();
                Bitmap lookup = BitmapFactory.decodeResource(getResources(), R.drawable.effect_0);
                lookupFilter.setBitmap(lookup);
                gpuImage.setFilter(lookupFilter);
                break;

            case "hazetemp":
                GPUImageHazeFilter hazeFilter = new GPUImageHazeFilter();
                gpuImage.setFilter(hazeFilter);
                break;
            case "sketchtemp":
                GPUImageSketchFilter sketchFilter = new GPUImageSketchFilter();
                gpuImage.setFilter(sketchFilter);
                break;
            case "inverttemp":
                GPUImageColorInvertFilter invertFilter = new GPUImageColorInvertFilter();
                gpuImage.setFilter(invertFilter);
                break;

            // From here on, each entry is a colour-table lookup handled by applyEffectResource.
            // jazz through fancy map in order onto effect_1 through effect_15.
            case "jazz":
                applyEffectResource(R.drawable.effect_1);

                break;
            case "starry":
                applyEffectResource(R.drawable.effect_2);
                break;
            case "youth":
                applyEffectResource(R.drawable.effect_3);

                break;
            case "tint":
                applyEffectResource(R.drawable.effect_4);
                break;
            case "fresh":
                applyEffectResource(R.drawable.effect_5);

                break;
            case "rosee":
                applyEffectResource(R.drawable.effect_6);

                break;
            case "sakura":
                applyEffectResource(R.drawable.effect_7);
                break;
            case "famous":
                applyEffectResource(R.drawable.effect_8);
                break;
            case "sweet":
                applyEffectResource(R.drawable.effect_9);
                break;
            case "secret":
                applyEffectResource(R.drawable.effect_10);
                break;
            case "rainbow":
                applyEffectResource(R.drawable.effect_11);
                break;
            case "warm":
                applyEffectResource(R.drawable.effect_12);
                break;
            case "neon":
                applyEffectResource(R.drawable.effect_13);
                break;
            case "film":
                applyEffectResource(R.drawable.effect_14);
                break;
            case "fancy":
                applyEffectResource(R.drawable.effect_15);
                break;
        }
    }

    /**
     * Removing an image sticker closes the opacity panel and the sticker operation bar.
     */
    class StickerOperationListener implements StickerView.OperationListener {
        @Override
        public void onStickerRemoved() {
            opacityLayout.setVisibility(View.INVISIBLE);
            stickerOperationLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces animated scrolling with an instant jump and fixes the orientation to horizontal. As
     * a result, filterRecycler.smoothScrollToPosition lands on its target immediately and the
     * strip always scrolls sideways.
     */
    public class MyCustomLayoutManager extends LinearLayoutManager {

        MyCustomLayoutManager(Context context) {

            super(context);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            recyclerView.scrollToPosition(position);
        }

        @Override
        public void setOrientation(int orientation) {
            // Whatever orientation is passed, super.setOrientation receives HORIZONTAL.
            super.setOrientation(HORIZONTAL);
        }
    }

    /**
     * Shows one item per effectNames entry. A new instance is created each time the filter strip
     * opens.
     */
    public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {
        public FilterAdapter() {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_recycle_effect_img_rq, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // The item that matches frame_AppUtils_RQ.selectedFilterIndex gets a black card and
            // every other item gets colorPrimary. notifyDataSetChanged after a tap rebinds all
            // items, so the highlight moves.
            holder.cardView.setContentPadding(0, 0, 0, 0);
            if (position == frame_AppUtils_RQ.selectedFilterIndex)
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(story_EditActivity_RQ.this, R.color.black));
            else
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(story_EditActivity_RQ.this, R.color.colorPrimary));
            // Thumbnails are looked up by name at run time, so each entry needs a drawable with
            // the same lowercase name. For example, "gammatemp" loads the drawable gammatemp.
            holder.imageView.setImageResource(getResources().getIdentifier("drawable/" + effectNames[position].toLowerCase(), null, getPackageName()));
            // The label drops every "temp", capitalises the first letter and lowercases the rest.
            // "gammatemp" becomes "Gamma" and "rosee" becomes "Rosee".
            String effectName = effectNames[position].replace("temp", "");
            effectName = effectName.substring(0, 1).toUpperCase() + effectName.substring(1).toLowerCase();
            holder.nameView.setText(effectName);
            holder.imageView.setOnClickListener((View v) -> {
                showInterstitialAd();
                // The first and last visible positions give the index range used in the checks below.
                int firstIndex = filterLayoutManager.findFirstVisibleItemPosition();
                int lastIndex = filterLayoutManager.findLastVisibleItemPosition();
                // items away from the first visible ones are handled here, then the common path below runs as well
                if (position != firstIndex && position != ++firstIndex) {
                    // Worked example with positions 3 to 8 visible. Tapping 5 enters the outer
                    // block but not this scroll. Tapping 7 enters both, because --lastIndex makes
                    // the second test 7 == 7, so it scrolls to 8. Tapping 3 or 4 skips the block
                    // entirely. The pre-increment and pre-decrement each widen a test to two
                    // neighbouring positions.
                    if (position == lastIndex || position == --lastIndex) {
                        filterRecycler.smoothScrollToPosition((position + 1));
                    }
                    frame_AppUtils_RQ.selectedFilterIndex = position;
                    applyEffect(effectNames[position]);
                    mainImageView.setImageBitmap(null);
                    if (position != 0) {
                        if (mainBitmap != null)
                            mainImageView.setImageBitmap(mainBitmap);
                    } else if (mainBitmap != null) {
                        mainImageView.setImageBitmap(gpuImage.getBitmapWithFilterApplied(mainBitmap));
                    }
                    notifyDataSetChanged();
                }

                // This common path always runs, and its image wins because it sets the view last.
                // Positions other than 0 show gpuImage's filtered copy of mainBitmap, position 0
                // shows mainBitmap unchanged, and a null mainBitmap leaves the view empty. The
                // strip also jumps to one before the tapped item; for example, tapping 6 jumps to
                // 5.
                if (position != 0) {
                    filterRecycler.smoothScrollToPosition((position - 1));
                }
                // Stored globally, so a new adapter built when the strip reopens highlights the
                // same item.
                frame_AppUtils_RQ.selectedFilterIndex = position;
                applyEffect(effectNames[position]);
                mainImageView.setImageBitmap(null);
                if (position != 0) {
                    if (mainBitmap != null)
                        mainImageView.setImageBitmap(gpuImage.getBitmapWithFilterApplied(mainBitmap));
                } else if (mainBitmap != null) {
                    mainImageView.setImageBitmap(mainBitmap);
                }
                notifyDataSetChanged();
            });

        }

        @Override
        public int getItemCount() {
            return effectNames.length;
        }

        /**
         * Caches the thumbnail, label and card views inflated from frame_recycle_effect_img_rq.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView nameView;
            CardView cardView;

            ViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.recycleImage);
                nameView = itemView.findViewById(R.id.txt_effect);
                cardView = itemView.findViewById(R.id.filter_rel);

            }
        }
    }

    /**
     * Applies the opacity slider to the main image.
     */
    class OpacitySeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Maps progress 0 to 100 onto alpha 0.0 to 1.0; for example, 40 gives 0.4. The float
            // division keeps the fraction.
            mainImageView.setAlpha(progress / 100.0f);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * On any touch of the main layout, closes every open panel and hides the handles of image
     * stickers and the latest text sticker. Unlike hideMenus, it leaves the filter strip INVISIBLE
     * rather than GONE. Returning false leaves the touch unconsumed, so the layout's own touch
     * handling still runs.
     */
    class MainTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            hideStickerControls();
            hideTextControls();
            if (opacityLayout.getVisibility() == View.VISIBLE) {
                stickerOperationLayout.setVisibility(View.INVISIBLE);
                opacityLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));

                opacityLayout.setVisibility(View.INVISIBLE);
            }
            if (colorLayout.getVisibility() == View.VISIBLE) {
                colorLayout.setVisibility(View.INVISIBLE);

                colorLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
            }
            if (stickerOperationLayout.getVisibility() == View.VISIBLE) {

                stickerOperationLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
                stickerOperationLayout.setVisibility(View.INVISIBLE);
            }
            if (bottomTopLayout.getVisibility() == View.VISIBLE) {

                bottomTopLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
                bottomTopLayout.setVisibility(View.INVISIBLE);
            }

            return false;
        }
    }

}

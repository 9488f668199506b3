/*
 * Runs the photo-frame editor. A photo from the launching extras or the gallery (mainBitmap) sits
 * under a frame image loaded by URL, and the user can change the photo, frame, filter, border,
 * stickers, text overlay and photo opacity, then save the composed canvasLayout as a PNG. onCreate
 * reads the extras, wires the buttons to onClick or to lambdas, and starts the frame load;
 * onActivityResult takes results from the gallery (request 1), the text screen (2), the sticker
 * screen (3) and the frame list (5). Views such as saveButton, mainImage and canvasLayout are
 * static, and frame_AppUtils_RQ holds shared values such as photoBitmap and selectedFilterIndex.
 * Save is disabled while content loads or a panel is open, and it is re-enabled when loading
 * settles or the panel closes. A single interstitial ad object is shared, and whichever code set
 * its listener last decides what closing the ad does.
 */
package com.lanlevio.photo.frames.editor;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

public class frame_EditActivity_RQ extends AppCompatActivity implements View.OnClickListener {

    /**
     * The frame drawn over the photo. Its alpha drops to 0.5 while a frame or photo is loading and
     * is animated back to 1 afterwards.
     */
    public static ImageView frameImage;
    /**
     * Holds the photo, the frame and every added sticker or text overlay. At save time its drawing
     * cache is captured, so whatever is drawn inside it then ends up in the file.
     */
    public static RelativeLayout canvasLayout;
    /**
     * Visible while the crop fragment is showing. The image picker, the filter panel and the save
     * path each proceed only when it is GONE.
     */
    public static RelativeLayout fragmentContainer;
    LinearLayout opacityLayout;
    public static RelativeLayout bottomLayout;
    /**
     * The unfiltered photo. Filters are computed from it rather than from what mainImage currently
     * shows, so choosing a second filter replaces the first instead of stacking on it.
     */
    public static Bitmap mainBitmap;

    /**
     * Static, so enableSaveButton and other classes can toggle it. Every place that changes its
     * enabled state also sets alpha 1.0 for enabled or 0.5 for disabled.
     */
    static LinearLayout saveButton;
    private FrameLayout adContainer;
    private AdView adView;
    RelativeLayout opacityButton;

    RecyclerView borderRecycler;
    RecyclerView stickerRecycler;
    RelativeLayout stickerLayout;
    RelativeLayout rootLayout;
    RelativeLayout borderLayout;
    ImageView borderImage;
    public static ImageView mainImage;
    Bundle extras;
    RelativeLayout pickerButton;
    RelativeLayout stickerButton;
    String picturePath;
    /**
     * View id for the next sticker that arrives from the sticker screen. It starts at 1000 and is
     * incremented once per sticker, so the first three stickers get ids 1000, 1001 and 1002.
     */
    int stickerIdCounter = 1000;
    RecyclerView colorRecycler;

    LinearLayout colorLayout;
    RelativeLayout borderButton;
    RecyclerView filterRecycler;
    FilterAdapter filterAdapter;
    MyCustomLayoutManager filterLayoutManager;
    MyCustomLayoutManager colorLayoutManager;
    StickerAdapter borderAdapter;
    RelativeLayout filterLayout;
    /**
     * The sticker that the flip and delete buttons act on. It is set when a sticker is added and
     * again whenever a sticker is tapped.
     */
    StickerView activeSticker;
    RelativeLayout flipHorizontalButton;
    RelativeLayout flipVerticalButton;
    RelativeLayout cropButton;
    RelativeLayout stickerOperationLayout;
    RelativeLayout filterButton;
    /**
     * The most recent text overlay added by addTextOverlay. hideOverlayControls deselects only
     * this one, while deselectStickers walks every StickerView in canvasLayout.
     */
    public static StickerView currentOverlay;
    GPUImage gpuImage;
    InterstitialAd interstitialAd;
    /**
     * These are filled from the launch extras keyCatName, keyCount and keyCountAll. categoryName
     * and itemIndex build the frame URL, and categoryName and totalCount are passed to the frame
     * list screen.
     */
    String categoryName = "";
    int itemIndex = 0;
    int totalCount = 0;

    @Override
    @SuppressLint("ResourceType")
    public void onClick(View view) {
        int resourceId = view.getId();
        // The image picker first closes any open floating panels. It opens the gallery only when
        // the crop container is hidden, so a tap during cropping only closes panels.
        if (resourceId == R.id.rel_btn_img_picker_RQ) {
            hidePanels();
            // A filter panel hidden as INVISIBLE still takes up layout space. Turning it into GONE
            // releases that space before other screens or panels appear.
            if (filterLayout.getVisibility() == View.INVISIBLE) {
                filterLayout.setVisibility(View.GONE);
            }
            if (fragmentContainer.getVisibility() == View.GONE) {
                // The result comes back as request code 1, and onActivityResult resolves the
                // returned content URI to a file path.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
            }
        } else if (resourceId == R.id.rel_crop_RQ) {
            // Save stays disabled while cropping. It comes back through enableSaveButton, through
            // back handling that hides the container, or through any activity result.
            frame_EditActivity_RQ.saveButton.setEnabled(false);
            frame_EditActivity_RQ.saveButton.setAlpha(0.5f);
            if (filterLayout.getVisibility() == View.INVISIBLE) {
                filterLayout.setVisibility(View.GONE);
            }
            fragmentContainer.setVisibility(View.VISIBLE);
            if (bottomLayout.getVisibility() == View.INVISIBLE) {
                bottomLayout.setVisibility(View.GONE);
            }
            // Each tap adds a fresh CropFragment to fragmentContainer. The back handlers only hide
            // the container and do not remove the fragment.
            CropFragment cropFragment = new CropFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragmentcontainer, cropFragment);
            transaction.commit();
        } else if (resourceId == R.id.rel_btn_sticker_RQ) {
            // The sticker screen reports back as request code 3 with a sticker_path extra.
            startActivityForResult(new Intent(this, frame_sticjerActivity_RQ.class), 3);
        } else if (resourceId == R.id.btn_border_View) {
            // Save is disabled while the border list is open. It is re-enabled when a border is
            // applied, when hideBorderPanel runs, or when back closes the panel.
            showBorderPanel();
            frame_EditActivity_RQ.saveButton.setEnabled(false);
            frame_EditActivity_RQ.saveButton.setAlpha(0.5f);
        } else if (resourceId == R.id.rel_btn_filter) {
            // The filter panel opens only when the crop container is GONE, so filtering and
            // cropping never show at the same time.
            if (fragmentContainer.getVisibility() != View.GONE) {
                return;
            }
            filterLayout.setVisibility(View.VISIBLE);
            filterLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_up_rq));
            // A new adapter is created on each open so every card is rebound against the current
            // selectedFilterIndex.
            this.filterAdapter = new FilterAdapter();
            this.filterRecycler.setAdapter(this.filterAdapter);
            this.filterRecycler.smoothScrollToPosition(frame_AppUtils_RQ.selectedFilterIndex - 1);
        } else if (resourceId == R.id.rel_save_RQ) {
            // The colour panel is always closed first. If the border or sticker panel is open,
            // this tap only closes that panel. The canvas is rendered and written only when
            // neither panel was open and the crop container is GONE, so the first tap with a panel
            // open just closes it.
            if (colorLayout.getVisibility() == View.VISIBLE) {
                colorLayout.setVisibility(View.INVISIBLE);
                colorLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
            }
            if (borderLayout.getVisibility() == View.VISIBLE) {
                borderLayout.setVisibility(View.INVISIBLE);
                borderLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
            } else if (stickerLayout.getVisibility() == View.VISIBLE) {
                stickerLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
                stickerLayout.setVisibility(View.INVISIBLE);
            } else if (fragmentContainer.getVisibility() == View.GONE) {
                // Selection state and the sticker and opacity controls are cleared right before
                // the capture, because the drawing cache records canvasLayout exactly as it is
                // currently drawn.
                stickerOperationLayout.setVisibility(View.INVISIBLE);
                opacityLayout.setVisibility(View.INVISIBLE);
                deselectStickers();
                hideOverlayControls();
                canvasLayout.invalidate();
                // buildDrawingCache renders canvasLayout into a bitmap of its current size.
                // getDrawingCache returns that bitmap, and saveBitmapToFile compresses it.
                canvasLayout.setDrawingCacheEnabled(true);
                canvasLayout.buildDrawingCache();
                final File savedFile = saveBitmapToFile(canvasLayout.getDrawingCache());
                // When saveBitmapToFile returns null, only the error toast appears. No scan, ad or
                // save screen follows.
                if (savedFile == null) {
                    Toast.makeText(getApplicationContext(), "Error occurred while creating the File", Toast.LENGTH_LONG).show();
                    return;
                }
                // Registers the new PNG with the media store so that galleries can find it. The
                // broadcast below is a second notification: a per-file scan intent on KitKat and
                // later, and a MEDIA_MOUNTED broadcast for the whole external storage on earlier
                // versions.
                MediaScannerConnection.scanFile(this, new String[]{savedFile.getAbsolutePath()}, new String[]{"image/png"}, null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scanIntent.setData(Uri.fromFile(savedFile));
                    sendBroadcast(scanIntent);
                } else {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }

                // When interstitialAd.isLoaded() is true, this path does not open the save screen
                // itself. The AdListener set just below opens it from onAdClosed(). Otherwise the
                // toast and frame_SaveActivity_RQ start immediately, and the listener is still attached.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.save_msg), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this, frame_SaveActivity_RQ.class);
                    intent.putExtra("path", savedFile.getAbsolutePath());
                    startActivity(intent);

                }

                // This listener replaces the one set by showBorderAd or showFilterAd. After a
                // save, onAdClosed() opens the save screen instead of requesting a new ad.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        Toast.makeText(frame_EditActivity_RQ.this.getApplicationContext(), frame_EditActivity_RQ.this.getResources().getString(R.string.save_msg), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(frame_EditActivity_RQ.this, frame_SaveActivity_RQ.class);
                        intent.putExtra("path", savedFile.getAbsolutePath());
                        frame_EditActivity_RQ.this.startActivity(intent);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }
                });
                // Sets the fade transition for the save screen that may have just started above.
                // On the ad path no activity has started yet when this runs.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
    }

    /**
     * Builds an adaptive banner size for the current orientation. The width in dp is the
     * container's pixel width divided by the screen density. If the container has not been laid
     * out yet (width 0), the screen width is used instead. For example, 1080 px at density 3.0
     * gives a 360 dp banner.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = this.adContainer.getWidth();
        if (widthPixels == 0.0f) {
            widthPixels = outMetrics.widthPixels;
        }
        return AdSize.getCurrentOrientationBannerAdSize(this, (int) (widthPixels / outMetrics.density));
    }

    /**
     * Creates a new AdView on each call and replaces any earlier child of adContainer with it.
     * onCreate calls it through adContainer.post, so it runs after the current layout work and
     * getAdSize can usually read a real container width.
     */
    private void loadBannerAd() {
        this.adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.AppBN));
        this.adContainer.removeAllViews();
        this.adContainer.addView(this.adView);
        AdSize adSize = getAdSize();
        this.adView.setAdSize(adSize);
        AdRequest adRequest;
        // A scanEnabled value of 0 selects the test setup, and the request then names the test
        // device id taken from R.string.testAd.
        if (frame_AppUtils_RQ.scanEnabled == 0) {
            AdRequest.Builder adBuilder = new AdRequest.Builder();
            adBuilder.addTestDevice(getResources().getString(R.string.testAd));
            adRequest = adBuilder.build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        this.adView.loadAd(adRequest);
    }

    /**
     * Static entry point that lets other classes turn save back on, using the same 1.0 alpha as
     * every other enable in this class.
     */
    public static void enableSaveButton() {
        frame_EditActivity_RQ.saveButton.setEnabled(true);
        frame_EditActivity_RQ.saveButton.setAlpha(1.0f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screens with a density of 2.0 or less get a full-screen window with no title. Denser
        // screens on Lollipop or later keep the status bar, make it transparent and draw the
        // gradient window background behind it. requestWindowFeature has to be called before
        // setContentView.
        if (getResources().getDisplayMetrics().density <= 2.0f) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            Drawable background = getResources().getDrawable(R.drawable.grediant_theme);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
        setContentView(R.layout.frame_edit_rq);
        // The interstitial starts loading at creation so that it can be ready by the first save,
        // border or filter action. A scanEnabled value of 0 selects the test ad unit.
        this.interstitialAd = new InterstitialAd(this);
        if (frame_AppUtils_RQ.scanEnabled == 0) {
            this.interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_test));
        } else {
            this.interstitialAd.setAdUnitId(getResources().getString(R.string.AppIN));
        }
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
        // The banner is set up only when statusEnabled is 1. Otherwise adContainer stays null and
        // loadBannerAd is never called.
        if (frame_AppUtils_RQ.statusEnabled == 1) {
            this.adContainer = findViewById(R.id.ad_view_container);
            this.adContainer.post(new Runnable() {
                public void run() {
                    frame_EditActivity_RQ.this.loadBannerAd();
                }
            });
        }
        this.extras = getIntent().getExtras();
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq);
        // Without extras, categoryName stays empty and picturePath stays null. mainBitmap is
        // static, so in that case it keeps whatever value it already had in the process.
        if (this.extras != null) {
            this.picturePath = this.extras.getString("picture");
            this.categoryName = extras.getString("keyCatName");
            this.itemIndex = extras.getInt("keyCount", 0);
            this.totalCount = extras.getInt("keyCountAll", 0);
            Log.e("Hello", "png temp" + this.categoryName + " " + this.picturePath);
            // mainBitmap and frame_AppUtils_RQ.photoBitmap are kept pointing at the same bitmap.
            // The image-picker result updates both the same way.
            mainBitmap = BitmapProcessor.getInstance(getApplicationContext()).loadBitmap(this.picturePath);
            frame_AppUtils_RQ.photoBitmap = mainBitmap;
        }
        canvasLayout = findViewById(R.id.backgroundlayout2);
        rootLayout = findViewById(R.id.activity_main_RQ);
        bottomLayout = findViewById(R.id.bottomlayout_RQ);
        mainImage = findViewById(R.id.mainimgeviw);
        mainImage.setOnTouchListener(new ImageTouchListener());
        stickerLayout = findViewById(R.id.stickerlayout_RQ);
        this.filterLayoutManager = new MyCustomLayoutManager(getApplicationContext());
        new MyCustomLayoutManager(getApplicationContext());
        this.colorLayoutManager = new MyCustomLayoutManager(getApplicationContext());
        this.stickerRecycler = findViewById(R.id.stickerrecycleview_RQ);
        // Stickers are shown in a three-column grid and borders in a two-column grid.
        this.stickerRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        this.borderLayout = findViewById(R.id.borderlayout_RQ);
        this.borderRecycler = findViewById(R.id.borderrecycleview_RQ);
        this.borderRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        this.stickerOperationLayout = findViewById(R.id.stickerOperationLayout_RQ);
        this.opacityLayout = findViewById(R.id.opacity_seekbar_layout);
        this.colorLayout = findViewById(R.id.colorLayout_RQ);
        this.flipHorizontalButton = findViewById(R.id.flipHorizontal);
        this.flipVerticalButton = findViewById(R.id.flipVertical);

        // The opacity button rebuilds the opacity panel on demand, so the panel starts empty and
        // hidden.
        opacityLayout.removeAllViews();
        opacityLayout.setVisibility(View.INVISIBLE);

        saveButton = findViewById(R.id.rel_save_RQ);
        saveButton.setOnClickListener(this);

        this.pickerButton = findViewById(R.id.rel_btn_img_picker_RQ);
        this.stickerButton = findViewById(R.id.rel_btn_sticker_RQ);
        this.pickerButton.setOnClickListener(this);
        this.stickerButton.setOnClickListener(this);

        this.filterLayout = findViewById(R.id.bottomtoplayout_RQ);
        this.filterButton = findViewById(R.id.rel_btn_filter);
        this.filterButton.setOnClickListener(this);
        this.filterRecycler = findViewById(R.id.filter_recycleview);
        this.filterRecycler.setLayoutManager(this.filterLayoutManager);
        this.borderImage = findViewById(R.id.borderImage);
        this.borderButton = findViewById(R.id.btn_border_View);
        this.borderButton.setOnClickListener(this);
        this.colorRecycler = findViewById(R.id.color_recycleview);
        this.colorRecycler.setLayoutManager(this.colorLayoutManager);
        this.cropButton = findViewById(R.id.rel_crop_RQ);
        this.cropButton.setOnClickListener(this);
        fragmentContainer = findViewById(R.id.fragmentcontainer);
        this.gpuImage = new GPUImage(getApplicationContext());
        rootLayout.setOnTouchListener(new RootTouchListener());
        Preference sharedPreference = new Preference(this);
        // Text screen results come back as request code 2 with a text_path extra. Any selected
        // text overlay is deselected first.
        findViewById(R.id.btn_text).setOnClickListener(view -> {
            hideOverlayControls();
            startActivityForResult(new Intent(frame_EditActivity_RQ.this, frame_TextActivity.class), 2);
        });
        // The frame list gets the current category and the total count. It returns the chosen
        // index as keyCount under request code 5.
        findViewById(R.id.rel_btn_frames).setOnClickListener(view -> {
            hideOverlayControls();
            Intent intentFrameList = new Intent(frame_EditActivity_RQ.this, frameSubNextActivity.class);
            intentFrameList.putExtra("keyCatName", categoryName);
            intentFrameList.putExtra("keyCountAll", totalCount);
            startActivityForResult(intentFrameList, 5);
        });
        this.opacityButton = findViewById(R.id.rel_opacity);
        // Each tap rebuilds the opacity panel from scratch as one horizontal row: a tinted icon
        // followed by a seekbar from 0 to 100. The seekbar drives mainImage's alpha, so the frame
        // and stickers are left unchanged.
        this.opacityButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                opacityLayout.removeAllViews();
                opacityLayout.invalidate();
                opacityLayout.bringToFront();

                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) opacityLayout.getLayoutParams();
                relativeParams.setMargins(frame_AppUtils_RQ.dpToPx(0), 0, frame_AppUtils_RQ.dpToPx(0), 0);
                opacityLayout.setLayoutParams(relativeParams);

                LinearLayout linearLayout = new LinearLayout(frame_EditActivity_RQ.this);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                linearLayout.setGravity(Gravity.CENTER);

                // setup the ImageView for the seekbar
                ImageView imageview = new ImageView(frame_EditActivity_RQ.this);
                LinearLayout.LayoutParams imageparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                imageview.setImageResource(R.drawable.btn_opacity);
                imageview.setColorFilter(ContextCompat.getColor(frame_EditActivity_RQ.this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                imageview.setLayoutParams(imageparams);
                linearLayout.addView(imageview);

                // setup the seekbar
                SeekBar seekbar = new SeekBar(frame_EditActivity_RQ.this);
                LinearLayout.LayoutParams seekparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                float originalOpacity = mainImage.getAlpha();
                Log.d("stickerOpacity", "op: " + originalOpacity);
                seekbar.setLayoutParams(seekparams);
                seekbar.setMax(100);
                seekbar.getProgressDrawable().setColorFilter(ContextCompat.getColor(frame_EditActivity_RQ.this, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
                seekbar.getThumb().setColorFilter(ContextCompat.getColor(frame_EditActivity_RQ.this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                // The seekbar starts at the photo's current alpha, so reopening the panel shows
                // the earlier setting. For example, an alpha of 0.5 gives progress 50.
                seekbar.setProgress((int) (originalOpacity * 100));
                seekbar.setOnSeekBarChangeListener(new OpacityListener());
                linearLayout.addView(seekbar);
                opacityLayout.addView(linearLayout);
                opacityLayout.setVisibility(View.VISIBLE);
                opacityLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_up_rq));
                opacityLayout.invalidate();
            }

            // Maps progress linearly to alpha. Progress 0 makes the photo fully transparent, 100
            // makes it opaque, and 35 gives 0.35.
            class OpacityListener implements SeekBar.OnSeekBarChangeListener {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mainImage.setAlpha(progress / 100f);

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            }
        });
        // Follows the same order as onBackPressed: it closes the topmost open panel and asks to
        // discard only when nothing is open. Unlike onBackPressed, it never re-enables save.
        findViewById(R.id.ib_back).setOnClickListener(view -> {
            // The colour panel is checked on its own, outside the chain below. One press can
            // therefore close the colour panel and also one more panel.
            if (colorLayout.getVisibility() == View.VISIBLE) {
                colorLayout.setVisibility(View.INVISIBLE);
                colorLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
                deselectStickers();
            }
            if (borderLayout.getVisibility() == View.VISIBLE) {
                borderLayout.setVisibility(View.INVISIBLE);
                borderLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
            } else if (opacityLayout.getVisibility() == View.VISIBLE) {
                opacityLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
                opacityLayout.setVisibility(View.INVISIBLE);
                stickerOperationLayout.setVisibility(View.INVISIBLE);
                deselectStickers();
            } else if (stickerOperationLayout.getVisibility() == View.VISIBLE) {
                stickerOperationLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
                stickerOperationLayout.setVisibility(View.INVISIBLE);
                deselectStickers();
            } else if (filterLayout.getVisibility() == View.VISIBLE) {
                filterLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
                filterLayout.setVisibility(View.GONE);
            } else if (stickerLayout.getVisibility() == View.VISIBLE || fragmentContainer.getVisibility() == View.VISIBLE) {
                stickerLayout.setVisibility(View.GONE);
                fragmentContainer.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                stickerOperationLayout.setVisibility(View.INVISIBLE);
            } else {
                confirmDiscard();
            }
        });
        // Closes the sticker control bar and deselects every sticker. It does nothing when the bar
        // is already hidden.
        findViewById(R.id.stickerClose).setOnClickListener(view -> {
            if (stickerOperationLayout.getVisibility() == View.VISIBLE) {
                stickerOperationLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
                stickerOperationLayout.setVisibility(View.INVISIBLE);
                deselectStickers();
            }
        });
        // Acts on activeSticker, which is the sticker most recently added or tapped.
        findViewById(R.id.stickerDelete).setOnClickListener(view -> activeSticker.remove());

        // The frame image view. A progress bar is shown over it while the frame downloads.
        frameImage = findViewById(R.id.photooncake_mainimgeviw);
        final ProgressBar progressbar = findViewById(R.id.imageSet);
        // Loaded images are cached in memory and on disk, and EXIF orientation is applied when
        // decoding.
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        options.cacheInMemory(true);
        options.cacheOnDisk(true);
        options.considerExifParams(true);
        DisplayImageOptions defaultOptions = options.build();

        // Initialises the shared ImageLoader with a 100 MB disk cache that uses MD5 file names.
        // The request-code-5 path calls init again, and on an ImageLoader that is already
        // initialised that call keeps the first configuration.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        config.defaultDisplayImageOptions(defaultOptions);
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(100 * 1024 * 1024); // 100 Mb
        ImageLoader.getInstance().init(config.build());
        // The frame URL is frameData + category + "/full/" + category + "_" + index + ".png". For
        // example, category "love" with index 3 gives frameData + "love/full/love_3.png".
        ImageLoader.getInstance().displayImage(frame_AppUtils_RQ.frameData + this.categoryName + "/full/" + this.categoryName + "_" + this.itemIndex + ".png", frameImage, defaultOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // While the frame loads, it is dimmed and save is disabled, so a half-loaded
                // canvas cannot be captured.
                progressbar.setVisibility(View.VISIBLE);

                frame_EditActivity_RQ.frameImage.setAlpha(0.5f);
                frame_EditActivity_RQ.saveButton.setEnabled(false);
                frame_EditActivity_RQ.saveButton.setAlpha(0.5f);
            }


            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                // A frame that fails to load closes the editor, with no message.
                progressbar.setVisibility(View.GONE);
                frame_EditActivity_RQ.this.finish();
            }


            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                // The photo is placed into mainImage only after the frame finishes loading, so the
                // two appear together. The unfiltered mainBitmap is what gets shown here.
                mainImage.setImageBitmap(mainBitmap);
                progressbar.setVisibility(View.GONE);
                mainImage.setVisibility(View.VISIBLE);

                // The frame stays dimmed and save stays disabled for 3000 ms after loading ends.
                // Then a 1000 ms fade takes frameImage from 0.5 to 1. Save is enabled as the fade
                // starts, about 3 s after load, not when the fade finishes.
                frame_EditActivity_RQ.this.runOnUiThread(() -> new Handler().postDelayed(() -> {
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(frameImage, "alpha", 0.5f,
                            1f);

                    objectAnimator.setDuration(1000);
                    objectAnimator.start();
                    frame_EditActivity_RQ.saveButton.setEnabled(true);
                    frame_EditActivity_RQ.saveButton.setAlpha(1f);
                }, 3000));

            }

        });
    }

    private void registerSticker(StickerView sticker) {
    }

    /**
     * Lists the entries in assets/Border and shows them in the two-column grid. With no entries,
     * any adapter set earlier stays attached. An IOException is printed, and the panel still
     * shows.
     */
    public void showBorderPanel() {
        this.borderLayout.setVisibility(View.VISIBLE); // show the panel
        fadeIn(borderLayout); // fade in animation
        try {
            String[] items = getAssets().list("Border");
            if (items.length > 0) {
                this.borderAdapter = new StickerAdapter(this, items);
                this.borderRecycler.setAdapter(this.borderAdapter);
            } else {
                Log.e("Tag", " list Null");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes any applied border and re-enables save while hiding the list.
     */
    public void hideBorderPanel() {
        enableSaveButton();
        this.borderImage.setImageBitmap(null);
        this.borderLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Only runs when shouldShowBorderAd allows it. The listener's onAdClosed() makes a new AdRequest
     * on the same interstitialAd.
     */
    public void showBorderAd() {
        if (frame_AppUtils_RQ.shouldShowBorderAd(this)) {
            // The listener below is installed even when no ad was loaded to show. It therefore
            // also replaces the save listener left by an earlier save.
            if (this.interstitialAd.isLoaded()) {
                this.interstitialAd.show();
            }
            this.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    frame_EditActivity_RQ.this.interstitialAd.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
        }
    }

    /**
     * Works the same way as showBorderAd but is gated by shouldShowFilterAd. Every filter tap
     * calls it before the filter is applied.
     */
    public void showFilterAd() {
        if (frame_AppUtils_RQ.shouldShowFilterAd(this)) {
            if (this.interstitialAd.isLoaded()) {
                this.interstitialAd.show();
            }
            this.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    frame_EditActivity_RQ.this.interstitialAd.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning result re-enables save first, including cancellations. The branches that
        // load new content disable it again until that content settles.
        frame_EditActivity_RQ.saveButton.setEnabled(true);
        frame_EditActivity_RQ.saveButton.setAlpha(1.0f);
        // A picked image is only used when resultCode is RESULT_OK and data is present. A null cursor
        // falls through to the no_image toast.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // The _data column holds the file path of the picked media store row. Only the first
            // row is read.
            String[] projection = new String[]{"_data"};
            Cursor cursor = getContentResolver().query(data.getData(), projection, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                String imagePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                cursor.close();
                Bitmap picked = BitmapProcessor.getInstance(getApplicationContext()).loadScaledBitmap(imagePath);
                // A file that doesn't decode gets the no_image message, and the photo stays.
                if (picked == null) {
                    Toast.makeText(this, getString(R.string.no_image), Toast.LENGTH_LONG).show();
                    return;
                }
                mainBitmap = picked;
                mainImage.setImageBitmap(mainBitmap);
                frame_AppUtils_RQ.photoBitmap = mainBitmap;
                // Repeats the dim-then-fade sequence used after a frame load, this time for the
                // new photo. Save stays off for about 3 s.
                frameImage.setAlpha(0.5f);
                frame_EditActivity_RQ.saveButton.setEnabled(false);
                frame_EditActivity_RQ.saveButton.setAlpha(0.5f);
                runOnUiThread(() -> new Handler().postDelayed(() -> {
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(frameImage, "alpha", 0.5f,
                            1f);

                    objectAnimator.setDuration(1000);
                    objectAnimator.start();
                    frame_EditActivity_RQ.saveButton.setEnabled(true);
                    frame_EditActivity_RQ.saveButton.setAlpha(1f);
                }, 3000));
                return;
            }
            Toast.makeText(this, getString(R.string.no_image), Toast.LENGTH_LONG).show();
        } else if (requestCode == 2 && data != null) {
            String path = data.getStringExtra("text_path");
            if (path != null && path.length() != 0) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    if (bitmap != null) {
                        addTextOverlay(bitmap);
                    }
                } catch (Exception e) {
                }
            }
        } else if (requestCode == 3 && data != null) {
            // Request 3 does not check resultCode either. A non-empty sticker_path that decodes
            // becomes a new sticker.
            String stickerPath = data.getStringExtra("sticker_path");
            if (stickerPath != null && stickerPath.length() != 0) {
                try {
                    Bitmap bmp = BitmapFactory.decodeFile(stickerPath);
                    if (bmp != null) {
                        frame_EditActivity_RQ.saveButton.setEnabled(true);
                        frame_EditActivity_RQ.saveButton.setAlpha(1.0f);
                        Log.e("Hello", "Tap " + stickerPath);
                        // The sticker is added to canvasLayout, which is then brought to the front
                        // of its parent. The new sticker becomes activeSticker and its control bar
                        // slides in.
                        final StickerView stickerView = new StickerView(getApplicationContext(), bmp);
                        canvasLayout.addView(stickerView);
                        canvasLayout.bringToFront();
                        // Each sticker gets a unique id from stickerIdCounter.
                        stickerView.setId(this.stickerIdCounter++);
                        registerSticker(stickerView);
                        canvasLayout.invalidate();
                        canvasLayout.requestLayout();
                        canvasLayout.postInvalidate();
                        this.activeSticker = stickerView;
                        stickerLayout.setVisibility(View.INVISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                        stickerOperationLayout.bringToFront();
                        stickerOperationLayout.setVisibility(View.VISIBLE);
                        stickerOperationLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_up_rq));
                        // setupFlipListeners also calls hideAllPanels, which hides the sticker
                        // list, border, crop and filter panels.
                        setupFlipListeners();
                        hideOverlayControls();
                        // Tapping a sticker makes it the target of flip and delete again. With
                        // several stickers, the controls act on the one tapped last. The tap also
                        // closes the opacity and colour panels.
                        stickerView.setOnClickListener(view -> {
                            deselectStickers();
                            stickerOperationLayout.bringToFront();
                            if (stickerOperationLayout.getVisibility() == View.INVISIBLE) {
                                stickerOperationLayout.setVisibility(View.VISIBLE);
                                stickerOperationLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_up_rq));
                            }
                            opacityLayout.removeAllViews();
                            opacityLayout.setVisibility(View.INVISIBLE);
                            colorLayout.setVisibility(View.INVISIBLE);
                            activeSticker = stickerView;
                            setupFlipListeners();
                        });
                        stickerView.setOperationListener(new StickerOperationListener());
                    }
                } catch (Exception e) {
                }
            }
        } else if (requestCode == 5 && resultCode == RESULT_OK && data != null) {
            final ProgressBar progressbar = findViewById(R.id.imageSet);
            DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
            options.cacheInMemory(true);
            options.cacheOnDisk(true);
            options.considerExifParams(true);
            DisplayImageOptions defaultOptions = options.build();

            ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
            config.defaultDisplayImageOptions(defaultOptions);
            config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
            config.diskCacheSize(100 * 1024 * 1024); // 100 Mb
            ImageLoader.getInstance().init(config.build());

            // keyCount falls back to 0 when the frame list does not return it.
            int keyCount = data.getIntExtra("keyCount", 0);
            ImageLoader.getInstance().displayImage(frame_AppUtils_RQ.frameData + this.categoryName + "/full/" + this.categoryName + "_" + keyCount + ".png", frameImage, defaultOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressbar.setVisibility(View.VISIBLE);

                    frame_EditActivity_RQ.frameImage.setAlpha(0.5f);
                    frame_EditActivity_RQ.saveButton.setEnabled(false);
                    frame_EditActivity_RQ.saveButton.setAlpha(0.5f);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    // As at launch, a failed frame load finishes the editor.
                    progressbar.setVisibility(View.GONE);
                    frame_EditActivity_RQ.this.finish();
                }


                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    mainImage.setImageBitmap(mainBitmap);
                    progressbar.setVisibility(View.GONE);
                    mainImage.setVisibility(View.VISIBLE);
                    frame_EditActivity_RQ.this.runOnUiThread(() -> new Handler().postDelayed(() -> {
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(frameImage, "alpha", 0.5f,
                                1f);

                        objectAnimator.setDuration(1000);
                        objectAnimator.start();
                        frame_EditActivity_RQ.saveButton.setEnabled(true);
                        frame_EditActivity_RQ.saveButton.setAlpha(1f);
                    }, 3000));
                }

            });
        }
    }

    // Closes the topmost open panel; only asks to discard when nothing is open.
    @Override
    public void onBackPressed() {
        // Closing the colour panel does not end the back handling, so the checks below still run
        // on the same press.
        if (colorLayout.getVisibility() == View.VISIBLE) {
            colorLayout.setVisibility(View.INVISIBLE);
            colorLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
            deselectStickers();
        }
        // When the border panel is open, back closes it, re-enables save and stops there.
        if (borderLayout.getVisibility() == View.VISIBLE) {
            borderLayout.setVisibility(View.INVISIBLE);
            borderLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
            frame_EditActivity_RQ.saveButton.setEnabled(true);
            frame_EditActivity_RQ.saveButton.setAlpha(1.0f);
            return;
        }
        if (opacityLayout.getVisibility() == View.VISIBLE) {
            opacityLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
            opacityLayout.setVisibility(View.INVISIBLE);
            stickerOperationLayout.setVisibility(View.INVISIBLE);
            deselectStickers();
        } else if (stickerOperationLayout.getVisibility() == View.VISIBLE) {
            stickerOperationLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
            stickerOperationLayout.setVisibility(View.INVISIBLE);
            deselectStickers();
        } else if (filterLayout.getVisibility() == View.VISIBLE) {
            filterLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
            filterLayout.setVisibility(View.GONE);
        } else {
            // With no other panel open: if neither the sticker list nor the crop container is
            // visible, the discard dialog appears. Otherwise both are hidden and the bottom bar
            // returns. Save is re-enabled on both paths.
            if (stickerLayout.getVisibility() != View.VISIBLE) {
                frame_EditActivity_RQ.saveButton.setEnabled(true);
                frame_EditActivity_RQ.saveButton.setAlpha(1.0f);
                if (fragmentContainer.getVisibility() != View.VISIBLE) {
                    confirmDiscard();
                    return;
                }
            }
            frame_EditActivity_RQ.saveButton.setEnabled(true);
            frame_EditActivity_RQ.saveButton.setAlpha(1.0f);
            stickerLayout.setVisibility(View.GONE);
            fragmentContainer.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            stickerOperationLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The flip buttons read activeSticker at click time, so they always act on the sticker that is
     * active at that moment.
     */
    private void setupFlipListeners() {
        hideAllPanels();
        this.flipHorizontalButton.setOnClickListener(view -> activeSticker.flipHorizontal());
        this.flipVerticalButton.setOnClickListener(view -> activeSticker.flipVertical());
    }

    /**
     * A 400 ms alpha animation from 0 to 1. It changes only how the view is drawn during the
     * animation, not the view's alpha property.
     */
    private void fadeIn(View view) {
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(400L);
        view.startAnimation(fadeIn);
    }

    /**
     * Hides the sticker list and the border, crop and filter panels, and leaves the bottom bar
     * visible.
     */
    public void hideAllPanels() {
        stickerLayout.setVisibility(View.GONE);
        borderLayout.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.GONE);
        filterLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only the latest text overlay is tracked here. Earlier overlays are still children of
     * canvasLayout, so deselectStickers reaches them.
     */
    public void hideOverlayControls() {
        StickerView overlay = currentOverlay;
        if (overlay != null) {
            overlay.deselect();
        }
    }

    /**
     * Walks only the direct children of canvasLayout, which covers both image stickers and text
     * overlays. Nested views are not visited.
     */
    public void deselectStickers() {
        for (int i = 0; i < canvasLayout.getChildCount(); i++) {
            if (canvasLayout.getChildAt(i) instanceof StickerView) {
                ((StickerView) canvasLayout.getChildAt(i)).deselect();
            }
        }
    }

    /**
     * The positive button finishes the editor without saving, and the negative button only closes
     * the dialog.
     */
    public void confirmDiscard() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.discard_msg));
        builder.setPositiveButton(R.string.discard_btn, (dialog, id) -> finish());
        builder.setNegativeButton(R.string.No_Thanks, (dialog, id) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Unlike stickers from request 3, the overlay gets no id, no click listener and no operation
     * listener, so flip and delete never target it.
     */
    public void addTextOverlay(Bitmap bitmap) {
        StickerView overlaySticker = new StickerView(getApplicationContext(), bitmap);
        canvasLayout.addView(overlaySticker);
        canvasLayout.bringToFront();
        currentOverlay = overlaySticker;
    }

    /**
     * The path is relative to the assets root. The method returns null when the asset cannot be
     * opened, and also when decodeStream cannot decode it. The stream is closed by
     * try-with-resources.
     */
    public static Bitmap loadAssetBitmap(Context ctx, String path) {
        Bitmap bitmap = null;
        try (InputStream stream = ctx.getAssets().open(path)) {
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Applies the chosen border asset over the canvas. It may show an ad first, and it re-enables
     * save before hiding the list.
     */
    public void applyBorder(String path) {
        showBorderAd();
        frame_EditActivity_RQ.saveButton.setEnabled(true);
        frame_EditActivity_RQ.saveButton.setAlpha(1.0f);
        borderImage.setImageBitmap(loadAssetBitmap(getApplicationContext(), path));
        borderLayout.setVisibility(View.INVISIBLE); // then hide the panel
    }

    /**
     * The resource bitmap is the filter's second input, its colour table.
     */
    public void applyLookupImage(int resource) {
        GPUImageTwoInputFilter lookup = new GPUImageLookupFilter();
        lookup.setBitmap(BitmapFactory.decodeResource(getResources(), resource));
        gpuImage.setFilter(lookup);
    }

    /**
     * The array order is the adapter order, and an index here is also the value stored in
     * frame_AppUtils_RQ.selectedFilterIndex. Each lowercased name must match a drawable used as its
     * thumbnail. "temp" is stripped for the label, so "gammatemp" shows as "Gamma".
     */
    public String[] effectNames = new String[]{"originaltemp", "gammatemp", "blurtemp", "graytemp", "exposuretemp", "huetemp",
            "vignettetemp", "sepiatemp", "monotemp", "sharpentemp", "embosstemp", "lookuptemp", "hazetemp",
            "sketchtemp", "inverttemp", "jazz", "starry", "youth", "tint", "fresh", "rosee", "sakura", "famous",
            "sweet", "secret", "rainbow", "warm", "neon", "film", "fancy"};

    /**
     * Only sets gpuImage's filter; the caller must then run getBitmapWithFilterApplied on
     * mainBitmap. "originaltemp" and any name without a case leave the previous filter in
     * gpuImage. The adapter shows mainBitmap directly for position 0.
     */
    public void applyEffect(String effectName) {
        switch (effectName) {
            case "gammatemp":
                GPUImageGammaFilter gamma = new GPUImageGammaFilter();
                gamma.setGamma(2.f);
                gpuImage.setFilter(gamma);
                break;
            case "blurtemp":
                GPUImageGaussianBlurFilter blur = new GPUImageGaussianBlurFilter();
                gpuImage.setFilter(blur);
                break;
            case "graytemp":
                GPUImageGrayscaleFilter gray = new GPUImageGrayscaleFilter();
                gpuImage.setFilter(gray);
                break;
            case "exposuretemp":
                GPUImageExposureFilter exposure = new GPUImageExposureFilter();
                exposure.setExposure(0.5f);
                gpuImage.setFilter(exposure);
                break;
            case "huetemp":
                GPUImageHueFilter hue = new GPUImageHueFilter();
                hue.setHue(20f);
                gpuImage.setFilter(hue);
                break;
            case "vignettetemp":
                GPUImageVignetteFilter vignette = new GPUImageVignetteFilter();
                // A black vignette centred on the image that starts at 0.3 and ends at 0.75 of the
                // normalised distance from the centre.
                vignette.setVignetteCenter(new PointF(0.5f, 0.5f));
                vignette.setVignetteColor(new float[]{0.f, 0.f, 0.f});
                vignette.setVignetteStart(0.3f);
                vignette.setVignetteEnd(0.75f);
                gpuImage.setFilter(vignette);
                break;
            case "sepiatemp":
                GPUImageSepiaToneFilter sepia = new GPUImageSepiaToneFilter();
                gpuImage.setFilter(sepia);
                break;
            case "bluetemp":
                GPUImageRGBFilter blue = new GPUImageRGBFilter();
                blue.setBlue(0.5f);
                gpuImage.setFilter(blue);
                break;
            case "Green":
                GPUImageRGBFilter green = new GPUImageRGBFilter();
                green.setGreen(0.1f);
                gpuImage.setFilter(green);
                break;
            case "Red":
                GPUImageRGBFilter red = new GPUImageRGBFilter();
                red.setRed(0.5f);
                gpuImage.setFilter(red);
                break;
            case "monotemp":
                GPUImageMonochromeFilter mono = new GPUImageMonochromeFilter();
                mono.setIntensity(1.0f);
                gpuImage.setFilter(mono);
                break;

            case "sharpentemp":
                GPUImageSharpenFilter sharpen = new GPUImageSharpenFilter();
                sharpen.setSharpness(2.0f);
                gpuImage.setFilter(sharpen);
                break;
            case "embosstemp":
                GPUImageEmbossFilter emboss = new GPUImageEmbossFilter();
                gpuImage.setFilter(emboss);
                break;
            case "lookuptemp":
                GPUImageTwoInputFilter lookup = new GPUImageLookupFilter();
                // "lookuptemp" uses effect_0 as its colour table. The named looks below use
                // effect_1 to effect_15 through applyLookupImage.
                lookup.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.effect_0));
                gpuImage.setFilter(lookup);
                break;
            case "hazetemp":
                GPUImageHazeFilter haze = new GPUImageHazeFilter();
                gpuImage.setFilter(haze);
                break;
            case "sketchtemp":
                GPUImageSketchFilter sketch = new GPUImageSketchFilter();
                gpuImage.setFilter(sketch);
                break;
            case "inverttemp":
                GPUImageColorInvertFilter invert = new GPUImageColorInvertFilter();
                gpuImage.setFilter(invert);
                break;
            case "jazz":
                applyLookupImage(R.drawable.effect_1);
                break;
            case "starry":
                applyLookupImage(R.drawable.effect_2);
                break;
            case "youth":
                applyLookupImage(R.drawable.effect_3);
                break;
            case "tint":
                applyLookupImage(R.drawable.effect_4);
                break;
            case "fresh":
                applyLookupImage(R.drawable.effect_5);
                break;
            case "rosee":
                applyLookupImage(R.drawable.effect_6);
                break;
            case "sakura":
                applyLookupImage(R.drawable.effect_7);
                break;
            case "famous":
                applyLookupImage(R.drawable.effect_8);
                break;
            case "sweet":
                applyLookupImage(R.drawable.effect_9);
                break;
            case "secret":
                applyLookupImage(R.drawable.effect_10);
                break;
            case "rainbow":
                applyLookupImage(R.drawable.effect_11);
                break;
            case "warm":
                applyLookupImage(R.drawable.effect_12);
                break;
            case "neon":
                applyLookupImage(R.drawable.effect_13);
                break;
            case "film":
                applyLookupImage(R.drawable.effect_14);
                break;
            case "fancy":
                applyLookupImage(R.drawable.effect_15);
                break;

        }
    }

    /**
     * The layout manager used by the filter and colour lists. Smooth-scroll requests jump straight
     * to the position instead of animating.
     */
    public class MyCustomLayoutManager extends LinearLayoutManager {
        /**
         * The LinearLayoutManager(Context) constructor sets a vertical orientation through
         * setOrientation. The override below turns that into HORIZONTAL, so every list built with
         * this manager scrolls sideways.
         */
        MyCustomLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // Skips the animation. RecyclerView.scrollToPosition only moves far enough to make the
            // position visible, so the target card may end up at either edge.
            recyclerView.scrollToPosition(position);
        }

        // Always horizontal, whatever orientation is asked for.
        @Override
        public void setOrientation(int orientation) {
            super.setOrientation(HORIZONTAL);

        }
    }

    /**
     * Set on the root layout in onCreate, so a touch outside the panels closes the floating panels
     * and clears every selection.
     */
    class RootTouchListener implements View.OnTouchListener {
        RootTouchListener() {
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            deselectStickers();
            hideOverlayControls();
            if (frame_EditActivity_RQ.this.opacityLayout.getVisibility() == View.VISIBLE) {
                frame_EditActivity_RQ.this.stickerOperationLayout.setVisibility(View.INVISIBLE);
                frame_EditActivity_RQ.this.opacityLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
                frame_EditActivity_RQ.this.opacityLayout.setVisibility(View.INVISIBLE);
            }
            if (frame_EditActivity_RQ.this.colorLayout.getVisibility() == View.VISIBLE) {
                frame_EditActivity_RQ.this.colorLayout.setVisibility(View.INVISIBLE);
                frame_EditActivity_RQ.this.colorLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
            }
            if (frame_EditActivity_RQ.this.stickerOperationLayout.getVisibility() == View.VISIBLE) {
                frame_EditActivity_RQ.this.stickerOperationLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
                frame_EditActivity_RQ.this.stickerOperationLayout.setVisibility(View.INVISIBLE);
            }
            if (frame_EditActivity_RQ.this.filterLayout.getVisibility() == View.VISIBLE) {
                frame_EditActivity_RQ.this.filterLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
                // This sets filterLayout to INVISIBLE, and the picker and crop handlers later turn
                // that into GONE.
                frame_EditActivity_RQ.this.filterLayout.setVisibility(View.INVISIBLE);
            }
            // Returning false leaves the event unconsumed, so the root view's own touch handling
            // still runs.
            return false;
        }
    }

    /**
     * Attached to each sticker from request 3. When that sticker reports removal, the opacity and
     * sticker control bars are hidden.
     */
    class StickerOperationListener implements StickerView.OperationListener {
        StickerOperationListener() {
        }

        @Override
        public void onStickerRemoved() {
            frame_EditActivity_RQ.this.opacityLayout.setVisibility(View.INVISIBLE);
            frame_EditActivity_RQ.this.stickerOperationLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When interstitialAd.isLoaded() is false, a new interstitialAd replaces it. Its unit is chosen by
     * scanEnabled, the same way as in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("Hello", "Rsume");
        // The first resume comes right after onCreate's load call. If that load has not finished,
        // a second InterstitialAd replaces the first, and any listener set on the old object does
        // not carry over.
        if (!this.interstitialAd.isLoaded()) {
            this.interstitialAd = new InterstitialAd(this);

            if (frame_AppUtils_RQ.scanEnabled == 0) {
                this.interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_test));
            } else {
                this.interstitialAd.setAdUnitId(getResources().getString(R.string.AppIN));
            }
            this.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * The same panels are closed as on a root touch, except that filterLayout becomes GONE
     * rather than INVISIBLE.
     */
    public void hidePanels() {
        deselectStickers();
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
        if (filterLayout.getVisibility() == View.VISIBLE) {
            filterLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
            filterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binds one card per entry in effectNames and highlights the card at selectedFilterIndex.
     * notifyDataSetChanged after each tap rebinds every card, so only the new selection stays
     * highlighted.
     */
    public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

        public FilterAdapter() {
        }


        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {

            holder.cardView.setContentPadding(0, 0, 0, 0);
            // The card whose position equals selectedFilterIndex gets the black background. The rest use
            // colorPrimary.
            if (position == frame_AppUtils_RQ.selectedFilterIndex) {
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(frame_EditActivity_RQ.this, R.color.black));
            } else {
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(frame_EditActivity_RQ.this, R.color.colorPrimary));
            }
            // The thumbnail is looked up by name at bind time. getIdentifier returns 0 when no
            // drawable has that name.
            holder.imageView.setImageResource(frame_EditActivity_RQ.this.getResources().getIdentifier("drawable/" + frame_EditActivity_RQ.this.effectNames[position].toLowerCase(), null, getPackageName()));
            String label = frame_EditActivity_RQ.this.effectNames[position].replace("temp", "");
            // The label has "temp" removed and is then capitalised. For example, "rosee" becomes
            // "Rosee" and "originaltemp" becomes "Original".
            holder.textView.setText(label.substring(0, 1).toUpperCase() + label.substring(1).toLowerCase());
            // For a position other than firstPosition or firstPosition + 1, the inner block runs
            // first, and then the steps after it run as well. The second pass decides what
            // mainImage shows: position 0 shows mainBitmap unfiltered, and any other position
            // shows gpuImage.getBitmapWithFilterApplied(mainBitmap).
            holder.imageView.setOnClickListener(view -> {
                showFilterAd();
                // The visible range is read at tap time. When the tapped card is one of the last
                // two visible, the list moves so that the next card shows.
                int firstPosition = filterLayoutManager.findFirstVisibleItemPosition();
                int lastPosition = filterLayoutManager.findLastVisibleItemPosition();
                if (position != firstPosition && position != firstPosition + 1) {
                    if (position == lastPosition || position == lastPosition - 1) {
                        filterRecycler.smoothScrollToPosition(position + 1);
                    }
                    frame_AppUtils_RQ.selectedFilterIndex = position;
                    applyEffect(effectNames[position]);
                    mainImage.setImageBitmap(null);
                    if (position != 0) {
                        if (mainBitmap != null) {
                            mainImage.setImageBitmap(mainBitmap);
                        }
                    } else if (mainBitmap != null) {
                        mainImage.setImageBitmap(gpuImage.getBitmapWithFilterApplied(mainBitmap));
                    }
                    notifyDataSetChanged();
                }
                // Any card except the first also requests position - 1. With the instant-scroll
                // manager, that only makes the card before it visible.
                if (position != 0) {
                    filterRecycler.smoothScrollToPosition(position - 1);
                }
                frame_AppUtils_RQ.selectedFilterIndex = position;
                applyEffect(effectNames[position]);
                mainImage.setImageBitmap(null);
                if (position != 0) {
                    if (mainBitmap != null) {
                        mainImage.setImageBitmap(gpuImage.getBitmapWithFilterApplied(mainBitmap));
                    }
                } else if (mainBitmap != null) {
                    mainImage.setImageBitmap(mainBitmap);
                }
                notifyDataSetChanged();
            });
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_recycle_effect_img_rq, parent, false));
        }

        /**
         * The count comes straight from effectNames, so adding a name adds a card. A new card also
         * needs a matching thumbnail drawable and a case in applyEffect.
         */
        @Override
        public int getItemCount() {
            return frame_EditActivity_RQ.this.effectNames.length;
        }

        class FilterViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            CardView cardView;
            TextView textView;

            FilterViewHolder(View itemView) {
                super(itemView);
                this.imageView = itemView.findViewById(R.id.recycleImage);
                this.textView = itemView.findViewById(R.id.txt_effect);
                this.cardView = itemView.findViewById(R.id.filter_rel);
            }
        }
    }

    /**
     * Files go in a folder named after app_name under external storage, created if absent. The
     * name is "Img" plus a random int, which can be negative, such as "Img-42.png". A failed write
     * returns null.
     */
    private File saveBitmapToFile(Bitmap bitmap) {
        String file_path = String.valueOf(Environment.getExternalStorageDirectory());
        String app_name = getResources().getString(R.string.app_name);
        File dir = new File(file_path + "/" + app_name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "Img" + new Random().nextInt() + ".png");
        // A name collision deletes the existing file, so the new image overwrites it.
        if (file.exists()) {
            file.delete();
        }
        try (OutputStream fout = new FileOutputStream(file)) {
            // PNG, as the name and the scan say; the quality is ignored for it.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout)) {
                return null;
            }
            fout.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }
}

/*
 * Shows the picture named by the "path" intent extra on a canvas scaled to fit the screen, lets
 * the user tap through a horizontal strip of GPUImage filters, and saves the canvas as a PNG on
 * external storage. onCreate decodes the file into the static originalBitmap, sizes canvasLayout
 * with fitImageToScreen and wires the filter and save buttons to onClick. A tap in FilterAdapter
 * passes a name from filterNames to applyFilter, which only sets the filter on gpuImage; the
 * filtered copy of originalBitmap then replaces the shown image. Saving captures the canvas's
 * drawing cache, writes it with saveBitmap and asks the media scanner to index it. Banner and
 * interstitial ads load only when frame_AppUtils_RQ.statusEnabled is 1.
 */
package com.lanlevio.photo.frames.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

public class frame_MoreEditActivity_RQ extends AppCompatActivity implements View.OnClickListener {

    /**
     * Screen density, copied in onCreate before fitImageToScreen reads it to turn the 120 dp and
     * 20 dp margins into pixels.
     */
    static float density;
    /**
     * Pixel size of originalBitmap, filled by fitImageToScreen and read by computeScaledSize.
     */
    static int imageHeight;
    static int imageWidth;
    /**
     * Static so the static sizing methods can reach these views; they hold the views of the most
     * recently created instance and are null until onCreate sets them.
     */
    public static RelativeLayout canvasLayout;
    public static RelativeLayout filterContainer;
    /**
     * Whole-number percentage that computeScaledSize applies to both sides, so the aspect ratio
     * holds apart from integer truncation.
     */
    static int scalePercent;
    public static ImageView mainImageView;
    /**
     * The unfiltered decoded image; every filter is applied to this bitmap, so choosing a second
     * filter never stacks it on the first.
     */
    public static Bitmap originalBitmap;
    static int scaledHeight;
    static int scaledWidth;
    String imagePath;
    RecyclerView filterRecycler;
    FilterAdapter filterAdapter;
    MyCustomLayoutManager layoutManager;
    GPUImage gpuImage;
    RelativeLayout mainLayout;
    RelativeLayout filterPanel;
    RelativeLayout filterButton;
    RelativeLayout saveButton;
    /**
     * The order sets both the strip's item order and the index stored in selectedFilterIndex;
     * index 0 shows the unfiltered image. Each name is also used as the thumbnail's drawable name,
     * and, with "temp" removed, as its label.
     */
    public String[] filterNames = {"originaltemp", "gammatemp", "blurtemp", "graytemp", "exposuretemp", "huetemp", "vignettetemp", "sepiatemp", "monotemp", "sharpentemp", "embosstemp", "lookuptemp", "hazetemp", "sketchtemp", "inverttemp", "jazz", "starry", "youth", "tint", "fresh", "rosee", "sakura", "famous", "sweet", "secret", "rainbow", "warm", "neon", "film", "fancy"};
    Bundle extras;
    InterstitialAd interstitialAd;
    private AdView adView;
    private FrameLayout adContainer;

    /**
     * Reads the system display metrics, so the size is the whole display as reported by
     * Resources.getSystem, not the area of this window.
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Replaces the canvas's layout params outright, so margins or rules set on it in the layout
     * file are dropped.
     */
    public static void setCanvasSize(int newHeight, int newWidth) {

        canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(newWidth, newHeight));
    }

    // Scales the canvas so the bitmap fits the screen minus the toolbar area and side margins.
    public static void fitImageToScreen() {
        imageWidth = originalBitmap.getWidth();
        imageHeight = originalBitmap.getHeight();

        // Example: a 1080x1920 screen at density 2 leaves 1920 - 240 = 1680 px of height and 1080
        // - 40 = 1040 px of width.
        int canvasHeight = (int) (getScreenHeight() - frame_MoreEditActivity_RQ.density * 120.0f);
        int canvasWidth = (int) (getScreenWidth() - frame_MoreEditActivity_RQ.density * 20.0f);

        // Height is fitted first; the percentage is truncated, so the scaled height can come out
        // slightly below canvasHeight.
        scalePercent = (canvasHeight * 100) / imageHeight;
        computeScaledSize();

        // If the fitted width overflows, the width is fitted instead. For example, a 4000x3000
        // bitmap fitted to 1680 px of height gives 56%, which is 2240 px wide. That exceeds 1040,
        // so it becomes 26%, giving a 1040x780 canvas.
        if (scaledHeight > canvasHeight) {
            scalePercent = (canvasHeight * 100) / imageHeight;
            computeScaledSize();
        } else if (scaledWidth > canvasWidth) {
            scalePercent = (canvasWidth * 100) / imageWidth;
            computeScaledSize();
        }
        // setCanvasSize takes height first.
        setCanvasSize(scaledHeight, scaledWidth);
    }

    /**
     * Integer arithmetic truncates each side: 3000 at 26% gives 780, and 4001 at 26% gives 104026
     * / 100 = 1040.
     */
    public static void computeScaledSize() {
        scaledHeight = (imageHeight * scalePercent) / 100;
        scaledWidth = (imageWidth * scalePercent) / 100;
    }

    /**
     * The adaptive banner size takes its width in dp, so the container's pixel width is divided by
     * the display density.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        // A width of zero means the container has not been laid out yet, so the full display width
        // is used instead. Example: 1080 px at density 2.625 gives 411 dp.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationBannerAdSize(this, adWidth);
    }


    /**
     * Builds a fresh AdView on each call and replaces whatever the container held. It needs
     * adContainer, which onCreate sets only when ads are enabled.
     */
    private void loadAdBanner() {
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.AppBN));
        adContainer.removeAllViews();
        adContainer.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequests;
        // When scanEnabled is 0 the request also registers the test device id from resources.
        if (frame_AppUtils_RQ.scanEnabled == 0) {
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice(getResources().getString(R.string.testAd));
            adRequests = builder.build();
        } else {
            adRequests = new AdRequest.Builder().build();
        }
        adView.loadAd(adRequests);
    }

    /**
     * A name that matches no branch, including "originaltemp", leaves gpuImage with the filter it
     * already had. The filter is only stored here; the bitmap is produced later by
     * getBitmapWithFilterApplied. Each call builds a new filter object.
     */
    public void applyFilter(String filterName) {
        if (filterName.equals("gammatemp")) {
            GPUImageGammaFilter gammatemp = new GPUImageGammaFilter();
            gammatemp.setGamma(2.0f);
            this.gpuImage.setFilter(gammatemp);
        } else if (filterName.equals("blurtemp")) {
            GPUImageGaussianBlurFilter blurtemp = new GPUImageGaussianBlurFilter();
            this.gpuImage.setFilter(blurtemp);
        } else if (filterName.equals("graytemp")) {
            GPUImageGrayscaleFilter graytemp = new GPUImageGrayscaleFilter();
            this.gpuImage.setFilter(graytemp);
        } else if (filterName.equals("exposuretemp")) {
            GPUImageExposureFilter exposuretemp = new GPUImageExposureFilter();
            exposuretemp.setExposure(0.5f);
            this.gpuImage.setFilter(exposuretemp);
        } else if (filterName.equals("huetemp")) {
            GPUImageHueFilter huetemp = new GPUImageHueFilter();
            huetemp.setHue(20.0f);
            this.gpuImage.setFilter(huetemp);
        } else if (filterName.equals("vignettetemp")) {
            GPUImageVignetteFilter vignettetemp = new GPUImageVignetteFilter();
            vignettetemp.setVignetteCenter(new PointF(0.5f, 0.5f));
            vignettetemp.setVignetteColor(new float[]{0.0f, 0.0f, 0.0f});
            vignettetemp.setVignetteStart(0.3f);
            vignettetemp.setVignetteEnd(0.75f);
            this.gpuImage.setFilter(vignettetemp);
        } else if (filterName.equals("sepiatemp")) {
            GPUImageSepiaToneFilter sepiatemp = new GPUImageSepiaToneFilter();
            this.gpuImage.setFilter(sepiatemp);
        } else if (filterName.equals("Red")) {
            GPUImageRGBFilter red = new GPUImageRGBFilter();
            red.setRed(0.5f);
            this.gpuImage.setFilter(red);
        } else if (filterName.equals("Green")) {
            GPUImageRGBFilter green = new GPUImageRGBFilter();
            green.setGreen(0.1f);
            this.gpuImage.setFilter(green);
        } else if (filterName.equals("bluetemp")) {
            GPUImageRGBFilter bluetemp = new GPUImageRGBFilter();
            bluetemp.setBlue(0.5f);
            this.gpuImage.setFilter(bluetemp);
        } else if (filterName.equals("monotemp")) {
            GPUImageMonochromeFilter monotemp = new GPUImageMonochromeFilter();
            monotemp.setIntensity(1.0f);
            this.gpuImage.setFilter(monotemp);
        } else if (filterName.equals("sharpentemp")) {
            GPUImageSharpenFilter sharpentemp = new GPUImageSharpenFilter();
            sharpentemp.setSharpness(2.0f);
            this.gpuImage.setFilter(sharpentemp);
        } else if (filterName.equals("embosstemp")) {
            GPUImageEmbossFilter embosstemp = new GPUImageEmbossFilter();
            this.gpuImage.setFilter(embosstemp);
        } else if (filterName.equals("lookuptemp")) {
            // Uses effect_0 as the colour table, the same steps that applyFilterResource performs
            // for the other lookup names.
            GPUImageTwoInputFilter lookuptemp = new GPUImageLookupFilter();
            lookuptemp.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.effect_0));
            this.gpuImage.setFilter(lookuptemp);
        } else if (filterName.equals("hazetemp")) {
            GPUImageHazeFilter hazetemp = new GPUImageHazeFilter();
            this.gpuImage.setFilter(hazetemp);
        } else if (filterName.equals("sketchtemp")) {
            GPUImageSketchFilter sketchtemp = new GPUImageSketchFilter();
            this.gpuImage.setFilter(sketchtemp);
        } else if (filterName.equals("inverttemp")) {
            GPUImageColorInvertFilter inverttemp = new GPUImageColorInvertFilter();
            this.gpuImage.setFilter(inverttemp);
        } else if (filterName.equals("jazz")) {
            applyFilterResource(R.drawable.effect_1);
        } else if (filterName.equals("starry")) {
            applyFilterResource(R.drawable.effect_2);
        } else if (filterName.equals("youth")) {
            applyFilterResource(R.drawable.effect_3);
        } else if (filterName.equals("tint")) {
            applyFilterResource(R.drawable.effect_4);
        } else if (filterName.equals("fresh")) {
            applyFilterResource(R.drawable.effect_5);
        } else if (filterName.equals("rosee")) {
            applyFilterResource(R.drawable.effect_6);
        } else if (filterName.equals("sakura")) {
            applyFilterResource(R.drawable.effect_7);
        } else if (filterName.equals("famous")) {
            applyFilterResource(R.drawable.effect_8);
        } else if (filterName.equals("sweet")) {
            applyFilterResource(R.drawable.effect_9);
        } else if (filterName.equals("secret")) {
            applyFilterResource(R.drawable.effect_10);
        } else if (filterName.equals("rainbow")) {
            applyFilterResource(R.drawable.effect_11);
        } else if (filterName.equals("warm")) {
            applyFilterResource(R.drawable.effect_12);
        } else if (filterName.equals("neon")) {
            applyFilterResource(R.drawable.effect_13);
        } else if (filterName.equals("film")) {
            applyFilterResource(R.drawable.effect_14);
        } else if (filterName.equals("fancy")) {
            applyFilterResource(R.drawable.effect_15);
        }
    }

    /**
     * Decodes the effect drawable on every call, as the filter's colour table, before setting it
     * on gpuImage.
     */
    public void applyFilterResource(int lookupResId) {
        GPUImageTwoInputFilter lookupFilter = new GPUImageLookupFilter();
        lookupFilter.setBitmap(BitmapFactory.decodeResource(getResources(), lookupResId));
        this.gpuImage.setFilter(lookupFilter);
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes the filter panel;
        // the next one finishes the activity.
        if (this.filterPanel.getVisibility() == View.VISIBLE) {
            this.filterPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
            this.filterPanel.setVisibility(View.GONE);
            return;
        }
        this.finish();
    }

    @SuppressLint("ResourceType")
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.rel_btn_filter) {
            if (id == R.id.rel_save_RQ) {
                // A save tap while the panel is open only closes the panel; a second tap saves.
                if (this.filterPanel.getVisibility() == View.VISIBLE) {
                    this.filterPanel.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.scal_down_rq));
                    this.filterPanel.setVisibility(View.GONE);
                    return;
                }
                if (filterContainer.getVisibility() == View.GONE) {
                    // The drawing cache captures the canvas layout and its children as currently
                    // drawn, so the PNG is what the user sees at the scaled canvas size, not the
                    // full-resolution bitmap.
                    canvasLayout.invalidate();
                    canvasLayout.setDrawingCacheEnabled(true);
                    canvasLayout.buildDrawingCache();
                    final File savedFile = this.saveBitmap(canvasLayout.getDrawingCache());
                    if (savedFile == null) {
                        Toast.makeText(getApplicationContext(), "Error occurred while creating the File", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The explicit scan and the broadcast both ask the media store to index the
                    // new file so gallery apps can list it.
                    MediaScannerConnection.scanFile(this, new String[]{savedFile.getAbsolutePath()}, new String[]{"image/png"}, null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(savedFile));
                        this.sendBroadcast(intent);

                    } else {
                        // Before KitKat the whole external storage is announced as remounted
                        // instead of naming the single file.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    }
                    // Saving stays disabled until a filter thumbnail is tapped, which re-enables
                    // it in the adapter.
                    saveButton.setEnabled(false);
                    saveButton.setAlpha(0.5f);

                    // If the interstitial has loaded it is shown; otherwise the save message is
                    // shown at once. The listener's onAdClosed() callback shows the same message.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();

                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.save_msg), Toast.LENGTH_LONG).show();
                    }
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.save_msg), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }
                    });

                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }

            }
        } else if (filterContainer.getVisibility() == View.GONE) {
            // A new adapter is created each time the panel opens, so every row binds again and the
            // highlight follows selectedFilterIndex.
            filterPanel.setVisibility(View.VISIBLE);
            filterPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_up_rq));
            filterAdapter = new FilterAdapter();
            filterRecycler.setAdapter(filterAdapter);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        float density = getResources().getDisplayMetrics().density;
        // Screens at density 2 or less go full screen, which requires requestWindowFeature to run
        // before setContentView. Denser screens on Lollipop and above get a transparent status bar
        // over the gradient background.
        if (density <= 2.0) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                Drawable background = getResources().getDrawable(R.drawable.grediant_theme);

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
                window.setBackgroundDrawable(background);
            }
        }
        setContentView(R.layout.frame_more_edit_rq);

        // Must be set before fitImageToScreen further down, which reads this static field.
        frame_MoreEditActivity_RQ.density = getResources().getDisplayMetrics().density;
        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.round_more_vert_black_36));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Edit Photo");

        interstitialAd = new InterstitialAd(this);

        // Ads load only when statusEnabled is 1; with scanEnabled 0 the interstitial uses the test
        // unit id instead of the app's own.
        if (frame_AppUtils_RQ.statusEnabled == 1) {
            if (frame_AppUtils_RQ.scanEnabled == 0) {
                interstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_test));

            } else {
                interstitialAd.setAdUnitId(this.getResources().getString(R.string.AppIN));
            }
            AdRequest adRequests = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequests);

            if (frame_AppUtils_RQ.statusEnabled == 1) {
                adContainer = findViewById(R.id.ad_view_container);
                // Posting defers the banner until the container's queued work runs, normally after
                // its first layout, so getAdSize can usually read a real width.
                adContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        loadAdBanner();
                    }
                });
            }
        }
        this.extras = this.getIntent().getExtras();
        AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.scal_down_rq);
        // Without extras none of the views are looked up or wired, so the buttons get no
        // listeners.
        if (this.extras != null) {
            this.imagePath = this.extras.getString("path");
            originalBitmap = BitmapFactory.decodeFile(this.imagePath);
            // A file that doesn't decode shows no_image and closes the screen, as the crop screen does.
            if (originalBitmap == null) {
                Toast.makeText(this, getString(R.string.no_image), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            canvasLayout = findViewById(R.id.backgroundlayout2);
            mainLayout = findViewById(R.id.activity_main_RQ);
            final RelativeLayout bottomBar = findViewById(R.id.bottomlayout_RQ);
            mainImageView = this.findViewById(R.id.mainimgeviw);
            mainImageView.setImageBitmap(originalBitmap);
            // Must run after canvasLayout and originalBitmap are set, since it reads both.
            fitImageToScreen();

            saveButton = findViewById(R.id.rel_save_RQ);
            saveButton.setOnClickListener(this);
            filterPanel = findViewById(R.id.bottomtoplayout_RQ);
            filterButton = findViewById(R.id.rel_btn_filter);
            filterButton.setOnClickListener(this);

            filterRecycler = findViewById(R.id.filter_recycleview);
            layoutManager = new MyCustomLayoutManager(getApplicationContext());
            filterRecycler.setLayoutManager(layoutManager);

            filterContainer = findViewById(R.id.fragmentcontainer);
            gpuImage = new GPUImage(getApplicationContext());

            new Preference(this);
            // Any touch on the main layout closes an open filter panel.
            mainLayout.setOnTouchListener(new BackgroundTouchListener());

        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.frame_menu_save, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // Items other than rate, share and home, including the up arrow, reach the finish call
        // below and close the activity.
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_rate) {
            frame_AppUtils_RQ.openPlayStore(this);
            return true;
        } else if (itemId == R.id.action_share) {
            frame_AppUtils_RQ.shareApp(this);
            return true;
        } else if (itemId == R.id.action_home) {
            Intent intent = new Intent(getApplicationContext(), frame_HomepageActivity_RQ.class);
            // CLEAR_TOP returns to an existing homepage instance and removes the activities above
            // it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }

        finish();
        return super.onOptionsItemSelected(menuItem);

    }

    /**
     * Files go to a folder named after the app on external storage as "Img<random int>.png". The
     * int can be negative. An existing file with the same name is deleted and replaced. A failed
     * write returns null.
     */
    private File saveBitmap(final Bitmap bitmap) {
        final File folder = new File(Environment.getExternalStorageDirectory() + "/" + this.getResources().getString(R.string.app_name));
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Names are random rather than sequential, so saving the same image twice gives two
        // separate files.
        int nextInt = new Random().nextInt();
        File imageFile = new File(folder, "Img" + nextInt + ".png");
        if (imageFile.exists()) {
            imageFile.delete();
        }
        // Try-with-resources closes the stream on every path, including the early null return when
        // compress fails. PNG is lossless, so the quality value 100 has no effect.
        try (final FileOutputStream out = new FileOutputStream(imageFile)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
            out.flush();
            return imageFile;
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return null;
        } catch (IOException ex2) {
            ex2.printStackTrace();
            return null;
        }
    }

    /**
     * LinearLayoutManager whose smooth scroll is handed to recyclerView.scrollToPosition.
     */
    public class MyCustomLayoutManager extends LinearLayoutManager {
        public MyCustomLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int i) {
            // Jumps instead of animating, so the strip's scroll calls from the adapter take effect
            // at once.
            recyclerView.scrollToPosition(i);
        }

        // Ignores the requested orientation and always sets HORIZONTAL.
        @Override
        public void setOrientation(int i) {
            super.setOrientation(LinearLayoutManager.HORIZONTAL);
        }
    }

    public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

        @Override
        public int getItemCount() {
            // One row per entry in filterNames.
            return filterNames.length;
        }

        public FilterAdapter() {
        }

        @Override
        public FilterAdapter.FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_recycle_effect_img_rq, parent, false));
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, final int position) {
            holder.card.setContentPadding(0, 0, 0, 0);
            // The card at the index stored in selectedFilterIndex is highlighted black. This value persists
            // across adapter instances because it lives in frame_AppUtils_RQ.
            if (position == frame_AppUtils_RQ.selectedFilterIndex) {
                holder.card.setCardBackgroundColor(ContextCompat.getColor(frame_MoreEditActivity_RQ.this, R.color.black));
            } else {
                holder.card.setCardBackgroundColor(ContextCompat.getColor(frame_MoreEditActivity_RQ.this, R.color.bg_row_background));
            }

            // The thumbnail is looked up by name at bind time, so "gammatemp" loads the drawable
            // named gammatemp.
            holder.thumbnail.setImageResource(getResources().getIdentifier("drawable/" + filterNames[position].toLowerCase(), null, getPackageName()));
            // Label example: "gammatemp" becomes "Gamma", and "rosee" stays "Rosee" with only its
            // first letter capitalised.
            String name = filterNames[position].replace("temp", "");
            holder.label.setText(name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase());
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For a tap on an item other than the first visible one or the one after it, a
                    // tap on the last or second-to-last visible item scrolls one item past it.
                    final int first = layoutManager.findFirstVisibleItemPosition();
                    final int last = layoutManager.findLastVisibleItemPosition();
                    if (position != first && position != first + 1) {
                        if (position == last || position == last - 1) {
                            filterRecycler.smoothScrollToPosition(position + 1);
                        }
                        frame_AppUtils_RQ.selectedFilterIndex = position;
                        applyFilter(filterNames[position]);
                        mainImageView.setImageBitmap(null);
                        if (position != 0) {
                            if (originalBitmap != null) {
                                mainImageView.setImageBitmap(originalBitmap);
                            }
                        } else if (originalBitmap != null) {
                            mainImageView.setImageBitmap(gpuImage.getBitmapWithFilterApplied(originalBitmap));
                        }
                        notifyDataSetChanged();
                    }
                    // Any tap except on item 0 then scrolls toward the item before it, so the
                    // strip keeps a neighbour in view on the left.
                    if (position != 0) {
                        filterRecycler.smoothScrollToPosition(position - 1);
                    }

                    // Whatever ran above, these steps set the final state: the tapped index is
                    // stored, its filter is set, and the image shows gpuImage's filtered copy of
                    // originalBitmap, or originalBitmap itself for index 0.
                    frame_AppUtils_RQ.selectedFilterIndex = position;
                    applyFilter(filterNames[position]);
                    mainImageView.setImageBitmap(null);
                    if (position != 0) {
                        if (originalBitmap != null) {
                            mainImageView.setImageBitmap(gpuImage.getBitmapWithFilterApplied(originalBitmap));
                        }
                    } else if (originalBitmap != null) {
                        mainImageView.setImageBitmap(originalBitmap);
                    }
                    // Rebinding every row moves the black highlight to the tapped card.
                    notifyDataSetChanged();
                    // Re-enables the save button that the save click disabled.
                    saveButton.setEnabled(true);
                    saveButton.setAlpha(1.0f);
                }
            });
        }

        /**
         * Holds the three views from frame_recycle_effect_img_rq, looked up once per holder, so
         * binding does not search the row again.
         */
        class FilterViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            TextView label;
            CardView card;
            FilterViewHolder(final View itemView) {
                super(itemView);
                this.thumbnail = itemView.findViewById(R.id.recycleImage);
                this.label = itemView.findViewById(R.id.txt_effect);
                this.card = itemView.findViewById(R.id.filter_rel);
            }
        }
    }


    /**
     * Returns false from onTouch, so a touch that closes the panel is not consumed and still
     * reaches the layout's other handling.
     */
    class BackgroundTouchListener implements View.OnTouchListener {
        BackgroundTouchListener() {

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (filterPanel.getVisibility() == View.VISIBLE) {
                filterPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
                // This uses INVISIBLE rather than GONE. The checks elsewhere compare only against
                // VISIBLE, so INVISIBLE counts as closed.
                filterPanel.setVisibility(View.INVISIBLE);
            }
            return false;
        }
    }
}

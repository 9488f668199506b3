package com.lanlevio.photo.frames.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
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
import java.util.ArrayList;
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

    static float density;
    static int imageHeight;
    static int imageWidth;
    /**
     * These are static, so another instance of this activity replaces them and fitImageToScreen
     * works on whichever instance set them last.
     */
    public static RelativeLayout canvasLayout;
    public static RelativeLayout filterContainer;
    static int scalePercent;
    public static ImageView mainImageView;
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
    public String[] filterNames = {"originaltemp", "gammatemp", "blurtemp", "graytemp", "exposuretemp", "huetemp", "vignettetemp", "sepiatemp", "monotemp", "sharpentemp", "embosstemp", "lookuptemp", "hazetemp", "sketchtemp", "inverttemp", "jazz", "starry", "youth", "tint", "fresh", "rosee", "sakura", "famous", "sweet", "secret", "rainbow", "warm", "neon", "film", "fancy"};
    Bundle extras;
    InterstitialAd interstitialAd;
    private AdView adView;
    private FrameLayout adContainer;

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Parameters are (height, width), while LayoutParams takes (width, height).
     */
    public static void setCanvasSize(int newHeight, int newWidth) {

        canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(newWidth, newHeight));
    }

    // Scales the canvas so the bitmap fits the screen minus the toolbar area and side margins.
    public static void fitImageToScreen() {
        // Requires a decoded bitmap with non-zero height and width. A null originalBitmap throws
        // here, and a zero dimension divides by zero below.
        imageWidth = originalBitmap.getWidth();
        imageHeight = originalBitmap.getHeight();

        // 120 dp is reserved vertically and 20 dp horizontally. For example, at density 2 on a
        // 1080x1920 screen this gives 1680 px of height and 1040 px of width.
        int canvasHeight = (int) (getScreenHeight() - frame_MoreEditActivity_RQ.density * 120.0f);
        int canvasWidth = (int) (getScreenWidth() - frame_MoreEditActivity_RQ.density * 20.0f);

        // The image is first fitted to the height. Integer division truncates the percentage, so
        // the canvas can end up a pixel or so smaller than the space.
        scalePercent = (canvasHeight * 100) / imageHeight;
        computeScaledSize();

        // Here scaledWidth holds the height-derived value and scaledHeight the width-derived one.
        // If the fitted width overflows, the width is fitted instead. For example, a 4000x3000
        // bitmap fitted to 1680 px of height gives 56%, which is 2240 px wide. That exceeds 1040,
        // so it becomes 26%, giving a 1040x780 canvas.
        if (scaledWidth > canvasHeight) {
            scalePercent = (canvasHeight * 100) / imageHeight;
            computeScaledSize();
        } else if (scaledHeight > canvasWidth) {
            scalePercent = (canvasWidth * 100) / imageWidth;
            computeScaledSize();
        }
        // setCanvasSize takes height first. Together with the swap in computeScaledSize, the
        // canvas ends up imageWidth*pct/100 wide and imageHeight*pct/100 tall.
        setCanvasSize(scaledWidth, scaledHeight);
    }

    /**
     * Deliberately crosswise: scaledWidth comes from imageHeight and scaledHeight from imageWidth.
     * fitImageToScreen and setCanvasSize rely on this pairing.
     */
    public static void computeScaledSize() {
        scaledWidth = (imageHeight * scalePercent) / 100;
        scaledHeight = (imageWidth * scalePercent) / 100;
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // The container width is 0 until it has been laid out. In that case the full screen width
        // in pixels is used instead.
        float adWidthPixels = adContainer.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Pixels are converted to dp before the size is requested. For example, 1080 px at density
        // 3 gives 360.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationBannerAdSize(this, adWidth);
    }


    /**
     * Runs from a post() in onCreate, so the container normally has its measured width by the time
     * getAdSize reads it.
     */
    private void loadAdBanner() {
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.AppBN));
        adContainer.removeAllViews();
        adContainer.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequests;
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
     * Names that match no branch, including "originaltemp", leave the filter already set on
     * gpuImage unchanged.
     */
    public void applyFilter(String string) {
        if (string.equals("gammatemp")) {
            GPUImageGammaFilter gammatemp = new GPUImageGammaFilter();
            gammatemp.setGamma(2.0f);
            this.gpuImage.setFilter(gammatemp);
        } else if (string.equals("blurtemp")) {
            GPUImageGaussianBlurFilter blurtemp = new GPUImageGaussianBlurFilter();
            this.gpuImage.setFilter(blurtemp);
        } else if (string.equals("graytemp")) {
            GPUImageGrayscaleFilter graytemp = new GPUImageGrayscaleFilter();
            this.gpuImage.setFilter(graytemp);
        } else if (string.equals("exposuretemp")) {
            GPUImageExposureFilter exposuretemp = new GPUImageExposureFilter();
            exposuretemp.setExposure(0.5f);
            this.gpuImage.setFilter(exposuretemp);
        } else if (string.equals("huetemp")) {
            GPUImageHueFilter huetemp = new GPUImageHueFilter();
            huetemp.setHue(20.0f);
            this.gpuImage.setFilter(huetemp);
        } else if (string.equals("vignettetemp")) {
            GPUImageVignetteFilter vignettetemp = new GPUImageVignetteFilter();
            vignettetemp.setVignetteCenter(new PointF(0.5f, 0.5f));
            vignettetemp.setVignetteColor(new float[]{0.0f, 0.0f, 0.0f});
            vignettetemp.setVignetteStart(0.3f);
            vignettetemp.setVignetteEnd(0.75f);
            this.gpuImage.setFilter(vignettetemp);
        } else if (string.equals("sepiatemp")) {
            GPUImageSepiaToneFilter sepiatemp = new GPUImageSepiaToneFilter();
            this.gpuImage.setFilter(sepiatemp);
        } else if (string.equals("Red")) {
            GPUImageRGBFilter Red = new GPUImageRGBFilter();
            Red.setRed(0.5f);
            this.gpuImage.setFilter(Red);
        } else if (string.equals("Green")) {
            GPUImageRGBFilter Green = new GPUImageRGBFilter();
            Green.setGreen(0.1f);
            this.gpuImage.setFilter(Green);
        } else if (string.equals("bluetemp")) {
            GPUImageRGBFilter bluetemp = new GPUImageRGBFilter();
            bluetemp.setBlue(0.5f);
            this.gpuImage.setFilter(bluetemp);
        } else if (string.equals("monotemp")) {
            GPUImageMonochromeFilter monotemp = new GPUImageMonochromeFilter();
            monotemp.setIntensity(1.0f);
            this.gpuImage.setFilter(monotemp);
        } else if (string.equals("sharpentemp")) {
            GPUImageSharpenFilter sharpentemp = new GPUImageSharpenFilter();
            sharpentemp.setSharpness(2.0f);
            this.gpuImage.setFilter(sharpentemp);
        } else if (string.equals("embosstemp")) {
            GPUImageEmbossFilter embosstemp = new GPUImageEmbossFilter();
            this.gpuImage.setFilter(embosstemp);
        } else if (string.equals("lookuptemp")) {
            // This is built the same way as the named effects in applyFilterResource, but uses
            // effect_0.
            GPUImageTwoInputFilter lookuptemp = new GPUImageLookupFilter();
            lookuptemp.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.effect_0));
            this.gpuImage.setFilter(lookuptemp);
        } else if (string.equals("hazetemp")) {
            GPUImageHazeFilter hazetemp = new GPUImageHazeFilter();
            this.gpuImage.setFilter(hazetemp);
        } else if (string.equals("sketchtemp")) {
            GPUImageSketchFilter sketchtemp = new GPUImageSketchFilter();
            this.gpuImage.setFilter(sketchtemp);
        } else if (string.equals("inverttemp")) {
            GPUImageColorInvertFilter inverttemp = new GPUImageColorInvertFilter();
            this.gpuImage.setFilter(inverttemp);
        } else if (string.equals("jazz")) {
            applyFilterResource(R.drawable.effect_1);
        } else if (string.equals("starry")) {
            applyFilterResource(R.drawable.effect_2);
        } else if (string.equals("youth")) {
            applyFilterResource(R.drawable.effect_3);
        } else if (string.equals("tint")) {
            applyFilterResource(R.drawable.effect_4);
        } else if (string.equals("fresh")) {
            applyFilterResource(R.drawable.effect_5);
        } else if (string.equals("rosee")) {
            applyFilterResource(R.drawable.effect_6);
        } else if (string.equals("sakura")) {
            applyFilterResource(R.drawable.effect_7);
        } else if (string.equals("famous")) {
            applyFilterResource(R.drawable.effect_8);
        } else if (string.equals("sweet")) {
            applyFilterResource(R.drawable.effect_9);
        } else if (string.equals("secret")) {
            applyFilterResource(R.drawable.effect_10);
        } else if (string.equals("rainbow")) {
            applyFilterResource(R.drawable.effect_11);
        } else if (string.equals("warm")) {
            applyFilterResource(R.drawable.effect_12);
        } else if (string.equals("neon")) {
            applyFilterResource(R.drawable.effect_13);
        } else if (string.equals("film")) {
            applyFilterResource(R.drawable.effect_14);
        } else if (string.equals("fancy")) {
            applyFilterResource(R.drawable.effect_15);
        }
    }

    /**
     * Decodes the effect drawable on every call, as the filter's colour table, before setting it
     * on gpuImage.
     */
    public void applyFilterResource(int n) {
        GPUImageTwoInputFilter toneCurvetemp = new GPUImageLookupFilter();
        toneCurvetemp.setBitmap(BitmapFactory.decodeResource(getResources(), n));
        this.gpuImage.setFilter(toneCurvetemp);
    }

    @Override
    public void onBackPressed() {
        // 0 is View.VISIBLE and 8 is View.GONE. The first back press only closes the filter panel;
        // the next one finishes the activity.
        if (this.filterPanel.getVisibility() == 0) {
            this.filterPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
            this.filterPanel.setVisibility(8);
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
                // A tap on save while the filter panel is open only closes the panel and saves
                // nothing.
                if (this.filterPanel.getVisibility() == 0) {
                    this.filterPanel.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.scal_down_rq));
                    this.filterPanel.setVisibility(8);
                    return;
                }
                // Saving happens only while filterContainer is GONE.
                if (filterContainer.getVisibility() == 8) {
                    canvasLayout.invalidate();
                    // The drawing cache captures the canvas as laid out on screen, including the
                    // filtered image and the canvas scaling.
                    canvasLayout.setDrawingCacheEnabled(true);
                    canvasLayout.buildDrawingCache();
                    final File saveBitmap = this.saveBitmap(canvasLayout.getDrawingCache());
                    if (saveBitmap == null) {
                        Toast.makeText(getApplicationContext(), "Error occurred while creating the File", Toast.LENGTH_LONG).show();
                        return;
                    }

                    final String[] strings = {String.valueOf(saveBitmap.getAbsolutePath())};
                    final String[] strings2 = {"image/png"};
                    MediaScannerConnection.scanFile(this, strings, strings2, (MediaScannerConnection.OnScanCompletedListener) null);
                    if (Build.VERSION.SDK_INT >= 19) {
                        final Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                        intent.setData(Uri.fromFile(saveBitmap));
                        this.sendBroadcast(intent);

                    } else {
                        final String string3 = "file://" + Environment.getExternalStorageDirectory();
                        this.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse(string3)));
                    }
                    // Save stays disabled until a filter thumbnail is tapped again, which
                    // re-enables it.
                    saveButton.setEnabled(false);
                    saveButton.setAlpha(0.5f);

                    // If the interstitial has loaded it is shown; otherwise the save message is
                    // shown at once. The listener's onAdClosed() callback shows the same message.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();

                    } else {
                        Toast.makeText(getApplicationContext(), (CharSequence) getResources().getString(R.string.save_msg), Toast.LENGTH_LONG).show();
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
        } else if (filterContainer.getVisibility() == 8) {
            filterPanel.setVisibility(0);
            filterPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_up_rq));
            filterAdapter = new FilterAdapter();
            filterRecycler.setAdapter(filterAdapter);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        float density = getResources().getDisplayMetrics().density;
        // On screens of density 2 or lower the activity runs fullscreen without a title.
        // requestWindowFeature must come before setContentView.
        if (density <= 2.0) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                Drawable background = getResources().getDrawable(R.drawable.grediant_theme);

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
                window.setBackgroundDrawable(background);
            }
        }
        setContentView(R.layout.frame_more_edit_rq);

        // The static density is read by fitImageToScreen, so it must be set before that call
        // further down.
        frame_MoreEditActivity_RQ.density = getResources().getDisplayMetrics().density;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.round_more_vert_black_36));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Edit Photo");

        interstitialAd = new InterstitialAd(this);

        // Ads are requested only when statusEnabled is 1. scanEnabled 0 selects the test
        // interstitial unit.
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
                // Posted so the banner is built after layout, when the container's width is known.
                adContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        loadAdBanner();
                    }
                });
            }
        }
        ArrayList arrayList = new ArrayList();
        this.extras = this.getIntent().getExtras();
        AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.scal_down_rq);
        // Without a "path" extra, none of the views, listeners or gpuImage are set up.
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
            // Must run after canvasLayout is found and originalBitmap is set, since it reads both.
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

            BitmapDrawable bitmapDrawable = (BitmapDrawable) mainImageView.getDrawable();
            Bitmap createBitmap = bitmapDrawable.getBitmap();
            TextView tv = findViewById(R.id.textview);

            new Preference(this);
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
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_rate) {
            frame_AppUtils_RQ.openPlayStore(this);
            return true;
        } else if (itemId == R.id.action_share) {
            frame_AppUtils_RQ.shareApp(this);
            return true;
        } else if (itemId == R.id.action_home) {
            Intent intent = new Intent(getApplicationContext(), frame_HomepageActivity_RQ.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }

        // Any item not handled above, including the toolbar's up button, finishes the activity.
        finish();
        return super.onOptionsItemSelected(menuItem);

    }

    /**
     * Files go to a folder named after the app on external storage as "Img<random int>.png". The
     * int can be negative. An existing file with the same name is deleted and replaced. A failed
     * write returns null.
     */
    private File saveBitmap(final Bitmap bitmap) {
        final File file = new File(Environment.getExternalStorageDirectory() + "/" + this.getResources().getString(R.string.app_name));
        if (!file.exists()) {
            file.mkdirs();
        }
        int nextInt = new Random().nextInt();
        File file1 = new File(file, "Img" + nextInt + ".png");
        if (file1.exists()) {
            file1.delete();
        }
        try (final FileOutputStream out = new FileOutputStream(file1)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
            out.flush();
            return file1;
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
            recyclerView.scrollToPosition(i);
        }

        // Ignores the requested orientation and always sets 0, horizontal.
        @Override
        public void setOrientation(int i) {
            super.setOrientation(0);
        }
    }

    public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

        @Override
        public int getItemCount() {
            return filterNames.length;
        }

        public FilterAdapter() {
            float density = getResources().getDisplayMetrics().density;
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

            // The thumbnail drawable is looked up by the lowercased filter name, so each entry in
            // filterNames needs a drawable of the same name.
            holder.thumbnail.setImageResource(getResources().getIdentifier("drawable/" + filterNames[position].toLowerCase(), (String) null, getPackageName()));
            // For example, "gammatemp" becomes "Gamma" and "jazz" becomes "Jazz". Every name must
            // be non-empty once "temp" is removed, or substring throws.
            String string = filterNames[position].replace("temp", "");
            String cSequence = string.substring(0, 1).toUpperCase() + string.substring(1).toLowerCase();
            holder.label.setText(cSequence);
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int first = layoutManager.findFirstVisibleItemPosition();
                    final int last = layoutManager.findLastVisibleItemPosition();
                    if (position != first && position != first + 1) {
                        if (position == last || position == last - 1) {
                            filterRecycler.smoothScrollToPosition(position + 1);
                        }
                        int applyIndex = frame_AppUtils_RQ.selectedFilterIndex = position;
                        applyFilter(filterNames[applyIndex]);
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
                    if (position != 0) {
                        filterRecycler.smoothScrollToPosition(position - 1);
                    }

                    // This pass always runs, so its filter and image replace whatever the block
                    // above set.
                    int selectedIndex = frame_AppUtils_RQ.selectedFilterIndex = position;
                    applyFilter(filterNames[selectedIndex]);
                    mainImageView.setImageBitmap(null);
                    // Position 0 ("originaltemp") matches no filter, so the unfiltered bitmap is
                    // shown. Every other position shows the gpuImage result.
                    if (position != 0) {
                        if (originalBitmap != null) {
                            mainImageView.setImageBitmap(gpuImage.getBitmapWithFilterApplied(originalBitmap));
                        }
                    } else if (originalBitmap != null) {
                        mainImageView.setImageBitmap(originalBitmap);
                    }
                    notifyDataSetChanged();
                    saveButton.setEnabled(true);
                    saveButton.setAlpha(1.0f);
                }
            });
        }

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
     * Any touch on the main layout hides an open filter panel.
     */
    class BackgroundTouchListener implements View.OnTouchListener {
        BackgroundTouchListener() {

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (filterPanel.getVisibility() == 0) {
                filterPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down_rq));
                // This uses INVISIBLE rather than GONE. The checks elsewhere compare only against
                // VISIBLE (0), so INVISIBLE counts as closed.
                filterPanel.setVisibility(View.INVISIBLE);
            }
            // Returning false leaves the touch unconsumed.
            return false;
        }
    }
}

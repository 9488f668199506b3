/*
 * Shows a two-column grid of frame thumbnails for one category and returns the index of the tapped
 * frame to whichever activity started it. onCreate reads the category name and frame count from
 * the launching intent, builds the grid with FrameAdapter, configures the process-wide
 * ImageLoader, and prepares banner and interstitial ads according to flags in frame_AppUtils_RQ.
 * The adapter derives each thumbnail path and the returned keyCount from catName and countAll. On
 * a tap it either shows the interstitial or finishes with a RESULT_OK intent. catName and countAll
 * are filled in onCreate before the adapter is attached, so every bind sees them.
 */
package com.lanlevio.photo.frames.editor;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.photo.frames.editor.library.frame_AppUtils_RQ;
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

public class frameSubNextActivity extends AppCompatActivity {
   private RecyclerView recyclerView;
    /**
     * Number of frames in the category, read from "keyCountAll" with default 0. It is both the
     * adapter's item count and the base of the reversed file index, so 0 gives an empty grid.
     */
    int countAll;
    /**
     * Read from "keyCatName". It is used twice in each thumbnail path, once as a directory segment
     * and once as the file-name prefix. If the extra is absent the concatenation writes the text
     * "null".
     */
    String catName;
    private FrameAdapter adapter;
    /**
     * Memory and disk caching with EXIF orientation applied. The same options are installed as the
     * loader default and passed to each displayImage call.
     */
    DisplayImageOptions imageOptions;
    /**
     * onResume may replace this field with a new instance, so the click handler reads the field at
     * tap time and gets whichever instance is current.
     */
    InterstitialAd interstitialAd;


    /**
     * Scales by the display density and rounds to the nearest pixel, e.g. 8 dp at density 2.0
     * gives 16 px, and 0 dp gives 0.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }


    /**
     * Holds the single AdView. loadBannerAd clears it before adding a new one, so repeated loads
     * never stack banners.
     */
    private FrameLayout adContainer;
    private AdView adView;

    /**
     * Computes an adaptive banner width in dp from the container's pixel width and passes it to
     * getCurrentOrientationBannerAdSize, which fits the banner to that width in the current
     * orientation.
     */
    private AdSize getAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // getWidth() is 0 until the container has been laid out, which is why loadBannerAd is
        // posted rather than called directly.
        float adWidthPixels = adContainer.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // The cast truncates, e.g. 1080 px at density 2.75 is 392.7 and becomes 392 dp.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationBannerAdSize(this, adWidth);
    }

    /**
     * Creates a new AdView on every call, sets its unit id and size, swaps it into adContainer,
     * and then requests an ad. The unit id and size must be set before loadAd, so this order
     * matters.
     */
    private void loadBannerAd() {

        adView = new AdView(this);

        adView.setAdUnitId(getResources().getString(R.string.AppBN));

        adContainer.removeAllViews();
        adContainer.addView(adView);


        AdSize adSize = getAdSize();

        adView.setAdSize(adSize);

        AdRequest adRequest;
        // scanEnabled 0 marks the request with the testAd string. Any other value sends a plain
        // request.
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
     * Prints to standard output and then runs the default handling, which finishes without setting
     * a result, so the caller receives RESULT_CANCELED.
     */
    public void onBackPressed() {

        System.out.print("Hello");

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screens with density 2 or less get no title bar and run full screen. Denser screens on
        // API 21 and above get a transparent status bar over the gradient background.
        // requestWindowFeature must run before setContentView.
        if (getResources().getDisplayMetrics().density <= 2) {

            requestWindowFeature(Window.FEATURE_NO_TITLE);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);


        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {


            Drawable d = getResources().getDrawable(R.drawable.grediant_theme);


            Window window = getWindow();
            // setStatusBarColor takes effect only while this flag is set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(d);

        }

        setContentView(R.layout.frame_sub_list);

        Intent i = getIntent();
        if (i != null) {
            catName = i.getStringExtra("keyCatName");
            countAll = i.getIntExtra("keyCountAll", 0);
        }

        // These lookups need the layout inflated by setContentView.
        recyclerView = findViewById(R.id.recycler_view_popular);

        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.round_more_vert_black_36));

        // getSupportActionBar() returns the toolbar only after this call. Before it, the next line
        // would get null.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        super.getSupportActionBar().setTitle("Select Frame");

        // adContainer is assigned only here, so loadBannerAd and getAdSize must not run unless
        // statusEnabled is 1.
        if (frame_AppUtils_RQ.statusEnabled == 1) {
            adContainer = findViewById(R.id.ad_view_container);

            // Posting defers the load until after the first layout pass, so getAdSize can read the
            // container's real width.
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    loadBannerAd();
                }
            });
        }


        adapter = new FrameAdapter();

        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        // With a spacing of 0, every offset GridSpacingDecoration computes is 0, so the cells sit
        // edge to edge.
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, dpToPx(0), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);

        imageOptions = builder.build();

        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(this);

        configBuilder.defaultDisplayImageOptions(imageOptions);
        configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // The disk cache is capped at 100 MiB, and file names are MD5 hashes of the image URIs.
        configBuilder.diskCacheSize(100 * 1024 * 1024);


        ImageLoaderConfiguration config = configBuilder.build();

        // Configures the singleton that onBindViewHolder calls. It runs in onCreate, before the
        // grid binds its first cell.
        ImageLoader.getInstance().init(config);

        interstitialAd = new InterstitialAd(this);

        // scanEnabled 0 selects the interstitial_test unit and any other value selects AppIN.
        // onResume repeats the same choice.
        if (frame_AppUtils_RQ.scanEnabled == 0) {
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_test));
        } else {
            interstitialAd.setAdUnitId(getResources().getString(R.string.AppIN));
        }
        interstitialAd.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Supplies countAll cells. Cell position p maps to frame index countAll - (p + 1), and that
     * one index is used both for the thumbnail file and for the keyCount result.
     */
    public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {
        final frameSubNextActivity activity = frameSubNextActivity.this;

        /**
         * Caches the image, card and progress views of one frame_card_cell, so binding does not
         * look them up again.
         */
        class FrameViewHolder extends RecyclerView.ViewHolder {

            ImageView image;
            CardView card;
            ProgressBar progress;


            FrameViewHolder(View view) {
                super(view);

                image = view.findViewById(R.id.logo);
                card = view.findViewById(R.id.card_view);
                progress = view.findViewById(R.id.progress);


            }


        }


        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the cell view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_card_cell, parent, false);

            return new FrameViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final FrameViewHolder holder, int position) {

            Log.e("Hello1", "Error :" + frame_AppUtils_RQ.frameData + catName + "/thumb/_" + (countAll - (holder.getAdapterPosition() + 1)) + ".jpg");
            // Files are numbered in reverse under frameData + catName + "/thumb/". With countAll 20,
            // position 0 loads catName_19.jpg and position 19 loads catName_0.jpg.
            ImageLoader.getInstance().displayImage(frame_AppUtils_RQ.frameData + catName + "/thumb/" + catName + "_" + (countAll - (holder.getAdapterPosition() + 1)) + ".jpg",

                    holder.image, imageOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            holder.progress.setVisibility(View.VISIBLE);
                            holder.image.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // The image stays INVISIBLE after a failure, so a cell whose load
                            // failed shows neither a spinner nor a picture.
                            holder.progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            holder.image.setImageBitmap(loadedImage);
                            holder.progress.setVisibility(View.GONE);
                            holder.image.setVisibility(View.VISIBLE);
                        }
                    });


            // The position is read from the holder at tap time rather than captured at bind time,
            // so the index follows the cell's current adapter position.
            holder.card.setOnClickListener(v -> {

                // When an ad is due and isLoaded() is true, show() runs and this screen stays open.
                // Otherwise the result is set and the activity finishes at once. The listener is
                // attached in both ad-due branches.
                if (frame_AppUtils_RQ.shouldShowCatSubAd(frameSubNextActivity.this)) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        Intent intent = new Intent(frameSubNextActivity.this, frame_EditActivity_RQ.class);
                        // With countAll 20, tapping position 3 sends keyCount 16, the same index
                        // as that cell's thumbnail file.
                        intent.putExtra("keyCount", (countAll - (holder.getAdapterPosition() + 1)));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    interstitialAd.setAdListener(new SubNextFrameEditAdCallback(this, holder));

                } else {
                    Intent intent = new Intent(frameSubNextActivity.this, frame_EditActivity_RQ.class);
                    intent.putExtra("keyCount", (countAll - (holder.getAdapterPosition() + 1)));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

        }

        /**
         * Equal to countAll, so the grid shows exactly as many cells as the launching intent
         * declared.
         */
        @Override
        public int getItemCount() {
            return countAll;
        }
    }

    /**
     * Splits the spacing across columns so that every gap is the same width. With spanCount 3 and
     * spacing 30 in edge mode, columns get left/right offsets of 30/10, 20/20 and 10/30, so both
     * outer edges and each inner gap come to 30. Without edge mode they get 0/20, 10/10 and 20/0.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // In edge mode only the first row gets top spacing, and every row gets bottom
                // spacing. Without edge mode, every row after the first gets top spacing.
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.frame_menu_rate, menu);

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity here, and then the default key handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(frameSubNextActivity.class.getName(), "back button pressed");
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Rate and share are consumed here. Any other item, including the toolbar's up arrow,
        // finishes the activity.
        int id = item.getItemId();
        if (id == R.id.action_rate) {
            frame_AppUtils_RQ.openPlayStore(this);
            return true;
        }

        if (id == R.id.action_share) {
            frame_AppUtils_RQ.shareApp(this);
            return true;
        }
        this.finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When isLoaded() is false, a fresh interstitial is built and requested using the same unit-id
        // choice as onCreate. Otherwise the existing one is kept.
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
}

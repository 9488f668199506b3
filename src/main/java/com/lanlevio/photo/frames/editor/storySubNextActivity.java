/*
 * Frame picker opened for a result. It shows countAll thumbnails of category catName in a
 * two-column grid, and a tap returns the picked index to the caller as RESULT_OK data, sometimes
 * after an interstitial ad. onCreate reads "keyCatName" and "keyCountAll", then sets up the
 * window, toolbar, optional banner, grid, shared ImageLoader and first interstitial. onResume asks
 * for a new interstitial while the current one is not loaded. ImageAdapter builds thumbnail URLs
 * from storeDataSubThumb, catName and a reversed index, and it closes the screen when an item is
 * tapped.
 */
package com.lanlevio.photo.frames.editor;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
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


public class storySubNextActivity extends AppCompatActivity {
    private AdView adView;
    /**
     * Category from "keyCatName". It names both the folder and the file prefix of every thumbnail.
     */
    String catName;
    /**
     * Assigned only when statusEnabled is 1, which is the only case in which the banner code that
     * reads it gets posted.
     */
    private FrameLayout adContainer;
    /**
     * Number of frames from "keyCountAll", or 0 when the extra is absent. It sets the item count
     * and is the base of the reversed index.
     */
    int countAll;
    InterstitialAd interstitialAd;
    com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    private RecyclerView recyclerView;
    private ImageAdapter imageAdapter;

    /**
     * Rounds the density-scaled value to whole pixels, so 0 dp gives 0 and 10 dp at density 3.0
     * gives 30.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Converts the container width to dp for an adaptive banner. For example, 720 px at density
     * 2.0 gives 360 dp.
     */
    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();

        // Before layout, the width reads 0, so the full screen width is used.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // The cast drops the fraction, so 1080 / 2.75 = 392.7 becomes 392.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationBannerAdSize(this, adWidth);
    }

    /**
     * Creates and attaches a new banner and loads it with a request. When scanEnabled is 0, that
     * request registers the test device.
     */
    private void loadBannerAd() {
        AdRequest adRequest;

        if (frame_AppUtils_RQ.scanEnabled == 0) {
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice(getResources().getString(R.string.testAd));
            adRequest = builder.build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.AppBN));
        // Clearing the container first keeps exactly one banner in it.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        // Size and unit id are both set before the load.
        AdSize adSize = buildAdSize();
        adView.setAdSize(adSize);

        adView.loadAd(adRequest);

    }

    @Override
    public void onBackPressed() {
        System.out.print("Hello");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Low-density screens go full screen with no title. This must happen before setContentView
        // below.
        if (getResources().getDisplayMetrics().density <= 2) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            Drawable background = getResources().getDrawable(R.drawable.grediant_theme);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
        setContentView(R.layout.frame_sub_list);
        Intent intent = getIntent();

        // Missing extras leave catName null and countAll 0, which gives an empty grid.
        if (intent != null) {
            catName = intent.getStringExtra("keyCatName");
            countAll = intent.getIntExtra("keyCountAll", 0);
        }
        recyclerView = findViewById(R.id.recycler_view_popular);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.round_more_vert_black_36));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Select Frame");
        if (frame_AppUtils_RQ.statusEnabled == 1) {
            adContainer = findViewById(R.id.ad_view_container);
            // Deferred with post so the container can be measured before the banner size is
            // computed.
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    loadBannerAd();
                }
            });
        }

        imageAdapter = new ImageAdapter();

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        // With spacing dpToPx(0) = 0, this decoration adds no space around cells.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, dpToPx(0), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(imageAdapter);

        // Caches thumbnails in memory and on disk and applies their EXIF rotation.
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder optionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.considerExifParams(true);
        displayOptions = optionsBuilder.build();

        com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder configBuilder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(this);
        configBuilder.defaultDisplayImageOptions(displayOptions);
        configBuilder.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator());
        // The disk cache size is 104,857,600 bytes (100 MB), and files are named by MD5 of the
        // URL.
        configBuilder.diskCacheSize(100 * 1024 * 1024);
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = configBuilder.build();
        // Sets up the shared loader before the grid is laid out, which is when the adapter first
        // calls displayImage.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
        // Replaced in onResume whenever isLoaded() returns false.
        interstitialAd = new InterstitialAd(this);

        // A scanEnabled of 0 picks the test interstitial unit.
        if (frame_AppUtils_RQ.scanEnabled == 0) {
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_test));
        } else {
            interstitialAd.setAdUnitId(getResources().getString(R.string.AppIN));
        }


        // This request is built without adding the test device.
        interstitialAd.loadAd((new com.google.android.gms.ads.AdRequest.Builder()).build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.frame_menu_rate, menu);
        // Returning true shows the rate and share items.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes as soon as the back key goes down, and still forwards the event to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(storySubNextActivity.class.getName(), "back button pressed");
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Rate and share return true. Any other item, the up arrow included, finishes the screen
        // with whatever result has been set.
        if (id == R.id.action_rate) {
            frame_AppUtils_RQ.openPlayStore(this);
            return true;
        } else if (id == R.id.action_share) {
            frame_AppUtils_RQ.shareApp(this);
            return true;
        }
        finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While isLoaded() is false, each resume builds a new instance and request.
        if (!interstitialAd.isLoaded()) {
            interstitialAd = new InterstitialAd(this);
            if (frame_AppUtils_RQ.scanEnabled == 0) {
                interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_test));
            } else {
                interstitialAd.setAdUnitId(getResources().getString(R.string.AppIN));
            }


            interstitialAd.loadAd((new com.google.android.gms.ads.AdRequest.Builder()).build());

        }
    }

    /**
     * One grid cell per frame. It reads catName, countAll, displayOptions and interstitialAd from
     * the activity.
     */
    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
        final storySubNextActivity activity = storySubNextActivity.this;

        /**
         * Caches the image, card and spinner from adapter_main_sub_category.
         */
        class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            CardView cardView;
            ProgressBar progressBar;

            ImageViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.txt_layer);
                cardView = itemView.findViewById(R.id.card_view);
                progressBar = itemView.findViewById(R.id.progress);
            }
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_main_sub_category, parent, false);
            return new ImageViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, int position) {
            // Reversed index: with countAll 3, position 0 loads "_2_t.png" and position 2 loads
            // "_0_t.png".
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(frame_AppUtils_RQ.storeDataSubThumb
                    + catName + "/" + catName + "_" + (countAll - (holder.getAdapterPosition() + 1)) + "_t.png", holder.imageView, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                // Shows the spinner and hides the image until loading ends.
                @Override
                public void onLoadingStarted(String s, View view) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.imageView.setVisibility(View.INVISIBLE);
                }

                // Hides only the spinner on failure, so the image view stays invisible.
                @Override
                public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                // Shows the loaded bitmap and hides the spinner.
                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                    holder.imageView.setImageBitmap(bitmap);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.VISIBLE);
                }
            });
            // Every path returns the intent as result data and never starts it. keyCount is
            // countAll - (getAdapterPosition() + 1), the same reversed index used for the thumbnail.
            holder.cardView.setOnClickListener(view -> {

                // If shouldShowCatSubAd says no, the result is set right away without an ad.
                if (frame_AppUtils_RQ.shouldShowCatSubAd(storySubNextActivity.this)) {

                    // When isLoaded() is true, the result is set from the listener's onAdClosed() instead.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {

                        // No loaded ad, so the result is returned at once. For example, countAll 6
                        // and position 0 give keyCount 5.
                        Intent intent = new Intent(storySubNextActivity.this, story_EditActivity_RQ.class);
                        intent.putExtra("keyCount", countAll - (holder.getAdapterPosition() + 1));
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    // The listener is attached after show(), on the instance the field holds at tap
                    // time.
                    interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdClosed() {
                            Intent intent = new Intent(storySubNextActivity.this, story_EditActivity_RQ.class);
                            intent.putExtra("keyCount", countAll - (holder.getAdapterPosition() + 1));
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }
                    });

                } else {
                    // Ads are not allowed on this tap, so the result is returned straight away.
                    Intent intent = new Intent(storySubNextActivity.this, story_EditActivity_RQ.class);
                    intent.putExtra("keyCount", countAll - (holder.getAdapterPosition() + 1));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Uses the count from the intent, so a missing "keyCountAll" extra gives an empty
            // grid.
            return countAll;
        }
    }

    /**
     * Pads grid cells so the column gaps come out equal, with optional outer padding.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        /**
         * Constructor for the GridSpacingItemDecoration.
         *
         * @param spanCount   number of grid column
         * @param spacing     item padding
         * @param includeEdge include edge padding or not
         */
        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            // With edges included, the gaps and outer edges all equal spacing. For spanCount 3 and
            // spacing 30, the left/right values are 30/10, 20/20 and 10/30. The first row gets top
            // padding, and every row gets bottom padding.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }


}

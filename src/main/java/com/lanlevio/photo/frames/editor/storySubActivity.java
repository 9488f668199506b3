/*
 * Story picker screen that shows count thumbnails of category catName in a two-column grid.
 * Tapping one opens frame_HomepageActivity_RQ with the picked index, sometimes after an
 * interstitial ad. onCreate reads the intent extras, then sets up the window, toolbar, optional
 * banner, grid adapter, shared ImageLoader and first interstitial, in that order. onResume asks
 * for a new interstitial while the current one is not loaded. ImageAdapter reads count, catName,
 * displayOptions and interstitialAd from the activity each time it binds an item or handles a tap.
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
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;


public class storySubActivity extends AppCompatActivity {
    /**
     * Number of thumbnails, taken from the "keyCount" extra and 0 when it is absent. It is both
     * the adapter's item count and the base of the reversed thumbnail index.
     */
    int count;
    /**
     * Category from "keyCatName". It is used as both the folder and the file-name prefix of every
     * thumbnail URL, and it is passed on unchanged when a story is opened. If it is null, string
     * concatenation writes "null" into the URL.
     */
    String catName;
    /**
     * Picture path passed in with the "picture" extra and written to the log in onCreate.
     */
    String picture;
    InterstitialAd interstitialAd;
    DisplayImageOptions displayOptions;
    /**
     * Found only when statusEnabled is 1. loadBannerAd and buildAdSize use it, and both run only
     * from the Runnable posted in that same branch.
     */
    private FrameLayout adContainer;
    private AdView adView;

    private RecyclerView recyclerView;
    private ImageAdapter imageAdapter;

    /**
     * Converts dp to whole pixels for the current screen density. For example, 8 dp at density 2.0
     * gives 16 px, and dpToPx(0) gives 0.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Builds an adaptive banner size from the container width in dp. For example, a 1080 px width
     * at density 2.625 gives 411.43, which the cast truncates to 411 dp.
     */
    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Dividing by the density turns pixels into dp.
        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();

        // getWidth() is 0 while the container has not been laid out yet, so the full screen width
        // is used instead.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationBannerAdSize(this, adWidth);
    }

    /**
     * Builds the banner request, creates a fresh AdView, places it as the container's only child,
     * and then loads it. When scanEnabled is 0, the request registers the test device id from
     * resources.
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
        // Removing old children first means repeated calls never stack banners in the container.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        // The size is computed after the AdView is attached to the container, and both the size
        // and the unit id are set before loadAd.
        AdSize adSize = buildAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);

    }

    @Override
    protected void onDestroy() {
        // The banner, loaded only when statusEnabled is 1, goes with the screen.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Prints to standard output, then leaves the default back handling unchanged.
        System.out.print("Hello");
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screens with density at most 2 run full screen without a title bar. requestWindowFeature
        // has to run before setContentView, which is why this block comes first.
        if (getResources().getDisplayMetrics().density <= 2) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            Drawable background = getResources().getDrawable(R.drawable.grediant_theme);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
        setContentView(R.layout.frame_sub_list);
        Intent intent = getIntent();

        // Without an intent, catName and picture stay null and count stays 0, so the grid shows no
        // items.
        if (intent != null) {
            catName = intent.getStringExtra("keyCatName");
            picture = intent.getStringExtra("picture");
            count = intent.getIntExtra("keyCount", 0);
        }
        Log.e("Hello", "png temp" + picture);
        recyclerView = findViewById(R.id.recycler_view_popular);


        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.round_more_vert_black_36));
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar() returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Select Story");
        if (frame_AppUtils_RQ.statusEnabled == 1) {
            adContainer = findViewById(R.id.ad_view_container);
            // Posting to the container delays loading until the container is attached and can be
            // measured, which gives buildAdSize a chance to read a real width.
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    loadBannerAd();
                }
            });
        }

        imageAdapter = new ImageAdapter();

        Log.e("Hello1", "Error :" + catName + " " + count);
        // The grid has two columns. The decoration's spacing is dpToPx(0) = 0, so every offset it
        // computes is 0.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, dpToPx(0), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(imageAdapter);
        // Thumbnails are cached in memory and on disk, and their EXIF orientation is honoured.
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.considerExifParams(true);
        displayOptions = optionsBuilder.build();

        // Disk cache files are named by MD5 of the URL, and the cache size is 100 * 1024 * 1024 =
        // 104,857,600 bytes.
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(this);
        configBuilder.defaultDisplayImageOptions(displayOptions);
        configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        configBuilder.diskCacheSize(100 * 1024 * 1024);
        ImageLoaderConfiguration config = configBuilder.build();
        // Sets up the shared loader inside onCreate. The adapter's displayImage calls come later,
        // when the RecyclerView lays out and binds items.
        ImageLoader.getInstance().init(config);
        // Created here, and replaced in onResume whenever isLoaded() returns false. Click handlers read
        // whichever instance the field holds at tap time.
        interstitialAd = new InterstitialAd(this);
        // scanEnabled 0 selects the test interstitial unit, and any other value selects the app
        // unit.
        if (frame_AppUtils_RQ.scanEnabled == 0) {
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_test));
        } else {
            interstitialAd.setAdUnitId(getResources().getString(R.string.AppIN));
        }


        interstitialAd.loadAd((new com.google.android.gms.ads.AdRequest.Builder()).build());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.frame_menu_rate, menu);
        // Returning true makes the inflated rate and share items show.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen as soon as it goes down. The event is still handed to
        // super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(storySubActivity.class.getName(), "back button pressed");
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Rate and share are handled and return true. Every other item, including the up arrow
        // enabled in onCreate, falls through to finish().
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
        // While isLoaded() is false, each resume makes a new InterstitialAd with a new request and drops
        // the previous instance.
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
     * Binds one grid cell per story thumbnail, and its count comes from the activity's count
     * field.
     */
    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
        final storySubActivity activity = storySubActivity.this;

        /**
         * Holds the image, card and spinner found in the adapter_main_sub_category layout.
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
        public void onBindViewHolder(final ImageViewHolder holder, int position) {
            // Thumbnails run in reverse order. The index is count - (holder.getAdapterPosition() + 1), so with
            // count 5, position 0 ends in "_4_t.png" and position 4 ends in "_0_t.png".
            Log.e("Hello1", "Error :" + frame_AppUtils_RQ.storeDataSubThumb
                    + catName + "/" + catName + "_" + (count - (holder.getAdapterPosition() + 1)) + "_t.png");
            // The spinner shows and the image hides while loading, and the image appears on
            // success. On failure only the spinner hides, so the image stays invisible.
            ImageLoader.getInstance().displayImage(frame_AppUtils_RQ.storeDataSubThumb
                    + catName + "/" + catName + "_" + (count - (holder.getAdapterPosition() + 1)) + "_t.png", holder.imageView, displayOptions, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingStarted(String s, View view) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.imageView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                    holder.imageView.setImageBitmap(bitmap);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.VISIBLE);
                }
            });

            // A tap opens the story in one of three ways. If shouldShowCatSubAd allows an ad and
            // one is loaded, the story opens after the ad. If an ad is allowed but not loaded, it
            // opens immediately, and if no ad is allowed it also opens immediately. For example,
            // with count 5 and position 1, keyCount is 3 and keyCountAll is 5.
            holder.cardView.setOnClickListener(view -> {

                if (frame_AppUtils_RQ.shouldShowCatSubAd(storySubActivity.this)) {

                    // When isLoaded() is true, the screen is not opened here. It is opened from the
                    // listener's onAdClosed() below.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        // No loaded ad to show, so the story opens at once with isStory true.
                        Intent intent = new Intent(storySubActivity.this, frame_HomepageActivity_RQ.class);
                        intent.putExtra("keyCatName", catName);
                        intent.putExtra("keyCount", count - (holder.getAdapterPosition() + 1));
                        intent.putExtra("keyCountAll", count);
                        intent.putExtra("isStory", true);
                        startActivity(intent);
                    }

                    // The listener is attached after show() has been called, on whichever instance
                    // the field holds at tap time.
                    interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdClosed() {
                            Intent intent = new Intent(storySubActivity.this, frame_HomepageActivity_RQ.class);
                            intent.putExtra("keyCatName", catName);
                            intent.putExtra("keyCount", count - (holder.getAdapterPosition() + 1));
                            intent.putExtra("keyCountAll", count);
                            intent.putExtra("isStory", true);
                            startActivity(intent);
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }
                    });

                } else {
                    // The ad check said no, so the same intent is sent without any ad.
                    Intent intent = new Intent(storySubActivity.this, frame_HomepageActivity_RQ.class);
                    intent.putExtra("keyCatName", catName);
                    intent.putExtra("keyCount", count - (holder.getAdapterPosition() + 1));
                    intent.putExtra("keyCountAll", count);
                    intent.putExtra("isStory", true);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Uses the count from the intent, so a missing "keyCount" extra gives an empty grid.
            return count;
        }
    }

    /**
     * Adds spacing around grid cells so that the gaps between columns come out equal, with edge
     * padding optional.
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

            // With edge padding, every gap and both outer edges equal spacing. With spanCount 3
            // and spacing 30, columns 0, 1 and 2 get left/right values of 30/10, 20/20 and 10/30.
            // Only the first row gets a top offset, and every row gets a bottom offset.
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

/*
 * Shows the thumbnails of one frame category as a two-column grid of imageCount cards fetched
 * through Universal Image Loader, and opens frame_HomepageActivity_RQ for the tapped frame.
 * onCreate reads the category name and count from the intent, sets up the window and toolbar,
 * attaches FrameCardAdapter, configures the image loader singleton and starts an interstitial
 * load. onResume reloads that interstitial if it is not ready. Cells are numbered backwards:
 * position p maps to frame index imageCount - (p + 1), which is used both in the thumbnail URL and
 * as the keyCount extra.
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

public class frameSubActivity extends AppCompatActivity {
    private FrameCardAdapter adapter;
    /**
     * Null when the extra is missing; string concatenation then puts the text "null" into the
     * thumbnail URL.
     */
    String categoryName;
    /**
     * Number of grid cells; it is 0 when the extra is missing, which gives an empty grid.
     */
    int imageCount;
    /**
     * Serves as the loader configuration's default and is also passed explicitly to every
     * displayImage call.
     */
    DisplayImageOptions displayImageOptions;
    InterstitialAd interstitialAd;
    private AdView adView;

    private FrameLayout adContainer;
    private RecyclerView recyclerView;


    /**
     * Rounds dp to pixels for the current density, so 0 dp gives 0.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }


    /**
     * Uses the container's measured width in dp, falling back to the screen width while the
     * container still reports 0. For example, 720 px at density 2.0 asks for a 360 dp adaptive
     * banner.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationBannerAdSize(this, adWidth);
    }

    /**
     * Replaces anything in the container with a new AdView. The unit id and size are set before
     * loadAd, which the ads SDK requires.
     */
    private void loadBannerAd() {

        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.AppBN));
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest;
        // A scanEnabled of 0 adds the testAd string as a test device to the banner request.
        if(frame_AppUtils_RQ.scanEnabled==0){
            adRequest = new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.testAd)).build();
        }else{
            adRequest = new AdRequest.Builder()
                    .build();
        }
        adView.loadAd(adRequest);
    }
    @Override
    public void onBackPressed() {
        // Prints to standard output, then falls through to the default back behaviour.
        System.out.print("Hello");
        super.onBackPressed();

    }

    /**
     * Spreads one gap over the grid's columns so that each cell gives up the same total width.
     */
    public class SubGridSpacingDecoration extends RecyclerView.ItemDecoration {
        private boolean includeEdge;
        private int spacing;
        private int spanCount;

        public SubGridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int column = position % this.spanCount;
            if (this.includeEdge) {
                // With includeEdge, spanCount 3 and spacing 12, the columns get left/right insets
                // of 12/4, 8/8 and 4/12, which is 16 px each. Only positions below spanCount get
                // the top gap, and all positions get the bottom gap.
                outRect.left = this.spacing - ((this.spacing * column) / this.spanCount);
                outRect.right = ((column + 1) * this.spacing) / this.spanCount;
                if (position < this.spanCount) {
                    outRect.top = this.spacing;
                }
                outRect.bottom = this.spacing;
                return;
            }
            // Without the edge, the same numbers give 0/8, 4/4 and 8/0, which is 8 px each, and
            // the top gap goes on every row after the first.
            outRect.left = (this.spacing * column) / this.spanCount;
            outRect.right = this.spacing - (((column + 1) * this.spacing) / this.spanCount);
            if (position >= this.spanCount) {
                outRect.top = this.spacing;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to precede setContentView, so the density check comes first. At
        // density 2.0 or lower the screen goes full screen with no title. Above that, on API 21+,
        // the status bar turns transparent over the gradient background.
        if (getResources().getDisplayMetrics().density <= 2.0d) {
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
            // Without an intent, both fields keep their defaults, null and 0.
            if (intent != null) {
                this.categoryName = intent.getStringExtra("keyCatName");
                this.imageCount = intent.getIntExtra("keyCount", 0);
            }
            this.recyclerView = findViewById(R.id.recycler_view_popular);
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.round_more_vert_black_36));
            setSupportActionBar(toolbar);
            // getSupportActionBar returns the toolbar only after setSupportActionBar above.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Select Frame");

        // Banner ad
        if(frame_AppUtils_RQ.statusEnabled==1){
            this.adContainer = findViewById(R.id.ad_view_container);
            // Runs after layout so getAdSize sees the container's real width; adContainer is
            // assigned only inside this branch.
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    // Load the banner once the container is laid out
                    loadBannerAd();
                }
            });
        }


            this.adapter = new FrameCardAdapter();
            Log.e("Hello1", "Error :" + this.categoryName + " " + this.imageCount);

            GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
            this.recyclerView.setLayoutManager(mLayoutManager);
            // With spacing dpToPx(0), which is 0, every offset the decoration returns is 0,
            // whatever its span count.
            this.recyclerView.addItemDecoration(new SubGridSpacingDecoration(3, dpToPx(0), true));
            this.recyclerView.setItemAnimator(new DefaultItemAnimator());
            // Attaching the adapter binds nothing yet. Cells are bound during the first layout
            // after onCreate returns, so the ImageLoader init below still precedes every
            // displayImage call.
            this.recyclerView.setAdapter(this.adapter);

            // Image loader set-up: display options and a 100 MB disk cache
            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            optionsBuilder.cacheInMemory(true);
            optionsBuilder.cacheOnDisk(true);
            optionsBuilder.considerExifParams(true);
            this.displayImageOptions = optionsBuilder.build();
            ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(this);
            configBuilder.defaultDisplayImageOptions(this.displayImageOptions);
            // Disk cache file names are MD5 hashes of the image URIs, so any URI maps to a valid
            // file name.
            configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
            configBuilder.diskCacheSize(104857600);
            // Configures the process-wide ImageLoader singleton that onBindViewHolder uses.
            ImageLoader.getInstance().init(configBuilder.build());

            interstitialAd = new InterstitialAd(this);

        // A scanEnabled of 0 selects the interstitial_test unit; the request below carries no test
        // device.
        if(frame_AppUtils_RQ.scanEnabled==0){
            interstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_test));

        }else{
            interstitialAd.setAdUnitId(this.getResources().getString(R.string.AppIN));
        }
        AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }


    /**
     * One card: its image stays invisible behind the progress bar until the thumbnail loads.
     */
    class FrameCardViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView imageView;
        ProgressBar progressBar;

        FrameCardViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.logo);
            cardView = itemView.findViewById(R.id.card_view);
            progressBar = itemView.findViewById(R.id.progress);
        }
    }

    public class FrameCardAdapter extends RecyclerView.Adapter<FrameCardViewHolder> {
        final frameSubActivity activity = frameSubActivity.this;
        public FrameCardAdapter() {
        }

        @Override
        public FrameCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FrameCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_card_cell, parent, false));
        }

        @Override
        public void onBindViewHolder(final FrameCardViewHolder holder, int position) {
            // Only logs a path built from the same index.
            Log.e("Hello1","Error :"+ frame_AppUtils_RQ.frameData+frameSubActivity.this.categoryName+"/thumb/"+"_"+(imageCount-(holder.getAdapterPosition()+1))+".jpg");
            // The thumbnail URL is frameData + categoryName + "/thumb/" + categoryName + "_" +
            // index + ".jpg". With imageCount 10, position 0 loads index 9 and position 9 loads
            // index 0, so the highest-numbered frame comes first.
            ImageLoader.getInstance().displayImage(frame_AppUtils_RQ.frameData+frameSubActivity.this.categoryName+"/thumb/"+frameSubActivity.this.categoryName+"_"+(imageCount-(holder.getAdapterPosition()+1))+".jpg", holder.imageView, frameSubActivity.this.displayImageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.imageView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.progressBar.setVisibility(View.GONE);

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.imageView.setImageBitmap(loadedImage);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.VISIBLE);
                }
            });
            // getAdapterPosition is read at click time, so the index sent reflects the card's
            // current position rather than the one it was bound at.
            holder.cardView.setOnClickListener(v -> {
                // When the ad should show and is ready, the next screen opens from onAdClosed; if
                // it is not ready, the screen opens at once.
                if (frame_AppUtils_RQ.shouldShowCatSubAd(frameSubActivity.this)) {
                    if (frameSubActivity.this.interstitialAd.isLoaded()) {
                        frameSubActivity.this.interstitialAd.show();
                    } else {
                        Intent i = new Intent(frameSubActivity.this, frame_HomepageActivity_RQ.class);
                        i.putExtra("keyCatName", frameSubActivity.this.categoryName);
                        // keyCount carries the same reversed frame index as the thumbnail, and
                        // keyCountAll carries the full count. isStory is always false from this
                        // screen.
                        i.putExtra("keyCount", frameSubActivity.this.imageCount - (holder.getAdapterPosition() + 1));
                        i.putExtra("keyCountAll", frameSubActivity.this.imageCount);
                        i.putExtra("isStory", false);
                        frameSubActivity.this.startActivity(i);
                    }
                    // Each qualifying tap replaces the listener, so closing the ad opens the frame
                    // of the card tapped last.
                    frameSubActivity.this.interstitialAd.setAdListener(new AdListener() {

                        @Override
                        public void onAdClosed() {
                            Intent i = new Intent(frameSubActivity.this, frame_HomepageActivity_RQ.class);
                            i.putExtra("keyCatName", frameSubActivity.this.categoryName);
                            i.putExtra("keyCount", frameSubActivity.this.imageCount - (holder.getAdapterPosition() + 1));
                            i.putExtra("keyCountAll", frameSubActivity.this.imageCount);
                            i.putExtra("isStory", false);
                            frameSubActivity.this.startActivity(i);
                        }
                    });
                } else {

                    Intent i = new Intent(frameSubActivity.this, frame_HomepageActivity_RQ.class);
                    i.putExtra("keyCatName", frameSubActivity.this.categoryName);
                    i.putExtra("keyCount", frameSubActivity.this.imageCount - (holder.getAdapterPosition() + 1));
                    i.putExtra("keyCountAll", frameSubActivity.this.imageCount);
                    i.putExtra("isStory", false);
                    frameSubActivity.this.startActivity(i);
                }
            });
        }

        @Override
        public int getItemCount() {
            // One cell per frame in the category, taken straight from the keyCount extra.
            return frameSubActivity.this.imageCount;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.frame_menu_rate, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The screen finishes before the event reaches super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(frameSubActivity.class.getName(), "back button pressed");
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_rate) {
            frame_AppUtils_RQ.openPlayStore(this);
            return true;
        } else if (id == R.id.action_share) {

            frame_AppUtils_RQ.shareApp(this);

            return true;
        } else {
            // Any other item, the toolbar's up arrow included, finishes the screen before the
            // default handling runs.
            finish();
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A not-yet-loaded interstitial, including the one started in onCreate if it is still
        // loading, is replaced with a fresh instance and request. The new instance has no listener
        // until the next qualifying tap sets one.
        if (!this.interstitialAd.isLoaded()) {
            this.interstitialAd = new InterstitialAd(this);
            if(frame_AppUtils_RQ.scanEnabled==0){
                interstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_test));

            }else{
                interstitialAd.setAdUnitId(this.getResources().getString(R.string.AppIN));
            }
            AdRequest adRequest = new AdRequest.Builder().build();
            this.interstitialAd.loadAd(adRequest);
        }
    }
}

/*
 * Lists every file in the external-storage folder named after the app as a two-column grid, newest
 * first where sorting is available, and opens the tapped file's path in frame_SaveActivity_RQ.
 * onCreate sets up the window, toolbar, optional banner and interstitial, then calls
 * loadSavedFrames. That method fills imagePaths and either installs SavedFramesAdapter or shows
 * the empty-state image. The adapter reads imagePaths directly, so the list must be filled before
 * the adapter is attached. A tap may pass through the interstitial, whose close listener starts
 * the same screen as the direct path.
 */
package com.lanlevio.photo.frames.editor;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.photo.frames.editor.library.frame_AppUtils_RQ;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class frameSavedActivity extends AppCompatActivity {
    /**
     * Created only when loadSavedFrames finds at least one file; it stays null otherwise.
     */
    public SavedFramesAdapter adapter;
    /**
     * Holds the last directory listing in the order loadSavedFrames sorted it; imagePaths holds
     * the same entries as absolute paths.
     */
    File[] files;
    ImageView noImageView;
    InterstitialAd interstitialAd;
    /**
     * Backing data for SavedFramesAdapter: loadSavedFrames clears and refills it, and
     * onBindViewHolder and the click handler read it by position.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    private AdView adView;

    /**
     * Assigned only when frame_AppUtils_RQ.statusEnabled is 1, the same branch that schedules
     * loadBannerAd, so getAdSize only runs after it is set.
     */
    private FrameLayout adContainer;
    private RecyclerView recyclerView;

    /**
     * Rounds the dp-to-pixel conversion, so at density 2.75, 8 dp gives 22 px, and 0 dp always
     * gives 0.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }


    /**
     * Converts the container width from pixels to dp for an adaptive banner.
     * For example, 1080 px at density 2.75 gives an adWidth of 392 dp,
     * because the cast truncates 392.7. The full screen width is used when the container has not
     * been measured yet and reports 0.
     */
    private AdSize getAdSize() {//Determine the screen width (less decorations) to use for the ad width.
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
     * Builds a new AdView on each call and replaces whatever the container held, so banners never
     * stack. The unit id and size are set before loadAd, as the ads SDK requires.
     */
    private void loadBannerAd() {
        // Create an AdView and set the ad unit ID on it.

        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.AppBN));
        adContainer.removeAllViews();
        adContainer.addView(adView);

        // Dynamically calculate the banner's ad size.

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        // Create and load the ad.
        AdRequest adRequest;
        // When scanEnabled is 0, the request registers the testAd resource string as a test
        // device; any other value sends a plain request.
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
        // Writes to standard output, then keeps the default back handling.
        System.out.print("Hello");
        super.onBackPressed();

    }

    /**
     * Splits a fixed gap among the columns of a grid so that every cell loses the same total
     * horizontal inset.
     */
    public class SavedGridSpacingDecoration extends RecyclerView.ItemDecoration {
        private boolean includeEdge;
        private int spacing;
        private int spanCount;

        public SavedGridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int column = position % this.spanCount;
            if (this.includeEdge) {
                // With includeEdge, spanCount 3 and spacing 30, columns 0, 1 and 2 get left/right
                // insets of 30/10, 20/20 and 10/30. Each cell therefore loses 40 px, and the outer
                // edges keep the full gap. Only the first row gets a top inset, and every row gets
                // a bottom one.
                outRect.left = this.spacing - ((this.spacing * column) / this.spanCount);
                outRect.right = ((column + 1) * this.spacing) / this.spanCount;
                if (position < this.spanCount) {
                    outRect.top = this.spacing;
                }
                outRect.bottom = this.spacing;
                return;
            }
            // Without the edge, the same numbers give 0/20, 10/10 and 20/0, so gaps appear only
            // between columns. The top inset goes on every row except the first.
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
        // requestWindowFeature must run before setContentView, which is why this block comes
        // first. Screens at density 2.0 or less go full screen without a title. Denser screens on
        // API 21+ get a transparent status bar over the gradient drawable instead.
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

            String categoryName = intent.getStringExtra("keyCatName");
            // Both extras are only logged below; imageCount falls back to 0 when absent.
            int imageCount = intent.getIntExtra("keyCount", 0);
            this.recyclerView = findViewById(R.id.recycler_view_popular);
            this.noImageView = findViewById(R.id.noImage);
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.round_more_vert_black_36));
            setSupportActionBar(toolbar);
            // getSupportActionBar returns the toolbar only after setSupportActionBar above, so
            // this order matters.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("My Creation");

        // Banner ad
        if(frame_AppUtils_RQ.statusEnabled==1){
            this.adContainer = findViewById(R.id.ad_view_container);
            // Posting defers the call until the view is attached and measured, so getAdSize can
            // read a real container width.
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    // Load the banner once the container is laid out
                    loadBannerAd();
                }
            });
        }


            // Runs before the interstitial exists; loadSavedFrames does not touch interstitialAd,
            // and taps that use it can only arrive after onCreate returns.
            loadSavedFrames();

            Log.e("Hello1", "Error :" + categoryName + " " + imageCount);

            interstitialAd = new InterstitialAd(this);

        // A scanEnabled of 0 selects the interstitial_test unit id; unlike the banner's request,
        // this request carries no test device.
        if(frame_AppUtils_RQ.scanEnabled==0){
            interstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_test));

        }else{
            interstitialAd.setAdUnitId(this.getResources().getString(R.string.AppIN));
        }
        AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }


    /**
     * Holds one cell; its progress bar is hidden as soon as the bitmap is set, because decoding
     * here is synchronous.
     */
    class SavedImageViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            ProgressBar progressBar;

            SavedImageViewHolder(View itemView) {
                super(itemView);
                this.imageView = itemView.findViewById(R.id.logo);
                progressBar = itemView.findViewById(R.id.progress);
            }
        }

    public class SavedFramesAdapter extends RecyclerView.Adapter<SavedImageViewHolder> {
        final frameSavedActivity activity = frameSavedActivity.this;

        public SavedFramesAdapter() {
        }

        @Override
        public SavedImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SavedImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_saved_cell, parent, false));
        }

        @Override
        public void onBindViewHolder(SavedImageViewHolder holder, final int position) {
            // Decodes the whole file at full size on the calling thread on every bind.
            // BitmapFactory returns null for a file it cannot decode, which leaves the cell blank.
            Bitmap myBitmap = BitmapFactory.decodeFile(imagePaths.get(position));

            holder.imageView.setImageBitmap(myBitmap);
            holder.progressBar.setVisibility(View.GONE);

            // The listener captures the bind-time position, so it opens the path that was at that
            // index when the cell was bound.
            holder.imageView.setOnClickListener(v -> {
                 // When the ad should show and is ready, the next screen opens from onAdClosed;
                 // when it is not ready, the screen opens at once.
                 if (frame_AppUtils_RQ.shouldShowSavedAd(frameSavedActivity.this)) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();

                    } else {

                        Intent i = new Intent(frameSavedActivity.this, frame_SaveActivity_RQ.class);
                        i.putExtra("path", imagePaths.get(position));
                        startActivity(i);
                    }
                    // Each qualifying tap replaces the listener, so closing the ad opens the path
                    // of the cell tapped last.
                    interstitialAd.setAdListener(new AdListener() {

                        @Override
                        public void onAdClosed() {
                            Intent i = new Intent(frameSavedActivity.this, frame_SaveActivity_RQ.class);
                            i.putExtra("path", imagePaths.get(position));
                            startActivity(i);
                        }
                    });
                } else {

                    Intent i = new Intent(frameSavedActivity.this, frame_SaveActivity_RQ.class);
                    i.putExtra("path", imagePaths.get(position));
                    startActivity(i);
                }
            });

        }

        @Override
        public int getItemCount() {
            return imagePaths.size();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.frame_menu_rate, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // finish() runs before the event is passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(frameSavedActivity.class.getName(), "back button pressed");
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
            // Any other item, including the up arrow enabled in onCreate, finishes the screen
            // before the default handling runs.
            finish();
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An interstitial that has not finished loading is dropped and replaced by a new one with
        // a new request. This includes the one started in onCreate if it is still loading at the
        // first onResume. The replacement has no listener until the next qualifying tap sets one.
        if (!interstitialAd.isLoaded()) {
            interstitialAd = new InterstitialAd(this);

            if(frame_AppUtils_RQ.scanEnabled==0){
                interstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_test));

            }else{
                interstitialAd.setAdUnitId(this.getResources().getString(R.string.AppIN));
            }
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Rebuilds imagePaths from the app_name folder under external storage. A missing folder, or a
     * path that is not a directory, leaves the list empty and shows noImageView.
     */
    public void loadSavedFrames() {
        this.imagePaths.clear();

        File filePath = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        if (filePath.isDirectory()) {
            this.files = filePath.listFiles();
            // An unreadable folder lists as null, and shows as an empty one.
            if (this.files == null) {
                this.files = new File[0];
            }
            // The comparator API needs API 24. On older devices the paths keep whatever order
            // listFiles returns, and listFiles guarantees no order.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Arrays.sort(this.files, Comparator.comparingLong(File::lastModified).reversed()); //for reverse order
            }
            // Every entry is added whatever its type, including subfolders.
            for (int i = 0; i < this.files.length; i++) {
                Log.e("hello", "not null");
                this.imagePaths.add(this.files[i].getAbsolutePath());
            }
        }
        if (this.imagePaths.size() > 0) {
            this.adapter = new SavedFramesAdapter();
            // With spacing dpToPx(0), which is 0, every offset the decoration returns is 0,
            // whatever its span count.
            GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
            this.recyclerView.setLayoutManager(mLayoutManager);
            this.recyclerView.addItemDecoration(new SavedGridSpacingDecoration(3, dpToPx(0), true));
            this.recyclerView.setItemAnimator(new DefaultItemAnimator());
            this.recyclerView.setAdapter(this.adapter);
            this.recyclerView.setVisibility(View.VISIBLE);
            this.noImageView.setVisibility(View.INVISIBLE);
            return;
        }
        // INVISIBLE keeps the list's layout space while the empty-state image is shown.
        this.recyclerView.setVisibility(View.INVISIBLE);
        this.noImageView.setVisibility(View.VISIBLE);
    }
}

/*
 * Shows the opening screen: a toolbar with rate and share actions over tabs bound to a ViewPager
 * fed by MainPagerAdapter. onCreate chooses a full-screen window or a white status bar by screen
 * density. When statusEnabled is 1 it loads an adaptive banner after the container is laid out. It
 * shows an update panel when the version stored under "update" in preferences is newer than the
 * built-in "1.7", using isVersionUpToDate for the comparison.
 */
package com.lanlevio.photo.frames.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.lanlevio.photo.frames.editor.library.frame_AppUtils_RQ;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

public class frame_welcome extends AppCompatActivity{

    ViewPager viewPager;
    TabLayout tabLayout;
    MainPagerAdapter pagerAdapter;
    TextView  updateText;
    RelativeLayout updateView;
    /**
     * Stays null unless statusEnabled is 1 and the posted load has run; onDestroy checks for that.
     */
    private AdView adView;
    /**
     * Assigned only when statusEnabled is 1; createAdSize and loadAd both need it set.
     */
    private FrameLayout adContainer;

    /**
     * Converts the container width to dp for an adaptive banner in the current orientation,
     * falling back to the screen width when the container has no width yet. Example: width 0 on a
     * 1080 px screen at density 2.75 gives 392 dp.
     */
    private AdSize createAdSize () {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density  = outMetrics.density;
        float adWidthPixels = this.adContainer.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationBannerAdSize(this, adWidth);
    }

    /**
     * Replaces whatever the container holds with a new AdView; the size is set before loadAd
     * because an AdView needs a size before it can load.
     */
    private void loadAd () {
        this.adView = new AdView(this);
        this.adView.setAdUnitId(getResources().getString(R.string.AppBN));
        this.adContainer.removeAllViews();
        this.adContainer.addView(adView);
        AdSize adSize = createAdSize();
        this.adView.setAdSize(adSize);

        AdRequest adRequest;
        // With scanEnabled 0 the request registers the testAd string as a test device id; any
        // other value sends a plain request.
        if (frame_AppUtils_RQ.scanEnabled == 0) {
            AdRequest.Builder builder = new AdRequest.Builder();
            String deviceId = getResources().getString(R.string.testAd);
            builder.addTestDevice(deviceId);
            adRequest = builder.build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        adView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Density 2 or below gets a full-screen window with no title; requestWindowFeature has to
        // run before setContentView below, or the platform throws.
        if (metrics.density <= 2) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {

            // setStatusBarColor needs API 21, and the bar draws that color only with
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.white_color));
            }
        }

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.round_more_vert_black_36));
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if(frame_AppUtils_RQ.statusEnabled == 1) {
            adContainer = findViewById(R.id.ad_view_container);
            // Posting waits until the container is laid out, so createAdSize can read a real
            // width.
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            });
        }
        updateView = findViewById(R.id.updateView);
        updateText = findViewById(R.id.updateText);

        RelativeLayout btnNo = findViewById(R.id.btnNothanks);
        RelativeLayout btnUpate = findViewById(R.id.btnUpate);

        btnUpate.setOnClickListener(view -> frame_AppUtils_RQ.openPlayStore(frame_welcome.this));
        // Hiding only changes visibility; nothing is saved, so the panel can return on the next
        // launch.
        btnNo.setOnClickListener(view -> updateView.setVisibility(View.GONE));

        SharedPreferences sessionData = getSharedPreferences("sessionData", Context.MODE_PRIVATE);
        // Example: with nothing stored, the default 1.0 matches 1 and then 0 is below 7, so the
        // panel stays hidden; a stored 1.8 shows it.
        String updateVersion = sessionData.getString("update", "1.0");
        String currentVerName = "1.7";
        if (!isVersionUpToDate(currentVerName, updateVersion)) {
            updateView.setVisibility(View.VISIBLE);
            updateText.setText(String.format("%s %s Version , %s ", getResources().getString(R.string.Update), updateVersion, getResources().getString(R.string.Please_update_app)));
        }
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.frame_menu_rate, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Rate and share consume the click. Any other item, the toolbar's up arrow included,
        // finishes the activity and then goes to the superclass.
        int id = item.getItemId();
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
    // Compares part by part; the first part that differs decides: false when latestVer's is greater, true when smaller.
    public Boolean isVersionUpToDate(String currentVerName, String latestVer){
        // The part count follows latestVer. Parts missing from currentVerName count as 0, and its
        // extra parts are ignored. Example: "1.7" against "1.7.1" compares 1 > 0 in the third
        // part, so the result is false. A non-numeric part throws NumberFormatException.
        String[] oldS = currentVerName.split("[.]");
        String[] latestS = latestVer.split("[.]");
        Boolean isUpToDate = false;
        Integer[] latestParts = new Integer[latestS.length];
        Integer[] currentParts = new Integer[latestS.length];
        for (int i = 0; i < latestS.length; i++) {
            if(oldS.length-1 < i){
                currentParts[i] = 0;
            }else{
                currentParts[i] = Integer.parseInt(oldS[i]);
            }
            System.out.println("number1 ::: "+currentParts[i]);
        }
        for (int i = 0; i < latestS.length; i++) {
            latestParts[i] = Integer.parseInt(latestS[i]);
            System.out.println("number2 ::: "+latestParts[i]);
        }
        // When every compared part is equal, the loop ends with true.
        for (int i = 0; i < latestParts.length; i++) {
            if(latestParts[i] > currentParts[i]){
                isUpToDate = false;
                break;
            }else if(latestParts[i] < currentParts[i]){
                isUpToDate = true;
                break;
            }else{
                isUpToDate = true;
            }
        }
        return isUpToDate;
    }

}

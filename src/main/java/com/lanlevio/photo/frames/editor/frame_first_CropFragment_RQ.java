/*
 * Lets the user crop an image passed in by path, saves the crop as a PNG in app-private storage,
 * and hands its path to one of two editor screens. onCreate reads the path and the pass-through
 * extras (category name, two counts, story flag), loads the bitmap into the crop view, requests
 * ads and empties a cache directory. The mode buttons go through onClick, which sets the crop mode
 * and recolours the buttons. The apply button starts cropAndNavigate, which runs the crop, scaling
 * and file write on an AsyncTask worker. Back on the main thread it opens the editor either
 * directly or after an interstitial closes.
 */
package com.lanlevio.photo.frames.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.lanlevio.photo.frames.editor.library.frame_AppUtils_RQ;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.isseiaoki.simplecropview.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class frame_first_CropFragment_RQ extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read from the "isStory" extra, false by default; it chooses story_EditActivity_RQ over
     * frame_EditActivity_RQ as the editor to open, and is not itself forwarded.
     */
    boolean isStory;
    /**
     * Read from "keyCount" and "keyCountAll" (0 when missing) and forwarded unchanged under the
     * same keys to the editor.
     */
    int count, countAll;
    /**
     * Assigned only when statusEnabled is 1, and loadBannerAd and getBannerAdSize are reached only
     * through the runnable posted in that branch, so they see it set.
     */
    private FrameLayout adContainer;
    private AdView adView;

    //interstitial ad
    InterstitialAd interstitialAd;

    /**
     * Shown in onPreExecute and hidden in onPostExecute, so it covers the whole crop-and-save
     * step.
     */
    RelativeLayout progressLayout;
    private CropImageView cropView;
    ImageView fitImageButton, freeCropButton, ratio1x1Button, ratio3x4Button, ratio4x3Button, ratio9x16Button, ratio16x9Button, applyButton;
    /**
     * croppedPath is written on the worker thread and read on the main thread in onPostExecute and
     * onAdClosed; catName comes from "keyCatName" and is forwarded with it.
     */
    String croppedPath, catName;

    /**
     * Called only from onClick for the apply button. AsyncTask runs onPreExecute, doInBackground
     * and onPostExecute in that order, so the spinner stays up for the whole crop and save. The
     * navigation code also sees whatever croppedPath the worker left behind.
     */
    private void cropAndNavigate() {
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Run here on the worker, so the crop, processing and file write keep off the main
                // thread. croppedPath is read later in onPostExecute, and is null when the write failed.
                new Runnable() {
                    @Override
                    public void run() {
                        // getCroppedBitmap takes the area inside the current crop frame, and the
                        // shared BitmapProcessor's scaleBitmap is applied before saving.
                        Bitmap croppedBitmap = BitmapProcessor
                                .getInstance(getApplicationContext())
                                .scaleBitmap(cropView.getCroppedBitmap());
                        Uri croppedUri = saveBitmapToFile(getApplicationContext(), croppedBitmap);
                        croppedPath = croppedUri == null ? null : croppedUri.toString();
                    }
                }.run();
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressLayout.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The spinner is hidden before the null check, so it also goes away when the save
                // failed.
                progressLayout.setVisibility(View.GONE);
                if (croppedPath == null) {
                    Toast.makeText(frame_first_CropFragment_RQ.this, "Error occurred while creating the File", Toast.LENGTH_LONG).show();
                    return;
                }

                // Offline, the editor always opens directly. Online, it opens either here or from
                // the listener's onAdClosed() callback set below, depending on interstitialAd.isLoaded().
                if (frame_AppUtils_RQ.isNetworkAvailable(frame_first_CropFragment_RQ.this)) {
                    if (interstitialAd.isLoaded()) {
                        // This branch starts no activity; once the ad is shown, the editor opens
                        // from onAdClosed below.
                        interstitialAd.show();
                    } else {
                        Intent intent = null;
                        if (isStory) {
                            intent = new Intent(frame_first_CropFragment_RQ.this, story_EditActivity_RQ.class);
                        } else {
                            intent = new Intent(frame_first_CropFragment_RQ.this, frame_EditActivity_RQ.class);
                        }
                        // These are the same keys onCreate reads, so "picture" now carries the new
                        // crop's path while the category name and both counts pass through
                        // unchanged.
                        intent.putExtra("picture", croppedPath);
                        intent.putExtra("keyCatName", catName);
                        intent.putExtra("keyCount", count);
                        intent.putExtra("keyCountAll", countAll);
                        startActivity(intent);
                        Log.d("V1_Original : ", " : " + croppedPath);
                        // With finish followed by overridePendingTransition(0, slide_out), the
                        // editor appears with no enter animation while this screen slides out.
                        finish();
                        overridePendingTransition(0, R.anim.slide_out);
                    }

                    // onAdClosed repeats the same intent build and navigation as the branch above,
                    // picking the editor class from isStory at the time it fires.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            Intent intent = null;
                            if (isStory) {
                                intent = new Intent(frame_first_CropFragment_RQ.this, story_EditActivity_RQ.class);
                            } else {
                                intent = new Intent(frame_first_CropFragment_RQ.this, frame_EditActivity_RQ.class);
                            }
                            intent.putExtra("picture", croppedPath);
                            intent.putExtra("keyCatName", catName);
                            intent.putExtra("keyCount", count);
                            intent.putExtra("keyCountAll", countAll);
                            startActivity(intent);
                            Log.d("V1_Original : ", " : " + croppedPath);
                            finish();
                            overridePendingTransition(0, R.anim.slide_out);
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }
                    });
                } else {
                    // Offline path: no ad is consulted, and the navigation matches the other two.
                    Intent intent = null;
                    if (isStory) {
                        intent = new Intent(frame_first_CropFragment_RQ.this, story_EditActivity_RQ.class);
                    } else {
                        intent = new Intent(frame_first_CropFragment_RQ.this, frame_EditActivity_RQ.class);
                    }
                    intent.putExtra("picture", croppedPath);
                    intent.putExtra("keyCatName", catName);
                    intent.putExtra("keyCount", count);
                    intent.putExtra("keyCountAll", countAll);
                    startActivity(intent);
                    Log.d("V1_Original : ", " : " + croppedPath);
                    finish();
                    overridePendingTransition(0, R.anim.slide_out);
                }
            }
        };
        // Each apply click builds and starts a fresh task; execute is called from the click
        // handler on the main thread, as AsyncTask requires.
        task.execute();

    }

    /**
     * Empties the "photoframes_images" directory that sits beside files/ in the app's data
     * directory. Only its direct entries are deleted. It is a different directory from the
     * "Images" one that saveBitmapToFile writes to, so saved crops are untouched.
     */
    private void clearCachedImages() {
        File appDir = getApplicationContext().getFilesDir().getParentFile();
        // The loop over the data directory's children only confirms that an entry named
        // "photoframes_images" exists before its path is built.
        if (appDir.isDirectory()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (s.equals("photoframes_images")) {
                    String path = appDir.getAbsolutePath();
                    File myDir = new File(path + "/photoframes_images");
                    if (myDir.isDirectory()) {
                        String[] tempFiles = myDir.list();
                        for (String file : tempFiles) {
                            new File(myDir, file).delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the banner width in dp.
     */
    private AdSize getBannerAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthpixels = adContainer.getWidth();

        // Before layout the container reports width 0, so the full screen width is used instead.
        if (adWidthpixels == 0) {
            adWidthpixels = outMetrics.widthPixels;
        }
        // Example: with width 0 on a 1080-pixel-wide screen at density 2.75, 1080 / 2.75 = 392.7,
        // which is truncated to 392 dp. An adaptive banner for the current orientation is then
        // requested at that width.
        int adWidth = (int) (adWidthpixels / density);
        return AdSize.getCurrentOrientationBannerAdSize(this, adWidth);
    }

    private void loadBannerAd() {
        // A new AdView replaces whatever the container held, so repeated calls leave a single
        // banner.
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.AppBN));
        adContainer.removeAllViews();
        adContainer.addView(adView);

        // The size is set before loadAd, since the ad view needs a size before a request is made.
        AdSize adSize = getBannerAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest;
        // When scanEnabled is 0, the testAd string goes into the request builder; any other value
        // builds a plain request.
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
     * Resets all seven crop-mode buttons to colorPrimary, then tints the one matching id with
     * colorAccent. The apply button is never tinted. Its id, like any unmatched id, leaves all
     * seven at colorPrimary, and an id of 0 only logs.
     */
    public void updateCropModeButtons(int id) {
        fitImageButton.setColorFilter(ContextCompat.getColor(frame_first_CropFragment_RQ.this, R.color.colorPrimary),
                PorterDuff.Mode.SRC_IN);
        freeCropButton.setColorFilter(ContextCompat.getColor(frame_first_CropFragment_RQ.this, R.color.colorPrimary),
                PorterDuff.Mode.SRC_IN);
        ratio1x1Button.setColorFilter(ContextCompat.getColor(frame_first_CropFragment_RQ.this, R.color.colorPrimary),
                PorterDuff.Mode.SRC_IN);
        ratio3x4Button.setColorFilter(ContextCompat.getColor(frame_first_CropFragment_RQ.this, R.color.colorPrimary),
                PorterDuff.Mode.SRC_IN);
        ratio4x3Button.setColorFilter(ContextCompat.getColor(frame_first_CropFragment_RQ.this, R.color.colorPrimary),
                PorterDuff.Mode.SRC_IN);
        ratio9x16Button.setColorFilter(ContextCompat.getColor(frame_first_CropFragment_RQ.this, R.color.colorPrimary),
                PorterDuff.Mode.SRC_IN);
        ratio16x9Button.setColorFilter(ContextCompat.getColor(frame_first_CropFragment_RQ.this, R.color.colorPrimary),
                PorterDuff.Mode.SRC_IN);

        if (id != 0) {
            Log.e("Hello1", "id not Null " + id);
            switch (id) {
                case R.id.btn_fit_img:
                    fitImageButton.setColorFilter(ContextCompat.getColor(frame_first_CropFragment_RQ.this, R.color.colorAccent),
                            PorterDuff.Mode.SRC_IN);
                    break;
                case R.id.btn_1_1:
                    ratio1x1Button.setColorFilter(ContextCompat.getColor(frame_first_CropFragment_RQ.this, R.color.colorAccent),
                            PorterDuff.Mode.SRC_IN);
                    break;
                case R.id.btn_3_4:
                    ratio3x4Button.setColorFilter(ContextCompat.getColor(frame_first_CropFragment_RQ.this, R.color.colorAccent),
                            PorterDuff.Mode.SRC_IN);
                    break;
                case R.id.btn_4_3:
                    ratio4x3Button.setColorFilter(ContextCompat.getColor(frame_first_CropFragment_RQ.this, R.color.colorAccent),
                            PorterDuff.Mode.SRC_IN);
                    break;
                case R.id.btn_9_16:
                    ratio9x16Button.setColorFilter(ContextCompat.getColor(frame_first_CropFragment_RQ.this, R.color.colorAccent),
                            PorterDuff.Mode.SRC_IN);
                    break;
                case R.id.btn_16_9:
                    ratio16x9Button.setColorFilter(ContextCompat.getColor(frame_first_CropFragment_RQ.this, R.color.colorAccent),
                            PorterDuff.Mode.SRC_IN);
                    break;
                case R.id.btn_free:
                    freeCropButton.setColorFilter(ContextCompat.getColor(frame_first_CropFragment_RQ.this, R.color.colorAccent),
                            PorterDuff.Mode.SRC_IN);
                    break;
            }
        } else {
            Log.e("Hello1", "id is Null");
        }
    }

    @Override
    public void onClick(View view) {
        // Mode buttons switch the crop view's aspect mode, and apply starts cropAndNavigate; any
        // other id falls through to the recolouring only.
        int id = view.getId();
        switch (id) {
            case R.id.btn_fit_img:
                cropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                break;
            case R.id.btn_free:
                cropView.setCropMode(CropImageView.CropMode.FREE);
                break;
            case R.id.btn_1_1:
                cropView.setCropMode(CropImageView.CropMode.SQUARE);
                break;
            case R.id.btn_3_4:
                cropView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                break;
            case R.id.btn_4_3:
                cropView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                break;
            case R.id.btn_9_16:
                cropView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                break;
            case R.id.btn_16_9:
                cropView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                break;
            case R.id.crop_apply:
                cropAndNavigate();
                break;
        }
        // This runs for every click, including apply, so after apply no mode button stays
        // highlighted.
        updateCropModeButtons(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;
        // Screens with density 2 or less (e.g. 2.0) get a fullscreen window with no title. Higher
        // densities (e.g. 3.0) keep the status bar and, from Lollipop on, paint it black.
        // requestWindowFeature must run before setContentView below.
        if (density <= 2) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(this.getResources().getColor(R.color.black));
            }
        }
        setContentView(R.layout.frame_first_crop_fragment_rq);

        // The banner loads only when statusEnabled is 1. Posting defers loadBannerAd until after
        // layout, so getWidth() can return the container's real width.
        if (frame_AppUtils_RQ.statusEnabled == 1) {
            adContainer = findViewById(R.id.ad_view_container);
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    loadBannerAd();
                }
            });
        }

        //Progress
        progressLayout = findViewById(R.id.progressrel);

        fitImageButton = findViewById(R.id.btn_fit_img);
        freeCropButton = findViewById(R.id.btn_free);
        ratio1x1Button = findViewById(R.id.btn_1_1);
        ratio3x4Button = findViewById(R.id.btn_3_4);
        ratio4x3Button = findViewById(R.id.btn_4_3);
        ratio9x16Button = findViewById(R.id.btn_9_16);
        ratio16x9Button = findViewById(R.id.btn_16_9);
        applyButton = findViewById(R.id.crop_apply);

        fitImageButton.setOnClickListener(this);
        freeCropButton.setOnClickListener(this);
        ratio1x1Button.setOnClickListener(this);
        ratio3x4Button.setOnClickListener(this);
        ratio4x3Button.setOnClickListener(this);
        ratio9x16Button.setOnClickListener(this);
        ratio16x9Button.setOnClickListener(this);
        applyButton.setOnClickListener(this);

        cropView = findViewById(R.id.cropImageView);
        // FIT_IMAGE is the starting mode, matching the highlight applied at the end of onCreate.
        cropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);

        // With no extras, picture stays null, no image is loaded, and the counts keep their
        // default of 0.
        String picture = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            catName = bundle.getString("keyCatName");
            count = bundle.getInt("keyCount", 0);
            countAll = bundle.getInt("keyCountAll", 0);
            //story
            isStory = bundle.getBoolean("isStory", false);

            picture = bundle.getString("picture");

            // The bitmap is decoded once for this check and again for display. finish() does not
            // return from onCreate, so the rest of the setup still runs.
            if (loadBitmap(picture) != null) {
                cropView.setImageBitmap(loadBitmap(picture));
            } else {
                Toast.makeText(frame_first_CropFragment_RQ.this, getString(R.string.no_image), Toast.LENGTH_LONG).show();
                finish();
            }
            // Stores the original, uncropped path in frame_AppUtils_RQ.
            frame_AppUtils_RQ.setPicturePath(picture);
        }


        //interstitial ad
        interstitialAd = new InterstitialAd(frame_first_CropFragment_RQ.this);
        // When scanEnabled is 0, the test interstitial unit is used.
        if (frame_AppUtils_RQ.scanEnabled == 0) {
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_test));
        } else {
            interstitialAd.setAdUnitId(getResources().getString(R.string.AppIN));
        }
        // On first start onResume follows directly. If this request has not finished by then,
        // isLoaded() is false and onResume replaces this interstitial with a new one.
        interstitialAd.loadAd(new AdRequest.Builder().build());

        // Runs on each creation of this screen, before any crop is made.
        clearCachedImages();

        // updateCropModeButtons already tints fitImageButton for this id, and the next call sets
        // the same colour again.
        updateCropModeButtons(R.id.btn_fit_img);
        fitImageButton.setColorFilter(ContextCompat.getColor(frame_first_CropFragment_RQ.this, R.color.colorAccent),
                PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onTrimMemory is invoked directly with the strongest level on every pause and resume,
        // apart from any trim calls the system makes.
        onTrimMemory(TRIM_MEMORY_COMPLETE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        onTrimMemory(TRIM_MEMORY_COMPLETE);

        // A new interstitial is created and requested only when isLoaded() is false; otherwise the
        // existing one is kept. A replacement gets its listener only when cropAndNavigate next
        // reaches onPostExecute.
        if (!interstitialAd.isLoaded()) {
            interstitialAd = new InterstitialAd(frame_first_CropFragment_RQ.this);
            if (frame_AppUtils_RQ.scanEnabled == 0) {
                interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_test));
            } else {
                interstitialAd.setAdUnitId(getResources().getString(R.string.AppIN));
            }
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * The name is "snap_crop" + current millis + fileExtension, inside the dir returned by
     * getDir("Images"). Two saves in the same millisecond share a name, and the second overwrites
     * the first. A failed write returns null.
     */
    public static Uri saveBitmapToFile(Context context, Bitmap bitmap) {
        String fileNm = "crop" + System.currentTimeMillis();
        ContextWrapper cw = new ContextWrapper(context);
        // getDir creates the "Images" directory if it is absent, with MODE_PRIVATE access.
        File path = cw.getDir("Images", Context.MODE_PRIVATE);
        String ext = frame_AppUtils_RQ.fileExtension;
        File file = new File(path, "snap_" + fileNm  + ext);
        // try-with-resources closes the stream on every exit, including the early return when
        // compress fails.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {

            // Save the Bitmap to the file
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
                return null;
            }
            fileOutputStream.flush();
        } catch (IOException e) {
            // A failed write returns null, not the path of a missing or incomplete file.
            e.printStackTrace();
            return null;
        }
        // The Uri is parsed from a bare absolute path with no scheme, so croppedUri.toString() in
        // cropAndNavigate gives that path back.
        return Uri.parse(file.getAbsolutePath());
    }

    /**
     * Resolves the path to absolute form and decodes it through the shared BitmapProcessor;
     * onCreate treats a null result as no usable image.
     */
    private Bitmap loadBitmap(String picture) {
        Bitmap bitmap = BitmapProcessor.getInstance(getApplicationContext()).loadBitmap(new File(picture).getAbsolutePath());
        if (bitmap != null) {
            return bitmap;
        } else {
            return null;
        }
    }
}

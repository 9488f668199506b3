/*
 * Home screen that gets a photo from the camera or the gallery and passes it to
 * frame_first_CropFragment_RQ, together with the frame choice that arrived in its own launching
 * intent. A camera capture is written to a temporary file whose path is kept in imagePath and
 * saved across recreation. onActivityResult sends request 100 to the camera path and any other
 * successful result to the gallery lookup. The screen also opens the saved-images list, possibly
 * behind an interstitial, and a privacy page. When statusEnabled is 1 it loads a native ad into a
 * placeholder card. Views are wired only when the permission helper does not take over startup,
 * but the interstitial is set up either way.
 */
package com.lanlevio.photo.frames.editor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.lanlevio.photo.frames.editor.library.frame_AppUtils_RQ;
import com.lanlevio.photo.frames.editor.library.frame_RequestPermissionsActivity_RQ;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class frame_HomepageActivity_RQ extends Activity {
    InterstitialAd interstitialAd;
    /**
     * count, countAll, isStory and catName come from the launching extras and are forwarded
     * unchanged to the crop screen by both photo paths.
     */
    int count;
    int countAll;
    boolean isStory;
    Context context;
    String catName;
    /**
     * Absolute path of the newest camera temp file. createImageFile sets it before the camera
     * launches, and openCropFromCamera reads it after the camera returns.
     */
    String imagePath;
    /**
     * Acts only on RESULT_OK, so a cancelled camera or picker does nothing. Request 100 is the
     * camera, and everything else, which here is the gallery's request 1, is treated as a gallery
     * pick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("hello", "image "+imagePath);
        if (resultCode == RESULT_OK) {
            Log.e("hello", "image "+imagePath);
            if (requestCode == 100) {
                openCropFromCamera();
            } else {

                handleGalleryResult(data);
            }
        }
    }



    RelativeLayout cameraBtn, galleryBtn;
    /**
     * loadNativeAd is called before this field is assigned further down onCreate. Its listeners
     * read the field only when an ad load finishes.
     */
    CardView adPlaceholder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getResources().getDisplayMetrics().density <= 2) {

            requestWindowFeature(Window.FEATURE_NO_TITLE);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);


        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {


            Drawable d = getResources().getDrawable(R.drawable.grediant_theme);


            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(d);

        }


        setContentView(R.layout.frame_homepage);
        // The interstitial below is built with this context.
        context = this;
        // The camera's photo path outlives a recreation of this screen while the camera is open.
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("imagePath");
        }
        // Below API 23 this setup always runs. From API 23 on it runs only when
        // startWithPermissions returns false. Otherwise the extras, buttons and placeholder stay
        // unset and only the interstitial below is prepared.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !frame_RequestPermissionsActivity_RQ.startWithPermissions(frame_HomepageActivity_RQ.this)) {

            Bundle b = getIntent().getExtras();


            if (b != null) {
                catName = b.getString("keyCatName");
                count = b.getInt("keyCount", 0);
                countAll = b.getInt("keyCountAll", 0);
                isStory = b.getBoolean("isStory", false);
            }
            if (frame_AppUtils_RQ.statusEnabled == 1) {
                // The dialog is closed after 1000 ms only if it is still showing, since the user
                // may already have cancelled it.
                final ProgressDialog progressBar = new ProgressDialog(this);
                progressBar.setMessage("Wait");
                progressBar.show();
                // onCreate already runs on the UI thread, so this runnable runs immediately and
                // merely schedules the delayed dismissal.
                runOnUiThread(() -> {

                    new Handler().postDelayed(() -> {
                        if (progressBar.isShowing())
                            progressBar.dismiss();

                    }, 1000);


                });
                loadNativeAd();

            }
            cameraBtn = findViewById(R.id.cameraBtn);
            galleryBtn = findViewById(R.id.galleryBtn);


            cameraBtn.setOnClickListener(view -> openCamera());

            // Request code 1 is the gallery. onActivityResult treats any code other than 100 this
            // way.
            galleryBtn.setOnClickListener(view -> startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1));

            RelativeLayout savedBtn = findViewById(R.id.savedBtn);

            savedBtn.setOnClickListener(view -> {
                // When an ad is due and isLoaded() is true, show() runs instead of opening the saved list.
                // Otherwise the list opens at once. The listener is attached in both ad-due
                // branches.
                if (frame_AppUtils_RQ.shouldShowSavedAd(frame_HomepageActivity_RQ.this)) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        startActivity(new Intent(frame_HomepageActivity_RQ.this, frameSavedActivity.class));
                    }
                    interstitialAd.setAdListener(new OpenSavedAfterAdListener(frame_HomepageActivity_RQ.this));

                } else {
                    startActivity(new Intent(frame_HomepageActivity_RQ.this, frameSavedActivity.class));
                }

            });
            TextView privacyBtn = findViewById(R.id.privacyBtn);
            // OR-ing the flag adds an underline and keeps the paint flags already set.
            privacyBtn.setPaintFlags(privacyBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            privacyBtn.setOnClickListener(v -> {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://apps.example/p/privacy-policy.html"));
                startActivity(browserIntent);
            });
            adPlaceholder = findViewById(R.id.fl_adplaceholder);
        }

        // Runs outside the permission branch, so interstitialAd is never null when onResume or the
        // saved button reads it.
        interstitialAd = new InterstitialAd(context);
        if (frame_AppUtils_RQ.scanEnabled == 0) {
            interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_test));
        } else {
            interstitialAd.setAdUnitId(context.getResources().getString(R.string.AppIN));
        }
        interstitialAd.loadAd(new AdRequest.Builder().build());


    }

    /**
     * Holds the native ad currently shown, so that the next load and onDestroy can act on the
     * previous one.
     */
    private UnifiedNativeAd nativeAd;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate, so a camera result delivered after recreation still
        // finds its file path.
        outState.putString("imagePath", imagePath);
    }

    @Override
    protected void onDestroy() {
        if (nativeAd != null) {
            nativeAd.a();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When isLoaded() is false, a fresh interstitial is built using the same unit-id choice as
        // onCreate.
        if (!interstitialAd.isLoaded()) {
            interstitialAd = new InterstitialAd(frame_HomepageActivity_RQ.this);
            if (frame_AppUtils_RQ.scanEnabled == 0) {
                interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_test));
            } else {
                interstitialAd.setAdUnitId(getResources().getString(R.string.AppIN));
            }
            interstitialAd.loadAd(new AdRequest.Builder().build());

        }
    }

    /**
     * Looks up the file path of the picked image in the MediaStore DATA column and opens the crop
     * screen with it. It is reached only with a successful result. A null cursor shows the
     * no_image toast instead.
     */
    private void handleGalleryResult(Intent data) {
        Uri selectedImage = data.getData();

        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        // Get the cursor
        Cursor cursor = getContentResolver().query(selectedImage,
                filePathColumn, null, null, null);

        if (cursor != null) {
            // Move to first row
            cursor.moveToFirst();

            int columnIndex = cursor
                    .getColumnIndex(filePathColumn[0]);

            String picture = cursor.getString(columnIndex);
            // The cursor is closed as soon as the path is read, before the next activity starts.
            cursor.close();


            Intent intent = new Intent(getApplicationContext(), frame_first_CropFragment_RQ.class);
            intent.putExtra("picture", picture);
            intent.putExtra("keyCatName", catName);
            intent.putExtra("keyCount", count);
            intent.putExtra("keyCountAll", countAll);
            intent.putExtra("isStory", isStory);

            startActivity(intent);
        } else {
            Toast.makeText(frame_HomepageActivity_RQ.this, getString(R.string.no_image), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Depends on imagePath having been set by createImageFile before the camera started, or
     * restored from saved state.
     */
    private void openCropFromCamera() {
        Intent intent = new Intent(getApplicationContext(), frame_first_CropFragment_RQ.class);
        intent.putExtra("picture", imagePath);
        intent.putExtra("keyCatName", catName);
        intent.putExtra("keyCount", count);
        intent.putExtra("keyCountAll", countAll);
        intent.putExtra("isStory", isStory);
        startActivity(intent);
    }

    /**
     * Builds a new ACTION_IMAGE_CAPTURE intent in place of the argument. It creates the target
     * file, exposes it through the FileProvider authority (which must match the provider declared
     * in the manifest), and starts the camera with request 100.
     */
    private void dispatchCameraIntent(Intent takePictureIntent) {
        takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();

            } catch (Exception ex) {
                Toast.makeText(frame_HomepageActivity_RQ.this, "Error occurred while creating the File", Toast.LENGTH_LONG).show();

            }
            if (photoFile != null) {
                // Continue only if the File was successfully created
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.lanlevio.photo.frames.editor.provider",
                        photoFile);
                // With EXTRA_OUTPUT set, the camera writes the full image to this URI and may
                // return no data intent. That is why the path is kept in imagePath.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                Log.e("hello", "image setUpIntent " + photoURI);

                // On API 21 and below, the URI is copied into ClipData along with the write-grant
                // flag, so the camera app is allowed to write to it.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    takePictureIntent.setClipData(ClipData.newRawUri("", photoURI));
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                // Code 100 is the value onActivityResult checks to choose the camera path.
                startActivityForResult(takePictureIntent, 100);
                Log.e("hello", "image setUpIntent ");
            } else {
                Toast.makeText(frame_HomepageActivity_RQ.this, "Error occurred while creating the File", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Picks the test or production native unit from scanEnabled. On load, the listener keeps the
     * new ad in nativeAd, fills a freshly inflated ad_unified view and shows it in adPlaceholder.
     * On failure, the placeholder is hidden.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder;
        if (frame_AppUtils_RQ.scanEnabled == 0) {
            builder = new AdLoader.Builder(this, getResources().getString(R.string.APpNativeTest));
        } else {
            builder = new AdLoader.Builder(this, getResources().getString(R.string.APpNative));
        }


        builder.a(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void a(UnifiedNativeAd ad) {
                if (nativeAd != null) {
                    nativeAd.a();
                }
                nativeAd = ad;
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unified, null);
                populateNativeAd(ad, adView);
                // Clearing first means only the newest ad view stays in the card.
                adPlaceholder.removeAllViews();
                adPlaceholder.addView(adView);
                adPlaceholder.setVisibility(View.VISIBLE);
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder().a();

        NativeAdOptions.Builder optionsBuilder = new NativeAdOptions.Builder();
        optionsBuilder.a(videoOptions);
        builder.a(optionsBuilder.a());

        // hide the placeholder when the ad fails to load
        builder.a(new AdListener() {
            @Override
            public void a(int i) {
                // INVISIBLE hides the card but keeps its space in the layout.
                adPlaceholder.setVisibility(View.INVISIBLE);
            }
        });

        AdLoader adLoader = builder.a();

        AdRequest adRequest = new AdRequest.Builder().build();


        adLoader.a(adRequest);
    }

    /**
     * Shows a short toast when no app can handle image capture. Otherwise it hands off to
     * dispatchCameraIntent, which checks again for its own intent.
     */
    private void openCamera() {

        final Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            dispatchCameraIntent(takePictureIntent);

        } else {
            Toast.makeText(frame_HomepageActivity_RQ.this, "Unable to open camera", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates a uniquely named file such as IMG_<yyyyMMdd_HHmmss>_<digits>.jpg in the app's
     * external Pictures directory. createTempFile adds the digits, so two captures in the same
     * second do not collide.
     */
    private File createImageFile() throws IOException {
        // Create an image file name


        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir =
                getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File imageFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Set here, before the camera starts, so the result handler and onSaveInstanceState both
        // see the new path.
        imagePath = imageFile.getAbsolutePath();

        return imageFile;
    }

    /**
     * Populates a {@link UnifiedNativeAdView} object with data from a given
     * {@link UnifiedNativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView   the view to be populated
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Each asset view is registered with the ad view before any is filled. An asset that is
        // missing hides its view: the icon uses GONE and collapses, while the others use INVISIBLE
        // and keep their space.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.e());
        if (nativeAd.c() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.c());
        }
        if (nativeAd.d() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.d());
        }
        if (nativeAd.f() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.f().a());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.i() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.i().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.b() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.b());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }


        // Attach the native ad to the populated view.
        adView.setNativeAd(nativeAd);

        // Get the video controller for the ad.
        VideoController vc = nativeAd.k();

        // Only ads with video content get lifecycle callbacks.
        if (vc.a()) {

            // Create a new VideoLifecycleCallbacks object and pass it to the VideoController.
            vc.a(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void a() {
                    super.a();

                }
            });

        }

    }


}

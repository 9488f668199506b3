/*
 * Lets the user pick a crop shape for the photo in frame_AppUtils_RQ.photoBitmap and writes the
 * cropped result back to the edit screen. onCreateView wires eight image buttons to this
 * fragment's onClick, loads an interstitial ad, and shows the shared bitmap in a CropImageView
 * that starts in FIT_IMAGE mode. onClick either switches the crop mode or, for crop_apply, stores
 * the crop in static fields of story_EditActivity_RQ and frame_AppUtils_RQ; 200 ms later
 * HideProgressRunnable closes this screen. A click may also show the ad, and it always ends with
 * highlightButton tinting the chosen mode button in the accent colour.
 */
package com.lanlevio.photo.frames.editor;

import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lanlevio.photo.frames.editor.library.frame_AppUtils_RQ;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.isseiaoki.simplecropview.CropImageView;

public class CropFragment2 extends Fragment implements View.OnClickListener{


    /**
     * Each of these buttons, plus fitImageButton and freeButton, selects one
     * CropImageView.CropMode in onClick and is recoloured by highlightButton.
     */
    ImageView squareButton, ratio3x4Button, ratio4x3Button, ratio9x16Button, ratio16x9Button;
    /**
     * cropApplyButton is the only button here that highlightButton never tints; its click cuts the
     * bitmap instead of changing the mode.
     */
    ImageView fitImageButton, cropApplyButton, freeButton;
    /**
     * Shown when a crop is applied and hidden by HideProgressRunnable, so it covers the 200 ms
     * before the screen closes.
     */
    RelativeLayout progressLayout;
    /**
     * Taken from frame_AppUtils_RQ.photoBitmap each time the view is created; when that is null
     * the crop view is left without an image.
     */
    Bitmap originalBitmap;
    private CropImageView cropImageView;
    /**
     * Built and loaded once per onCreateView; onClick shows it only after loading has finished and
     * reloads it after it is closed.
     */
    InterstitialAd interstitialAd;

    /**
     * Calls the superclass first, then passes TRIM_MEMORY_COMPLETE, the strongest trim level, to
     * onTrimMemory of getActivity(); onResume() below does the same.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.frame_crop_fragment_rq, container, false);
        interstitialAd = new InterstitialAd(getContext());
        // A scanEnabled of 0 selects the interstitial_test unit; any other value selects the AppIN
        // unit.
        if (frame_AppUtils_RQ.scanEnabled == 0){
            interstitialAd.setAdUnitId(getActivity().getResources().getString(R.string.interstitial_test));
        } else {
            interstitialAd.setAdUnitId(getActivity().getResources().getString(R.string.AppIN));
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading starts here so the ad can be ready by the first click; isLoaded() stays false
        // until then.
        interstitialAd.loadAd(adRequest);
        progressLayout = rootView.findViewById(R.id.progressrel);

        fitImageButton = rootView.findViewById(R.id.btn_fit_img);
        freeButton = rootView.findViewById(R.id.btn_free);
        squareButton = rootView.findViewById(R.id.btn_1_1);
        ratio3x4Button = rootView.findViewById(R.id.btn_3_4);
        ratio4x3Button = rootView.findViewById(R.id.btn_4_3);
        ratio9x16Button = rootView.findViewById(R.id.btn_9_16);
        ratio16x9Button = rootView.findViewById(R.id.btn_16_9);
        cropApplyButton = rootView.findViewById(R.id.crop_apply);

        fitImageButton.setOnClickListener(this);
        freeButton.setOnClickListener(this);
        squareButton.setOnClickListener(this);
        ratio3x4Button.setOnClickListener(this);
        ratio4x3Button.setOnClickListener(this);
        ratio9x16Button.setOnClickListener(this);
        ratio16x9Button.setOnClickListener(this);
        cropApplyButton.setOnClickListener(this);


        cropImageView = rootView.findViewById(R.id.cropImageView);
        // The starting mode matches the button highlighted below, so the crop frame and the
        // highlighted button agree when the screen opens.
        cropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);

        originalBitmap = frame_AppUtils_RQ.photoBitmap;

        if (originalBitmap != null) {
            cropImageView.setImageBitmap(originalBitmap);
        }

        highlightButton(R.id.btn_fit_img);
        fitImageButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
    }

    /**
     * Resets all seven mode buttons to colorPrimary, then tints in colorAccent only the one whose
     * view id equals id. An id of 0, or any other id such as crop_apply's, matches no case and
     * leaves all seven in the primary colour, so pressing apply clears the highlight.
     */
    public void highlightButton(int id) {


        fitImageButton.setColorFilter(ContextCompat.getColor(getActivity(),R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        freeButton.setColorFilter(ContextCompat.getColor(getActivity(),R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        squareButton.setColorFilter(ContextCompat.getColor(getActivity(),R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        ratio3x4Button.setColorFilter(ContextCompat.getColor(getActivity(),R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        ratio4x3Button.setColorFilter(ContextCompat.getColor(getActivity(),R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        ratio9x16Button.setColorFilter(ContextCompat.getColor(getActivity(),R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        ratio16x9Button.setColorFilter(ContextCompat.getColor(getActivity(),R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        if (id == 0)
            Log.e("Hello1", "id is Null");
        else {

            Log.e("Hello1", "id not Null " + id);
            switch (id) {

                case R.id.btn_1_1:
                    squareButton.setColorFilter(ContextCompat.getColor(getActivity(),R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    break;

                case R.id.btn_3_4:
                    ratio3x4Button.setColorFilter(ContextCompat.getColor(getActivity(),R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    break;

                case R.id.btn_4_3:
                    ratio4x3Button.setColorFilter(ContextCompat.getColor(getActivity(),R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    break;

                case R.id.btn_9_16:
                    ratio9x16Button.setColorFilter(ContextCompat.getColor(getActivity(),R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    break;

                case R.id.btn_16_9:
                    ratio16x9Button.setColorFilter(ContextCompat.getColor(getActivity(),R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    break;

                case R.id.btn_free:
                    freeButton.setColorFilter(ContextCompat.getColor(getActivity(),R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    break;

                case R.id.btn_fit_img:
                    fitImageButton.setColorFilter(ContextCompat.getColor(getActivity(),R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Mode buttons only change the shape of the crop frame; the bitmap is cut only in the
        // crop_apply case.
        switch (v.getId()) {
            case R.id.btn_1_1:
                // SQUARE keeps a 1:1 frame, and each RATIO_ mode keeps the width:height in its
                // name, e.g. RATIO_9_16 is 9 wide by 16 high.
                cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                break;

            case R.id.btn_3_4:
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                break;
            case R.id.btn_4_3:
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                break;

            case R.id.btn_9_16:
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                break;

            case R.id.btn_16_9:
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                break;

            case R.id.btn_free:
                cropImageView.setCropMode(CropImageView.CropMode.FREE);
                break;

            case R.id.btn_fit_img:
                cropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                break;

            case R.id.crop_apply:

                // The overlay stays up until HideProgressRunnable hides it 200 ms later.
                progressLayout.setVisibility(View.VISIBLE);
                // The crop result goes to three places: the edit screen's mainBitmap,
                // frame_AppUtils_RQ.photoBitmap (read again by the next onCreateView of this
                // fragment) and mainImageView. enableSave runs only after all three are set.
                story_EditActivity_RQ.mainBitmap = cropImageView.getCroppedBitmap();
                // Because this field is what onCreateView loads, the next time this fragment opens
                // it starts from this crop, not from the photo first loaded.
                frame_AppUtils_RQ.photoBitmap = cropImageView.getCroppedBitmap();
                story_EditActivity_RQ.mainImageView.setImageBitmap(cropImageView.getCroppedBitmap());
                story_EditActivity_RQ.enableSave();
                // The no-argument Handler binds to the calling thread's looper, here the main
                // thread running click handlers, so the runnable may touch views.
                new android.os.Handler().postDelayed(
                        new HideProgressRunnable(),
                        200);
                break;

            default:
                break;
        }
        // setAdListener replaces any earlier listener, so a single listener is attached no matter
        // how many clicks occur. Its onAdClosed() callback requests a new ad on the same instance.
        if (frame_AppUtils_RQ.shouldShowRatioAd(getActivity())) {
            // If the ad has not finished loading, the click goes on without an ad and without
            // waiting.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    AdRequest interstitialRequest = new AdRequest.Builder()
                            .build();
                    interstitialAd.loadAd(interstitialRequest);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
        }
        // Runs after the mode switch and the ad check, for every clicked view, crop_apply
        // included.
        highlightButton(v.getId());

    }

    /**
     * Undoes the crop screen: hides the overlay, shows bottomLayout and then hides fragmentContainer, so
     * the edit screen is already visible when the crop area goes away.
     */
    class HideProgressRunnable implements Runnable {
        @Override

        public void run() {

            progressLayout.setVisibility(View.INVISIBLE);

            story_EditActivity_RQ.bottomLayout.setVisibility(View.VISIBLE);
            // popBackStack is queued rather than run at once, so the visibility changes made here
            // take effect before the fragment is removed.
            CropFragment2.this.getFragmentManager().popBackStack();
            story_EditActivity_RQ.fragmentContainer.setVisibility(View.GONE);
            // The same memory trim request as in onPause and onResume, made again once the crop
            // screen is gone.
            CropFragment2.this.getActivity().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        }
    }
}

/*
 * Lets the user crop the shared frame_AppUtils_RQ.photoBitmap in a CropImageView, switching
 * between fit-image, free and fixed-ratio crop modes. Each click goes through onClick: it sets the
 * crop mode or applies the crop, checks whether to show an interstitial ad, and then recolors the
 * buttons through highlightButton. Applying writes the cropped result into static fields of
 * frame_EditActivity_RQ and frame_AppUtils_RQ and shows a progress layout. It then posts
 * HideProgressTask on the fragment's handler, which 200 ms later closes the fragment and restores
 * the editor's bottom layout.
 */
package com.lanlevio.photo.frames.editor;

import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lanlevio.photo.frames.editor.library.frame_AppUtils_RQ;
import com.google.android.gms.ads.InterstitialAd;
import com.isseiaoki.simplecropview.CropImageView;

public class CropFragment extends Fragment implements View.OnClickListener {

    /**
     * Shown while a crop is being applied, and hidden again only by HideProgressTask.
     */
    RelativeLayout progressLayout;

    Bitmap sourceBitmap;

    private CropImageView cropView;

    ImageView fitImageButton, freeButton, square1x1Button, ratio3x4Button, ratio4x3Button, ratio9x16Button, ratio16x9Button, applyButton;

    @Override
    public void onPause() {
        super.onPause();
        // The same TRIM_MEMORY_COMPLETE call is also made after applying a crop and in onResume().
        getActivity().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
    }

    InterstitialAd interstitialAd;
    /**
     * Created along with the fragment, so it posts to the looper of the constructing thread.
     * HideProgressTask goes through it so that onDestroyView can cancel it.
     */
    private final Handler handler = new Handler();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A HideProgressTask still waiting would reach for an activity and fragment manager that are gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View view = inflater.inflate(R.layout.frame_crop_fragment_rq, container, false);

        // A new ad is created and requested on every view creation. The test unit id is used when
        // frame_AppUtils_RQ.scanEnabled is 0, and the AppIN id otherwise.
        interstitialAd = new InterstitialAd(getContext());

        if (frame_AppUtils_RQ.scanEnabled==0) {
            interstitialAd.setAdUnitId(getActivity().getResources().getString(R.string.interstitial_test));
        } else {
            interstitialAd.setAdUnitId(getActivity().getResources().getString(R.string.AppIN));
        }

        interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());

        progressLayout = view.findViewById(R.id.progressrel);

        fitImageButton = view.findViewById(R.id.btn_fit_img);
        freeButton = view.findViewById(R.id.btn_free);
        square1x1Button = view.findViewById(R.id.btn_1_1);
        ratio3x4Button = view.findViewById(R.id.btn_3_4);
        ratio4x3Button = view.findViewById(R.id.btn_4_3);
        ratio9x16Button = view.findViewById(R.id.btn_9_16);
        ratio16x9Button = view.findViewById(R.id.btn_16_9);
        applyButton = view.findViewById(R.id.crop_apply);

        fitImageButton.setOnClickListener(this);
        freeButton.setOnClickListener(this);
        square1x1Button.setOnClickListener(this);
        ratio3x4Button.setOnClickListener(this);
        ratio4x3Button.setOnClickListener(this);
        ratio9x16Button.setOnClickListener(this);
        ratio16x9Button.setOnClickListener(this);
        applyButton.setOnClickListener(this);

        cropView = view.findViewById(R.id.cropImageView);
        cropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
        sourceBitmap = frame_AppUtils_RQ.photoBitmap;
        // A null photoBitmap leaves the crop view without an image.
        if(sourceBitmap != null) {
            cropView.setImageBitmap(sourceBitmap);
        }

        highlightButton(R.id.btn_fit_img);

        fitImageButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        return view;
    }

    /**
     * Resets all seven ratio buttons to colorPrimary, then gives colorAccent to the one whose id
     * matches. The apply button is not among them, so after crop_apply every button ends up
     * colorPrimary. An id of 0 only logs.
     */
    public void highlightButton(int id) {
        fitImageButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        freeButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        square1x1Button.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        ratio3x4Button.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        ratio4x3Button.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        ratio9x16Button.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        ratio16x9Button.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        if (id != 0) {
            Log.e("Hello1","id not Null " + id );

            switch (id) {
                case R.id.btn_fit_img:
                    fitImageButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    break;
                case R.id.btn_free:
                    freeButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    break;
                case R.id.btn_1_1:
                    square1x1Button.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    break;
                case R.id.btn_3_4:
                    ratio3x4Button.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    break;
                case R.id.btn_4_3:
                    ratio4x3Button.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    break;
                case R.id.btn_9_16:
                    ratio9x16Button.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    break;
                case R.id.btn_16_9:
                    ratio16x9Button.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    break;
            }
        } else {
            Log.e("Hello1","id is Null");
        }
    }

    @Override
    public void onClick(View v) {
        // Every click runs three stages in order: set the crop mode or apply the crop, then the ad
        // check, then highlightButton with the same id.
        int id = v.getId();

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
                // Made visible before the crop bitmaps are taken, and left on screen until
                // HideProgressTask runs.
                progressLayout.setVisibility(View.VISIBLE);

                // The result goes to mainBitmap, to photoBitmap (read the next time this view is
                // created), and to the editor's image.
                frame_EditActivity_RQ.mainBitmap = cropView.getCroppedBitmap();

                frame_AppUtils_RQ.photoBitmap = cropView.getCroppedBitmap();

                frame_EditActivity_RQ.mainImage.setImageBitmap(cropView.getCroppedBitmap());

                // Runs after the statics and the image view are updated: save comes back on for
                // the cropped bitmap.
                frame_EditActivity_RQ.enableSaveButton();

                // The 200 ms delay keeps the progress layout visible before the fragment is
                // popped. If the view is destroyed first, onDestroyView removes the pending task.
                handler.postDelayed(new HideProgressTask(), 200);
                break;
        }

        // Checked after every click, including apply. An ad is shown only if one has finished
        // loading; otherwise the click just installs the listener, which replaces any earlier one.
        if (frame_AppUtils_RQ.shouldShowRatioAd(getActivity())) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }

            // load the next ad once the current one is closed
            interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder()
                            .build());
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();

                }
            });
        }

        // Passing the clicked id keeps the highlighted button in step with the crop mode set
        // above.
        highlightButton(id);

    }

    /**
     * Runs on the handler after apply, in this order: hide the progress layout, show the editor's
     * bottom layout, pop this fragment off the back stack, hide the fragment container, then trim
     * memory. It calls getFragmentManager and getActivity, so the fragment must still be attached
     * when it runs.
     */
    class HideProgressTask implements Runnable {

        @Override
        public void run() {
            progressLayout.setVisibility(View.INVISIBLE);

            frame_EditActivity_RQ.bottomLayout.setVisibility(View.VISIBLE);
            getFragmentManager().popBackStack();

            frame_EditActivity_RQ.fragmentContainer.setVisibility(View.GONE);
            getActivity().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        getActivity().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
    }
}

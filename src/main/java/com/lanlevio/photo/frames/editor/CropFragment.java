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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.a_2;
import androidx.fragment.app.Fragment;

import com.lanlevio.photo.frames.editor.library.frame_AppUtils_RQ;
import com.google.android.gms.ads.h;
import com.isseiaoki.simplecropview.CropImageView;

/**
 * Lets the user pick a crop ratio, then writes the cropped bitmap back to the editor's static
 * fields and switches back to the editor layout.
 */
public class CropFragment extends Fragment implements View.OnClickListener {

    RelativeLayout progressLayout;

    Bitmap sourceBitmap;

    private CropImageView cropView;

    ImageView fitImageButton, freeButton, square1x1Button, ratio3x4Button, ratio4x3Button, ratio9x16Button, ratio16x9Button, applyButton;

    @Override
    public void Z() {
        super.Z();
        // The same TRIM_MEMORY_COMPLETE call is also made after applying a crop and in a0().
        n().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
    }

    h interstitialAd;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View view = inflater.inflate(R.layout.frame_crop_fragment_rq, container, false);

        interstitialAd = new h(t());

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progresbar);

        // A scanEnabled of 0 selects the interstitial_test id. Any other value selects AppIN.
        if (frame_AppUtils_RQ.scanEnabled==0) {
            interstitialAd.a(n().getResources().getString(R.string.interstitial_test));
        } else {
            interstitialAd.a(n().getResources().getString(R.string.AppIN));
        }

        interstitialAd.a(new com.google.android.gms.ads.d_2.a_2().a());

        progressLayout = (RelativeLayout) view.findViewById(R.id.progressrel);

        fitImageButton = (ImageView) view.findViewById(R.id.btn_fit_img);
        freeButton = (ImageView) view.findViewById(R.id.btn_free);
        square1x1Button = (ImageView) view.findViewById(R.id.btn_1_1);
        ratio3x4Button = (ImageView) view.findViewById(R.id.btn_3_4);
        ratio4x3Button = (ImageView) view.findViewById(R.id.btn_4_3);
        ratio9x16Button = (ImageView) view.findViewById(R.id.btn_9_16);
        ratio16x9Button = (ImageView) view.findViewById(R.id.btn_16_9);
        applyButton = (ImageView) view.findViewById(R.id.crop_apply);

        fitImageButton.setOnClickListener(this);
        freeButton.setOnClickListener(this);
        square1x1Button.setOnClickListener(this);
        ratio3x4Button.setOnClickListener(this);
        ratio4x3Button.setOnClickListener(this);
        ratio9x16Button.setOnClickListener(this);
        ratio16x9Button.setOnClickListener(this);
        applyButton.setOnClickListener(this);

        RelativeLayout cropView_rel = (RelativeLayout)view.findViewById(R.id.crop_rel);
        cropView = (CropImageView) view.findViewById(R.id.cropImageView);
        // The starting mode must match the button highlighted below, fit image.
        cropView.setCropMode(CropImageView.c_2.FIT_IMAGE);
        sourceBitmap = frame_AppUtils_RQ.frameBitmap;
        // A null frameBitmap leaves the crop view without an image.
        if(sourceBitmap != null) {
            cropView.setImageBitmap(sourceBitmap);
        }

        highlightButton(R.id.btn_fit_img);

        fitImageButton.setColorFilter(a_2.a(n(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        return view;
    }

    /**
     * Every button is first reset to colorPrimary, then only the one matching id gets colorAccent.
     * An id with no case, such as crop_apply, leaves all of them primary.
     */
    public void highlightButton(int id) {
        fitImageButton.setColorFilter(a_2.a(n(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        freeButton.setColorFilter(a_2.a(n(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        square1x1Button.setColorFilter(a_2.a(n(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        ratio3x4Button.setColorFilter(a_2.a(n(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        ratio4x3Button.setColorFilter(a_2.a(n(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        ratio9x16Button.setColorFilter(a_2.a(n(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        ratio16x9Button.setColorFilter(a_2.a(n(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        // An id of 0 highlights nothing.
        if (id != 0) {
            Log.e("Hello1","id not Null " + id );

            switch (id) {
                case R.id.btn_fit_img:
                    fitImageButton.setColorFilter(a_2.a(n(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    break;
                case R.id.btn_free:
                    freeButton.setColorFilter(a_2.a(n(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    break;
                case R.id.btn_1_1:
                    square1x1Button.setColorFilter(a_2.a(n(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    break;
                case R.id.btn_3_4:
                    ratio3x4Button.setColorFilter(a_2.a(n(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    break;
                case R.id.btn_4_3:
                    ratio4x3Button.setColorFilter(a_2.a(n(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    break;
                case R.id.btn_9_16:
                    ratio9x16Button.setColorFilter(a_2.a(n(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    break;
                case R.id.btn_16_9:
                    ratio16x9Button.setColorFilter(a_2.a(n(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    break;
            }
        } else {
            Log.e("Hello1","id is Null");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.btn_fit_img:
                cropView.setCropMode(CropImageView.c_2.FIT_IMAGE);
                break;
            case R.id.btn_free:
                cropView.setCropMode(CropImageView.c_2.FREE);
                break;
            case R.id.btn_1_1:
                cropView.setCropMode(CropImageView.c_2.SQUARE);
                break;
            case R.id.btn_3_4:
                cropView.setCropMode(CropImageView.c_2.RATIO_3_4);
                break;
            case R.id.btn_4_3:
                cropView.setCropMode(CropImageView.c_2.RATIO_4_3);
                break;
            case R.id.btn_9_16:
                cropView.setCropMode(CropImageView.c_2.RATIO_9_16);
                break;
            case R.id.btn_16_9:
                cropView.setCropMode(CropImageView.c_2.RATIO_16_9);
                break;

            case R.id.crop_apply:
                progressLayout.setVisibility(View.VISIBLE);

                // The result goes to mainBitmap, to frameBitmap (read the next time this view is
                // created), and to the editor's image.
                frame_EditActivity_RQ.mainBitmap = cropView.getCroppedBitmap();

                frame_AppUtils_RQ.frameBitmap = cropView.getCroppedBitmap();

                frame_EditActivity_RQ.mainImage.setImageBitmap(cropView.getCroppedBitmap());

                // Runs after the statics and the image view are updated, so it sees the cropped
                // bitmap.
                frame_EditActivity_RQ.updateFrame();

                // Hides the progress layout and switches layouts 200 ms later, on the thread that
                // handled the click.
                new Handler().postDelayed(new HideProgressTask(), 200);
                break;
        }

        // Checked after every click, ratio buttons included, not only after apply.
        if (frame_AppUtils_RQ.shouldShowRatioAd(n())) {
            if (interstitialAd.b()) {
                interstitialAd.c();
            }

            // load the next ad once the current one is closed
            interstitialAd.a(new com.google.android.gms.ads.b_2() {
                @Override
                public void a() {
                    interstitialAd.a(new com.google.android.gms.ads.d_2.a_2()
                            .a());
                }

                @Override
                public void e() {
                    super.e();

                }
            });
        }

        // Runs after the mode change. For crop_apply no case matches, so no button stays
        // highlighted.
        highlightButton(id);

    }

    /**
     * Leaves crop mode: hides the progress layout, shows the editor layout and hides the crop
     * layout.
     */
    class HideProgressTask implements Runnable {

        @Override
        public void run() {
            progressLayout.setVisibility(View.INVISIBLE);

            frame_EditActivity_RQ.editorLayout.setVisibility(View.VISIBLE);
            y().d();

            frame_EditActivity_RQ.cropLayout.setVisibility(View.GONE);
            n().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        }
    }


    @Override
    public void a0() {
        super.a0();

        n().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
    }
}

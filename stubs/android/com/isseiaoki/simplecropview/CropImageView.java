// A stand-in for SimpleCropView's CropImageView, which is not served here: it shows the picture with the
// crop outlined, and crops the largest centred region of its mode's ratio (FIT_IMAGE and FREE: all of it).
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    public enum CropMode {
        FIT_IMAGE(0, 0), FREE(0, 0), SQUARE(1, 1), RATIO_3_4(3, 4), RATIO_4_3(4, 3), RATIO_9_16(9, 16), RATIO_16_9(16, 9);

        // Width and height of the ratio; 0 keeps the whole picture.
        final int ratioX;
        final int ratioY;

        CropMode(int ratioX, int ratioY) {
            this.ratioX = ratioX;
            this.ratioY = ratioY;
        }
    }

    private final Paint framePaint = new Paint();
    private CropMode cropMode = CropMode.FIT_IMAGE;
    private Bitmap bitmap;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        Rect crop = cropRect();
        return Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
    }

    // The largest region of the mode's ratio centred in the picture, in the picture's pixels.
    private Rect cropRect() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (cropMode.ratioX == 0) {
            return new Rect(0, 0, width, height);
        }
        int cropWidth = width;
        int cropHeight = Math.max(1, (int) ((long) width * cropMode.ratioY / cropMode.ratioX));
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = Math.max(1, (int) ((long) height * cropMode.ratioX / cropMode.ratioY));
        }
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = getDrawable();
        if (bitmap == null || drawable == null) {
            return;
        }
        // The drawable's size may differ from the bitmap's by density: map pixels to it, then to the view.
        float scaleX = (float) drawable.getIntrinsicWidth() / bitmap.getWidth();
        float scaleY = (float) drawable.getIntrinsicHeight() / bitmap.getHeight();
        Rect crop = cropRect();
        RectF frame = new RectF(crop.left * scaleX, crop.top * scaleY, crop.right * scaleX, crop.bottom * scaleY);
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(frame, framePaint);
    }
}
